package com.brimemex.lingxiao.sdkmodule;

import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

/**
 * The "Share" module slot. This build links no Share SDK, so it only receives the lifecycle calls.
 */
public class SdkModuleShare extends SdkModuleBase {
}
