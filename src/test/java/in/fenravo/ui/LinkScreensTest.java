package in.fenravo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alsatec.center.push.service.FPushService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.CacheUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StoragePaths;
import stubs.server.FenravoServer;

/** Jobs 30 and 34: links into the app and the web pages, the settings. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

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
    public void aFacebookAppLinkShowsThePost() throws Exception {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "http://www.share-site.example/invite.html?fenravo_id=4");
        FbLinksActivity link = Screens.open(FbLinksActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("al_applink_data", appLink));
        Screens.waitFor(link, "decided it was the vacuum's fault.");
    }

    @Test
    public void aSharedLinkOpensThePostsDetail() throws Exception {
        FbLinksActivity link = Screens.open(FbLinksActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.share-site.example/invite.html?fenravo_id=3")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FenravoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("fenravo_id", 0));
        assertTrue(link.isFinishing());
    }

    @Test
    public void aWebPageLoadsWithTheAccountAndItsAppLinksOpenScreens() throws Exception {
        WebActivity web = Screens.open(WebActivity.class, new Intent()
                .putExtra(WebActivity.PARAM_URL, server.getBaseUrl() + "points.html")
                .putExtra(WebActivity.PARAM_TOOLBAR_TITLE, "Points"));
        Screens.waitFor(web, "Points");
        WebView page = findWebView(web.getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.getBaseUrl() + "points.html?webview=true"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&accountId=1002"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fenravo://open?accountId=1001"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("account_id", 0));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSettingsTurnNotificationsOff() throws Exception {
        // 100 KB in each cache that "Clear cache" empties: Glide's, the video proxy's, the .video folder
        File videoFile = new File(StoragePaths.videoDir, "cached.mp4");
        for (File file : new File[]{new File(CacheUtils.getImageCacheDir(RuntimeEnvironment.getApplication()), "cached"),
                new File(CacheUtils.getVideoCacheDir(RuntimeEnvironment.getApplication()), "cached"), videoFile}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[100 * 1024]);
        }
        FenravoSettingActivity settings = Screens.open(FenravoSettingActivity.class, new Intent());
        Screens.waitFor(settings, "300.0K");
        videoFile.delete();
        Screens.waitFor(settings, "Log out");
        SwitchCompat notifications = settings.findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(PrefsUtils.getBoolean(settings, "common_config", "notification", true));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FPushService.class.getName(), stopped.getComponent().getClassName());
    }
}
