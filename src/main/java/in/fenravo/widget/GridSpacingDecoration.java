/*
 * Item decoration that shares a spacing value between columns so every column gap is the same,
 * with no gap on the outer sides, and adds spacing below every item. It requires a
 * GridLayoutManager because it casts the layout manager to read the span count.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int totalSpanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The column is derived from the adapter position modulo the span count, which assumes
        // every item takes exactly one span.
        int spanIndex = parent.getChildAdapterPosition(view) % totalSpanCount;

        if (view.getContext().getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts the left and right values are swapped: with spacing 30 and
            // 3 spans, column 0 gets left 20 and right 0.
            outRect.left = spacing - (spanIndex + 1) * spacing / totalSpanCount;
            outRect.right = spanIndex * spacing / totalSpanCount;
        } else {
            // With spacing 30 and 3 spans, the (left, right) values are 0/20, 10/10 and 20/0. Each
            // inner gap sums to 30, for example 20+10, and the outer edges get 0.
            outRect.left = spacing * spanIndex / totalSpanCount;
            outRect.right = spacing - (spanIndex + 1) * spacing / totalSpanCount;
        }

        outRect.bottom = spacing;
    }
}
