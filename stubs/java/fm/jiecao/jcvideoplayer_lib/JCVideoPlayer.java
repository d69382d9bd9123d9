// Stand-in for the unserved jcvideoplayer library (fm.jiecao.jcvideoplayer_lib): the video player
// view. It plays through Android's MediaPlayer (JCMediaManager), keeps the players on screen in
// JcPlayerManager, goes full screen over the activity and keeps each URL's position in the prefs
// JCVD_PROGRESS (JcUtils.saveProgress).
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        TextureView.SurfaceTextureListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public static final int SCREEN_LIST = 0;
    public static final int SCREEN_FULLSCREEN = 2;

    /**
     * When false, JcUtils.saveProgress writes nothing.
     */
    public static boolean saveProgressEnabled = true;

    public int currentState = STATE_NORMAL;
    public ImageView startButton;
    protected ImageView fullscreenButton;
    protected String url;
    protected boolean looping;
    protected int screen = SCREEN_LIST;
    protected String title;
    protected VideoListener videoListener;
    Surface surface;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(this);
        addView(fullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Creates the shared media player once, at the start of the app.
     */
    public static void init() {
        JCMediaManager.instance();
    }

    /**
     * Stops the video playing, leaves full screen and clears the players on screen.
     */
    public static void releaseAllVideos() {
        JcPlayerManager.releaseAll();
        JCMediaManager.instance().releaseMediaPlayer();
    }

    /**
     * A back press leaves full screen when a player is in it; true when it did.
     */
    public static boolean backPress() {
        JCVideoPlayer fullscreen = JcPlayerManager.getSecondaryPlayer();
        if (fullscreen != null) {
            fullscreen.quitFullscreen();
            return true;
        }
        return false;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Shows this video, not yet playing; a looping video starts over at its end.
     */
    public void setUp(String url, boolean looping, int screen, String title) {
        if (isCurrentPlay() && screen != SCREEN_FULLSCREEN) {
            release();
        }
        this.url = url;
        this.looping = looping;
        this.screen = screen;
        this.title = title;
        setState(STATE_NORMAL);
    }

    public void startVideo() {
        if (url == null) {
            return;
        }
        if (screen == SCREEN_FULLSCREEN) {
            JCMediaManager.instance().releaseMediaPlayer();
        } else {
            releaseAllVideos();
            JcPlayerManager.setPrimaryPlayer(this);
        }
        setState(STATE_PREPARING);
        JCMediaManager.instance().prepare(url, looping, this);
    }

    /**
     * True while this player shows the video of the shared media player, in the list or full screen.
     */
    public boolean isCurrentPlay() {
        return this == JcPlayerManager.getPrimaryPlayer() || this == JcPlayerManager.getSecondaryPlayer();
    }

    /**
     * How far the video has played, in percent.
     */
    public int getCollectProgress() {
        if (currentState == STATE_COMPLETE) {
            return 100;
        }
        MediaPlayer player = JCMediaManager.instance().mediaPlayer();
        if (!JCMediaManager.instance().isPrepared(this)) {
            return 0;
        }
        int duration = player.getDuration();
        return duration > 0 ? (int) (100L * player.getCurrentPosition() / duration) : 0;
    }

    /**
     * Stops this player's video, keeping its position, and takes it off the players on screen.
     */
    public void release() {
        if (JCMediaManager.instance().isOwner(this)) {
            saveProgress();
            JCMediaManager.instance().releaseMediaPlayer();
        }
        if (screen == SCREEN_FULLSCREEN) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (JcPlayerManager.getSecondaryPlayer() == this) {
                JcPlayerManager.setSecondaryPlayer(null);
            }
        } else if (JcPlayerManager.getPrimaryPlayer() == this) {
            JcPlayerManager.setPrimaryPlayer(null);
        }
        setState(STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (currentState == STATE_NORMAL || currentState == STATE_ERROR || currentState == STATE_COMPLETE) {
                if (videoListener != null) {
                    videoListener.onClickPlay();
                }
                startVideo();
            } else if (currentState == STATE_PAUSE) {
                if (JCMediaManager.instance().isPrepared(this)) {
                    JCMediaManager.instance().mediaPlayer().start();
                    setState(STATE_PLAYING);
                } else if (JCMediaManager.instance().isOwner(this)) {
                    // Still preparing: onPrepared starts it.
                    setState(STATE_PREPARING);
                } else {
                    startVideo();
                }
            } else {
                pause();
            }
        } else if (v == fullscreenButton) {
            if (screen == SCREEN_FULLSCREEN) {
                quitFullscreen();
            } else {
                startFullscreen();
            }
        }
    }

    /**
     * Pausing while the video is still preparing keeps it paused once it is ready.
     */
    private void pause() {
        if (JCMediaManager.instance().isPrepared(this)) {
            JCMediaManager.instance().mediaPlayer().pause();
            saveProgress();
        }
        setState(STATE_PAUSE);
    }

    /**
     * Shows this video over the whole activity in a second player that takes over the playing.
     */
    protected void startFullscreen() {
        Activity activity = JcUtils.scanForActivity(getContext());
        if (activity == null || url == null) {
            return;
        }
        JCVideoPlayerStandard fullscreen = new JCVideoPlayerStandard(getContext());
        fullscreen.setUp(url, looping, SCREEN_FULLSCREEN, title);
        fullscreen.videoListener = videoListener;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(fullscreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        JcPlayerManager.setSecondaryPlayer(fullscreen);
        if (JCMediaManager.instance().isOwner(this)) {
            JCMediaManager.instance().attach(fullscreen);
        }
        fullscreen.setState(currentState);
        if (videoListener != null) {
            videoListener.onEnterFullscreen();
        }
    }

    /**
     * Closes this full-screen player and hands the video back to the player in the list.
     */
    protected void quitFullscreen() {
        JCVideoPlayer listPlayer = JcPlayerManager.getPrimaryPlayer();
        if (listPlayer != null && JCMediaManager.instance().isOwner(this)) {
            JCMediaManager.instance().attach(listPlayer);
            listPlayer.setState(currentState);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        JcPlayerManager.setSecondaryPlayer(null);
        if (videoListener != null) {
            videoListener.onQuitFullscreen();
        }
    }

    void onPrepared() {
        MediaPlayer player = JCMediaManager.instance().mediaPlayer();
        int position = getContext().getSharedPreferences("JCVD_PROGRESS", Context.MODE_PRIVATE).getInt(url, 0);
        if (position > 0 && position < player.getDuration()) {
            player.seekTo(position);
        }
        if (currentState == STATE_PAUSE) {
            return;
        }
        player.start();
        setState(STATE_PLAYING);
        if (videoListener != null) {
            videoListener.onStartPlay();
        }
    }

    void onAutoCompletion() {
        JcUtils.saveProgress(getContext(), url, 0);
        setState(STATE_COMPLETE);
    }

    void onError() {
        setState(STATE_ERROR);
    }

    void onBuffering(boolean buffering) {
        if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING) {
            setState(buffering ? STATE_BUFFERING : STATE_PLAYING);
        }
    }

    private void saveProgress() {
        if (JCMediaManager.instance().isPrepared(this) && currentState != STATE_COMPLETE) {
            JcUtils.saveProgress(getContext(), url, JCMediaManager.instance().mediaPlayer().getCurrentPosition());
        }
    }

    /**
     * Sets the state and shows it; subclasses show more of it.
     */
    protected void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == STATE_PLAYING || state == STATE_BUFFERING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == STATE_PREPARING ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (JCMediaManager.instance().isOwner(this)) {
            JCMediaManager.instance().attach(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * What the player tells the screen holding it.
     */
    public interface VideoListener {
        void onEnterFullscreen();

        void onQuitFullscreen();

        /** The video began to play. */
        void onStartPlay();

        /** The user pressed play. */
        void onClickPlay();

        /** A share button of the end screen was pressed, with the share target's type. */
        void onShare(int type);

        /** A view to show on the end screen, or null. */
        View createAdView(ViewGroup parent);
    }
}
