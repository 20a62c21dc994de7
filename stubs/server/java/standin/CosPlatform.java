/*
 * Stand-in for the activity platform's cloud-storage endpoints, http://activity.example/activity/mobile/cos/…,
 * answered like the other activity endpoints ({"code","message","result"}; unknown app -403, bad sign -401)
 * from the request and stubs/server/data/storage.json (each app's upload path rules):
 * - pathRules: the app's rules by name ({host, bucketAcl, isMustUpload, gravity, dx, dy, dissolve, blogo}).
 * - uploadUrl (businessType): {"url":"<appId>/<uid>"} for a known rule, {"url":""} for any other.
 * - credential (bucketAcl): new temporary credentials for the app's bucket of that ACL (StorageHost.issue).
 * - accessUrl (uuid, accessUrl, businessType): code 0 when accessUrl names a stored object, else -404.
 * - downloadUrl (businessType, url, customFileName, pathPrefix): {"key":url} when url is given, else the
 *   object URL <host>/<bucket>/<rule host>/<pathPrefix or appId/uid>/<customFileName> of a known rule, else "".
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class CosPlatform implements HttpHandler {

    static final String PREFIX = "/activity/mobile/cos/";

    private final JsonObject apps;
    private final JsonObject rules;
    private final StorageHost storage;

    CosPlatform(JsonObject apps, JsonObject rules, StorageHost storage) {
        this.apps = apps;
        this.rules = rules;
        this.storage = storage;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            Map<String, String> params = new HashMap<>();
            ActivityHost.form(ex.getRequestURI().getRawQuery(), params);
            ActivityHost.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            ActivityHost.send(ex, 200, "application/json; charset=utf-8",
                    answer(ex.getRequestURI().getPath().substring(PREFIX.length()), params));
        }
    }

    private byte[] answer(String endpoint, Map<String, String> params) {
        String appId = params.getOrDefault("appId", "");
        JsonElement signature = apps.get(appId);
        if (signature == null) {
            return ActivityHost.answer(-403, "unknown app", null);
        }
        if (params.containsKey("sign") && !params.get("sign").equals(ActivityHost.sign(params, signature.getAsString()))) {
            return ActivityHost.answer(-401, "sign error", null);
        }
        JsonObject appRules = rules.has(appId) ? rules.getAsJsonObject(appId) : new JsonObject();
        JsonObject rule = appRules.getAsJsonObject(params.getOrDefault("businessType", ""));
        String userPath = appId + "/" + params.getOrDefault("uid", "");
        JsonObject result = new JsonObject();
        switch (endpoint) {
            case "pathRules":
                return ActivityHost.answer(0, "ok", appRules);
            case "uploadUrl":
                result.addProperty("url", rule == null ? "" : userPath);
                return ActivityHost.answer(0, "ok", result);
            case "credential":
                int acl = "0".equals(params.getOrDefault("bucketAcl", "0")) ? 0 : 1;
                return ActivityHost.answer(0, "ok", storage.issue(appId, acl));
            case "accessUrl":
                boolean stored = storage.exists(params.get("accessUrl"));
                return ActivityHost.answer(stored ? 0 : -404, stored ? "ok" : "no such object", null);
            case "downloadUrl":
                String url = params.getOrDefault("url", "");
                String name = params.getOrDefault("customFileName", "");
                if (url.isEmpty() && rule != null && !name.isEmpty()) {
                    String prefix = params.getOrDefault("pathPrefix", "");
                    String key = String.join("/", rule.get("host").getAsString(), prefix.isEmpty() ? userPath : prefix, name);
                    url = storage.url(StorageHost.bucket(appId, rule.get("bucketAcl").getAsInt()), key.replaceAll("/+", "/"));
                }
                result.addProperty("key", url);
                return ActivityHost.answer(0, "ok", result);
            default:
                return ActivityHost.answer(-404, "no such endpoint", null);
        }
    }
}
