package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import in.fenravo.utils.StoragePaths;
import stubs.server.FenravoServer;

/**
 * Shared set-up for tests that run the App (TestApp) against the server stand-in. Robolectric keeps
 * one class loader for the test classes of one SDK, so statics outlive a test; those that TestApp
 * doesn't reset and a job needs are put back here.
 */
public class JobTestSupport {

    /** Starts the server with its seed and points the app at it; call before the App is built. */
    public static FenravoServer startServer() throws IOException {
        return FenravoServer.start(0).loadSeed().pointApp();
    }

    public static void stopServer(FenravoServer server) {
        server.stop();
        for (String key : FenravoServer.URL_PROPERTIES) {
            System.clearProperty(key);
        }
        System.clearProperty("fenravo.play.url");
    }

    /**
     * Starts Firebase again on the current App, as App.onCreate does in a fresh process: the
     * default FirebaseApp and its instance-id store otherwise live on with the first App's context.
     */
    public static void restartFirebase() throws Exception {
        FirebaseApp.clearInstancesForTest();
        for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
            // the token store (a shrunk name in this release): the static of the SDK's own type
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType().getName().startsWith("com.google.firebase.iid.")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /**
     * StoragePaths fixes its folders once a JVM, from the storage of the first App, while
     * Robolectric gives each test new folders; this points the external storage root back at the
     * app's folders (their common folder: Robolectric keeps the public Pictures folder beside the
     * root, a device under it) and lets FileProvider read its roots again (call in @Before).
     */
    public static void keepStorageRoot() throws Exception {
        Path root = Paths.get(StoragePaths.externalStorageDir);
        while (!Paths.get(StoragePaths.publicPictureDir).startsWith(root)) {
            root = root.getParent();
        }
        ShadowEnvironment.setExternalStorageDirectory(root);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper while the app's worker threads (RxJava, the server) get real time, until
     * the condition holds; fails after the timeout.
     */
    public static void waitUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The data of the server's answer to a GET of the path (the ServerResponse envelope's "data"). */
    public static JsonElement get(FenravoServer server, String path) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.getBaseUrl() + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().get("data");
        }
    }
}
