package com.wellevia.activity.chat;

import com.sdk.mxsdk.bean.MXMessage;
import com.wellevia.activity.chat.callback.ICustomerServiceInfoBeanCallback;
import com.wellevia.activity.chat.callback.ICustomerServiceOnlineListener;
import com.wellevia.activity.chat.callback.ICustomerServiceReceiveMsgListener;
import com.wellevia.activity.chat.callback.ICustomerServiceSendMsgCallback;
import com.wellevia.activity.js.JsActionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service chat. Web pages that show the chat register their action handler here while
 * they are open; the messages themselves go through the outside IM SDK.
 */
public class ChatApi {

    private final List<JsActionHandler> handlers = new ArrayList<>();

    private static class Holder {
        private static final ChatApi INSTANCE = new ChatApi();
    }

    public static ChatApi getInstance() {
        return Holder.INSTANCE;
    }

    /** A null handler is ignored. */
    public synchronized void register(JsActionHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregister(JsActionHandler handler) {
        handlers.remove(handler);
    }

    public void sendText(String text, ICustomerServiceSendMsgCallback callback) {
        throw new UnsupportedOperationException("group E: customer-service text message (ChatApi.sendText)");
    }

    public void sendImage(String path, String imageType, long size, int width, int height, String thumbPath,
                          ICustomerServiceSendMsgCallback callback) {
        throw new UnsupportedOperationException("group E: customer-service image message (ChatApi.sendImage)");
    }

    public void sendVideo(String path, ICustomerServiceSendMsgCallback callback) {
        throw new UnsupportedOperationException("group E: customer-service video message (ChatApi.sendVideo)");
    }

    public void serviceOnlineStatusUpdateHandler(ICustomerServiceOnlineListener listener) {
        throw new UnsupportedOperationException("group E: customer-service online status (serviceOnlineStatusUpdateHandler)");
    }

    public void getServiceUserInfoWithSuccess(ICustomerServiceInfoBeanCallback callback) {
        throw new UnsupportedOperationException("group E: VIP-service user info (getServiceUserInfoWithSuccess)");
    }

    public void receiveServiceSingleMessage(ICustomerServiceReceiveMsgListener<MXMessage> listener) {
        throw new UnsupportedOperationException("group E: customer-service incoming messages (receiveServiceSingleMessage)");
    }
}
