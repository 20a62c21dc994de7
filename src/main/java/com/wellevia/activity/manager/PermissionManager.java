/*
 * Builds an ordered map from permission to description string and hands it, with rationale tips,
 * to PermissionUtil through the private request method. That method handles a missing activity and
 * the Android 10 write rule before asking. The page-job methods pass the PermissionUtil result on
 * as it comes. The engine methods map a type number to permissions, record in the
 * "wp_act_permission_asked" preferences which ones were asked for, and fold the results into one
 * status code. That record is what lets checkPermissionStatus tell a permission never asked for
 * from one denied for good.
 */
package com.wellevia.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dialog.callback.PermissionResultCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runtime permissions of the page jobs (camera, album, media, saving files) and of the engine's
 * permission types.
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
        // A null dialog gives a null activity: every tip is then empty, and request reports all
        // permissions denied without asking.
        Activity activity = dialog == null ? null : dialog.getActivity();
        // LinkedHashMap keeps the permissions in the order they are put here when they reach
        // PermissionUtil.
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
        // From Android 13, READ_EXTERNAL_STORAGE no longer grants reading media, so images and
        // video are asked for by their own permissions.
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

    /**
     * The engine's permission types: 1 camera, 2 reading the album (images and videos), 3
     * microphone, 4 writing storage; null for another type.
     */
    private static String[] permissionsOf(int type) {
        // Types 1 to 4 match the rows of TYPE_TIPS; returning null for any other type keeps
        // callers' TYPE_TIPS[type - 1] in range.
        switch (type) {
            case 1:
                return new String[]{Manifest.permission.CAMERA};
            case 2:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                        : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 3:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 4:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return null;
        }
    }

    /** Description and rationale string names of each engine permission type. */
    private static final String[][] TYPE_TIPS = {
            {"wp_act_tip_open_camera", "wp_act_tip_open_camera_permission"},
            {"wp_act_tip_read_external_storage", "wp_act_tip_read_write_storage"},
            {"wp_act_tip_microphone", "wp_act_tip_mic_permission"},
            {"wp_act_tip_write_external_storage", "wp_act_tip_read_write_storage"}};

    /**
     * Status of an engine permission type: 0 granted, 1 not granted (it may be asked for), 2 denied
     * for good (asked before and the system won't ask again; only Settings can grant it), -1 an
     * unknown type.
     */
    public int checkPermissionStatus(Activity activity, int type) {
        String[] permissions = permissionsOf(type);
        if (permissions == null) {
            return -1;
        }
        // The worst status wins: with images granted and video denied for good, type 2 gives
        // max(0, 2) = 2.
        int status = 0;
        for (String permission : permissions) {
            // On Android 10 and up, the write permission counts as granted without checking, so
            // type 4 there is always 0.
            boolean implied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
            if (!implied && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Denied for good needs both a record that the engine asked before and no
                // rationale to show. A permission never asked for also shows no rationale, so the
                // record is what keeps it at 1.
                boolean forGood = asked(activity).getBoolean(permission, false)
                        && !activity.shouldShowRequestPermissionRationale(permission);
                status = Math.max(status, forGood ? 2 : 1);
            }
        }
        return status;
    }

    /** Asks for an engine permission type; the listener hears its status as checkPermissionStatus gives it. */
    public void requestPermission(Activity activity, final int type, final ActivitySDK.IRequestPermissionListener listener) {
        String[] permissions = permissionsOf(type);
        if (permissions == null) {
            // Unknown types are answered at once with -1, and nothing is asked or recorded.
            listener.onRequestResult(type, -1);
            return;
        }
        LinkedHashMap<String, String> asking = new LinkedHashMap<>();
        for (String permission : permissions) {
            // Every permission of a type shares the type's description. TYPE_TIPS rows start at 0,
            // so type 1 reads row 0.
            asking.put(permission, tip(activity, TYPE_TIPS[type - 1][0]));
            if (activity != null) {
                // Marked before the request is made; with no activity, nothing is recorded.
                asked(activity).edit().putBoolean(permission, true).apply();
            }
        }
        request(activity, asking, tips(activity, TYPE_TIPS[type - 1][1]), new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                // Never-ask-again wins over a plain denial: a non-empty neverAsk gives 2,
                // otherwise any denial gives 1, otherwise 0. With no activity, all permissions are
                // denied and the listener hears 1.
                listener.onRequestResult(type, !neverAsk.isEmpty() ? 2 : denied.isEmpty() ? 0 : 1);
            }
        });
    }

    /** The permissions the engine has asked for before. */
    private static SharedPreferences asked(Context context) {
        // Keys are permission names, set to true once requestPermission asked for them; nothing
        // here clears them.
        return context.getSharedPreferences("wp_act_permission_asked", Context.MODE_PRIVATE);
    }

    private void request(Activity activity, LinkedHashMap<String, String> permissions, String[] tips,
                         final PermissionUtil.PermissionCallback callback) {
        // With no activity, or one that is finishing, nothing is asked: every permission, the
        // write permission included, is reported denied.
        if (activity == null || activity.isFinishing()) {
            callback.onPermissionResult(new ArrayList<String>(), new ArrayList<String>(permissions.keySet()),
                    new ArrayList<String>());
            return;
        }
        final List<String> implied = new ArrayList<>();
        // On Android 10 and up, the write permission is taken out of the request and added to the
        // granted list afterwards. Example: camera plus write asks only for camera; if camera is
        // granted, the callback hears both as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE) != null) {
            implied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // When the write permission was all that was asked for, the answer comes at once with it
        // granted.
        if (permissions.isEmpty()) {
            callback.onPermissionResult(implied, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        PermissionUtil.requestPermission(activity, true, tips, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                // A new list, so the granted list that PermissionUtil passed isn't changed.
                List<String> all = new ArrayList<>(granted);
                all.addAll(implied);
                callback.onPermissionResult(all, denied, neverAsk);
            }
        });
    }

    /**
     * Adapts the dialog's PermissionResultCallback to PermissionUtil's callback, passing the three
     * lists on unchanged.
     */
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
        // The same rationale text fills the first two slots.
        return new String[]{rationale, rationale, tip(activity, "wp_act_tip_retry_permission")};
    }

    private static String tip(Activity activity, String name) {
        // Without an activity no string resource can be read, so the tips are empty.
        return activity == null ? "" : StringResolver.getString(activity, name);
    }
}
