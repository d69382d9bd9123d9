package com.alsatec.center.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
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
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
        server = FenravoServer.start(0).loadSeed().pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
        for (String key : FenravoServer.URL_PROPERTIES) {
            System.clearProperty(key);
        }
        System.clearProperty("fenravo.play.url");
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
        waitFor(() -> shadowOf(manager).getNotification(5) != null);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Cricket tonight", shadowOf(notification).getContentTitle());
        assertEquals("The best moments of the match", shadowOf(notification).getContentText());
        assertNotNull(notification.contentIntent);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
