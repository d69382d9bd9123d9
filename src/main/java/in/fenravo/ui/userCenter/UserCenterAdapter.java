/*
 * Backs a RecyclerView in the user center with a list of FenravoItem objects. Each item's
 * fenravoType serves as its view type, and createItemViewHolder uses it to pick the layout to
 * inflate. Item views that implement CardActionListener get the listener when they are created,
 * and on each bind they get the item, its position and the selectable and editing flags; they are
 * also told when they are detached. Data comes in through addItems and insertItems and goes out
 * through the remove methods, each of which notifies the RecyclerView. setListener and
 * setShowStatus must be called before views are created, because both values are applied only at
 * creation. SpacingDecoration adds a bottom gap under each positioned item.
 */
package in.fenravo.ui.userCenter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.widget.UserCenterItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the FenravoItem list shown in the user center. Each item's view type is its fenravoType.
 */
public class UserCenterAdapter extends RecyclerView.Adapter {
    /**
     * Backing list whose indexes match adapter positions one to one, since getItemCount,
     * getItemViewType and bindViewHolder all read it directly.
     */
    private List<FenravoItem> items = new ArrayList<>();
    private ItemActionListener listener;
    private boolean selectable;
    private boolean showStatus = false;
    private boolean editing = false;

    /**
     * Wraps an item view; when the view does not implement CardActionListener, itemView stays null
     * and bind and unbind do nothing.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private CardActionListener itemView;
        public ItemViewHolder(final View itemView) {
            super(itemView);
            if (itemView instanceof CardActionListener) {
                this.itemView = (CardActionListener) itemView;
            }
        }

        /**
         * Hands the item, its position and the adapter's current selectable and editing flags to
         * the card view.
         */
        public void bind(final int position, final FenravoItem item,
                         final boolean selectable,
                         final boolean editMode) {
            if (itemView != null) {
                itemView.onCardShown(position, item, selectable, editMode, -102);
            }
        }

