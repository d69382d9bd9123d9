/*
 * Draws solid rectangles over a RecyclerView's visible children after they are rendered, as list
 * dividers. The orientation given at construction picks the drawing direction: vertical draws a
 * horizontal bar under each child, and any other value draws a vertical bar to the right of each
 * child. Color and thickness come from the setters and take effect on the next draw. The divider
 * is drawn after every visible child, the last one included.
 */
package in.fenravo.ui.setting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    /**
     * Thickness of each divider in pixels.
     */
    private int dividerSize = 1;
    /**
     * Only moves the left edge of horizontal dividers inward; nothing here changes it, so it stays
     * 0.
     */
    private int padding = 0;
    private Paint paint;
    /**
     * Kept for reference only; drawing reads the color from paint.
     */
    private int color;

    public ListDividerDecoration(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    public ListDividerDecoration() {
        this(LinearLayoutManager.VERTICAL);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A vertical list stacks children top to bottom, so its dividers run horizontally between
        // rows.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }

    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setDividerSize(int size) {
        dividerSize = size;
    }

    protected void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // Every vertical divider spans the parent's full height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just past the child's right margin, for example right 300, margin 8
            // and size 1 give x from 308 to 309.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + padding;
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same rule as the vertical case, for example bottom 120, margin 0 and size 1 give y
            // from 120 to 121.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
