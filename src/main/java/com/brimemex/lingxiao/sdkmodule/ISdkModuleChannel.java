/*
 * Declares the calls a distribution-channel module answers for Unity, including payment with a
 * parameter map and its channel identifiers.
 */
package com.brimemex.lingxiao.sdkmodule;

import java.util.Map;

/**
 * What Unity asks of a distribution channel: its SDK's init result, login, payment and ids.
 */
public interface ISdkModuleChannel {
    void UnityInitFinished();

    void Login();

    void Logout();

    void Pay(Map<String, Object> paramMap);

    int GetChannelId();

    String GetChannelName();

    int GetSubChannelId();
}
