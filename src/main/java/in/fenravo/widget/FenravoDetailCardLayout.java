/*
 * Renders one feed item as a card: a summary text, a media area sized to the item, a video player
 * or photo grid inflated from stubs on first use, and a row of vote, comment and share controls.
 * bindItem is the entry point, and it needs bindViews to have run from onFinishInflate. For a new
 * item it resets playback flags, decides from age labels and the stored age whether content is
 * gated, sizes the media area, loads a preview and styles text jokes. Playback is driven from
 * outside through updateState, with onMediaLoaded starting media once a preview arrives. Clicks
 * are routed by view id; most forward to the DetailListener, while gated content first passes an
 * age dialog.
 */
package in.fenravo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.f.FineAdEntity;

import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.IntegralDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.detail.DetailItemView;
import in.fenravo.ui.detail.DetailListener;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;

import rx.Subscriber;

/**
 * Card for one FenravoItem in the detail view. It handles text jokes, images, GIFs, video, YouTube
 * and photo grids, plus voting, sharing and the age check for filtered content.
 */
public class FenravoDetailCardLayout extends LinearLayout implements View.OnClickListener, DetailItemView {

    /**
     * Context given at construction; the share, statistics and GIF loading calls use it, while
     * other calls use getContext().
     */
    protected Context context;

    /**
     * Receiver for item-level actions; may be null, and every forwarding call checks for that, so
     * those clicks do nothing before setListener.
     */
    protected DetailListener listener;

    protected FenravoItem item;

    protected int position = 0;

    // review needed
    protected boolean needReview = false;

    protected boolean newItem = true;

    /**
     * True once a preview request has been issued or its image has arrived. bindItem reloads media
     * on a same-item rebind only while this is false, and updateState uses it to choose between
     * playing now and deferring to onMediaLoaded.
     */
    protected boolean previewLoaded = false;

    /**
     * Guards against starting a GIF or video twice for one binding; cleared on a new item and by
     * pauseMedia.
     */
    private boolean mediaStarted = false;

    /**
     * Passed as the priority flag to loadMedia: true requests Priority.NORMAL, false Priority.LOW.
     */
    private boolean preloadEnabled = false;

    /**
     * Set by updateState when this card should play but has no preview yet; onMediaLoaded consumes
     * and clears it. playVideo also reads it to decide whether to start the player at once.
     */
    private boolean autoStart = false;

    /**
     * Persists across rebinds, so the YouTube container keeps the first generated id for the life
     * of this view.
     */
    private boolean idAssigned;

    /**
     * Reused between binds; holds the item's media width and height as a rect at the origin, gives
     * the aspect ratio for sizing, and is handed to the listener on image taps.
     */
    protected Rect mediaRect;

    protected TextView summaryView;

    private ImageView blurView;

    protected View summaryGroup;

    protected RelativeLayout mediaGroup;

    protected ImageView posterView;

    protected ImageView typeIcon;

    protected ViewStub videoPlayerStub;

    private ViewStub multiPhotoStub;

    private MulitPhotoGridView multiPhotoGrid;

    protected JCVideoPlayerStandard videoPlayer;

    protected FrameLayout youtubeContainer;

    private ImageView saveButton;

    private SmoothProgressBar loadingBar;

    protected RelativeLayout actionGroup;

    private TextView upButton, downButton, commentButton;

    protected ImageView shareMenu, facebookButton;

    private ImageView whatsappButton;

    private TextView messageText;

    private boolean userActed;

    public FenravoDetailCardLayout(final Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FenravoDetailCardLayout(Context context) {
        // Chains to the three-argument constructor with null attributes and defStyle 0.
        this(context, null);
    }

    public FenravoDetailCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must happen here, after the layout's children exist; bindItem and every
        // click handler use the fields bindViews fills.
        bindViews();
    }

    protected void bindViews() {
        summaryView = (TextView) findViewById(R.id.injoyitem_summary);
        blurView = (ImageView) findViewById(R.id.summary_blur);
        blurView.setOnClickListener(this);
        summaryGroup = findViewById(R.id.injoyitem_summary_group);

        mediaGroup = (RelativeLayout) findViewById(R.id.injoyitem_media_group);
        posterView = (ImageView) findViewById(R.id.injoyitem_poster);
        posterView.setOnClickListener(this);

        videoPlayerStub = (ViewStub) findViewById(R.id.injoyitem_viewstub_videoplayer);
        youtubeContainer = (FrameLayout) findViewById(R.id.injoyitem_youtube);
        multiPhotoStub = (ViewStub) findViewById(R.id.injoyitem_viewstub_mulit_photo);
        loadingBar = (SmoothProgressBar) findViewById(R.id.fenravo_item_loadingBar);
        // The loading bar starts hidden; only the GIF path shows it.
        loadingBar.setVisibility(GONE);
        typeIcon = (ImageView) findViewById(R.id.fenravo_item_type);
        typeIcon.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.injoyitem_save);
        saveButton.setOnClickListener(this);

