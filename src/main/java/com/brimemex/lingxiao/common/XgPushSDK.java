/*
 * Gives one module object, created on first use. The base class's init fills in its name and
 * activity, and its lifecycle callbacks stay empty.
 */
package com.brimemex.lingxiao.common;

import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

/**
 * The push module slot. This build links no push SDK, so it only receives the lifecycle calls.
 */
public class XgPushSDK extends SdkModuleBase {

    private static XgPushSDK instance = null;

    public static XgPushSDK GetInstance() {
        if (instance == null) {
            instance = new XgPushSDK();
        }
        return instance;
    }
}
