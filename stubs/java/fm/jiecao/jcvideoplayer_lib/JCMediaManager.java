// Stand-in for the unserved jcvideoplayer library (fm.jiecao.jcvideoplayer_lib): the one Android
// MediaPlayer that the video players share, reporting to the player on screen.
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.view.Surface;

public class JCMediaManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static JCMediaManager instance;

    private MediaPlayer mediaPlayer;
    private JCVideoPlayer owner;
    private boolean prepared;

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    /**
     * Drops any video playing and starts preparing this one for the player; the player hears of
     * the outcome through onPrepared or onError.
     */
    void prepare(String url, boolean looping, JCVideoPlayer player) {
        releaseMediaPlayer();
        owner = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(url);
            if (player.surface != null) {
                mediaPlayer.setSurface(player.surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            player.onError();
        }
    }

    /**
     * Hands the video playing to another player (on entering or leaving full screen).
     */
    void attach(JCVideoPlayer player) {
        owner = player;
        if (mediaPlayer != null && player.surface != null) {
            mediaPlayer.setSurface(player.surface);
        }
    }

    boolean isOwner(JCVideoPlayer player) {
        return mediaPlayer != null && owner == player;
    }

    /**
     * True when the player's video is ready to start, pause and seek.
     */
    boolean isPrepared(JCVideoPlayer player) {
        return prepared && isOwner(player);
    }

    MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }

    public void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        owner = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer && owner != null) {
            prepared = true;
            owner.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && owner != null) {
            owner.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && owner != null) {
            JCVideoPlayer player = owner;
            releaseMediaPlayer();
            player.onError();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && owner != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                owner.onBuffering(true);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                owner.onBuffering(false);
            }
        }
        return false;
    }
}
