/*
 * Adapter for the collection list. It inflates one layout for every item, and when that view
 * implements CardActionListener it receives the item listener at creation and each item on bind.
 * Edit mode is a flag for the whole adapter that is passed to every card on bind. Turning it off
 * clears each item's selected flag and redraws everything. addItems chooses between a full refresh
 * and a range insert depending on whether the list was empty.
 */
package in.fenravo.ui.userCollect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionAdapter extends RecyclerView.Adapter<UserCollectionAdapter.CollectionViewHolder>{
    private List<FenravoItem> items = new ArrayList<>();
    private ItemActionListener listener;
    private boolean editMode;

    public UserCollectionAdapter(){
        editMode = false;
    }

    public void addItems(List<FenravoItem> itemList){
        // Example: with 10 items present and 10 added, this calls notifyItemRangeInserted(10, 10).
        // From empty it does a full refresh, and adding an empty list to a non-empty one notifies
        // nothing.
        int berforSize = items.size();
        items.addAll(itemList);
        if(berforSize==0){
            notifyDataSetChanged();
        }else if(berforSize>0 && itemList.size()>0){
            notifyItemRangeInserted(berforSize, itemList.size());
        }
    }
    public void removeItems(List<FenravoItem> removeList){
        // Matches by FenravoItem equality and redraws the whole list instead of sending
        // per-position removals.
        items.removeAll(removeList);
        notifyDataSetChanged();
    }

    public void removeItem(FenravoItem item){
        items.remove(item);
        notifyDataSetChanged();
    }

    public FenravoItem getItem(int position){
        // Returns null for a position past the end. The fragment's scroll tracker relies on this
        // instead of catching an exception.
        return (items.size()>position)? items.get(position):null;
    }

    public void clearItems(){
        // Sends no notification. The fragment calls addItems right after, which sees size 0 and
        // does a full refresh.
        items.clear();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_collect_item_layout, parent, false);
        // The listener is handed over only when a view is created, so setItemListener must run
        // before the RecyclerView creates views. The fragment calls it before setAdapter.
        if(view instanceof CardActionListener){
            ((CardActionListener)view).onCardDataLoaded(listener);
        }
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(CollectionViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Tells the card it has left the window so it can react, for example to stop playback,
        // when it is detached.
        holder.unbind();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's fenravoType, which the fragment's pool limits for types 3 and
        // 5 depend on.
        return items.get(position).fenravoType;
    }

    public void setItemListener(ItemActionListener listener2){
        listener = listener2;
    }

    public void setEditMode(boolean isEditMode){
        editMode = isEditMode;
        if(!editMode){
            // Leaving edit mode clears every selection, so the next time edit mode starts no item
            // is selected.
            for(FenravoItem item : items){
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }
    public boolean isEditMode(){
        return editMode;
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder{
        private CardActionListener cardView;
        public CollectionViewHolder(View itemView) {
            super(itemView);
            if(itemView instanceof CardActionListener){
                cardView = (CardActionListener) itemView;
            }
        }

        public void bind(int position, FenravoItem item){
            if(cardView!=null)
                cardView.onCardShown(position, item, true, editMode, -105);
        }

        public void unbind(){
            if(cardView!=null) cardView.onCardDetached(false);
        }
    }
}
