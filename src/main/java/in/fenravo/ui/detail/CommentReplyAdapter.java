/*
 * Shows a list of comment replies in a RecyclerView, where each row has an avatar, a name, a
 * formatted time, the text, an up-count control and a share button. Replies are added at the end
 * in batches through addReplies, or one at a time at the top through addReply, and each change
 * redraws the whole list. Binding stores the reply as the tag of the up and share views, so the
 * holder's click handler can pass the clicked reply to the registered OnReplyActionListener
 * without knowing its position. Whether a reply shows as already upped comes from a preference
 * table keyed by reply id.
 */
package in.fenravo.ui.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentReplyAdapter extends RecyclerView.Adapter {
  /**
   * List indexes match adapter positions. addReply puts entries at the front and addReplies puts
   * them at the back.
   */
  private List<CommentReply> replies = new ArrayList<>();
  private Context context;
  private OnReplyActionListener listener;

  public CommentReplyAdapter(Context c) {
    context = c;
  }

  /**
   * Batches are appended in arrival order, and duplicates are not filtered. The full refresh
   * rebinds every row.
   */
  public void addReplies(List<CommentReply> replyList) {
    replies.addAll(replyList);
    Logger.d("addReplyList size: " + replies.size() + " size:" + replyList.size());
    notifyDataSetChanged();
  }

  /**
   * Inserting at position 0 moves every existing row down by one.
   */
  public void addReply(CommentReply reply) {
    replies.add(0, reply);
    notifyDataSetChanged();
  }

  /**
   * The reply comes from the clicked view's tag, set during binding. onUpClick gets the count
   * TextView itself, so the receiver can update it in place.
   */
  public static interface OnReplyActionListener {
    void onShareClick(View v, CommentReply reply);

    void onUpClick(TextView stateText, CommentReply reply);
  }

  public void setOnReplyActionListener(OnReplyActionListener listener2) {
    this.listener = listener2;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCommentViewHolder(parent, viewType);
  }

  public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
    // The current skin is applied to the inflated row before the holder looks up its child views.
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fenravo_comment_detail_item_view, parent, false);
    com.zhy.changeskin.SkinManager.getInstance().injectSkin(view);
    return new CommentViewHolder(view);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindComment((CommentViewHolder) holder, position);
  }

  public void bindComment(CommentViewHolder holder, int position) {
    CommentReply comment = replies.get(position);
    ImageLoader.loadUserIcon(context, holder.userIcon, comment.getDisplayImage(), null);
    holder.userName.setText(comment.getNickName());
    // Formats getCreateTime as epoch milliseconds: hour and minute first, then day, month and
    // four-digit year, in the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
    Date dateTime = new Date(comment.getCreateTime());
    holder.commentTime.setText(sdf.format(dateTime));
    holder.commentText.setText(comment.getContent());
    // Only replies with a positive id get the up control. Other replies hide it with INVISIBLE
    // rather than GONE, so the row keeps its layout.
    if (comment.getReplyId() > 0) {
      boolean isUp = PrefsUtils.contains(context, "comment_reply_up_table",
          String.valueOf(comment.getReplyId()));
      com.zhy.changeskin.ResourceManager resourceManager = com.zhy.changeskin.SkinManager.getInstance().getResourceManager();
      int iconResId;
      if (isUp) {
        // The icon tint comes from the active skin's colors, while the text color below comes from
        // the day-theme color resources.
        iconResId = resourceManager.getColor("card_action_icon_select_up");
      } else {
        iconResId = resourceManager.getColor("card_action_icon");
      }
      final int colorId = isUp ? context.getResources().getColor(R.color.card_action_icon_select_up_day)
          : context.getResources().getColor(R.color.card_action_icon_day);
      AppUtils.tintCompoundDrawables(holder.upText, iconResId);
      holder.upText.setTextColor(colorId);
      holder.upText.setText(String.valueOf(comment.getLikeCount()));
      holder.upText.setVisibility(View.VISIBLE);
    } else {
      holder.upText.setVisibility(View.INVISIBLE);
    }
    // Tags are set on every bind, even when the up view is hidden, because holders are recycled
    // and would otherwise keep the previous reply.
    holder.upText.setTag(comment);
    holder.shareView.setTag(comment);
  }

  @Override
  public int getItemCount() {
    return replies.size();
  }

  public class CommentViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {
    private View root;
    private ImageView userIcon;
    private TextView userName;
    private TextView commentTime;
    private TextView upText;
    private ImageView shareView;
    private TextView commentText;

    public CommentViewHolder(View vi) {
      super(vi);
      root = vi;
      userIcon = (ImageView) vi.findViewById(R.id.comment_item_user_icon);
      userName = (TextView) vi.findViewById(R.id.comment_item_user_name);
      commentTime = (TextView) vi.findViewById(R.id.comment_item_comment_time);
      upText = (TextView) vi.findViewById(R.id.comment_up);
      // The up icon sits to the right of the count text, and binding tints it later.
      upText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
      upText.setOnClickListener(this);
      shareView = (ImageView) vi.findViewById(R.id.comment_share);
      shareView.setOnClickListener(this);
      commentText = (TextView) vi.findViewById(R.id.comment_item_user_comment);
    }

    /**
     * Clicks are routed by view id and are dropped without effect when no listener is set.
     */
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.comment_up:
          if (listener != null) {
            CommentReply comment = (CommentReply) v.getTag();
            listener.onUpClick((TextView) v, comment);
          }
          break;
        case R.id.comment_share:
          if (listener != null) {
            CommentReply comment = (CommentReply) v.getTag();
            listener.onShareClick(v, comment);
          }
          break;
      }
    }
  }
}
