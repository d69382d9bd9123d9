package in.fenravo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.fenravo.App;
import in.fenravo.JobTestSupport;
import in.fenravo.bean.Counters;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.utils.AppConstants;
import rx.Observable;
import stubs.server.FenravoServer;

/**
 * The data jobs the screens rest on, through App.getInstance().getDataStore(), against each test's
 * own server stand-in with its seed: users 1001-1003, tab 2 (pictures) holding posts 2, 3, 5 and 6,
 * tab 1 (jokes) holding posts 1 and 4, labels 101-103 and 18001.
 */
@RunWith(RobolectricTestRunner.class)
public class FenravoRepositoryTest {

    // what App.onCreate, which runs before setUp, points its services at
    private static FenravoServer appServer;
    private FenravoServer server;
    private FenravoRepository dataStore;

    @BeforeClass
    public static void startAppServer() throws Exception {
        appServer = JobTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        // App.onCreate built the data store on the app server; the next call builds it on this one.
        FenravoRepository.clearAll();
        dataStore = App.getInstance().getDataStore();
    }

    @After
    public void tearDown() {
        FenravoRepository.clearAll();
        server.stop();
        appServer.pointApp();
    }

    @AfterClass
    public static void stopAppServer() {
        JobTestSupport.stopServer(appServer);
    }

    private static <T> T get(Observable<T> observable) {
        return observable.toBlocking().single();
    }

    private static List<Integer> ids(List<Joke> jokes) {
        List<Integer> ids = new ArrayList<>();
        for (Joke joke : jokes) {
            ids.add(joke.getFenravoIdValue());
        }
        return ids;
    }

    private Joke cached(int tab, int fenravoId) {
        for (Joke joke : get(dataStore.requestTabJokes(String.valueOf(tab)))) {
            if (joke.getFenravoIdValue() == fenravoId) {
                return joke;
            }
        }
        throw new AssertionError("post " + fenravoId + " not cached in tab " + tab);
    }

    @Test
    public void feedPagesByTabAndKeepsThePagesInTheLocalCache() {
        // as HomeItemCache.fetchRecommendItems / fetchMoreItems page through a tab
        List<Joke> first = get(dataStore.requestPagedJokes(2, 1001, 0, 2, "down"));
        assertEquals(List.of(6, 5), ids(first));
        List<Joke> older = get(dataStore.requestPagedJokes(2, 1001, 5, 2, "up"));
        assertEquals(List.of(3, 2), ids(older));

        // as HomeItemCache.fetchTabItems reads the tab back
        List<Integer> local = ids(get(dataStore.requestTabJokes("2")));
        assertEquals(4, local.size());
        assertTrue(local.containsAll(List.of(2, 3, 5, 6)));
        assertEquals("Sunset over the bay", cached(2, 2).getSummary());

        // removing an item drops it from that tab only
        dataStore.removeItems(2, new int[]{5});
        assertFalse(ids(get(dataStore.requestTabJokes("2"))).contains(5));
    }

    @Test
    public void fetchedRecommendIdsStayValidUntilTheyExpire() {
        // as HomeItemCache.fetchIds and then loadLocalRecommendIds read a tab's recommended posts
        List<Integer> ids = get(dataStore.requestRecommendIds(2, 0));
        assertEquals(4, ids.size());
        List<Counters> stored = get(dataStore.queryLocalRecommendIds(2, 1));
        assertEquals(ids.size(), stored.size());
        int now = (int) (System.currentTimeMillis() / 1000);
        for (Counters counter : stored) {
            assertTrue(counter.getValidTime() > now);
        }
    }

    @Test
    public void commentsAreCreatedListedAndLiked() {
        get(dataStore.requestPagedJokes(1, 1002, 0, 10, "down"));
        int count = Integer.parseInt(cached(1, 1).getCommentCount());

        // as DetailModelImpl2.uploadCommentObservable, with the item's comment count
        ServerResponse created = get(dataStore.uploadComment(1002, 1, "Going to use this one", count));
        assertEquals(1, created.getStatus());
        assertEquals(String.valueOf(count + 1), cached(1, 1).getCommentCount());

        List<Comment> comments = get(dataStore.getComments(1, 1002, 1, 10));
        assertEquals(count + 1, comments.size());
        Comment comment = comments.get(0);
        assertEquals("Going to use this one", comment.getContent());
        assertEquals(0, comment.getLikeCount());

        assertEquals(1, get(dataStore.likeComment(comment.getCommentId(), 1003)).getStatus());
        assertEquals(1, get(dataStore.getComments(1, 1002, 1, 10)).get(0).getLikeCount());
    }

