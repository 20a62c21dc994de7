/*
 * Drives the game activity through MainActivity.Invoke(module, method, paramsJson) and reads the
 * JSON answer of each call, along with the messages and callbacks the activity sends toward Unity.
 * The expected error codes follow one pattern. An unknown module answers -1. A method the module
 * lacks in the asked form answers -2. A called method that throws answers -5. Params that are not
 * JSON answer Integer.MIN_VALUE. The lifecycle tests use Robolectric controller steps, so the
 * activity itself forwards every callback to each module registered with SdkManager.
 */
package com.brimemex.lingxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.brimemex.android.library.debugsdk.core.context.AppContextHolder;
import com.brimemex.lingxiao.common.AliYunSDK;
import com.brimemex.lingxiao.common.PhoneCamera;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.common.XgPushSDK;
import com.brimemex.lingxiao.sdkmanager.ISdkModule;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One test a job of the game app, through MainActivity.Invoke and the activity's
 * callbacks as the host stand-in drives them.
 */
public class GameAppJobsTest extends AppTestBase {

    @Test
    public void startReportsInitAndRegistersTheModules() {
        // Creating the activity sends exactly one message, the SDK init result. The
        // UnityInitFinished call on the Channel module then adds a second message.
        assertEquals(Arrays.asList("SdkListener SdkInitCallBack success"), messages());
        // Start also sets the shared statics UnityPlayer.currentActivity and
        // AppContextHolder.context.
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(AppContextHolder.context);
        assertEquals(0, code("Channel", "UnityInitFinished", null));
        assertEquals(2, messages().size());
        // Every module name is registered. An unknown method therefore gives -2, not the -1 that
        // an unknown module name would give.
        for (String module : new String[] {"Base", "Channel", "Event", "Push", "Bright", "Aliyun", "Camera", "Share", "Live"}) {
            assertEquals(module, -2, code(module, "NoSuchCall", null));
        }

        // A second launcher start in a task that already has its root finishes at once.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // setIsTaskRoot(false) makes this launcher start look like one on top of a running task.
        // create() alone is enough for it to finish, and no further message reaches Unity.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertEquals(2, messages().size());
    }

