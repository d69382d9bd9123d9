package in.fenravo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.utils.StoragePaths;
import pub.devrel.easypermissions.RationaleDialogFragment;
import stubs.server.FenravoServer;

/** Jobs 4-6: a post's detail with its comments, one comment with its replies, the full-screen card. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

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
        Screens.signIn(1003, "Meera");
    }

    /** Opens a post as the lists and the messages do and waits for its seed comment. */
    private FenravoDetailActivity openPost(int fenravoId, String text, String comment) throws Exception {
        FenravoDetailActivity detail = Screens.open(FenravoDetailActivity.class,
                new Intent().putExtra("enter_mode", 2).putExtra("fenravo_id", fenravoId));
        String shown = Screens.waitFor(detail, comment);
        assertTrue(shown, shown.contains(text));
        return detail;
    }

    private FenravoDetailActivity openSunset() throws Exception {
        return openPost(2, "Sunset over the bay", "Where was this taken?");
    }

    @Test
    public void theDetailShowsThePostWithItsCommentsAndSendsANewOne() throws Exception {
        FenravoDetailActivity detail = openSunset();
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText("Near the old lighthouse");
        detail.findViewById(R.id.comment_post_comment).performClick();
        Screens.waitFor(detail, "Near the old lighthouse");
        String comments = Screens.get(server, "Fenravo/comment/list/2/1003/1/10", a -> a.contains("Near the old lighthouse"));
        assertTrue(comments, comments.contains("Near the old lighthouse"));
    }

    @Test
    public void aCommentOpensWithItsRepliesAndTakesAReply() throws Exception {
        Screens.click(openPost(1, "school ahead, go slow.", "Ha! Going to use this tomorrow."),
                "Ha! Going to use this tomorrow.");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentDetailActivity comment = Screens.open(CommentDetailActivity.class, started);
        String shown = Screens.waitFor(comment, "Ha! Going to use this tomorrow.");
        assertTrue(shown, shown.contains("Ravi"));
        ((EditText) comment.findViewById(R.id.comment_edit_text)).setText("Trying it on Monday");
        comment.findViewById(R.id.comment_post_comment).performClick();
        Screens.waitFor(comment, "Trying it on Monday");
        String comments = Screens.get(server, "Fenravo/comment/list/1/1003/1/10", a -> a.contains("\"replyCount\":1"));
        assertTrue(comments, comments.contains("\"replyCount\":1"));
    }

    @Test
    public void thePictureOpensFullScreenAndSaves() throws Exception {
        FenravoDetailActivity detail = openSunset();
        detail.findViewById(R.id.injoyitem_poster).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowFenravoCardActivty card = Screens.open(ShowFenravoCardActivty.class, started);
        ImageView picture = card.findViewById(R.id.fenravo_show_media);
        JobTestSupport.waitUntil(() -> picture.getDrawable() != null, 5000);
        card.findViewById(R.id.fenravo_photo_save).performClick();
        // Without the permission Save asks the system for it. After a "Deny" (the system then lets the
        // app tell why) the next Save shows EasyPermissions' rationale, whose OK asks again; the grant
        // comes back as the system's result.
        ShadowActivity.PermissionsRequest denied = shadowOf(card).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied.requestedPermissions);
        shadowOf(card.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        card.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        card.findViewById(R.id.fenravo_photo_save).performClick();
        Screens.idle();
        DialogFragment rationale = (DialogFragment) card.getFragmentManager().findFragmentByTag(RationaleDialogFragment.TAG);
        ((AlertDialog) rationale.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(card).getLastRequestedPermission();
        assertNotSame(denied, request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        card.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        JobTestSupport.waitUntil(() -> new File(StoragePaths.publicFenravoDir, "sunset.png").isFile(), 5000);
    }

    @Test
    public void aPostHandedOnInAParcelKeepsItsFlagsAndFavourites() {
        // as an Intent or a saved state carries it between screens
        FenravoItem item = new FenravoItem();
        item.isVerified = item.isAnonymous = item.isFollow = true;
        item.favoriteCount = 3;
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FenravoItem copy = FenravoItem.CREATOR.createFromParcel(parcel);
        for (FenravoItem each : new FenravoItem[]{item, copy}) {
            assertTrue(each.isVerified && each.isAnonymous && each.isFollow && each.favoriteCount == 3);
        }
    }
}