        public void unbind() {
            if (itemView != null) {
                itemView.onCardDetached(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because every holder is created by createItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, pos);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        releaseViewHolder((ItemViewHolder) holder);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Leaving edit mode clears every item's selected flag, and the full refresh rebinds all cards
     * so they pick up the new editing flag.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            for (FenravoItem item : items) {
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public void addItems(List<FenravoItem> newItems) {
        // The first batch refreshes everything. Later batches notify from oldSize; for example, 10
        // items plus 5 new gives notifyItemRangeInserted(10, 5). Adding an empty list to a
        // non-empty adapter sends no notification.
        int oldSize = items.size();
        items.addAll(newItems);
        if (oldSize == 0) {
            notifyDataSetChanged();
        } else if (oldSize > 0 && newItems.size() > 0){
            notifyItemRangeInserted(oldSize, newItems.size());
        }
    }

    public void removeItems(List<FenravoItem> newItems) {
        // removeAll matches by equals, so every element equal to any entry in the given list is
        // removed before the whole list is redrawn.
        items.removeAll(newItems);
        notifyDataSetChanged();
    }
    public void removeItem(FenravoItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 根据 position ， 计算 item 在 items 里的索引
     */
    public int toDataPosition(int position) {
        // Starts from position and subtracts one for each item at indexes 0 through position
        // inclusive whose status is not 1 or whose fenravoType is 0, -3 or -2. For example, with
        // types [1, 0, 1, 1] all at status 1, position 3 gives 3 - 1 = 2. position must be below
        // items.size(), because items.get is called for that index.
        int calcPos = position;
        for (int i = 0; i <= position; i++) {
            FenravoItem item = items.get(i);
            if (item.status != 1 ||
                    (item.fenravoType == 0 || item.fenravoType == -3
                            || item.fenravoType == -2)) {
                calcPos--;
            }
        }

        return calcPos;
    }
    public void insertItems(List<FenravoItem> newItems, int [] dataPostions, boolean check) {
        // Nothing is inserted into an empty adapter, so the first batch has to come through
        // addItems.
        if (newItems == null || dataPostions == null || items.size() == 0) {
            return;
        }
        // Items and positions are paired by index, and the extra entries of the longer array or
        // list are ignored.
        int size = Math.min(newItems.size(), dataPostions.length);
        for (int index = 0; index < size; index++) {
            // A position equal to the size appends, and larger ones are skipped. Insertions run in
            // order, so each later position refers to the list as already grown: inserting at {2,
            // 5} into 10 items puts the first at index 2 and the second at index 5 of the 11-item
            // list.
            if (dataPostions[index] > items.size()) {
                continue;
            }

            // With check on, a slot that already holds a fenravoType 0 or -3 item is logged and
            // skipped instead of receiving the new item.
            if (check) {
                if (dataPostions[index] < items.size() && (
                        items.get(dataPostions[index]).fenravoType == 0 ||
                                items.get(dataPostions[index]).fenravoType == -3
                )) {
                    Logger.e("add adds error! duplicate postion:" + dataPostions[index]);
                    continue;
                }
            }
            items.add(dataPostions[index], newItems.get(index));
        }
        notifyDataSetChanged();
    }

    public FenravoItem getItem(int pos) {
        // Returns null for a position at or past the end; a negative position is not guarded.
        return items.size() > pos ? items.get(pos): null;
    }

    public void clear() {
        items.clear();
    }

    public void logItems(int tab) {
        StringBuffer sb = new StringBuffer();
        sb.append("tab "); sb.append(tab); sb.append(' ');
        for (FenravoItem item : items) {
            sb.append(',');
            sb.append(item.fenravoId);
        }
        Logger.d((Object) sb.toString());
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Types -3 and 0 get their own layouts, and types 1 to 5 and 7 to 11 share the user center
     * item layout. Any other value, including 6 and -2, gets the empty layout.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        switch (viewType) {
            case -3:
                itemView = inflater.inflate(R.layout.injoyitem_ad_view_layout, parent, false);
                break;
            case 0:
                itemView = inflater.inflate(R.layout.injoyitem_ad_layout, parent, false);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                itemView = inflater.inflate(R.layout.user_center_item_layout, parent, false);
                break;
            default:
                itemView = inflater.inflate(R.layout.injoyitem_empty_layout, parent, false);
                break;
        }

        // showStatus and the listener are copied into the view only here, so later calls to
        // setShowStatus or setListener reach only views created afterwards.
        if (itemView instanceof UserCenterItemLayout) {
            ((UserCenterItemLayout)itemView).setShowStatus(showStatus);
        }
        if (itemView instanceof CardActionListener) {
            ((CardActionListener) itemView).onCardDataLoaded(listener);
        }

        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
        return itemViewHolder;
    }

    public void bindViewHolder(ItemViewHolder holder, int pos) {
        FenravoItem item = items.get(pos);
        holder.bind(pos, item, selectable, editing);
    }

    public void releaseViewHolder(ItemViewHolder holder) {
        // Runs the base detach handling before telling the card that it has been detached.
        super.onViewDetachedFromWindow(holder);
        holder.unbind();
    }

    @Override
    public int getItemViewType(final int position) {
        // The raw fenravoType is the view type, so the RecyclerView reuses views only between
        // items with the same fenravoType.
        FenravoItem item = items.get(position);
        return item.fenravoType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gives each item with a valid adapter position a bottom margin of spacing pixels, and gives
     * no margin otherwise.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing = 20;
        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {

            int pos;
            // Inside an XRecyclerView the position comes from its own getItemPosition instead of
            // getChildAdapterPosition; a negative result means the view has no item position and
            // gets no gap.
            if (parent instanceof XRecyclerView) {
                pos = ((XRecyclerView) parent).getItemPosition(itemView);
            } else {
                pos = parent.getChildAdapterPosition(itemView);
            }
            if (pos < 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

}
