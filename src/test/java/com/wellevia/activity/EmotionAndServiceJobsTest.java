/*
 * Drives the emoji and customer-service features by three routes: the sdkweb JavaScript bridge of
 * the page inside ActivityDialog, that dialog's input panel, and the agent's callbacks. ChatHost
 * answers the IM requests and the emoji downloads. Page calls are tagged with callbackId c, and
 * each answer is read back from the newest script logged under page <-. Emoji packs are also
 * loaded straight through EmotionResourceLoader, and the version kept for each pack is read from
 * PreferencesUtil. Waits alternate idling the main looper with short sleeps, because answers can
 * take a while to arrive.
 */
package com.wellevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.utils.PreferencesUtil;
import com.wellevia.unity.activity.AgentTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.ChatHost;

/**
 * One test an emoji or customer-service job through the page's bridge, the panel and the agent,
 * against the stand-in IM server and emoji files (standin.ChatHost); then the pack rules, the draft
 * per role, a failed send and unread counts per player.
 */
public class EmotionAndServiceJobsTest extends AgentTestBase {
    private static final String PAGE = "http://activity.example/pages/notice.html";
    /**
     * Config that turns the service input panel on, used whenever a test needs the text box.
     */
    private static final String PANEL = "{\"serviceEnable\":true,\"width\":400,\"height\":300}";
    /**
     * Expected checksums of the served zips. Pairing a zip with another zip's value gives the md5
     * mismatch failure.
     */
    private static final String SMILE_MD5 = "bf29a2a1e88fea3f2693be6e8d95abf1";
    private static final String CAT_MD5 = "291881d1e1c390794ecb41a2c58d1402";
    private static final String BROKEN_MD5 = "5fb9946259f3c6a28427bee44a882ba6";

    /** The loader lives as long as the process: a later test's panel is not to fetch this test's packs again. */
    @After
    public void forgetPacks() {
        EmotionResourceLoader.getInstance().loadEmoji(null, null);
    }

    private ActivityDialog open(String config) {
        // Opening answers 0. Idling the main looper lets the dialog fragment commit so that it can
        // be found by its tag.
        assertEquals(0, agent.openWebView("kefu", PAGE, config));
        shadowOf(Looper.getMainLooper()).idle();
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
    }

    private static String pack(String zipName, String file, int version, String md5) {
        return "{\"zipName\":\"" + zipName + "\",\"name\":\"" + zipName + "\",\"version\":" + version
                + ",\"md5\":\"" + md5 + "\",\"url\":\"http://chat.example/emoji/" + file + "\"}";
    }

    /** The page posts message with callbackId "c"; the app's answer to it, or null. */
    private JSONObject page(ActivityDialog dialog, String message) throws Exception {
        int before = printed("page <- ").size();
        // The bridge object comes from the WebView's shadow, and postMessage is called
        // reflectively with callbackId c spliced in after the first brace.
        Object bridge = shadowOf(dialog.getBrowser().getWebView()).getJavascriptInterface("sdkweb");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message.replaceFirst("\\{", "{\"callbackId\":\"c\","));
        // Polls up to 150 times at 20 ms, about three seconds, for a new page script. The method
        // returns null when none arrives.
        for (int i = 0; i < 150 && printed("page <- ").size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> sent = printed("page <- ");
        String script = sent.size() == before ? null : sent.get(sent.size() - 1);
        // The answer script ends in ("c", "..."). The text between that marker and the last ) is a
        // JSON string literal, which JSON.parse unquotes before it is parsed again as the answer
        // object.
        return script == null ? null : JSON.parseObject((String) JSON.parse(script.substring(script.indexOf("(\"c\", ") + 6, script.lastIndexOf(')'))));
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling and 20 ms sleeps, about five seconds, before the final
        // assert.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static EditText box(ActivityDialog dialog) {
        return dialog.getView().findViewById(dialog.getResources().getIdentifier("wp_act_panel_edit_text", "id", dialog.getActivity().getPackageName()));
    }

    private static int kept(String zipName) {
        // The version kept for a pack under its zipName, or 0 when none is kept, as the
        // failing-pack tests expect.
        return PreferencesUtil.getInstance(ThreadManager.getInstance().getContext()).getInt(zipName);
    }

