package in.fenravo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.ui.SplashADActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.fenravo.JobTestSupport;
import stubs.server.FenravoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBinderTest {

    // the ad host's configs: a native feed ad (AdMob) placed at 4 and 10, shown at most 10 times
    // a day and 60 minutes apart, and link ads on the detail page and the splash screen
    private static final String SEED = "{\"ads\": ["
            + "{\"boothId\": \"0306\", \"channelId\": 1, \"showType\": 1, \"appId\": \"pub-1\", \"adId\": \"pub-1/native\","
            + " \"showTimes\": 10, \"timeSpace\": 60, \"place\": \"4,10\"},"
            + "{\"boothId\": \"0401\", \"channelId\": 2, \"showType\": 2, \"appId\": \"fenravo\", \"adId\": \"{base}promo.html\","
            + " \"showTimes\": 3, \"timeSpace\": 300, \"place\": \"\"},"
            + "{\"boothId\": \"home\", \"channelId\": 2, \"showType\": 2, \"appId\": \"fenravo\", \"adId\": \"{base}splash.html\","
            + " \"showTimes\": 5, \"timeSpace\": 0, \"place\": \"\"}]}";

    private FenravoServer server;
    private File seed;
    private Application app;
    private AdBinder binder;

    @Before
    public void start() throws Exception {
        seed = File.createTempFile("ads", ".json");
        Files.write(seed.toPath(), SEED.getBytes(StandardCharsets.UTF_8));
        System.setProperty("fenravo.seed", seed.getPath());
        server = FenravoServer.start(0).loadSeed().pointApp();
        // one binder and one AdManager per app, as in a fresh process
        for (Class<?> c : new Class<?>[]{AdBinder.class, AdManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // and no main screen of an earlier test left bound (Robolectric never destroys it)
        AdBinder.unbind();
        app = RuntimeEnvironment.getApplication();
        AdBinder.init(app);
        binder = AdBinder.getInstance(app);
        for (int i = 0; i < 400 && AdManager.getInstance(app).getAdConfig("0401") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void stop() {
        server.stop();
        for (String key : FenravoServer.URL_PROPERTIES) {
            System.clearProperty(key);
        }
        System.clearProperty("fenravo.play.url");
        System.clearProperty("fenravo.seed");
        seed.delete();
    }

    @Test
    public void theFetchedConfigsPlaceTheFeedAds() {
        assertTrue(binder.isAdEnabled("0306"));
        assertEquals(Arrays.asList(4, 10), binder.getAdPositions("0306"));
        assertTrue(binder.isMultiAdLoad("0306"));
        // an id the ad host has no config for shows nothing
        assertFalse(binder.isAdEnabled("0307"));
        assertNull(binder.getAdPositions("0307"));
        // the configs are saved for the next start
        assertTrue(app.getSharedPreferences("fine_ad_configs", 0).getString("0306", "").contains("\"place\":\"4,10\""));
        // and the splash screen's config comes with them
        assertNotNull(AdManager.getInstance(app).getAdConfig("home"));
    }

    @Test
    public void aShownAdWaitsForItsCooldown() throws Exception {
        binder.markAdShown("0306", null);
        assertFalse(binder.isAdEnabled("0306"));

        // today's show count and its time survive each fetch of the configs, as at the next starts
        for (int fetch = 0; fetch < 2; fetch++) {
            FineAdInfo shown = AdManager.getInstance(app).getAdConfig("0306");
            AdBinder.init(app);
            for (int i = 0; i < 400 && AdManager.getInstance(app).getAdConfig("0306") == shown; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue(AdManager.getInstance(app).getAdConfig("0306") != shown);
            assertFalse(binder.isAdEnabled("0306"));
        }
        FineAdInfo info = AdManager.getInstance(app).getAdConfig("0306");
        assertEquals(1, info.curFrequency);
        info.lastTime -= 60 * 60;
        assertTrue(binder.isAdEnabled("0306"));
    }

    @Test
    public void aLinkAdOnAPageCountsOneShowAndGivesThePageNoAd() {
        // the detail page asks for its ad as DetailPresenterImpl2 does, counting each ad it gets
        List<FineAdEntity> given = new ArrayList<>();
        binder.loadAd("0401", new AdCallback() {
            @Override
            public void onAdError(FineAdEntity entity, FineAdError error) {
            }

            @Override
            public void onAdLoaded(FineAdEntity entity) {
                given.add(entity);
                binder.markAdShown("0401", entity);
            }
        });

        assertEquals(server.getBaseUrl() + "promo.html", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, AdManager.getInstance(app).getAdConfig("0401").curFrequency);
        assertTrue(given.isEmpty());
    }

    @Test
    public void aLinkAdOpensItsLinkAndEndsTheSplash() throws Exception {
        SplashADActivity splash = Robolectric.buildActivity(SplashADActivity.class).setup().get();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseUrl() + "splash.html", intent.getDataString());
        // opening it was its show, and the splash screen ends after it
        assertEquals(1, AdManager.getInstance(app).getAdConfig("home").curFrequency);
        JobTestSupport.waitUntil(splash::isFinishing, 10000);
    }
}
