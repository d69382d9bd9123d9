/*
 * Shows a list of users in a RecyclerView for the follow screens, setting the name, the avatar,
 * and the row background and text colors for night or day mode. For tab type 112, each row also
 * gets a follow button. The adapter itself is the click listener: it finds the row's user through
 * the UserInfo3 tag and passes row and follow clicks to a FollowListener. setTabType must be
 * called before holders are created, because createFollowViewHolder wires the button then.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends RecyclerView.Adapter
        implements View.OnClickListener
{
    /**
     * Read once in the constructor, which needs a logged-in user. The row for this account hides
     * its follow button.
     */
    private int loginAccountId;

    public static interface FollowListener
    {
        void onItemClick(View view, UserInfo3 followedUser);

        void onFollowClick(View view, UserInfo3 followedUser);
    }

    private Context context;
    private List<UserInfo3> follows = new ArrayList<>();
    private int tabType;
    private FollowListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates FollowViewHolder.
        bindItem((FollowViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFollowViewHolder(parent, viewType);
    }

    public UserFollowAdapter(Context context)
    {
        this.context = context;
        UserInfo currentUserInfo = SocialManager2.getInstance().getUserInfo();
        loginAccountId = currentUserInfo.getAccountId();
    }

    public FollowViewHolder createFollowViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.user_follow_item_layout, parent, false);
        Logger.d((Object) ("onCreateViewHolder" +
                " viewType:" + viewType +
                " tabType:" + tabType));

        FollowViewHolder holder = new FollowViewHolder(view);
        holder.itemLayout.setOnClickListener(this);
        // For other tab types, the button keeps the layout's default visibility and gets no
        // listener.
        if (this.tabType == 112)
        {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(this);
        }

        return holder;
    }

    public void bindItem(FollowViewHolder holder, int position)
    {
        // A position past the end of the list leaves the holder unchanged.
        if (follows.size() > position)
        {
            final UserInfo3 follow = follows.get(position);
            holder.nameView.setText(follow.getNickName());
            ImageLoader.loadBitmap(context, holder.avatarView, follow.getUserImage(), null, R.drawable.ic_author_default);

            if (this.tabType == 112)
            {
                // The logged-in user's own row hides the button; every other row gets its follow
                // state from FenravoUtils.
                if (follow.getAccountId() == loginAccountId)
                {
                    holder.addButton.setVisibility(View.GONE);
                } else
                {
                    FenravoUtils.setFollowState(context, holder.addButton, follow.isFollow());
                }
            }

            // onClick reads this tag to find the user for a row or button click.
            holder.itemLayout.setTag(follow);
            boolean isNight = SkinManager.getInstance().isNightMode();
            holder.itemLayout.setBackground(context.getResources().getDrawable(isNight ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
            holder.nameView.setTextColor(context.getResources().getColor(isNight ? R.color.base_text_night : R.color.base_text_day));
        }
    }

    @Override
    public int getItemCount()
    {
        return (follows != null ? follows.size() : 0);
    }

    /**
     * Empties the list without notifying the RecyclerView; addItems does notify.
     */
    public void clear()
    {
        follows.clear();
    }

    public void addItems(List<UserInfo3> newFollows)
    {
        follows.addAll(newFollows);
        notifyDataSetChanged();
    }

    public List<UserInfo3> getItems()
    {
        return follows;
    }

    public void setListener(FollowListener listener)
    {
        this.listener = listener;
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarView;
        private TextView nameView;
        private TextView addButton;
        private View itemLayout;

        public FollowViewHolder(View itemView)
        {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.follow_image);
            nameView = (TextView) itemView.findViewById(R.id.follow_name);
            addButton = (TextView) itemView.findViewById(R.id.follow_add);
            itemLayout = itemView.findViewById(R.id.follow_item);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Logger.d((Object) ("onClick id:" + id));
        if (id == R.id.follow_add)
        {
            if (listener != null)
            {
                // The follow button reads the tag from its parent, so the button must sit directly
                // inside the tagged row layout.
                UserInfo3 followedUser = (UserInfo3) ((ViewGroup) v.getParent()).getTag();
                listener.onFollowClick(v, followedUser);
            }
        } else if (id == R.id.follow_item)
        {
            if (listener != null)
            {
                // A row click reads the user from the clicked row's own tag.
                listener.onItemClick(v, (UserInfo3) v.getTag());
            }
        }
    }

    public void setTabType(int tabType)
    {
        this.tabType = tabType;
    }
}
