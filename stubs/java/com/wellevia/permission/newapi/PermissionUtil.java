package com.wellevia.permission.newapi;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stands in for PermissionUtil of the outside runtime-permission library
 * (com.wellevia.permission.newapi). It asks for the permissions through the Activity (with a
 * headless fragment, so the Activity need not forward results) and reports them as granted,
 * denied, or denied with "don't ask again". The library's own tip dialogs (the tips and the
 * permission descriptions) are not shown by this stand-in.
 */
public final class PermissionUtil {

    private static final String FRAGMENT_TAG = "wp_permission_request";
    private static final int REQUEST_CODE = 0x7e11;

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk);
    }

    private PermissionUtil() {
    }

    /**
     * @param showTips    whether the library shows its tip dialogs (not done here)
     * @param tips        rationale, setting tip and retry tip
     * @param permissions permission → description, asked in this order
     */
    public static void requestPermission(Activity activity, boolean showTips, String[] tips,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(granted, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.granted = granted;
        fragment.missing = missing.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Asks for the missing permissions when added and removes itself once answered.
     */
    public static final class RequestFragment extends Fragment {
        List<String> granted;
        String[] missing;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated after the process lost the request: nobody waits for it.
                finish();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            List<String> neverAsk = new ArrayList<>();
            // An interrupted request comes back empty: every missing permission counts as refused.
            for (int i = 0; i < missing.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(missing[i]);
                } else if (shouldShowRequestPermissionRationale(missing[i])) {
                    denied.add(missing[i]);
                } else {
                    neverAsk.add(missing[i]);
                }
            }
            PermissionCallback result = callback;
            callback = null;
            finish();
            result.onPermissionResult(granted, denied, neverAsk);
        }

        private void finish() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
