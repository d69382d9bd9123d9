/*
 * Full-screen viewer for a list of saved media paths passed in the launching intent, paged through
 * MediaPagerAdapter. start and startSingle pack the position, the path list and an optional hide
 * flag. onCreate builds the views first, then loadIntentData reads those extras, hands the list to
 * the adapter and jumps to the requested page. A page listener tracks the current and previous
 * index so that leaving a video page stops playback. The buttons share, share to one fixed app
 * package, or delete the file at currentPosition; deleting rebuilds the pages and closes the
 * viewer once the list is empty.
 */
package in.fenravo.ui.userSave;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JcPlayerManager;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * Show media for user save images. Support image, gif image, video.
 */
public class ShowMediaActivity extends BaseActivity implements View.OnClickListener {

    private PhotoViewPager viewPager;
    private MediaPagerAdapter mediaAdapter;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView whatsappButton;
    /**
     * Index into mediaPaths of the page the share and delete actions act on. It is set from the
     * intent and afterwards by onPageSelected.
     */
    private int currentPosition;
    /**
     * Index of the page shown before the latest selection, used only to find a video to stop.
     */
    private int previousPosition;
    /**
     * The intent's list. The adapter holds this same object, so removals here also change the
     * pager's data.
     */
    private ArrayList<String> mediaPaths;

