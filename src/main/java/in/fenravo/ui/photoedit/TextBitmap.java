/*
 * Renders a text string into the bitmap inherited from Sticker. render splits the text into lines,
 * either at explicit newlines or by wrapping words to maxWidth, then sizes a transparent ARGB_8888
 * bitmap to the widest line and draws each line. renderAtScale and renderSafely redraw the
 * existing lines with a new scale or colour without splitting the text again. gestureScale
 * multiplies textSize while it is set, and applyScale folds it into textSize so later renders keep
 * the size.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.orhanobut.logger.Logger;

import in.fenravo.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextBitmap extends Sticker {

    /**
     * A pixel size derived from 26dp; textSize is in pixels and gestureScale multiplies it.
     */
    private static final int DEFAULT_TEXT_SIZE = AppUtils.dpToPx(26.0F);
    private String text;
    private float textSize = DEFAULT_TEXT_SIZE;
    private int color = Color.BLACK;

    private boolean isSelected = false;
    private boolean isLocked = false;
    private Context context;

    private float gestureScale = 1.0f;

    private int maxWidth;

    private List<String> lines = new ArrayList<>();

    Paint textPaint = new Paint();


    public TextBitmap() {

    }

    /**
     * maxWidth is assigned before render because the wrap check reads it.
     */
    public TextBitmap(Context context, String text, int x, int y, int widthLimit, Bitmap bitmapRotate, Bitmap bitmapDelete) {
        super(text);
        this.context = context;
        this.text = text;
        this.position.x = x;
        this.position.y = y;
        this.rotateIcon = bitmapRotate;
        this.deleteIcon = bitmapDelete;
        textSize = DEFAULT_TEXT_SIZE;
        gestureScale = 1.0f;
        maxWidth = widthLimit;
        render();
    }

    public void render() {

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize * gestureScale);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        textPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);

        if (lines.size() > 0) lines.clear();
        // Explicit newlines take priority: the text is split on them and not wrapped, even when a
        // line is wider than maxWidth.
        if (text.contains("\n")) {
            lines = new ArrayList<>(Arrays.asList(text.split("\n")));
        } else {
            // A 25dp margin is added to the measured width before comparing it with maxWidth.
            if((int)textPaint.measureText(text) + AppUtils.dpToPx(25.0F) > maxWidth) {
                // wrap word by word so that each line fits into maxWidth
                String[] tempLines = text.split(" ");
                // index is where the current line starts in text, and lineStart is its length so
                // far, counting one space after each word. Example: for "aa bb cc", where the
                // whole text is too wide but "aa bb" fits, the third word emits "aa bb " with the
                // trailing space kept, index becomes 6, and "cc" is added after the loop.
                int index = 0;
                int lineStart = 0;
                for (String line : tempLines) {
                    int textLeng = index + lineStart+line.length();
                    if(textLeng >= text.length()) {
                        textLeng = text.length();
                    }
                    // lineStart > 0 means the line already holds a word, so a single word wider
                    // than maxWidth still gets its own line instead of being split.
                    if (lineStart > 0 && (int) textPaint.measureText(text.substring(index, textLeng)) + AppUtils.dpToPx(25.0F) > maxWidth) {
                        lines.add(text.substring(index, index + lineStart));
                        index += lineStart;
                        lineStart = line.length() + 1;
                    } else {
                        lineStart += (line.length() + 1);
                    }
                }
                // Adds whatever follows the last break as the final line.
                if(lineStart - 1 > 0) {
                    lines.add(text.substring(index, text.length()));
                }
            } else {
                lines.add(text);
            }
        }

        // Despite the name, maxChars is the widest line in pixels and becomes the bitmap width; it
        // is raised to 1 because Bitmap.createBitmap rejects a zero width, as happens with empty
        // text.
        int maxChars = 0;
        for (String line : lines) {
            int len = (int) textPaint.measureText(line);
            if (len > maxChars) {
                maxChars = len;
            }
        }
        if (maxChars < 1) {
            maxChars = 1;
        }
        // The previous bitmap is recycled to release its pixels before the replacement is
        // allocated.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            // Height is one scaled text size per line plus 4dp. The baseline of line i is
            // (i*textSize - 5dp)*gestureScale. Example: textSize 78px, scale 1, 2 lines at 3x density
            // gives 168px, with the first baseline at 63px.
            bitmap = Bitmap.createBitmap(maxChars, (int) (textSize * gestureScale * lines.size()) + AppUtils.dpToPx(4.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            for( int i = 1; i <= lines.size(); i++) {
                canvas.drawText(lines.get(i - 1), 0, (i * textSize - AppUtils.dpToPx(5.0F)) * gestureScale, textPaint);
            }
        } catch (Exception e) {
            Logger.e(e, "");
        }

        // computeBounds runs once the new bitmap is in place.
        computeBounds();
    }

    public void refresh() {
        render();
    }


    /**
     * Redraws the current lines with the current colour only; textPaint keeps the size set by the
     * last render or renderAtScale, and if allocation runs out of memory, bitmap stays null and
     * computeBounds is skipped.
     */
    public void renderSafely() {
        textPaint.setColor(color);

        int maxChars = 0;
        for (String line : lines) {
            int len = (int) textPaint.measureText(line);
            if (len > maxChars) {
                maxChars = len;
            }
        }
        if (maxChars < 1) {
            maxChars = 1;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            bitmap = Bitmap.createBitmap(maxChars, (int) (textSize * gestureScale * lines.size()) + AppUtils.dpToPx(4.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            for( int i = 1; i <= lines.size(); i++) {
                canvas.drawText(lines.get(i - 1), 0, (i * textSize - AppUtils.dpToPx(5.0F)) * gestureScale, textPaint);
            }

            computeBounds();
        } catch (OutOfMemoryError e) {
            Logger.i("");
        }
    }

    /**
     * Redraws the existing lines at textSize * scale without wrapping them again, so line breaks
     * chosen at the old size are kept; the scale stays in gestureScale until applyScale.
     */
    public void renderAtScale(float scale) {
        this.gestureScale = scale;

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize * this.gestureScale);

        int maxChars = 0;
        for (String line : lines) {
            int len = (int) textPaint.measureText(line);
            if (len > maxChars) {
                maxChars = len;
            }
        }
        if (maxChars < 1) {
            maxChars = 1;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        try {
            bitmap = Bitmap.createBitmap(maxChars, (int) (textSize * this.gestureScale * lines.size()) + AppUtils.dpToPx(4.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            for( int i = 1; i <= lines.size(); i++) {
                canvas.drawText(lines.get(i - 1), 0, (i * textSize - AppUtils.dpToPx(5.0F)) * this.gestureScale, textPaint);
            }


            computeBounds();
        } catch (OutOfMemoryError e) {
            Logger.i("");
        }
    }

    /**
     * Does not redraw. Example: textSize 78 with gestureScale 1.5 becomes 117 with gestureScale 1.
     */
    public void applyScale() {
        textSize = textSize * gestureScale;
        gestureScale = 1.0f;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    /**
     * Lines are rebuilt only by render or refresh; renderSafely and renderAtScale would still draw the
     * old lines.
     */
    public void setText(String text) {
        this.text = text;
    }

}