        actionGroup = (RelativeLayout) findViewById(R.id.injoyitem_action_group);
        upButton = (TextView) findViewById(R.id.injoyitem_up);
        // These initial icons are replaced by updateActionCounts on each bind.
        upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
        upButton.setOnClickListener(this);
        downButton = (TextView) findViewById(R.id.injoyitem_down);
        downButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dowm, 0, 0, 0);
        downButton.setOnClickListener(this);
        commentButton = (TextView) findViewById(R.id.injoyitem_comment);
        commentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment, 0, 0, 0);
        commentButton.setOnClickListener(this);

        shareMenu = (ImageView) findViewById(R.id.share_menu);
        shareMenu.setOnClickListener(this);
        facebookButton = (ImageView) findViewById(R.id.share_facebook);
        facebookButton.setOnClickListener(this);
        whatsappButton = (ImageView) findViewById(R.id.share_whatsapp);
        whatsappButton.setOnClickListener(this);
        messageText = (TextView) findViewById(R.id.injoyitem_msg);
    }

    @Override
    public void bindItem(int position, FenravoItem item, int flag, boolean isInfoStream) {
        // The stored vote is keyed by item id; -1 when absent means no vote. It is read on every
        // bind, even for the same item, so counts and icons refresh before the branch below.
        item.voteState = PrefsUtils.getInt(getContext(), "joke_user_action_table",
                String.valueOf(item.fenravoId), -1);
        updateActionCounts(item);

        // A rebind of an equal item keeps its playback state and only retries the preview if none
        // has been requested, so scrolling back does not restart media.
        if (item.equals(this.item)) {
            Logger.d("same injoyitem, id:" + this.item.fenravoId + ", previewLoad:" + previewLoaded);
            newItem = false;

            if (!previewLoaded) {
                loadMedia(preloadEnabled);
            }
        } else {
            this.item = item;
            newItem = true;
            // The last item's playback and preview say nothing of this one.
            mediaStarted = false;
            previewLoaded = false;
            // needReview is true only for items with an age-18 label, and then unless the stored
            // age is 1. Both loadMedia and applyJokeStyle below read it, so it must be set before
            // them.
            if (FenravoUtils.containsAge18Label(item.labelList)) {
                needReview = SocialManager2.getInstance().getUserAge(context) != 1;
            } else {
                needReview = false;
            }

            // Order matters: the media area gets its final height first, then the type icon, then
            // the preview, then the joke styling that may attach the blur snapshot.
            updateMediaSize();
            updateMediaType();
            prefetchComments(isInfoStream);
            loadMedia(preloadEnabled);
            applyJokeStyle();
            assignContainerId();

            // Each new item starts with only the Facebook button shown and the share menu hidden.
            shareMenu.setVisibility(GONE);
            facebookButton.setVisibility(VISIBLE);
        }
        // Text is applied on every bind, after the joke styling, so the joke colors and margins
        // are already in place.
        applyItemText(item, isInfoStream);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fenravo_item_type:
                onTypeClick();
                break;

            case R.id.injoyitem_save:
                onSaveClick();
                break;

            case R.id.summary_blur:
                // The blur overlay stays clickable; a tap leads to the age check only while
                // content is still gated.
                if (needReview) {
                    reviewContent();
                }
                break;

            case R.id.injoyitem_up:
                voteUp();
                break;

            case R.id.injoyitem_down:
                voteDown();
                break;

            case R.id.injoyitem_comment:
                onCommentClick();
                break;

            case R.id.injoyitem_poster:
                onPosterClick();
                break;

            case R.id.share_facebook:
                // The Facebook and WhatsApp buttons pass 1 and 4 to shareItem, while the video
                // player's onShare forwards whatever type the player supplies.
                FenravoUtils.shareItem(context, item, 1);
                break;
            case R.id.share_whatsapp:
                FenravoUtils.shareItem(context, item, 4);
                break;
        }
    }

    private void applyItemText(FenravoItem item, boolean isInfoStream) {

        if (!isInfoStream && item.labelList != null) {
            item.labelList.size();
        }

        if (TextUtils.isEmpty(item.summary)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);

            // type 1 is a text joke whose summary may be blurred
            if (item.fenravoType == 1) {

                // For a gated text joke the summary is not written here; reviewContent writes it
                // after the age check.
                if (!needReview) {
                    summaryView.setText(item.summary);
                }
            } else {
                summaryView.setText(item.summary);
            }
        }
    }

    private int getSummaryMaxWidth() {
        return AppUtils.getScreenWidth()
                - getResources()
                .getDimensionPixelSize(R.dimen.fenravo_item_summary_offset) * 2;
    }

    private void applyJokeStyle() {

        // For text jokes item.duration holds a color resource id as a decimal string;
        // Integer.valueOf parses it, so a non-numeric value throws NumberFormatException before
        // any styling is applied.
        if (item.fenravoType == 1) {
            int color = getResources().getColor(Integer.valueOf(item.duration));
            summaryView.setBackgroundResource(R.drawable.background_joke);
            summaryView.setTag(null);
            summaryView.setTextColor(getResources().getColor(R.color.summary_joke_color));
            summaryGroup.setBackgroundColor(color);
            ((RelativeLayout.LayoutParams) summaryView.getLayoutParams())
                    .setMargins(0, AppUtils.dpToPx(6.0F), 0, AppUtils.dpToPx(6.0F));

            Logger.d("properSummary needReview:" + needReview);
            if (needReview) {
                blurView.setVisibility(VISIBLE);
                // The blur is built at the next pre-draw pass, when the summary has been measured
                // and laid out. The listener removes itself first so it runs once per bind,
                // snapshots the summary's drawing cache, blurs it onto blurView, then empties the
                // text so only the blurred copy shows; returning true lets that frame draw.
                blurView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                blurView.getViewTreeObserver().removeOnPreDrawListener(this);
                                summaryView.buildDrawingCache();
                                Bitmap bmp = summaryView.getDrawingCache();
                                AppUtils.setBlurBackgroundFromBitmap(getContext(), bmp, summaryView,
                                        blurView);
                                summaryView.setText("");
                                return true;
                            }
                        });

            } else {
                // Ungated text jokes hide any overlay left from an earlier bind of this reused
                // card; non-joke items leave blurView untouched.
                blurView.setVisibility(GONE);

            }
        }
    }

    private void updateMediaSize() {
        if (mediaRect == null) {
            mediaRect = new Rect();
        }

        // The rect is placed at the origin so width() and height() return the item's own
        // dimensions.
        mediaRect.set(0, 0, item.mediaWidth, item.mediaHeight);
        Logger.d(mediaRect);

        int h;
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            int childCount = 1;

            if (item.fenravoType == 11) {

                if (item.mediaList != null && item.mediaList.size() > 0) {
                    childCount = item.mediaList.size();
                }
            } else {
                // The count comes from comma-separated preview URLs: "a,b,c" gives 3. split drops
                // trailing empty pieces, and an empty string still gives 1.
                childCount = item.mediaPreviewUrl.split(",").length;
            }

            // Two or four images use two columns: on a 1080 px display each cell is 540, so 2
            // images give 2*540/2 = 540 and 4 give 1080.
            if (childCount == 2 || childCount == 4) {
                h = (int) (childCount * (AppUtils.getDisplayWidth() * 1.0f / 2) / 2);
            } else {
                // Other counts use three columns and at most nine cells: 5 images give (5+2)/3 = 2
                // rows of 360, so 720; 12 are capped at 9, giving 3 rows and 1080.
                childCount = Math.min(childCount, 9);
                int row = (childCount + 2) / 3;
                h = (int) (row * (AppUtils.getDisplayWidth() * 1.0f / 3));
            }
        } else {
            // Single media keep their aspect ratio at full display width: 640x480 on a 1080
            // display gives 1080*480/640 = 810. The division is in float, so a zero mediaWidth
            // with a nonzero height yields infinity and the int cast gives Integer.MAX_VALUE.
            h = (int) (AppUtils.getDisplayWidth() * 1.0f * mediaRect.height() / mediaRect.width());
        }

        ViewGroup.LayoutParams lp = mediaGroup.getLayoutParams();
        // The media area always spans the display width; only its height varies by item.
        lp.width = AppUtils.getDisplayWidth();
        lp.height = h;
        mediaGroup.setLayoutParams(lp);
    }

    protected void loadMedia(boolean isHighPriority) {

        // Gated items get a blurred preview with no ready callback, so onMediaLoaded never runs
        // for them and autoStart cannot start them; reviewContent loads the real media after the
        // age check.
        if (!needReview) {
            loadImageMedia(isHighPriority);
        } else {
            loadBlurMedia(isHighPriority);
        }
    }

    protected void loadImageMedia(boolean isHighPriority) {
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            loadMulitPhoto();

        } else {
            if (TextUtils.isEmpty(item.mediaPreviewUrl)) {
                mediaGroup.setVisibility(GONE);

            } else {
                Logger.d("properMediaPreview:" + item.mediaPreviewUrl);
                // The ready callback runs onMediaLoaded, which may start playback; failures are
                // ignored, leaving the placeholder color in place.
                ImageLoader.loadThumBitmap(getContext(), posterView,
                        item.mediaPreviewUrl, new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {

                            }

                            @Override
                            public void onImageReady(Rect rect, Object object) {
                                onMediaLoaded();
                            }
                        }, AppUtils.nextPlaceHolderColor(), 0,
                        isHighPriority ? Priority.NORMAL : Priority.LOW);

                mediaGroup.setVisibility(VISIBLE);
                posterView.setVisibility(VISIBLE);
                typeIcon.setVisibility(VISIBLE);
                // Set as soon as the request is issued, not when the image arrives, so a same-item
                // rebind will not request it again; onMediaLoaded sets it again on arrival.
                previewLoaded = true;
            }
        }
    }

    protected void loadBlurMedia(boolean isHighPriority) {

        if (TextUtils.isEmpty(item.mediaPreviewUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            Logger.d("properBlurMediaPreview");
            ImageLoader.loadBlurThumBitmap(getContext(), posterView,
                    item.mediaPreviewUrl, null, AppUtils.nextPlaceHolderColor(), 0,
                    isHighPriority ? Priority.NORMAL : Priority.LOW);

            mediaGroup.setVisibility(VISIBLE);
            posterView.setVisibility(VISIBLE);
            typeIcon.setVisibility(VISIBLE);
        }
    }

    protected void loadMulitPhoto() {
        Logger.d("properMulitPhoto:" + item);

        // Type 11 builds its grid from mediaList, so it is shown even without mediaUrl; the other
        // grid types need mediaUrl.
        if (!TextUtils.isEmpty(item.mediaUrl) || item.fenravoType == 11) {

            mediaGroup.setVisibility(VISIBLE);

            // ViewStub.inflate works only once, so the grid is inflated on first use and reused
            // afterwards; each grid tap goes to onMulitPhotoClick with the tapped index.
            if (multiPhotoGrid == null) {
                multiPhotoGrid = (MulitPhotoGridView) multiPhotoStub.inflate();
                multiPhotoGrid.setMulitPhotoClickListener(
                        (position, view) -> onMulitPhotoClick(position, view));
            }

            multiPhotoGrid.setFenravoItem(item);

            // The grid replaces the poster and type icon inside the media area.
            posterView.setVisibility(GONE);
            typeIcon.setVisibility(GONE);

        } else {
            mediaGroup.setVisibility(GONE);
        }
    }

    protected void updateMediaType() {

        // Types 3, 5 and 9 get the GIF, video and YouTube icons; onPosterClick uses the icon's
        // visibility to decide whether a tap plays.
        switch (item.fenravoType) {
            case 3:
                typeIcon.setVisibility(VISIBLE);
                typeIcon.setImageResource(R.drawable.media_type_gif);
                break;
            case 5:
                typeIcon.setVisibility(VISIBLE);
                typeIcon.setImageResource(R.drawable.media_type_video);
                break;
            case 9:
                typeIcon.setVisibility(VISIBLE);
                typeIcon.setImageResource(R.drawable.ic_youtube_icon);
                break;
            default:
                typeIcon.setVisibility(GONE);
                break;
        }
    }

    protected void playMedia() {

        // Reached on the main thread from playMediaInMainThread or playIfReady; types not listed,
        // 9 included, do nothing here.
        switch (item.fenravoType) {
            case 2:
            case 4:

                showImage();
                break;

            case 3:

                playGif();
                break;

            case 5:
                playVideo();
                break;
            case 7:
            case 8:
            case 10:
            case 11:
                loadMulitPhoto();
                break;
            case 1:

                break;
        }
    }

    protected void playGif() {

        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            loadingBar.setVisibility(VISIBLE);
            // The loading bar shows and the type icon hides until the load settles; the image
            // failure path brings the icon back, so a poster tap can retry through onTypeClick.
            typeIcon.setVisibility(GONE);

            Logger.d("properGifLayout mediaUrlMp4:" + item.mediaUrlMp4);
            // A non-empty mediaUrlMp4 sends the GIF through the video player via the cache proxy.
            // Otherwise mediaUrl is loaded as an image GIF.
            if (item.mediaUrlMp4.length() > 0) {

                // The stub can be inflated only once, so the player is created on first use and
                // kept; if inflation throws, the method returns before reportPlayStart.
                if (videoPlayer == null) {
                    try {
                        videoPlayer = (JCVideoPlayerStandard) videoPlayerStub.inflate();

                    } catch (Exception e) {
                        Logger.e(e, "");
                        return;
                    }
                    videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {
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
                            loadingBar.setVisibility(GONE);
                        }

                        @Override
                        public void onClickPlay() {
                        }

                        @Override
                        public void onShare(int type) {
                        }

                        @Override
                        public View createAdView(final ViewGroup parent) {
                            return null;
                        }
                    });
                }

                videoPlayer.widthRatio = item.mediaWidth;
                videoPlayer.heightRatio = item.mediaHeight;

                // The MP4 is played through the app's video cache proxy URL, and this GIF form
                // starts immediately, unlike playVideo, which waits for autoStart.
                String cacheUrl = App.getVideoCache(getContext()).getProxyUrl(item.mediaUrlMp4);
                videoPlayer.setUp(cacheUrl, true, 0, item.title);
                videoPlayer.startVideo();

                ImageLoader.loadThumBitmap(getContext(), videoPlayer.thumbImageView,
                        item.mediaPreviewUrl, null, AppUtils.nextPlaceHolderColor(), 0,
                        Priority.NORMAL);

                saveButton.setVisibility(VISIBLE);
                // The player shows its own thumbnail, so the poster is hidden.
                posterView.setVisibility(GONE);
            } else if (item.mediaUrl.length() > 0) {
                Logger.d("properGifLayout mediaUrl:" + item.mediaUrl);
                posterView.setVisibility(VISIBLE);

                ImageLoader.loadSourceGif(context, posterView, null, item.mediaUrl, new
                        ImageLoader.ImageCallback() {
                            @Override
                            public void onImageFailed() {
                                loadingBar.setVisibility(GONE);
                                typeIcon.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onImageReady(Rect rect, Object object) {
                                loadingBar.setVisibility(GONE);

                                // The save button appears only when the loaded object is an
                                // animated GifDrawable.
                                if (object instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                    saveButton.setVisibility(VISIBLE);
                                }
                            }
                        }
                );
            }

            // Reported once the load has been requested on either branch, not when frames actually
            // start.
            reportPlayStart();
        }
    }

    protected void playVideo() {

        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            saveButton.setVisibility(VISIBLE);
            // The caption shows the duration, then the formatted view count followed by " views";
            // it is hidden once playback starts.
            messageText.setVisibility(VISIBLE);
            String msg = AppUtils.formatCount(item.viewCount) + " views";
            messageText.setText(item.duration + ", " + msg);

            Logger.d("properVideoLayout mediaUrl:" + item.mediaUrl);

            if (videoPlayer == null) {
                try {
                    videoPlayer = (JCVideoPlayerStandard) videoPlayerStub.inflate();

                } catch (Exception e) {
                    Logger.e(e, "");
                    return;
                }

                videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {

                    @Override
                    public void onEnterFullscreen() {
                    }

                    @Override
                    public void onQuitFullscreen() {
                    }

                    @Override
                    public void onStartPlay() {
                        Logger.d("startPlayVideo");
                        reportPlayStart();
                        // Each playback start reports to the listener, bumps the local view count,
                        // marks the user as having acted, tracks the view, and hides the caption
                        // and save button.
                        item.viewCount++;
                        userActed = true;
                        StatisticsHelper.trackScanJoke(context, item.fenravoId);

                        messageText.setVisibility(INVISIBLE);
                        saveButton.setVisibility(GONE);
                    }

                    @Override
                    public void onClickPlay() {
                        saveButton.setVisibility(GONE);
                        EventTracker.logPlayVideo(item.fenravoId);
                    }

                    @Override
                    public void onShare(int type) {
                        FenravoUtils.shareItem(context, item, type);
                    }

                    @Override
                    public View createAdView(final ViewGroup parent) {
                        // An ad is offered only when the media is no wider than 4:3: 640x480 gives
                        // 1920 <= 1920, so an ad; 1280x720 gives 3840 > 2880, so none.
                        if (item.mediaWidth * 3 <= item.mediaHeight * 4) {
                            return FenravoDetailCardLayout.this.createAdView(parent);
                        } else {
                            return null;
                        }
                    }

                });
            }

            videoPlayer.widthRatio = item.mediaWidth;
            videoPlayer.heightRatio = item.mediaHeight;
            String cacheUrl = App.getVideoCache(getContext()).getProxyUrl(item.mediaUrl);

            // The player is prepared here but only started when autoStart is set.
            videoPlayer.setUp(cacheUrl, false, 0, item.title);
            Logger.d("properVideoLayout bAutoStart:" + autoStart);
            if (autoStart) {
                videoPlayer.startVideo();
            }

            ImageLoader.loadThumBitmap(getContext(), videoPlayer.thumbImageView,
                    item.mediaPreviewUrl, null,
                    AppUtils.nextPlaceHolderColor(),
                    0, Priority.NORMAL);
        }

        // These run even when mediaUrl is empty, so a video item without a URL hides the poster as
        // well as the whole media group.
        posterView.setVisibility(GONE);
        typeIcon.setVisibility(GONE);

    }

    public View createAdView(final ViewGroup parent) {

        // A null entity means no ad is available, and the method returns null so the player shows
        // none.
        final FineAdEntity adEntity = App.getInstance().getAdManager().getAd("0211", true);
        Logger.d("initVideoAdView adEntity:" + adEntity);
        if (adEntity != null) {
            final View adView = LayoutInflater.from(getContext())
                    .inflate(R.layout.ad_video_item_layout, parent, false);
            View adRoot = adView.findViewById(R.id.ad_root);
            ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
            ImageLoader.loadUserIcon(getContext(), adIcon, adEntity.logoUrl, null);
            ((TextView) adView.findViewById(R.id.ad_title)).setText(adEntity.title);
            ((TextView) adView.findViewById(R.id.ad_body)).setText(adEntity.describe);

            ImageView adCover = (ImageView) adView.findViewById(R.id.ad_cover_image);
            ImageLoader.loadBitmap(getContext(), adCover, adEntity.posterUrl,
                    null, 0);

            // Closing only hides this ad view; the entity is not released here.
            adView.findViewById(R.id.ad_close)
                    .setOnClickListener(v -> adView.setVisibility(GONE));

            AdBinder.bindAdView(adRoot, (FrameLayout) adView.findViewById(R.id.ad_choice_group),
                    adEntity.oriEntity, null);

            return adView;
        }

        return null;
    }

    protected void prefetchComments(boolean isInfoStream) {

        if (!isInfoStream && item.labelList != null) {
            item.labelList.size();
        }
    }

    protected void showImage() {
        Logger.d("properImageLayout: " + item.mediaUrl);

        if (TextUtils.isEmpty(item.mediaUrl)) {
            mediaGroup.setVisibility(GONE);
        } else {
            mediaGroup.setVisibility(VISIBLE);
            // The full mediaUrl replaces the preview in the poster, with default and failure
            // drawables while it loads.
            ImageLoader.loadThumBitmap(context,
                    posterView,
                    item.mediaUrl,
                    null, R.drawable.mediapreview_default,
                    R.drawable.mediapreview_fail,
                    Priority.NORMAL);
        }
    }

    private void assignContainerId() {
        // Only type 9 gets a container id, and only once per view. The id comes from
        // View.generateViewId(), and onVideoClick passes it to the listener.
        if (item.fenravoType == 9 && !idAssigned) {
            int id = View.generateViewId();
            youtubeContainer.setId(id);
            idAssigned = true;
        }
    }

    @Override
    @Deprecated
    public void bindComment(int position, FenravoComment item, int type) {
        // do nothing
    }

    protected void onPosterClick() {

        // Gated content must pass the age check before any tap action.
        if (needReview) {
            reviewContent();
        } else {

            switch (item.fenravoType) {
                case 2:
                    openImageDetail();
                    break;
                case 4:
                    // Type 4 images do nothing on a poster tap.
                    break;
                case 3:
                    // The type icon is visible before first play and again after a failed GIF
                    // load, so a tap starts or retries only then.
                    if (typeIcon.getVisibility() == VISIBLE) {
                        onTypeClick();
                    }
                    break;

                default:
                    if (typeIcon.getVisibility() == VISIBLE) {
                        onTypeClick();
                    }
                    break;
            }
        }
    }

    protected void onTypeClick() {

        if (needReview) {
            reviewContent();
        } else {

            switch (item.fenravoType) {
                case 3:
                    playGif();
                    StatisticsHelper.trackScanJoke(context, item.fenravoId);
                    break;
                case 9:
                    onVideoClick();
                    break;

            }
        }
    }

    private void reviewContent() {

        // A stored age of 0 asks the user, 1 reveals without asking, and any other value logs and
        // leaves the content gated.
        int age = SocialManager2.getInstance().getUserAge(getContext());
        Logger.i("reviewContent, age:" + age + ", previewLoad:" + previewLoaded);

        if (age == 0) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.age_ask)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        SocialManager2.getInstance().setUserAge(getContext(), 1);

                        if (item.fenravoType == 5) {
                            playVideo();
                        } else if (item.fenravoType == 1) {
                            blurView.setVisibility(GONE);
                            summaryView.setText(item.summary);
                        } else {
                            loadImageMedia(true);
                        }
                        // Cleared after the reveal so later poster and type-icon taps act
                        // normally.
                        needReview = false;
                    })
                    .setNegativeButton(R.string.no, (dialog, which) ->
                            SocialManager2.getInstance().setUserAge(getContext(), 0)
                    )
                    .create()
                    .show();
        } else if (age == 1) {
            if (item.fenravoType == 5) {
                playVideo();
            } else if (item.fenravoType == 1) {
                blurView.setVisibility(GONE);
                summaryView.setText(item.summary);
            } else {
                loadImageMedia(true);
            }
            needReview = false;
        } else {
            Logger.e("reviewContent bad! not age 18. ");
        }
    }

    protected void voteUp() {
        // Votes are ignored unless FenravoUtils.hasCustomStatus accepts the item.
        if (!FenravoUtils.hasCustomStatus(item)) {
            return;
        }

        // State changes before updateActionCounts so the icons redraw from it; 0 marks an up vote
        // and 1 a down vote, the values updateActionCounts checks.
        item.voteState = 0;
        item.upCount++;
        userActed = true;

        updateActionCounts(item);

        // This runs after updateActionCounts: on API 22 and later the static icon is swapped for
        // the animated one, and the text then takes the day-theme selected color, overriding the
        // skin color just set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_anim, 0, 0, 0);
            AppUtils.startDrawableAnimations(upButton);
        }
        int color = getContext().getResources().getColor(R.color.card_action_icon_select_up_day);
        upButton.setTextColor(color);

        if (listener != null) {
            listener.onItemAction(position, item, 0);
        }

        // The points dialog appears at most once: only without a third-party login and while the
        // first_point flag, true by default, is still true; the flag is then cleared.
        if (!SocialManager2.getInstance().isThirdPartyLogin() &&
                PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "first_point", true)) {
            new IntegralDialog(getContext(), 1, false).show();

            PrefsUtils.putBoolean(getContext(), "fenravo_prefs", "first_point", false);
        }
        EventTracker.logLike(item.fenravoId);
    }

    @Override
    @Deprecated
    public void updateLoadState(int pos, int status) {
    }

    protected void voteDown() {
        if (!FenravoUtils.hasCustomStatus(item)) {
            return;
        }

        item.voteState = 1;
        item.downCount++;
        userActed = true;

        updateActionCounts(item);

        if (listener != null) {
            listener.onItemAction(position, item, 1);
        }
        EventTracker.logDislike(item.fenravoId);
    }

    protected void openImageDetail() {
        if (listener != null) {
            listener.onItemMediaClick(position, item, posterView, mediaRect);
        }
        StatisticsHelper.trackScanJoke(context, item.fenravoId);
    }

    protected void onMulitPhotoClick(int position, View view) {
        if (listener != null) {
            listener.onItemImageClick(item, position, view);
        }
    }

    protected void onCommentClick() {
        if (listener != null) {
            listener.onCommentButtonClick();
        }
    }

    protected void reportPlayStart() {

        if (listener != null) {
            // Only types 3 and 5 report, with action codes 17 and 13; other types report nothing.
            if (item.fenravoType == 3) {
                listener.onItemAction(position, item, 17);
            } else if (item.fenravoType == 5) {
                listener.onItemAction(position, item, 13);
            }
        }
    }

    public void updateActionCounts(FenravoItem item) {
        upButton.setText(AppUtils.formatCount(item.upCount));
        downButton.setText(AppUtils.formatCount(item.downCount));
        commentButton.setText(AppUtils.formatCount(item.commentCount));

        ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
        int color = skinResources.getColor("card_action_icon");
        int selectUpColor = skinResources.getColor("card_action_icon_select_up");

        Logger.d("resetActionIconData userAction:" + item.voteState);
        // The down icon is active only for voteState 1; the comment icon always takes the skin
        // color.
        int id = item.voteState == 1 ? R.drawable.ic_dowm : R.drawable.ic_down_grey;
        downButton.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        AppUtils.tintCompoundDrawables(commentButton, color);

        // Up is highlighted only when voteState is 0 and upCount is positive: a card with
        // voteState -1 and 5 ups stays in the default look.
        if (item.voteState != 0 || item.upCount <= 0) {
            upButton.setTextColor(color);
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_default, 0, 0, 0);
        } else {
            upButton.setTextColor(selectUpColor);
            upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up, 0, 0, 0);
        }
    }

    public void onMediaLoaded() {
        Logger.d("loadSucessed fenravoId:" + item.fenravoId + ", bAutoStart:" + autoStart);
        previewLoaded = true;

        // With autoStart pending any type is played and the flag is consumed; otherwise only types
        // 3 and 5 start, and only once per binding.
        if (autoStart) {
            autoStart = false;
            playMediaInMainThread();
        } else {

            if ((item.fenravoType == 3
                    || item.fenravoType == 5)

                    && !mediaStarted) {

                Logger.d("playMedia, id:" + item.fenravoId);
                playMediaInMainThread();
                mediaStarted = true;
            }
        }
    }

    private void playMediaInMainThread() {
        Logger.d("playMediaInMainThread fenravoType:" + item.fenravoType);
        // Set before posting so onMediaLoaded, which checks it, will not queue a second start
        // while this one is pending.
        mediaStarted = true;

        // just("") emits once and completes on the main thread; playback runs in onCompleted and
        // is skipped if the card was detached in the meantime.
        rx.Observable.just("")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onCompleted() {
                        if (isAttachedToWindow()) {
                            playMedia();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void playIfReady() {
        // Unlike onMediaLoaded's posted path, this starts playback synchronously on the calling
        // thread.
        if ((item.fenravoType == 3
                || item.fenravoType == 5)

                && !mediaStarted) {

            Logger.d("playMedia, id:" + item.fenravoId);
            playMedia();
            mediaStarted = true;
        }
    }

    private void pauseMedia() {
        if (item.fenravoType == 3
                || item.fenravoType == 5) {

            // Only a GIF or video that was actually started is paused.
            if (mediaStarted) {
                Logger.d("pauseMedia, id:" + item.fenravoId);

                if (item.fenravoType == 5) {
                    Logger.d("pause video");
                    // The video is released only if this card's player is the current one, since
                    // releaseAllVideos stops every player.
                    if (fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer() != null
                            && videoPlayer != null
                            && videoPlayer.isCurrentPlay()) {

                        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
                    }
                }

                // The preview replaces the player or animated GIF, and the flags are reset so a
                // later updateState can start it again; previewLoaded is true because the request
                // was just issued.
                loadImageMedia(preloadEnabled);
                mediaStarted = false;
                previewLoaded = true;
            }
        }
    }

    /**
     * Called with the id of the item that should play: the matching card plays now or defers,
     * every other card pauses.
     */
    public void updateState(int firstFenravoId) {
        if (item != null) {
            Logger.i("updateState, curId:" + item.fenravoId
                    + ", firstFenravoId:" + firstFenravoId
                    + ", start:" + autoStart
                    + ", previewLoad:" + previewLoaded);

            if (item.fenravoId == firstFenravoId) {
                if (previewLoaded) {
                    // autoStart is set around the synchronous call because playVideo reads it to
                    // start the player; clearing it afterwards keeps a later onMediaLoaded from
                    // starting again.
                    autoStart = true;
                    playIfReady();
                    autoStart = false;
                } else {
                    // Deferred: when the preview arrives, onMediaLoaded sees the flag and starts
                    // playback.
                    autoStart = true;
                }

            } else {
                pauseMedia();
                autoStart = false;
            }
        }
    }

    protected void onVideoClick() {
        if (listener != null) {
            listener.onYoutubeClick(youtubeContainer.getId(), item, posterView, typeIcon);
        }
    }

    private void onSaveClick() {

        if (listener != null) {
            listener.onItemSaveClick(item);
        }
    }

    @Override
    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The skin is injected into this card on each attach.
        SkinManager.getInstance().injectSkin(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
