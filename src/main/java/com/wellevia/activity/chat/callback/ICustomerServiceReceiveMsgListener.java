/*
 * ChatApi calls it on the main thread with the message type and the current player's unread count.
 */
package com.wellevia.activity.chat.callback;

/**
 * Told of each message that arrives from the customer service.
 *
 * @param <T> the message type of the IM SDK
 */
public interface ICustomerServiceReceiveMsgListener<T> {

    void onReceiveMsg(int type, int unreadMsgCount, T result);
}
