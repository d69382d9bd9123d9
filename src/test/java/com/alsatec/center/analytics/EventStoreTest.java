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

import in.fenravo.JobTestSupport;
import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStoreTest {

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
    public void reportedEventsAreStoredUploadedOnceAndBaseInfoIsSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventReporter.reportEvent(context, "share_app", Collections.singletonMap("share_type", "whatsapp"));
        EventStore store = EventStore.getInstance(context);
        // add() stores on the io scheduler
        JobTestSupport.waitUntil(() -> {
            assertTrue(store.flushEvents());
            return !server.received("event/upload").isEmpty();
        }, 10000);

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

        // uploads, as each press of home or back starts one, hand their io thread back
        long threads = ioThreads();
        for (int i = 0; i < 20; i++) {
            store.upload();
            Thread.sleep(50);
        }
        assertTrue(ioThreads() - threads < 10);
    }

    private static long ioThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("RxIoScheduler-")).count();
    }
}
