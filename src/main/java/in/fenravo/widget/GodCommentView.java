/*
 * A card view that shows one featured comment of a FenravoItem and handles taps on the author
 * icon, the like count and share. setFenravoItem fills the views and reads from local preferences
 * whether this comment was already liked. upComment then likes it optimistically, updating the
 * count and colours before the server answers, and revertUp undoes that on an error or an
 * unsuccessful response. These methods read and change the shared state in fenravoItem, upped and
 * commentUpView, and the child views exist only once onFinishInflate has run.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.share.SharePopupWindow;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;

import rx.Subscriber;

public class GodCommentView extends RelativeLayout implements View.OnClickListener{

    /**
     * Optional; when null, author icon taps are ignored, while like and share taps still work.
     */
    private GodCommentClickListener clickListener;

    private FenravoItem fenravoItem;
    private ImageView authorIcon;
    private TextView authorName;
    private TextView commentContent;
    private TextView commentUpView;
    private ImageView shareButton;
    /**
     * True once this comment counts as liked, whether from the stored flag or from a pending or
     * successful like; while true, no further like request is sent.
     */
    private boolean upped;

    public GodCommentView(Context context) {
        this(context,null);
    }

    public GodCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GodCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here rather than in a constructor because they exist only
        // after the layout's children are inflated.
        initViews();
    }

    private void initViews(){
        authorIcon = (ImageView) findViewById(R.id.god_author_icon);
        authorIcon.setOnClickListener(this);
        authorName = (TextView) findViewById(R.id.god_author_name);
        commentContent = (TextView) findViewById(R.id.god_comment_content);
        commentUpView = (TextView) findViewById(R.id.god_comment_up);
        commentUpView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_up,0);
        commentUpView.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.god_comment_share);
        shareButton.setOnClickListener(this);
    }

    /**
     * Call only after inflation, with a non-null fenravoItem and godComment. The icon uses the new
     * image unless it is empty, and falls back to the old one.
     */
    public void setFenravoItem(FenravoItem fenravoItem) {
        this.fenravoItem = fenravoItem;
        authorName.setText(fenravoItem.godComment.getNickName());
        ImageLoader.loadUserIcon(getContext(),authorIcon,TextUtils.isEmpty(fenravoItem.godComment.getUserImageNew())?
                fenravoItem.godComment.getUserImage() : fenravoItem.godComment.getUserImageNew(),null);
        commentContent.setText(fenravoItem.godComment.getContent());
        // The like state lasts across binds through a preferences table keyed by the comment id as
        // a string, and that entry is written only after a successful like.
        upped = PrefsUtils.contains(getContext(), "comment_up_table",String.valueOf(fenravoItem.godComment.getCommentId()));
        com.zhy.changeskin.ResourceManager skinResources = com.zhy.changeskin.SkinManager.getInstance().getResourceManager();
        // The icon tint comes from the current skin by colour name, but the text colour uses fixed
        // day resources, so only the icon follows the skin.
        final int upIconId = upped ? skinResources.getColor("card_action_icon_select_up")
                : skinResources.getColor("card_action_icon");
        final int color = upped ? getContext().getResources().getColor(R.color.card_action_icon_select_up_day)
                : getContext().getResources().getColor(R.color.card_action_icon_day);

        AppUtils.tintCompoundDrawables(commentUpView,upIconId);
        commentUpView.setTextColor(color);
        commentUpView.setText(String.valueOf(fenravoItem.godComment.getLikeCount()));
    }

    public void setGodCommentClickListener(GodCommentClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Author taps pass the account id, nick name and getDisplayImage to the listener, which
        // need not be the image loaded into the icon.
        switch (v.getId()){
            case R.id.god_author_icon:
                if(clickListener != null){
                    clickListener.onAuthorClick(fenravoItem.godComment.getAccountId(),
                            fenravoItem.godComment.getNickName(), fenravoItem.godComment.getDisplayImage());
                }
                break;
            case R.id.god_comment_up:
                upComment();
                break;
            case R.id.god_comment_share:
                shareComment();
                break;
            default:
                break;
        }
    }

    private void upComment(){
        if(!AppUtils.isNetworkConnected(getContext())){
            Toast.makeText(getContext(),R.string.network_unable,Toast.LENGTH_SHORT).show();
            return;
        }
        // The network check runs first, so an offline tap shows a toast even for a comment that is
        // already liked; a liked comment cannot be unliked here.
        if(upped){
            return;
        }
        // The animated drawable is used only on API 22 and up; older versions keep the static icon
        // and just get the new tint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            commentUpView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_anim, 0);
            AppUtils.startDrawableAnimations(commentUpView);
        }

        // The view is updated before the request is sent, and upped is set now so that repeated
        // taps during the request send nothing more. Example: a count of 5 shows 6 at once.
        upped = true;
        int upCount = fenravoItem.godComment.getLikeCount();
        fenravoItem.godComment.setLikeCount(upCount + 1);
        commentUpView.setText(String.valueOf(upCount + 1));
        commentUpView.setTextColor(getContext().getResources().getColor(R.color.card_action_icon_select_up_day));
        com.zhy.changeskin.ResourceManager skinResources = com.zhy.changeskin.SkinManager.getInstance().getResourceManager();
        AppUtils.tintCompoundDrawables(commentUpView,skinResources.getColor("card_action_icon_select_up"));

        // getUserInfo() is dereferenced directly, so a user info object must be available when
        // liking.
        int userId = SocialManager2.getInstance().getUserInfo().getAccountId();
        // Results are observed on the main thread because the callbacks change views; onError and
        // a response whose getSuccess is false both call revertUp.
        App.getInstance().getDataStore().likeComment(fenravoItem.godComment.getCommentId(), userId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        revertUp();
                    }

                    @Override
                    public void onNext(Object o) {
                        ServerResponse response = (ServerResponse)o;
                        handleUpResult(response);
                    }

                    void handleUpResult(ServerResponse response) {
                        if(response.getSuccess()) {
                            // Only a successful response stores the flag, which setFenravoItem
                            // later reads to show the comment as liked.
                            PrefsUtils.setFlag(App.getInstance().getApplicationContext(),
                                    "comment_up_table",String.valueOf(fenravoItem.godComment.getCommentId()));
                        } else {
                            revertUp();
                        }
                    }
                });
    }

    /**
     * Undoes the optimistic like by subtracting one from the current count, so a count shown as 6
     * goes back to 5, and restores the static icon, the default tint and the day text colour.
     */
    private void revertUp() {
        upped = false;
        int upCount = fenravoItem.godComment.getLikeCount() - 1;
        fenravoItem.godComment.setLikeCount(upCount);
        commentUpView.setText(String.valueOf(upCount));
        commentUpView.setTextColor(getContext().getResources().getColor(R.color.card_action_icon_day));
        commentUpView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        AppUtils.tintCompoundDrawables(commentUpView,
                com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("card_action_icon"));
    }

    private void shareComment() {
        // The share info combines the comment with its parent item's id, summary, share url, age
        // flag and one preview image.
        CommentShareInfo shareInfo = new CommentShareInfo();
        shareInfo.setCommentId(fenravoItem.godComment.getCommentId());
        shareInfo.setComment(fenravoItem.godComment.getContent());
        shareInfo.setFenravoID(fenravoItem.fenravoId);
        shareInfo.setContent(fenravoItem.summary);
        shareInfo.setUrl(fenravoItem.shareUrl);
        // One label whose id is in age18LabelIds is enough to mark the share as age 18.
        if(fenravoItem.labelList!=null){
            for (Label2 labelsBean : fenravoItem.labelList) {
                if(AppConstants.age18LabelIds.contains(String.valueOf(labelsBean.getLabelId()))){
                    shareInfo.setAge18(true);
                    break;
                }
            }
        }
        // For media types, previewUrlExcludingBpg is a comma-separated list and only the first
        // entry is shared: "a.jpg,b.jpg" gives "a.jpg". An empty previewUrlExcludingBpg gives "".
        if(AppConstants.isMultiPhotoType(fenravoItem.fenravoType)) {
            String picsStr = fenravoItem.previewUrlExcludingBpg;
            String[] picsArr = picsStr.split(",");
            shareInfo.setImageUrl(picsArr[0]);
        }else{
            shareInfo.setImageUrl(fenravoItem.previewUrlExcludingBpg);
        }
        // getContext() is cast to Activity, so this view must be hosted in an Activity context for
        // sharing to work.
        SharePopupWindow popupWindow = new SharePopupWindow.Builder((Activity) getContext())
                .withCommentInfo(shareInfo)
                .build();
        // The popup appears 40 pixels left of and 20 pixels above the default drop-down position
        // under the share button.
        popupWindow.showAsDropDown(shareButton,-40,-20);
    }


    /**
     * The host implements this to handle author taps and registers it through
     * setGodCommentClickListener.
     */
    public interface GodCommentClickListener{
        void onAuthorClick(int authorId, String authorName, String authorIcon);
    }
}
