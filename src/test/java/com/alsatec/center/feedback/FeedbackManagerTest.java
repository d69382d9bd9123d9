package com.alsatec.center.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;

import in.fenravo.JobTestSupport;
import in.fenravo.utils.AppActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackManagerTest {

    private FenravoServer server;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        JobTestSupport.stopServer(server);
    }

    @Test
    public void feedbackReachesTheServerWithTheAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("fenravo_prefs", Context.MODE_PRIVATE).edit().putInt("login_account_id", 42).commit();

        // FeedBackFragment hands the form on this way
        AppActions.sendFeedback(context, "The feed stops loading", "me@example.com");

        if (!JobTestSupport.runUntil(() -> !server.received("feedback/create").isEmpty(), 10000)) {
            fail("nothing received");
        }
        JsonObject feedback = server.received("feedback/create").get(0).getAsJsonObject();
        assertEquals("The feed stops loading", feedback.get("content").getAsString());
        assertEquals("me@example.com", feedback.get("contact").getAsString());
        assertEquals("42", feedback.get("accountId").getAsString());
    }
}