    /**
     * These extra keys must match the ones loadIntentData reads, and position is an index into
     * mediaPathList.
     */
    public static void start(Context context, ArrayList<String> mediaPathList, int position) {
        Intent intent = new Intent(context, ShowMediaActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("media_path_list", mediaPathList);
        context.startActivity(intent);
    }

    /**
     * Wraps one path in a list at position 0 and sets the hide flag, which in loadIntentData hides
     * the delete button as well as both share buttons.
     */
    public static void startSingle(Context context, String path) {
        Intent intent = new Intent(context, ShowMediaActivity.class);
        intent.putExtra("position", 0);
        ArrayList<String> mediaList = new ArrayList<>();
        mediaList.add(path);
        intent.putStringArrayListExtra("media_path_list", mediaList);
        //No media share for single media
        intent.putExtra("hide_media_share", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's creation time to the performance library's app start trace
        // before the base class runs. onStart and onResume do the same for their stages.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.userSave.ShowMediaActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media);
        // initViews must come first, because loadIntentData touches the buttons and the adapter it
        // creates.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        setSkinBars("", "");
        setViewPaddingForBars(findViewById(R.id.media_root), false, true);

        viewPager = (PhotoViewPager) findViewById(R.id.media_viewpager);
        mediaAdapter = new MediaPagerAdapter(this);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(mediaAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old value is shifted before being overwritten. For example, moving from page
                // 1 to 2 leaves previousPosition 1 and currentPosition 2.
                previousPosition = currentPosition;
                currentPosition = position;
                Logger.d((Object) ("onPageSelected position:" + currentPosition + " mPrePosition:" + previousPosition));
                // The size check keeps the lookup in range once the list has shrunk. For example,
                // after the last of three entries is deleted, a following selection can see
                // previousPosition 2 while the list holds only 2 entries.
                if (previousPosition < mediaPaths.size() && MediaFile.resolveMediaType(mediaPaths.get(previousPosition), -1) == 5) {
                    // pause the video of the page that was left
                    mediaAdapter.pauseVideo(mediaPaths.get(previousPosition));
                }

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        deleteButton = (ImageView) findViewById(R.id.media_delete);
        deleteButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.media_share);
        shareButton.setOnClickListener(this);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp_share);
        whatsappButton.setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to page 0 when the extra is missing.
            currentPosition = intent.getIntExtra("position", 0);
            mediaPaths = intent.getStringArrayListExtra("media_path_list");
            boolean hideShare = intent.getBooleanExtra("hide_media_share", false);
            if (hideShare) {
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                whatsappButton.setVisibility(View.GONE);
            }
            // The list is set before notifyDataSetChanged so the pager knows the page count.
            // setCurrentItem comes last so the requested index already exists.
            mediaAdapter.setMediaPaths(mediaPaths);
            mediaAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_delete:
                deleteCurrentMedia();
                break;
            case R.id.media_share:
                shareMedia();
                break;
            case R.id.whatsapp_share:
                shareToWhatsApp();
                break;
            default:
                break;
        }
    }
    /**
     * Sends the current file plus an invite text straight to the app package set below, without a
     * chooser.
     */
    private void shareToWhatsApp() {
        Uri photoUri;
        String mediaPath = mediaPaths.get(currentPosition);
        File mediaFile = new File(mediaPath);
        // From Android N on, passing a file URI to another app throws FileUriExposedException, so
        // a FileProvider content URI is used instead. Its authority must match a provider declared
        // for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             photoUri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileProvider", mediaFile);
        } else {
            photoUri = Uri.fromFile(mediaFile);
        }
        StringBuilder shareText = new StringBuilder();
        shareText.append("Fenravo More Fun, Get More Money. Fenravo-Funniest Indian App: ");
        UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(this);
        // The user's invite link is preferred. With no user info or an empty link, a store listing
        // link built from the package name and account id is appended instead.
        if (userInfo != null && !userInfo.getInviteUrl().isEmpty()) {
            shareText.append(userInfo.getInviteUrl());
        } else {
            shareText.append("https://play.google.com/store/apps/details?id=");
            shareText.append(getPackageName());
            shareText.append("&referrer=utm_source%3Duid");
            shareText.append(String.valueOf(SocialManager2.getInstance().getAccountId()));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        shareIntent.setType(MediaFile.resolveMediaType(mediaPath, -1) == 5 ? "video/*" : "image/*");
        shareIntent.setPackage("com.whatsapp");
        startActivity(shareIntent);
    }
    /**
     * Uses the same URI choice as shareToWhatsApp, but sends no text and goes through the system
     * chooser so the user picks the target app.
     */
    private void shareMedia() {
        Uri photoUri;
        String mediaPath = mediaPaths.get(currentPosition);
        File mediaFile = new File(mediaPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileProvider", mediaFile);
        } else {
            photoUri = Uri.fromFile(mediaFile);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.setType(MediaFile.resolveMediaType(mediaPath, -1) == 5 ? "video/*" : "image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
    }

    private void deleteCurrentMedia() {
        // Guards against a null list and an index past the end; either case only logs an error.
        if (mediaPaths != null && currentPosition < mediaPaths.size()) {
            String filePath = mediaPaths.get(currentPosition);
            File file = new File(filePath);
            // The file is deleted from disk before the entry is removed and the pages rebuilt.
            boolean existed = file.exists();
            // A missing file counts as already gone: its entry is still removed, but no scan or
            // toast follows. An existing file that cannot be deleted returns before the list
            // changes, so the list and the disk stay in step.
            if (existed && !file.delete()) {
                Logger.e("deleteMedia failed, " + file);
                return;
            }
            mediaPaths.remove(currentPosition);
            // mediaPaths is already the adapter's list. Setting it again and notifying makes every
            // page rebuild through getItemPosition.
            mediaAdapter.setMediaPaths(mediaPaths);
            mediaAdapter.notifyDataSetChanged();
            Logger.d((Object) ("deleteMedia: " + file));

            if (existed) {
                AppUtils.notifyMediaScanner(this, file);// Notify media scanner
                Toast.makeText(this, "Delete success", Toast.LENGTH_SHORT).show();
            }
            // With nothing left to show, the viewer closes, and the grid fragment reloads from
            // disk in its onResume.
            if (mediaPaths.size() == 0) {
                finish();
            }
        } else {
            Logger.e("deleteMedia size error, " + currentPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any current player before leaving, so playback does not outlive the activity.
        if (JcPlayerManager.getCurrentPlayer() != null) {
            JCVideoPlayer.releaseAllVideos();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.userSave.ShowMediaActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.userSave.ShowMediaActivity");
        super.onStart();
    }
}
