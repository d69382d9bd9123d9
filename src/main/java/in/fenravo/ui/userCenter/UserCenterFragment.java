/*
 * Shows one account's posts as a paged list inside a profile screen and acts as the view that a
 * presenter drives. onAttach reads the tab, account id and status arguments and creates the
 * presenter. onCreateView builds the list once and starts the first load. The presenter then calls
 * back with locally held items, network pages, ad items and completion or error, while the page
 * counter, the two loading flags and shouldClearOnNextLoad carry state between those calls. The
 * fragment also counts views of the item left at the top of the list, runs an edit mode that
 * deletes selected posts, and embeds at most one YouTube player as a child fragment.
 */
package in.fenravo.ui.userCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * The presenter pushes results through the FenravoItemsView methods, and the adapter reports taps,
 * votes, selection and removals back through ItemActionListener.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, ItemActionListener, UserCenterContract.FenravoItemsView {

    /**
     * Passed to startActivityForResult in onItemOpen, and onActivityResult only handles results
     * carrying this code.
     */
    private static final int REQUEST_FENRAVO_DETAIL_PAGE = 10;
    private XRecyclerView recyclerView;
    private UserCenterAdapter fenravoItemAdapter;
    private UserCenterContract.FenravoItemsPresenter presenter;
    /**
     * Written by the presenter through setLoading. While this flag or isRefreshing is true,
     * showError, showComplete and the root click return early.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    /**
     * Set in onResume and used in onPause to work out how long the tab was shown.
     */
    private long resumeTime = 0;
    private long pauseTime = 0;
    /**
     * Next page index sent to pullDownFenravoItems. It grows by one on every showPullDownItems,
     * even an empty one, and goes back to 0 when removals empty the list.
     */
    private int page = 0;
    private int fenravoTab;
    /**
     * Replaced from the arguments in onAttach. A value of 0 makes isSelfProfile true.
     */
    private int userStatus = 1;
    /**
     * Posts picked in edit mode, with no duplicates. It is emptied by exitEditMode and by
     * onDeleteResult whatever the outcome.
     */
    private List<FenravoItem> selectedItems = new ArrayList<>();
    private View loadingGroup;
    private TextView emptyText;
    private TextView postNumText;
    private View postEditHead;
    private boolean isFirstLoad = true;

    private int authorId = 0;
    private boolean isSelfProfile;
    private int postNum;
    private View editPostButton;

    /**
     * Set once a network request follows the display of locally held items, so that the first real
     * page replaces them.
     */
    private boolean shouldClearOnNextLoad = false;

    /**
     * Starts at -1 so the first real position always counts as a change.
     */
    private int lastFirstVisiblePos = -1;
    /**
     * Pending delayed view count. A new top position cancels it.
     */
    private Subscription scrollSubscription;

    /**
     * Set only when the parent is a UserHomeFragment. Otherwise account and follow results are
     * dropped.
     */
    private UserHomeFragment userHomeFragment;
    /**
     * Kept so a repeat onCreateView reuses the same views. onDetach sets it to null, so the next
     * onCreateView inflates again.
     */
    private FrameLayout rootView;

    /**
     * 0 means no player is embedded. Otherwise it holds the position that was also used as the
     * container view id for the player fragment.
     */
    private int expandedPosition;
    private YoutubeVideoFragment youtubeFragment;
    private View youtubeContainerView;
    private View youtubeOverlayView;

    public UserCenterFragment() {
        Logger.v("");
    }

    /**
     * The keys stored here are the ones onAttach reads back, and an accountProfileStatus of 0
     * marks the signed-in user's own profile.
     */
    public static UserCenterFragment newInstance(int tabIndex, int accountId, int accountProfileStatus) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putInt("user_data", tabIndex);
        args.putInt("account_id", accountId);
        args.putInt("user_status", accountProfileStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is looked up once here. Later account and follow callbacks go to it.
        if (getParentFragment() instanceof UserHomeFragment) {
            userHomeFragment = (UserHomeFragment) getParentFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the fields keep their defaults: tab 0, author 0 and status 1, which
        // means not the user's own profile.
        if (getArguments() != null) {
            fenravoTab = getArguments().getInt("user_data");
            authorId = getArguments().getInt("account_id");
            userStatus = getArguments().getInt("user_status");
            isSelfProfile = userStatus == 0;
        }

        // The previous presenter's callbacks are cleared before it is replaced, so it can no
        // longer call into this view.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new UserCenterPresenter(this, FenravoItemsRepositoryImpl.getInstance());
        Logger.d("onAttach fenravoTab:" + fenravoTab + " mAuthorId:" + authorId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the kept root means the listeners, adapter setup and first load below run only
        // once until onDetach clears rootView.
        if (rootView != null) {
            return rootView;
        }

        rootView = (FrameLayout) inflater.inflate(R.layout.user_center_fragment, container, false);
        // Tapping the root requests the current page unless a refresh or load-more is already in
        // progress.
        rootView.setOnClickListener(v -> {
            if (isRefreshing() || isLoadingMore()) {
                return;
            }
            if (presenter != null) {
                presenter.pullDownFenravoItems(authorId, page, userStatus);
            }
        });

        loadingGroup = rootView.findViewById(R.id.fenravo_item_loading_group);
        emptyText = (TextView) loadingGroup.findViewById(R.id.fenravo_item_list_empty);
        emptyText.setOnClickListener(this);

        postEditHead = rootView.findViewById(R.id.post_edit_head);
        postNumText = (TextView) rootView.findViewById(R.id.post_num);
        updatePostNumText();
        editPostButton = rootView.findViewById(R.id.edit_post);
        editPostButton.setOnClickListener(this);
        if (SkinManager.getInstance().isNightMode()) {
            postEditHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // When offline, the load-more footer shows the network error text and a toast is
                // shown. No request is made.
                if (isReady()) {
                    if (presenter != null) {
                        presenter.pullDownFenravoItems(authorId, page, userStatus);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);

        final LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        fenravoItemAdapter = new UserCenterAdapter();
        fenravoItemAdapter.setListener(this);
        // Items can be selected only while the fragment is visible to the user. setUserVisibleHint
        // keeps this in step later on.
        fenravoItemAdapter.setSelectable(getUserVisibleHint());
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // The adapter shows item status only when the list belongs to the signed-in account. With
        // no signed-in user the setting is left untouched.
        if (userInfo != null) {
            fenravoItemAdapter.setShowStatus(authorId == userInfo.getAccountId());
        }
        recyclerView.setAdapter(fenravoItemAdapter);
        recyclerView.addItemDecoration(new UserCenterAdapter.SpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.fenravo_item_empty_spacing)));

        // With a view cache of 0, off-screen item views go straight to the recycled pool instead
        // of staying bound for quick reuse.
        recyclerView.setItemViewCacheSize(0);
        // views of item types 3 and 5 are never kept in the recycled pool
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisItemPos = layoutManager.findFirstVisibleItemPosition();
                // Nothing happens if the top position is unchanged, or if it is negative, as when
                // nothing is visible.
                if (lastFirstVisiblePos == firstVisItemPos || firstVisItemPos < 0) {
                    return;
                }
                lastFirstVisiblePos = firstVisItemPos;
                // Any pending count is cancelled, so only a position that stays on top for the
                // full delay is counted. Example: if the top goes 4, 5, 6 within a second, the
                // timers for 4 and 5 are dropped and only 6 is counted, 1500 ms after it became
                // the top.
                if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
                    scrollSubscription.unsubscribe();
                }

                // The delay runs off the main thread. Delivery goes through a main-looper Handler,
                // so the adapter and context are used on the UI thread.
                scrollSubscription = Observable.just("scroll").delay(1500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onNext(String o) {
                                // The position is read when the timer fires. Since any change
                                // cancels the timer, it is still the position that started it.
                                FenravoItem item = fenravoItemAdapter.getItem(lastFirstVisiblePos);
                                if (item != null) {
                                    AppUtils.countFenravoView(getContext(), item);
                                    EventTracker.logView(item.fenravoId);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                scrollSubscription.unsubscribe();
                            }

                            @Override
                            public void onError(Throwable e) {
                                scrollSubscription.unsubscribe();
                            }
                        });
            }
        });
        loadFenravoItems();
        return rootView;
    }

    private void loadFenravoItems() {
        Logger.d("loadFenravoItems:");
        // A user viewing their own profile without a third-party login gets the empty view, which
        // shows the login prompt, and only the account info is fetched. Everyone else also gets
        // the first item load.
        if (isSelfProfile && !SocialManager2.getInstance().isThirdPartyLogin()) {
            showEmptyView();
            presenter.getAccountInfo(authorId);
        } else {
            presenter.getAccountInfo(authorId);
            presenter.initFenravoItems(authorId, userStatus, true);
        }
    }

    /**
     * Switches to another account and fetches its info and items again. It does nothing before
     * onAttach or after onDetach, when there is no presenter.
     */
    public void reloadFenravoItems(int authorId) {
        Logger.d("reloadFenravoItems accountId:" + authorId);
        if (presenter != null) {
            this.authorId = authorId;
            presenter.getAccountInfo(authorId);
            presenter.initFenravoItems(this.authorId, userStatus, false);
        }
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
        updatePostNumText();
    }

    /**
     * The text changes only for the user's own profile with a positive count. Otherwise it keeps
     * whatever it showed before.
     */
    private void updatePostNumText() {
        Logger.d("updatePostNumText postNum:" + postNum);
        if (isSelfProfile && postNum > 0) {
            String num = String.format(getResources().getString(R.string.post_num), postNum);
            postNumText.setText(num);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.setSelectable(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v("");
        resumeTime = System.currentTimeMillis();
        if (presenter != null) {
            presenter.getIsFollow(authorId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause fenravoTab:" + fenravoTab);

        pauseTime = System.currentTimeMillis();
        // Whole seconds, rounded down by integer division. For example, a resume at 10000 ms and a
        // pause at 12999 ms give 2.
        long stayTime = (pauseTime - resumeTime) / 1000;

        StatisticsHelper.trackTabStayTime(getContext(), fenravoTab, stayTime);
        BaseActivity.setFitsSystemWindowsCompat(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing and dropping the presenter stops late results from reaching this view. It also
        // makes the other presenter-guarded paths do nothing until the next onAttach.
        if (presenter != null) {
            presenter.clearCallbacks();
            presenter = null;
        }
        if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
            scrollSubscription.unsubscribe();
        }
        rootView = null;
        Logger.d(fenravoTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(fenravoTab);
    }

    @Override
    public int getPageSize() {
        // Page size reported to the presenter for each request.
        return 10;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    public void setPullDownLoading(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    @Override
    public void setLoading(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    /**
     * Hides the empty or loading group and the post header. The list is reset only while a
     * presenter exists.
     */
    public void showLoadingTagView() {
        Logger.d("showLoadingTagView");
        loadingGroup.setVisibility(View.GONE);
        postEditHead.setVisibility(View.GONE);
        if (presenter != null) {
            recyclerView.reset();
        }
    }

    /**
     * Hides the list and picks the message. On the user's own profile it shows the empty-contents
     * text when logged in through a third party and the login prompt otherwise. Other profiles
     * show the no-posts text. Taps on this text go to onClick.
     */
    public void showEmptyView() {
        Logger.d("showEmptyView");
        loadingGroup.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (isSelfProfile) {
            postEditHead.setVisibility(View.GONE);
            if (SocialManager2.getInstance().isThirdPartyLogin()) {
                emptyText.setText(R.string.contents_empty);
            } else {
                emptyText.setText(R.string.no_login);
            }
        } else {
            emptyText.setText(R.string.no_posts);
        }
    }

    @Override
    public void showError() {
        // Skipped while a load flag is set, so the footers and views are left as they are until
        // that load ends.
        if (isRefreshing() || isLoadingMore()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        if (fenravoItemAdapter != null) {
            // With nothing loaded the empty view is shown. Otherwise the header comes back on the
            // user's own profile and the list is redrawn.
            if (fenravoItemAdapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                if (isSelfProfile) {
                    postEditHead.setVisibility(View.VISIBLE);
                }
                fenravoItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showComplete() {
        if (isRefreshing() || isLoadingMore()) {
            return;
        }

        // A missing or empty adapter shows the empty view. Otherwise the list and header are shown
        // and the loading group is hidden.
        if (fenravoItemAdapter == null || fenravoItemAdapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            if (isSelfProfile) {
                postEditHead.setVisibility(View.VISIBLE);
            }
            loadingGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPullDownItems(List<FenravoItem> list, int pageSize, boolean isRefresh) {
        // A refresh drops the current items before the new page is appended.
        if (isRefresh) {
            fenravoItemAdapter.clear();
        }

        page++;
        if (recyclerView != null) {
            if (list.size() > 0) {
                // The post count comes from the first item's favoriteCount. After the first
                // non-empty page, pull-to-refresh is turned off and the refresh message includes
                // pageSize.
                setPostNum(list.get(0).favoriteCount);
                recyclerView.setPullRefreshEnabled(false);
                String doneStr = getContext().getString(R.string.refresh_content_done);
                recyclerView.refreshComplete(String.format(doneStr, pageSize));
            } else {
                recyclerView.refreshComplete();
            }
            recyclerView.loadMoreComplete();
        }

        if (fenravoItemAdapter != null) {
            // After cached items were shown, the first response with a positive pageSize replaces
            // them. The flag is then reset. A pageSize of 0 keeps both the cache and the flag.
            if (shouldClearOnNextLoad && pageSize > 0) {
                fenravoItemAdapter.clear();
                shouldClearOnNextLoad = false;
            }
            fenravoItemAdapter.addItems(list);
            fenravoItemAdapter.logItems(fenravoTab);
            onPostNumUpdated(pageSize);


        } else {
            Logger.d("fenravoItemAdapter is null");
        }
        // An empty page marks the end, so load-more stops asking.
        if (list.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }

    private void onPostNumUpdated(int count) {

    }

    /**
     * Inserts ad items at the given adapter positions. The skipAdSlots flag is passed through
     * unchanged.
     */
    @Override
    public void showAdItems(List<FenravoItem> list, int[] adPositions, boolean skipAdSlots) {
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.insertItems(list, adPositions, skipAdSlots);
            fenravoItemAdapter.logItems(fenravoTab);
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
    }

    /**
     * Shows locally held items and then decides whether to fetch from the network. Example:
     * offline with the newest item 30 minutes old, no request is made unless this is the signed-in
     * user's own list. With no items, when online, or with older items, a request follows and the
     * flag is set so the network page replaces these items.
     */
    @Override
    public void showFenravoItems(List<FenravoItem> list) {
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
        }
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.addItems(list);
            fenravoItemAdapter.logItems(fenravoTab);
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
        boolean needRefresh = true;
        if (list.isEmpty()) {
            needRefresh = true;
        } else {
            recyclerView.setPullRefreshEnabled(false);
            // The age is taken from the first item's createTime, in milliseconds.
            long interval = System.currentTimeMillis() - list.get(0).createTime;
            Logger.d("putLocalFenravoItems, updateInterval:" + interval);
            // cached items younger than an hour are kept when offline
            if (!isReady() && interval <= 3600000L) {
                needRefresh = false;
            } else {
                recyclerView.setPullRefreshEnabled(true);
                needRefresh = true;
            }
        }
        UserInfo currentUser = SocialManager2.getInstance().getUserInfo();
        if (needRefresh || (currentUser != null && authorId == currentUser.getAccountId())) {
            requestFenravoItems();
            shouldClearOnNextLoad = true;
        }
    }

    @Override
    public void setItemLiked(FenravoItem item, boolean liked) {
        // Only an unlike changes anything: the vote state becomes -1 and the list is redrawn. A
        // like leaves the item as it is.
        if (!liked) {
            item.setVoteState(-1);
            if (fenravoItemAdapter != null) {
                fenravoItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Every network-dependent path checks this before it requests anything.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onDeleteResult(boolean isSuccess) {
        // The selection is cleared for both success and failure.
        int messageId = isSuccess ? R.string.delete_success : R.string.delete_fail;
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
        selectedItems.clear();
    }

    @Override
    public void removeFenravoItems(List<FenravoItem> fenravoItems) {
        Logger.d("removeLocalFenravoItems");
        // An empty removal list changes nothing.
        if (fenravoItems.size() > 0) {
            fenravoItemAdapter.removeItems(fenravoItems);
            // list emptied but posts remain: reset the page and request items again
            if (fenravoItemAdapter.getItemCount() == 0) {
                // Example: with postNum 12 and 10 posts removed, postNum becomes 2, paging
                // restarts at page 0 and items are requested. When postNum is not above the
                // removed count, only the empty view is shown and postNum is left unchanged.
                if (postNum > fenravoItems.size()) {
                    postNum -= fenravoItems.size();
                    updatePostNumText();
                    this.page = 0;
                    requestFenravoItems();
                } else {
                    showEmptyView();
                }
            } else {
                // When items remain, the count simply drops by the number removed. For example, 12
                // becomes 9 after 3 removals.
                postNum -= fenravoItems.size();
                updatePostNumText();
            }
        }
    }

    @Override
    public void onItemOpen(int position, FenravoItem item, boolean openComment) {
        // Items whose status is not 1 are not opened.
        if (item.status != 1) {
            Logger.e("onFenravoItemClick bad status!  item:" + item);
            return;
        }

        StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
        // Any playing inline video is released before the detail page opens.
        JCVideoPlayer.releaseAllVideos();
        Logger.d("onFenravoItemClick mAuthorId:" + authorId + " position:" + position);
        Intent detailPageIntent = new Intent(getContext(), FenravoDetailActivity.class);
        // -102 marks this profile list as the source. The same value is checked in
        // onActivityResult and passed in onItemImageClick.
        detailPageIntent.putExtra("fenravo_tab", -102);
        detailPageIntent.putExtra("fenravo_tab_item", authorId);
        // The adapter position is converted to a data position before it is passed on.
        detailPageIntent.putExtra("fenravo_index", fenravoItemAdapter.toDataPosition(position));
        startActivityForResult(detailPageIntent, REQUEST_FENRAVO_DETAIL_PAGE);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int voteStatus) {
        if (presenter != null) {
            presenter.postItemAction(item, voteStatus);
        }
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int reviewAction) {
    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem item) {
        // This cast needs the fragment to be hosted by an Activity.
        JokeShareDialog shareDialog = new JokeShareDialog.Builder((Activity) getContext())
                .bindItem(item)
                .build();
        shareDialog.show();
    }

    @Override
    public void onQuitFullscreen() {

    }

    @Override
    public void onEnterFullscreen() {

    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {

    }

    @Override
    public void onYoutubeClick(int position, FenravoItem item, View adView, View playButton) {
        String youtubeId = item.mediaUrl.substring("https://youtu.be/".length());
        // The previous player is removed and its views are restored first, so only one player is
        // embedded at a time.
        removeYoutubeFragment(true);
        adView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        youtubeFragment = YoutubeVideoFragment.newInstance();
        // The adapter position serves as the container view id. It is stored in expandedPosition
        // so removeYoutubeFragment can find the fragment again.
        getChildFragmentManager().beginTransaction().add(position, youtubeFragment).commit();
        youtubeFragment.setVideoId(youtubeId);
        // Pausing the player removes it and shows the ad view and play button again.
        youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
            @Override
            public void onPlayerPaused() {
                removeYoutubeFragment(true);
            }
        });
        expandedPosition = position;
        youtubeContainerView = adView;
        youtubeOverlayView = playButton;
    }

    private void removeYoutubeFragment(boolean removeFragment) {
        // When nothing is embedded this does nothing. Otherwise it removes the child fragment if
        // asked, restores both views and clears the player state.
        if (expandedPosition != 0) {
            if (removeFragment) {
                Fragment youtubeFragment = getChildFragmentManager().findFragmentById(expandedPosition);
                if (youtubeFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(youtubeFragment).commit();
                }
            }
            youtubeContainerView.setVisibility(View.VISIBLE);
            youtubeOverlayView.setVisibility(View.VISIBLE);
            expandedPosition = 0;
            youtubeFragment = null;
        }
    }

    @Override
    public void onYoutubeDetached() {
        // A player in fullscreen is kept when its item view detaches.
        if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
            return;
        }
        removeYoutubeFragment(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Detail-page results that come back with data and the -102 tab redraw the list. Any other
        // request code, or a result with no data, goes to the superclass.
        if (REQUEST_FENRAVO_DETAIL_PAGE == requestCode && data != null) {
            int tab = data.getIntExtra("fenravo_tab", -1);
            Logger.d("onActivityResult tab:" + tab + " fenravoTab:" + fenravoTab);
            if (tab == -102) {
                int activeId = data.getIntExtra("fenravo_index", -1);
                if (activeId >= 0) {
                }

                if (fenravoItemAdapter != null) {
                    fenravoItemAdapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemMediaClick(int position, FenravoItem item, View sharedPoster, Rect posterBounds) {
        ShowFenravoCardActivty.startWithPoster(getActivity(), item, sharedPoster, posterBounds);
    }

    @Override
    public void onItemImageClick(FenravoItem item, int position, View imageView) {
        ShowFenravoCardActivty.startWithIndex(getContext(), item, position, -102);
    }

    /**
     * When online, this hides the loading group and header, resets the list and requests the
     * current page. When offline, it only shows a toast.
     */
    void requestFenravoItems() {
        if (isReady()) {
            if (presenter != null) {
                showLoadingTagView();
                presenter.pullDownFenravoItems(authorId, page, userStatus);
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty text opens the contribute screen for a logged-in owner with an empty
        // list, or a login dialog for an own profile without a login. The edit button turns on
        // adapter editing and the parent's edit bar, which needs the parent to be a
        // UserHomeFragment.
        switch (v.getId()) {
            case R.id.fenravo_item_list_empty:
                if (SocialManager2.getInstance().isThirdPartyLogin()
                        && authorId == SocialManager2.getInstance().getUserInfo().getAccountId()
                        && fenravoItemAdapter.getItemCount() == 0) {
                    Intent intent = new Intent(getContext(), ContributeActivity.class);
                    startActivity(intent);
                } else if (!SocialManager2.getInstance().isThirdPartyLogin() && isSelfProfile) {
                    new LoginDialog(getContext(), false).show();
                }
                break;
            case R.id.edit_post:
                fenravoItemAdapter.setEditing(true);
                ((UserHomeFragment) getParentFragment()).setEditBarVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * The item is removed from the list at once, and then the presenter is asked to delete it for
     * this author.
     */
    @Override
    public void onItemRemoved(FenravoItem item) {
        if (fenravoItemAdapter != null) {
            fenravoItemAdapter.removeItem(item);
            presenter.deleteFenravoItem(authorId, item);
        }
    }

    /**
     * The contains checks keep selectedItems free of duplicates and make repeat deselections do
     * nothing.
     */
    @Override
    public void onItemSelectChanged(FenravoItem item, boolean isSelect) {
        Logger.d("onEditItemSelect isSelect:" + isSelect + " fenravoId:" + item.fenravoId);
        if (isSelect) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            }
        }
    }

    public boolean isEditMode() {
        return fenravoItemAdapter != null && fenravoItemAdapter.isEditing();
    }

    /**
     * Returns true once a delete request is sent and editing ends. The selection is cleared later,
     * in onDeleteResult. With nothing selected it only shows a toast.
     */
    public boolean deleteSelectedItems() {
        boolean successs = false;
        if (selectedItems.size() <= 0) {
            Toast.makeText(getContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
        } else {
            presenter.deleteFenravoItems(selectedItems, authorId);
            fenravoItemAdapter.setEditing(false);
            successs = true;
        }
        return successs;
    }

    /**
     * Drops the selection and turns adapter editing off without deleting anything.
     */
    public void exitEditMode() {
        selectedItems.clear();
        fenravoItemAdapter.setEditing(false);
    }

    /**
     * Account details are shown by the parent profile fragment, when there is one.
     */
    @Override
    public void showAccountInfo(Account account) {
        if (userHomeFragment != null) {
            userHomeFragment.applyAccount(account);
        }
    }

    /**
     * The follow state, refreshed on every resume, is passed to the parent when present.
     */
    @Override
    public void showFollowState(FollowRelation followRelation) {
        if (userHomeFragment != null) {
            userHomeFragment.applyFollowStatus(followRelation);
        }
    }

    /**
     * Pauses the embedded player. Through the pause listener, this also removes it.
     */
    public void pauseYoutubeVideo() {
        if (youtubeFragment != null) {
            youtubeFragment.pausePlayer();
        }
    }

    /**
     * Returns true only when a fullscreen player was switched back, so the caller knows the action
     * was consumed.
     */
    public boolean exitYoutubeFullscreen() {
        if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
            youtubeFragment.setFullscreen(false);
            return true;
        }
        return false;
    }
}
