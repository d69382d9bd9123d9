package com.alsatec.center.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStoreTest {

    private FenravoServer server;

    @Before
    public void startServer() throws Exception {
        server = FenravoServer.start(0).loadSeed().pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
        for (String key : FenravoServer.URL_PROPERTIES) {
            System.clearProperty(key);
        }
        System.clearProperty("fenravo.play.url");
    }

    @Test
    public void reportedEventsAreStoredUploadedOnceAndBaseInfoIsSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventReporter.reportEvent(context, "share_app", Collections.singletonMap("share_type", "whatsapp"));
        EventStore store = EventStore.getInstance(context);
        // add() stores on the io scheduler
        for (int i = 0; i < 400 && server.received("event/upload").isEmpty(); i++) {
            assertTrue(store.flushEvents());
            Thread.sleep(25);
        }

        assertEquals(1, server.received("event/upload").size());
        JsonObject event = server.received("event/upload").get(0).getAsJsonObject();
        assertEquals("share_app", event.get("eventId").getAsString());
        assertEquals("whatsapp", event.getAsJsonObject("eventContent").get("share_type").getAsString());
        // the uploaded events left the table
        assertTrue(store.flushEvents());
        assertEquals(1, server.received("event/upload").size());

        assertTrue(store.uploadBaseInfo());
        assertEquals(context.getPackageName(), server.received("event/baseinfo").get(0).getAsJsonObject()
                .getAsJsonObject("headInfo").get("packageName").getAsString());
    }
}
