/*
 * Stand-in for the message client of the outside customer-service IM SDK (com.sdk.mxsdk; not served by
 * any registry). It talks plain HTTP to its server, here the stand-in IM server at http://chat.example/im/:
 * a message sent is stored there (an image's or video's bytes as the request body), the conversation is
 * read back from there, and a long poll brings the service side's messages and its online state. A send
 * that fails is kept here, with the user it was sent for, for a resend. Callbacks run on the client's
 * own threads.
 */
package com.sdk.mxsdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.bean.MXMessage;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MXClient {

    public static final String SERVER = "http://chat.example/im/";
    public static final Gson GSON = new Gson();

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(int code, String message);
    }

    /** Told of each message from the service side and of the service's online state when it changes. */
    public interface Listener {
        void onMessage(MXMessage message);

        void onOnline(boolean online);
    }

    private static final MXClient INSTANCE = new MXClient();

    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "mxsdk");
        thread.setDaemon(true);
        return thread;
    });
    /** uid → that user's messages whose send failed, by msgId. */
    private final Map<String, Map<String, MXMessage>> failed = new HashMap<>();
    private volatile String user = "";
    private volatile Listener listener;
    private int localIds;

    public static MXClient getInstance() {
        return INSTANCE;
    }

    /** The user whose conversation the next calls are about. */
    public void login(String uid) {
        user = uid == null ? "" : uid;
    }

    public void send(final MXMessage message, final Callback<MXMessage> callback) {
        final String uid = user;
        String path = "send?" + query("uid", uid, "type", message.type, "content", message.content, "imageType",
                message.imageType, "size", message.size, "width", message.width, "height", message.height);
        call(path, () -> message.path == null ? message.content.getBytes(StandardCharsets.UTF_8)
                : Files.readAllBytes(new File(message.path).toPath()), new Callback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                synchronized (failed) {
                    failedOf(uid).remove(message.msgId);
                }
                callback.onSuccess(GSON.fromJson(result, MXMessage.class));
            }

            @Override
            public void onError(int code, String text) {
                synchronized (failed) {
                    message.status = "fail";
                    message.msgId = message.msgId == null ? "local-" + ++localIds : message.msgId;
                    failedOf(uid).put(message.msgId, message);
                }
                callback.onError(code, text);
            }
        });
    }

    /** Sends again a message whose send failed. */
    public void resend(String msgId, Callback<MXMessage> callback) {
        MXMessage message;
        synchronized (failed) {
            message = failedOf(user).get(msgId);
        }
        if (message == null) {
            callback.onError(-404, "no failed message " + msgId);
        } else {
            send(message, callback);
        }
    }

    /** The conversation as the server keeps it, then the messages that failed to go out. */
    public void getMessages(final Callback<List<MXMessage>> callback) {
        final String uid = user;
        call("messages?" + query("uid", uid), null, new Callback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                List<MXMessage> list = GSON.fromJson(result.getAsJsonObject().get("list"),
                        new TypeToken<List<MXMessage>>() { }.getType());
                synchronized (failed) {
                    list.addAll(failedOf(uid).values());
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /** The failed messages of uid; the caller holds the lock on failed. */
    private Map<String, MXMessage> failedOf(String uid) {
        return failed.computeIfAbsent(uid, key -> new LinkedHashMap<>());
    }

    /** Saves the image or video of a message to dest. */
    public void download(final String msgId, final File dest, final Callback<File> callback) {
        pool.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "file/" + msgId).openConnection();
                if (connection.getResponseCode() != 200) {
                    callback.onError(-404, "no file for message " + msgId);
                    return;
                }
                dest.getParentFile().mkdirs();
                Files.write(dest.toPath(), connection.getInputStream().readAllBytes());
                callback.onSuccess(dest);
            } catch (Exception e) {
                callback.onError(-1, String.valueOf(e));
            }
        });
    }

    /** Sets the listener; the first one starts the long poll, which runs for the life of the process. */
    public synchronized void setListener(Listener listener) {
        boolean first = this.listener == null;
        this.listener = listener;
        if (first) {
            pool.execute(this::poll);
        }
    }

    private void poll() {
        long seq = -1;
        Boolean online = null;
        while (true) {
            try {
                String uid = user;
                JsonObject answer = request("poll?" + query("uid", uid, "after", seq), null);
                JsonObject result = answer.getAsJsonObject("result");
                boolean now = result.get("online").getAsBoolean();
                if (online == null || online != now) {
                    online = now;
                    listener.onOnline(now);
                }
                if (!uid.equals(user)) {
                    // Made for the user before a switch: its messages and position are not the new user's.
                    continue;
                }
                for (JsonElement message : result.getAsJsonArray("list")) {
                    listener.onMessage(GSON.fromJson(message, MXMessage.class));
                }
                seq = result.get("seq").getAsLong();
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    /**
     * Asks the server on the client's threads: a POST of body's bytes, or a GET when body is null. The
     * callback gets the answer's "result" when its code is 0, else the code and message.
     */
    public void call(final String path, final Callable<byte[]> body, final Callback<JsonElement> callback) {
        pool.execute(() -> {
            JsonObject answer;
            try {
                answer = request(path, body == null ? null : body.call());
            } catch (Exception e) {
                callback.onError(-1, String.valueOf(e));
                return;
            }
            int code = answer.get("code").getAsInt();
            if (code == 0) {
                callback.onSuccess(answer.has("result") ? answer.get("result") : new JsonObject());
            } else {
                callback.onError(code, answer.get("message").getAsString());
            }
        });
    }

    private static JsonObject request(String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        byte[] reply = (status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** key1=value1&key2=value2 of the pairs whose value is not null, URL-encoded. */
    public static String query(Object... pairs) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                parts.add(pairs[i] + "=" + URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
            }
        }
        return String.join("&", parts);
    }
}
