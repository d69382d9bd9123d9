/*
 * Shows a user's comments in a RecyclerView and, in edit mode, lets rows be ticked for deletion.
 * Each bound row stores its Comment under the R.id.comment tag, and the single click handler reads
 * that tag back. In normal mode a click opens the detail screen. In edit mode it flips the row's
 * select indicator, writes the choice into the Comment's isDeleted flag and reports it to the
 * OnSelectListener. Leaving edit mode resets every item's flag to 0 and rebinds, so selections do
 * not carry over. Day or night colours are reapplied from SkinManager on every bind.
 */
package in.fenravo.ui.userComment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.utils.ImageLoader;
import in.fenravo.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Called from onRadioClick with the tapped row's Comment and its new selection state; it fires
     * only in edit mode and only once a listener has been set.
     */
    public interface OnSelectListener {
        void onSelect(Comment selectedComment, boolean isSelect);
    }

    private Context context;
    /**
     * Backing list in display order; the position given to onBindViewHolder indexes straight into
     * it.
     */
    private List<Comment> items = new ArrayList<>();
    /**
     * Controls two things: whether the select indicator is shown on bind, and what a row click
     * does.
     */
    private boolean editMode = false;
    private OnSelectListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so a caller wanting a fresh list calls clearItems first;
     * notifyDataSetChanged then rebinds every row.
     */
    public void addItems(List<Comment> commentItems) {
        items.addAll(commentItems);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops each element equal, per Comment.equals, to one in removeItems, so passing
     * the adapter's own Comment objects removes exactly those rows.
     */
    public void removeItems(List<Comment> removeItems) {
        items.removeAll(removeItems);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView itself; in putCommentItems, the addItems that follows when
     * a batch arrives triggers the rebind.
     */
    public void clearItems() {
        items.clear();
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Turning edit mode on keeps existing isDeleted flags, while turning it off zeroes them all.
     * The full rebind then shows or hides the indicator on every row.
     */
    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        if (!isEdit) {
            for (Comment comment : items) {
                comment.setIsDeleted(0);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_comment_item_layout, parent, false);
        // One click handler per row. The Comment comes from the tag set in onBindViewHolder (keyed,
        // so the row keeps its skin tag), so it stays correct when views are recycled.
        itemView.setOnClickListener(v -> onItemClick(v));
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = items.get(position);
        loadAvatar(holder, comment);
        holder.nameView.setText(comment.getNickName());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // Date(long) treats getCreateTime as epoch milliseconds, and the formatter uses the
        // device's default time zone.
        Date createTime = new Date(comment.getCreateTime());
        holder.timeView.setText(sdf.format(createTime));
        holder.contentView.setText(comment.getContent());
        // 摘要为空时显示默认文字
        if (!TextUtils.isEmpty(comment.getSummary())) {
            holder.summaryView.setText(comment.getSummary());
        } else {
            holder.summaryView.setText(R.string.no_description);
        }
        // In edit mode the indicator mirrors the bound Comment's isDeleted flag (any value above 0
        // counts as selected), so a recycled view shows the new comment's state, not the previous
        // one's.
        if (editMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            if (comment.getIsDeleted() > 0) {
                holder.selectView.setSelected(true);
            } else {
                holder.selectView.setSelected(false);
            }
        } else {
            holder.selectView.setVisibility(View.GONE);
            if (holder.selectView.isSelected()) {
                holder.selectView.setSelected(false);
            }
        }
        // Applied on every bind so that rebound rows follow a day/night switch.
        holder.applyTheme();
        // Set last; onItemClick and onRadioClick read it back to learn which Comment the tapped
        // row shows.
        holder.itemView.setTag(R.id.comment, comment);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadAvatar(CommentViewHolder holder, Comment comment) {
        // Prefers getUserImageNew and falls back to getUserImage when that is null or empty.
        String iconUrl = !TextUtils.isEmpty(comment.getUserImageNew()) ? comment.getUserImageNew() : comment.getUserImage();
        ImageLoader.loadUserIcon(context, holder.avatarView, iconUrl, null);
    }

    /**
     * Outside edit mode it starts FenravoDetailActivity with the constant 3 and the tagged
     * comment's getFenravoId.
     */
    public void onItemClick(View view) {
        if (editMode) {
            onRadioClick(view);
        } else {
            Comment comment = (Comment) view.getTag(R.id.comment);
            Logger.d((Object) ("onCommentItemClick comment:" + comment));
            // 显示文章详情
            FenravoDetailActivity.start(context, 3, comment.getFenravoId());
        }
    }

    /**
     * The toggle is taken from the indicator's current selected state, not from the Comment. The
     * flag write and the callback both sit inside the listener check.
     */
    private void onRadioClick(View view) {
        View radio = view.findViewById(R.id.radio_select);
        boolean isSelect = !radio.isSelected();
        Logger.d((Object) ("onRadioSelectClick isSelect:" + isSelect));
        radio.setSelected(isSelect);
        if (listener != null) {
            Comment comment = (Comment) view.getTag(R.id.comment);
            // Selection is stored as 1 or 0, matching the greater-than-zero test in
            // onBindViewHolder.
            int isDeleted = isSelect ? 1 : 0;
            comment.setIsDeleted(isDeleted);
            listener.onSelect(comment, isSelect);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binds reuse the references.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public ImageView selectView;
        public TextView contentView;
        public TextView summaryView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            timeView = (TextView) itemView.findViewById(R.id.comment_time);
            selectView = (ImageView) itemView.findViewById(R.id.radio_select);
            contentView = (TextView) itemView.findViewById(R.id.comment);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
        }

        /**
         * Night mode picks the _night resources. In day mode the summary background uses
         * comment_summary_bg_color.
         */
        public void applyTheme() {
            boolean isNight = SkinManager.getInstance().isNightMode();
            Drawable drawable = context.getResources().getDrawable(isNight ?
                    R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day);
            itemView.setBackground(drawable);
            nameView.setTextColor(context.getResources().getColor(isNight ?
                    R.color.author_name_text_night : R.color.author_name_text_day));
            timeView.setTextColor(context.getResources().getColor(isNight ?
                    R.color.card_title_text_night : R.color.card_title_text_day));
            contentView.setTextColor(context.getResources().getColor(isNight ?
                    R.color.card_summary_text_night : R.color.card_summary_text_day));
            summaryView.setBackgroundColor(context.getResources().getColor(isNight ?
                    R.color.base_page_bg_night : R.color.comment_summary_bg_color));
        }
    }
}
