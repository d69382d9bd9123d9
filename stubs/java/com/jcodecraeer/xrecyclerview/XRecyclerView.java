// Stand-in for the unserved xrecyclerview library (com.jcodecraeer.xrecyclerview): a RecyclerView
// that wraps its adapter with a pull-to-refresh header row and a load-more footer row.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_FOOTER = -10002;

    private final RowView header;
    private final RowView footer;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private int loadMoreFooterCount = 1;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new RowView(context);
        footer = new RowView(context);
        header.setVisibleHeight(0);
        footer.setVisibleHeight(0);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
            footer.setVisibleHeight(0);
        }
    }

    /**
     * Load-more starts when the last visible item is within this many items of the end.
     */
    public void setLoadMoreFooterCount(int count) {
        loadMoreFooterCount = count;
    }

    /**
     * Shows the refreshing header and calls onRefresh, as a pull would.
     */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null && !refreshing) {
            refreshing = true;
            header.show("Refreshing...", true);
            scrollToPosition(0);
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        header.setVisibleHeight(0);
    }

    /**
     * Ends the refresh with the message shown in the header for a second.
     */
    public void refreshComplete(String message) {
        refreshing = false;
        header.show(message, false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    header.setVisibleHeight(0);
                }
            }
        }, 1000);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        if (noMore) {
            footer.show("No more", false);
        } else {
            footer.setVisibleHeight(0);
        }
    }

    public void loadMoreError(String message) {
        loadingMore = false;
        footer.show(message, false);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadMoreComplete();
    }

    /**
     * Clears the no-more mark and the load-more state, so that paging can start over.
     */
    public void reset() {
        setNoMore(false);
    }

    /**
     * The view's position in the caller's adapter, or -1 for the header and footer rows.
     */
    public int getItemPosition(View view) {
        int position = getChildAdapterPosition(view);
        Adapter adapter = getAdapter();
        if (position <= 0 || adapter == null || position >= adapter.getItemCount() - 1) {
            return -1;
        }
        return position - 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && header.getParent() != null
                        && (dy > 0 || header.visibleHeight() > 0)) {
                    int height = header.visibleHeight() + (int) (dy / 2);
                    header.show(height > header.fullHeight()
                            ? "Release to refresh" : "Pull down to refresh", false, height);
                    if (header.visibleHeight() > 0) {
                        return true;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && header.visibleHeight() > 0) {
                    if (header.visibleHeight() > header.fullHeight() && loadingListener != null) {
                        refreshing = true;
                        header.show("Refreshing...", true);
                        loadingListener.onRefresh();
                    } else {
                        header.setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadMoreEnabled
                || loadingMore || noMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        if (layoutManager != null && layoutManager.getItemCount() > 2
                && last >= layoutManager.getItemCount() - 1 - loadMoreFooterCount) {
            loadingMore = true;
            footer.show("Loading...", true);
            loadingListener.onLoadMore();
        }
    }

    /**
     * The header or footer row: a busy indicator and a line of text, shown at a given height.
     */
    private static class RowView extends LinearLayout {
        private final LoadingIndicatorView indicator;
        private final TextView text;
        private final int fullHeight;

        RowView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            fullHeight = (int) (56 * getResources().getDisplayMetrics().density);
            indicator = new LoadingIndicatorView(context);
            text = new TextView(context);
            text.setPadding(fullHeight / 4, 0, 0, 0);
            addView(indicator);
            addView(text);
        }

        int fullHeight() {
            return fullHeight;
        }

        int visibleHeight() {
            ViewGroup.LayoutParams params = getLayoutParams();
            return params == null ? 0 : Math.max(params.height, 0);
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            params.height = Math.max(height, 0);
            setLayoutParams(params);
        }

        void show(String message, boolean busy) {
            show(message, busy, fullHeight);
        }

        void show(String message, boolean busy, int height) {
            text.setText(message);
            indicator.setVisibility(busy ? VISIBLE : GONE);
            setVisibleHeight(height);
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    /**
     * The caller's adapter with the header row before it and the footer row after it.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + 1, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    for (int i = 0; i < count; i++) {
                        notifyItemMoved(from + 1 + i, to + 1 + i);
                    }
                }
            });
        }

        private boolean isRow(int position) {
            return position == 0 || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return isRow(position) ? NO_ID : adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                RowView row = viewType == TYPE_HEADER ? header : footer;
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                return new RowHolder(row);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isRow(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isRow(position)) {
                adapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof RowHolder) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
            } else {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return !(holder instanceof RowHolder) && adapter.onFailedToRecycleView(holder);
        }
    }
}