    @Test
    public void invokeRoutesAndAnswersWithErrorCodes() {
        // A successful call answers with its value under result and code 0. A call with nothing to
        // return, like Login, carries only code.
        assertEquals("{\"result\":\"" + Build.MANUFACTURER + "\",\"code\":0}", activity.Invoke("Base", "GetManufacture", null));
        assertEquals("{\"code\":0}", activity.Invoke("Channel", "Login", null));
        assertEquals(-1, code("Nothing", "GetManufacture", null));
        assertEquals(-2, code("Base", "Nothing", null));
        // ZoneId must parse as a number, so a non-numeric value makes SyncUserInfo throw and the
        // call answers -5. Params that do not parse at all fail earlier, with Integer.MIN_VALUE.
        assertEquals(-5, code("Base", "SyncUserInfo", "{\"ZoneId\":\"not a number\"}"));
        assertEquals(Integer.MIN_VALUE, code("Base", "CheckPackage", "{not json"));
        // BrightnessSetValue also has a (float, boolean) form: the Map one is taken.
        assertEquals(0, code("Bright", "BrightnessSetValue", "{\"brightValue\":0.4,\"isForce\":true}"));
        // With isForce true, the 0.4 reaches the window's screenBrightness unchanged.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void restartSetsAnAlarmThenExitsAndExitFinishes() {
        // The previous manager is kept so that the finally block can put it back for the tests
        // that follow.
        SecurityManager previous = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // This manager turns System.exit into a SecurityException, so the JVM running the tests
        // survives, and it records each exit status first. checkPermission is left empty so that
        // every other check is allowed, including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            long before = System.currentTimeMillis();
            // ReStart schedules the relaunch and then exits. The exit throws here, and Invoke
            // reports that as -5, like any other throwing method.
            assertEquals(-5, code("Base", "ReStart", null));
            ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The alarm uses wall-clock time (RTC) and fires at least one second after the call.
            // Its PendingIntent's saved intent targets MainActivity.
            assertEquals(AlarmManager.RTC, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() >= before + 1000);
            Intent restart = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

            // Exit finishes the activity and then exits. Both calls exit with status 0, which
            // gives the list [0, 0].
            assertEquals(-5, code("Base", "Exit", null));
            assertTrue(activity.isFinishing());
            assertEquals(Arrays.asList(0, 0), exits);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void deviceFacts() {
        // SyncPhoneInfoToUnity sends its facts as a syncPhoneInfo callback rather than in the
        // call's answer. Here pushDeviceId is an empty string, and ram is a size ending in B.
        assertEquals(0, code("Base", "SyncPhoneInfoToUnity", null));
        JSONObject info = lastResult("syncPhoneInfo");
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals(Build.HARDWARE, info.getString("buildHardware"));
        assertTrue(info.getString("ram").endsWith("B"));
        assertEquals("", info.getString("pushDeviceId"));
        assertTrue(info.containsKey("mac") && info.containsKey("cpuFreq") && info.containsKey("cpuModel"));

        // GetAndroidVersion answers the numeric API level, 35 in this run.
        assertEquals(35, invoke("Base", "GetAndroidVersion", null).getIntValue("result"));
        assertFalse(invoke("Base", "IsNotch", null).getBooleanValue("result"));
        assertFalse(invoke("Base", "IsHarmonyOS", null).getBooleanValue("result"));
        assertFalse(invoke("Base", "IsSimulator", null).getBooleanValue("result"));
        // A fingerprint starting with generic turns IsSimulator true. The fingerprint in place
        // before this line gave false.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AP3A/1:userdebug/dev-keys");
        assertTrue(invoke("Base", "IsSimulator", null).getBooleanValue("result"));
        assertEquals("tw.com.solnerex.gamej", invoke("Base", "GetPacketName", null).getString("result"));
        assertTrue(invoke("Base", "CheckPackage", "{\"packageName\":\"tw.com.solnerex.gamej\"}").getBooleanValue("result"));
        assertFalse(invoke("Base", "CheckPackage", "{\"packageName\":\"com.example.absent\"}").getBooleanValue("result"));
        // GetUnityThreadId answers, as a decimal string, the id of the thread that called Invoke,
        // which here is the test thread.
        assertEquals(String.valueOf(android.os.Process.myTid()), invoke("Base", "GetUnityThreadId", null).getString("result"));
    }

    @Test
    public void photoDirAndObb() throws Exception {
        // MakePhotoDir answers the absolute path of the public DCIM directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                invoke("Base", "MakePhotoDir", null).getString("result"));
        File obbDir = activity.getObbDir();
        // After the obb directory is deleted, CheckObbExists recreates it and still answers false.
        // An empty directory also gives false. Only once the file named on the later line exists
        // does it answer true.
        assertTrue(obbDir.delete());
        assertFalse(invoke("Base", "CheckObbExists", null).getBooleanValue("result"));
        assertTrue(obbDir.isDirectory());
        assertFalse(invoke("Base", "CheckObbExists", null).getBooleanValue("result"));
        assertTrue(new File(obbDir, "main.260.tw.com.solnerex.gamej.obb").createNewFile());
        assertTrue(invoke("Base", "CheckObbExists", null).getBooleanValue("result"));
    }

    @Test
    public void syncUserInfoKeepsTheValues() {
        // The values are kept as read. Lv 12 becomes the string "12" and ZoneId 3 the Integer 3.
        // ZoneId and the unlisted Guild also land in extendedFields as strings.
        assertEquals(0, code("Base", "SyncUserInfo", "{\"RoleId\":\"r-7\",\"RoleName\":\"Ann\",\"Lv\":12,\"ZoneId\":3,\"Guild\":\"x\"}"));
        UserInfoManager user = UserInfoManager.GetInstance();
        assertEquals("r-7", ReflectionHelpers.getField(user, "roleId"));
        assertEquals("12", ReflectionHelpers.getField(user, "lv"));
        assertEquals(Integer.valueOf(3), ReflectionHelpers.getField(user, "zoneId"));
        Map<String, String> extended = ReflectionHelpers.getField(user, "extendedFields");
        assertEquals("x", extended.get("Guild"));
        assertEquals("3", extended.get("ZoneId"));
    }

    @Test
    public void batteryAndMemory() throws Exception {
        // Registering reports the current level at once, 80, as a battery callback whose result is
        // itself a JSON string.
        assertEquals(0, code("Base", "RegisterBattery", null));
        assertEquals("{\"battery\":\"80\"}", callbacks("battery").get(0).getString("result"));
        // Each sticky broadcast is delivered by idling the main looper. Of 57, 56, 55 and 54, only
        // 57 and 54 are reported, so the three callbacks are 80, 57 and 54.
        for (int level : new int[] {57, 56, 55, 54}) {
            activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        List<JSONObject> battery = callbacks("battery");
        assertEquals(3, battery.size());
        assertEquals("{\"battery\":\"57\"}", battery.get(1).getString("result"));
        assertEquals("{\"battery\":\"54\"}", battery.get(2).getString("result"));
        // A second registration still leaves one receiver for ACTION_BATTERY_CHANGED, so repeating
        // the call does not double the reports.
        assertEquals(0, code("Base", "RegisterBattery", null));
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 100);
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(changed).size());

        assertEquals(0, code("Base", "SyncMemory", null));
        JSONObject memory = lastResult("memory");
        // SyncMemory reports PSS, USS and RSS in a memory callback, and PSS is positive.
        assertTrue(memory.getIntValue("PSS") > 0 && memory.containsKey("USS") && memory.containsKey("RSS"));

        // DebugMemory true starts repeated memory reports. The loop waits up to five seconds for
        // three memory callbacks: the SyncMemory one plus at least two more.
        assertEquals(0, code("Base", "DebugMemory", "{\"isDebug\":true}"));
        long deadline = System.currentTimeMillis() + 5000;
        while (callbacks("memory").size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(callbacks("memory").size() >= 3);
        // After DebugMemory false, the count must stay the same for 1.5 seconds.
        assertEquals(0, code("Base", "DebugMemory", "{\"isDebug\":false}"));
        int stopped = callbacks("memory").size();
        Thread.sleep(1500);
        assertEquals(stopped, callbacks("memory").size());

        // Once the activity is destroyed, a battery broadcast produces no callback, so the
        // receiver goes away with the activity.
        controller.pause().stop().destroy();
        activity.sendStickyBroadcast(changed);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, callbacks("battery").size());
    }

