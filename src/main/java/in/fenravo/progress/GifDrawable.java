package in.fenravo.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.widget.ImageView;

import in.fenravo.image.LoadingDrawable;

/**
 * The loading bar shown while a GIF downloads: a bar across the middle of its bounds, its
 * background in the bottom colour and the loaded part in the bar colour. Style
 * {@link #STYLE_TEXT} writes the percentage above the bar. Built by
 * {@link in.fenravo.progress.drawable.ProgressDrawableBuilder}.
 */
public class GifDrawable extends LoadingDrawable {

    public static final int STYLE_TEXT = 2;

    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;
    private final int style;

    public GifDrawable(int bottomColor, int barColor, int barHeight, int textSize, int style) {
        bottomPaint.setColor(bottomColor);
        barPaint.setColor(barColor);
        textPaint.setColor(barColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.barHeight = barHeight;
        this.style = style;
    }

    /**
     * Shows this drawable in the view, which then redraws at each progress step.
     */
    public void attach(ImageView view) {
        view.setImageDrawable(this);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float top = bounds.exactCenterY() - barHeight / 2f;
        float bottom = top + barHeight;
        canvas.drawRect(bounds.left, top, bounds.right, bottom, bottomPaint);
        canvas.drawRect(bounds.left, top, bounds.left + bounds.width() * getProgress(), bottom, barPaint);
        if (style == STYLE_TEXT) {
            String text = (int) (getProgress() * 100) + "%";
            canvas.drawText(text, bounds.exactCenterX(), top - textPaint.descent(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bottomPaint.setAlpha(alpha);
        barPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bottomPaint.setColorFilter(colorFilter);
        barPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
