/*
 * Checks the activity-platform rules. They cover how ActivityPlatformManager builds request
 * parameters from the logged-in user and the caller's map, and how SignUtil signs them. They also
 * cover how the materials lookups filter entries, and what PayloadTool and the agent return on bad
 * input. The server's verdict depends on the signature set with agent.init, so an init call inside
 * a test changes the outcome of the calls after it in that test.
 */
package com.wellevia.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellevia.activity.manager.ActivityPlatformManager;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.utils.SignUtil;
import com.wellevia.unity.activity.tool.PayloadTool;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the activity-platform jobs rest on: request parameters and signing, the materials
 * filters, PayloadTool's envelopes, and the error paths.
 */
public class PlatformRulesTest extends AgentTestBase {

    @Test
    public void requestParamsCarryTheUserAndCallerKeysWin() {
        Map<String, String> extend = new HashMap<>();
        extend.put("roleId", "caller-role");
        extend.put("scene", "lobby");
        // Keys from extend override the user's own, so roleId is the caller's. The user's vip
        // level, level and guild go into extendMap as one JSON string. signAppId joins the app id
        // and sdkId with @, and the activity types are joined with commas: [1, 3] becomes "1,3".
        HashMap<String, String> params = ActivityPlatformManager.buildUserParamsWithExtend("app1", activity, Arrays.asList(1, 3), extend);
        assertEquals("app1@1", params.get("signAppId"));
        assertEquals("1,3", params.get("activityType"));
        assertEquals("1", params.get("sdkId"));
        assertEquals("u1", params.get("uid"));
        assertEquals("s1", params.get("serverId"));
        assertEquals("tk", params.get("token"));
        assertEquals("caller-role", params.get("roleId"));
        assertEquals("lobby", params.get("scene"));
        JSONObject extendMap = JSON.parseObject(params.get("extendMap"));
        assertEquals("3", extendMap.getString("roleVipLevel"));
        assertEquals("32", extendMap.getString("roleLevel"));
        assertEquals("g1", extendMap.getString("guild"));
    }

