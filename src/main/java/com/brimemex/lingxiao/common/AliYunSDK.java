/*
 * Gives one shared module object, made on the first GetInstance call. Its name and activity arrive
 * later through the inherited init, and every lifecycle call stays a no-op.
 */
package com.brimemex.lingxiao.common;

import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

/**
 * The Aliyun module slot. This build links no Aliyun SDK, so it only receives the lifecycle calls.
 */
public class AliYunSDK extends SdkModuleBase {

    private static AliYunSDK instance = null;

    public static AliYunSDK GetInstance() {
        if (instance == null) {
            instance = new AliYunSDK();
        }
        return instance;
    }
}
