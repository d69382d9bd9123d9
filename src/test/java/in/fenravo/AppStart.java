package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.splash.SplashActivity;
import stubs.server.FenravoServer;

/**
 * The README's start command (not a test: its name keeps it out of the default run). Starts the
 * server stand-in with its seed, runs the app under Robolectric from its launcher (App, then
 * SplashActivity, then the activity the splash starts), prints the visible texts of the screen it
 * reaches and saves a screenshot (target/screen.png, or -Dstart.png). -Dstart.activity names
 * another activity to open instead of the launcher, -Dstart.extras gives its extras as
 * key=value,... (whole numbers and true/false are passed as int and boolean).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static FenravoServer server;

    /**
     * Runs before Robolectric builds the App, whose onCreate reads the server settings. The seed
     * comes from -Dfenravo.seed or stubs/server/seed.json.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobTestSupport.stopServer(server);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        Activity activity;
        if (name.isEmpty()) {
            activity = startFromLauncher().get();
        } else {
            // App.onCreate's fetches (the ad configs among them) land first, as they do on a device
            // while its launcher splash runs: the splash ad screen reads its config when it opens.
            JobTestSupport.runUntil(() -> false, 2000);
            Intent intent = new Intent();
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    putExtra(intent, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(type, intent).setup().get();
        }
        // Waits for the screen's data from the server: done once the texts stay the same for 3 s.
        List<String> texts = waitFor(activity, new Predicate<List<String>>() {
            List<String> last;
            long since;

            @Override
            public boolean test(List<String> current) {
                if (!current.equals(last)) {
                    last = current;
                    since = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - since > 3000;
            }
        }, 30000);

        System.out.println("== " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println(text);
        }
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        saveScreenshot(activity, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /**
     * Builds the launcher activity, lets the splash run until it starts the next activity, and
     * builds that one with the splash's intent.
     */
    public static ActivityController<FenravoActivity> startFromLauncher() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        if (!JobTestSupport.runUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000)) {
            throw new AssertionError("the splash started no activity");
        }
        Intent next = started[0];
        if (!FenravoActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash started " + next.getComponent());
        }
        return Robolectric.buildActivity(FenravoActivity.class, next).setup();
    }

    /**
     * Lets the app's background work (RxJava threads, the server) and the main looper run until
     * the texts on the activity's screen satisfy the condition; returns them.
     */
    public static List<String> waitFor(Activity activity, Predicate<List<String>> done, long timeoutMs)
            throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        AtomicReference<List<String>> texts = new AtomicReference<>();
        JobTestSupport.runUntil(() -> {
            texts.set(JobTestSupport.texts(root, true));
            return done.test(texts.get());
        }, timeoutMs);
        return texts.get();
    }

    private static void saveScreenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing starts the cross-fades of the loaded pictures (a TransitionDrawable counts from its
        // first draw), so a second frame is drawn once they are done, as a device's next frames would.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
