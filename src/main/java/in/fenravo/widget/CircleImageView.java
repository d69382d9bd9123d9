package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest circle that fits the view. An optional
 * cover (a colour over the whole circle and an image in its middle) marks an avatar that can be
 * edited.
 */
public class CircleImageView extends ImageView {

    private final Path circlePath = new Path();
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable coverImage;

    {
        coverPaint.setColor(0);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCoverBg(int color) {
        coverPaint.setColor(color);
        invalidate();
    }

    public void setCoverImage(int resId) {
        coverImage = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        if (coverPaint.getColor() != 0) {
            canvas.drawCircle(cx, cy, radius, coverPaint);
        }
        if (coverImage != null) {
            // The cover image keeps its own size, but never more than half the circle's width.
            int half = (int) Math.min(radius / 2, Math.max(coverImage.getIntrinsicWidth(), coverImage.getIntrinsicHeight()) / 2f);
            if (half <= 0) {
                half = (int) (radius / 2);
            }
            coverImage.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            coverImage.draw(canvas);
        }
        canvas.restoreToCount(save);
    }
}
