package com.brimemex.lingxiao.sdkmodule;

import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

/**
 * The "Live" module slot. This build links no Live SDK, so it only receives the lifecycle calls.
 */
public class SdkModuleLive extends SdkModuleBase {
}