    @Test
    public void followAndUnfollowReachTheServerAndTheCachedPosts() {
        get(dataStore.requestPagedJokes(2, 1001, 0, 10, "down"));
        assertEquals(0, cached(2, 3).isFollow());

        assertEquals(1, get(dataStore.followUser(1001, 1002)).getStatus());
        assertEquals(Integer.valueOf(1), get(dataStore.getFollowState(1001, 1002)).getStatus());
        List<UserInfo3> fans = get(dataStore.loadFans(1002, 1001, 1, 10));
        assertEquals(1, fans.size());
        assertEquals(Integer.valueOf(1001), fans.get(0).getAccountId());
        assertEquals(1, cached(2, 3).isFollow());
        assertEquals(Boolean.TRUE, AppConstants.followStateByAccountId.get(1002));

        assertEquals(1, get(dataStore.unfollowUser(1001, 1002)).getStatus());
        assertEquals(Integer.valueOf(0), get(dataStore.getFollowState(1001, 1002)).getStatus());
        assertTrue(get(dataStore.loadFans(1002, 1001, 1, 10)).isEmpty());
        assertEquals(0, cached(2, 3).isFollow());
    }

    private Label localLabel(int labelId) {
        for (Label label : get(dataStore.getLocalLabels())) {
            if (label.getLabelId() == labelId) {
                return label;
            }
        }
        throw new AssertionError("label " + labelId + " not stored");
    }

    @Test
    public void labelSubscribeAndUnsubscribe() {
        // as ExploreRepositoryImpl: the labels not joined yet, then join one
        assertEquals(4, get(dataStore.getUnjoinedLabels(1001, 1, 10, 0)).size());
        assertEquals(0, localLabel(101).getStatus());

        assertEquals(1, get(dataStore.joinLabel(1001, 101)).getStatus());
        assertEquals(1, localLabel(101).getStatus());
        assertEquals(101, get(dataStore.getLocalLabels()).get(0).getLabelId());
        List<Label> joined = get(dataStore.getJoinedLabels(1001, 1, 10));
        assertEquals(1, joined.size());
        assertEquals(101, joined.get(0).getLabelId());
        assertEquals(3, get(dataStore.getUnjoinedLabels(1001, 1, 10, 0)).size());

        assertEquals(1, get(dataStore.leaveLabel(1001, 101)).getStatus());
        assertEquals(0, localLabel(101).getStatus());
        assertTrue(get(dataStore.getJoinedLabels(1001, 1, 10)).isEmpty());
    }

    @Test
    public void messagesWithTheUnreadCount() {
        // the seed's comment of 1002 on post 1 already told its author 1001
        get(dataStore.followUser(1003, 1001));
        assertEquals(2, get(dataStore.getNewMessageCount(1001, 0)).getMessageCount());

        // as FenravoMessageFragment: the page from the server is kept locally
        List<Message2> page = get(dataStore.getMessagesPage(1001, 0));
        assertEquals(2, page.size());
        int newest = page.get(0).getId();
        int older = page.get(1).getId();
        assertTrue(newest > older);
        assertEquals(2, get(dataStore.getMessages(1001)).size());
        assertEquals(0, get(dataStore.getNewMessageCount(1001, newest)).getMessageCount());

        // marking read up to a message drops it and the older ones from the local list
        assertEquals(1, dataStore.deleteMessagesUpTo(older));
        List<Message2> left = get(dataStore.getMessages(1001));
        assertEquals(1, left.size());
        assertEquals(newest, left.get(0).getId());
        dataStore.deleteMessages(1001);
        assertTrue(get(dataStore.getMessages(1001)).isEmpty());
    }

    @Test
    public void aFailedStatusLeavesTheLocalStoreAlone() {
        get(dataStore.requestPagedJokes(1, 1002, 0, 10, "down"));
        String count = cached(1, 1).getCommentCount();

        // no such account on the server
        ServerResponse response = get(dataStore.uploadComment(4242, 1, "Hello", Integer.parseInt(count)));
        assertNotEquals(1, response.getStatus());
        assertFalse(response.getSuccess());
        assertEquals(count, cached(1, 1).getCommentCount());
        assertEquals(Integer.parseInt(count), get(dataStore.getComments(1, 1002, 1, 10)).size());
    }
}
