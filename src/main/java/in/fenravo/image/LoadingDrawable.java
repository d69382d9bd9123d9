package in.fenravo.image;

import android.graphics.drawable.Drawable;

/**
 * Drawable that shows how far a load has come: its level is the part loaded so far and its
 * duration the whole, so level 30 with duration 100 shows 30%.
 */
public abstract class LoadingDrawable extends Drawable {

    private int duration = 100;

    public void setDuration(int duration) {
        this.duration = duration;
        invalidateSelf();
    }

    /**
     * The part loaded, from 0 to 1.
     */
    protected float getProgress() {
        if (duration <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, getLevel() / (float) duration));
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }
}
