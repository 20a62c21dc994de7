/*
 * Drives the activity web dialog through the agent under Robolectric. Each test opens a page with
 * a JSON config and records close and JS-action callbacks in heard. It posts JSON messages to the
 * "sdkweb" bridge and checks what the WebView was given to load or evaluate. Timeouts and delayed
 * closes are checked by moving the main looper's clock forward with idleFor, not by real waiting.
 * Callbacks passed to the agent by the tests add to answers, and next() reads them back.
 */
package com.wellevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.player.widget.WMLivePlayer;
import com.wellevia.unity.activity.AgentTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One test a web-page job through the agent and the page's bridge, then the dialog's and
 * the bridge's rules. The page's part is the bridge's JavascriptInterface called with the page's
 * JSON; what the app sends the page is what the WebView is given to evaluate or load.
 */
public class WebPageJobsTest extends AgentTestBase {
    private static final String PAGE = "http://activity.example/pages/signin.html";
    /**
     * Close and action callbacks in arrival order; JUnit builds a new instance per test, so it
     * starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The listeners are set again on every open, so a test that opens twice keeps one running
     * record in heard.
     */
    private ActivityDialog open(String url, String config) {
        agent.setOnWebCloseListener(name -> heard.add("close " + name));
        agent.setOnJsActionListener((name, payload) -> heard.add("action " + name + " " + payload));
        assertEquals(0, agent.openWebView("n1", url, config));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }

    private ActivityDialog dialog() {
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
    }

    private WebView webView() {
        return dialog().getBrowser().getWebView();
    }

    /**
     * The page posts message with callbackId "c"; returns the app's answer to it, or null.
     */
    private JSONObject page(String message) throws Exception {
        // Counts every "page <- " script, events included, and polls up to 100 rounds of 20 ms,
        // about 2 s, idling the main looper between rounds.
        int before = printed("page <- ").size();
        Object bridge = shadowOf(webView()).getJavascriptInterface("sdkweb");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message.replaceFirst("\\{", "{\"callbackId\":\"c\","));
        for (int i = 0; i < 100 && printed("page <- ").size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> sent = printed("page <- ");
        // null means nothing new reached the page; tests use this to show that a message gets no
        // answer.
        if (sent.size() == before) {
            return null;
        }
        // Unlike the media tests' helper, this takes the latest script, so if several arrive the
        // last one is read.
        String script = sent.get(sent.size() - 1);
        // 6 is the length of the marker ("c", and the argument ends at the last ')'; it is a
        // quoted JSON string that JSON.parse unquotes before parseObject reads it.
        String answer = script.substring(script.indexOf("(\"c\", ") + 6, script.lastIndexOf(')'));
        return JSON.parseObject((String) JSON.parse(answer));
    }

