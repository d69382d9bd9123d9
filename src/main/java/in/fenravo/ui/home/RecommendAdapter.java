/*
 * Shows a list of RecommendData in which one showType, set through setData, decides the layout of
 * every row. Views that implement RecommendItemView get the click listener when created. Each bind
 * then passes them the position, the showType, the row's data and the list size. Rows whose views
 * do not implement that interface are created but never bound.
 */
package in.fenravo.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.data.network.entity.RecommendData;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecommendData} adapter used for recommendation.
 * recommend card  : 0 & 2
 * recommend list  : 1 & 3
 * ad item         : 4
 */

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private RecommendClickListener clickListener;
    private List<RecommendData> items = new ArrayList<>();

    /**
     * Also returned as the view type for every position, so all rows share one type until setData
     * changes it.
     */
    private int showType;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(RecommendClickListener clickListener) {
        // Read only when views are created, so it must be set before the first layout.
        this.clickListener = clickListener;
    }

    public void setData(List<RecommendData> items, int showType) {
        // The caller's list is held by reference, not copied, so later changes to it appear here
        // once the adapter is notified.
        this.items = items;
        this.showType = showType;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecommendViewHolder) holder, position);
    }

    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        Logger.d("onCreateViewHolder showType:" + showType);
        // Switches on showType rather than viewType. The two are equal because getItemViewType
        // returns showType.
        switch (showType) {
            case 0://card
            case 2://card
                view = inflater.inflate(R.layout.recommend_card_item_layout, parent, false);
                break;
            case 1://list
            case 3://list
                view = inflater.inflate(R.layout.recommend_list_item_layout, parent, false);
                break;
            case 4://ad
                view = inflater.inflate(R.layout.recommend_ad_item_layout, parent, false);
                break;
            default://empty view
                view = inflater.inflate(R.layout.injoyitem_empty_layout, parent, false);
        }
        if (view instanceof RecommendItemView) {
            ((RecommendItemView) view).setListener(clickListener);
        }
        return new RecommendViewHolder(view);
    }

    public void bindViewHolder(RecommendViewHolder holder, int position) {
        RecommendData recommendData = items.get(position);
        Logger.d("onBindViewHolder position:" + position + " recommendData:" + recommendData);
        // Passes the list size along with the position to each item view.
        holder.bind(position, showType, recommendData, items.size());
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null for views that do not implement RecommendItemView, and then bind does nothing.
         */
        private RecommendItemView itemView;

        public RecommendViewHolder(View view) {
            super(view);
            if (view instanceof RecommendItemView)
                itemView = (RecommendItemView) view;
        }

        public void bind(int position, int showType, RecommendData rcmdData, int listSize) {
            Logger.d("position : " + position + " rcmdData: " + rcmdData);
            if (itemView != null) {
                itemView.bind(position, showType, rcmdData, listSize);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return showType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
