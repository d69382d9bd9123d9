/*
 * RecyclerView adapter that shows a list of ApplicationInfo entries, used only for their icon and
 * name, in one of two layouts fixed at construction. viewType 1 uses the item layout with icon and
 * title; any other value uses the pop layout with icon only. Row clicks are forwarded to one
 * ItemClickListener with the row's layout position, which the owner maps back into its own list.
 */
package in.fenravo.social.share;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.social_share_item_icon);
            title = itemView.findViewById(R.id.social_share_item_title);
            itemView.setOnClickListener(this);
        }

        public void bind(ApplicationInfo info) {
            icon.setImageResource(info.icon);
            title.setText(info.name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener is read from the adapter at click time, so one set after rows exist
                // still applies; with none set the click is dropped.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    protected class PopItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;

        public PopItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.social_share_pop_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(ApplicationInfo info) {
            icon.setImageResource(info.icon);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Layout choice for every row; onCreateViewHolder decides by this field, not by its own
     * viewType argument.
     */
    private int viewType = 1;
    private ItemClickListener listener;
    private List<ApplicationInfo> items;

    public ShareAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (this.viewType == 1) {
            View view = inflater.inflate(R.layout.social_share_item, parent, false);
            holder = new ItemHolder(view);
        } else {
            View view = inflater.inflate(R.layout.social_share_pop_item, parent, false);
            holder = new PopItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.bind(items.get(position));
        } else if (holder instanceof PopItemHolder) {
            PopItemHolder itemHolder = (PopItemHolder) holder;
            itemHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row.
     */
    public void setItems(List<ApplicationInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties that same list, so the owner's list is emptied too, then drops the reference; no
     * redraw is requested, and getItemCount then reports 0.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }
}
