/*
 * Item decoration that gives every RecyclerView item the same fixed offsets, taken in pixels in
 * left, top, right, bottom order.
 */
package in.fenravo.social.share;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginDecoration extends RecyclerView.ItemDecoration{

    int top;
    int left;
    int right;
    int bottom;

    public MarginDecoration(int left, int top, int right, int bottom) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The fixed values then overwrite whatever the superclass put in outRect.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = top;
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
    }
}