    @Test
    public void checkPermissionNewReportsTheAnswer() {
        // String.format fills in requestCode. The tip strings travel in the same params.
        String ask = "{\"requestCode\":%d,\"permissionName\":\"" + Manifest.permission.CAMERA + "\",\"permissionDes\":\"camera\","
                + "\"tipStrFirst\":\"need it\",\"tipStrDenied\":\"denied\",\"tipStrAlwaysDenied\":\"see settings\"}";
        assertEquals(0, code("Base", "CheckPermissionNew", String.format(ask, 5)));
        // No permission callback arrives until the request is answered. Denying the camera then
        // reports it in deniedStr with a trailing comma, while the other lists stay empty.
        assertNull(lastResult("permission"));
        assertTrue(UnityHost.answerPermission(activity, false, false));
        assertEquals("{\"grantedStr\":\"\",\"requestCode\":5,\"deniedStr\":\"android.permission.CAMERA,\",\"permanentlyDeniedStr\":\"\"}",
                callbacks("permission").get(0).getString("result"));

        assertEquals(0, code("Base", "CheckPermissionNew", String.format(ask, 6)));
        // Answering granted for request 6 reports CAMERA in grantedStr under the new request code.
        assertTrue(UnityHost.answerPermission(activity, true, false));
        JSONObject granted = lastResult("permission");
        assertEquals(6, granted.getIntValue("requestCode"));
        assertEquals("android.permission.CAMERA,", granted.getString("grantedStr"));
    }

