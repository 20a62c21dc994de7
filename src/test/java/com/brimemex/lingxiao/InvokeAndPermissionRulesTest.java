/*
 * Checks two sets of rules through the game activity. The first is how Invoke chooses between a
 * method's no-argument form and its Map form. The second is how PermissionsUtils.chekPermissions
 * sorts the answers it gets and decides when a check is over. The ask helper starts permission
 * checks directly and collects finished checks in reports, in arrival order. Robolectric shadows
 * grant permissions, capture requests and toasts, and record answers.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.brimemex.lingxiao.permission.PermissionData;
import com.brimemex.lingxiao.permission.PermissionsUtils;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under Invoke (which form of a method is called) and under CheckPermissionNew (how
 * answers are split and when the check ends).
 */
public class InvokeAndPermissionRulesTest extends AppTestBase {

    @Test
    public void paramsPickTheMapFormAndNoParamsTheEmptyOne() {
        // Params, even {}, select only the Map form; GetManufacture has no Map form and answers
        // -2. Null or an empty string selects only the no-argument form, which CheckPackage and
        // BrightnessSetValue lack. {} reaches CheckPackage and answers 0.
        assertEquals(-2, code("Base", "GetManufacture", "{}"));
        assertEquals(-2, code("Base", "CheckPackage", null));
        assertEquals(-2, code("Base", "CheckPackage", ""));
        assertEquals(-2, code("Bright", "BrightnessSetValue", null));
        assertEquals(0, code("Base", "CheckPackage", "{}"));
    }

    private final List<PermissionData> reports = new ArrayList<>();

    private PermissionData ask(int requestCode, String... permissions) {
        PermissionData data = new PermissionData();
        for (String permission : permissions) {
            // Each permission's description is its text after the last dot; for example,
            // android.permission.CAMERA gives CAMERA.
            data.paramLinkedHashMap.put(permission, permission.substring(permission.lastIndexOf('.') + 1));
        }
        data.RequestCode = requestCode;
        // The first and last tips show up below as toasts, the first before asking and the last
        // when a permission is denied for good.
        data.tipInfos = new String[] {"first", "denied", "always"};
        PermissionsUtils.getInstance().chekPermissions(activity, data, reports::add, true);
        return data;
    }

    @Test
    public void grantedAlreadyIsReportedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionData data = ask(1, Manifest.permission.CAMERA);
        // An already granted permission ends the check at once, with one report, no request and no
        // toast.
        assertEquals(Arrays.asList(data), reports);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), data.grantedPermissions);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersSplitIntoGrantedDeniedAndDeniedForGood() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only the two missing permissions are requested, and the first tip is toasted before
        // asking.
        PermissionData data = ask(2, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // An answer to another request leaves this one waiting.
        activity.onRequestPermissionsResult(99, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        assertTrue(reports.isEmpty());

        // RECORD_AUDIO, refused while its rationale can still be shown, counts as denied.
        // READ_CONTACTS, refused without a rationale, counts as denied for good and brings up the
        // always tip.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                new int[] {-1, -1});
        assertEquals(Arrays.asList(data), reports);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), data.grantedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), data.deniedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), data.permanentlyDeniedPermissions);
        assertEquals("always", ShadowToast.getTextOfLatestToast());
        // A late second answer to the same request is not reported again.
        UnityHost.answerPermission(activity, true, false);
        assertEquals(1, reports.size());
    }

    @Test
    public void aResultBackFromAnotherScreenEndsTheCheckAsThingsStand() {
        // A result from another screen that carries request code 4 ends the check with the grants
        // as they stand then. CAMERA, granted meanwhile, is reported as granted.
        PermissionData data = ask(4, Manifest.permission.CAMERA);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.startActivityForResult(new android.content.Intent("settings"), 4);
        shadowOf(activity).receiveResult(new android.content.Intent("settings"), 0, null);
        assertEquals(Arrays.asList(data), reports);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), data.grantedPermissions);
        assertEquals("first", ShadowToast.getTextOfLatestToast());
    }
}
