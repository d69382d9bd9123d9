/*
 * Binds FenravoItem cards to a RecyclerView grid, each with a preview image, a type or city label,
 * the author icon and an up-vote counter. Items enter only through appendItems and prependItems,
 * which stamp each one with its stored vote state from preferences. Every bound view carries its
 * adapter position as a tag. The click handlers in ItemViewHolder read that tag to find the item,
 * then either run the age gate before opening it, or record an up-vote and report it to the
 * OnItemActionListener. The tab type set through setTabType decides whether the type label shows
 * the media type or the city name.
 */
package in.fenravo.ui.label;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelItemAdapter extends RecyclerView.Adapter<LabelItemAdapter.ItemViewHolder> {

    /**
     * Used for preference reads, the age dialog and image loading, and held for the adapter's
     * lifetime.
     */
    private Context context;
    /**
     * Backing list; the position tags on views index into it, so it changes only together with a
     * notify call.
     */
    private List<FenravoItem> items = new ArrayList<>();
    /**
     * One Rect reused on every bind, only to measure the media width and height.
     */
    private Rect imageBounds;

    /**
     * Callbacks to the host screen; every call site skips them when no listener is set.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemVote(FenravoItem item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView authorIcon;
        ImageView upIcon;
        ImageView viewIcon;

        TextView typeLabel;
        TextView upCount;
        TextView locationLabel;
        TextView viewCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.fenravo_image);
            typeLabel = (TextView) itemView.findViewById(R.id.fenravo_type);
            authorIcon = (ImageView) itemView.findViewById(R.id.author_icon);
            upIcon = (ImageView) itemView.findViewById(R.id.up_image);
            upCount = (TextView) itemView.findViewById(R.id.up_count);
            locationLabel = (TextView) itemView.findViewById(R.id.fenravo_location);
            viewIcon = (ImageView) itemView.findViewById(R.id.view_image);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);

            // These listeners are set once per holder and read the position from the tag written
            // in onBindViewHolder, so they act on the item last bound to this holder.
            upIcon.setOnClickListener(v -> {
                int position = (int) v.getTag();
                voteUp(items.get(position));
            });

            upCount.setOnClickListener(v -> {
                int position = (int) v.getTag();
                voteUp(items.get(position));
            });

            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                // Opens the item only if the age gate did not show its dialog; when the dialog is
                // shown, its positive button opens the item instead.
                if (!checkAgeGate(items.get(position), position) && listener != null) {
                    listener.onItemClick(position);
                }
            });
        }

        /**
         * Returns true only when the item has an age-18 label and the stored age is 0. In every
         * other case the caller opens the item directly.
         */
        private boolean checkAgeGate(FenravoItem item, final int position) {
            boolean show = false;
            if (FenravoUtils.containsAge18Label(item.labelList)) {
                int age = SocialManager2.getInstance().getUserAge(context);
                Logger.d("checkNeedReviewJoke age:" + age);
                if (age == 0) {
                    show = true;
                    // ask user
                    new AlertDialog.Builder(context).setMessage(R.string.age_ask).setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Sets the age to 1, then opens the item that was tapped; the negative
                        // button sets 0 and opens nothing.
                        SocialManager2.getInstance().setUserAge(context, 1);
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }).setNegativeButton(R.string.no, (dialog, which) -> SocialManager2.getInstance().setUserAge(context, 0)).create().show();
                }
            }
            return show;
        }

        private void voteUp(FenravoItem item) {
            // A voteState of 0 or 1 means an action is already stored, so another tap does
            // nothing; -1 is the default when nothing is stored.
            if (item.voteState == 0 || item.voteState == 1) {
                return;
            }

            // Re-reads preferences in case an action was stored after the item was stamped in
            // appendItems or prependItems.
            int savedState = PrefsUtils.getInt(context, "joke_user_action_table", String.valueOf(item.fenravoId), -1);
            if (savedState == 0 || savedState == 1) {
                return;
            }

            // Marks the item as voted in memory and updates this holder's count and colors
            // directly, with no notify call, so the change shows at once.
            item.voteState = 0;
            ResourceManager resources = SkinManager.getInstance().getResourceManager();
            int selectColor = resources.getColor("card_action_icon_select_up");
            item.upCount += 1;
            upCount.setText(AppUtils.formatCount(item.upCount));
            upCount.setTextColor(selectColor);
            upIcon.setColorFilter(selectColor);

            // The listener is called after the local update; this method writes nothing to
            // preferences itself.
            if (listener != null) {
                listener.onItemVote(item);
            }

            EventTracker.logLike(item.fenravoId);
        }
    }

    private int tabType;
    private OnItemActionListener listener;

    public LabelItemAdapter(Context context) {
        this.context = context;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each item gets its stored vote state, -1 when none, before it is added. An empty adapter
     * gets a full refresh. Otherwise only the new range is announced: with 20 existing and 10 new
     * items, an insert of 10 is reported at position 20. The list must not be null, because it is
     * iterated directly.
     */
    public void appendItems(List<FenravoItem> list) {
        int oldSize = items.size();
        for (FenravoItem item : list) {
            item.voteState = PrefsUtils.getInt(context, "joke_user_action_table", String.valueOf(item.fenravoId), -1);
            items.add(item);
        }

        if (oldSize == 0) {
            notifyDataSetChanged();
        } else if (oldSize > 0 && list.size() > 0) {
            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    /**
     * Null or empty input is ignored. Inserting at index 0 shifts every existing item, so a full
     * refresh is needed to rewrite the position tags on bound views.
     */
    public void prependItems(List<FenravoItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (FenravoItem item : list) {
            item.voteState = PrefsUtils.getInt(context, "joke_user_action_table", String.valueOf(item.fenravoId), -1);
        }
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fenravo_beauty_item_layout, parent, false);
        // Applies the current skin to each new row before the holder looks up its views.
        SkinManager.getInstance().injectSkin(view);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        FenravoItem item = items.get(position);
        loadImage(holder.image, item);
        setTypeText(holder.typeLabel, item);
        // userCityName must be non-null here. An empty name hides the location label.
        if (item.userCityName.length() > 0) {
            // Tabs -110 and -1 reuse the type label for userCityName with a 14dp location icon.
            // setTypeText leaves that label untouched for these tabs.
            if (tabType == -110 || tabType == -1) {
                holder.typeLabel.setText(item.userCityName);
                Drawable dr = ContextCompat.getDrawable(context, R.drawable.ic_location);
                dr.setBounds(0, 0, AppUtils.dpToPx(14.0F), AppUtils.dpToPx(14.0F));
                holder.typeLabel.setCompoundDrawables(dr, null, null, null);
                holder.typeLabel.setVisibility(View.VISIBLE);
                holder.locationLabel.setVisibility(View.GONE);
            } else {
                holder.locationLabel.setText(item.userCityName);
                holder.locationLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a city, tabs -110 and -1 hide the type label entirely, because setTypeText
            // did not set it for them.
            holder.locationLabel.setVisibility(View.GONE);
            if (tabType == -110 || tabType == -1) {
                holder.typeLabel.setVisibility(View.GONE);
            }
        }
        ImageLoader.loadUserIcon(context, holder.authorIcon, item.authorIcon, null);

        ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
        int color = skinResources.getColor("toolbar_text");
        int selectColor = skinResources.getColor("card_action_icon_select_up");
        // The color comes from the stored preference, not item.voteState. The select color shows
        // only when the stored value is 0 and upCount is above zero; otherwise the toolbar text
        // color is used.
        int upState = PrefsUtils.getInt(context, "joke_user_action_table", String.valueOf(item.fenravoId), -1);
        holder.upIcon.setColorFilter(upState == 0 ? (item.upCount > 0 ? selectColor : color) : color);
        holder.upCount.setText(AppUtils.formatCount(item.upCount));
        holder.upCount.setTextColor(upState == 0 ? (item.upCount > 0 ? selectColor : color) : color);

        // The tags must be rewritten on every bind because holders are recycled across positions.
        holder.upIcon.setTag(position);
        holder.upCount.setTag(position);
        // The view icon and view count show only for fenravoType 5.
        holder.viewIcon.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        holder.viewCount.setVisibility(item.fenravoType == 5 ? View.VISIBLE : View.GONE);
        if (item.fenravoType == 5) {
            holder.viewCount.setText(AppUtils.formatCount(item.viewCount));
        }

        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sizes the image to half of the display width minus a 1.5dp gap and keeps the media's aspect
     * ratio, then loads the preview. For example, if the display width minus the gap is 1076px,
     * the width is 538; a 600x900 media then gives a height of 538*900/600 = 807. A media width of
     * 0 or less leaves the recycled layout params as they were.
     */
    private void loadImage(ImageView img, FenravoItem jokeItem) {
        if (imageBounds == null) {
            imageBounds = new Rect();
        }
        imageBounds.set(0, 0, jokeItem.mediaWidth, jokeItem.mediaHeight);

        if (imageBounds.width() > 0) {
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            lp.width = (AppUtils.getDisplayWidth() - AppUtils.dpToPx(1.5F)) / 2;
            lp.height = lp.width * imageBounds.height() / imageBounds.width();
            img.setLayoutParams(lp);
        }

        // Items with an age-18 label get a blurred thumbnail.
        if (FenravoUtils.containsAge18Label(jokeItem.labelList)) {
            ImageLoader.loadBlurThumBitmap(context, img, jokeItem.mediaPreviewUrl, null, AppUtils
                    .nextPlaceHolderColor(), R.drawable
                    .mediapreview_fail_small, Priority.NORMAL);
        } else {
            ImageLoader.loadThumBitmap(context, img, jokeItem.mediaPreviewUrl, null, AppUtils
                    .nextPlaceHolderColor(), R.drawable
                    .mediapreview_fail_small, Priority.NORMAL);
        }
    }

    /**
     * Tabs -110 and -1 are skipped because onBindViewHolder uses this label for the city there.
     * Types 3, 5 and 9 show GIF or VIDEO, and any other type hides the label.
     */
    private void setTypeText(TextView view, FenravoItem jokeItem) {
        if (tabType == -110 || tabType == -1) {
            return;
        }
        switch (jokeItem.fenravoType) {
            case 3:
                view.setText("GIF");
                view.setVisibility(View.VISIBLE);
                break;
            case 5:
                view.setText("VIDEO");
                view.setVisibility(View.VISIBLE);
                break;
            case 9:
                view.setText("VIDEO");
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }
}
