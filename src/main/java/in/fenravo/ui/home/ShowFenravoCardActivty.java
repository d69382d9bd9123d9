/*
 * Shows one card full screen and lets the user save or share its media. The static starters put
 * the card, an optional poster rectangle, a page index and a tab value into the intent. onCreate
 * looks the views up, then initData reads those extras back and picks a layout by fenravoType: a
 * single PhotoView for types 2 and 4, or, for types 7, 8, 10 and 11, a ViewPager of
 * PhotoItemHolder pages followed by an ad page when one is available. The URL arrays, labels,
 * currentIndex and showBottom are shared by the adapter, the page listener, the holders and the
 * save and share paths. A page change activates the new holder and deactivates the old one, which
 * decides whether a GIF or MP4 plays or a still cover is shown.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.jcodecraeer.xrecyclerview.LoadingIndicatorView;

import com.orhanobut.logger.Logger;
import pub.devrel.easypermissions.EasyPermissions;
import com.alsatec.fineadsdk.f.FineAdEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Extends BaseActivity, whose onPermissionGranted hook is overridden below and whose
 * getContentView supplies the view for save-result dialogs.
 */
public class ShowFenravoCardActivty extends BaseActivity {
    /**
     * Request code passed to EasyPermissions; onPermissionGranted retries the save only when this
     * code comes back.
     */
    private static final int STORAGE_REQUEST = 102;
    private PhotoView mediaView;
    private Context context;
    /**
     * Read from the fenravo_share_poster_size extra when a type 3 or 4 card is sized;
     * startWithPoster is the starter here that puts that extra.
     */
    private Rect posterSize;
    private LoadingIndicatorView progressView;
    private FenravoItem fenravoItem;
    /**
     * Inflated at most once, into photoPager; a non-null photoPager marks that the stub has
     * already been replaced.
     */
    private ViewStub multiPhotoStub;

    private PhotoViewPager photoPager;
    private CardPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private RelativeLayout bottomBar;
    private ImageView saveButton;
    private ImageView fbButton;
    private ImageView whatsappButton;
    private TextView multiText;
    /**
     * Same -100 default as the "fenravo_tab" extra read in initData; it is passed unchanged to
     * the statistics calls.
     */
    private int tabIndex = -100;
    /**
     * Selected pager position. Only onPageSelected changes it, after swapping the active holders,
     * and the save, share and tracking paths read it to pick an entry of originalUrls.
     */
    private int currentIndex = 0;

    /**
     * The three arrays are indexed by the same page position. They start empty, so the adapter
     * reports no photo pages until initData fills them.
     */
    private String[] displayUrls = new String[0];
    private String[] coverUrls = new String[0];
    private String[] originalUrls = new String[0];
    /**
     * Holds subtitles only for type 11 cards; for other types it stays empty, so the page counter
     * shows no name.
     */
    private List<String> labels = new ArrayList<>();

    /**
     * Puts the card and poster rectangle into the intent; fitVideoView and resizePhotoView read
     * the rectangle back for types 3 and 4. No page index or tab extra is set, so initData falls
     * back to index 0 and tab -100.
     */
    public static void startWithPoster(Activity activity, FenravoItem fenravoItem,
                                       View view, Rect poster) {
        Intent intent = new Intent(activity, ShowFenravoCardActivty.class);
        intent.putExtra("fenravo_item", fenravoItem);
        intent.putExtra("fenravo_share_poster_size", poster);
        activity.startActivity(intent);
    }

