/*
 * Exposes Android device and process services to a Unity caller. Methods take a parameter map or
 * no arguments and query system services, then either return a value directly or push a result map
 * back through unityInvokeCallback under a named event such as "battery", "memory", "permission"
 * or "GetDeviceDisplayModels". Some features keep state across calls: the battery receiver, its
 * registration flag and the last reported percent; the memory-polling timer; and the display mode
 * id chosen for the refresh rate. Permission checks go through PermissionsUtils and come back
 * later through the permissionsResult callback, fed by the activity-result and permission-result
 * forwards near the end. Lifecycle overrides relay back-key and memory-pressure events to Unity
 * and release the battery receiver on destroy.
 */
package com.brimemex.lingxiao.sdkmodule;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.common.UserInfoManager;
import com.brimemex.lingxiao.permission.PermissionData;
import com.brimemex.lingxiao.permission.PermissionsUtils;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;
import com.brimemex.lingxiao.utils.AndroidTool;
import com.brimemex.lingxiao.utils.NotchScreenTool;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SdkModuleCommon extends SdkModuleBase {

    private String mPacketName = "";

    @Override
    public void init(String sdkName, MainActivity mainActivity) {
        super.init(sdkName,mainActivity);
        // The package name is read once here and cached, so GetPacketName returns the empty string
        // if called before init.
        mPacketName = context.getApplicationContext().getPackageName();
        logPhone("---- packetName = " + mPacketName);
    }

    /**
     * Restarts the app by arming a one-shot alarm that launches MainActivity one second from now
     * and then ending the process; the alarm outlives the exit because AlarmManager holds the
     * PendingIntent. FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
     * code, and FLAG_IMMUTABLE satisfies the mutability flag that recent Android versions demand.
     */
    public void ReStart(){
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // RTC alarms do not wake the device, so if it is asleep the relaunch waits until it
            // wakes.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, restartIntent);
        }
        System.exit(0);
    }
    /**
     * Finishes the activity and then ends the process at once, so later lifecycle callbacks such
     * as onDestroy are not guaranteed to run.
     */
    public void Exit(){
        context.finish();
        System.exit(0);
    }

    /**
     * 同步用户信息.
     */
    public void SyncUserInfo(Map<String, Object> param) {
        // Each known key goes to its own setter. ZoneId is cast rather than converted, so it must
        // hold an Integer. Every other known key is stored via toString, so a known key present
        // with a null value throws NullPointerException.
        UserInfoManager userInfoManager = UserInfoManager.GetInstance();
        if ( param.containsKey("RoleId") ) {
            userInfoManager.setRoleId(param.get("RoleId").toString());
        }
        if ( param.containsKey("RoleName") ) {
            userInfoManager.setRoleName(param.get("RoleName").toString());
        }
        if ( param.containsKey("Lv") ) {
            userInfoManager.setLv(param.get("Lv").toString());
        }
        if ( param.containsKey("ZoneId") ) {
            userInfoManager.setZoneId((Integer)param.get("ZoneId"));
        }
        if ( param.containsKey("ZoneName") ) {
            userInfoManager.setZoneName(param.get("ZoneName").toString());
        }
        if ( param.containsKey("PartyName") ) {
            userInfoManager.setPartyName(param.get("PartyName").toString());
        }
        if ( param.containsKey("Balance") ) {
            userInfoManager.setBalance(param.get("Balance").toString());
        }
        if ( param.containsKey("Vip") ) {
            userInfoManager.setVip(param.get("Vip").toString());
        }
        if ( param.containsKey("RoleCreateTime") ) {
            userInfoManager.setRoleCreateTime(param.get("RoleCreateTime").toString());
        }
        if ( param.containsKey("UnionId") ) {
            userInfoManager.setUnionId(param.get("UnionId").toString());
        }
        if ( param.containsKey("ProfessionId") ) {
            userInfoManager.setProfessionId(param.get("ProfessionId").toString());
        }
        if ( param.containsKey("ProfessionName") ) {
            userInfoManager.setProfessionName(param.get("ProfessionName").toString());
        }
        if ( param.containsKey("Sex") ) {
            userInfoManager.setSex(param.get("Sex").toString());
        }
        if ( param.containsKey("Fight") ) {
            userInfoManager.setFight(param.get("Fight").toString());
        }
        if ( param.containsKey("UnionTitleId") ) {
            userInfoManager.setUnionTitleId(param.get("UnionTitleId").toString());
        }
        if ( param.containsKey("UnionTitleName") ) {
            userInfoManager.setUnionTitleName(param.get("UnionTitleName").toString());
        }
        if ( param.containsKey("FriendList") ) {
            userInfoManager.setFriendList(param.get("FriendList").toString());
        }

        // Every entry, known keys included, is also stored as a string extended field. For example
        // {"Lv":10,"Guild":"X"} sets Lv to "10" and extended fields Lv="10" and Guild="X".
        // requireNonNull makes a null value fail here with NullPointerException.
        for (String key : param.keySet()) {
            Object vObj = param.get(key);
            Objects.requireNonNull(vObj);
            userInfoManager.setExtendedField(key, vObj.toString());
        }
    }

    /**
     * Gathers model, OS release, RAM, MAC, CPU frequency and model, and hardware name into one map
     * sent to Unity as "syncPhoneInfo".
     */
    public void SyncPhoneInfoToUnity() {
        logPhone("SyncPhoneInfoToUnity");
        String deviceModel = Build.MODEL;
        String versionRelease = Build.VERSION.RELEASE;
        String ram = AndroidTool.getTotalRam(context);
        String mac = AndroidTool.getAdresseMAC(context);
        String cpuFreq = AndroidTool.GetCPUFreq();
        String cpuModel = AndroidTool.GetCPUModel();
        String buildHardware = Build.HARDWARE;//当前的硬件名字
        // These two are always sent as empty strings, so the receiver sees every key even though
        // they carry no data.
        String deviceType = "";
        String pushDeviceId = "";

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("pushDeviceId", pushDeviceId);
        result.put("deviceModel", deviceModel);
        result.put("versionRelease", versionRelease);
        result.put("ram", ram);
        result.put("mac", mac);
        result.put("deviceType", deviceType);
        result.put("cpuFreq", cpuFreq);
        result.put("cpuModel", cpuModel);
        result.put("buildHardware", buildHardware);
        unityInvokeCallback("syncPhoneInfo", result);
    }

    public void RegisterBattery() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away.
        // A call again replaces the earlier registration; onDestroy releases it.
        if (isBatteryRegistered) context.unregisterReceiver(this.mBatInfoReveiver);
        context.registerReceiver(this.mBatInfoReveiver, new
                IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        isBatteryRegistered = true;
    }

    private boolean isBatteryRegistered;

    @Override
    public void onDestroy() {
        // The flag guards the unregister because unregistering a receiver that is not registered
        // throws IllegalArgumentException. Clearing it lets a later RegisterBattery register again
        // without unregistering first.
        if (isBatteryRegistered) context.unregisterReceiver(this.mBatInfoReveiver);
        isBatteryRegistered = false;
    }

    /**
     * Only battery-changed broadcasts are handled; missing extras default to level 0 and scale
     * 100.
     */
    private final BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                onBatteryInfoReceiver(level, scale);
            }
        }
    };

    private void onBatteryInfoReceiver(int intLevel, int intScale) {
        // Integer division gives a whole percent, e.g. level 57 of scale 100 gives 57 and level 3
        // of scale 4 gives 75.
        int percent = intLevel * 100 / intScale;
        if (percent == lastBattery) {
            return;
        }

        //同一个电量1%-2%不播报
        int num = Math.abs(percent - lastBattery);
        // Changes under 3 points are dropped and lastBattery keeps the old value, so slow drift
        // adds up. From 57, readings 56 and 55 are ignored and 54 is reported.
        if (num < 3) {
            return;
        }

        lastBattery = percent;
        String strBattery = String.valueOf(percent);

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("battery", strBattery);
        unityInvokeCallback("battery", result);
    }

    /**
     * Starting at -100 makes the first reading differ by at least 100, so it is always reported.
     */
    private int lastBattery = -100;

    public String MakePhotoDir() {
        // Only the public DCIM path is returned; nothing is created here and the directory may not
        // exist yet.
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        logPhone("MakePhotoDir = " + basePath);
        return basePath;
    }

    /**
     * Polling timer for DebugMemory; null whenever polling is off.
     */
    Timer timer = null;

    /**
     * 调试内存.
     */
    public void DebugMemory(Map<String, Object> param) {
        // isDebug must be present as a Boolean, since the unboxing cast throws otherwise. False
        // cancels the timer with all its tasks and discards it, because a cancelled Timer cannot
        // schedule again. True reuses or creates the timer, and each such call schedules one more
        // task that runs SyncMemory at once and then every second on the timer's background
        // thread.
        boolean isDebug = (boolean)param.get("isDebug");
        if (!isDebug) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            if (timer == null) {
                timer = new Timer();
            }
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    SyncMemory();
                }
            };
            timer.scheduleAtFixedRate(task, 0, 1000);

        }
    }

    /**
     * 同步内存结果给unity.
     */
    public void SyncMemory() {
        // Memory is queried for this process only, so the result array has one entry and one
        // "memory" callback is sent. Its three values are Debug.MemoryInfo's total private dirty,
        // total shared dirty and total PSS, in kilobytes.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int[] myMempid = new int[]{android.os.Process.myPid()};
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(myMempid);
        int USS = 0;
        int RSS = 0;
        int PSS = 0;
        for (Debug.MemoryInfo info : memInfo) {
            USS = info.getTotalPrivateDirty();
            RSS = info.getTotalSharedDirty();
            PSS = info.getTotalPss();

            Map<String, Object> result = new HashMap<String, Object>();
            result.put("USS", USS);
            result.put("RSS", RSS);
            result.put("PSS", PSS);
            unityInvokeCallback("memory", result);
        }
    }

    /**
     * 获取设备厂商.
     */
    public String GetManufacture(){
        return Build.MANUFACTURER;
    }
    /**
     * 获取是否刘海屏.
     */
    public boolean IsNotch(){
        return NotchScreenTool.isNotch(context);
    }

    /**
     * 获取android版本号.
     */
    public int GetAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }
    /**
     * 判断OBB文件是否下载.
     */
    public boolean CheckObbExists(){
        // A missing OBB directory is created and false returned, since no expansion file can be
        // there yet. Otherwise the answer depends on the main expansion file for the current
        // version code.
        String path = context.getObbDir().getPath();
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
            return false;
        }else{
            return  expansionAPKFileExists(getVersionCode(context));
        }
    }

    private boolean expansionAPKFileExists(int versionCode) {
        // Builds the expansion file name main.<versionCode>.<packageName>.obb inside the OBB
        // directory, e.g. version 12 of package a.b gives "main.12.a.b.obb".
        String strPath = context.getObbDir() + "/main." +
                versionCode + "." + context.getPackageName() + ".obb";
        File file = new File(strPath);
        logPhone(strPath);
        return file.exists();
    }
    private static synchronized int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any lookup failure returns 0, which makes the OBB check look for a version-0 file.
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * 获取权限.
     */
    public void CheckPermissionNew(Map<String, Object> param) {
        // requestCode must be present as an Integer for the unboxing cast; the string entries pass
        // through as given and are null when absent.
        int requestCode = (int)param.get("requestCode");
        String permissionName = (String)param.get("permissionName");
        String permissionDes = (String)param.get("permissionDes");
        String tipStrFirst = (String)param.get("tipStrFirst");
        String tipStrDenied = (String)param.get("tipStrDenied");
        String tipStrAlwaysDenied = (String)param.get("tipStrAlwaysDenied");
        CheckPermissionNew(requestCode, permissionName,permissionDes,tipStrFirst,tipStrDenied,tipStrAlwaysDenied);
    }
    private void CheckPermissionNew(int requestCode, String permissionName, String permissionDes, String  tipStrFirst,  String  tipStrDenied, String tipStrAlwaysDenied){
        // The single permission and its description are wrapped in an ordered map. The three tip
        // texts go in the fixed order first request, denied, permanently denied, and the outcome
        // arrives later via permissionsResult.
        LinkedHashMap<String,String> perList = new LinkedHashMap<>();
        perList.put(permissionName,permissionDes);
        PermissionData permissionData = new PermissionData();
        permissionData.paramLinkedHashMap = perList;
        permissionData.RequestCode = requestCode;
        permissionData.tipInfos = new String[]{tipStrFirst,tipStrDenied,tipStrAlwaysDenied};
        PermissionsUtils.getInstance().chekPermissions(context,permissionData,permissionsResult,true);
    }
    /**
     * Receives the outcome of a check and reports it to Unity under "permission" together with the
     * original request code.
     */
    private PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
        @Override
        public void callbackPermissons(PermissionData permissionData) {
            String tempStr="";
            String tempKeys="";
            // Each of the three loops builds two strings: descriptions joined with "、" for the
            // log, and permission names each followed by a comma. For example, denied names a and
            // b give "a,b,", and an empty list gives "".
            for (int i = 0; i < permissionData.deniedPermissions.size(); i++) {
                tempStr+=permissionData.paramLinkedHashMap.get(permissionData.deniedPermissions.get(i))+"、";
                tempKeys+=permissionData.deniedPermissions.get(i)+",";
            }
            logPhone("PermissionsUtils不通过:"+tempStr);
            String tempStr1="";
            String tempKeys1="";
            for (int i = 0; i < permissionData.permanentlyDeniedPermissions.size(); i++) {
                tempStr1+=permissionData.paramLinkedHashMap.get(permissionData.permanentlyDeniedPermissions.get(i))+"、";
                tempKeys1+=permissionData.permanentlyDeniedPermissions.get(i)+",";
            }
            logPhone("PermissionsUtils不通过且不再询问:"+tempStr1);

            String tempStr2="";
            String tempKeys2="";
            for (int i = 0; i < permissionData.grantedPermissions.size(); i++) {
                tempStr2+=permissionData.paramLinkedHashMap.get(permissionData.grantedPermissions.get(i))+"、";
                tempKeys2+=permissionData.grantedPermissions.get(i)+",";
            }
            logPhone("PermissionsUtils通过:"+tempStr2);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("requestCode", permissionData.RequestCode);
            // Unity receives only the comma-terminated name lists; the description strings serve
            // the log lines above.
            result.put("grantedStr", tempKeys2);
            result.put("deniedStr", tempKeys);
            result.put("permanentlyDeniedStr", tempKeys1);
            unityInvokeCallback("permission", result);
        }
    };

    public boolean IsSimulator () {
        return AndroidTool.IsSimulator(context);
    }

    public String GetPacketName () {
        return mPacketName;
    }

    public boolean CheckPackage (Map<String, Object> param) {
        String packageName = (String)param.get("packageName");
        return AndroidTool.IsPackageInstalled(context, packageName);
    }

    public String GetUnityThreadId() {
        // Returns the id of whichever thread calls it, so it names the Unity thread only when
        // called from there.
        return String.valueOf(android.os.Process.myTid());
    }

    private int preferredDisplayModeId = 0;
    public void SetDeviceFPS(Map<String, Object> param) {
        // Display modes need API 23, so older devices do nothing here. fpsvalue must be an
        // Integer. The chosen mode id is written into the window attributes and kept in
        // preferredDisplayModeId, then applied through updateViewLayout on the UI thread, where
        // window layout changes must happen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int fpsvalue =  (int )param.get("fpsvalue");
            logPhone("SetDeviceFPS "+fpsvalue);
            final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            final int modelid = getModeId(fpsvalue);
            lp.preferredDisplayModeId = modelid;
            logPhone("preferredDisplayModeId  "+lp.preferredDisplayModeId);
            preferredDisplayModeId = modelid;
            try {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.getWindowManager().updateViewLayout(context.getWindow().peekDecorView(), lp);
                        logPhone("set Android preferredDisplayModeId "+modelid);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Picks the first supported mode whose physical width equals the current mode's and whose
     * refresh rate is within 0.1 Hz of the request. For example, asking for 90 with modes at 60.0
     * and 90.00001 and the current width picks the second. With no match the current mode id is
     * kept, and below API 23 the result is 0.
     */
    private int getModeId(int value) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display disp = dm.getDisplay(Display.DEFAULT_DISPLAY);
            Display.Mode[] modes = disp.getSupportedModes();
            for(int i =0;i<modes.length;i++) {
                Display.Mode modeT = modes[i];
                logPhone("currentModeId: "+ disp.getMode().getModeId());

                logPhone("modeList " + i + " " + "id:" + modeT.getModeId() + " :Width:" + modeT.getPhysicalWidth() +
                        " height:" + modeT.getPhysicalHeight() + " fps:" + modeT.getRefreshRate());

                // Height is not compared, so a mode with the same width but a different height can
                // be chosen.
                if (disp.getMode().getPhysicalWidth()  == modeT.getPhysicalWidth()  &&Math.abs(modeT.getRefreshRate()-value) < 0.1) {
                    return modeT.getModeId();
                }
            }
            return disp.getMode().getModeId();
        }
        return 0;
    }
    public void GetDeviceDisplayModels () {
        // Sends every supported mode of the default display as one string, entries separated by
        // ";", e.g. "id:1,width:1080,height:2400,fps:60.0;id:2,width:1080,height:2400,fps:120.0".
        // Below API 23 nothing is sent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display disp = dm.getDisplay(Display.DEFAULT_DISPLAY);
            Display.Mode[] modes = disp.getSupportedModes();
            String modelStr="";
            for(int i =0;i<modes.length;i++) {
                Display.Mode modeT = modes[i];
                if(i>0){
                    modelStr += ";";
                }
                modelStr += "id:" + modeT.getModeId() + ",width:" + modeT.getPhysicalWidth() +
                        ",height:" + modeT.getPhysicalHeight() + ",fps:" + modeT.getRefreshRate();
            }
            logPhone("GetDeviceDisplayModels:"+modelStr);
            Map<String, Object> result = new HashMap<>();
            result.put("models", modelStr);
            unityInvokeCallback("GetDeviceDisplayModels", result);
        }
    }
    public boolean IsHarmonyOS () {
        // Either HarmonyOS check succeeding is enough.
        return AndroidTool.IsHarmonyOS() || AndroidTool.CheckHarmonyVersion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results and permission results are both passed on to PermissionsUtils, which
        // handles the checks that CheckPermissionNew starts.
        PermissionsUtils.getInstance().onActivityResult(context,requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionsUtils.getInstance().onRequestPermissionsResult(context,requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is consumed and reported to Unity as "keycodeBack" with no payload, so the
        // activity's default back handling does not run; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unityInvokeCallback("keycodeBack", null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the three running-state levels are forwarded, with their level number; background
        // and UI-hidden levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("level", level);
            unityInvokeCallback("onTrimMemory", result);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded to Unity with no payload.
        unityInvokeCallback("onLowMemory", null);
    }
}