    @Test
    public void displayModes() {
        // The three display modes are reported as id, width, height and fps entries joined by
        // semicolons.
        assertEquals(0, code("Base", "GetDeviceDisplayModels", null));
        assertEquals("id:1,width:1080,height:2400,fps:60.0;id:2,width:1080,height:2400,fps:90.0;id:3,width:720,height:1600,fps:60.0",
                lastResult("GetDeviceDisplayModels").getString("models"));
        // SetDeviceFPS picks a mode with the asked rate. 90 gives id 2. Of the two 60 fps modes,
        // id 1 is picked, the one with the same size as id 2.
        assertEquals(0, code("Base", "SetDeviceFPS", "{\"fpsvalue\":90}"));
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        assertEquals(0, code("Base", "SetDeviceFPS", "{\"fpsvalue\":60}"));
        assertEquals(1, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void backKeyTrimAndLowMemoryReachUnity() {
        // The back key is consumed, so dispatchKeyEvent returns true, and it is sent as a
        // keycodeBack callback with no result field.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, callbacks("keycodeBack").size());
        assertFalse(callbacks("keycodeBack").get(0).containsKey("result"));
        // Level 10 is passed on, but the call at level 20 adds no onTrimMemory callback.
        // onLowMemory is passed on once.
        activity.onTrimMemory(10);
        activity.onTrimMemory(20);
        assertEquals(1, callbacks("onTrimMemory").size());
        assertEquals(10, lastResult("onTrimMemory").getIntValue("level"));
        activity.onLowMemory();
        assertEquals(1, callbacks("onLowMemory").size());
    }

    @Test
    public void channel() {
        assertEquals(0, code("Channel", "Login", null));
        assertEquals(0, code("Channel", "Logout", null));
        // Pay answers 0 whether the amount is a decimal, a whole number or missing, and whether or
        // not productId is present.
        assertEquals(0, code("Channel", "Pay", "{\"orderId\":\"o-1\",\"amount\":6.00,\"productId\":\"gem\"}"));
        assertEquals(0, code("Channel", "Pay", "{\"orderId\":\"o-1\",\"amount\":6}"));
        assertEquals(0, code("Channel", "Pay", "{\"orderId\":\"o-1\"}"));
        // In this setup the channel id and sub-channel id answer 0 and the channel name answers an
        // empty string.
        assertEquals(0, invoke("Channel", "GetChannelId", null).getIntValue("result"));
        assertEquals(0, invoke("Channel", "GetSubChannelId", null).getIntValue("result"));
        assertEquals("", invoke("Channel", "GetChannelName", null).getString("result"));
    }

    @Test
    public void events() {
        assertEquals(0, code("Event", "LogEvent", "{\"eventName\":\"open\"}"));
        // paramMap is a JSON object inside a string, so it is escaped twice here. When that inner
        // text does not parse, LogEvent throws and the call answers -5.
        assertEquals(0, code("Event", "LogEvent", "{\"eventName\":\"buy\",\"paramMap\":\"{\\\"gold\\\":5}\"}"));
        assertEquals(-5, code("Event", "LogEvent", "{\"eventName\":\"buy\",\"paramMap\":\"{broken\"}"));
        // Each LogEventRole method takes the same role params and answers 0.
        for (String role : new String[] {"Create", "Login", "Logout", "Level", "LoginError"}) {
            assertEquals(0, code("Event", "LogEventRole" + role, "{\"RoleId\":\"r\"}"));
        }
    }

    @Test
    public void brightnessFollowsTheSystemCap() {
        // Without isForce, the asked 0.8 is held to 128/255, about 0.502. With isForce, 1.5 is
        // clamped to 1.
        assertEquals(0, code("Bright", "BrightnessSetValue", "{\"brightValue\":0.8,\"isForce\":false}"));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0, code("Bright", "BrightnessSetValue", "{\"brightValue\":1.5,\"isForce\":true}"));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // After the system brightness is set to 51, losing and regaining focus reapplies it as
        // 51/255 = 0.2.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // BrightnessRecover sets -1, which lets the window follow the system setting. A later
        // focus regain with system brightness 10 leaves it at -1, so recovering also stops the
        // reapplying.
        assertEquals(0, code("Bright", "BrightnessRecover", null));
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void sdkModuleSlotsAreRegistered() {
        // moduleMap is read by reflection to check that the Push, Aliyun and Camera slots hold the
        // instances each class's GetInstance returns.
        Map<String, ISdkModule> modules = ReflectionHelpers.getField(SdkManager.getInstance(), "moduleMap");
        assertSame(XgPushSDK.GetInstance(), modules.get("Push"));
        assertSame(AliYunSDK.GetInstance(), modules.get("Aliyun"));
        assertSame(PhoneCamera.GetInstance(), modules.get("Camera"));
        for (String module : new String[] {"Push", "Aliyun", "Camera", "Share", "Live"}) {
            // A lifecycle name such as onResume can be called through Invoke on each slot and
            // answers 0. Share is callable on none of them and answers -2.
            assertEquals(0, code(module, "onResume", null));
            assertEquals(-2, code(module, "Share", null));
        }
    }

    /**
     * Records each callback it gets.
     */
    static class RecordingModule extends SdkModuleBase {
        /**
         * Names in call order. The lifecycle test checks both membership and position; for
         * example, index 19 must be onDestroy.
         */
        final List<String> calls = new ArrayList<>();

        private void record(String name) {
            calls.add(name);
        }

        @Override public void onAttachedToWindow() { record("onAttachedToWindow"); }
        @Override public void onDetachedFromWindow() { record("onDetachedFromWindow"); }
        @Override public void onCreate(Bundle b) { record("onCreate"); }
        @Override public void onRestart() { record("onRestart"); }
        @Override public void onStart() { record("onStart"); }
        @Override public void onResume() { record("onResume"); }
        @Override public void onPause() { record("onPause"); }
        @Override public void onStop() { record("onStop"); }
        @Override public void onDestroy() { record("onDestroy"); }
        @Override public void onSaveInstanceState(Bundle b) { record("onSaveInstanceState"); }
        @Override public void onRestoreInstanceState(Bundle b) { record("onRestoreInstanceState"); }
        @Override public void onConfigurationChanged(Configuration c) { record("onConfigurationChanged"); }
        @Override public void onActivityResult(int q, int r, Intent d) { record("onActivityResult"); }
        @Override public void onNewIntent(Intent i) { record("onNewIntent"); }
        /**
         * Returns false, leaving the key event unconsumed by this module.
         */
        @Override public boolean onKeyDown(int k, KeyEvent e) { record("onKeyDown"); return false; }
        @Override public void onRequestPermissionsResult(int q, String[] p, int[] g) { record("onRequestPermissionsResult"); }
        @Override public void onWindowFocusChanged(boolean f) { record("onWindowFocusChanged"); }
        @Override public void onTrimMemory(int l) { record("onTrimMemory"); }
        @Override public void onLowMemory() { record("onLowMemory"); }
    }

    @Test
    public void everyCallbackReachesEveryModule() {
        RecordingModule first = new RecordingModule();
        RecordingModule second = new RecordingModule();
        List<Pair<String, ISdkModule>> modules = new ArrayList<>();
        modules.add(new Pair<>("First", first));
        modules.add(new Pair<>("Second", second));
        // Registers the two recorders with SdkManager for this activity, so the forwarded
        // callbacks counted below reach them.
        SdkManager.getInstance().init(activity, modules);
        List<String> activityOwn = new ArrayList<>();
        // These callbacks record how many calls the second recorder had when the activity's own
        // pause and destroy ran. That fixes the order of activity and module callbacks.
        activity.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, Bundle b) { }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { activityOwn.add("paused after " + second.calls.size()); }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { activityOwn.add("destroyed after " + second.calls.size()); }
        });

