package in.fenravo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.fenravo.AppStart;
import in.fenravo.JobTestSupport;
import in.fenravo.R;
import stubs.server.FenravoServer;

/**
 * The start as the README's command runs it: App, the splash, then the main screen, whose Home tab
 * opens on the label feed (label 18001) that the server stand-in serves from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public class FenravoActivityStartTest {

    private static FenravoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobTestSupport.stopServer(server);
    }

    @Test
    public void launcherReachesTheHomeTabWithTheSeededFeed() throws Exception {
        FenravoActivity activity = AppStart.startFromLauncher().get();

        // The beauty grid shows each post with the city of its author.
        JsonObject seed = new JsonParser().parse(new FileReader("stubs/server/seed.json")).getAsJsonObject();
        Map<Integer, String> cities = new HashMap<>();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            cities.put(user.getAsJsonObject().get("accountId").getAsInt(), user.getAsJsonObject().get("city").getAsString());
        }
        List<String> expected = new ArrayList<>();
        for (JsonElement post : seed.getAsJsonArray("posts")) {
            JsonObject p = post.getAsJsonObject();
            if (p.has("labelArr") && p.getAsJsonArray("labelArr").contains(new JsonPrimitive(18001))) {
                expected.add(cities.get(p.get("authorId").getAsInt()));
            }
        }
        Collections.sort(expected);

        List<String> texts = AppStart.waitFor(activity, t -> shownCities(t, cities).equals(expected), 20000);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof FenravoHomeFragment);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("FOR U", "HOT", "Home", "Me")));
        assertEquals(texts.toString(), expected, shownCities(texts, cities));
    }

    private static List<String> shownCities(List<String> texts, Map<Integer, String> cities) {
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            if (cities.containsValue(text)) {
                shown.add(text);
            }
        }
        Collections.sort(shown);
        return shown;
    }
}
