/*
 * Feeds a RecyclerView from one list of FenravoItem, where each item's fenravoType selects its
 * layout. Views that implement CardActionListener receive the item action listener when created.
 * ItemViewHolder then drives them on bind, attach and detach, passing the cover, divider, tab and
 * read-state settings held by the adapter. Each list-changing method ends with a RecyclerView
 * notify call, either a full refresh or a positional insert. ItemSpacingDecoration adds bottom
 * spacing below every row with a valid position.
 */
package in.fenravo.ui.home;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item's fenravoType is its view type. Types 0 and -2 to -6 are non-content cards, which
 * getRealPosition skips.
 */
public class FenravoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sole data source for getItemCount, getItemViewType and binding, so every change is followed
     * by a notify call.
     */
    private List<FenravoItem> items = new ArrayList<>();
    private boolean showDivider = false;
    private boolean showReadState = false;
    private ItemActionListener itemActionListener;
    /**
     * Passed to each card on bind. It stays -100 until setTabId is called.
     */
    private int tabId = -100;
    private View.OnClickListener clickListener;
    private boolean showCover;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by createItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ItemViewHolder) holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachViewHolder((ItemViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachViewHolder((ItemViewHolder) holder);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    /**
     * prepend items.
     */
    public void prependItems(List<FenravoItem> newItems) {
        // A null or empty list is ignored. Otherwise the whole list is refreshed, since all
        // existing positions shift.
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        items.addAll(0, newItems);
        notifyDataSetChanged();
    }

    /**
     * The first fill uses a full refresh, and later appends notify only the new range. For
     * example, with 10 items and 5 appended, notifyItemRangeInserted(10, 5) is called.
     */
    public void appendItems(List<FenravoItem> newItems) {
        int startIndex = items.size();
        items.addAll(newItems);
        if (startIndex == 0) {
            notifyDataSetChanged();
        } else if (startIndex > 0 && newItems.size() > 0) {
            notifyItemRangeInserted(startIndex, newItems.size());
        }
    }

    //get real data position, skipping non-content cards
    public int getRealPosition(int outPostion) {
        // Counts every non-content card at indexes 0 to outPostion inclusive and subtracts that
        // count. For example, types [1,0,2,-3,4] with outPostion 4 give 4 - 2 = 2. outPostion must
        // be below the item count.
        int position = outPostion;
        for (int i = 0; i <= outPostion; i++) {
            if (items.get(i).fenravoType == 0
                    || items.get(i).fenravoType == -2
                    || items.get(i).fenravoType == -3
                    || items.get(i).fenravoType == -4
                    || items.get(i).fenravoType == -5
                    || items.get(i).fenravoType == -6) {
                position--;
            }
        }
        return position;
    }

    public void insertItems(List<FenravoItem> newItems, int[] posArr, boolean skipBoundFenravo) {
        if (newItems == null || posArr == null || items.size() == 0) {
            return;
        }
        // Pairs newItems[i] with posArr[i] up to the shorter length. Each insert shifts the items
        // after it, so later positions refer to the list as already changed. For example, with 5
        // items and posArr {2, 9}, the first item goes to 2, making 6 items, and 9 is skipped.
        int size = Math.min(newItems.size(), posArr.length);
        for (int i = 0; i < size; i++) {
            // A position equal to the size appends the item, and a larger position is skipped
            // without logging.
            if (posArr[i] <= items.size()) {
                // With skipBoundFenravo, a slot already holding a type 0 or -3 card is logged and
                // left untouched.
                if (skipBoundFenravo && posArr[i] < items.size()
                        && (items.get(posArr[i]).fenravoType == 0
                        || items.get(posArr[i]).fenravoType == -3)) {
                    Logger.e("add adds error! duplicate postion:" + posArr[i]);
                } else {
                    items.add(posArr[i], newItems.get(i));
                    notifyItemInserted(posArr[i]);
                }
            }
        }
    }

    public void insertItem(FenravoItem item, int pos) {
        // An out-of-range position falls back to appending at the end.
        if (pos <= items.size()) {
            items.add(pos, item);
        } else {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the type -2 cards, which use the have-read layout, then refreshes the whole list.
     */
    public void removeReadItems() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).fenravoType == -2) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }


    public FenravoItem getItem(int position) {
        // Returns null instead of throwing when the position is past the end.
        return items.size() > position ? items.get(position) : null;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void updateItem(FenravoItem item) {
        // Matches by fenravoId and updates only the first match. Only status and labelList are
        // copied.
        for (FenravoItem item1 : items) {
            if (item1.fenravoId == item.fenravoId) {
                item1.status = item.status;
                item1.labelList = item.labelList;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(FenravoItem item) {
        // Removal uses FenravoItem equality, and the whole list is refreshed.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Writes one line such as "tab 3 ,101,102,103" using the tabId argument, not the field.
     */
    public void logItems(int tabId) {
        StringBuffer sb = new StringBuffer();
        sb.append("tab ").append(tabId).append(' ');
        for (FenravoItem item : items) {
            sb.append(',').append(item.fenravoId);
        }
        Logger.d(sb.toString());
    }


    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowReadState(boolean showReadState) {
        this.showReadState = showReadState;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // Unknown types get the empty layout. It is not a CardActionListener, so bind, onAttached and
        // onDetached do nothing for it.
        switch (viewType) {
            // Maps a type to a layout. Content types 1–5 and 7–11 share one layout, while 6, 0,
            // -2, -3, -4, -5 and -6 each have their own.
            case -2:
                view = inflater.inflate(R.layout.injoyitem_have_read_layout, parent, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.injoyitem_daily_layout, parent, false);
                break;
            case 0:
                view = inflater.inflate(R.layout.injoyitem_ad_layout, parent, false);
                break;
            case -3:
                view = inflater.inflate(R.layout.injoyitem_ad_view_layout, parent, false);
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
                view = inflater.inflate(R.layout.injoyitem_layout, parent, false);
                break;

            case -4:
                view = inflater.inflate(R.layout.injoyitem_recommend_card_layout, parent, false);
                break;
            case -5:
                view = inflater.inflate(R.layout.injoyitem_recommend_list_layout, parent, false);
                break;
            case -6:
                view = inflater.inflate(R.layout.injoyitem_recommend_ad_layout, parent, false);
                break;

            default:
                view = inflater.inflate(R.layout.injoyitem_empty_layout, parent, false);
        }
        // The action listener is handed over only at creation, so setItemActionListener must be
        // called before views are created. Views created earlier keep the old listener.
        if (view instanceof CardActionListener) {
            ((CardActionListener) view).onCardDataLoaded(itemActionListener);
        }

        return new ItemViewHolder(view);
    }


    public void bindViewHolder(ItemViewHolder holder, int position) {
        // For positions 0 to 4, when a click listener is set, it is invoked with the row view on
        // each bind, before the card is bound.
        if (position < 5 && clickListener != null)
            clickListener.onClick(((RecyclerView.ViewHolder) holder).itemView);
        // The cover, divider and tab values are read at bind time, so changing them affects only
        // rows bound afterwards.
        holder.bind(position, items.get(position), showCover, showDivider, tabId);
    }

    public void recycleViewHolder(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void attachViewHolder(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
    }

    public void detachViewHolder(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The read-state flag is given to the card when it leaves the window, not when it is
        // bound.
        holder.onDetached(showReadState);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's fenravoType itself, so createItemViewHolder receives that
        // value.
        return items.get(position).fenravoType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null when the view does not implement CardActionListener, and then bind, onAttached and
         * onDetached do nothing.
         */
        private CardActionListener itemView;

        public ItemViewHolder(View view) {
            super(view);
            if (view instanceof CardActionListener)
                itemView = (CardActionListener) view;
        }

        public void bind(int position, FenravoItem item, boolean showCover, boolean showDivider, int tabId) {
            if (itemView != null)
                itemView.onCardShown(position, item, showCover, showDivider, tabId);
        }

        public void onAttached() {
            if (itemView != null)
                itemView.onCardAttached();
        }

        public void onDetached(boolean showReadState) {
            if (itemView != null)
                itemView.onCardDetached(showReadState);
        }
    }


    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The default of 20 is replaced by the constructor argument.
         */
        int spacing = 20;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Inside an XRecyclerView the position comes from getItemPosition, and otherwise from
            // the adapter position. A negative position gets no offset, and any other position
            // gets the spacing as a bottom margin.
            int position = (parent instanceof XRecyclerView) ? ((XRecyclerView) parent).getItemPosition(view) : parent.getChildAdapterPosition(view);

            if (position < 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }
}
