/*
 * Hands out one module object, created on first request and reused after. The inherited init
 * supplies its name and activity, and its lifecycle callbacks do nothing.
 */
package com.brimemex.lingxiao.common;

import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

/**
 * The camera module slot. This build links no camera SDK, so it only receives the lifecycle calls.
 */
public class PhoneCamera extends SdkModuleBase {

    private static PhoneCamera instance = null;

    public static PhoneCamera GetInstance() {
        if (instance == null) {
            instance = new PhoneCamera();
        }
        return instance;
    }
}
