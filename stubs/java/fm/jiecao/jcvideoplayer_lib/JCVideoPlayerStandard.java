// Stand-in for the unserved jcvideoplayer library (fm.jiecao.jcvideoplayer_lib): the player with a
// cover picture, a title, a busy indicator, a size kept to the video's ratio and an end screen
// with replay, share buttons and the listener's ad view.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    /** Share target types of the end screen's buttons, as the listener's onShare gets them. */
    private static final int[] SHARE_TYPES = {1, 4, 6};
    private static final String[] SHARE_LABELS = {"Facebook", "WhatsApp", "Share"};

    /** The video's width and height; when both are set the player keeps their ratio. */
    public int widthRatio;
    public int heightRatio;
    public ImageView thumbImageView;
    protected TextView titleTextView;
    protected ProgressBar loadingProgressBar;
    protected LinearLayout endLayout;
    private boolean showReplayShare = true;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(16, 16, 16, 16);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        endLayout = new LinearLayout(context);
        endLayout.setOrientation(LinearLayout.VERTICAL);
        endLayout.setGravity(Gravity.CENTER);
        endLayout.setBackgroundColor(0xCC000000);
        endLayout.setVisibility(GONE);
        addView(endLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Whether the end screen with replay and share buttons shows when the video ends.
     */
    public void setShowReplayShare(boolean show) {
        showReplayShare = show;
    }

    @Override
    public void setUp(String url, boolean looping, int screen, String title) {
        super.setUp(url, looping, screen, title);
        titleTextView.setText(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screen != SCREEN_FULLSCREEN && widthRatio > 0 && heightRatio > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) ((long) width * heightRatio / widthRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        boolean playing = state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_PAUSE;
        thumbImageView.setVisibility(playing ? GONE : VISIBLE);
        loadingProgressBar.setVisibility(state == STATE_PREPARING || state == STATE_BUFFERING ? VISIBLE : GONE);
        if (state == STATE_COMPLETE && showReplayShare) {
            showEndLayout();
        } else {
            endLayout.removeAllViews();
            endLayout.setVisibility(GONE);
        }
    }

    private void showEndLayout() {
        endLayout.removeAllViews();
        Button replay = new Button(getContext());
        replay.setText("Replay");
        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        endLayout.addView(replay);
        LinearLayout shareRow = new LinearLayout(getContext());
        shareRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < SHARE_TYPES.length; i++) {
            final int type = SHARE_TYPES[i];
            Button share = new Button(getContext());
            share.setText(SHARE_LABELS[i]);
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoListener != null) {
                        videoListener.onShare(type);
                    }
                }
            });
            shareRow.addView(share);
        }
        endLayout.addView(shareRow);
        if (videoListener != null) {
            View ad = videoListener.createAdView(endLayout);
            if (ad != null) {
                endLayout.addView(ad);
            }
        }
        endLayout.setVisibility(VISIBLE);
        endLayout.bringToFront();
    }
}
