/*
 * Adds the one setup call, init, that gives a module its registered name and its activity.
 */
package com.brimemex.lingxiao.sdkmanager;

import com.brimemex.lingxiao.MainActivity;

/**
 * A module registered with SdkManager under a name; Unity calls its public methods by that name.
 */
public interface ISdkModule extends ISdkModuleLifeCycle {
    void init(String moduleName, MainActivity context);
}
