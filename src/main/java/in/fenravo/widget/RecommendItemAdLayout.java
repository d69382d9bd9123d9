/*
 * Renders one recommended ad in a feed: author icon and name, an optional summary, and a media
 * area shaped by the ad type. bind stores the data and show type that later clicks and analytics
 * read, fills the views and logs a show event for position 0. Taps on the card open the item
 * through the RecommendClickListener and log a click event. A GIF ad shows a still until its
 * poster or type icon is tapped, which then loads the animated source with a progress bar. The
 * video player is inflated from a ViewStub on first use and kept for later binds.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.alsatec.center.analytics.EventReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.fenravo.R;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.progress.GifDrawable;
import in.fenravo.progress.drawable.ProgressDrawableBuilder;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.RecommendClickListener;
import in.fenravo.ui.home.RecommendItemView;
import in.fenravo.utils.ImageLoader;

import java.util.HashMap;

public class RecommendItemAdLayout extends LinearLayout implements View.OnClickListener, RecommendItemView {
    /**
     * Null until the first video ad is bound; once inflated, it stays and is hidden or shown on
     * later binds.
     */
    protected JCVideoPlayerStandard videoPlayer;
    private View itemView;
    private CircleImageView authorIcon;
    private TextView authorName;
    private TextView summaryText;
    private ViewStub videoStub;
    private ImageView mediaPoster;
    private ImageView loadingBar;
    private ImageView mediaTypeIcon;

    private RecommendData recommendData;
    private RecommendClickListener clickListener;
    /**
     * Handed back to the click listener together with the data.
     */
    private int showType;

    public RecommendItemAdLayout(Context context) {
        this(context, null);
    }

    public RecommendItemAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.d("onFinishInflate");
        initViews();
    }

    private void initViews() {
        itemView = findViewById(R.id.recommend_item);
        itemView.setOnClickListener(this);
        authorIcon = (CircleImageView) findViewById(R.id.item_author_icon);
        authorName = (TextView) findViewById(R.id.item_author_name);
        summaryText = (TextView) findViewById(R.id.item_summary);
        videoStub = (ViewStub) findViewById(R.id.item_media_video);
        mediaPoster = (ImageView) findViewById(R.id.item_media_poster);
        mediaPoster.setOnClickListener(this);
        loadingBar = (ImageView) findViewById(R.id.item_loadingBar);
        mediaTypeIcon = (ImageView) findViewById(R.id.item_media_type);
        mediaTypeIcon.setOnClickListener(this);
    }

    @Override
    public void bind(int position, int showType, RecommendData recommendData, int measureWidth) {
        this.showType = showType;
        this.recommendData = recommendData;
        Logger.d("bindItem showType:" + showType + " recommendData:" + this.recommendData);
        ImageLoader.loadBitmap(getContext(), authorIcon, this.recommendData.getAuthorIcon(), null, 0);
        authorName.setText(this.recommendData.getNickName());

        if (TextUtils.isEmpty(this.recommendData.getSummary())) {
            summaryText.setVisibility(GONE);
        } else {
            summaryText.setText(this.recommendData.getSummary());
            summaryText.setVisibility(VISIBLE);
        }

        // ad type: 1 picture, 2 gif, 3 video
        switch (this.recommendData.getAdType()) {
            case 1:
                mediaTypeIcon.setVisibility(GONE);
                showImagePreview();
                break;
            case 2:
                // A GIF ad first shows its still preview with the GIF badge; the badge is also the
                // tap target that starts the animated load.
                mediaTypeIcon.setVisibility(VISIBLE);
                mediaTypeIcon.setImageResource(R.drawable.media_type_gif);
                showImagePreview();
                break;
            case 3:
                mediaTypeIcon.setVisibility(VISIBLE);
                mediaTypeIcon.setImageResource(R.drawable.media_type_video);
                showVideoPreview();
                break;
        }
        trackShow(position);
    }

    protected void showImagePreview() {
        Logger.d("properMediaPreview url:" + recommendData.getMediaUrl());
        // A reused row may have shown a video before, so the player is hidden whenever it exists.
        // With an empty media URL the poster's visibility is left unchanged.
        if (videoPlayer != null) {
            videoPlayer.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            mediaPoster.setVisibility(VISIBLE);
            ImageLoader.loadThumBitmap(getContext(), mediaPoster, recommendData.getMediaUrl(), null, 0, 0, Priority.NORMAL);
            mediaPoster.setVisibility(VISIBLE);
        }
    }

    /**
     * Reached only through onMediaTypeClick. The badge is hidden while loading and returns on
     * failure so it can be tapped again; the loading bar is hidden on success and failure alike.
     */
    protected void showGifPreview() {
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            mediaPoster.setVisibility(VISIBLE);
            loadingBar.setVisibility(VISIBLE);
            mediaTypeIcon.setVisibility(GONE);
            ImageLoader.loadSourceGif(getContext(), mediaPoster, buildLoadingBar(loadingBar), recommendData.getMediaUrl(), new ImageLoader.ImageCallback() {
                @Override
                public void onImageReady(Rect thumbBound, Object drawable) {
                    loadingBar.setVisibility(GONE);
                }

                @Override
                public void onImageFailed() {
                    loadingBar.setVisibility(GONE);
                    mediaTypeIcon.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * ViewStub.inflate replaces the stub and can run only once, so the player is kept in a field
     * and reused. The poster and badge are hidden even when the URL is empty.
     */
    protected void showVideoPreview() {
        if (!TextUtils.isEmpty(recommendData.getMediaUrl())) {
            if (videoPlayer == null) {
                videoPlayer = (JCVideoPlayerStandard) videoStub.inflate();
                // Of all these callbacks only onClickPlay() does anything: it calls reportVideoScan.
                videoPlayer.setVideoListener(new fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.VideoListener() {
                    @Override
                    public void onEnterFullscreen() {

                    }

                    @Override
                    public void onQuitFullscreen() {

                    }

                    @Override
                    public void onStartPlay() {

                    }

                    @Override
                    public void onClickPlay() {
                        reportVideoScan();
                    }

                    @Override
                    public void onShare(int percent) {

                    }

                    @Override
                    public View createAdView(ViewGroup layout) {
                        return null;
                    }
                });
            }
            videoPlayer.setVisibility(VISIBLE);
            videoPlayer.setUp(recommendData.getMediaUrl(), false, 0, "");
            // The thumbnail comes from the media URL itself, loaded into the player's thumb view.
            ImageLoader.loadThumBitmap(getContext(), videoPlayer.thumbImageView, recommendData.getMediaUrl(), null, 0, 0, Priority.NORMAL);
        }
        mediaPoster.setVisibility(GONE);
        mediaTypeIcon.setVisibility(GONE);
    }

    /**
     * Only GIF ads react; for any other type the tap does nothing here.
     */
    protected void onMediaTypeClick() {
        switch (recommendData.getAdType()) {
            case 2:
                showGifPreview();
                break;
        }
    }

    /**
     * Logs a scan_recommend event carrying the ad id through EventReporter each time play is
     * tapped on the video player.
     */
    protected void reportVideoScan() {
        HashMap<String, String> params = new HashMap<>();
        params.put("recommend_ad_id", String.valueOf(recommendData.getRecommendId()));
        EventReporter.reportEvent(getContext(), "scan_recommend", params);
    }

    @Override
    public void setListener(RecommendClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_item:
                onItemClick();
                break;
            case R.id.item_media_poster:
                // A visible badge means the GIF has not been loaded yet or its load failed, so a
                // poster tap starts the load. Once loading starts the badge is hidden, and later
                // poster taps open the item instead.
                if (recommendData.getAdType() == 2 &&
                        mediaTypeIcon.getVisibility() == VISIBLE) {
                    onMediaTypeClick();
                } else {
                    onItemClick();
                }
                break;
            case R.id.item_media_type:
                onMediaTypeClick();
                break;
        }
    }

    /**
     * The click event is logged even when no listener is set.
     */
    private void onItemClick() {
        if (clickListener != null) {
            clickListener.onItemClick(showType, recommendData);
        }
        trackClick();
    }

    /**
     * Only position 0 logs a show event, with the account id as the item name and the ad id in the
     * content type.
     */
    void trackShow(int position) {
        if (position == 0 && recommendData != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
            itemBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "adId" + recommendData.getRecommendId());
            mFirebaseAnalytics.logEvent("recommend_ad_show", itemBundle);
        }
    }

    void trackClick() {
        if (recommendData != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
            itemBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "adId " + recommendData.getRecommendId());
            mFirebaseAnalytics.logEvent("recommend_ad_click", itemBundle);
        }
    }

    /**
     * Builds a style 2 progress drawable from the app's bar colors and sizes, attaches it to the
     * given ImageView and returns it for the GIF loader.
     */
    private GifDrawable buildLoadingBar(ImageView loadingBar) {
        ProgressDrawableBuilder builder = new ProgressDrawableBuilder();
        builder.setBottomColor(getResources().getColor(R.color.progress_rect_bottom));
        builder.setBarColor(getResources().getColor(R.color.progress_rect_bar));
        builder.setBarHeight(getResources().getDimensionPixelSize(R.dimen.progeress_rect_bar_height));
        builder.setTextSize(getResources().getDimensionPixelSize(R.dimen.progeress_rect_bar_text_size));
        builder.setStyle(2);
        GifDrawable drawable = builder.build();
        drawable.attach(loadingBar);
        return drawable;
    }
}
