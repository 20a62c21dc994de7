/*
 * Shared helpers for the storage tests. cb builds a dynamic proxy for a callback interface that
 * turns each call into one text line on the answers queue. nextAnswer and nextValue take those
 * lines back in the order they were queued. The other helpers make test data: seeded random bytes,
 * small striped PNGs, files in the cache directory, fetched URLs, Base64 MD5 digests and server
 * signatures. A test runs a job, then reads as many answers as the job queues.
 */
package com.wellevia.unity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellevia.activity.utils.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;

/**
 * The storage agents against the stand-in platform and storage: callbacks that queue
 * "&lt;method&gt; &lt;args…&gt;" (bytes as Base64), files to upload, and what the storage serves.
 */
public abstract class CosTestBase extends AgentTestBase {
    protected final CosRealAgent real = CosRealAgent.getInstance();
    protected final CosAgent cos = CosAgent.getInstance();

    @SuppressWarnings("unchecked")
    protected <T> T cb(Class<T> type) {
        // Object's own methods are answered here and never queued: equals compares identity,
        // hashCode is always 0 and toString is "cb". Every other call is expected to carry
        // arguments, because args is iterated as it is.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "cb";
            }
            StringBuilder line = new StringBuilder(method.getName());
            for (Object arg : args) {
                // Byte arrays are queued as Base64 with no line breaks, so an image stays on one
                // space-separated line and decode turns it back into the same bytes.
                line.append(' ').append(arg instanceof byte[] ? Base64.encodeToString((byte[]) arg, Base64.NO_WRAP) : arg);
            }
            answers.add(line.toString());
            return null;
        });
    }

    /** The next answer split on spaces: method and arguments (a message stays whole at the end). */
    protected String[] nextAnswer(int parts) throws InterruptedException {
        // With parts 4, "onFail e1 -503 url is empty" gives onFail, e1, -503 and "url is empty". A
        // line with fewer fields gives a shorter array.
        return next().split(" ", parts);
    }

    /** The "value" of the next OnCosDataCallback envelope, checked to carry code 0. */
    protected JSONObject nextValue() throws InterruptedException {
        // The line must start with "onCosData " followed by the envelope JSON. Its code must be 0,
        // and its value field is itself a JSON string, so it is parsed a second time.
        JSONObject envelope = JSON.parseObject(next().substring("onCosData ".length()));
        org.junit.Assert.assertEquals(envelope.toString(), 0, envelope.getIntValue("code"));
        return JSON.parseObject(envelope.getString("value"));
    }

    protected void idle() {
        // Runs everything posted to the main looper so far, for jobs that answer through the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected File file(String name, byte[] bytes) throws Exception {
        // Files go under given/ in the activity's cache directory. mkdirs creates that folder on
        // first use, and writing again under the same name replaces the earlier contents.
        File file = new File(activity.getCacheDir(), "given/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    protected static byte[] bytes(int n) {
        byte[] bytes = new byte[n];
        // The length is also the seed, so bytes(n) gives the same contents every time for the same
        // n. For example, both calls to bytes(64) would match.
        new Random(n).nextBytes(bytes);
        return bytes;
    }

    /** A PNG in three upright stripes: red (first sixth), green, blue (last sixth). */
    protected static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // width / 6 rounds down. With width 12, columns 0–1 are red, 2–9 green and 10–11
                // blue. With width 4 or 5, width / 6 is 0, so the whole image is green.
                bitmap.setPixel(x, y, x < width / 6 ? Color.RED : x < width - width / 6 ? Color.GREEN : Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so these exact pixels come back on decoding; for PNG the quality
        // argument 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** What the storage serves at url (through the stand-in routing). */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static String md5(byte[] bytes) throws Exception {
        // The MD5 digest is returned as Base64 rather than hex, the form an HTTP Content-MD5
        // header uses.
        return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
    }

    /** The game server's signature (SignUtil with app1's signature) of key/value pairs. */
    protected static String gameSign(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments alternate key and value. An odd count makes the last key read past the array
        // and throw ArrayIndexOutOfBoundsException; a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return SignUtil.sign(params, "sig-app1");
    }

    protected static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
