/*
 * Gives modules a common base. init stores the registered name and activity, which the two helpers
 * then need. Every callback has an empty default, so a subclass overrides only the ones it uses.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.lingxiao.MainActivity;

import java.util.Map;

/**
 * Keeps the module's name and activity, and ignores every lifecycle callback until a subclass
 * overrides it.
 */
public abstract class SdkModuleBase implements ISdkModule {

    /**
     * The name under which this module's Unity callbacks are sent; set by init.
     */
    protected String moduleName;
    protected MainActivity context;

    /**
     * A later call replaces both values.
     */
    @Override
    public void init(String moduleName, MainActivity context) {
        this.moduleName = moduleName;
        this.context = context;
    }

    /**
     * Needs init first: before it the activity is null, and this call throws NullPointerException.
     */
    protected void logPhone(String log) {
        context.LogPhone(log);
    }

    /**
     * Sends funcName and its result to Unity under this module's name.
     */
    protected void unityInvokeCallback(String funcName, Map<String, Object> resultMap) {
        // Before init the module name is null, and that null is what gets passed on.
        SdkManager.getInstance().unityInvokeCallback(moduleName, funcName, resultMap);
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so a module that ignores keys never claims one.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onLowMemory() {
    }
}
