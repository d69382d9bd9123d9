/*
 * Shows a list of Message2 items in a RecyclerView and opens a screen for each tapped item. The
 * item's message type drives both steps: getItemViewType returns it, inflateViewHolder picks a
 * layout from it, and the click listener in each view holder switches on it. Binding stores the
 * message as the row's view tag, and the click handler reads it back from there, so a row is only
 * clickable after it has been bound. The list is changed only by prependMessages and clear, each
 * followed by a full refresh.
 */
package in.fenravo.ui.message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.R;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.ui.detail.CommentDetailActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;

import com.orhanobut.logger.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * Backing list, newest batch first after each prepend; getMessages hands out this same list,
     * so changes made through it bypass the notify calls.
     */
    private List<Message2> messages;
    private Context context;

    public MessageAdapter(Context context) {
        this.messages = new ArrayList<>();
        this.context = context;
    }

    /**
     * Inserts the batch at the front in its own order, e.g. existing [C, D] plus [A, B] gives [A,
     * B, C, D]; a null or empty batch leaves the list and view untouched.
     */
    public void prependMessages(List<Message2> add){
        if(add!=null && !add.isEmpty()){
            Logger.d(("addHeaderMessageItems size:" + add.size()));
            messages.addAll(0,add);
            notifyDataSetChanged();
        }
    }

    public void clear(){
        messages.clear();
        notifyDataSetChanged();
    }

    public List<Message2> getMessages(){
        return messages;
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1 to 11 all share the message row layout; any other type, such as 0 or 12, gets
        // the empty layout, whose view still gets a holder and a click listener.
        switch (viewType){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                view  = inflater.inflate(R.layout.message_item_layout,
                        parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.injoyitem_empty_layout, parent, false);
                break;
        }
        MessageViewHolder viewHolder = new MessageViewHolder(view);
        return viewHolder;
    }

    public void bindMessageViewHolder(MessageViewHolder holder, int position) {
        // The tag is set only for an index inside the list; bindPosition then fills the row if its
        // view can bind items.
        if(messages.size()>position){
            holder.root.setTag(messages.get(position));
        }
        holder.bindPosition(position);
    }

    private void openDetail(Context context,Message2 message) {
        // An fenravo id of zero or below opens nothing.
        if(message.getFenravoId()>0){
            FenravoDetailActivity.start(context,2, message.getFenravoId());
        }
    }

    private void openComment(Context context,Message2 message) {
        // For a reply the server sends the replied comment's id as the fenravo id.
        CommentDetailActivity.startWithCommentId(context, message.getFenravoId(), 2);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessageViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw message type is the view type, which is what ties inflateViewHolder and the
        // click switch to the same numbers.
        return messages.get(position).getMessageType();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set only when the inflated view implements MessageItemBinder; otherwise the row is left
         * as inflated and bindPosition does nothing.
         */
        private MessageItemBinder messageView;
        public View root;

        public MessageViewHolder(View view) {
            super(view);
            if(view instanceof MessageItemBinder){
                messageView = (MessageItemBinder) view;
            }
            root = view;
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message comes from the tag set in bindMessageViewHolder, not from the
                    // adapter position.
                    Message2 message = (Message2) v.getTag();
                    Logger.d(("onClick message:" + message));
                    // Type 2 opens the sender's user center, 7 the comment detail, 10 and 9 the
                    // rank page on sub tab 0 and 1, 11 the message's link, and every other type,
                    // including 1, 3 to 6 and 8, the detail page.
                    switch (message.getMessageType()) {
                        case 2:
                            UserCenterActivity.start(context,
                                    message.getAccountId(),message.getNickname(),message.getUserImage(),false);
                            break;
                        case 7:
                            openComment(v.getContext(), message);
                            break;
                        case 10:
                            openRankPage(0);
                            break;
                        case 9:
                            openRankPage(1);
                            break;
                        case 11:
                            String url = message.getLink();
                            // A link starting with "#Intent" is parsed as an intent URI; its
                            // selector and all four URI-grant flags are cleared, and it is started
                            // only if it resolves to an exported activity. A malformed URI or an
                            // unresolved intent opens nothing, and a link matching neither prefix
                            // is ignored.
                            if(url.startsWith("#Intent")){
                                try {
                                    Intent intent = Intent.parseUri(url, 0);
                                    intent.setSelector(null);
                                    intent.setFlags(intent.getFlags()
                                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                    ResolveInfo info = context.getPackageManager()
                                            .resolveActivity(intent, 0);
                                    if (info != null && info.activityInfo != null
                                            && info.activityInfo.exported) {
                                        context.startActivity(intent);
                                    }
                                } catch (URISyntaxException e) {
                                    // Malformed intent URI: ignored
                                }
                            }else if(url.startsWith("http")){
                                WebActivity.start(context, url, "");
                            }
                            break;
                        default:
                            openDetail(v.getContext(), message);
                            break;
                    }
                }
            });
        }

        public void bindPosition(int position) {
            if(messageView!=null){
                messageView.bindMessageItem(position,messages.get(position));
            }
        }

        private void openRankPage(int subPageId) {
            Intent intent = new Intent(context,FenravoRankActivity.class);
            intent.putExtra("sub_tab_id",subPageId);
            context.startActivity(intent);
        }

    }
}