        // Each step from here through onDetachedFromWindow forwards one callback, 17 in all, so
        // the second pause sees 17. The closing pause, stop and destroy bring the total to 20,
        // which puts onDestroy at index 19.
        controller.pause().stop().restart().resume().windowFocusChanged(true);
        controller.saveInstanceState(new Bundle());
        activity.onRestoreInstanceState(new Bundle());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.newIntent(new Intent("again"));
        // receiveResult delivers a result for request code 3, which reaches the modules as
        // onActivityResult.
        activity.startActivityForResult(new Intent("pick"), 3);
        shadowOf(activity).receiveResult(new Intent("pick"), 0, null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onTrimMemory(5);
        activity.onLowMemory();
        activity.onAttachedToWindow();
        activity.onDetachedFromWindow();
        controller.pause().stop().destroy();

        for (RecordingModule module : Arrays.asList(first, second)) {
            // onCreate registers the modules that it then hands on to, so it is left out here.
            for (String name : new String[] {"onAttachedToWindow", "onDetachedFromWindow", "onRestart",
                    "onStart", "onResume", "onPause", "onStop", "onDestroy", "onSaveInstanceState", "onRestoreInstanceState",
                    "onConfigurationChanged", "onActivityResult", "onNewIntent", "onKeyDown", "onRequestPermissionsResult",
                    "onWindowFocusChanged", "onTrimMemory", "onLowMemory"}) {
                assertTrue(name + " " + module.calls, module.calls.contains(name));
            }
        }
        // The activity's own onPause runs before the modules', its onDestroy after theirs.
        assertEquals(Arrays.asList("paused after 0", "paused after 17", "destroyed after 20"), activityOwn);
        assertEquals("onDestroy", second.calls.get(19));
    }
}
