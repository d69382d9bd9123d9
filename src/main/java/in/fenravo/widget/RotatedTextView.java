/*
 * Rotates the canvas about the view's centre before the normal TextView drawing. Only what onDraw
 * paints, the text, is turned; the background is drawn by View.draw before onDraw.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * TextView drawn rotated by the given angle around its center.
 */

public class RotatedTextView extends TextView {
    private float angle;

    public RotatedTextView(Context context) {
        super(context);
        angle = 0;
    }

    /**
     * No invalidate is issued here, so a new angle shows only on the next redraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The angle is in degrees, clockwise, about the centre of the measured size; both halves
        // use integer division.
        canvas.rotate(angle, getMeasuredWidth()/2, getMeasuredHeight()/2);
        super.onDraw(canvas);
    }
}
