package com.wellevia.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.offline.OfflineManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One test an activity-platform job, through the agent as Unity calls it, against the stand-in
 * game servers.
 */
public class ActivityPlatformJobsTest extends AgentTestBase {

    /**
     * Takes the activity id from a nested activityInfo object when the item has one, and from the
     * item itself otherwise, so detail objects and plain summaries compare the same way; an empty
     * array gives an empty list.
     */
    private static List<String> ids(JSONArray items) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            ids.add(item.containsKey("activityInfo") ? item.getJSONObject("activityInfo").getString("activityId") : item.getString("activityId"));
        }
        return ids;
    }

    @Test
    public void initKeepsTheConfigAndTheListeners() {
        List<String> heard = new ArrayList<>();
        agent.setOnWebCloseListener(heard::add);
        agent.setOnJsActionListener((name, payload) -> heard.add(name + " " + JSON.parseObject(payload).getString("value")));
        // Init with an empty string fails with -1, yet the config that the base class set up,
        // holding app1's signature, is still in place afterward, as the next line checks.
        assertEquals(-1, agent.init(""));
        ActivityConfig config = ActivitySDK.getInstance().getConfig();
        assertEquals("sig-app1", config.mSignatureInfo.get("app1"));
        // Firing the two listeners held by the SDK config shows that both were handed through,
        // each adding one entry to heard in the order fired.
        config.mOnWebCloseListener.onWebClose();
        config.mOnJsActionListener.onJsAction("{\"funcname\":\"custom\"}", null);
        assertEquals(List.of("mIdentifier", "mIdentifier {\"funcname\":\"custom\"}"), heard);
        // setActivity and a valid init on ActivityAgent both return 0, the init using the same
        // signature map as the base class.
        assertEquals(0, ActivityAgent.getInstance().setActivity(activity));
        assertEquals(0, ActivityAgent.getInstance().init("{\"signatureInfo\":{\"app1\":\"sig-app1\"}}"));
    }

    @Test
    public void userInfoGoesOutWithTheRequests() throws Exception {
        // Receiving the award for activity 101 as role r1 succeeds, after which r1's award status
        // for type 1 reads 1.
        agent.ReceiveActivityAwards("{\"id\":\"1\",\"value\":{\"activityId\":\"101\"}}", data);
        assertEquals(0, serverReply("1").getIntValue("code"));
        agent.GetActivityAwardsStatus("{\"id\":\"2\",\"value\":[1]}", data);
        assertEquals(1, serverReply("2").getJSONArray("result").getJSONObject(0).getIntValue("status"));
        // Changing only the role id from r1 to r2 makes the status 0 again, which shows that the
        // status is kept per role and that new user info goes out with later requests.
        agent.setGameUserInfo(USER.replace("\"r1\"", "\"r2\""));
        agent.GetActivityAwardsStatus("{\"id\":\"3\",\"value\":[1]}", data);
        assertEquals(0, serverReply("3").getJSONArray("result").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void activityDataAnyUrlGetOrPost() throws Exception {
        // getActivityData passes any URL, method and params through: a POST to getActivityById and
        // a GET with encrypt false to getActivityListByType both come back with code 0.
        agent.getActivityData("{\"id\":\"1\",\"value\":{\"url\":\"http://activity.example/activity/mobile/getActivityById\","
                + "\"method\":\"POST\",\"params\":{\"activityId\":\"802\"}}}", data);
        assertEquals("Community picks", serverReply("1").getJSONObject("result").getJSONObject("activityInfo").getString("title"));
        agent.getActivityData("{\"id\":\"2\",\"value\":{\"url\":\"http://activity.example/activity/mobile/getActivityListByType\","
                + "\"method\":\"GET\",\"encrypt\":false,\"params\":{\"activityType\":\"8\"}}}", data);
        assertEquals(List.of("801", "802"), ids(serverReply("2").getJSONArray("result")));
        // An unknown path gives an envelope with code -1, so it is read with next, because
        // serverReply would fail on any nonzero envelope code.
        agent.getActivityData("{\"id\":\"3\",\"value\":{\"url\":\"http://activity.example/nothing\"}}", data);
        assertEquals(-1, JSON.parseObject(next()).getIntValue("code"));
    }

    @Test
    public void activityList() throws Exception {
        assertEquals(0, agent.getActivityList("{\"id\":\"4\",\"value\":{}}", data));
        assertEquals(List.of("101", "102", "301", "302", "801", "802", "501"), ids(serverReply("4").getJSONArray("result")));
    }

    @Test
    public void activityDetail() throws Exception {
        agent.getActivityDetail("{\"id\":\"5\",\"value\":{\"activityId\":\"301\"}}", data);
        assertEquals("Lucky draw", serverReply("5").getJSONObject("result").getJSONObject("activityInfo").getString("title"));
        // An unknown activity id still reaches the callback with envelope code 0; the -404 sits in
        // the server reply carried inside value.
        agent.getActivityDetail("{\"id\":\"6\",\"value\":{\"activityId\":\"999\"}}", data);
        assertEquals(-404, serverReply("6").getIntValue("code"));
    }

    @Test
    public void activityListByTypes() throws Exception {
        // Types 1 and 3 select 101, 102, 301 and 302, and the result follows the type order of the
        // request.
        agent.getActivityListByTypes("{\"id\":\"6\",\"value\":[1,3]}", data);
        assertEquals(List.of("101", "102", "301", "302"), ids(serverReply("6").getJSONArray("result")));
    }

    @Test
    public void awardsList() throws Exception {
        // Types 1, 3 and 8 each yield one award-bearing activity: 101, 301 and 802.
        agent.getActivityAwardsList("{\"id\":\"7\",\"value\":[1,3,8]}", data);
        assertEquals(List.of("101", "301", "802"), ids(serverReply("7").getJSONArray("result")));
    }

    @Test
    public void awardsStatus() throws Exception {
        agent.GetActivityAwardsStatus("{\"id\":\"8\",\"value\":[3,8]}", data);
        JSONArray status = serverReply("8").getJSONArray("result");
        assertEquals(List.of("301", "802"), ids(status));
        // Status is 0 here because the servers are reset before each test and nothing has been
        // received yet.
        assertEquals(0, status.getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void receiveAwardOnce() throws Exception {
        agent.ReceiveActivityAwards("{\"id\":\"9\",\"value\":{\"activityId\":\"301\"}}", data);
        assertEquals(1, serverReply("9").getJSONObject("result").getIntValue("status"));
        agent.ReceiveActivityAwards("{\"id\":\"9\",\"value\":{\"activityId\":\"301\"}}", data);
        assertEquals(-409, serverReply("9").getIntValue("code"));
    }

    @Test
    public void socialForumData() throws Exception {
        // The topic and appId params go to the forum URL; the reply carries a total of 2 and a
        // posts array whose first post is p1.
        agent.getSocialForumData("{\"id\":\"10\",\"value\":{\"url\":\"http://activity.example/activity/mobile/social/forum\","
                + "\"method\":\"GET\",\"params\":{\"topic\":\"news\",\"appId\":\"app1\"}}}", data);
        JSONObject result = serverReply("10").getJSONObject("result");
        assertEquals(2, result.getIntValue("total"));
        assertEquals("p1", result.getJSONArray("posts").getJSONObject(0).getString("postId"));
    }

    @Test
    public void redeemCodeOncePerPlayer() throws Exception {
        // redeemCodeVerify answers through the common callback, so the queued answer is the whole
        // envelope and is read with next; the first use of GIFT888 gives success true, the second
        // gives code -409 with success false.
        agent.redeemCodeVerify("{\"id\":\"11\",\"value\":{\"redeemCode\":\"GIFT888\",\"extra\":\"\"}}", common);
        assertEquals("{\"success\":true}", JSON.parseObject(next()).getString("value"));
        agent.redeemCodeVerify("{\"id\":\"11\",\"value\":{\"redeemCode\":\"GIFT888\",\"extra\":\"\"}}", common);
        JSONObject again = JSON.parseObject(next());
        assertEquals(-409, again.getIntValue("code"));
        assertEquals("{\"success\":false}", again.getString("value"));
    }

    @Test
    public void rolesOnAServer() throws Exception {
        // With a token, the roles on server s2 come back as a JSON array string inside value;
        // without a token the request is refused with -401 and an empty value.
        agent.getRolesWithServerId("{\"id\":\"12\",\"value\":{\"userId\":\"u1\",\"token\":\"tk\",\"serverId\":\"s2\"}}", common);
        JSONArray roles = JSON.parseArray(JSON.parseObject(next()).getString("value"));
        assertEquals("Cai", roles.getJSONObject(0).getString("roleName"));
        agent.getRolesWithServerId("{\"id\":\"13\",\"value\":{\"userId\":\"u1\",\"serverId\":\"s2\"}}", common);
        JSONObject refused = JSON.parseObject(next());
        assertEquals(-401, refused.getIntValue("code"));
        assertEquals("", refused.getString("value"));
    }

    @Test
    public void outOfServiceAnnouncement() throws Exception {
        // The call returns 0 at once and the answer follows through tips, which joins board, error
        // and status with "|" so that one string checks all three.
        assertEquals(0, agent.GetOutOfServiceAnnouncement("s1", tips(answers)));
        assertEquals("Server s1 is down for maintenance until 04:00.|s1 maintenance|2", next());
    }

    @Test
    public void materialActIdList() throws Exception {
        // The material ids for type 8 under app1 arrive as a single JSON array string.
        assertEquals(0, agent.GetActivityMaterialActIdList("app1", "[\"8\"]", list(answers)));
        assertEquals("[\"801\",\"804\"]", next());
    }

    /**
     * Queues the id list on success, or "fail" plus the code on failure, so a failing call gives
     * next a string the assertion will not match instead of timing out.
     */
    static OnActivitySDKCallback.OnGetArticleMaterialActIdListListener list(java.util.Queue<String> answers) {
        return new OnActivitySDKCallback.OnGetArticleMaterialActIdListListener() {
            @Override
            public void onSuccess(String ids) {
                answers.add(ids);
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add("fail " + code);
            }
        };
    }

    /**
     * Joins the three success values with "|" in a fixed order, board then error then status,
     * which is the order the announcement assertion expects.
     */
    static OnActivitySDKCallback.IOutOfServerTipsListener tips(java.util.Queue<String> answers) {
        return new OnActivitySDKCallback.IOutOfServerTipsListener() {
            @Override
            public void onSuccess(String board, String error, int status) {
                answers.add(board + "|" + error + "|" + status);
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add("fail " + code);
            }
        };
    }

    /**
     * Queues the boolean as the text "true" or "false", or "fail" plus the code.
     */
    static OnActivitySDKCallback.OnGetArticleMaterialStatusListListener exists(java.util.Queue<String> answers) {
        return new OnActivitySDKCallback.OnGetArticleMaterialStatusListListener() {
            @Override
            public void onSuccess(boolean exists) {
                answers.add(String.valueOf(exists));
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add("fail " + code);
            }
        };
    }

    @Test
    public void materialActIdExist() throws Exception {
        agent.GetActivityMaterialActIdExist("[\"8\"]", exists(answers));
        assertEquals("true", next());
    }

    @Test
    public void pagesAreCopiedForOffline() throws Exception {
        String page = "http://activity.example/pages/notice.html";
        // preDownloadHtmlResource returns 0 before the copy is written, so the loop below polls
        // for the file for up to 250 × 20 ms, about 5 seconds.
        assertEquals(0, agent.preDownloadHtmlResource("{\"value\":[\"" + page + "\"]}"));
        // The offline copy sits under wp_act_offline in the files directory, with the host as a
        // folder followed by the URL path.
        File copy = new File(activity.getFilesDir(), "wp_act_offline/activity.example/pages/notice.html");
        for (int i = 0; i < 250 && !copy.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(new String(java.nio.file.Files.readAllBytes(copy.toPath())).contains("<html"));
        // getOfflineUrl maps the online URL to a file URL of the copy and keeps the query string,
        // here ?from=menu.
        assertEquals("file://" + copy.getAbsolutePath() + "?from=menu",
                OfflineManager.getInstance().getOfflineUrl(activity, page + "?from=menu"));
    }

    @Test
    public void screenSizeAndToast() {
        // The sizes match the display the tests run with; showToast returns 0, and the toast text
        // is read back through Robolectric's ShadowToast.
        assertEquals(1080, agent.getScreenWidth());
        assertEquals(2400, agent.getScreenHeight());
        assertEquals(0, agent.showToast("hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abortStopsAPendingListShow() throws Exception {
        // The show is aborted before its reply arrives, so the callback gets the request's message
        // as its name and an envelope with id 18, code -508 and message "abort.".
        agent.showActivityListByTypes("{\"id\":\"18\",\"message\":\"lists\",\"value\":[1,3]}", (name, payload) -> answers.add(name + " " + payload));
        agent.AbortShowingActivityList();
        assertEquals("lists {\"id\":\"18\",\"code\":-508,\"message\":\"abort.\"}", next());
    }
}
