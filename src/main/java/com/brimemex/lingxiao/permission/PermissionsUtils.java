/*
 * Runs one permission check at a time through a shared instance. chekPermissions sorts the
 * requested names into already granted and missing. When none are missing it reports at once;
 * otherwise it stores the data and listener as pending and asks the system. The activity must
 * forward its onRequestPermissionsResult or onActivityResult here, and either one sorts the rest,
 * clears the pending state and calls back. A new check started while one is pending replaces it,
 * so the earlier listener is never called.
 */
package com.brimemex.lingxiao.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of a PermissionData that are not granted yet, and reports each one as
 * granted, denied, or denied for good (the system will not ask again).
 */
public class PermissionsUtils {

    /**
     * Indexes into tipInfos; a tip shows only when that index exists and its text is not empty.
     */
    private static final int TIP_FIRST = 0;
    private static final int TIP_DENIED = 1;
    private static final int TIP_ALWAYS_DENIED = 2;

    private static PermissionsUtils instance = null;

    private PermissionData pending;
    private IPermissionsResult pendingResult;
    private boolean showTips;

    public interface IPermissionsResult {
        void callbackPermissons(PermissionData permissionData);
    }

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /**
     * Reports at once when everything is granted; otherwise asks the system for the rest and
     * reports when its answer is forwarded. With showTips, the matching tip of tipInfos is shown.
     */
    public void chekPermissions(Activity activity, PermissionData data, IPermissionsResult result, boolean showTips) {
        // The lists are reused, so results of an earlier check on the same data are cleared first.
        data.grantedPermissions.clear();
        data.deniedPermissions.clear();
        data.permanentlyDeniedPermissions.clear();
        // Example: CAMERA already granted, RECORD_AUDIO not, gives granted=[CAMERA], and only
        // RECORD_AUDIO goes to the system.
        List<String> missing = new ArrayList<>();
        for (String permission : data.paramLinkedHashMap.keySet()) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                data.grantedPermissions.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.callbackPermissons(data);
            return;
        }
        // Stored before the request is made, because the answer arrives later through another call
        // and must find them.
        pending = data;
        pendingResult = result;
        this.showTips = showTips;
        showTip(activity, TIP_FIRST, data);
        activity.requestPermissions(missing.toArray(new String[0]), data.RequestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Answers for another request code, or answers arriving with no check pending, are
        // ignored.
        if (pending == null || pending.RequestCode != requestCode) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A missing entry in grantResults counts as not granted; the system sends empty arrays
            // when the request is interrupted.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            sort(activity, permissions[i], granted);
        }
        finish(activity);
    }

    /**
     * A check still waiting when the activity gets a result back (the user went to another screen
     * instead of answering) ends with the permissions as they stand now.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || pending.RequestCode != requestCode) {
            return;
        }
        for (String permission : pending.paramLinkedHashMap.keySet()) {
            if (!pending.grantedPermissions.contains(permission)) {
                sort(activity, permission, activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        finish(activity);
    }

    private void sort(Activity activity, String permission, boolean granted) {
        if (granted) {
            pending.grantedPermissions.add(permission);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            // The system reports true for the rationale check after an ordinary denial, and false
            // once the user chose not to be asked again, which is what sends a permission to the
            // last list instead.
            pending.deniedPermissions.add(permission);
        } else {
            pending.permanentlyDeniedPermissions.add(permission);
        }
    }

    private void finish(Activity activity) {
        PermissionData data = pending;
        IPermissionsResult result = pendingResult;
        // Cleared before the callback runs, so a callback that starts a new check is not wiped
        // out, and a late duplicate answer is ignored.
        pending = null;
        pendingResult = null;
        // Only one tip shows per check, and a permanent denial outranks an ordinary one; e.g.
        // RECORD_AUDIO denied for good shows tip index 2.
        if (!data.permanentlyDeniedPermissions.isEmpty()) {
            showTip(activity, TIP_ALWAYS_DENIED, data);
        } else if (!data.deniedPermissions.isEmpty()) {
            showTip(activity, TIP_DENIED, data);
        }
        result.callbackPermissons(data);
    }

    private void showTip(Activity activity, int which, PermissionData data) {
        if (showTips && data.tipInfos != null && which < data.tipInfos.length && !TextUtils.isEmpty(data.tipInfos[which])) {
            Toast.makeText(activity, data.tipInfos[which], Toast.LENGTH_LONG).show();
        }
    }
}
