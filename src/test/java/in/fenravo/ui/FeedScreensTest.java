package in.fenravo.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.data.network.entity.Label;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.search.FenravoSearchActivity;
import stubs.server.FenravoServer;

/** Jobs 8-10: a label's feed, the authors' rank, the search. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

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
        Screens.signIn(1002, "Ravi");
    }

    @Test
    public void aLabelShowsItsPostsAndCanBeJoined() throws Exception {
        // as the label lists hand the label on
        Label label = new Label(101, "Funny");
        FenravoLabelDetailActivity feed = Screens.open(FenravoLabelDetailActivity.class,
                new Intent().putExtra("fenravo_label", label));
        String shown = Screens.waitFor(feed, "Friday dance moves");
        assertTrue(shown, shown.contains("Jokes that make the day"));
        Screens.click(feed, "Join");
        String joined = Screens.get(server, "Fenravo/label/subscribe/list?accountId=1002&pageNo=1&pageSize=10",
                a -> a.contains("\"Funny\""));
        assertTrue(joined, joined.contains("\"Funny\""));
    }

    @Test
    public void theLabelListStillListsTheLabelsWhenRecreated() throws Exception {
        ActivityController<FenravoLabelListActivity> list = Robolectric.buildActivity(FenravoLabelListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FenravoLabelListActivity.class)).setup();
        Screens.waitFor(list.get(), "Funny");
        // as the system recreates it, the fragment's tab only in its arguments
        list.recreate();
        Screens.waitFor(list.get(), "Funny");
    }

    @Test
    public void theRankListsTheAuthorsAndFollowsOne() throws Exception {
        FenravoRankActivity rank = Screens.open(FenravoRankActivity.class, new Intent());
        String shown = Screens.waitFor(rank, "120 points");
        assertTrue(shown, shown.contains("Asha") && shown.contains("Meera"));
        Screens.clickInRow(rank, "Asha", "Follow");
        String follow = Screens.get(server, "Fenravo/user/isfollow?followersId=1002&followingId=1001",
                a -> a.contains("\"status\":1"));
        assertTrue(follow, follow.contains("\"status\":1"));

        // the server refuses a follow of oneself, and the button goes back to Follow
        View root = rank.getWindow().getDecorView();
        int follows = Screens.texts(root).split("\\[Follow]", -1).length;
        Screens.clickInRow(rank, "Ravi", "Follow");
        assertTrue(Screens.texts(root), JobTestSupport.runUntil(
                () -> Screens.texts(root).split("\\[Follow]", -1).length == follows, 5000));
    }

    @Test
    public void theSearchFindsAPostByItsText() throws Exception {
        FenravoSearchActivity search = Screens.open(FenravoSearchActivity.class, new Intent());
        ((ViewPager) search.findViewById(R.id.content_fenravo_pager)).setCurrentItem(2);
        ((TextView) search.findViewById(R.id.toolbar_text)).setText("garden");
        search.findViewById(R.id.toolbar_search).performClick();
        String shown = Screens.waitFor(search, "The garden after the rain");
        assertTrue(shown, !shown.contains("Sunset over the bay"));
    }
}
