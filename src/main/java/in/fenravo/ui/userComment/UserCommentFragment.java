/*
 * Shows one author's comments in a paged XRecyclerView and, on the user's own page, supports
 * multi-select deletion driven by the parent UserHomeFragment. The fragment is its own
 * CommentView: it creates the presenter in onAttach, requests page 1 in onCreateView, and requests
 * later pages from onLoadMore. On the own page without login it shows a login prompt instead.
 * Adapter selection events collect in selectedItems, and deleteSelectedComments sends them to the
 * presenter, which answers through removeDeletedItems and onDeleteResult. commentNum is reduced as
 * comments are removed and shown in the edit header.
 */
package in.fenravo.ui.userComment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.userCenter.UserCenterAdapter;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UserCommentFragment extends BaseFragment implements View.OnClickListener, CommentAdapter.OnSelectListener,
        CommentContract.CommentView {
    private View rootView;
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private CommentAdapter adapter;
    private CommentContract.CommentPresenter presenter;

    /**
     * 页面是否是自己的
     */
    private boolean selfHome;
    /**
     * 自己文章的评论数量
     */
    private int commentNum;
    private View commentEditHead;
    private TextView commentNumView;
    private View editCommentView;
    /**
     * 作者id，不一定是登陆帐号
     */
    private int authorId;
    /**
     * Next page to request, starting at 1. putCommentItems advances it after each non-empty batch;
     * reloadCommentItems and removeDeletedItems reset it to 1.
     */
    private int page = 1;
    /**
     * Comments ticked in edit mode, in tap order; onSelect keeps out duplicates. Both
     * onDeleteResult and cancelEditing empty it.
     */
    private List<Comment> selectedItems = new ArrayList<>();

    /**
     * @param selfHome 是否是自己
     * @return A new instance of fragment UserCommentFragment.
     */
    public static UserCommentFragment newInstance(int accountId, boolean selfHome) {
        // onAttach reads these keys back; there selfHome defaults to false if the argument is
        // missing.
        UserCommentFragment fragment = new UserCommentFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        args.putBoolean("is_self_home", selfHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            authorId = getArguments().getInt("account_id");
            selfHome = getArguments().getBoolean("is_self_home", false);
        }
        // Any earlier presenter is cleared before replacement, so each attach gets a fresh
        // presenter bound to this fragment and the singleton model.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new CommentPresenterImpl(this, CommentModelImpl.getInstance());
        Logger.d((Object) ("onAttach mAuthorId:" + authorId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d((Object) ("onCreateView rootView:" + rootView));
        // A view that already exists is returned as is, so the adapter, listeners and loaded items
        // are kept and no new request is made.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_user_comment, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.user_comment_empty);
        emptyView.setOnClickListener(this);

        commentEditHead = rootView.findViewById(R.id.comment_edit_head);
        commentNumView = (TextView) rootView.findViewById(R.id.comment_num);
        updateCommentNumText();
        editCommentView = rootView.findViewById(R.id.edit_comment);
        editCommentView.setOnClickListener(this);
        if (SkinManager.getInstance().isNightMode()) {
            commentEditHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.user_comment_recycleview);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                Logger.d((Object) ("onLoadMore page:" + page));
                // Requests the current value of page, which putCommentItems has already advanced
                // past the last loaded batch. While offline, the footer shows the network error
                // instead.
                if (isReady()) {
                    if (presenter != null) {
                        presenter.loadComments(authorId, page, 10);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    onNetworkUnavailable();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(getContext());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new UserCenterAdapter.SpacingDecoration(AppUtils.dpToPx(getContext(), 2.0F)));
        // With a cache size of 0, rows scrolled off screen go straight to the recycled pool, so
        // they are rebound, and rethemed, when they come back.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setPullRefreshEnabled(false);
        // The own page without a third-party login makes no request; tapping the empty view then
        // opens LoginDialog.
        if (selfHome && !SocialManager2.getInstance().isThirdPartyLogin()) {
            showEmpty();
        } else {
            presenter.loadComments(authorId, page, 10);
        }
        return rootView;
    }

    /**
     * 请求某个人的评论
     *
     * @param accountId 帐号id
     */
    public void reloadCommentItems(int accountId) {
        Logger.d((Object) ("reloadCommentItems accountId:" + accountId));
        // Resetting page to 1 makes putCommentItems clear the previous author's items, and
        // load-more is re-enabled because an earlier empty batch may have switched it off.
        if (presenter != null) {
            this.authorId = accountId;
            page = 1;
            if (recyclerView != null) {
                recyclerView.setNoMore(false);
                recyclerView.setLoadMoreEnabled(true);
            }
            presenter.loadComments(authorId, page, 10);
        }
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
        updateCommentNumText();
    }

    private void updateCommentNumText() {
        Logger.d((Object) ("updateCommentNumText commentNum:" + commentNum));
        // Writes text only for the own page with a positive count; otherwise the view keeps
        // whatever text it already had.
        if (selfHome && commentNum > 0) {
            String commentNumStr = String.format(getResources().getString(R.string.comment_num), commentNum);
            commentNumView.setText(commentNumStr);
        }
    }

    private void refreshComments() {
        // 如果网络没有连接
        if (!isReady()) {
            onNetworkUnavailable();
            return;
        }
        if (presenter != null) {
            showLoading();
            presenter.loadComments(authorId, page, 10);
        }
    }

    @Override
    public void showLoading() {
        commentEditHead.setVisibility(View.GONE);
        recyclerView.reset();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        if (recyclerView != null) {
            commentEditHead.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (selfHome && !SocialManager2.getInstance().isThirdPartyLogin()) {
                emptyView.setText(R.string.no_login);
            } else {
                emptyView.setText(R.string.no_comments);
            }
        }
    }

    @Override
    public void showLoadResult() {
        Logger.d((Object) "showLoadResult");
        // Decides from what the adapter holds rather than from the last batch, so an empty later
        // page still shows the earlier ones. The edit header appears only when authorId is the
        // logged-in account.
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            if (authorId == SocialManager2.getInstance().getAccountId()) {
                commentEditHead.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void putCommentItems(List<Comment> commentItems) {
        Logger.d((Object) ("putCommentItems commentItems:" + commentItems.size() + " page:" + page));
        if (recyclerView == null) {
            return;
        }
        recyclerView.loadMoreComplete();
        // The first page replaces the adapter contents and later pages append. An empty first
        // page also clears the old items.
        if (page == 1) {
            adapter.clearItems();
        }
        if (commentItems.size() > 0) {
            page++;
            adapter.addItems(commentItems);
        } else {
            recyclerView.setNoMore(true);
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onDeleteResult(boolean success) {
        int text = success ? R.string.delete_success : R.string.delete_fail;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        // The selection is dropped on both success and failure; deleteSelectedComments already
        // left edit mode.
        selectedItems.clear();
    }

    @Override
    public void removeDeletedItems(List<Comment> selectedItems) {
        Logger.d((Object) "deleteEditCommentItems");
        // For example, with commentNum 25 and 10 rows shown, deleting all 10 leaves 15, so page
        // returns to 1 and refetches. With commentNum 10, deleting 10 shows the empty state, and
        // deleting 3 of 10 shown rows takes 25 down to 22.
        int commentCount = selectedItems.size();
        if (commentCount > 0) {
            adapter.removeItems(selectedItems);
            if (adapter.getItemCount() == 0) {
                if (commentNum > commentCount) {
                    commentNum -= commentCount;
                    updateCommentNumText();
                    page = 1;
                    refreshComments();
                } else {
                    showEmpty();
                }
            } else {
                commentNum -= commentCount;
                updateCommentNumText();
            }
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public boolean isReady() {
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_comment:
                adapter.setEditMode(true);
                // The cast requires this fragment to be hosted as a child of UserHomeFragment.
                UserHomeFragment parent = (UserHomeFragment) getParentFragment();
                parent.setEditBarVisible(true);
                break;
            case R.id.user_comment_empty:
                if (selfHome) {
                    if (!SocialManager2.getInstance().isThirdPartyLogin()) {
                        LoginDialog dialog = new LoginDialog(getContext(), false);
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onSelect(Comment selectedComment, boolean isSelect) {
        Logger.d((Object) ("onEditItemSelect isSelect:" + isSelect + " commentId:" + selectedComment.getCommentId()));
        if (isSelect) {
            // contains relies on Comment.equals and keeps a comment from being added twice.
            if (!selectedItems.contains(selectedComment)) {
                selectedItems.add(selectedComment);
            }
        } else {
            if (selectedItems.contains(selectedComment)) {
                selectedItems.remove(selectedComment);
            }
        }
    }

    /**
     * 是否是编辑状态
     */
    public boolean isEditing() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * 删除选择的评论
     *
     * @return 返回是否已删除
     */
    public boolean deleteSelectedComments() {
        // Returns false, with a toast, for an empty selection or when offline; otherwise it sends
        // the request and leaves edit mode at once, without waiting for the server.
        if (selectedItems.size() <= 0) {
            Toast.makeText(getContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isReady()) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
            onNetworkUnavailable();
            return false;
        }
        // The presenter keeps this same list object, not a copy, for removeDeletedItems. That
        // works because the presenter calls the removal before onDeleteResult, which empties the
        // list.
        presenter.deleteComments(selectedItems);
        adapter.setEditMode(false);
        return true;
    }

    /**
     * 取消编辑状态
     */
    public void cancelEditing() {
        // setEditMode(false) also zeroes every item's isDeleted flag, so no row stays ticked.
        selectedItems.clear();
        adapter.setEditMode(false);
    }
}
