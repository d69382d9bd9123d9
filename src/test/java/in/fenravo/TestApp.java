package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.bumptech.glide.request.target.ViewTarget;

import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;

import in.fenravo.data.FenravoRepository;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.ui.search.FenravoItemCache;
import in.fenravo.ui.search.TabCache;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.functions.Action0;

/**
 * The App as the tests run it (src/test/resources/robolectric.properties names it). Robolectric
 * builds a new App for each test in the same class loader, while some state that App.onCreate
 * sets up is meant to be set once a process: Glide's view tag id (which it refuses to set twice),
 * the data store (which App.onCreate keeps if one is there, with an earlier test's files and
 * server) and the item caches (whose posts name an earlier test's server, so a detail page would
 * show a cached post instead of fetching it). All are reset before App.onCreate runs, and the
 * external storage stays where StoragePaths fixed its folders. The device's data volume gets free
 * space, which Robolectric reports as none, and the app's package gets a signing certificate, as
 * an install gives it (Robolectric installs it unsigned). What a test started ends with it
 * (onTerminate).
 */
public class TestApp extends App {

    /** The App of the running test, null once it has ended. */
    private static volatile TestApp running;

    @Override
    public void onCreate() {
        running = this;
        // the app's worker threads outlive the test: their deliveries to the main thread through
        // RxJava run only within the test that subscribed to them
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Action0 onSchedule(Action0 action) {
                return () -> {
                    if (running == TestApp.this) {
                        action.call();
                    }
                };
            }
        });
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
            Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            tagUsed.setAccessible(true);
            tagUsed.set(null, false);
            for (Class<?> cache : new Class<?>[]{HomeItemCache.class, FenravoItemCache.class, TabCache.class}) {
                Field instance = cache.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // StoragePaths fixed its folders under the first test's storage root.
            JobTestSupport.keepStorageRoot();
            try (InputStream cert = TestApp.class.getResourceAsStream("signing-cert.pem")) {
                shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{
                        new Signature(CertificateFactory.getInstance("X.509").generateCertificate(cert).getEncoded())};
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FenravoRepository.clearAll();
        // 1 GB of 4096-byte blocks
        ShadowStatFs.registerStats(getDataDir(), 262144, 262144, 262144);
        super.onCreate();
    }

    /**
     * Robolectric calls this when the test ends, and runs the main looper while it sets up the
     * next test, before that test's App exists: a late post that lays out a window of this test
     * would run there. No window of the test stays open.
     */
    @Override
    public void onTerminate() {
        running = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            windows.removeView(window, true);
        }
        super.onTerminate();
    }
}
