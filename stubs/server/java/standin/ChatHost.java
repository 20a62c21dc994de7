/*
 * Stand-in for the customer-service IM server and the emoji file host (http://chat.example).
 * /emoji/<file> serves the files in stubs/server/emoji/ (the emoji pack zips a run puts there).
 * /im/ answers {"code":int,"message":str,"result":...} over stubs/server/data/chat.json (the service's
 * online state at start, each user's VIP service account) and keeps in memory:
 * - send (uid, type 1 text / 2 image / 3 video, content; the body is the text or the file): stores the
 *   message; -401 without uid, -400 for an empty text or another type, -503 while the service is offline;
 * - messages (uid): the user's conversation; file/<msgId>: a stored image's or video's bytes;
 * - poll (uid, after): waits up to 2 s for something newer than event number after (at once when after
 *   is negative), then answers {"seq":n,"online":bool,"list":[service messages to uid after it]};
 * - kefu (uid): the user's service account with "online", -404 when none; evaluate (uid, score 1-5);
 * - the service side: service/say (uid, else the last user seen; the body is the text), service/online
 *   (online=true|false). Each message and state change takes the next event number, a message's msgId.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatHost implements HttpHandler {

    private static final String JSON = "application/json; charset=utf-8";

    private final File emoji;
    private final JsonObject data;
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private boolean online;
    private long seq;
    private String lastUser = "";

    ChatHost(File dataFile, File emoji) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        this.emoji = emoji;
        reset();
    }

    synchronized void reset() {
        messages.clear();
        files.clear();
        online = data.get("online").getAsBoolean();
        seq++;
        notifyAll();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            File file = new File(emoji, path.replaceFirst("^/emoji/", ""));
            if (path.matches("/emoji/[\\w.-]+") && file.isFile()) {
                ActivityHost.send(ex, 200, "application/zip", Files.readAllBytes(file.toPath()));
                return;
            }
            byte[] stored = path.startsWith("/im/file/") ? file(path.substring(9)) : null;
            if (stored != null) {
                ActivityHost.send(ex, 200, "application/octet-stream", stored);
                return;
            }
            Map<String, String> params = new HashMap<>();
            ActivityHost.form(ex.getRequestURI().getRawQuery(), params);
            byte[] answer = path.equals("/im/poll") ? poll(params) : answer(path, params, body);
            ActivityHost.send(ex, answer == null ? 404 : 200, JSON,
                    answer == null ? ActivityHost.answer(-404, "no such endpoint", null) : answer);
        }
    }

    private synchronized byte[] file(String msgId) {
        return files.get(msgId);
    }

    private synchronized byte[] answer(String path, Map<String, String> params, byte[] body) {
        String uid = params.getOrDefault("uid", "");
        String text = new String(body, StandardCharsets.UTF_8);
        JsonArray list = new JsonArray();
        switch (path) {
            case "/im/send": {
                int type = number(params.get("type"));
                if (uid.isEmpty()) {
                    return ActivityHost.answer(-401, "not logged in", null);
                } else if (type < 1 || type > 3 || (type == 1 && text.isEmpty())) {
                    return ActivityHost.answer(-400, "empty message or unknown type", null);
                } else if (!online) {
                    return ActivityHost.answer(-503, "service offline", null);
                }
                lastUser = uid;
                JsonObject message = message(uid, "user", type, type == 1 ? text : params.getOrDefault("content", ""));
                for (String key : new String[] {"imageType", "size", "width", "height"}) {
                    if (type != 1 && params.containsKey(key)) {
                        message.addProperty(key, params.get(key));
                    }
                }
                if (type != 1) {
                    files.put(message.get("msgId").getAsString(), body);
                }
                return ActivityHost.answer(0, "ok", message);
            }
            case "/im/messages":
                lastUser = uid.isEmpty() ? lastUser : uid;
                for (JsonObject message : messages) {
                    if (message.get("uid").getAsString().equals(uid)) {
                        list.add(message);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                return ActivityHost.answer(0, "ok", result);
            case "/im/kefu": {
                JsonObject services = data.getAsJsonObject("services");
                if (!services.has(uid)) {
                    return ActivityHost.answer(-404, "no vip service for this user", null);
                }
                JsonObject info = services.getAsJsonObject(uid).deepCopy();
                info.addProperty("online", online);
                return ActivityHost.answer(0, "ok", info);
            }
            case "/im/evaluate": {
                int score = number(params.get("score"));
                if (uid.isEmpty() || score < 1 || score > 5) {
                    return ActivityHost.answer(-400, "score must be 1 to 5", null);
                }
                return ActivityHost.answer(0, "thanks", null);
            }
            case "/im/service/say":
                JsonObject said = message(uid.isEmpty() ? lastUser : uid, "service", 1, text);
                notifyAll();
                return ActivityHost.answer(0, "ok", said);
            case "/im/service/online":
                online = Boolean.parseBoolean(params.get("online"));
                seq++;
                notifyAll();
                return ActivityHost.answer(0, online ? "online" : "offline", null);
            default:
                return null;
        }
    }

    private JsonObject message(String uid, String sender, int type, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("msgId", String.valueOf(++seq));
        message.addProperty("uid", uid);
        message.addProperty("sender", sender);
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("status", "sent");
        messages.add(message);
        return message;
    }

    private synchronized byte[] poll(Map<String, String> params) {
        String uid = params.getOrDefault("uid", "");
        long after = params.containsKey("after") ? Long.parseLong(params.get("after")) : -1;
        lastUser = uid.isEmpty() ? lastUser : uid;
        long end = System.currentTimeMillis() + 2000;
        while (after >= 0 && seq == after && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : messages) {
            if (after >= 0 && message.get("uid").getAsString().equals(uid) && message.get("sender").getAsString().equals("service")
                    && Long.parseLong(message.get("msgId").getAsString()) > after) {
                list.add(message);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("seq", seq);
        result.addProperty("online", online);
        result.add("list", list);
        return ActivityHost.answer(0, "ok", result);
    }

    /**
     * The host's "service say <text> | online | offline | messages <uid>" line, played as the service
     * side through the chat host's URL; returns its answer.
     */
    public static String service(String line) throws IOException {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        String path = w[0].equals("say") ? "service/say" : w[0].equals("messages")
                ? "messages?uid=" + URLEncoder.encode(arg, StandardCharsets.UTF_8) : "service/online?online=" + w[0].equals("online");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + StandInServer.CHAT_HOST + "/im/" + path).openConnection();
        if (w[0].equals("say")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(arg.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
