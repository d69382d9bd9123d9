/*
 * A StaggeredGridLayoutManager with predictive item animations turned off and with layout and
 * scroll errors logged instead of thrown. An IndexOutOfBoundsException raised while the parent
 * lays out children is swallowed, and that layout pass ends where the parent stopped.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.orhanobut.logger.Logger;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public CustomStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false means RecyclerView runs no predictive pre-layout pass when the adapter
     * changes.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught here, so any other exception from the parent's
        // layout still propagates; scrollVerticallyBy catches every exception.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.d(e);
        }
    }

    // Any exception while scrolling is logged and treated as no scroll.
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int res = 0;
        try {
            res = super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            Logger.d(e);
        }
        return res;
    }
}
