/*
 * Keeps up to two video players in static fields, a primary and a secondary, and treats the
 * secondary as the current one whenever it is set. releaseAll releases the secondary first, then
 * the primary, and nulls each field.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JcPlayerManager {
    public static JCVideoPlayer primaryPlayer;
    public static JCVideoPlayer secondaryPlayer;

    public static void setPrimaryPlayer(JCVideoPlayer primaryPlayer) {
        JcPlayerManager.primaryPlayer = primaryPlayer;
    }

    public static void setSecondaryPlayer(JCVideoPlayer secondaryPlayer) {
        JcPlayerManager.secondaryPlayer = secondaryPlayer;
    }

    public static JCVideoPlayer getPrimaryPlayer() {
        return primaryPlayer;
    }

    public static JCVideoPlayer getSecondaryPlayer() {
        return secondaryPlayer;
    }

    /**
     * The secondary wins when both are set. The result is null only when neither field is set.
     */
    public static JCVideoPlayer getCurrentPlayer() {
        return (getSecondaryPlayer() != null) ? getSecondaryPlayer() : getPrimaryPlayer() ;
    }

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
