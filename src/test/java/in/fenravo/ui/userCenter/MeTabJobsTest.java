package in.fenravo.ui.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.zhy.changeskin.SkinManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.social.CheckInDialog;
import in.fenravo.social.IntegralDialog;
import in.fenravo.social.InviteDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.FenravoHomeFragment;
import in.fenravo.ui.setting.WebActivity;
import stubs.server.FenravoServer;

/** The Me tab's own jobs: check-in, event centre, invite, day/night skin. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    private static FenravoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // the user the app holds, from a fresh process (not an earlier test's)
        SocialManager2.release();
    }

    private FenravoActivity openMeTab() throws Exception {
        FenravoActivity activity = Robolectric.buildActivity(FenravoActivity.class).setup().get();
        JobTestSupport.waitUntil(() -> SocialManager2.getInstance().isLoggedIn(activity), 10000);
        activity.findViewById(R.id.tab_me).performClick();
        JobTestSupport.waitUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof UserHomeFragment, 5000);
        return activity;
    }

    @Test
    public void checkInRecordsTheDayOnTheServerAndEventsOpensTheEventCentre() throws Exception {
        FenravoActivity activity = openMeTab();
        // a guest's first visit shows the points welcome
        assertTrue(JobTestSupport.shownDialog(IntegralDialog.class) != null);
        int id = SocialManager2.getInstance().getAccountId();
        activity.findViewById(R.id.check_in_button).performClick();
        JobTestSupport.waitUntil(() -> JobTestSupport.shownDialog(CheckInDialog.class) != null, 10000);

        JsonObject record = JobTestSupport.get(server, "Fenravo/user/signin/record?accountId=" + id).getAsJsonObject();
        assertEquals(1, record.get("isSignIn").getAsInt());
        assertEquals(1, record.get("seriesDays").getAsInt());
        Dialog dialog = JobTestSupport.shownDialog(CheckInDialog.class);
        assertEquals(activity.getString(R.string.check_in_success), text(dialog.findViewById(R.id.dialog_content)));
        assertEquals(record.get("point").getAsString(), text(activity.findViewById(R.id.credit_count)));
        assertEquals(activity.getString(R.string.checked_in), text(activity.findViewById(R.id.check_in_button)));

        activity.findViewById(R.id.toolbar_bubble).performClick();
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("http://www.app.example/EventCenter.html", events.getStringExtra(WebActivity.PARAM_URL));
    }

    @Test
    public void inviteSharesTheProfileSnapshotWithTheInviteLinkToWhatsApp() throws Exception {
        FenravoActivity activity = openMeTab();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        String inviteUrl = JobTestSupport.get(server, "Fenravo/user/invite/url?accountId="
                + SocialManager2.getInstance().getAccountId()).getAsJsonObject().get("inviteUrl").getAsString();

        // the button opens the dialog once the page holds the account from the server
        JobTestSupport.waitUntil(() -> activity.findViewById(R.id.user_add_follow).performClick()
                && JobTestSupport.shownDialog(InviteDialog.class) != null, 10000);
        Dialog dialog = JobTestSupport.shownDialog(InviteDialog.class);
        JobTestSupport.waitUntil(() -> dialog.findViewById(R.id.user_header_group).getWidth() > 0, 5000);
        dialog.findViewById(R.id.invite_by_whatsapp).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(inviteUrl));
        android.net.Uri snapshot = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(snapshot.getPath().endsWith(".jpg"));
    }

    @Test
    public void nightModeFromTheMeTabReskinsTheOtherTabs() throws Exception {
        FenravoActivity activity = openMeTab();
        activity.findViewById(R.id.toolbar_night_mode).performClick();
        assertTrue(SkinManager.getInstance().isNightMode());

        activity.findViewById(R.id.tab_home).performClick();
        JobTestSupport.waitUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof FenravoHomeFragment, 5000);
        ColorDrawable toolbar = (ColorDrawable) activity.findViewById(R.id.fenravo_toolbar).getBackground();
        assertEquals(activity.getResources().getColor(R.color.toolbar_bg_night), toolbar.getColor());
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
