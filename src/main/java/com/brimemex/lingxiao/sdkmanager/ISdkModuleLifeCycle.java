/*
 * Lists the Activity callbacks a module can receive; each matches the Activity method of the same
 * name and arguments.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The Activity callbacks that MainActivity hands on to SdkManager and SdkManager to every module.
 */
public interface ISdkModuleLifeCycle {
    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    /**
     * Returns true when the key was consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Every module receives every answer, so each has to check requestCode to know which answers
     * are its own.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * level is one of the ComponentCallbacks2 TRIM_MEMORY_ constants, as the Activity receives it.
     */
    void onTrimMemory(int level);

    void onLowMemory();
}
