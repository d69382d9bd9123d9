package in.fenravo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserFollowActivity;
import in.fenravo.ui.userCenter.UserSettingActivity;
import stubs.server.FenravoServer;

/** Jobs 12-14 and 16-18: a user's page with posts, favourites and comments, follow lists, profile, messages. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private static FenravoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobTestSupport.stopServer(server);
    }


    private static UserCenterActivity openUser(int accountId, String name) {
        return Screens.open(UserCenterActivity.class, new Intent().putExtra("account_id", accountId)
                .putExtra("user_data", new String[]{name, ""}));
    }

    @Test
    public void anotherUsersPageShowsTheProfileAndPostsAndFollows() throws Exception {
        Screens.signIn(1003, "Meera");
        UserCenterActivity page = openUser(1002, "Ravi");
        String shown = Screens.waitFor(page, "Photos of the sea");
        assertTrue(shown, shown.contains("Blue water, no filter") && shown.contains("45"));
        // check-in is the own page's only
        assertTrue(shown, !shown.contains("Check in"));
        Screens.click(page, "Follow");
        String follow = Screens.get(server, "Fenravo/user/isfollow?followersId=1003&followingId=1002",
                a -> a.contains("\"status\":1"));
        assertTrue(follow, follow.contains("\"status\":1"));
        // an unfollow that can't reach the server turns the button back
        TextView button = page.findViewById(R.id.user_add_follow);
        server.stop();
        try {
            button.performClick();
            assertEquals("Follow", button.getText().toString());
            assertTrue(JobTestSupport.runUntil(() -> "Following".contentEquals(button.getText()), 5000));
        } finally {
            server = JobTestSupport.startServer();
        }
    }

    @Test
    public void aPostSavedToFavouritesShowsOnTheOwnPage() throws Exception {
        Screens.signIn(1002, "Ravi");
        FenravoDetailActivity detail = Screens.open(FenravoDetailActivity.class,
                new Intent().putExtra("enter_mode", 2).putExtra("fenravo_id", 4));
        Screens.waitFor(detail, "vacuum's fault.");
        detail.findViewById(R.id.toolbar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.joke_collect).performClick();
        String favourites = Screens.get(server, "Fenravo/user/collect/list?accountId=1002&pageNo=1&pageSize=10",
                a -> a.contains("vacuum cleaner"));
        assertTrue(favourites, favourites.contains("vacuum cleaner"));
        UserCenterActivity page = openUser(1002, "Ravi");
        ((ViewPager) page.findViewById(R.id.user_content_pager)).setCurrentItem(3);
        Screens.waitFor(page, "vacuum's fault.");

        // an up vote that can't reach the server is taken back
        View row = Screens.find(page.getWindow().getDecorView(),
                "My cat looked at the vacuum cleaner for ten minutes and then decided it was the vacuum's fault.");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TextView up = row.findViewById(R.id.injoyitem_up);
        String count = up.getText().toString();
        server.stop();
        try {
            up.performClick();
            assertTrue(!count.contentEquals(up.getText()));
            assertTrue(up.getText().toString(), JobTestSupport.runUntil(() -> count.contentEquals(up.getText()), 5000));
        } finally {
            server = JobTestSupport.startServer();
        }
    }

    @Test
    public void theOwnPageListsTheUsersComments() throws Exception {
        Screens.signIn(1003, "Meera");
        UserCenterActivity page = openUser(1003, "Meera");
        ((ViewPager) page.findViewById(R.id.user_content_pager)).setCurrentItem(2);
        String shown = Screens.waitFor(page, "Where was this taken?");
        assertTrue(shown, shown.contains("Sunset over the bay"));
        Screens.click(page, "Where was this taken?");
        assertEquals(2, shadowOf(page).getNextStartedActivity().getIntExtra("fenravo_id", 0));
    }

    @Test
    public void aCommentPickedAndCancelledIsNotDeletedByTheNextEdit() throws Exception {
        Screens.signIn(1003, "Meera");
        UserCenterActivity page = openUser(1003, "Meera");
        ((ViewPager) page.findViewById(R.id.user_content_pager)).setCurrentItem(2);
        Screens.waitFor(page, "Where was this taken?");
        page.findViewById(R.id.edit_comment).performClick();
        Screens.click(page, "Where was this taken?");
        page.findViewById(R.id.edit_cancel).performClick();
        page.findViewById(R.id.edit_comment).performClick();
        page.findViewById(R.id.edit_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(page.getString(R.string.no_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFansListShowsAFollowerWhoCanBeFollowedBack() throws Exception {
        Screens.post(server, "Fenravo/user/follow", "followersId=1002&followingId=1001");
        Screens.signIn(1001, "Asha");
        // the fans counter of the own page opens tab 112
        UserFollowActivity fans = Screens.open(UserFollowActivity.class, new Intent().putExtra("account_id", 1001)
                .putExtra("user_name", "Asha").putExtra("tab_id", 112));
        Screens.waitFor(fans, "Ravi");
        Screens.clickInRow(fans, "Ravi", "Follow");
        String follow = Screens.get(server, "Fenravo/user/isfollow?followersId=1001&followingId=1002",
                a -> a.contains("\"status\":1"));
        assertTrue(follow, follow.contains("\"status\":1"));
        // the following counter opens tab 111, whose rows have no follow button
        UserFollowActivity following = Screens.open(UserFollowActivity.class, new Intent().putExtra("account_id", 1001)
                .putExtra("user_name", "Asha").putExtra("tab_id", 111));
        View page = following.getWindow().getDecorView();
        JobTestSupport.waitUntil(() -> JobTestSupport.texts(page, true).contains("Ravi"), 5000);
        assertTrue(Screens.texts(page), !JobTestSupport.texts(page, true).contains("Follow"));
        // a second tap on the same row unfollows
        Screens.clickInRow(fans, "Ravi", "Following");
        String unfollow = Screens.get(server, "Fenravo/user/isfollow?followersId=1001&followingId=1002",
                a -> a.contains("\"status\":0"));
        assertTrue(unfollow, unfollow.contains("\"status\":0"));
        // a follow that can't reach the server turns the button back
        server.stop();
        try {
            Screens.clickInRow(fans, "Ravi", "Follow");
            View list = fans.getWindow().getDecorView();
            assertTrue(Screens.texts(list), JobTestSupport.runUntil(() -> Screens.texts(list).contains("[Ravi][Follow]"), 5000));
        } finally {
            server = JobTestSupport.startServer();
        }
    }

    @Test
    public void theProfileEditorSavesANewNameAndSearchesCities() throws Exception {
        Screens.signIn(1003, "Meera");
        UserSettingActivity settings = Screens.open(UserSettingActivity.class, new Intent().putExtra("login_enter", false));
        Screens.waitFor(settings, "Meera");
        settings.findViewById(R.id.user_name_group).performClick();
        Screens.idle();
        ((EditText) settings.findViewById(R.id.edit_content)).setText("Meera S");
        settings.findViewById(R.id.toolbar_save).performClick();
        String profile = Screens.get(server, "Fenravo/userhomepage/1003", a -> a.contains("\"nickName\":\"Meera S\""));
        assertTrue(profile, profile.contains("\"nickName\":\"Meera S\""));

        // back on the profile once the save has come back
        JobTestSupport.waitUntil(() -> settings.findViewById(R.id.user_location_group) != null, 5000);
        settings.findViewById(R.id.user_location_group).performClick();
        Screens.idle();
        EditText city = (EditText) settings.findViewById(R.id.city_edit);
        city.setText("Mys");
        Screens.waitFor(settings, "Mysuru");
        city.setText("Mysx");
        Screens.waitFor(settings, "No city found");
        city.setText("");
        String shown = Screens.waitFor(settings, "Port Blair");
        assertTrue(shown, !shown.contains("No city found"));
    }

    @Test
    public void aCommentMessageOpensThePostAndAReplyMessageTheComment() throws Exception {
        Screens.signIn(1001, "Asha");
        FenravoMessageActivity messages = Screens.open(FenravoMessageActivity.class, new Intent());
        Screens.waitFor(messages, "Ha! Going to use this tomorrow.");
        Screens.click(messages, "Ha! Going to use this tomorrow.");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FenravoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("fenravo_id", 0));

        int commentId = JobTestSupport.get(server, "Fenravo/comment/listbyuser/1003/1/10").getAsJsonArray()
                .get(0).getAsJsonObject().get("commentId").getAsInt();
        Screens.post(server, "Fenravo/commentreply/create", "commentId=" + commentId + "&accountId=1002&content=At+Kovalam");
        Screens.signIn(1003, "Meera");
        FenravoMessageActivity replies = Screens.open(FenravoMessageActivity.class, new Intent());
        Screens.waitFor(replies, "At Kovalam");
        Screens.click(replies, "At Kovalam");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(commentId, started.getIntExtra("comment_id", 0));
        CommentDetailActivity comment = Screens.open(CommentDetailActivity.class, started);
        String shown = Screens.waitFor(comment, "At Kovalam");
        assertTrue(shown, shown.contains("Where was this taken?"));
    }
}
