/*
 * Feeds a review page's RecyclerView exactly two rows for a single item: row 0 inflates the media
 * layout and row 1 the pass layout. Row views that implement CardActionListener receive the
 * listener at creation, the position and item on bind, and a detach call when they leave the
 * window. Other row views are left unbound.
 */
package in.fenravo.ui.review;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;

public class ReviewAdapter extends RecyclerView.Adapter {
    private ItemActionListener listener;
    private FenravoItem item;

    public ReviewAdapter(ItemActionListener listener, FenravoItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReviewViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReviewViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((ReviewViewHolder) holder);
    }

    // First row shows the media, second row the pass/reject actions
    @Override
    public int getItemViewType(int position) {
        // Type 100 maps to the media layout and 101 to the pass layout in createHolder; these are
        // the only two values returned.
        return position == 0 ? 100 : 101;
    }

    @Override
    public int getItemCount() {
        // Fixed at two rows, whatever the item holds.
        return 2;
    }

    public ReviewViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 100:
                itemView = inflater.inflate(R.layout.fenravo_review_media_layout,
                        parent, false);
                break;
            case 101:
                itemView = inflater.inflate(R.layout.fenravo_review_pass_layout,
                        parent, false);
                break;
        }

        // Applies the current skin to the freshly inflated row before it is wrapped in a holder.
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(itemView);
        ReviewViewHolder viewHolder = new ReviewViewHolder(itemView);
        // The listener is handed over once per holder here, not again on every bind.
        viewHolder.setListener(listener);
        return viewHolder;
    }

    public void bindHolder(ReviewViewHolder holder, int position) {
        holder.bind(position, item);
    }

    public void detachHolder(ReviewViewHolder holder) {
        // Runs the base adapter's detach handling before the card is released.
        super.onViewDetachedFromWindow(holder);
        holder.release();
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        private CardActionListener cardView;

        public ReviewViewHolder(View view) {
            super(view);
            // A row whose root view does not implement CardActionListener keeps cardView null,
            // which turns bind, setListener and release into no-ops.
            if (view instanceof CardActionListener) {
                cardView = (CardActionListener) view;
            }
        }

        void bind(int position, FenravoItem item) {
            if (cardView != null) {
                // Both rows receive the same item, each with its own row position.
                cardView.onCardShown(position, item,
                        true, true, -107);
            }
        }

        void setListener(ItemActionListener listener) {
            if (cardView != null) {
                cardView.onCardDataLoaded(listener);
            }
        }

        public void release() {
            if (cardView != null) {
                cardView.onCardDetached(false);
            }
        }
    }
}
