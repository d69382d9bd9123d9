package com.alsatec.center.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import in.fenravo.JobTestSupport;
import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FPushServiceTest {

    private FenravoServer server;

    @Before
    public void startServer() throws Exception {
        // One text message: the image download goes through Firebase Performance, whose runtime
        // the build doesn't have.
        Path seed = Files.createTempFile("push-seed", ".json");
        Files.write(seed, ("{\"pushMessages\": [{\"id\": 5, \"msgType\": 1, \"title\": \"Cricket tonight\","
                + " \"summary\": \"The best moments of the match\", \"imageUrl\": \"\","
                + " \"action\": \"#Intent;action=android.intent.action.VIEW;end\"}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("fenravo.seed", seed.toString());
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        JobTestSupport.stopServer(server);
        System.clearProperty("fenravo.seed");
    }

    @Test
    public void thePollFetchesTheServersMessageAndPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device registered before, whose last poll was 12 hours ago: the 11-hour poll is due
        app.getSharedPreferences("fp_config", Context.MODE_PRIVATE).edit()
                .putString("user_info", "{\"accountId\":1}")
                .putLong("update_time", System.currentTimeMillis() - 12 * 3600 * 1000L).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FPushDaemonService.class),
                Robolectric.buildService(FPushDaemonService.class).create().get().onBind(null));

        // as PushController.start does it: no action, so the service polls 3 s later
        ServiceController<FPushService> service = Robolectric.buildService(FPushService.class).create();
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JobTestSupport.waitUntil(() -> shadowOf(manager).getNotification(5) != null, 10000);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Cricket tonight", shadowOf(notification).getContentTitle());
        assertEquals("The best moments of the match", shadowOf(notification).getContentText());
        assertNotNull(notification.contentIntent);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }
}
