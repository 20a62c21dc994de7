/*
 * Holds one request's url, method, params, headers and files. perform opens the connection, writes
 * any body, checks the status and reads the whole reply into memory. execute decodes that reply
 * and calls the callback on the caller's thread, enqueue does the same on a ThreadManager thread,
 * and downloadBitmap reuses perform as a GET and decodes the bytes as an image. Any exception from
 * perform is logged and turned into onError, so a given callback gets one of its two calls per
 * request.
 */
package com.wellevia.activity.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP request on HttpURLConnection. GET sends the params in the query; POST sends them as a
 * form, or as multipart/form-data once a file was added. A reply with a 2xx status is delivered as
 * text to onResponse; anything else goes to onError.
 */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    /**
     * Applies separately to connecting and to each read, so a slow but steady reply can take
     * longer than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final Method method;
    /**
     * LinkedHashMap keeps insertion order, so query, form and multipart parts go out in the order
     * they were added. Adding a key again replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Applied before the body is written. For POST, a Content-Type set here is replaced by the one
     * perform sets afterwards.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Maps a field name to a local path. The file is opened only while the multipart body is
     * written, so a missing file makes the request fail at that point.
     */
    private final Map<String, String> files = new LinkedHashMap<>();

    /**
     * Nothing is checked here. A malformed url fails only when perform builds the URL, and the
     * error then reaches onError.
     */
    public HttpRequest(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Sends the file at path under key; the request then goes out as multipart/form-data. */
    public void addFile(String key, String path) {
        // Ignored for GET, since only POST writes a body.
        files.put(key, path);
    }

    /** Runs the request on the calling thread. */
    public void execute(ResponseCallback<String> callback) {
        String body;
        try {
            // The reply is decoded as UTF-8, whatever charset the server declares.
            body = new String(perform(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("HttpRequest " + method + " " + url + " failed: " + e);
            // A null callback is allowed. The request still runs, and failures are only logged.
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            // onResponse runs outside the try, so an exception thrown by the callback goes to the
            // caller rather than becoming onError.
            callback.onResponse(body);
        }
    }

    /** Runs the request on a background thread; the callback is called there. */
    public void enqueue(final ResponseCallback<String> callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                execute(callback);
            }
        });
    }

    /** GETs an image on the calling thread; bytes that don't decode go to onError. */
    public static void downloadBitmap(String url, ResponseCallback<Bitmap> callback) {
        Bitmap bitmap;
        try {
            byte[] bytes = new HttpRequest(url, Method.GET).perform();
            // decodeByteArray returns null for bytes it cannot read, and the check below turns
            // that into an IOException. The image is decoded at full size, with no sampling.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
        } catch (Exception e) {
            Logger.e("HttpRequest downloadBitmap " + url + " failed: " + e);
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onResponse(bitmap);
        }
    }

    private byte[] perform() throws IOException {
        String target = url;
        if (method == Method.GET && !params.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + encodeForm();
        }
        // openConnection does not connect yet. The connection is made at getOutputStream or at
        // getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == Method.POST) {
                // Must be set before getOutputStream, which otherwise refuses to give a stream.
                connection.setDoOutput(true);
                if (files.isEmpty()) {
                    // Empty params still POST, with an empty body.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(encodeForm().getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // The boundary comes from a random UUID with its dashes removed, so it is very
                    // unlikely to appear inside a file's bytes.
                    String boundary = "----wp" + UUID.randomUUID().toString().replace("-", "");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = connection.getOutputStream()) {
                        writeMultipart(out, boundary);
                    }
                }
            }
            // Sends the request if it has not gone yet, then reads the status. An error status
            // fails the request without reading its body.
            int code = connection.getResponseCode();
            // For example, 204 passes and gives an empty body. A 3xx reaches here only when
            // HttpURLConnection did not follow the redirect itself, which by default it does only
            // within one protocol.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on both success and failure, so the connection is always released after the
            // reply has been read.
            connection.disconnect();
        }
    }

    /**
     * Keys and values are percent-encoded as UTF-8 by URLEncoder, so spaces become '+'. A null
     * value is sent as empty; for example, {a=null, b="x y"} gives a=&b=x+y.
     */
    private String encodeForm() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Text params come first, then the files, then the closing boundary with two trailing dashes.
     * Every file is labelled application/octet-stream.
     */
    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + (param.getValue() == null ? "" : param.getValue()) + "\r\n");
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File f = new File(file.getValue());
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            // The file is streamed in 8 KB chunks, so a large file is never held in memory whole.
            // An unreadable path throws FileNotFoundException, and the request fails.
            try (InputStream in = new FileInputStream(f)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // CRLF ends this part's data before the next boundary line.
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole reply is kept in memory, so a very large reply costs that much heap.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
