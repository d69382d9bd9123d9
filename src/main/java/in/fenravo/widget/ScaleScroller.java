/*
 * Scroller that multiplies every startScroll duration by durationScale. The default of 1.0 keeps
 * durations unchanged, and 2 turns 250 ms into 500 ms. The product is truncated to an int, and
 * fling durations are not scaled.
 */
package in.fenravo.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaleScroller extends Scroller {

    private double durationScale = 1.0;

    public ScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    //default 1; 2 represents will be double;
    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    /**
     * Scroller's four-argument startScroll calls this five-argument form with its default
     * duration, so calls without a duration are scaled as well.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
