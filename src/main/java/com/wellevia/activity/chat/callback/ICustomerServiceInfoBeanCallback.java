/*
 * ChatApi.getServiceUserInfoWithSuccess posts one of these to the main thread for each IM answer.
 */
package com.wellevia.activity.chat.callback;

import com.wanmei.vipimsdk.WMKefuServiceInfo;

/**
 * The customer-service account of the current user.
 */
public interface ICustomerServiceInfoBeanCallback {

    void onSuccess(WMKefuServiceInfo info);

    void onFail(int code, String msg);
}
