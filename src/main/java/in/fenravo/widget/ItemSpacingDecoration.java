/*
 * Item decoration that gives every item the same four offsets. It can give the first item a
 * separate left offset and, for grids, give every item in the first column a set left offset.
 * Positions come from XRecyclerView.getItemPosition when the list is one, and from the adapter
 * position otherwise.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int firstItemLeft = 0;//第一个item的左边距    (调整了parent的padding后需要过调整这个值)

    int columnCount = 0; //grid的列数
    int columnStartLeft = 0; //grid列的item起始左间距

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position;
        if (parent instanceof XRecyclerView) {
            position = ((XRecyclerView) parent).getItemPosition(view);
        } else {
            position = parent.getChildAdapterPosition(view);
        }

        // A negative position, such as RecyclerView.NO_POSITION for an item being removed, gets no
        // offsets at all.
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
        } else if (position == 0 && firstItemLeft > 0) {
            outRect.set(firstItemLeft, top, right, bottom);
        } else {
            outRect.set(left, top, right, bottom);
        }

        // This runs after the cases above, so it overrides firstItemLeft. With columnCount 3,
        // positions 0, 3 and 6 take columnStartLeft as their left offset, including position 0.
        if (columnCount > 0 && position % columnCount == 0) {
            outRect.left = columnStartLeft;
        }

    }

    /**
     * The fields are package-private, so firstItemLeft, columnCount and columnStartLeft are set
     * directly by code in the same package; no constructor takes them.
     */
    public ItemSpacingDecoration() {

    }

    public ItemSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
