package in.fenravo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import in.fenravo.JobTestSupport;
import in.fenravo.R;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.fakebook.FakeCardActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.ui.report.FenravoReportActivity;
import in.fenravo.ui.review.FenravoReviewActivity;
import in.fenravo.utils.StoragePaths;
import stubs.server.FenravoServer;

/** Jobs 19, 20, 22, 23 and 25: review, report, contribute with an upload, photo edit, fake-book templates. */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {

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
        Screens.signIn(1001, "Asha");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theReviewShowsOthersPostsAndSendsAPass() throws Exception {
        // from its entry on the signed-in user's own page of the Me tab
        FenravoActivity main = Screens.open(FenravoActivity.class, new Intent());
        main.findViewById(R.id.tab_me).performClick();
        Screens.idle();
        main.findViewById(R.id.toolbar_review).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FenravoReviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001, started.getIntExtra("account_id", 0));
        FenravoReviewActivity review = Screens.open(FenravoReviewActivity.class, started);
        Screens.waitFor(review, "The garden after the rain");
        review.findViewById(R.id.review_pass).performClick();
        String left = Screens.get(server, "Fenravo/detail/listreview/1001/0/10",
                a -> a.contains("vacuum cleaner") && !a.contains("The garden after the rain"));
        assertTrue(left, left.contains("vacuum cleaner") && !left.contains("The garden after the rain"));
    }

    @Test
    public void aReportReachesTheServer() throws Exception {
        // as the share dialog and the review menu start it
        FenravoReportActivity report = Screens.open(FenravoReportActivity.class, new Intent().putExtra("fenravo_id", 3));
        Screens.click(report, "Spam");
        Screens.click(report, "Send");
        JobTestSupport.waitUntil(() -> server.received("Fenravo/complain/create").size() == 1, 5000);
        assertTrue(server.received("Fenravo/complain/create").get(0).toString().contains("\"fenravoId\":\"3\""));
    }

    @Test
    public void aSharedPictureIsUploadedAndPosted() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
        ContributeActivity contribute = Screens.open(ContributeActivity.class, send);
        Screens.click(contribute, "Edit");
        ((EditText) contribute.findViewById(R.id.injoyitem_summary)).setText("Kite over the beach");
        Screens.click(contribute, "Post");
        String found = Screens.get(server, "Fenravo/detail/list/search?accountId=1001&summary=Kite&pageNo=1&pageSize=10",
                a -> a.contains("Kite over the beach"));
        assertTrue(found, found.contains("Kite over the beach") && found.contains(server.getBaseUrl() + "files/"));

        // a post the server refuses (an account it doesn't know) is reported after the screen moved on
        Screens.signIn(1009, "Nobody");
        contribute = Screens.open(ContributeActivity.class, send);
        Screens.click(contribute, "Edit");
        ((EditText) contribute.findViewById(R.id.injoyitem_summary)).setText("Kite at dusk");
        Screens.click(contribute, "Post");
        String failed = contribute.getString(R.string.send_fail);
        JobTestSupport.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void anEditedPhotoIsSavedAndHandedBack() throws Exception {
        File photo = photo();
        // as the camera and the contribute screen start it
        PhotoEditActivity edit = Screens.open(PhotoEditActivity.class, new Intent().putExtra("photo_path", photo.getPath()));
        // the first template of the server's first group: a sticker style with a bottom caption
        JobTestSupport.waitUntil(() -> edit.findViewById(R.id.sub_recycler) != null
                && ((RecyclerView) edit.findViewById(R.id.sub_recycler)).getChildCount() > 0, 5000);
        ((RecyclerView) edit.findViewById(R.id.sub_recycler)).getChildAt(0).performClick();
        Screens.idle();
        ((EditText) edit.findViewById(R.id.bottom_text)).setText("Kite day");
        edit.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(1, result.getIntExtra("photo_edit_status", 0));
        File saved = new File(result.getStringExtra("photo_path"));
        assertTrue(saved.isFile() && !saved.equals(photo));
    }

    @Test
    public void aFakeBookTemplateIsFilledAndSaved() throws Exception {
        FakeCardActivity cards = Screens.open(FakeCardActivity.class, new Intent().putExtra("title", "Chats")
                .putExtra("label_id", 1).putExtra("is_custom", 0));
        Screens.waitFor(cards, "Group chat");
        Screens.click(cards, "Group chat");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FakeTempletActivity templet = Screens.open(FakeTempletActivity.class, started);
        Screens.waitFor(templet, "Make it");
        // each text field (the title, the message) writes into its own slot on the picture
        ViewGroup fields = templet.findViewById(R.id.templet_edit_group);
        ((EditText) fields.getChildAt(0).findViewById(R.id.frame_edit_text)).setText("Picnic crew");
        ((EditText) fields.getChildAt(1).findViewById(R.id.frame_edit_text)).setText("Bring the kite");
        View preview = templet.findViewById(R.id.preview_group);
        JobTestSupport.waitUntil(() -> Screens.texts(preview).contains("[Picnic crew][Bring the kite]"), 5000);
        Screens.click(templet, "Make it");
        Screens.waitFor(templet, "Done");
        File[] saved = new File(StoragePaths.publicFenravoDir).listFiles((dir, name) -> name.startsWith("Fakebook_"));
        assertEquals(1, saved.length);
    }
}
