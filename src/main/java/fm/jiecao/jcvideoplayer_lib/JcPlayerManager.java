package fm.jiecao.jcvideoplayer_lib;

public class JcPlayerManager {
    public static VideoPlayerUtils primaryPlayer;
    public static VideoPlayerUtils secondaryPlayer;

    public static void setPrimaryPlayer(VideoPlayerUtils primaryPlayer) {
        JcPlayerManager.primaryPlayer = primaryPlayer;
    }

    public static void setSecondaryPlayer(VideoPlayerUtils secondaryPlayer) {
        JcPlayerManager.secondaryPlayer = secondaryPlayer;
    }

    public static VideoPlayerUtils getPrimaryPlayer() {
        return primaryPlayer;
    }

    public static VideoPlayerUtils getSecondaryPlayer() {
        return secondaryPlayer;
    }

    /**
     * The secondary player takes precedence while set; otherwise this is the primary, which may be
     * null.
     */
    public static VideoPlayerUtils getCurrentPlayer() {
        return (getSecondaryPlayer() != null) ? getSecondaryPlayer() : getPrimaryPlayer() ;
    }

    /**
     * Secondary is released before primary, and both fields are cleared, so a repeated call does
     * nothing.
     */
    public static void releaseAll() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
        if (primaryPlayer != null) {
            primaryPlayer.release();
            primaryPlayer = null;
        }
    }
}
