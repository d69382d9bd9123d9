package in.fenravo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JcPlayerManager;
import in.fenravo.App;
import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.social.share.MediaShareDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.photoselector.PhotoGridAdapter;
import in.fenravo.ui.photoselector.PhotoItem;
import in.fenravo.ui.setting.RateDialog;
import in.fenravo.ui.setting.RateHelper;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FenravoItemVideoLayout;
import stubs.server.FenravoServer;

/** Saved media, the photo selector grid, the rate prompt on leaving the main screen, a video card. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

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
        SocialManager2.release();
    }

    private static FenravoActivity mainScreen() throws Exception {
        FenravoActivity activity = Robolectric.buildActivity(FenravoActivity.class).setup().get();
        JobTestSupport.waitUntil(() -> SocialManager2.getInstance().isLoggedIn(activity), 10000);
        return activity;
    }

    @Test
    public void aSavedPictureIsListedOnTheSavedPageAndItsViewerSharesAndDeletesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FenravoActivity activity = mainScreen();
        FenravoItem post = FenravoItem.fromJokeEntity(App.getInstance().getDataStore()
                .requestJoke(SocialManager2.getInstance().getAccountId(), 2).toBlocking().single());
        JokeShareDialog share = new JokeShareDialog.Builder(activity).bindItem(post).build();
        share.show();
        share.findViewById(R.id.joke_save).performClick();
        JobTestSupport.waitUntil(() -> JobTestSupport.shownDialog(MediaShareDialog.class) != null, 10000);
        File saved = new File(StoragePaths.publicFenravoDir, "sunset.png");
        assertTrue(saved.exists());

        activity.findViewById(R.id.tab_me).performClick();
        JobTestSupport.waitUntil(() -> activity.findViewById(R.id.user_content_pager) != null, 5000);
        ((ViewPager) activity.findViewById(R.id.user_content_pager)).setCurrentItem(1);
        JobTestSupport.waitUntil(() -> savedGrid(activity) != null && savedGrid(activity).getChildCount() == 1, 5000);
        savedGrid(activity).getChildAt(0).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(saved.getPath()), open.getStringArrayListExtra("media_path_list"));
        Activity viewer = Robolectric.buildActivity(ShowMediaActivity.class, open).setup().get();
        viewer.findViewById(R.id.media_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("in.fenravo.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/sunset.png"));

        viewer.findViewById(R.id.media_delete).performClick();
        assertFalse(saved.exists());
        assertTrue(viewer.isFinishing());
    }

    private static RecyclerView savedGrid(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.user_content_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View grid = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (grid != null && pager.getChildAt(i).findViewById(R.id.user_saved_empty) != null) {
                return (RecyclerView) grid;
            }
        }
        return null;
    }

    @Test
    public void thePhotoGridMarksThePicturesPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PhotoItem> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            photos.add(new PhotoItem(new File(StoragePaths.publicFenravoDir, name).getPath()));
        }
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, photos, null);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        adapter.setImageSize(120);
        adapter.selectByPaths(new ArrayList<>(Arrays.asList(photos.get(2).path.toUpperCase())));
        adapter.toggleSelection(photos.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.photo_mask).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.photo_mask).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.photo_mask).getVisibility());
        assertEquals(120, grid.getChildAt(1).getLayoutParams().height);
    }

    @Test
    public void leavingTheMainScreenOffersTheRatingAtItsTurnAndRatingOpensTheStore() throws Exception {
        FenravoActivity activity = mainScreen();
        // four exits have passed since the counter started
        PrefsUtils.putInt(activity, RateHelper.PREF_GROUP_COMMON, RateHelper.KEY_RATE_APP_TIMES, 4);
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        rate.findViewById(R.id.dialog_btn_positive).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id=in.fenravo"));
        assertTrue(PrefsUtils.getBoolean(activity, RateHelper.PREF_GROUP_COMMON, RateHelper.KEY_HAS_RATED, false));
    }

    @Test
    public void aVideoCardPlaysThroughTheVideoCacheAndGoesFullScreen() throws Exception {
        // a video post whose duration has no fraction
        Joke joke = App.getInstance().getDataStore()
                .requestJoke(SocialManager2.getInstance().getAccountId(), 5).toBlocking().single();
        joke.setFenravoType("5");
        joke.setParam("{\"duration\":\"00:00:30\"}");
        assertEquals("00:30", FenravoItem.fromJokeEntity(joke).duration);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenravoItem video = new FenravoItem();
        video.fenravoId = 9;
        video.fenravoType = 5;
        video.title = "Rain on the roof";
        video.summary = "Rain on the roof";
        video.mediaUrl = server.getBaseUrl() + "files/rain.mp4";
        video.mediaPreviewUrl = server.getBaseUrl() + "files/sunset.png";
        video.mediaWidth = 640;
        video.mediaHeight = 360;
        FenravoItemVideoLayout card = new FenravoItemVideoLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card);
        card.onCardShown(0, video, false, false, 0);

        JCVideoPlayerStandard player = find(card, JCVideoPlayerStandard.class);
        assertNotNull(player);
        player.startButton.performClick();
        JobTestSupport.waitUntil(() -> player.currentState == JCVideoPlayer.STATE_PLAYING, 5000);
        Method mediaPlayer = JCMediaManager.class.getDeclaredMethod("mediaPlayer");
        mediaPlayer.setAccessible(true);
        ShadowMediaPlayer media = Shadow.extract(mediaPlayer.invoke(JCMediaManager.instance()));
        assertEquals(DataSource.toDataSource(App.getVideoCache(activity).getProxyUrl(video.mediaUrl)),
                media.getDataSource());

        Field fullscreenButton = JCVideoPlayer.class.getDeclaredField("fullscreenButton");
        fullscreenButton.setAccessible(true);
        ((View) fullscreenButton.get(player)).performClick();
        JCVideoPlayer fullscreen = JcPlayerManager.getSecondaryPlayer();
        assertNotNull(fullscreen);
        assertTrue(fullscreen.getParent() == activity.findViewById(android.R.id.content));
        assertEquals(JCVideoPlayer.STATE_PLAYING, fullscreen.currentState);
        assertTrue(JCVideoPlayer.backPress());
        assertTrue(JcPlayerManager.getSecondaryPlayer() == null);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
