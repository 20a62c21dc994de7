/*
 * A Unity host activity that sets up the SDK module registry and relays its lifecycle and system
 * callbacks to the SdkManager singleton. onCreate stores the application context and may exit
 * early. Otherwise it registers the named modules before relaying onCreate, and every later
 * callback goes to the same singleton. Invoke forwards string calls into SdkManager, and
 * UnitySendMessage forwards messages to Unity.
 */
package com.brimemex.lingxiao;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.brimemex.android.library.debugsdk.core.context.AppContextHolder;
import com.brimemex.lingxiao.common.AliYunSDK;
import com.brimemex.lingxiao.common.BrightManager;
import com.brimemex.lingxiao.common.PhoneCamera;
import com.brimemex.lingxiao.common.XgPushSDK;
import com.brimemex.lingxiao.sdkmanager.ISdkModule;
import com.brimemex.lingxiao.sdkmanager.SdkManager;
import com.brimemex.lingxiao.sdkmodule.SdkModuleChannel;
import com.brimemex.lingxiao.sdkmodule.SdkModuleCommon;
import com.brimemex.lingxiao.sdkmodule.SdkModuleEvent;
import com.brimemex.lingxiao.sdkmodule.SdkModuleLive;
import com.brimemex.lingxiao.sdkmodule.SdkModuleShare;
import com.brimemex.lingxiao.utils.AndroidTool;
import com.unity3d.player.UnityPlayer;
import com.wellevia.global.bridge.GlobalUnityActivity;

import java.util.ArrayList;

public class MainActivity extends GlobalUnityActivity {
    private static final String TAG = "app_android_log";
    /**
     * Constant switch for LogPhone; when it is false, nothing is written to the log.
     */
    private static final boolean isLogcat = true;

    private final MainActivity mContext = this;

    static final String MODULE_BASE = "Base";
    static final String MODULE_CHANNEL = "Channel";
    static final String MODULE_EVENT = "Event";
    static final String MODULE_PUSH = "Push";
    static final String MODULE_BRIGHT = "Bright";
    static final String MODULE_ALIYUN = "Aliyun";
    static final String MODULE_CAMERA = "Camera";
    static final String MODULE_SHARE = "Share";
    static final String MODULE_LIVE = "Live";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogPhone("---- onCreate = ");
        super.onCreate(savedInstanceState);
        // Set before the checks below, so code that reads AppContextHolder.context, such as
        // CosFileModel's path assignment, finds it set even when this instance finishes early.
        AppContextHolder.context = getApplicationContext();

        // When the launcher relaunches the app while its task already exists, this extra instance
        // finishes and returns, so the existing task is shown rather than a second copy. A
        // non-root instance started by any other intent carries on.
        if(!isTaskRoot()) {
            LogPhone("MainActivity is not task root, finish()!");

            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            boolean isMainIntentActioned = mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action);
            if(isMainIntentActioned) {
                finish();
                return;
            }
        }

        // When AndroidTool.Bomb returns true, the activity finishes and the process is killed
        // before any module is registered.
        if(AndroidTool.Bomb(mContext)) {
           finish();
           android.os.Process.killProcess(android.os.Process.myPid());
           return;
        }

        // Double-brace initialization builds an anonymous ArrayList subclass. Each pair couples a
        // name constant with a module instance, in the order passed to init, and init receives
        // them before onCreate is relayed below.
        SdkManager.getInstance().init(mContext, new ArrayList<Pair<String, ISdkModule>>(){{
            add(new Pair<String, ISdkModule>(MODULE_BASE, new SdkModuleCommon()));
            add(new Pair<String, ISdkModule>(MODULE_CHANNEL, new SdkModuleChannel()));
            add(new Pair<String, ISdkModule>(MODULE_EVENT, new SdkModuleEvent()));
            add(new Pair<String, ISdkModule>(MODULE_PUSH, XgPushSDK.GetInstance()));
            add(new Pair<String, ISdkModule>(MODULE_BRIGHT, BrightManager.GetInstance()));
            add(new Pair<String, ISdkModule>(MODULE_ALIYUN, AliYunSDK.GetInstance()));
            add(new Pair<String, ISdkModule>(MODULE_CAMERA, PhoneCamera.GetInstance()));
            add(new Pair<String, ISdkModule>(MODULE_SHARE, new SdkModuleShare()));
            add(new Pair<String, ISdkModule>(MODULE_LIVE, new SdkModuleLive()));
        }});
        SdkManager.getInstance().onCreate(savedInstanceState);
    }

    /**
     * Sends msg to the method nameFunc on the Unity GameObject named nameObj.
     */
    public void UnitySendMessage(String nameObj, String nameFunc, String msg) {
        UnityPlayer.UnitySendMessage(nameObj, nameFunc, msg);
    }

    /**
     * Returns whatever SdkManager.invoke produces for the given adapter name, method name and JSON
     * string.
     */
    public String Invoke(String adapterName, String methodName, String strJson) {
        return SdkManager.getInstance().invoke(adapterName, methodName, strJson);
    }

    public void LogPhone(String msgValue) {
        if (isLogcat) {
            Log.i(TAG, msgValue);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkManager.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SdkManager.getInstance().onDetachedFromWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.getInstance().onRestart();
    }
    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.getInstance().onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.getInstance().onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.getInstance().onStop();
    }
    @Override
    protected void onDestroy() {
        // Modules are notified before super.onDestroy runs, the reverse of most callbacks here,
        // which call super first.
        SdkManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As with onDestroy, modules see the result before the base class does.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The Activity's own onKeyDown is never called, so how a key is handled depends entirely
        // on SdkManager's return value.
        return SdkManager.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkManager.getInstance().onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        SdkManager.getInstance().onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SdkManager.getInstance().onLowMemory();
    }

}
