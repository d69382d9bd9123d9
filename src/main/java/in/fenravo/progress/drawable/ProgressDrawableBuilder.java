package in.fenravo.progress.drawable;

import in.fenravo.progress.GifDrawable;

/**
 * Collects the colours, sizes and style of a loading bar, then builds it.
 */
public class ProgressDrawableBuilder {

    private int bottomColor;
    private int barColor;
    private int barHeight;
    private int textSize;
    private int style;

    public void setBottomColor(int bottomColor) {
        this.bottomColor = bottomColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public GifDrawable build() {
        return new GifDrawable(bottomColor, barColor, barHeight, textSize, style);
    }
}