    @Test
    public void signIsTheSortedNonEmptyParamsWithTheKey() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("empty", "");
        params.put("sign", "old");
        // Worked example: "empty" is dropped for its empty value and "sign" is dropped by name.
        // The rest, sorted by key, is a=1&b=2, then &key=secret is appended. The MD5 of that is
        // written as 32 lower-case hex digits, with %032x keeping leading zeros.
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("a=1&b=2&key=secret".getBytes("UTF-8"))));
        assertEquals(expected, SignUtil.sign(params, "secret"));
    }

    @Test
    public void aWrongSignatureOrAppIsRefusedByTheServer() throws Exception {
        // A wrong signature for app1 is expected back from the server as -401, and an app id it
        // does not know, app9, as -403.
        agent.init("{\"signatureInfo\":{\"app1\":\"not-the-secret\"}}");
        agent.getActivityList("{\"id\":\"1\",\"value\":{}}", data);
        assertEquals(-401, serverReply("1").getIntValue("code"));
        agent.init("{\"signatureInfo\":{\"app9\":\"sig\"}}");
        agent.getActivityList("{\"id\":\"2\",\"value\":{}}", data);
        assertEquals(-403, serverReply("2").getIntValue("code"));
    }

    private String announcement(String serverId) throws Exception {
        // The tips callback from ActivityPlatformJobsTest queues one line: the three results
        // joined by |, or "fail" and a code.
        agent.GetOutOfServiceAnnouncement(serverId, ActivityPlatformJobsTest.tips(answers));
        return next();
    }

    @Test
    public void materialsFilterServerOsAndProdWithTheZeroFallback() throws Exception {
        // s2, s3 and s4 each have an entry of their own that one of the filters rejects, so all
        // three get the same fallback line. s5 gets two empty texts and 0.
        String fallback = "Android: patch 1.3 on Friday.|android patch notice|1";
        // s2's own board is for iOS only, s3's is not in production, s4's is not a server board.
        assertEquals(fallback, announcement("s2"));
        assertEquals(fallback, announcement("s3"));
        assertEquals(fallback, announcement("s4"));
        assertEquals("||0", announcement("s5"));
        // After init with app2's signature the same lookup is expected to fail with -502.
        agent.init("{\"signatureInfo\":{\"app2\":\"sig-app2\"}}");
        assertEquals("fail -502", announcement("s2"));
    }

    @Test
    public void actIdRecordsAndTypeGateDecideWhatExists() throws Exception {
        // commit writes synchronously, so the act ids 801 and 804 are stored before the calls
        // below run.
        activity.getSharedPreferences("wp_act_preferences", Context.MODE_PRIVATE).edit()
                .putString(ThreadManager.ACT_ID_JSON_KEY, "[\"801\",\"804\"]").commit();
        agent.GetActivityMaterialActIdExist("[\"8\"]", ActivityPlatformJobsTest.exists(answers));
        assertEquals("false", next());
        agent.GetActivityMaterialActIdExist("[\"1\"]", ActivityPlatformJobsTest.exists(answers));
        // Type 1 is expected to be refused with -501.
        assertEquals("fail -501", next());
        agent.GetActivityMaterialActIdList("app2", "[\"8\"]", ActivityPlatformJobsTest.list(answers));
        assertEquals("[\"spring\",\"811\"]", next());
    }

    @Test
    public void payloadEnvelopes() {
        assertEquals("7", PayloadTool.parseIdFromPayload("{\"id\":\"7\",\"value\":{}}"));
        // The id key comes first and code 0 is added. With a null id the id key is left out
        // entirely, so the second envelope starts at value and carries the given code and message.
        assertEquals("{\"id\":\"7\",\"value\":\"v\",\"code\":0}", PayloadTool.generateResultPayload("7", "v"));
        assertEquals("{\"value\":\"\",\"code\":-3,\"message\":\"m\"}", PayloadTool.generateResultPayload(null, "", -3, "m"));
        // The fields are required in order: a missing token leaves it and every later field unset.
        GameUserInfo partial = PayloadTool.generateGameUserInfo("{\"appId\":\"a\",\"uid\":\"u\",\"serviceId\":\"s\"}");
        assertEquals("u", partial.getUid());
        assertNull(partial.getServiceId());
    }

    @Test
    public void errorPathsReachTheCallback() throws Exception {
        // An empty and a null payload both make each job return -1 at once. The hasNext check
        // after the loop shows that no callback queued anything, including the null callback
        // passed to GetOutOfServiceAnnouncement.
        for (String empty : new String[] {"", null}) {
            assertEquals(-1, agent.getActivityList(empty, data));
            assertEquals(-1, agent.getActivityData(empty, data));
            assertEquals(-1, agent.GetActivityMaterialActIdList("app1", empty, ActivityPlatformJobsTest.list(answers)));
            assertEquals(-1, agent.GetOutOfServiceAnnouncement(empty, null));
        }
        assertFalse(answers.iterator().hasNext());

        // A materials file that is not JSON.
        agent.GetActivityMaterialActIdList("app3", "[\"8\"]", ActivityPlatformJobsTest.list(answers));
        assertEquals("fail -502", next());
        // No materials at all for the app.
        agent.GetActivityMaterialActIdList("app7", "[\"8\"]", ActivityPlatformJobsTest.list(answers));
        assertEquals("fail -503", next());

        // With no active network, the awards job answers through data with code -503 and its own
        // message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        agent.getActivityAwardsList("{\"id\":\"9\",\"value\":[1]}", data);
        JSONObject offline = JSON.parseObject(next());
        assertEquals(-503, offline.getIntValue("code"));
        assertEquals("无网络链接.", offline.getString("message"));
    }
}
