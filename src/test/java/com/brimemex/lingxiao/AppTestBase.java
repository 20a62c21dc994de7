/*
 * Base for the Robolectric tests. Before each test it swaps System.out for an in-memory buffer,
 * sets up the device and launches MainActivity through UnityHost; the helpers then read output
 * back from that buffer. Invoke replies and printed messages are parsed with fastjson, and
 * callbacks are found by their SdkListener InvokeCallBack prefix and filtered by funcName. After
 * each test the original System.out is put back.
 */
package com.brimemex.lingxiao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the host stand-in does and collects what is sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startApp() {
        stdout = System.out;
        // Redirecting before the launch captures messages printed during startup; autoflush pushes
        // each println straight into the buffer.
        System.setOut(new PrintStream(printed, true));
        UnityHost.setUpDevice();
        controller = UnityHost.launch();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        // Only the stream is restored here. The buffer is a field, and JUnit creates a new test
        // instance for each test, so each test starts with an empty buffer.
        System.setOut(stdout);
    }

    protected JSONObject invoke(String module, String method, String json) {
        String reply = activity.Invoke(module, method, json);
        // Runs the pending main-looper tasks so that anything posted by the call is printed before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return JSON.parseObject(reply);
    }

    protected int code(String module, String method, String json) {
        // fastjson's getIntValue gives 0 when the reply has no code, which reads the same as a
        // code of 0.
        return invoke(module, method, json).getIntValue("code");
    }

    /**
     * Every line printed so far that starts with prefix, the prefix cut off.
     */
    protected synchronized List<String> printed(String prefix) {
        List<String> lines = new ArrayList<>();
        // Matching is done line by line, so a message whose text contains a newline is matched on
        // its first line only.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                lines.add(line.substring(prefix.length()));
            }
        }
        return lines;
    }

    /**
     * Every UnitySendMessage so far, as "<obj> <method> <msg>".
     */
    protected List<String> messages() {
        return printed("UnitySendMessage ");
    }

    /**
     * The InvokeCallBack envelopes sent under funcName, oldest first.
     */
    protected List<JSONObject> callbacks(String funcName) {
        List<JSONObject> found = new ArrayList<>();
        for (String message : messages()) {
            // Only InvokeCallBack messages sent to SdkListener count, and the rest of the line
            // after the prefix must parse as a JSON object.
            if (message.startsWith("SdkListener InvokeCallBack ")) {
                JSONObject envelope = JSON.parseObject(message.substring("SdkListener InvokeCallBack ".length()));
                if (funcName.equals(envelope.getString("funcName"))) {
                    found.add(envelope);
                }
            }
        }
        return found;
    }

    /**
     * The result of the last callback under funcName.
     */
    protected JSONObject lastResult(String funcName) {
        List<JSONObject> found = callbacks(funcName);
        // The envelope's result is itself a JSON string and is parsed a second time; null is
        // returned when no callback under funcName was seen.
        return found.isEmpty() ? null : JSON.parseObject(found.get(found.size() - 1).getString("result"));
    }
}
