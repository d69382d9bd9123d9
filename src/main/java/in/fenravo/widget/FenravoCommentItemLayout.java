/*
 * Renders one comment row of a detail page's comment list and turns taps on it into DetailListener
 * callbacks. The constructor inflates the row layout and wires the click handlers once.
 * bindComment then fills the views from a FenravoComment and records the position, the comment and
 * the liked flag that the handlers read later. bindItem stores the parent item that onShareClick
 * needs, so both bind calls and setListener must come before taps for sharing and callbacks to
 * work. Liked state comes from a preferences table keyed by comment id, and onUpClick raises the
 * like count locally before it tells the listener.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.social.share.SharePopupWindow;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.ui.detail.DetailItemView;
import in.fenravo.ui.detail.DetailListener;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;

public class FenravoCommentItemLayout extends LinearLayout implements DetailItemView {

    /**
     * Container whose background marks the group: a drawable for the hot-comments header row,
     * transparent for every other row.
     */
    private View itemGroup;
    /**
     * Section header shown above the first row of a group and hidden (GONE) on ordinary rows.
     */
    private TextView commentBar;
    private ImageView userIcon;
    private TextView userName;
    private TextView userComment;
    private TextView commentTime;
    private TextView upView;
    private ImageView shareView;
    private TextView replyText;


    private int position;
    private FenravoComment comment;
    /**
     * True while this row counts as liked. bindComment sets it and onUpClick reads and sets it, so
     * a second tap on a liked row does nothing.
     */
    private boolean hasUp;

    private DetailListener detailListener;
    private Context context;
    private FenravoItem item;

    /**
     * Fallback avatars for comments with no avatar URL, picked by row position modulo 4.
     */
    private int[] userIcons = {
            R.drawable.ic_user_icon1,
            R.drawable.ic_user_icon2,
            R.drawable.ic_user_icon3,
            R.drawable.ic_user_icon4
    };

    public FenravoCommentItemLayout(Context context) {
        this(context, null);
    }

    public FenravoCommentItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The raw context is kept because onShareClick casts it to Activity; the other methods use
     * getContext().
     */
    public FenravoCommentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Clearing first makes the inflated layout the only child of this row.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.fenravo_detail_item_comment_layout, this, true);
        itemGroup = findViewById(R.id.comment_item_group);
        commentBar = (TextView) findViewById(R.id.comment_item_bar);


        userIcon = (ImageView) findViewById(R.id.comment_item_user_icon);
        userIcon.setOnClickListener(v -> onUserIconClick());

        userName = (TextView) findViewById(R.id.comment_item_user_name);
        userComment = (TextView) findViewById(R.id.comment_item_user_comment);
        commentTime = (TextView) findViewById(R.id.comment_item_comment_time);

        upView = (TextView) findViewById(R.id.comment_up);
        // Rows show the default like icon before any bind; bindComment replaces it for comments
        // that have an id.
        upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_default, 0);
        upView.setOnClickListener(v -> onUpClick());
        shareView = (ImageView) findViewById(R.id.comment_share);
        shareView.setOnClickListener(v -> {
            onShareClick();
        });

        replyText = (TextView) findViewById(R.id.comment_item_reply_text);
        // A tap anywhere else on the row reports the whole comment.
        setOnClickListener(v -> onItemClick());
    }

    @Override
    @Deprecated
    public void bindItem(int position, FenravoItem item, int fenravoPosition,
                         boolean fromInit) {
        // Only the item is kept; it supplies the summary, share URL, labels and preview image used
        // for sharing.
        this.item = item;
    }

    @Override
    @Deprecated
    public void updateLoadState(int pos, int status) {
    }


    @Override
    public void bindComment(int position, FenravoComment comment, int sortType) {
        // The position and comment are stored for the click handlers, which run after binding and
        // read these fields.
        this.position = position;
        this.comment = comment;

        userName.setText(comment.nickName);
        userComment.setText(comment.comment);
        commentTime.setText(comment.displayTime);

        // 1: hot comments header, 2: new comments header
        if (sortType == 1) {
            commentBar.setText(R.string.hot_comment);
            commentBar.setVisibility(View.VISIBLE);
            itemGroup.setBackgroundResource(R.drawable.ic_hot_comment_bg);
        } else if (sortType == 2) {
            commentBar.setText(R.string.new_comment);
            commentBar.setVisibility(View.VISIBLE);
            itemGroup.setBackgroundColor(Color.TRANSPARENT);
        } else {
            commentBar.setVisibility(View.GONE);
            itemGroup.setBackgroundColor(Color.TRANSPARENT);
        }

        // A commentId of 0 hides the like control, so such a comment cannot be liked from this
        // row.
        if (comment.commentId == 0) {
            upView.setVisibility(View.GONE);
        } else {
            upView.setVisibility(View.VISIBLE);
            // Liked state is read from the comment_up_table preferences, keyed by the comment id
            // as a string.
            hasUp = PrefsUtils.contains(getContext(), "comment_up_table", String.valueOf(comment.commentId));
            Logger.d("bindDetailComment position:" + position + " comment:" + comment + " hasUp:" + hasUp);

            // A stored like is ignored unless the count is positive. Example: an entry exists but
            // likeCount is 0, so the row shows the default icon and colour.
            hasUp = hasUp && comment.likeCount > 0;

            int upColor = hasUp ? getContext().getResources().getColor(R.color.card_action_icon_select_up_day) : getContext().getResources().getColor(R.color.card_action_icon_day);
            int upIcon = hasUp ? R.drawable.ic_up : R.drawable.ic_up_default;
            upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, upIcon, 0);
            upView.setTextColor(upColor);
            upView.setText(String.valueOf(comment.likeCount));
        }
        if (comment.avatarUrl != null && !comment.avatarUrl.isEmpty()) {
            ImageLoader.loadUserIcon(getContext(), userIcon, comment.avatarUrl, null);
        } else {
            // Example: position 6 gives index 2, so the row shows ic_user_icon3.
            userIcon.setImageResource(userIcons[position % 4]);
        }
        // 显示评论的回复
        if (comment.replyCount > 0) {
            // The reply count fills the format placeholder of view_comment_reply.
            replyText.setText(String.format(getResources().getString(R.string.view_comment_reply), comment.replyCount));
            replyText.setVisibility(VISIBLE);
        } else {
            replyText.setVisibility(GONE);
        }
    }

    @Override
    @Deprecated
    public void setListener(DetailListener listener) {
        detailListener = listener;
    }

    private void onUpClick() {
        // update ui
        Logger.d("postCommentUpAction hasUp:" + hasUp);
        // Only an unliked row reacts. Once hasUp is true, nothing in this class sets it back to
        // false.
        if (!hasUp) {
            // On API 22 and above the animated drawable plays. Older versions get the static liked
            // icon, which is set further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_anim, 0);
                AppUtils.startDrawableAnimations(upView);
            }
            hasUp = true;
            // The count is changed on the comment object itself, so rebinding that same object
            // shows the new number.
            comment.likeCount = comment.likeCount + 1;
            upView.setTextColor(getContext().getResources().getColor(R.color.card_action_icon_select_up_day));
            upView.setText(String.valueOf(comment.likeCount));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            }
            // The row is already updated at this point, so the like shows on screen even when no
            // listener is set.
            if (detailListener != null) {
                detailListener.onCommentAction(comment, 1);
            }
        }
    }

    /**
     * Needs the item from bindItem and a context that is an Activity, because of the cast below.
     * The age flag is set as soon as any label id appears in AppConstants.age18LabelIds.
     */
    private void onShareClick() {
        CommentShareInfo info = new CommentShareInfo();
        info.setCommentId(comment.commentId);
        info.setComment(comment.comment);
        info.setFenravoID(comment.fenravoId);
        info.setContent(item.summary);
        info.setUrl(item.shareUrl);
        if (item.labelList != null) {
            for (Label2 label : item.labelList) {
                if (AppConstants.age18LabelIds.contains(String.valueOf(label.getLabelId()))) {
                    info.setAge18(true);
                    break;
                }
            }
        }
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            // Media types keep a comma-separated list in previewUrlExcludingBpg, and only the first
            // entry is shared. Example: "a.jpg,b.jpg" gives "a.jpg".
            info.setImageUrl(item.previewUrlExcludingBpg.split(",")[0]);
        } else {
            info.setImageUrl(item.previewUrlExcludingBpg);
        }
        SharePopupWindow sharePopupWindow = new SharePopupWindow.Builder((Activity) context)
                .withCommentInfo(info)
                .build();
        // The popup opens as a drop-down anchored to the share icon, offset by -40 horizontally
        // and -20 vertically.
        sharePopupWindow.showAsDropDown(shareView, -40, -20);
    }

    private void onUserIconClick() {
        if (detailListener != null) {
            // Passes the commenter's account id, nick name and avatar URL.
            detailListener.onUserClick(comment.accountId, comment.nickName, comment.avatarUrl);
        }
    }

    private void onItemClick() {
        if (detailListener != null) {
            detailListener.onCommentClick(comment);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The skin is applied on every attach, so a recycled row picks up a skin change made while
        // it was detached.
        SkinManager.getInstance().injectSkin(this);
    }
}