    @Test
    public void openWebViewShowsThePageAtTheConfiguredSize() {
        ActivityDialog dialog = open(PAGE, "{\"x\":10,\"y\":20,\"width\":300,\"height\":200,\"bgColor\":-16776961}");
        assertTrue(printed("page load ").contains(PAGE));
        assertEquals(0xFF0000FF, ((ColorDrawable) shadowOf(dialog.getDialog().getWindow()).getBackgroundDrawable()).getColor());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), dialog.getDialog().getWindow().getAttributes().width);
        assertEquals(Math.round(200 * density), dialog.getDialog().getWindow().getAttributes().height);
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, webView().getSettings().getCacheMode());
    }

    @Test
    public void anOffScreenPageClosesAtItsTimeoutUnlessItRendersThenShowsAtItsSize() throws Exception {
        String config = "{\"offScreenLoad\":true,\"offScreenTimeout\":2,\"width\":300,\"height\":200}";
        ActivityDialog dialog = open(PAGE, config);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(density), dialog.getDialog().getWindow().getAttributes().width);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(List.of("close n1"), heard);

        dialog = open(PAGE, config);
        page("{\"funcname\":\"renderPageComplete\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("close n1"), heard);
        assertEquals(Math.round(300 * density), dialog.getDialog().getWindow().getAttributes().width);
        assertEquals(Math.round(200 * density), dialog.getDialog().getWindow().getAttributes().height);
    }

    @Test
    public void showActivityListOpensTheFirstPageWithTheOthersAsFaces() throws Exception {
        agent.showActivityListByTypes("{\"id\":\"q1\",\"message\":\"lists\",\"value\":[3]}", (name, payload) -> answers.add(payload));
        assertEquals("{\"id\":\"q1\",\"code\":0}", next());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://activity.example/pages/lottery.html?faceUrls="
                + URLEncoder.encode("http://activity.example/pages/notice.html", "UTF-8"), shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void surveyFinishReachesTheSurveyCallback() throws Exception {
        agent.openSurvey("s1", PAGE, "{}", "{\"id\":\"sv9\"}", (name, payload) -> answers.add(name + " " + payload));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page("{\"funcname\":\"custom\",\"type\":\"finished-surveys\",\"data\":{\"survey_id\":\"S1\",\"answerId\":\"A1\"}}"));
        String finished = next();
        assertTrue(finished, finished.startsWith("s1 "));
        JSONObject value = JSON.parseObject(JSON.parseObject(finished.substring(3)).getString("value"));
        assertEquals("S1", value.getString("surveyId"));
        assertEquals("A1", value.getString("answerId"));
    }

    @Test
    public void liveShowPage() {
        assertEquals(0, agent.OpenCommonLiveShowWebView("live", "http://activity.example/pages/notice.html", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://activity.example/pages/notice.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void closingFromUnityOrThePageTellsUnity() throws Exception {
        open(PAGE, "{}");
        assertEquals("{}", JSON.toJSONString(page("{\"funcname\":\"updateWebViewProperty\",\"data\":{}}")));
        assertNull(page("{\"funcname\":\"cancelClosingNotice\"}"));
        assertEquals(0, agent.closeWebView("n1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("close n1"), heard);
        open(PAGE, "{}");
        page("{\"funcname\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("close n1", "close n1"), heard);
    }

    @Test
    public void aPageLeftUnderAnotherIsReachedAndClosedAfterTheTopOneClosedItself() throws Exception {
        ActivityDialog under = open(PAGE, "{}");
        page("{\"funcname\":\"renderPageComplete\"}");
        page("{\"funcname\":\"openNativeWebview\",\"data\":{\"url\":\"http://activity.example/pages/notice.html\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        page("{\"funcname\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        agent.sendEventToJs("n1", "{\"type\":\"ping\"}", (name, response) -> answers.add(response));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(under.getBrowser().getWebView()).getLastEvaluatedJavascript().contains("ping"));
        assertEquals(0, agent.closeWebView("n1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("close n1", "close n1"), heard);
        assertNull(under.getBrowser());
    }

    @Test
    public void eventToThePageAndItsAnswer() throws Exception {
        open(PAGE, "{}");
        agent.sendEventToJs("n1", "{\"type\":\"ping\"}", (name, response) -> answers.add(name + " " + response));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("ping"));
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"pong\"");
        assertEquals("n1 \"pong\"", next());
    }

    @Test
    public void customActionReachesUnityAndUnityAnswersThePage() throws Exception {
        open(PAGE, "{}");
        assertNull(page("{\"funcname\":\"custom\",\"type\":\"openShop\",\"data\":{\"item\":7}}"));
        String action = heard.get(0);
        assertTrue(action, action.startsWith("action n1 "));
        String id = JSON.parseObject(action.substring("action n1 ".length())).getString("id");
        int before = printed("page <- ").size();
        assertEquals(0, agent.responseToJs("n1", "{\"id\":\"" + id + "\",\"value\":\"{\\\"bought\\\":true}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        String reply = printed("page <- ").get(before);
        assertTrue(reply, reply.contains("(\"c\", ") && reply.contains("bought"));
    }

    @Test
    public void thePageOtherActions() throws Exception {
        open(PAGE, "{}");
        JSONObject device = page("{\"funcname\":\"getDeviceInfo\"}").getJSONObject("result");
        assertEquals("tw.com.solnerex.gamej", device.getString("packageName"));
        assertEquals(0, page("{\"funcname\":\"database\",\"data\":{\"action\":\"set\",\"key\":\"k\",\"value\":\"v\"}}").getIntValue("code"));
        assertEquals("v", page("{\"funcname\":\"database\",\"data\":{\"action\":\"get\",\"key\":\"k\"}}").getJSONObject("result").getString("value"));
        JSONObject ajax = page("{\"funcname\":\"ajax\",\"data\":{\"url\":\"http://activity.example/activity/mobile/getActivityById\","
                + "\"method\":\"POST\",\"params\":{\"activityId\":\"101\"},\"signatureKey\":\"app1\"}}");
        assertEquals("Daily sign-in", ajax.getJSONObject("result").getJSONObject("result").getJSONObject("activityInfo").getString("title"));
        assertEquals(0, page("{\"funcname\":\"clearCookie\"}").getIntValue("code"));
        assertEquals(0, page("{\"funcname\":\"safariOpen\",\"data\":{\"url\":\"https://example.org/\"}}").getIntValue("code"));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(0, page("{\"funcname\":\"changeDatabaseActIdStatus\",\"data\":{\"actId\":\"801\",\"status\":1}}").getIntValue("code"));
        assertTrue(ThreadManager.getInstance().getActIdJson().contains("801"));
        JSONObject login = JSON.parseObject(page("{\"funcname\":\"custom\",\"type\":\"getLoginData\"}").toJSONString());
        assertEquals("u1", login.getJSONObject("data").getJSONObject("result").getString("uid"));
        assertEquals(100, page("{\"funcname\":\"getWebViewState\"}").getJSONObject("result").getIntValue("scalePercent"));
        assertNull(page("{\"funcname\":\"log\",\"data\":{\"msg\":\"hi\"}}"));
    }

    @Test
    public void unknownOrBrokenMessagesAnswerMinusOne() throws Exception {
        open(PAGE, "{}");
        assertEquals(-1, page("{\"funcname\":\"noSuchAction\"}").getIntValue("code"));
        Object bridge = shadowOf(webView()).getJavascriptInterface("sdkweb");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "not json");
        shadowOf(Looper.getMainLooper()).idle();
        String last = printed("page <- ").get(printed("page <- ").size() - 1);
        assertTrue(last, last.contains("-1"));
    }

    @Test
    public void aPageOutsideTheAllowedDomainsIsRefused() {
        open(PAGE, "{\"webSecurityDomains\":[\"trusted.example\"]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(activity.getResources().getIdentifier("wp_act_security_domain_tip", "string", activity.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertTrue(printed("page load ").isEmpty());
        assertEquals(List.of("close n1"), heard);
    }

    @Test
    public void anOnScreenPageThatNeverRenderedStaysOpen() {
        open(PAGE, "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(heard.isEmpty());
        assertTrue(dialog().getBrowser() != null);
    }

    @Test
    public void backKeyWithAPlayerOpenTellsThePage() {
        ActivityDialog dialog = open(PAGE, "{}");
        dialog.addLivePlayer(new WMLivePlayer(activity), new CreateVideoPlayerInfo(),
                new RelativeLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        String sent = shadowOf(webView()).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("onGoBack") && sent.contains("playerType"));
        assertTrue(heard.isEmpty());
    }
}
