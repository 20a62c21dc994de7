/*
 * Stand-in for the cloud object storage (http://storage.example): objects kept in memory at
 * /<bucket>/<key>, buckets "<appId>-public" (anyone may GET) and "<appId>-private". It also issues the
 * temporary credentials that the platform hands out (CosPlatform), and checks every request:
 * - PUT: Content-MD5 must be the Base64 MD5 of the body; then either "Authorization: WSS <secretId>:<sig>"
 *   from live credentials issued for that bucket, with their x-wss-security-token and x-wss-region,
 *   sig = Base64 HMAC-SHA1 under the secret key of "PUT\n<Content-MD5>\n<x-wss-date>\n/<bucket>/<key>";
 *   or "Authorization: WSS-SIGN <sig>", the game server's signature of the content: ActivityHost.sign of
 *   {contentLength, contentMd5} with the app's signature.
 * - GET of a private object: a presigned URL (wss-credential, wss-token, wss-expires, wss-signature over
 *   "GET\n\n<expires>\n/<bucket>/<key>"), or the game server's securityToken and signature =
 *   ActivityHost.sign of {path:"/<bucket>/<key>", securityToken}.
 * Refused: 403; missing object: 404; other query parameters (a processing rule) are ignored, so an object
 * is served exactly as stored.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class StorageHost implements HttpHandler {

    private static final long LIFETIME_MS = 30 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Credential(String bucket, String secretKey, String token, long expires) {
    }

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private final JsonObject appSignatures;
    private final String region;
    private final String host;

    StorageHost(JsonObject appSignatures, String region, String host) {
        this.appSignatures = appSignatures;
        this.region = region;
        this.host = host;
    }

    static String bucket(String appId, int bucketAcl) {
        return appId + (bucketAcl == 0 ? "-public" : "-private");
    }

    String url(String bucket, String key) {
        return host + "/" + bucket + "/" + key;
    }

    /** New temporary credentials for the app's bucket of that ACL, as a storage config. */
    JsonObject issue(String appId, int bucketAcl) {
        String id = "AKID" + hex(8);
        Credential credential = new Credential(bucket(appId, bucketAcl), hex(16), hex(20), System.currentTimeMillis() + LIFETIME_MS);
        credentials.put(id, credential);
        JsonObject config = new JsonObject();
        config.addProperty("region", region);
        config.addProperty("tmpSecretId", id);
        config.addProperty("tmpSecretKey", credential.secretKey());
        config.addProperty("sessionToken", credential.token());
        config.addProperty("bucket", credential.bucket());
        config.addProperty("fullUploadHost", host);
        config.addProperty("expiredTime", credential.expires() / 1000);
        return config;
    }

    /** Whether url names a stored object. */
    boolean exists(String url) {
        return url != null && url.startsWith(host + "/") && objects.containsKey(url.substring(host.length()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            ActivityHost.form(ex.getRequestURI().getRawQuery(), query);
            String bucket = path.length() > 1 ? path.substring(1).split("/", 2)[0] : "";
            String app = bucket.contains("-") ? bucket.substring(0, bucket.lastIndexOf('-')) : "";
            String appSignature = appSignatures.has(app) ? appSignatures.get(app).getAsString() : null;
            if ("PUT".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
                if (!md5.equals(ex.getRequestHeaders().getFirst("Content-MD5"))) {
                    send(ex, 400, "BadDigest: Content-MD5 does not match the body");
                } else if (!mayPut(ex, path, bucket, md5, body.length, appSignature)) {
                    send(ex, 403, "AccessDenied");
                } else {
                    // Only the body is kept, so Content-Type and the other headers of the PUT are
                    // dropped. A later GET always answers application/octet-stream, whereas object
                    // storage returns the Content-Type given on upload.
                    objects.put(path, body);
                    // The reply is a small JSON body with no ETag header, whereas object storage
                    // returns the stored object's ETag on PUT.
                    send(ex, 200, "{\"bucket\":\"" + bucket + "\",\"size\":" + body.length + "}");
                }
            } else if (!"GET".equals(ex.getRequestMethod())) {
                // Only PUT and GET are served here, and HEAD, DELETE and every other method get
                // 405. Object storage also answers HEAD and DELETE.
                send(ex, 405, "MethodNotAllowed");
            } else if (!bucket.endsWith("-public") && !mayGet(query, path, bucket, appSignature)) {
                send(ex, 403, "AccessDenied");
            } else if (!objects.containsKey(path)) {
                send(ex, 404, "NoSuchKey");
            } else {
                // The whole object is always sent with 200 and any Range header is ignored,
                // whereas object storage answers a byte range with 206 and just that part.
                ActivityHost.send(ex, 200, "application/octet-stream", objects.get(path));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private boolean mayPut(HttpExchange ex, String path, String bucket, String md5, int length, String appSignature)
            throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("WSS-SIGN ")) {
            Map<String, String> signed = new HashMap<>();
            signed.put("contentLength", String.valueOf(length));
            signed.put("contentMd5", md5);
            return appSignature != null && auth.substring(9).equals(ActivityHost.sign(signed, appSignature));
        }
        if (auth == null || !auth.startsWith("WSS ") || !auth.contains(":")) {
            return false;
        }
        String id = auth.substring(4, auth.indexOf(':'));
        Credential credential = live(id, bucket, ex.getRequestHeaders().getFirst("x-wss-security-token"));
        return credential != null && region.equals(ex.getRequestHeaders().getFirst("x-wss-region"))
                && auth.substring(auth.indexOf(':') + 1).equals(hmac(credential.secretKey(),
                "PUT\n" + md5 + "\n" + ex.getRequestHeaders().getFirst("x-wss-date") + "\n" + path));
    }

    private boolean mayGet(Map<String, String> query, String path, String bucket, String appSignature) throws Exception {
        if (query.containsKey("securityToken")) {
            Map<String, String> signed = new HashMap<>();
            signed.put("path", path);
            signed.put("securityToken", query.get("securityToken"));
            return appSignature != null && ActivityHost.sign(signed, appSignature).equals(query.get("signature"));
        }
        Credential credential = live(query.get("wss-credential"), bucket, query.get("wss-token"));
        String expires = query.getOrDefault("wss-expires", "0");
        return credential != null && Long.parseLong(expires) * 1000 > System.currentTimeMillis()
                && hmac(credential.secretKey(), "GET\n\n" + expires + "\n" + path).equals(query.get("wss-signature"));
    }

    private Credential live(String id, String bucket, String token) {
        Credential credential = id == null ? null : credentials.get(id);
        boolean ok = credential != null && credential.bucket().equals(bucket) && credential.token().equals(token)
                && credential.expires() > System.currentTimeMillis();
        return ok ? credential : null;
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder sb = new StringBuilder();
        for (byte b : random) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        ActivityHost.send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
