/*
 * Links web pages and the IM client for one player's customer-service chat. Sending builds an
 * MXMessage (text, image or video) and passes it to client(), which first logs in with the current
 * uid. listen() installs one IM listener that serves both the receive and the online-status
 * subscriptions. That listener counts unread messages per uid, remembers the last online state,
 * and posts both to whichever listeners are set when the post runs. getMessages clears the current
 * uid's unread count.
 */
package com.wellevia.activity.chat;

import com.sdk.mxsdk.MXClient;
import com.sdk.mxsdk.bean.MXMessage;
import com.wanmei.vipimsdk.WMKefuClient;
import com.wanmei.vipimsdk.WMKefuServiceInfo;
import com.wellevia.activity.chat.callback.ICustomerServiceInfoBeanCallback;
import com.wellevia.activity.chat.callback.ICustomerServiceOnlineListener;
import com.wellevia.activity.chat.callback.ICustomerServiceReceiveMsgListener;
import com.wellevia.activity.chat.callback.ICustomerServiceSendMsgCallback;
import com.wellevia.activity.js.JsActionHandler;
import com.wellevia.activity.manager.MainThreadExecutor;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Customer-service chat of the current player (by uid). Web pages that show the chat register their
 * action handler here while they are open; the messages themselves go through the outside IM SDK
 * (MXClient, WMKefuClient). Every callback runs on the main thread.
 */
public class ChatApi {

    /**
     * Guarded by this object's lock; each handler is kept at most once.
     */
    private final List<JsActionHandler> handlers = new ArrayList<>();
    /** Service messages not yet read by a page, per player (uid). */
    private final Map<String, AtomicInteger> unread = new ConcurrentHashMap<>();
    private volatile ICustomerServiceOnlineListener onlineListener;
    private volatile ICustomerServiceReceiveMsgListener<MXMessage> receiveListener;
    /** The service's online state last heard; null before. */
    private volatile Boolean online;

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
        MXMessage message = new MXMessage();
        // Text goes as message type 1; the image and video senders below use 2 and 3.
        message.type = 1;
        message.content = text;
        send(message, callback);
    }

    public void sendImage(String path, String imageType, long size, int width, int height, String thumbPath,
                          ICustomerServiceSendMsgCallback callback) {
        MXMessage message = media(2, path);
        message.imageType = imageType;
        message.size = size;
        message.width = width;
        message.height = height;
        send(message, callback);
    }

    public void sendVideo(String path, ICustomerServiceSendMsgCallback callback) {
        MXMessage message = media(3, path);
        // File.length gives 0 for a missing file, so the size is then 0.
        message.size = new File(path).length();
        send(message, callback);
    }

    /** The listener hears the service's online state at once when known, then each change. */
    public void serviceOnlineStatusUpdateHandler(ICustomerServiceOnlineListener listener) {
        // The new listener replaces the earlier one, and listen() runs again so the IM listener is
        // in place.
        onlineListener = listener;
        listen();
        // Replays the last known state so a late subscriber need not wait for the next change;
        // before any state is known, nothing is sent.
        if (online != null) {
            onOnline(online);
        }
    }

    public void getServiceUserInfoWithSuccess(final ICustomerServiceInfoBeanCallback callback) {
        WMKefuClient.getServiceInfo(uid(), new MXClient.Callback<WMKefuServiceInfo>() {
            @Override
            public void onSuccess(final WMKefuServiceInfo info) {
                // The IM answer is moved to the main thread before the caller hears it.
                MainThreadExecutor.post(() -> callback.onSuccess(info));
            }

            @Override
            public void onError(final int code, final String message) {
                MainThreadExecutor.post(() -> callback.onFail(code, message));
            }
        });
    }

    /** The listener hears each message of the service side with the count not yet read by a page. */
    public void receiveServiceSingleMessage(ICustomerServiceReceiveMsgListener<MXMessage> listener) {
        receiveListener = listener;
        listen();
    }

    /** The conversation, for a page; its messages count as read. */
    public void getMessages(MXClient.Callback<List<MXMessage>> callback) {
        // The count is reset before the fetch, so messages that arrive meanwhile count from zero.
        unread(uid()).set(0);
        client().getMessages(callback);
    }

    /** The IM client, logged in as the current player. */
    public MXClient client() {
        MXClient client = MXClient.getInstance();
        // Logs in on every call, so a change of player takes effect at the next use.
        client.login(uid());
        return client;
    }

    /** The current player's uid; "" before one is set. */
    public String uid() {
        GameUserInfo user = GameUserInfoHolder.getInstance().getGameUserInfoBean(ThreadManager.getInstance().getContext());
        // A missing user or uid gives "", and the unread count for that case is kept under "".
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    private AtomicInteger unread(String uid) {
        // Created on first use, atomically for each uid.
        return unread.computeIfAbsent(uid, key -> new AtomicInteger());
    }

    private static MXMessage media(int type, String path) {
        MXMessage message = new MXMessage();
        message.type = type;
        message.path = path;
        // The content is the file's bare name; for example, /a/b.jpg gives b.jpg.
        message.content = new File(path).getName();
        return message;
    }

    private void send(MXMessage message, final ICustomerServiceSendMsgCallback callback) {
        client().send(message, new MXClient.Callback<MXMessage>() {
            @Override
            public void onSuccess(MXMessage sent) {
                // The sent message itself is not passed on.
                MainThreadExecutor.post(callback::onSuccess);
            }

            @Override
            public void onError(final int code, final String text) {
                MainThreadExecutor.post(() -> callback.onFail(code, text));
            }
        });
    }

    private void listen() {
        // Replaces any IM listener set before; both subscriptions share the one installed here.
        client().setListener(new MXClient.Listener() {
            @Override
            public void onMessage(final MXMessage message) {
                // Counted on the IM thread before posting, so each message keeps its own count
                // even when posts pile up.
                final int count = unread(uid()).incrementAndGet();
                MainThreadExecutor.post(() -> {
                    if (receiveListener != null) {
                        receiveListener.onReceiveMsg(message.type, count, message);
                    }
                });
            }

            @Override
            public void onOnline(boolean isOnline) {
                // Stored before notifying, so a later serviceOnlineStatusUpdateHandler can replay
                // it.
                online = isOnline;
                ChatApi.this.onOnline(isOnline);
            }
        });
    }

    private void onOnline(final boolean isOnline) {
        // onlineListener is read when the post runs, so a listener set in between still gets the
        // event.
        MainThreadExecutor.post(() -> {
            if (onlineListener != null) {
                onlineListener.onStatus(isOnline);
            }
        });
    }
}
