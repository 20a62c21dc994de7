/*
 * ChatApi posts one of these to the main thread for each answer of the IM client.
 */
package com.wellevia.activity.chat.callback;

/**
 * Outcome of sending one message to the customer service.
 */
public interface ICustomerServiceSendMsgCallback {

    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
