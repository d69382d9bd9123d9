package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import in.fenravo.utils.StoragePaths;
import stubs.server.FenravoServer;

/**
 * Shared set-up for tests (and AppStart) that run the app against the server stand-in: the server,
 * waits on the main looper, the texts on screen and the server's answers. Robolectric keeps one
 * class loader for the test classes of one SDK, so statics outlive a test; those that TestApp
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
     * Runs the main looper while the app's worker threads (RxJava, the server) get real time, the
     * same time on the looper's clock, until the condition holds; false once the timeout has passed.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** As runUntil; fails after the timeout. */
    public static void waitUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        if (!runUntil(done, timeoutMs)) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The texts of the visible text views under the view, trimmed and non-empty, in drawing order;
     * onScreen leaves out those outside the screen (pages scrolled off).
     */
    public static List<String> texts(View view, boolean onScreen) {
        List<String> texts = new ArrayList<>();
        collect(view, onScreen, texts);
        return texts;
    }

    private static void collect(View view, boolean onScreen, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), onScreen, texts);
            }
        }
    }

    /** The server's answer to a GET of the path. */
    public static String read(FenravoServer server, String path) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The data of the server's answer to a GET of the path (the ServerResponse envelope's "data"). */
    public static JsonElement get(FenravoServer server, String path) throws IOException {
        return new JsonParser().parse(read(server, path)).getAsJsonObject().get("data");
    }

    /**
     * The last dialog of that type shown so far, or null: the main screen's update offer may open
     * over it at any time, so the latest dialog is not always the one a step opened.
     */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }
}
