/*
 * ChatApi calls it on the main thread, with the last known state first.
 */
package com.wellevia.activity.chat.callback;

/**
 * Told whenever the customer service goes online or offline.
 */
public interface ICustomerServiceOnlineListener {

    void onStatus(boolean isOnline);
}
