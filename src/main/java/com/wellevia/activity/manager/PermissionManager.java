package com.wellevia.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dialog.callback.PermissionResultCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runtime permissions of the page jobs (camera, album, media, saving files).
 * <p>
 * From Android 10 (Q) writing shared storage goes through MediaStore and needs no permission, and
 * WRITE_EXTERNAL_STORAGE can no longer be granted; there it is reported as granted without asking.
 */
public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** CAMERA and WRITE_EXTERNAL_STORAGE, for taking a photo. */
    public void requestCameraPermission(ActivityDialog dialog, final PermissionResultCallback callback) {
        Activity activity = dialog == null ? null : dialog.getActivity();
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.CAMERA, tip(activity, "wp_act_tip_open_camera"));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, tip(activity, "wp_act_tip_write_external_storage"));
        request(activity, permissions, tips(activity, "wp_act_tip_open_camera_permission"), toPermissionCallback(callback));
    }

    /** WRITE_EXTERNAL_STORAGE, for picking a file. */
    public void requestStoragePermission(ActivityDialog dialog, final PermissionResultCallback callback) {
        Activity activity = dialog == null ? null : dialog.getActivity();
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, tip(activity, "wp_act_tip_write_external_storage"));
        request(activity, permissions, tips(activity, "wp_act_tip_read_write_storage"), toPermissionCallback(callback));
    }

    /** Reading images and videos: READ_MEDIA_IMAGES and READ_MEDIA_VIDEO from Android 13, else READ_EXTERNAL_STORAGE. */
    public void requestMediaPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        String description = tip(activity, "wp_act_tip_read_external_storage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.put(Manifest.permission.READ_MEDIA_IMAGES, description);
            permissions.put(Manifest.permission.READ_MEDIA_VIDEO, description);
        } else {
            permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, description);
        }
        request(activity, permissions, tips(activity, "wp_act_tip_read_write_storage"), callback);
    }

    /** WRITE_EXTERNAL_STORAGE, for saving a file. */
    public void requestWritePermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, tip(activity, "wp_act_tip_write_external_storage"));
        request(activity, permissions, tips(activity, "wp_act_tip_read_write_storage"), callback);
    }

    private void request(Activity activity, LinkedHashMap<String, String> permissions, String[] tips,
                         final PermissionUtil.PermissionCallback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onPermissionResult(new ArrayList<String>(), new ArrayList<String>(permissions.keySet()),
                    new ArrayList<String>());
            return;
        }
        final List<String> implied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE) != null) {
            implied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.isEmpty()) {
            callback.onPermissionResult(implied, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        PermissionUtil.requestPermission(activity, true, tips, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                List<String> all = new ArrayList<>(granted);
                all.addAll(implied);
                callback.onPermissionResult(all, denied, neverAsk);
            }
        });
    }

    private static PermissionUtil.PermissionCallback toPermissionCallback(final PermissionResultCallback callback) {
        return new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                callback.onPermissionResult(granted, denied, neverAsk);
            }
        };
    }

    /** Rationale, setting tip and retry tip. */
    private static String[] tips(Activity activity, String rationaleName) {
        String rationale = tip(activity, rationaleName);
        return new String[]{rationale, rationale, tip(activity, "wp_act_tip_retry_permission")};
    }

    private static String tip(Activity activity, String name) {
        return activity == null ? "" : StringResolver.getString(activity, name);
    }
}
