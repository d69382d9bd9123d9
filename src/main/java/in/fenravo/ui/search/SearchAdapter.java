/*
 * Backs the search result lists with one generic RecyclerView adapter whose items are appended
 * page by page. Every row uses the tab's tabId as its view type, so one adapter holds a single
 * holder kind: -108 feed cards, -103 labels or -104 users. Holders tag their follow button with
 * the row position and the row container with the bound data object. The adapter is the shared
 * click listener and turns those tags into onFollowClick or onItemClick calls on the registered
 * ItemClickListener. Attach and detach events are forwarded to the holders, and only the feed card
 * holder acts on them.
 */
package in.fenravo.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.explore.FenravoLabelListFragment;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are held as a raw T list, and the holder casts each item to its own type when binding, so
 * the items must match the tab's holder kind.
 */
public class SearchAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {
    private List<T> items = new ArrayList<>();
    private final FenravoHomeTab tab;
    /**
     * Handed to feed card views as they are created; setItemListener must be called before the
     * first holder exists for cards to get it.
     */
    private ItemActionListener itemListener;
    /**
     * Receives both follow and row clicks; with no listener set, clicks are only logged.
     */
    private ItemClickListener clickListener = null;
    /**
     * Context passed to every bind for resources and image loading.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BaseHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseHolder) holder);
    }

    public void clear() {
        items.clear();
        // A full data-set change is sent both here and in addItems, so the list redraws whole
        // instead of animating single rows.
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        Logger.i("addFooterFenravoItems, size:" + items.size() + ", tab:" + tab);
        // New pages are appended after the existing rows; only clear removes rows.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public interface ItemClickListener<T> {

        public void onItemClick(View v, T items);

        public void onFollowClick(View v, T items);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public SearchAdapter(Context context, FenravoHomeTab tab) {
        this.tab = tab;
        this.context = context;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Logger.d((Object) ("onCreateViewHolder viewType:" + viewType));
        switch (viewType) {
            // Feed card rows; a card view that implements CardActionListener gets the item
            // listener at creation.
            case -108:
                View itemView = inflater.inflate(R.layout.injoyitem_layout, parent, false);
                holder = new FenravoItemHolder(itemView);
                if (itemView instanceof CardActionListener) {
                    ((CardActionListener) itemView).onCardDataLoaded(itemListener);
                }
                break;
            case -103:
                itemView = inflater.inflate(R.layout.fenravo_label_explore_item_layout, parent, false);
                holder = new LabelHolder(itemView);
                // Label rows get the current skin applied once here, while night-mode colors are
                // set again on every bind.
                SkinManager.getInstance().injectSkin(itemView);
                // A tap on the row reaches onClick with the row view, and onClick hands that
                // view's tag to onItemClick.
                itemView.setOnClickListener(this);
                break;
            case -104:
                itemView = inflater.inflate(R.layout.user_follow_item_layout, parent, false);
                holder = new UserHolder(itemView);
                itemView.setOnClickListener(this);
                break;
        }

        return holder;
    }

    public void bindHolder(BaseHolder holder, int position) {
        // Positions beyond the item list are skipped, so the holder keeps whatever it showed
        // before.
        if (items.size() > position) {
            holder.bind(context, position, items.get(position), this);
        }
    }

    public void detachHolder(BaseHolder holder) {
        // The RecyclerView base hook runs before the holder's own detach, and the same order is
        // used for attach below.
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }

    public void attachHolder(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }

    @Override
    public int getItemViewType(int position) {
            // Every position returns the same type, the tab's id, which createHolder matches
            // against -108, -103 and -104.
            return tab.tabId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Logger.i("onClick, id:" + id);
        // The two follow-button ids carry an Integer row position as their tag, set in bind, which
        // is turned into the item at that index.
        if (id == R.id.label_follow || id == R.id.follow_add) {
            if (clickListener != null) {
                clickListener.onFollowClick(v, items.get((int) v.getTag()));
            }
        } else if (clickListener != null) {
            // Any other view passes its own tag as is, without a position lookup.
            clickListener.onItemClick(v, v.getTag());
        }
    }


    public static abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills the row for one item; the listener is attached to the row's follow button, where
         * there is one.
         */
        abstract void bind(Context context, int position, T fenravo, View.OnClickListener listener);

        abstract void onDetach();

