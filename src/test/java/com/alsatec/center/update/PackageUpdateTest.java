package com.alsatec.center.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.fenravo.JobTestSupport;
import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageUpdateTest {

    private FenravoServer server;
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // the seed's latest release of in.fenravo is 2.0.0 (200)
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        JobTestSupport.stopServer(server);
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        check();
        assertEquals("update 2.0.0 " + server.getBaseUrl() + "files/in.fenravo-2.0.0.apk", results.get(0));
    }

    @Test
    public void theInstalledVersionIsNotOfferedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 200;
        installed.versionName = "2.0.0";
        check();
        assertEquals("none", results.get(0));
    }

    private void check() throws Exception {
        PackageUpdate update = new PackageUpdate(RuntimeEnvironment.getApplication());
        update.setUpdateListener(new PackageUpdate.UpdateListener() {
            @Override
            public void onUpdateNotFound() {
                results.add("none");
            }

            @Override
            public void onApkUpdate(UpdateInfo info, String message) {
                results.add("update " + message + " " + info.getDownloadUrl());
            }
        });
        assertTrue(update.checkUpdate());
        if (!JobTestSupport.runUntil(() -> !results.isEmpty(), 10000)) {
            fail("no answer");
        }
    }
}
