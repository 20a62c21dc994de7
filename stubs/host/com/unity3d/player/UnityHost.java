/*
 * Stand-in for the Unity engine and for Android around the game: starts MainActivity under
 * Robolectric as the launcher would, on a device with a few display modes and a system brightness,
 * then reads one call a line from standard input until its end and plays Unity's part (Invoke) or
 * Android's (lifecycle, keys, memory, battery, permission answers), calls an activity agent as
 * Unity's C# does, or calls the debug SDK. What MainActivity.Invoke or an agent returns is printed
 * on a line of its own, the modules' log lines as "log <text>", agent callbacks as
 * "callback <Interface>.<method> <args>", and messages to Unity through the UnityPlayer stand-in as
 * they are sent. The stand-in game servers (standin.StandInServer) are started before the activity.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brimemex.android.library.debugsdk.model.CosFileModel;
import com.brimemex.android.library.debugsdk.util.LogcatReader;
import com.brimemex.lingxiao.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private static final String APP_LOG_TAG = "app_android_log";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private ActivityController<MainActivity> controller;
    private int logsShown;

    /**
     * The device: one 1080-wide panel at 60 and 90 Hz and a smaller mode, system brightness 128
     * of 255, battery at 80%.
     */
    public static void setUpDevice() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100));
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w1080dp-h2400dp");
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1080, 2400, 60f), new Display.Mode(2, 1080, 2400, 90f),
                new Display.Mode(3, 720, 1600, 60f));
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void run() throws Exception {
        setUpDevice();
        StandInServer.start();
        controller = launch();
        showLogs();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                handle(line.split(" ", 4));
                shadowOf(Looper.getMainLooper()).idle();
                showStarted(controller.get());
            } catch (Exception e) {
                System.out.println("error " + e);
            }
            showLogs();
        }
    }

    private void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(APP_LOG_TAG);
        for (; logsShown < logs.size(); logsShown++) {
            // SdkManager's own lines repeat the calls and replies printed here already.
            if (!logs.get(logsShown).msg.startsWith("SdkManager ")) {
                System.out.println("log " + logs.get(logsShown).msg);
            }
        }
    }

    private void handle(String[] w) throws Exception {
        MainActivity activity = controller.get();
        switch (w[0]) {
            case "Invoke":
                System.out.println(activity.Invoke(w[1], w[2], w.length > 3 ? w[3] : null));
                break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "stop": controller.stop(); break;
            case "restart": controller.restart(); break;
            case "destroy": controller.destroy(); break;
            case "focus": controller.windowFocusChanged("on".equals(w[1])); break;
            case "key":
                if (!"back".equals(w[1])) {
                    throw new IllegalArgumentException("only key back");
                }
                System.out.println("key back consumed: "
                        + activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                break;
            case "trim": activity.onTrimMemory(Integer.parseInt(w[1])); break;
            case "lowmemory": activity.onLowMemory(); break;
            case "battery":
                activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra("level", Integer.parseInt(w[1])).putExtra("scale", 100));
                break;
            case "brightness":
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.parseInt(w[1]));
                break;
            case "screen":
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                System.out.println("screen brightness " + lp.screenBrightness + " mode " + lp.preferredDisplayModeId);
                break;
            case "permission":
                if (!answerPermission(activity, "grant".equals(w[1]), w.length > 2 && "always".equals(w[2]))) {
                    System.out.println("no permission request pending");
                }
                break;
            case "pick":
                if (!answerPicker(activity, w.length > 1 ? w[1].split(",") : new String[0])) {
                    System.out.println("no picker open");
                }
                break;
            case "page":
                toPage(activity, w.length > 1 ? line(w, 1) : "");
                break;
            case "choose":
                // choose <n>: the user taps item n of the list dialog shown last (the page's image source: 0 camera, 1 files).
                android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) {
                    System.out.println("no list dialog open");
                } else {
                    shadowOf(dialog).clickOnItem(Integer.parseInt(w[1]));
                }
                break;
            case "LogcatReader":
                System.out.print(LogcatReader.readLogcat());
                break;
            case "CosFileModel":
                // CosFileModel <baseURL> <file>[,<file>...]: the debug SDK's upload paths and checks.
                List<File> files = new ArrayList<>();
                for (String path : w[2].split(",")) {
                    files.add(new File(path));
                }
                CosFileModel model = new CosFileModel(files, "uid", "productId", "android", "branch", "project", 0, 0, "sub");
                model.assignCustomSubPaths(w[1]);
                System.out.println("paths " + model.joinCustomPaths());
                System.out.print(model.getErrorMessages());
                break;
            case "wait":
                // Lets background work finish and time pass: the main looper's clock moves on with
                // the time waited, running the tasks that fall due, as on a device.
                for (long left = Long.parseLong(w[1]); left > 0; left -= 20) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
                }
                break;
            case "type":
            case "send":
            case "tap":
                userInput(activity, w[0], w.length > 1 ? line(w, 1) : "");
                break;
            case "service":
                // The customer service's side of its IM server (standin.ChatHost).
                System.out.println(standin.ChatHost.service(line(w, 1)));
                break;
            default:
                callAgent(String.join(" ", w));
        }
    }

    private static String line(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    /**
     * The page's script: "page <json>" calls the bridge of the page shown on top, as the page's
     * script does; "page return <value>" hands the app the value that the page's script returned
     * for the last script the app had it evaluate.
     */
    private static void toPage(Activity activity, String message) throws Exception {
        android.app.Fragment top = activity.getFragmentManager().findFragmentByTag("ActivityDialog");
        if (!(top instanceof com.wellevia.activity.dialog.ActivityDialog)
                || ((com.wellevia.activity.dialog.ActivityDialog) top).getBrowser() == null) {
            System.out.println("no page open");
            return;
        }
        android.webkit.WebView webView = ((com.wellevia.activity.dialog.ActivityDialog) top).getBrowser().getWebView();
        if (message.startsWith("return ")) {
            android.webkit.ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback == null) {
                System.out.println("no script waits for an answer");
            } else {
                callback.onReceiveValue(message.substring("return ".length()));
            }
            return;
        }
        Object bridge = shadowOf(webView).getJavascriptInterface("sdkweb");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
    }

    /**
     * The user at the window on top, the emotion keyboard or else the page's panel: "type <text>" types
     * into its text box ("type" alone prints the box and the last toast), "send" presses the keyboard's
     * done key there, "tap <id>" taps the view of that id name.
     */
    private static void userInput(Activity activity, String what, String arg) {
        android.view.View root = null;
        for (String tag : new String[] {"emotion-keyboard", "ActivityDialog"}) {
            android.app.Fragment top = activity.getFragmentManager().findFragmentByTag(tag);
            root = root == null && top != null && top.isAdded() ? top.getView() : root;
        }
        android.widget.EditText box = textBox(root);
        if (what.equals("tap") && root != null) {
            android.view.View view = root.findViewById(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
            System.out.print(view == null ? "no view " + arg + "\n" : "");
            if (view != null) {
                view.performClick();
            }
        } else if (box == null) {
            System.out.println("no text box open");
        } else if (what.equals("send")) {
            box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        } else if (!arg.isEmpty()) {
            box.setText(arg);
        } else {
            String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            System.out.println("text box \"" + box.getText() + "\"" + (toast == null ? "" : ", last toast \"" + toast + "\""));
        }
    }

    private static android.widget.EditText textBox(android.view.View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText box = textBox(((android.view.ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /**
     * "<Agent> <method> [args…]": calls the activity agent's public method of that name on its
     * getInstance(), as Unity's C# does. Arguments follow the parameter types: text (JSON as it
     * stands, or "quoted"), numbers, booleans, "@<file>" for a byte[] read from that file (its
     * length fills the int after it), null; each callback parameter gets a proxy that prints
     * "callback <Interface>.<method> <args>", each Activity parameter the running activity. A
     * result is printed on its own line.
     */
    private static void callAgent(String line) throws Exception {
        List<String> args = tokens(line);
        Class<?> agentClass;
        try {
            agentClass = Class.forName(AGENT_PACKAGE + args.get(0));
        } catch (ClassNotFoundException e) {
            System.out.println("unknown line: " + line);
            return;
        }
        Object agent = agentClass.getMethod("getInstance").invoke(null);
        List<String> given = args.subList(2, args.size());
        for (Method method : agentClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(args.get(1)) || takenFromLine(types) != given.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i].isInterface()) {
                    values[i] = printingProxy(types[i]);
                } else if (types[i] == Activity.class) {
                    values[i] = UnityPlayer.currentActivity;
                } else if (i > 0 && types[i] == int.class && types[i - 1] == byte[].class) {
                    values[i] = values[i - 1] == null ? 0 : ((byte[]) values[i - 1]).length;
                } else {
                    values[i] = convert(types[i], given.get(next++));
                }
            }
            Object result = method.invoke(agent, values);
            if (method.getReturnType() != void.class) {
                System.out.println(result);
            }
            return;
        }
        System.out.println("no method " + args.get(1) + " taking " + given.size() + " arguments on " + args.get(0));
    }

    private static final String AGENT_PACKAGE = "com.wellevia.unity.activity.";

    private static int takenFromLine(Class<?>[] types) {
        int count = 0;
        for (int i = 0; i < types.length; i++) {
            boolean lengthOfBytes = i > 0 && types[i] == int.class && types[i - 1] == byte[].class;
            if (!types[i].isInterface() && types[i] != Activity.class && !lengthOfBytes) {
                count++;
            }
        }
        return count;
    }

    private static Object convert(Class<?> type, String arg) throws Exception {
        if ("null".equals(arg)) {
            return null;
        } else if (type == byte[].class) {
            return Files.readAllBytes(Paths.get(arg.substring(1)));
        } else if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        }
        return arg;
    }

    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder line = new StringBuilder("callback " + type.getSimpleName() + "." + method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                line.append(' ').append(arg instanceof byte[] ? "<" + ((byte[]) arg).length + " bytes>" : arg);
            }
            System.out.println(line);
            return null;
        });
    }

    /**
     * Splits on spaces, keeping a JSON object or array, or a "quoted" text, as one argument.
     */
    static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int start = i;
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (quoted) {
                        if (d == '\\') {
                            i++;
                        } else if (d == '"') {
                            quoted = false;
                        }
                    } else if (d == '"') {
                        quoted = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if ((d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
                tokens.add(line.substring(start, i));
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                tokens.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                tokens.add(line.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    /**
     * Prints each activity the app started since the last line (the permission dialog aside) as
     * "start <intent URI>", a chooser's intent after it.
     */
    private static void showStarted(Activity activity) {
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("start " + started.toUri(0) + (inner == null ? "" : " " + inner.toUri(0)));
            }
        }
    }

    /**
     * Answers the app's pending media pick (ACTION_GET_CONTENT) as the device's picker does: with
     * those files, or cancelled when none; or a pending photo (ACTION_IMAGE_CAPTURE) as the camera
     * does, the first file written where the app asked. False when no pick is waiting.
     */
    public static boolean answerPicker(Activity activity, String[] paths) throws java.io.IOException {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && !Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())
                && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        if (request == null) {
            return false;
        }
        Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output != null && paths.length > 0) {
            java.io.OutputStream out = activity.getContentResolver().openOutputStream(output);
            out.write(Files.readAllBytes(Paths.get(paths[0])));
            try {
                out.close();
            } catch (RuntimeException e) {
                // Robolectric can't close a media file's descriptor without java.io opened to it; the bytes are written.
            }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
            return true;
        }
        Intent answer = new Intent();
        for (String path : paths) {
            Uri uri = Uri.fromFile(new File(path));
            if (answer.getClipData() == null) {
                answer.setData(uri).setClipData(ClipData.newRawUri(null, uri));
            } else {
                answer.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(activity).receiveResult(request.intent, paths.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        return true;
    }

    /**
     * Answers the activity's last permission request as the system's dialog does: granted, denied
     * (may be asked again), or denied always (the system will not ask again). False when no request
     * is waiting.
     */
    public static boolean answerPermission(Activity activity, boolean grant, boolean always) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !ReflectionHelpers.<Boolean>getField(activity, "mHasCurrentPermissionsRequest")) {
            return answerFragmentPermission(activity, grant, always);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer. The system dialog, unlike this,
        // lets the user answer each permission of a request on its own.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permission);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !always);
            }
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permission answer"));
        return true;
    }

    /**
     * As answerPermission, for a request a fragment made (the permission library's), which the
     * system answers as that fragment's activity result.
     */
    private static boolean answerFragmentPermission(Activity activity, boolean grant, boolean always) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        if (request == null) {
            return false;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // As in answerPermission, every requested permission gets the same answer, where the
        // system dialog answers each one on its own.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : names) {
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permission);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !always);
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return true;
    }
}