        abstract void onAttach();
    }

    public static class LabelHolder extends BaseHolder<Label> {

        private ImageView cover;
        private TextView titleView;
        private TextView descView;
        private TextView postsView;
        private TextView joinedView;
        private TextView followView;
        private View container;

        public LabelHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.label_image);
            titleView = (TextView) itemView.findViewById(R.id.label_title);
            descView = (TextView) itemView.findViewById(R.id.label_description);
            postsView = (TextView) itemView.findViewById(R.id.label_posts);
            joinedView = (TextView) itemView.findViewById(R.id.label_joined);
            followView = (TextView) itemView.findViewById(R.id.label_follow);
            container = itemView.findViewById(R.id.label_item);
        }

        @Override
        void bind(Context context, int position, Label label, View.OnClickListener listener) {
            titleView.setText(label.getLabelName());
            ImageLoader.loadBitmap(context, cover, label.getLabelImage(), null, R.drawable
                    .ic_author_default);

            if (TextUtils.isEmpty(label.getLabelContent())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(label.getLabelContent());
            }

            // The primary color is applied by the span below; the same span object is reused for
            // both count texts.
            int color = context.getResources().getColor(R.color.colorPrimary);
            String text = String.format(context.getResources().getString(R.string.label_joks_post),
                    label.getDetailCount());
            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Colors from the first space to the end of the text; if the formatted text were "12
            // posts", characters 2 to 7 would be colored.
            spannable.setSpan(span, text.indexOf(" "), text.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            postsView.setText(spannable);

            text = String.format(context.getResources().getString(R.string.label_joke_join),
                    label.getSubscriptionCount());
            spannable = new SpannableString(text);
            spannable.setSpan(span, text.indexOf(" "), text.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            joinedView.setText(spannable);

            followView.setOnClickListener(listener);
            // The position tag is what onClick uses to find the label when the follow button is
            // tapped.
            followView.setTag(position);
            // The button's look comes from the label's status value.
            FenravoLabelListFragment.updateFollowButton(context, followView, label.getStatus());
            boolean night = SkinManager.getInstance().isNightMode();
            container.setBackground(context.getResources().getDrawable((night) ?
                    R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
            titleView.setTextColor(context.getResources().getColor((night) ? R.color
                    .base_text_night : R.color.base_text_day));
            // The label itself is stored as the container's tag so item clicks on it receive the
            // object directly.
            container.setTag(label);

        }

        @Override
        void onDetach() {

        }

        @Override
        void onAttach() {

        }
    }

    public static class UserHolder extends BaseHolder<UserInfo2> {

        private ImageView avatar;
        private TextView nameView;
        private TextView followView;
        private View container;
        private Integer selfAccountId;

        public UserHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.follow_image);
            nameView = (TextView) itemView.findViewById(R.id.follow_name);
            followView = (TextView) itemView.findViewById(R.id.follow_add);
            container = itemView.findViewById(R.id.follow_item);
            UserInfo info = SocialManager2.getInstance().getUserInfo();
            // The signed-in account id is read once per holder; with no user it is 0, and a holder
            // keeps the old id if the user changes later.
            selfAccountId = (info == null ? 0 : Integer.valueOf(info.getAccountId()));
        }

        @Override
        void bind(Context context, int position, UserInfo2 user, View.OnClickListener listener) {
            nameView.setText(user.getNickName());
            ImageLoader.loadBitmap(context, avatar, user.getUserImage(), null, R.drawable
                    .ic_author_default);
            // On the viewer's own row the follow button is hidden, but its listener and tag are
            // still set below.
            if (user.getAccountId().equals(selfAccountId)) {
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
                // The button shows the followed look only when isFollow is exactly 1.
                FenravoUtils.setFollowState(context, followView, (user.getIsFollow() == 1));
            }
            followView.setOnClickListener(listener);
            followView.setTag(position);
            boolean night = SkinManager.getInstance().isNightMode();
            container.setBackground(context.getResources().getDrawable((night) ? R
                    .drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
            nameView.setTextColor(context.getResources().getColor((night) ? R.color
                    .base_text_night : R.color.base_text_day));
            container.setTag(user);
        }

        @Override
        void onDetach() {

        }

        @Override
        void onAttach() {

        }
    }

    public static class FenravoItemHolder extends BaseHolder<FenravoItem> {
        private CardActionListener fenravoView;

        public FenravoItemHolder(View v) {
            super(v);
            // Only card views that implement CardActionListener can be driven; for any other view
            // bind, attach and detach do nothing.
            if (v instanceof CardActionListener) {
                fenravoView = (CardActionListener) v;
            }
        }

        @Override
        void bind(Context context, int position, FenravoItem fenravo, View.OnClickListener listener) {
            if (fenravoView != null) {
                Logger.d((Object) ("bindFenravoItem fenravoItem:" + fenravo));
                // -108 is the same type id the adapter uses for feed card rows.
                fenravoView.onCardShown(position, fenravo, true, false, -108);
            }
        }

        @Override
        void onDetach() {

            if (fenravoView != null) {
                // The card is told it left the window so it can react to no longer being on
                // screen.
                fenravoView.onCardDetached(true);
            }
        }

        @Override
        void onAttach() {
            if (fenravoView != null) {
                fenravoView.onCardAttached();
            }
        }
    }

}
