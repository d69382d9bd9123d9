package in.fenravo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import in.fenravo.JobTestSupport;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import stubs.server.FenravoServer;

/**
 * Opens the app's screens as the program does, under the App (TestApp) against the server
 * stand-in that each test class starts (JobTestSupport.startServer).
 */
final class Screens {

    private Screens() {
    }

    /** Signs in as one of the seed's users, as the login flow leaves it. */
    static void signIn(int accountId, String nickName) {
        // the user manager outlives the App of the test before
        SocialManager2.release();
        UserInfo user = new UserInfo();
        user.setAccountId(accountId);
        user.setNickName(nickName);
        user.setThirdAccountId("test-" + accountId);
        user.setAccountType(1);
        SocialManager2.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), activity);
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return opened;
    }

    /** Runs the main looper until it has stayed idle for 300 ms, 2 s at most. */
    static void idle() {
        int quiet = 0;
        for (int i = 0; i < 40 && quiet < 6; i++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows the text, 5 s at most, and returns all it shows. */
    static String waitFor(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        if (!JobTestSupport.runUntil(() -> texts(root).contains(text), 5000)) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(root));
        }
        return texts(root);
    }

    /** Clicks the view that shows the text, or the nearest clickable view around it. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Clicks the text within the list row that shows rowText. */
    static void clickInRow(Activity activity, String rowText, String text) {
        View row = find(activity.getWindow().getDecorView(), rowText);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        View view = row == null ? null : find(row, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" by \"" + rowText + "\" in "
                    + texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts the form to the server, as another user's app would. */
    static String post(FenravoServer server, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The server's answer to a GET of the path once it is ready, 5 s at most, to check what the
     * screens sent it.
     */
    static String get(FenravoServer server, String path, Predicate<String> ready) throws InterruptedException {
        String[] answer = {""};
        // on a timeout the caller's assertion tells what is missing
        JobTestSupport.runUntil(() -> {
            try {
                answer[0] = JobTestSupport.read(server, path);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return ready.test(answer[0]);
        }, 5000);
        return answer[0];
    }

    /** The visible texts of the view tree (those scrolled off too), each in brackets. */
    static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        for (String text : JobTestSupport.texts(view, false)) {
            shown.append('[').append(text).append(']');
        }
        return shown.toString();
    }
}