    /**
     * Opens the pager at page index for tab tabIndex, then records the click with StatisticsHelper
     * after the activity has been started.
     */
    public static void startWithIndex(Context context, FenravoItem fenravoItem, int index, int tabIndex) {
        Intent intent = new Intent(context, ShowFenravoCardActivty.class);
        intent.putExtra("fenravo_item", fenravoItem);
        // Type 11 media goes in its own extra and is written back over mediaList in initData.
        if (fenravoItem.fenravoType == 11) {
            intent.putParcelableArrayListExtra("fenravo_sub_media", fenravoItem.mediaList);
        }
        intent.putExtra("fenravo_multiple_index", index);
        intent.putExtra("fenravo_tab", tabIndex);
        context.startActivity(intent);
        StatisticsHelper.trackMultipleClick(context, fenravoItem.fenravoId, index, tabIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppStartTrace timestamps here and in onStart and onResume are taken before the
        // matching super call runs.
        AppStartTrace.setLauncherActivityOnCreateTime(ShowFenravoCardActivty.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        // Holds the activity itself; the share buttons cast it to Activity, and photo pages
        // inflate their layouts from it.
        context = this;
        setContentView(R.layout.activity_show_fenravo_card);
        // initViews must run first, because initData uses the buttons, stub and views it
        // looks up.
        initViews();
        initData();
    }

    /**
     * Looks up the shared views and gives the three bottom-bar buttons one click listener.
     * bottomBarClickListener is a field initialiser, so it is already set when this runs.
     */
    private void initViews() {
        setSkinBars("", "");
        setViewPaddingForBars(findViewById(R.id.show_fenravo_card_root), false, true);
        mediaView = (PhotoView) findViewById(R.id.fenravo_show_media);
        progressView = (LoadingIndicatorView) findViewById(R.id.fenravo_show_progress);
        multiPhotoStub = (ViewStub) findViewById(R.id.viewstub_mulit_photo);
        bottomBar = (RelativeLayout) findViewById(R.id.fenravo_photo_bottomBar);
        saveButton = (ImageView) findViewById(R.id.fenravo_photo_save);
        saveButton.setOnClickListener(bottomBarClickListener);
        fbButton = (ImageView) findViewById(R.id.fenravo_photo_fb);
        fbButton.setOnClickListener(bottomBarClickListener);
        whatsappButton = (ImageView) findViewById(R.id.fenravo_photo_whatsapp);
        whatsappButton.setOnClickListener(bottomBarClickListener);
        multiText = (TextView) findViewById(R.id.multi_text);
    }

    /**
     * Reads the card from the intent and lays out the screen by fenravoType. Types 2 and 4 break out
     * of the switch into the single-image load below. Types 3 and 5 return without loading an
     * image, and the pager types and unknown types return too.
     */
    private void initData() {
        // Without an intent the screen stays exactly as setContentView inflated it.
        if (getIntent() == null)
            return;
        fenravoItem = getIntent().getParcelableExtra("fenravo_item");
        tabIndex = getIntent().getIntExtra("fenravo_tab", -100);
        // A tab value of -107 hides the save button and both share buttons at start, though
        // onPageSelected shows them again whenever a photo page is selected.
        if (tabIndex == -107) {
            saveButton.setVisibility(View.GONE);
            fbButton.setVisibility(View.GONE);
            whatsappButton.setVisibility(View.GONE);
        }
        if (fenravoItem.fenravoType == 11) {
            fenravoItem.mediaList = getIntent().getParcelableArrayListExtra("fenravo_sub_media");
        }
        if (fenravoItem == null) {
            finish();
        }

        switch (fenravoItem.fenravoType) {
            case 2:
                break;
            case 3: {
                mediaView.setVisibility(View.VISIBLE);
                fitVideoView(mediaView);
            }
            return;
            case 4: {
                resizePhotoView(mediaView);
            }
            break;
            case 5: {
                mediaView.setVisibility(View.GONE);
            }
            return;
            case 7:
            case 8:
            case 10:
            case 11: {
                mediaView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                if (photoPager == null) {
                    // On the first call the stub turns into the pager and the adapter is created
                    // with its ad, if any, so getCount counts the ad page from the start.
                    photoPager = (PhotoViewPager) multiPhotoStub.inflate();
                    pagerAdapter = new CardPagerAdapter();
                    // When getAd returns null, the adapter keeps a null adItem and pages only the
                    // photos.
                    FineAdEntity adEntity = AdBinder.getInstance(getApplicationContext()).getAd("0212", true);
                    if (adEntity != null)
                        pagerAdapter.setAdItem(adEntity);
                }
                if (fenravoItem.fenravoType == 11) {
                    // A null or empty media list leaves the arrays at their initial empty
                    // contents, so the pager then has no photo pages, at most the ad.
                    if (fenravoItem.mediaList != null && fenravoItem.mediaList.size() > 0) {
                        int size = fenravoItem.mediaList.size();
                        displayUrls = new String[size];
                        coverUrls = new String[size];
                        originalUrls = new String[size];
                        // labels is cleared and refilled with one entry per sub-item, so its index
                        // lines up with the three URL arrays.
                        labels.clear();
                        for (int i = 0; i < size; i++) {
                            // A sub-item of subType 3 with a non-empty MP4 URL uses that URL for
                            // display, and loadAsyncMedia plays it as video when it ends in .mp4;
                            // every other sub-item uses its preferred media URL.
                            if (fenravoItem.mediaList.get(i).getSubType() == 3
                                    && !TextUtils.isEmpty(fenravoItem.mediaList.get(i).getMediaUrlMp4())) {
                                displayUrls[i] = fenravoItem.mediaList.get(i).getMediaUrlMp4();
                            } else {
                                displayUrls[i] = fenravoItem.mediaList.get(i).getPreferredMediaUrl();
                            }
                            coverUrls[i] = fenravoItem.mediaList.get(i).getPreferredPreviewUrl();
                            originalUrls[i] = fenravoItem.mediaList.get(i).getMediaUrl();
                            labels.add(fenravoItem.mediaList.get(i).getSubTitle());
                        }
                    }
                } else {
                    // The comma-separated lists are matched by index, so mediaPreviewUrl and
                    // mediaUrlExcludingBpg need at least as many entries as mediaUrl for each page to
                    // find its cover and original URL.
                    displayUrls = fenravoItem.mediaUrl.split(",");
                    coverUrls = fenravoItem.mediaPreviewUrl.split(",");
                    originalUrls = fenravoItem.mediaUrlExcludingBpg.split(",");
                }
                // The adapter is attached only after the arrays are filled, because getCount and
                // getPhotoCount read displayUrls.length.
                photoPager.setAdapter(pagerAdapter);
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // pages past the photos show the ad, which has no counter or share buttons
                        if (position < pagerAdapter.getPhotoCount()) {
                            // getPhotoCount caps at 9, so position + 1 is always one digit and the
                            // span over characters 0 to 1 styles exactly the current page number.
                            // For position 2 of five photos the text is "3/5", followed by a space
                            // and the label for type 11.
                            String text = String.format("%s/%s", position + 1, pagerAdapter.getPhotoCount());
                            String name = "";
                            if (fenravoItem.fenravoType == 11
                                    && labels.size() > position) {
                                name = " " + labels.get(position);
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(text + name);
                            TextAppearanceSpan redSpan = new TextAppearanceSpan(
                                    getApplicationContext(),
                                    R.style.textStyle0);
                            builder.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            multiText.setText(builder);
                            saveButton.setVisibility(View.VISIBLE);
                            fbButton.setVisibility(View.VISIBLE);
                            whatsappButton.setVisibility(View.VISIBLE);
                        } else {
                            multiText.setText("");
                            saveButton.setVisibility(View.GONE);
                            fbButton.setVisibility(View.GONE);
                            whatsappButton.setVisibility(View.GONE);
                        }
                        // Selecting any page, the ad page included, shows the bottom bar again and
                        // resets showBottom, so the next photo tap hides it.
                        bottomBar.setVisibility(View.VISIBLE);
                        showBottom=true;
                        // The new page is activated before the old one is deactivated, and
                        // currentIndex is updated only after both calls, so the old position is
                        // still available for the second call.
                        if (position != currentIndex) {
                            updateMultiViewState(true, position);
                            updateMultiViewState(false, currentIndex);
                            currentIndex = position;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                photoPager.addOnPageChangeListener(pageChangeListener);
                // Defaults to 0 when the intent has no index extra, as with startWithPoster.
                int index = getIntent().getIntExtra("fenravo_multiple_index", 0);
                photoPager.setCurrentItem(index);
                // The 200 ms delay lets the pager build its pages first. updateMultiViewState
                // finds a page by its tag and does nothing when no view carries it yet.
                if (index >= 0) {
                    photoPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int position = photoPager.getCurrentItem();
                            // Repeats the onPageSelected counter for whichever page is current
                            // after the delay, then activates that page. This activation can start
                            // a GIF on the starting page, which may never get a page-selected
                            // event.
                            String text = String.format("%s/%s", position + 1, pagerAdapter.getPhotoCount());
                            String name = "";
                            if (fenravoItem.fenravoType == 11
                                    && labels.size() > position) {
                                name = " " + labels.get(position);
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(text + name);
                            TextAppearanceSpan redSpan = new TextAppearanceSpan(
                                    getApplicationContext(),
                                    R.style.textStyle0);
                            builder.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            multiText.setText(builder);
                            updateMultiViewState(true, position);
                        }
                    }, 200);
                }
            }
            return;
            default:
                return;
        }
        // single image cards
        mediaView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // The progress view stays visible until imageLoadListener reports success or failure.
        ImageLoader.loadHighLevelBitmap(getApplicationContext(), mediaView, fenravoItem.mediaUrl,
                imageLoadListener, 0, 0);
    }

    /**
     * Photo pages run from 0 to getPhotoCount() - 1 and are built by PhotoItemHolder; one more
     * last page shows the ad when adItem is set. Each page view carries its position and its
     * holder as tags, so updateMultiViewState can find both.
     */
    private class CardPagerAdapter extends PagerAdapter {
        private FineAdEntity adItem;

        public void setAdItem(FineAdEntity adItem) {
            this.adItem = adItem;
        }

        @Override
        public int getCount() {
            // At most 9 photo pages are shown. With 12 URLs and an ad, getCount is 9 + 1 = 10, and
            // the URLs past the ninth are never paged.
            int count = Math.min(9, displayUrls.length);
            if (adItem != null) {
                count += 1;
            }
            return count;
        }

        public int getPhotoCount() {
            return Math.min(9, displayUrls.length);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            PhotoItemHolder holder = new PhotoItemHolder();
            View view = null;
            if (position < getPhotoCount()) {
                // The GIF check reads originalUrls at the page index, so that array needs an entry
                // for every photo page. A GIF page starts on its cover URL rather than its display
                // URL.
                boolean isGif = originalUrls[position].endsWith(".gif");
                // Photo pages inflate from the activity context, while the ad page uses the
                // application context.
                view = holder.createPhotoView(context, isGif, position);
                container.addView(view, lp);
            } else {
                view = holder.createAdView(getApplicationContext(), adItem, position);
                container.addView(view, lp);
            }
            // findViewWithTag compares tags with equals, so the boxed Integer set here matches the
            // int position passed later. The second tag gives access to that page's holder and its
            // state.
            view.setTag(position);
            view.setTag(R.id.multi_photo_item, holder);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is its own view, in line with isViewFromObject. Its holder goes with it,
            // so a page built again later gets a fresh holder with loaded and active both false.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Whether the bottom bar is shown. A tap on any photo flips it, and onPageSelected sets it
     * back to true.
     */
    private boolean showBottom=true;
    /**
     * Forwards to setActive on the holder of the page view tagged with position. Pages the pager
     * has destroyed or not yet built have no view, so the call is dropped for them.
     */
    private void updateMultiViewState(boolean actived, int position) {
        View view = photoPager.findViewWithTag(position);
        Logger.i("updateMultiViewState, postion:" + position + ", show:" + actived);
        if (view != null) {
            PhotoItemHolder holder = (PhotoItemHolder) view
                    .getTag(R.id.multi_photo_item);
            if (holder != null) {
                holder.setActive(actived);
            }
        }
    }

    /**
     * Sets the view to screen width and scales the height by the poster's height-to-width ratio,
     * capped at the panel height. For a 1080 px screen and a 600x400 poster, height = 1080 / 600 *
     * 400 = 720, unless the panel is shorter.
     */
    private void fitVideoView(View view) {
        posterSize = getIntent().getParcelableExtra("fenravo_share_poster_size");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = AppUtils.getScreenWidth();
        params.height = (int) (1.0f * params.width / (posterSize.width() * 1.0f) * posterSize.height());
        params.height = Math.min(params.height, AppUtils.getPanelHeight());
        view.setLayoutParams(params);
    }

    /**
     * Uses the same width and aspect-ratio height as fitVideoView but has no cap. For example, a
     * 1080 px screen with a 500x1000 poster gives a height of 2160.
     */
    private void resizePhotoView(View view) {
        posterSize = getIntent().getParcelableExtra("fenravo_share_poster_size");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = AppUtils.getScreenWidth();
        params.height = (int) (1.0f * params.width / (posterSize.width() * 1.0f) * posterSize.height());
        Logger.d("resizePhotoView params width:" + params.width + " height:" + params.height);
        view.setLayoutParams(params);
    }

    public void rootLayouClick(View view) {
    }

    /**
     * Used only by the single-image load in initData; both outcomes just hide the page-wide
     * progress view.
     */
    private ImageLoader.ImageCallback imageLoadListener = new ImageLoader.ImageCallback() {
        @Override
        public void onImageFailed() {
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onImageReady(Rect rect, Object drawable) {
            progressView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays open; otherwise it
        // closes as usual.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player whenever the activity pauses, so no page video keeps playing
        // behind another screen.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.clearCachedDrawable();
    }

    /**
     * Must list the same types as the pager case in initData. The save, share and tracking paths
     * use it to decide whether currentIndex picks an entry of originalUrls.
     */
    private boolean isMultiPhotoType() {
        return 7 == fenravoItem.fenravoType
                || 8 == fenravoItem.fenravoType
                || 10 == fenravoItem.fenravoType
                || 11 == fenravoItem.fenravoType;
    }

    /**
     * Pager cards share the current page's original URL; other cards use previewUrlExcludingBpg and
     * mediaUrlExcludingBpg.
     */
    private ShareInfo buildShareInfo() {
        ShareInfo info = new ShareInfo();
        info.setFenravoID(fenravoItem.fenravoId);
        info.setContent(fenravoItem.summary);
        if (isMultiPhotoType()) {
            // currentIndex is a photo position here, because the share buttons are hidden while
            // the ad page is selected.
            info.setImageUrl(originalUrls[currentIndex]);
            info.setSaveImageUrl(originalUrls[currentIndex]);
            Logger.d("getShareInfo url:" + originalUrls[currentIndex]);
        } else {
            info.setImageUrl(fenravoItem.previewUrlExcludingBpg);
            info.setSaveImageUrl(fenravoItem.mediaUrlExcludingBpg);
        }
        info.setFenravoType(fenravoItem.fenravoType);
        info.setTitle(fenravoItem.title);
        info.setLabels(fenravoItem.labelList);
        info.setAuthorId(fenravoItem.authorId);
        // The item-id link is used only when the logged-in account matches the author id; every
        // other case shares shareUrl.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            int accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
            if (info.getAuthorId() == accountId) {
                info.setUrl("http://www.share-app.example/invite.html?fenravo_id=" + info.getFenravoID());
            } else {
                info.setUrl(fenravoItem.shareUrl);
            }
        } else {
            info.setUrl(fenravoItem.shareUrl);
        }
        return info;
    }

    /**
     * For STORAGE_REQUEST this reruns checkPermissionAndSave, which now finds the permission
     * granted and saves. Other request codes are only logged.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        Logger.d("permissionGrant requestCode:" + requestCode);
        if (requestCode == STORAGE_REQUEST) {
            checkPermissionAndSave();
        }
    }

    /**
     * A new ShareInfo is built on each tap, so it reflects the page selected at that moment. The
     * two share buttons pass 1 and 4 as the share target.
     */
    private View.OnClickListener bottomBarClickListener = view -> {
        switch (view.getId()) {
            case R.id.fenravo_photo_fb:
                SocialManager2.getInstance().share(
                        (Activity) context,
                        1,
                        buildShareInfo());
                break;
            case R.id.fenravo_photo_save:
                checkPermissionAndSave();
                break;
            case R.id.fenravo_photo_whatsapp:
                SocialManager2.getInstance().share(
                        (Activity) context,
                        4,
                        buildShareInfo());
                break;
        }
    };

    /**
     * Pager cards save the current page; other cards save mediaUrlExcludingBpg.
     */
    private void checkPermissionAndSave() {
        // Without the permission it only asks for it; the save then happens in onPermissionGranted
        // once the permission is granted.
        boolean hasPermission = EasyPermissions.hasPermissions(this, AppConstants.storagePermissions);
        if (hasPermission) {
            if (isMultiPhotoType()) {
                savePhotoAt(currentIndex);
            } else {
                saveImage(fenravoItem.mediaUrlExcludingBpg);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.permisison_request_msg),
                    STORAGE_REQUEST,
                    AppConstants.storagePermissions);
        }
    }

    /**
     * Names the file after the URL's last path segment and saves it into
     * StoragePaths.publicFenravoDir. The result dialog is shown on the main thread, and errors are
     * only logged. A null URL or null segment saves and tracks nothing.
     */
    private void saveImage(String url) {
        if (url != null) {
            String fileName = AppUtils.getLastPathSegment(url);
            if (fileName != null) {
                // .bpg images are stored with a .jpg extension
                if (fileName.endsWith(".bpg")) {
                    // Dropping the last three characters keeps the dot, so "abc.bpg" becomes
                    // "abc.jpg". Only the local file name changes; the download still uses the
                    // .bpg URL.
                    fileName = fileName.substring(0, fileName.length() - 3) + "jpg";
                }
                final String finalName = fileName;
                ImageLoader.saveImage(App.getInstance().getApplicationContext(),
                        url, StoragePaths.publicFenravoDir, fileName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file -> {
                            AppUtils.showSaveResultDialog(getContentView(), file.exists(), finalName);
                        }, e -> Logger.e(e, ""));
                // Both trackers run as soon as the save is started, not when it finishes, so they
                // count attempts whatever the outcome.
                trackShare(false);
                EventTracker.logDownloadImage(fenravoItem.fenravoId);
            }
        }
    }

    /**
     * Positions beyond originalUrls are ignored. URLs ending in .gif go to AppUtils.saveGif and
     * all others to savePhoto. Unlike saveImage, only the StatisticsHelper save is recorded, not
     * EventTracker.
     */
    private void savePhotoAt(int position) {
        if (position < originalUrls.length) {
            if (originalUrls[position].endsWith(".gif")) {
                AppUtils.saveGif(getContentView(), originalUrls[position], fenravoItem.fenravoId);
            } else {
                AppUtils.savePhoto(getContentView(), originalUrls[position], fenravoItem.fenravoId);
            }
            trackShare(false);
        }
    }

    /**
     * subIndex is -1 for single-image cards and currentIndex for pager cards. The flag picks
     * between the share statistic and the save statistic.
     */
    private void trackShare(boolean isShare) {
        int subIndex = -1;
        if (isMultiPhotoType()) {
            subIndex = currentIndex;
        }
        if (isShare) {
            StatisticsHelper.trackShareMedia(this, fenravoItem.fenravoId, subIndex, tabIndex);
        } else {
            StatisticsHelper.trackSaveMediaPosition(this, fenravoItem.fenravoId, subIndex, tabIndex);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ShowFenravoCardActivty.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ShowFenravoCardActivty.class.getCanonicalName());
        super.onStart();
    }

    /**
     * Holds one pager page's views and load state. loaded turns true once the still image arrives,
     * and active is true while the page is selected. A GIF page shows its cover first and starts
     * the animation when it is both loaded and active, or when its type icon is tapped;
     * onImageReady starts it only on Wi-Fi.
     */
    private class PhotoItemHolder implements ImageLoader.ImageCallback {
        private boolean isGif = false;
        private int position = 0;
        private boolean loaded = false;
        private boolean active = false;

        /**
         * Binds this page's views into the holder and starts loading the cover URL for a GIF or
         * the display URL otherwise. Inflating with a null parent returns the view unattached, and
         * the adapter then adds it to the pager.
         */
        private View createPhotoView(Context context, boolean isGif, final int position) {
            this.isGif = isGif;
            this.position = position;
            View parent = LayoutInflater.from(context).inflate(R.layout.multi_photo_viewpager_item, null);
            photoView = (PhotoView) parent.findViewById(R.id.multi_photo_item);
            // A tap on any page's photo toggles the single activity-wide bottom bar through the
            // shared showBottom flag.
            photoView.setOnClickListener(view -> {
                showBottom=!showBottom;
                bottomBar.setVisibility(showBottom?View.VISIBLE:View.GONE);
                Logger.d("photoView OnClickListener showBottom:"+showBottom);
            });
            videoStub = (ViewStub) parent.findViewById(R.id.viewstub_video_player);
            itemProgressView = (LoadingIndicatorView) parent.findViewById(R.id.multi_show_progress);
            loadingBar = (SmoothProgressBar) parent.findViewById(R.id.multi_photo_item_loadingBar);
            loadingBar.setVisibility(View.GONE);
            typeIcon = (ImageView) parent.findViewById(R.id.multi_photo_type_item);
            // Tapping the icon starts the animation at once, with no Wi-Fi check and no wait for
            // the cover to load.
            typeIcon.setOnClickListener(view -> {
                loadingBar.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.GONE);
                loadAsyncMedia();
            });
            if (isGif) {
                typeIcon.setVisibility(View.VISIBLE);
                loadImage(coverUrls[position]);
            } else {
                loadImage(displayUrls[position]);
            }
            return parent;
        }

        /**
         * Fills the ad layout from the entity's logo, title, description and poster, then gives
         * the root and the choices container to AdBinder along with oriEntity. None of the photo
         * fields are set, and setActive does nothing for this holder because its position is not
         * below getPhotoCount.
         */
        private View createAdView(Context context, FineAdEntity adItem, final int position) {
            this.position = position;
            View parent = LayoutInflater.from(context).inflate(R.layout.ad_item_layout, null);
            adRoot = parent.findViewById(R.id.ad_root);
            adIcon = (ImageView) parent.findViewById(R.id.ad_icon);
            ImageLoader.loadUserIcon(context, adIcon, adItem.logoUrl, null);
            adTitle = (TextView) parent.findViewById(R.id.ad_title);
            adTitle.setText(adItem.title);
            adBody = (TextView) parent.findViewById(R.id.ad_body);
            adBody.setText(adItem.describe);
            adCover = (ImageView) parent.findViewById(R.id.ad_cover_image);
            ImageLoader.loadBitmap(getApplicationContext(), adCover, adItem.posterUrl, null, 0);
            FrameLayout adChoicesContainer = (FrameLayout) parent.findViewById(R.id.ad_choice_group);
            AdBinder.bindAdView(adRoot, adChoicesContainer, adItem.oriEntity, null);
            return parent;
        }

        private PhotoView photoView;
        private ViewStub videoStub;
        private JCVideoPlayerStandard videoPlayer;
        private ImageView typeIcon;
        private SmoothProgressBar loadingBar;
        private LoadingIndicatorView itemProgressView;
        private View adRoot;
        private ImageView adIcon;
        private TextView adTitle;
        private TextView adBody;
        private ImageView adCover;

        /**
         * On failure a GIF page keeps its type icon visible, so the user can still tap it to try
         * the animation.
         */
        @Override
        public void onImageFailed() {
            itemProgressView.setVisibility(View.GONE);
            typeIcon.setVisibility(isGif ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onImageReady(Rect rect, final Object drawable) {
            itemProgressView.setVisibility(View.GONE);
            // If the page is already active when the cover arrives off Wi-Fi, nothing starts here.
            // setActive(true) will not retry while the page stays active, so the user has to tap
            // the icon.
            loaded = true;
            Logger.d("loadSucessed isGif:" + isGif);
            if (isGif && active) {
                if (App.getInstance().isWifi()) {
                    loadAsyncMedia();
                }
            }
        }

        /**
         * Shows the page spinner and loads the URL into photoView, with this holder as callback
         * and mediapreview_fail as the failure drawable. loaded is not reset, so a GIF that
         * reloads its cover on deactivation still counts as loaded.
         */
        protected void loadImage(String url) {
            itemProgressView.setVisibility(View.VISIBLE);
            ImageLoader.loadHighLevelBitmap(getApplicationContext(),
                    photoView, url, this, 0, R.drawable.mediapreview_fail);
        }

        /**
         * Observable.just with observeOn the main thread makes onCompleted run on the main thread
         * after the single item; onNext ignores the value. A display URL ending in .mp4 goes to
         * the video player with its cover as thumbnail, and any other URL is loaded as a GIF. Each
         * call is logged with EventTracker.
         */
        private void loadAsyncMedia() {
            Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            typeIcon.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.VISIBLE);
                            if (displayUrls[position].endsWith(".mp4")) {
                                playVideo(displayUrls[position], coverUrls[position]);
                            } else {
                                loadGifImage(displayUrls[position]);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.i("Gif onError e:" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(String s) {

                        }
                    });
            EventTracker.logPlayGif(fenravoItem.fenravoId);
        }

        /**
         * Inflates the player from its stub on first use only, and returns without playing if
         * inflation throws. The URL goes through the app's video cache proxy and starts at once,
         * and the loading bar hides in onStartPlay.
         */
        public void playVideo(String url, String coverImage) {
            Logger.i("playGifMp4:" + url);
            if (videoPlayer == null) {
                try {
                    videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
                } catch (Exception e) {
                    Logger.e(e, "");
                    return;
                }
                videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
                    @Override
                    public void onEnterFullscreen() {
                        Logger.d("enterFullscreen");
                    }

                    @Override
                    public void onQuitFullscreen() {
                    }

                    @Override
                    public void onStartPlay() {
                        Logger.d("startPlayVideo");
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClickPlay() {

                    }

                    @Override
                    public void onShare(int state) {

                    }

                    @Override
                    public View createAdView(ViewGroup parent) {
                        return null;
                    }
                });
            }
            videoPlayer.setUp(App.getVideoCache(ShowFenravoCardActivty.this).getProxyUrl(url), true, 0, "");
            videoPlayer.startVideo();
            ImageLoader.loadThumBitmap(getApplicationContext(), videoPlayer.thumbImageView, coverImage, null, 0, 0, Priority.NORMAL);
        }

        /**
         * Loads the animated source into the same photoView on the main thread. On failure the bar
         * hides and the icon shows again, so a tap retries through loadAsyncMedia.
         */
        private void loadGifImage(final String url) {
            Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            ImageLoader.loadSourceGif(getApplicationContext(),
                                    photoView, null, url, new ImageLoader.ImageCallback() {
                                        @Override
                                        public void onImageFailed() {
                                            Logger.i("Gif loadFail");
                                            loadingBar.setVisibility(View.GONE);
                                            typeIcon.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onImageReady(Rect rect, Object drawable) {
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.i("Gif onError e:" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(String s) {

                        }
                    });
        }

        /**
         * For GIF pages, activation starts the animation only on the step from inactive to active,
         * and only once the cover has loaded. Deactivation reloads the cover into the PhotoView
         * and clears active. A non-GIF photo page loads its display URL on activation only if it
         * has not loaded yet.
         */
        public void setActive(boolean actived) {
            if (isGif) {
                if (actived) {
                    if (!active) {
                        if (loaded) {
                            loadAsyncMedia();
                        }
                    }
                    active = true;
                } else {
                    loadImage(coverUrls[position]);
                    active = false;
                }
            } else {
                if (position < pagerAdapter.getPhotoCount()) {
                    if (actived) {
                        if (!loaded) {
                            loadImage(displayUrls[position]);
                        }
                    }
                }
            }
        }
    }

}
