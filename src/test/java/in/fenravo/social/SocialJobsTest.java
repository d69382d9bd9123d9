package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;

import in.fenravo.App;
import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.firebase.MyFirebaseInstanceIDService;
import in.fenravo.social.firebase.MyFirebaseMessagingService;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.FenravoItemLayout;
import in.fenravo.widget.HorizontalProgressDialog;
import stubs.server.FenravoServer;

/**
 * Sign-in, share, dislike and FCM against the server stand-in, from a settings screen whose user
 * the app registered as a guest on start (SocialManager2.init, as the splash does).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private static FenravoServer server;
    private Activity activity;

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
        SocialManager2.getInstance().init(RuntimeEnvironment.getApplication());
        JobTestSupport.waitUntil(() -> SocialManager2.getInstance().isLoggedIn(null), 10000);
        activity = Robolectric.buildActivity(FenravoSettingActivity.class).setup().get();
    }

    private static FenravoItem post(int fenravoId) {
        return FenravoItem.fromJokeEntity(App.getInstance().getDataStore()
                .requestJoke(SocialManager2.getInstance().getAccountId(), fenravoId).toBlocking().single());
    }

    /** WhatsApp on the device, and the storage the downloaded media goes to. */
    private void installWhatsApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void googleSignInFromTheLoginDialogRegistersTheAccount() throws Exception {
        int guest = SocialManager2.getInstance().getAccountId();
        activity.findViewById(R.id.setting_logout).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        JobTestSupport.waitUntil(() -> login.getWindow().getDecorView().isAttachedToWindow(), 5000);
        login.findViewById(R.id.login_dialog_btn_google).performClick();
        JobTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        // what Google's sign-in activity hands back
        JsonObject account = new JsonObject();
        account.addProperty("id", "g-4711");
        account.addProperty("displayName", "Kiran Rao");
        account.addProperty("email", "kiran@example.com");
        account.addProperty("expirationTime", Long.MAX_VALUE / 1000);
        account.addProperty("obfuscatedIdentifier", "g-4711");
        account.add("grantedScopes", new JsonArray());
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);

        JobTestSupport.waitUntil(() -> SocialManager2.getInstance().isThirdPartyLogin(), 10000);
        int id = SocialManager2.getInstance().getAccountId();
        assertTrue(id != guest);
        JsonObject user = JobTestSupport.get(server, "Fenravo/userhomepage/" + id).getAsJsonObject();
        assertEquals("Kiran Rao", user.get("nickName").getAsString());
        assertEquals(activity.getString(R.string.setting_logout), text(R.id.logout_text));
    }

    @Test
    public void sharingAPictureToWhatsAppSendsTheDownloadedFileWithTheInviteLinkAndCountsTheShare() throws Exception {
        installWhatsApp();
        int id = SocialManager2.getInstance().getAccountId();
        String inviteUrl = JobTestSupport.get(server, "Fenravo/user/invite/url?accountId=" + id)
                .getAsJsonObject().get("inviteUrl").getAsString();

        JokeShareDialog dialog = new JokeShareDialog.Builder(activity).bindItem(post(2)).build();
        dialog.show();
        dialog.findViewById(R.id.share_whatsapp).performClick();

        JobTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sunset over the bay"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(inviteUrl));
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("sunset.png", picture.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(picture)) {
            assertTrue(in.read() >= 0);
        }
        JobTestSupport.waitUntil(() -> shareReported(id, 2), 5000);
    }

    @Test
    public void aShareWhoseDownloadFailsTakesItsProgressDown() throws Exception {
        installWhatsApp();
        FenravoItem item = post(2);
        item.previewUrlExcludingBpg = server.getBaseUrl() + "files/missing.png";

        JokeShareDialog dialog = new JokeShareDialog.Builder(activity).bindItem(item).build();
        dialog.show();
        dialog.findViewById(R.id.share_whatsapp).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof HorizontalProgressDialog);
        JobTestSupport.waitUntil(() -> !progress.isShowing(), 10000);
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    private static boolean shareReported(int accountId, int fenravoId) {
        for (JsonElement e : server.received("useraction/action")) {
            JsonObject action = e.getAsJsonObject();
            if (action.get("accountId").getAsInt() == accountId && action.get("fenravoId").getAsInt() == fenravoId
                    && action.get("actionType").getAsInt() == 3) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sharingTheAppToGooglePlusFromSettingsHandsItsLinkToGooglePlus() throws Exception {
        activity.findViewById(R.id.setting_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = dialog.findViewById(R.id.social_share_rv_list);
        JobTestSupport.waitUntil(() -> apps.getChildCount() == 3, 5000);
        apps.getChildAt(1).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=in.fenravo"));
    }

    @Test
    public void sharingTheAppToFacebookFromSettingsOpensFacebooksShareDialog() throws Exception {
        // the Facebook SDK starts from its provider, as on a device (Robolectric starts no
        // provider), and runs its background work nowhere: Facebook's servers are not reached
        FacebookSdk.setExecutor(task -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class, "in.fenravo.FacebookInitProvider");

        // INTERNET is granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity.findViewById(R.id.setting_share).performClick();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.social_share_rv_list);
        JobTestSupport.waitUntil(() -> apps.getChildCount() == 3, 5000);
        apps.getChildAt(0).performClick();

        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void dislikingALabelHidesItsPostsForTheUser() throws Exception {
        int id = SocialManager2.getInstance().getAccountId();
        FenravoItemLayout card = new FenravoItemLayout(activity);
        card.onCardShown(0, post(1), false, false, 0);
        card.findViewById(R.id.injoyitem_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.label1_group).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        JobTestSupport.waitUntil(() -> "Has removed this Fenravo".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // label 101 holds posts 1, 4 and 5: none of them is served to this user any more
        assertEquals(0, JobTestSupport.get(server, "Fenravo/detail/listbylabelId/101/" + id + "/1/20")
                .getAsJsonArray().size());
    }

    @Test
    public void aRefreshedFcmTokenIsRegisteredWithTheServer() throws Exception {
        JobTestSupport.restartFirebase();
        // the token Firebase keeps for this app, as its instance-id service stores it
        JsonObject token = new JsonObject();
        token.addProperty("token", "fcm-token-1");
        token.addProperty("appVersion", "1");
        token.addProperty("timestamp", System.currentTimeMillis());
        activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + activity.getString(R.string.gcm_defaultSenderId) + "|*", token.toString()).commit();

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        JobTestSupport.waitUntil(() -> "fcm-token-1".equals(
                PrefsUtils.getString(activity, "fenravo_prefs", "fcm_token", "")), 5000);
        Field tokens = FenravoServer.class.getDeclaredField("fcmTokens");
        tokens.setAccessible(true);
        assertTrue(((Set<?>) tokens.get(server)).contains("fcm-token-1"));
    }

    @Test
    public void anFcmNotificationIsShownWithItsIconAndOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Festival week");
        data.putString("gcm.n.body", "The best festival pictures of the week");
        data.putString("gcm.n.icon", server.getBaseUrl() + "files/sunset.png");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Festival week", shadowOf(shown).getContentTitle().toString());
        assertEquals("The best festival pictures of the week", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.extras.get(Notification.EXTRA_LARGE_ICON));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FenravoActivity.class.getName(), open.getComponent().getClassName());
    }

    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
