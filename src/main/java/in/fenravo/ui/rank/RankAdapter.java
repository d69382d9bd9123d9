/*
 * RecyclerView adapter that draws one row per ranked user: rank badge, avatar, name, points, post
 * count and follow button. The rank comes from list order, so item 0 is rank 1. The top three get
 * a badge whose artwork and number offset depend on whether tabType is the weekly id. Each row
 * stores its UserProfile2 as the tag of both the follow button and the row, and the holder's click
 * listeners pass that object to RankItemListener. refreshFollowStates copies follow flags from the
 * shared AppConstants map into the items.
 */
package in.fenravo.ui.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.data.network.entity.UserProfile2;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<UserProfile2> items = new ArrayList<>();
    /**
     * While null, taps on a row or its follow button do nothing.
     */
    private RankItemListener listener = null;
    private Context context;
    private int tabType;

    RankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    void setItems(List<UserProfile2> data) {
        // Keeps the caller's list itself, so follow flags changed later on these objects are
        // visible to anyone else holding it.
        items = data;
        notifyDataSetChanged();
    }

    void refreshFollowStates() {
        // Looks up each user by account id, so every row with that id gets the same value.
        for (UserProfile2 user : items) {
            // Only users with an entry in followStateByAccountId are updated; all others keep their
            // current flag.
            if (AppConstants.followStateByAccountId.containsKey(user.getAccountId())) {
                user.setFollow(AppConstants.followStateByAccountId.get(user.getAccountId()));
            }
        }
        notifyDataSetChanged();
    }

    public RankViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fenravo_rank_item_layout, parent, false);
        return new RankViewHolder(view);
    }

    /**
     * position1 is both the index into items and the source of the displayed rank.
     */
    public void bindItem(RankViewHolder holder, int position1) {
        UserProfile2 user = items.get(position1);
        bindRankBadge(holder, position1);
        ImageLoader.loadUserIcon(context, holder.avatarView, user.getDisplayImage(), null);
        holder.nameText.setText(user.getNickName());
        holder.pointsText.setText(context.getResources().getString(R.string.user_points, user.getPoint()));
        holder.postsText.setText(context.getResources().getString(R.string.user_posts, user.getPostCount()));
        FenravoUtils.setFollowState(context, holder.followButton, user.isFollow());
        // The tags are reset on every bind because holders are recycled; the click listeners read
        // the current user from them.
        holder.followButton.setTag(user);
        holder.itemView.setTag(user);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindRankBadge(RankViewHolder holder, int position) {
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams) holder.rankLevelText.getLayoutParams();
        // The rank is 1-based: position 0 shows 1 and position 3 shows 4.
        int ranking = position + 1;
        //排位图标
        if (ranking <= 3) {
            // 113 is the weekly tab
            if (tabType == 113) {
                // For example, position 2 on the weekly tab gives rank 3, the ic_week_rank3 badge
                // and a 15dp top margin for the number.
                if (ranking == 1) {
                    holder.rankBadge.setImageResource(R.drawable.ic_week_rank1);
                } else if (ranking == 2) {
                    holder.rankBadge.setImageResource(R.drawable.ic_week_rank2);
                } else {
                    holder.rankBadge.setImageResource(R.drawable.ic_week_rank3);
                }
                params.topMargin = AppUtils.dpToPx(15.0F);
            } else {
                // Any tabType other than 113 reaches this branch, including the daily 114 and the
                // default 0, and gets the day artwork with an 8dp margin.
                if (ranking == 1) {
                    holder.rankBadge.setImageResource(R.drawable.ic_day_rank1);
                } else if (ranking == 2) {
                    holder.rankBadge.setImageResource(R.drawable.ic_day_rank2);
                } else {
                    holder.rankBadge.setImageResource(R.drawable.ic_day_rank3);
                }
                params.topMargin = AppUtils.dpToPx(8.0F);
            }
            holder.rankLevelText.setTextColor(Color.WHITE);
            holder.rankBadge.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility, margin and text color because recycled holders keep
            // the previous row's values.
            holder.rankBadge.setVisibility(View.GONE);
            params.topMargin = AppUtils.dpToPx(12.0F);
            holder.rankLevelText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        holder.rankLevelText.setText(String.valueOf(ranking));
    }

    public void setListener(RankItemListener listener) {
        this.listener = listener;
    }

    /**
     * Read while binding the top three rows, so it should be set before the adapter is attached.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView rankBadge;
        private ImageView avatarView;
        private TextView rankLevelText;
        private TextView nameText;
        private TextView pointsText;
        private TextView postsText;
        private TextView followButton;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankBadge = (ImageView) itemView.findViewById(R.id.rank_image);
            avatarView = (ImageView) itemView.findViewById(R.id.user_image);
            rankLevelText = (TextView) itemView.findViewById(R.id.rank_level);
            nameText = (TextView) itemView.findViewById(R.id.user_name);
            pointsText = (TextView) itemView.findViewById(R.id.user_point);
            postsText = (TextView) itemView.findViewById(R.id.user_post);
            followButton = (TextView) itemView.findViewById(R.id.user_follow);
            // The listener is read at click time, so calling setListener after holders exist still
            // works.
            followButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFollowClick(v, (UserProfile2) v.getTag());
                }
            });
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUserClick(v, (UserProfile2) v.getTag());
                }
            });
            // The night-mode check runs only when a holder is created.
            if (SkinManager.getInstance().isNightMode()) {
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
                nameText.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
                pointsText.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
                postsText.setTextColor(ContextCompat.getColor(context, R.color.base_text_night));
            }
        }

    }

    public interface RankItemListener {

        void onFollowClick(View followBtn, UserProfile2 label);

        void onUserClick(View followBtn, UserProfile2 label);
    }
}
