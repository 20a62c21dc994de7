package com.wellevia.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.lingxiao.AppTestBase;

import org.junit.Before;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The running app with the stand-in game servers, the agent initialised for app1 and player u1/r1
 * on server s1, and a queue that collects what the agents' callbacks answer.
 */
public abstract class AgentTestBase extends AppTestBase {
    /**
     * The game user info every test starts with; tests derive variants from it by string replace,
     * as with the role id, so its exact quoting matters.
     */
    protected static final String USER = "{\"appId\":\"app1\",\"uid\":\"u1\",\"token\":\"tk\",\"serviceId\":\"s1\","
            + "\"serviceName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"32\",\"roleVip\":\"3\","
            + "\"gender\":\"f\",\"occupation\":\"mage\",\"userCharge\":\"10\",\"offlineDuration\":\"5\",\"sect\":\"x\","
            + "\"avatar\":\"a.png\",\"extendMap\":{\"guild\":\"g1\"}}";

    protected final ActivityUnityAgent agent = ActivityUnityAgent.getInstance();
    /**
     * One queue serves all callbacks of a test, and answers are taken in arrival order, so a test
     * reads them in the order it made its calls.
     */
    protected final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * The data callback queues only the payload and drops the name.
     */
    protected final OnActivitySDKCallback.OnActivityDataCallback data = (name, payload) -> answers.add(payload);
    protected final OnActivitySDKCallback.OnCommonCallback common = answers::add;

    @Before
    public void startServersAndInit() {
        // Reset after start clears state left by earlier tests, such as received awards and
        // redeemed codes.
        StandInServer.start();
        StandInServer.reset();
        assertEquals(0, agent.init("{\"signatureInfo\":{\"app1\":\"sig-app1\"},\"activityHost\":\"http://activity.example\"}"));
        assertEquals(0, agent.setGameUserInfo(USER));
    }

    /**
     * The next answer, running the main looper while it waits.
     */
    protected String next() throws InterruptedException {
        // Up to 500 rounds of a looper idle plus a 20 ms poll, about 10 seconds, before it fails
        // with "no answer".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    /**
     * The server's reply that a data callback carries in its "value", checked to be an answer to
     * request id.
     */
    protected JSONObject serverReply(String id) throws InterruptedException {
        JSONObject envelope = JSON.parseObject(next());
        // The envelope must carry the expected id and code 0 before value is parsed as the reply;
        // a null value fails assertNotNull.
        assertEquals(id, envelope.getString("id"));
        assertEquals(0, envelope.getIntValue("code"));
        JSONObject reply = JSON.parseObject(envelope.getString("value"));
        assertNotNull(reply);
        return reply;
    }
}
