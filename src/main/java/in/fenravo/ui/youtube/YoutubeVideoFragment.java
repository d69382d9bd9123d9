/*
 * Embeds a YouTube player that starts loading its stored video as soon as the player initializes.
 * onCreate requests initialization with this fragment as the callback. onInitializationSuccess
 * keeps the player, and on a fresh, non-restored start it loads videoId and listens for state
 * changes so that onLoaded can call play once. The id is only read at that moment, so setVideoId
 * must be called before initialization finishes to affect playback. pausePlayer and setFullscreen
 * share the stored player, which onDestroy releases.
 */
package in.fenravo.ui.youtube;

import android.app.Dialog;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubeVideoFragment extends YouTubePlayerSupportFragment implements
		YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener,
		YouTubePlayer.PlayerStateChangeListener {

    /**
     * Set the first time onLoaded starts playback and never reset, so later loads in this fragment
     * don't auto-play.
     */
    private boolean playing;
    private String videoId;
    private YouTubePlayer player;
    /**
     * Mirrors the last value reported by onFullscreen.
     */
    private boolean fullscreen;

    public static YoutubeVideoFragment newInstance() {
        return new YoutubeVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onPause() {
        Logger.d("onDestroy ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy ");
        // Releasing and nulling the player makes pausePlayer and setFullscreen do nothing after
        // destruction.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public void setVideoId(String videoId) {
        // Null and an unchanged id are ignored. The new id is only stored, not pushed to an
        // already initialized player.
        if (videoId != null && !videoId.equals(this.videoId)) {
            this.videoId = videoId;
        }
    }

    private PauseListener pauseListener;

    public void setPauseListener(PauseListener listener) {
        pauseListener = listener;
    }

    public void pausePlayer() {
        Logger.d("pause ============:");
        if (player != null) {
            // Exceptions from pause() are logged and swallowed, and the pause listener is still
            // notified afterward.
            try {
                player.pause();
            } catch (Exception e) {
                Logger.e("Exception:" + e);
            }
            if (pauseListener != null) {
                pauseListener.onPlayerPaused();
            }
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.player = youTubePlayer;
        youTubePlayer.setOnFullscreenListener(this);
        Logger.d("onInitializationSuccess videoId:" + videoId + "  restored:"
                + wasRestored);

        // On a restored player nothing is loaded and the state-change listener isn't registered,
        // so onLoaded won't trigger play.
        if (!wasRestored) {
            if (videoId != null) {
                youTubePlayer.loadVideo(videoId);
                youTubePlayer.setPlayerStateChangeListener(this);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Logger.d("onInitializationFailure videoId:" + videoId
                + " result:" + result);
        player = null;
        try {
            // Request code 1 is passed for the error dialog. Any exception here, including one
            // from a null dialog, is silently ignored.
            Dialog dialog = result.getErrorDialog(getActivity(), 1);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(final String s) {
        Logger.d("onLoaded s:" + s + " isPlaying:" + playing);
        if (player != null) {
            if (!playing) {
                playing = true;
                player.play();
            }
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        Logger.e("onError errorReason:" + errorReason);
    }

    @Override
    public void onFullscreen(boolean b) {
        Logger.d("onFullscreen:" + b);
        fullscreen = b;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean isFull) {
        if (player != null) {
            // The flag is cleared before the request; onFullscreen later stores the state the
            // player actually reports.
            fullscreen = false;
            player.setFullscreen(isFull);
        }
    }

    public interface PauseListener {
        void onPlayerPaused();
    }
}
