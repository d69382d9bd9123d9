/*
 * Shows one comment with its paged replies, plus actions to like, share and reply, and serves as
 * the view for a DetailContract presenter. The comment comes either from intent extras or, in
 * enter mode 2, from a load by id. That load ends in showItemDetail, which binds the comment and
 * then requests the replies and the parent item. Replies are fetched ten per page, and
 * showComments advances the page counter only for a non-empty page. Likes show on screen at once
 * and are then sent to the presenter. Results come back through the DetailView callbacks.
 */
package in.fenravo.ui.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.SharePopupWindow;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.ItemSpacingDecoration;

import java.util.Iterator;
import java.util.List;

public class CommentDetailFragment extends BaseFragment implements
        View.OnClickListener,
        CommentReplyAdapter.OnReplyActionListener,
        DetailContract.DetailView,
        FenravoDetailCommentBar.DetailCommentListener {

    private XRecyclerView recyclerView;
    private CommentReplyAdapter adapter;
    private FenravoDetailCommentBar editBar;
    private ImageView shareButton;

    /**
     * Null until known. bindComment hides the comment block and the edit bar while it is null and
     * shows them once it is set.
     */
    private FenravoComment comment;
    /**
     * Parent item, used for share data and event tracking. While it is null, sharing does nothing
     * and no reply event is logged.
     */
    private FenravoItem item;
    private View rootView;
    private TextView replyTitle;
    private TextView emptyView;
    private View commentItemGroup;
    /**
     * Liked state on this device. bindComment seeds it from the comment_up_table preference, and
     * likeComment sets it so a second tap is not counted.
     */
    private boolean isUped;
    private TextView upView;
    private DetailContract.DetailPresenter presenter;

    /**
     * Next reply page to request. It starts at 0 and showComments raises it by one for each
     * non-empty page.
     */
    private int page = 0;

    public CommentDetailFragment() {
        Logger.d("");
    }

    public static CommentDetailFragment newInstance() {
        return new CommentDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its listener and the DetailModelImpl.getInstance()
        // model as its task before any load is issued.
        presenter = new DetailPresenterImpl();
        presenter.addListener(this);
        presenter.addTask(DetailModelImpl.getInstance());

        Intent intent = getActivity().getIntent();
        // The mode defaults to 3 when the extra is absent, as with startForResultWithComment,
        // which sends the comment and item as parcelables.
        int from = intent.getIntExtra("enter_mode", 3);

        // Opened with only a comment id: the comment itself has to be loaded first
        if (from == 2) {
            int commentId = intent.getIntExtra("comment_id", 0);
            // The result arrives in showItemDetail, which builds the comment and starts the reply
            // and item loads.
            presenter.loadItemDetail(commentId);
        } else {
            comment = intent.getParcelableExtra("comment_info");
            item = intent.getParcelableExtra("fenravo_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated and returned as is. This means
        // views are not rebuilt and the first reply page is not requested again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_comment_detail, container, false);
        commentItemGroup = rootView.findViewById(R.id.comment_item_group);
        // The recycler and adapter must exist before loadComments, because showComments writes
        // into them.
        initRecycler();
        // In enter mode 2 the comment is still null here, so its first reply page is requested
        // from showItemDetail instead.
        if (presenter != null && comment != null) {
            presenter.loadComments(comment.commentId, page, 10);
        }
        return rootView;
    }

    private void initRecycler() {
        initActionViews();
        emptyView = (TextView) rootView.findViewById(R.id.comment_empty);
        replyTitle = ((TextView) rootView.findViewById(R.id.comment_reply_title));
        recyclerView = ((XRecyclerView) rootView.findViewById(R.id.comment_detail_recycler));
        adapter = new CommentReplyAdapter(getContext());
        adapter.setOnReplyActionListener(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, AppUtils.dpToPx(1.0F)));

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Logger.d("onRefresh page:" + page);
            }

            @Override
            public void onLoadMore() {
                Logger.d("onLoadMore page:" + page);
                if (isReady()) {
                    if (presenter != null) {
                        presenter.loadComments(comment.commentId, page, 10);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkUnavailable();
                }
            }
        });
        // Only load-more is used, and onRefresh above only logs.
        recyclerView.setPullRefreshEnabled(false);
    }

    private void initActionViews() {
        shareButton = (ImageView) rootView.findViewById(R.id.comment_share);
        shareButton.setColorFilter(getResources().getColor(R.color.card_action_icon_day));
        shareButton.setOnClickListener(this);

        upView = ((TextView) rootView.findViewById(R.id.comment_up));
        upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);

        editBar = (FenravoDetailCommentBar) rootView.findViewById(R.id.comment_edit_bar);
        editBar.setDetailCommentListener(this);
        // Binding here also handles a null comment by hiding the comment block until
        // showItemDetail supplies one.
        bindComment();
    }

    private void bindComment() {
        if (comment != null) {
            commentItemGroup.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.VISIBLE);
            ((TextView) (rootView.findViewById(R.id.comment_item_user_name))).setText(comment.nickName);

            ImageView avatar = ((ImageView) rootView.findViewById(R.id.comment_item_user_icon));
            avatar.setOnClickListener(this);
            if (!TextUtils.isEmpty(comment.avatarUrl)) {
                ImageLoader.loadUserIcon(getContext(), avatar, comment.avatarUrl, null);
            }

            ((TextView) (rootView.findViewById(R.id.comment_item_comment_time))).setText(comment.displayTime);
            ((TextView) (rootView.findViewById(R.id.comment_item_user_comment))).setText(comment.comment);

            // Liked state comes from a preference table keyed by the comment id, so it lasts
            // between visits. It chooses the selected or normal color for both the icon and the
            // text.
            isUped = PrefsUtils.contains(getContext(), "comment_up_table", String.valueOf(comment.commentId));
            ResourceManager skinResource = SkinManager.getInstance().getResourceManager();
            // The icon tint comes from the current skin, while the text color comes from the app's
            // day color resources.
            int drawableColor = isUped ?
                    skinResource.getColor("card_action_icon_select_up") :
                    skinResource.getColor("card_action_icon");
            int textColor = isUped ? getContext().getResources().getColor(R.color.card_action_icon_select_up_day) :
                    getContext().getResources().getColor(R.color.card_action_icon_day);
            AppUtils.tintCompoundDrawables(upView, drawableColor);
            upView.setTextColor(textColor);
            upView.setText(String.valueOf(comment.likeCount));
            upView.setOnClickListener(this);
        } else {
            commentItemGroup.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(String msg) {
        Logger.d("showEmptyView");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(msg);
        replyTitle.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }


    @Override
    public void hideLoading() {
        Logger.d("showLoadResult");
        // Callbacks may arrive after the fragment is detached, when getResources would fail, so
        // they are dropped.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // An empty adapter after a load shows the empty message in place of the reply title and
        // list.
        int count = adapter.getItemCount();
        if (count == 0) {
            showEmptyView(getResources().getString(R.string.comment_detail_empty));
        } else {
            emptyView.setVisibility(View.GONE);
            replyTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        Logger.d("showLoadingView");
        if (recyclerView != null) {
            recyclerView.refresh();
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError() {
        Logger.d("showLoadError");
        // Closes any pending load-more footer before the list is replaced by the error text.
        recyclerView.loadMoreComplete();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.fenravo_tab_loading_error);
        replyTitle.setVisibility(View.GONE);
    }

    @Override
    public void showReplyResult(boolean result) {
        // Skipped when detached, because the toast needs a context.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getContext(), result ? R.string.send_success : R.string.send_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showItemDetail(Comment comment) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (isValidComment(comment)) {
            // Only the first valid delivery is used. Later ones neither rebind the comment nor
            // repeat the reply and item requests.
            if (this.comment == null) {
                this.comment = new FenravoComment();
                this.comment.bindEntity(comment);
                Logger.d("setFenravoComment fenravoComment:" + this.comment);
                bindComment();
                // The reply load starts at the current page, which is 0 on first load. The item
                // load fills item through showItem.
                presenter.loadComments(this.comment.commentId, page, 10);
                presenter.loadItem(this.comment.accountId, this.comment.fenravoId);
            }
        } else {
            showEmptyView(getResources().getString(R.string.comment_invalid));
        }
    }

    @Override
    public void showItem(FenravoItem item) {
        this.item = item;
    }

    /**
     * Valid means non-null, with a positive id and isDeleted equal to 0. Any other isDeleted value
     * counts as deleted.
     */
    private boolean isValidComment(Comment comment) {
        return comment != null
                && comment.getCommentId() > 0
                && comment.getIsDeleted() == 0;
    }

    @Override
    public void showComments(List<CommentReply> comments) {
        // An empty page sets no-more so the footer stops asking, and the page counter stays put.
        // For example, pages of 10 and 3 replies move page from 0 to 2, and a following empty
        // result ends paging.
        recyclerView.loadMoreComplete();
        if (comments.size() > 0) {
            page++;
            adapter.addReplies(comments);
        } else {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void addComment(CommentReply comment) {
        adapter.addReply(comment);
    }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Network connectivity gates paging, likes and reply likes.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onCommentSubmit(String comment) {
        Logger.d("onPostComment:" + comment);
        // The typed text goes to the presenter as a reply to the shown comment, and the outcome
        // comes back through showReplyResult. The tracking event needs the item's id.
        presenter.sendCommentReply(this.comment.commentId, comment);
        if (item != null) {
            EventTracker.logCommentReply(item.fenravoId);
        }
    }

    @Override
    public void onEditRequested() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_item_user_icon:
                UserInfo mUserInfo = SocialManager2.getInstance().getUserInfo();
                // The user center opens only when signed-in user info exists. Otherwise the tap is
                // only logged.
                if (mUserInfo != null) {
                    // isFollowed is true only when the signed-in account id equals
                    // comment.accountId.
                    boolean isFollowed = mUserInfo.getAccountId().intValue() == comment.accountId;
                    UserCenterActivity.start(getContext(), comment.accountId, comment.nickName, comment.avatarUrl, isFollowed);
                } else {
                    Logger.w("UserInfo null!");
                }
                break;
            case R.id.comment_share:
                share(comment.commentId, comment.comment, shareButton);
                break;
            case R.id.comment_up:
                likeComment();
                break;
        }
    }

    /**
     * The like is applied locally first. With likeCount 5, the counter shows 6 and turns the
     * selected color, and then the presenter sends the like. The isUped flag ignores further taps,
     * and without network nothing changes.
     */
    private void likeComment() {
        if (!isReady()) {
            showNetworkUnavailable();
        } else if (!isUped) {
            // The animated icon is used only from API 22. Older versions keep the static drawable,
            // which is tinted below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                upView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_anim, 0);
                AppUtils.startDrawableAnimations(upView);
            }
            isUped = true;
            comment.likeCount++;
            upView.setTextColor(getContext().getResources().getColor(R.color.card_action_icon_select_up_day));
            upView.setText(String.valueOf(comment.likeCount));
            ResourceManager skinResource = SkinManager.getInstance().getResourceManager();
            AppUtils.tintCompoundDrawables(upView, skinResource.getColor("card_action_icon_select_up"));
            presenter.likeComment(comment);
        }
    }

    /**
     * The shared id and text come from the caller, either a comment or a reply. The URL, summary,
     * image and age flag all come from the parent item, and with no item the method does nothing.
     */
    private void share(int id, String comment, View view) {
        if (item != null) {
            CommentShareInfo shareInfo = new CommentShareInfo();
            shareInfo.setCommentId(id);
            shareInfo.setComment(comment);
            shareInfo.setFenravoID(item.fenravoId);
            shareInfo.setContent(item.summary);
            shareInfo.setUrl(item.shareUrl);
            // Any label whose id is in age18LabelIds marks the share as age18. The loop stops at the
            // first match.
            if (item.labelList != null) {
                Iterator<Label2> iterator = item.labelList.iterator();
                while (iterator.hasNext()) {
                    Label2 label2 = iterator.next();
                    if (AppConstants.age18LabelIds.contains(String.valueOf(label2.getLabelId()))) {
                        shareInfo.setAge18(true);
                        break;
                    }
                }
            }
            // Multi-photo items keep a comma-separated preview list, and only the first entry is
            // shared, so "a.jpg,b.jpg" yields "a.jpg".
            if (AppConstants.isMultiPhotoType(item.fenravoType)) {
                shareInfo.setImageUrl(item.previewUrlExcludingBpg.split(",")[0]);
            } else {
                shareInfo.setImageUrl(item.previewUrlExcludingBpg);
            }

            // The popup drops down from the tapped view, shifted 40 pixels left and 20 pixels up.
            new SharePopupWindow.Builder(getActivity())
                    .withCommentInfo(shareInfo)
                    .build()
                    .showAsDropDown(view, -40, -20);
        }
    }

    @Override
    public void onUpClick(TextView view, CommentReply comment) {
        // Reply likes are tracked only through the comment_reply_up_table preference keyed by
        // reply id, with no in-memory flag. The count is raised locally, for example from 2 to 3,
        // and then the presenter sends the like.
        if (!isReady()) {
            showNetworkUnavailable();
        } else if (!PrefsUtils.contains(getContext(),
                "comment_reply_up_table",
                String.valueOf(comment.getReplyId()))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_anim, 0);
                AppUtils.startDrawableAnimations(view);
            }
            int like = comment.getLikeCount();
            comment.setLikeCount(like + 1);
            view.setTextColor(getContext().getResources().getColor(R.color.card_action_icon_select_up_day));
            view.setText(String.valueOf(like + 1));
            AppUtils.tintCompoundDrawables(view, SkinManager.getInstance().getResourceManager().
                    getColor("card_action_icon_select_up"));
            presenter.likeCommentReply(comment.getReplyId());
        }
    }

    @Override
    public void onShareClick(View view, CommentReply comment) {
        share(comment.getReplyId(), comment.getContent(), view);
    }

    public FenravoComment getComment() {
        return comment;
    }

    /**
     * The number of items the adapter currently holds, which the activity returns to its caller as
     * reply_count.
     */
    public int getReplyCount() {
        return adapter.getItemCount();
    }
}