    /** Loads the packs straight through the loader; "ok <zipName>" or "fail <zipName> <msg>" each. */
    private BlockingQueue<String> load(String... packs) {
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        // The packs are wrapped as the list of an EmojiInfo. A literal null entry is accepted and
        // skipped.
        EmojiInfo info = JSON.parseObject("{\"list\":[" + String.join(",", packs) + "]}", EmojiInfo.class);
        EmotionResourceLoader.getInstance().loadEmoji(info, new EmotionResourceLoader.LoadCallback() {
            @Override
            public void onSuccess(EmotionItemInfo item) {
                told.add("ok " + item.zipName);
            }

            @Override
            public void onFail(EmotionItemInfo item, String message) {
                told.add("fail " + item.zipName + " " + message);
            }
        });
        return told;
    }

    private String take(BlockingQueue<String> told) throws InterruptedException {
        // Waits up to ten seconds for the next outcome, then idles the main looper so that work
        // posted there runs before the caller checks.
        String next = told.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    @Test
    public void downloadKeyboardEmojiDataUnzipsEachPackAndKeepsItsVersion() throws Exception {
        ActivityDialog dialog = open("{}");
        // The null first entry is skipped, so only the two packs are fetched, unzipped and
        // answered on the page.
        page(dialog, "{\"funcname\":\"downloadKeyboardEmojiData\",\"data\":{\"list\":[null,"
                + pack("e1smile", "smile.zip", 1, SMILE_MD5) + "," + pack("e1cat", "cat.zip", 2, CAT_MD5) + "]}}");
        EmotionResourceLoader loader = EmotionResourceLoader.getInstance();
        waitFor(() -> kept("e1smile") == 1 && kept("e1cat") == 2);
        assertTrue(new File(loader.getEmojiFile("e1smile"), "laugh.png").isFile());
        assertTrue(new File(loader.getEmojiFile("e1cat"), "meow.png").isFile());
        waitFor(() -> printed("page <- ").stream().filter(p -> p.contains("e1smile") || p.contains("e1cat")).count() == 2);
        // The answers are JSON inside a script string, so code:0 appears there with escaped
        // quotes.
        assertTrue(printed("page <- ").stream().anyMatch(p -> p.contains("e1cat") && p.contains("\\\"code\\\":0")));
    }

    @Test
    public void keyboardInputTextAnswersThePageWithTheText() throws Exception {
        ActivityDialog dialog = open("{}");
        page(dialog, "{\"funcname\":\"keyboardInputText\"}");
        // keyboardInputText opens a fragment tagged emotion-keyboard. Pressing done in its
        // EditText answers the page once, with the typed text and code 0.
        android.app.Fragment keyboard = activity.getFragmentManager().findFragmentByTag("emotion-keyboard");
        EditText input = findBox(keyboard.getView());
        input.setText("hi [smile]");
        int before = printed("page <- ").size();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The first script logged after the action is the answer.
        String script = printed("page <- ").get(before);
        JSONObject answer = JSON.parseObject((String) JSON.parse(script.substring(script.indexOf("(\"c\", ") + 6, script.lastIndexOf(')'))));
        assertEquals("hi [smile]", answer.getJSONObject("result").getString("text"));
        assertEquals(0, answer.getIntValue("code"));
    }

    private static EditText findBox(View view) {
        // Depth-first search that returns the first EditText found, or null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText box = findBox(((android.view.ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void panelSendsTheTextToTheService() throws Exception {
        ActivityDialog dialog = open(PANEL);
        EditText box = box(dialog);
        box.setText("hello service");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty box shows the send finished. The server's message list for u1 then holds the
        // text.
        waitFor(() -> box.getText().length() == 0);
        assertTrue(ChatHost.service("messages u1").contains("\"content\":\"hello service\""));
        // The album button sends the picture the album gives (the album is a folder here).
        File album = java.nio.file.Files.createTempDirectory("album").toFile();
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(new File(album, "pic.png")));
        // album.dir points the album picker at this folder. The media permissions are granted so
        // that no permission request interrupts the click.
        System.setProperty("album.dir", album.getPath());
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        dialog.getView().findViewById(dialog.getResources().getIdentifier("wp_act_panel_ll_album", "id", activity.getPackageName())).performClick();
        waitFor(() -> {
            // The picture arrives as a type 2 message named pic.png, with image type png and width
            // 8 taken from the 8 by 6 bitmap.
            try {
                return ChatHost.service("messages u1").matches("(?s).*\"type\":2,\"content\":\"pic.png\".*\"imageType\":\"png\".*\"width\":\"8\".*");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        System.clearProperty("album.dir");
    }

    @Test
    public void agentHearsTheServiceStateInfoAndMessages() throws Exception {
        BlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        // The status listener hears true once the service is online. The info callback and the
        // single-message listener below both feed the answers queue.
        agent.ServiceOnlineStatusUpdate(states::add);
        hear(states, true);
        agent.GetVipServiceUserInfo(new com.wellevia.unity.activity.OnActivitySDKCallback.ICustomerServiceInfoBeanCallback() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        assertEquals("Lily", JSON.parseObject(next()).getString("nickName"));
        agent.ReceiveServiceSingleMessage((type, unread, json) -> answers.add(type + " " + unread + " " + json));
        ChatHost.service("say Welcome back");
        // A message is heard as type, unread count and JSON, split at the first two spaces. Type 1
        // carries the said text.
        String[] heard = next().split(" ", 3);
        assertEquals("1", heard[0]);
        assertTrue(Integer.parseInt(heard[1]) > 0);
        assertEquals("Welcome back", JSON.parseObject(heard[2]).getString("content"));
        // Taking the service offline is heard as false.
        ChatHost.service("offline");
        hear(states, false);
    }

    @Test
    public void unreadIsCountedPerPlayer() throws Exception {
        BlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        agent.ServiceOnlineStatusUpdate(states::add);
        hear(states, true);
        agent.ReceiveServiceSingleMessage((type, unread, json) -> answers.add(unread + " " + JSON.parseObject(json).getString("content")));
        ChatHost.service("messages u1");
        ChatHost.service("say For u1");
        assertTrue(next().endsWith(" For u1"));
        // Switching the user id in USER to u7 changes whose unread count is kept. A message said
        // only to u7 arrives with unread 1, so u1's earlier message is not counted for u7.
        agent.setGameUserInfo(USER.replace("\"u1\"", "\"u7\""));
        agent.ReceiveServiceSingleMessage((type, unread, json) -> answers.add(unread + " " + JSON.parseObject(json).getString("content")));
        HttpURLConnection say = (HttpURLConnection) new URL("http://chat.example/im/service/say?uid=u7").openConnection();
        say.setDoOutput(true);
        say.getOutputStream().write("For u7".getBytes(StandardCharsets.UTF_8));
        say.getInputStream().close();
        assertEquals("1 For u7", next());
        // USER is put back and the listener is replaced with one that records nothing.
        agent.setGameUserInfo(USER);
        agent.ReceiveServiceSingleMessage((type, unread, json) -> { });
        ChatHost.service("messages u1");
    }

    /** Waits until the service's state heard last is state. */
    private static void hear(BlockingQueue<Boolean> states, boolean state) throws InterruptedException {
        Boolean heard = null;
        // Keeps polling until the last state heard equals state and the queue is empty, so an
        // early true followed by false does not end the wait. The loop stops after at most 250
        // polls of 20 ms.
        for (int i = 0; i < 250 && (heard == null || heard != state || !states.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean next = states.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            heard = next == null ? heard : next;
        }
        assertEquals(state, heard);
    }

    @Test
    public void pageActionsOfTheServicePage() throws Exception {
        ActivityDialog dialog = open(PANEL);
        // renderKefuPageComplete makes the panel's input row visible.
        assertEquals(0, page(dialog, "{\"funcname\":\"renderKefuPageComplete\"}").getIntValue("code"));
        assertEquals(View.VISIBLE, ((View) box(dialog).getParent()).getVisibility());
        // The reported keyboard input height is at least 41.
        assertTrue(page(dialog, "{\"funcname\":\"getKeyboardInputHeight\"}").getJSONObject("result").getIntValue("height") >= 41);
        assertEquals("k1", page(dialog, "{\"funcname\":\"vipCustomerServiceGetKeFuInfo\"}").getJSONObject("result").getString("kefuId"));
        ChatHost.service("say See the picture");
        JSONObject list = page(dialog, "{\"funcname\":\"vipCustomerServiceGetLocalMsg\"}").getJSONObject("result");
        assertTrue(list.toJSONString().contains("See the picture"));
        // A score of 9 is refused with -400 and a score of 5 is accepted. Downloading a file for
        // an unknown message id answers -404.
        assertEquals(-400, page(dialog, "{\"funcname\":\"vipCustomerServiceEvaluate\",\"data\":{\"score\":9}}").getIntValue("code"));
        assertEquals(0, page(dialog, "{\"funcname\":\"vipCustomerServiceEvaluate\",\"data\":{\"score\":5}}").getIntValue("code"));
        assertEquals(-404, page(dialog, "{\"funcname\":\"vipCustomerServiceDownloadFile\",\"data\":{\"msgId\":\"none\"}}").getIntValue("code"));
    }

    @Test
    public void packVersionIsKeptAndOnlyANewerOneIsFetchedAgain() throws Exception {
        assertEquals("ok vsmile", take(load(pack("vsmile", "smile.zip", 1, SMILE_MD5))));
        waitFor(() -> kept("vsmile") == 1);
        // The same version is not fetched again: a url that has nothing still gives the pack at once.
        assertEquals("ok vsmile", load(pack("vsmile", "missing.zip", 1, SMILE_MD5)).poll());
        // A newer version from a url that has nothing fails and leaves the kept version at 1. The
        // same version from a working url then succeeds and raises it to 2.
        assertTrue(take(load(pack("vsmile", "missing.zip", 2, SMILE_MD5))).startsWith("fail vsmile"));
        assertEquals(1, kept("vsmile"));
        assertEquals("ok vsmile", take(load(pack("vsmile", "smile.zip", 2, SMILE_MD5))));
        waitFor(() -> kept("vsmile") == 2);
    }

    @Test
    public void packWithAWrongMd5IsRefused() throws Exception {
        // CAT_MD5 does not match smile.zip, so nothing is kept: no version and no folder.
        assertEquals("fail msmile md5 mismatch", take(load(pack("msmile", "smile.zip", 1, CAT_MD5))));
        assertEquals(0, kept("msmile"));
        assertTrue(!EmotionResourceLoader.getInstance().getEmojiFile("msmile").exists());
    }

    @Test
    public void packThatDoesNotUnzipIsReported() throws Exception {
        // A zip whose checksum matches but which does not unzip fails with a message starting
        // "fail broken". No version is kept, and the trailing null entry is skipped.
        String told = take(load(pack("broken", "broken.zip", 1, BROKEN_MD5), "null"));
        assertTrue(told, told.startsWith("fail broken "));
        assertEquals(0, kept("broken"));
    }

    @Test
    public void draftIsKeptPerRole() throws Exception {
        // Closing saves the draft under the current role. Idling for a second lets the close
        // finish before the role changes.
        box(open(PANEL)).setText("draft of r1");
        agent.closeWebView("kefu");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Role r2 starts with an empty box and keeps its own draft. Switching back to r1 brings
        // r1's draft back.
        agent.setGameUserInfo(USER.replace("\"r1\"", "\"r2\""));
        EditText second = box(open(PANEL));
        assertEquals("", second.getText().toString());
        second.setText("draft of r2");
        agent.closeWebView("kefu");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        agent.setGameUserInfo(USER);
        assertEquals("draft of r1", box(open(PANEL)).getText().toString());
    }

    @Test
    public void failedSendKeepsTheTextAndSaysSo() throws Exception {
        // With the service offline the send fails: the -503 toast shows, the text stays in the
        // box, and the server holds no such message.
        ChatHost.service("offline");
        EditText box = box(open(PANEL));
        box.setText("are you there");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "-503发送失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("are you there", box.getText().toString());
        assertTrue(!ChatHost.service("messages u1").contains("are you there"));
    }
}
