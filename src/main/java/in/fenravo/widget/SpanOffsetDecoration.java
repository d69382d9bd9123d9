/*
 * Item decoration whose spacing depends on each item's view type. Types without an OffsetConfig
 * get no offset from it. It reads the span index, span size, span count and orientation from grid
 * or staggered-grid layout params. Neighbouring positions decide whether the item starts or ends a
 * run of the same type, which controls whether edge spacing applies on the scroll axis. Spacing
 * across the spans is split as in an evenly spaced grid, optionally with outer edges.
 */
package in.fenravo.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

/**
 * These Decorator can customize the spacing of different view by viewType;
 */
public class SpanOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by adapter view type; a null array or a missing key leaves the item with zero offsets,
     * since RecyclerView passes a zeroed rect.
     */
    private SparseArray<OffsetConfig> offsetConfigs;

    public SpanOffsetDecoration(SparseArray<OffsetConfig> offsetConfigs) {
        this.offsetConfigs = offsetConfigs;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The view type is read before the config checks, so the adapter is queried even for types
        // that have no config.
        int viewType = adapter.getItemViewType(position);
        if (offsetConfigs == null) return;
        OffsetConfig offsetConfig = offsetConfigs.get(viewType);
        if (offsetConfig == null) return;
        // These defaults apply to any other layout manager: a single span and vertical
        // orientation, even for a horizontal LinearLayoutManager.
        int spanIndex = 0;
        int spanSize = 1;
        int spanCount = 1;
        int orientation = OrientationHelper.VERTICAL;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams layoutParams
                    = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = layoutParams.getSpanIndex();
            spanSize = layoutParams.getSpanSize();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            spanCount = gridLayoutManager.getSpanCount();
            orientation = gridLayoutManager.getOrientation();
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams layoutParams
                    = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            spanIndex = layoutParams.getSpanIndex();
            StaggeredGridLayoutManager gridLayoutManager
                    = (StaggeredGridLayoutManager)parent.getLayoutManager();
            spanCount = gridLayoutManager.getSpanCount();
            // A full-span staggered item is treated as covering every span, so in the no-edge case
            // its cross-axis offsets are 0 on both sides.
            spanSize = layoutParams.isFullSpan() ? spanCount : 1;
            orientation = gridLayoutManager.getOrientation();
        }
        // Neighbour indices are -1 at the start and end of the adapter, which makes the matching
        // checks below fail.
        int preItemIndex = position > 0 ? position - 1 : -1;
        int nextItemIndex = position < adapter.getItemCount() - 1 ? position + 1 : -1;
        // This is the item just before this row's first item. With 3 spans, position 4 at span
        // index 1 gives 4-2 = 2.
        int preRowItemIndex = position > spanIndex ? position - (spanIndex + 1) : -1;
        // This assumes one-span items filling the row. With 3 spans, position 4 at span index 1
        // gives 4+2 = 6, the first item of the next row; it is -1 when that would be past the last
        // item.
        int nextRowItemIndex = position < adapter.getItemCount() - (spanCount - spanIndex)
                ? position + (spanCount - spanIndex) : -1;

        /*
        If the previous item and the item in the previous row have the same view type,
        the leading edge gets no edge spacing;
        Otherwise, edge spacing may be applied;
        */
        boolean notUsedInTop = true;
        // With a single span both indices are position-1, so the item only has to share its type
        // with the item before it.
        if (position != 0  && preItemIndex != -1 && viewType == adapter.getItemViewType(preItemIndex)
                && preRowItemIndex != -1 && viewType == adapter.getItemViewType(preRowItemIndex)) {
            notUsedInTop = false;
        }

        /*
        If the next item and the item in the next row have the same view type,
        the trailing edge gets the regular spacing;
        Otherwise, edge spacing may be applied;
        */
        boolean notUsedInBottom = true;
        if (position != adapter.getItemCount() - 1 && nextItemIndex != -1
                && viewType == adapter.getItemViewType(nextItemIndex)
                && nextRowItemIndex != -1 && viewType == adapter.getItemViewType(nextRowItemIndex)) {
            notUsedInBottom = false;
        }
        if (orientation == OrientationHelper.VERTICAL) {
            float top, down, left, right;
            if (offsetConfig.hasHorizontalEdges()) {
                // With outer edges, spacing 30 and 3 one-span items give (left, right) values of
                // 30/10, 20/20 and 10/30. The outer sides get 30 and each inner gap sums to 30.
                left = (offsetConfig.getHorizontalSpacing() * (spanCount - spanIndex)) / spanCount;
                right = (offsetConfig.getHorizontalSpacing() * (spanIndex + spanSize - 1 + 1)) / spanCount;
            } else {
                // Without outer edges, spacing 30 over 3 spans gives 0/20, 10/10 and 20/0. The
                // products are int divisions, truncated before the float assignment, so 10 over 3
                // spans gives 3.
                left = (offsetConfig.getHorizontalSpacing() * spanIndex) / spanCount;
                right = (offsetConfig.getHorizontalSpacing() * (spanCount - (spanIndex + spanSize - 1) - 1)) / spanCount;
            }
            // The leading edge gets spacing only when the item starts a run of its type and edges
            // are on. The trailing edge gets full spacing inside a run, and at a run's end only
            // when edges are on.
            top = notUsedInTop && offsetConfig.hasVerticalEdges() ? offsetConfig.getVerticalSpacing() : 0;
            down = notUsedInBottom ?
                    (offsetConfig.hasVerticalEdges() ? offsetConfig.getVerticalSpacing() : 0)
                    : offsetConfig.getVerticalSpacing();
            outRect.set((int) left, (int) top, (int) right, (int) down);
        } else {
            // Horizontal scrolling swaps the axes: vertical spacing is split across the spans, and
            // horizontal spacing follows the run rules above.
            float top, down, left, right;
            if (offsetConfig.hasVerticalEdges()) {
                top = (offsetConfig.getVerticalSpacing() * (spanCount - spanIndex)) / spanCount;
                down = (offsetConfig.getVerticalSpacing() * (spanIndex + spanSize - 1 + 1)) / spanCount;
            } else {
                top = (offsetConfig.getVerticalSpacing() * spanIndex) / spanCount;
                down = (offsetConfig.getVerticalSpacing() * (spanCount - (spanIndex + spanSize - 1) - 1 ))/ spanCount;
            }
            left = notUsedInTop && offsetConfig.hasHorizontalEdges() ?
                    offsetConfig.getHorizontalSpacing() : 0;
            right = notUsedInBottom ?
                    (offsetConfig.hasHorizontalEdges() ? offsetConfig.getHorizontalSpacing() : 0)
                    : offsetConfig.getHorizontalSpacing();
            outRect.set((int) left, (int) top, (int) right, (int) down);
        }
    }

    /**
     * Spacing and edge flags for one view type. The constructor takes the vertical spacing before
     * the horizontal one, the reverse of the field order.
     */
    public static class OffsetConfig {
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean verticalEdges;
        private boolean horizontalEdges;

        public OffsetConfig(int verticalSpacing, int horizontalSpacing,
                            boolean verticalEdge, boolean horizontalEdge) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.verticalEdges = verticalEdge;
            this.horizontalEdges = horizontalEdge;
        }

        public int getVerticalSpacing() {
            return verticalSpacing;
        }

        public int getHorizontalSpacing() {
            return horizontalSpacing;
        }

        public boolean hasVerticalEdges() {
            return verticalEdges;
        }

        public boolean hasHorizontalEdges() {
            return horizontalEdges;
        }

    }
}
