/*
 * Shows the item feed for one label, using the Label and tab number passed in the arguments. A
 * LabelPresenter is created in onAttach and cleared in onDetach; it loads items and answers
 * through the LabelContract.LabelView callbacks (showItems, showHeaderItems, showFooterItems and
 * the load results), which fill a FenravoItemAdapter inside an XRecyclerView. Refresh requests
 * come from four sources: pulling down, pulling up, tapping the root view, and a
 * "refesh_have_read_status" broadcast. Most of these first check the network. Scrolling logs a
 * view for an item once it has stayed first on screen for 1.5 seconds, and each pause reports the
 * time spent on the page. Item callbacks open details, the user center, sharing or image viewers,
 * or an inline YouTube player whose container and hidden views are kept in fields, so an earlier
 * player is removed before a new one opens.
 */
package in.fenravo.ui.label;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.ui.home.FenravoItemAdapter;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;

public class FenravoLableFragment extends BaseFragment implements ItemActionListener, LabelContract.LabelView {

    private ViewGroup rootView;
    private LinearLayout loadingGroup;
    private TextView tagText;
    private XRecyclerView recyclerView;
    private FenravoItemAdapter adapter;
    private LabelContract.LabelPresenter presenter;
    private Label label;
    /**
     * Holds the label status captured in onCreate; hasLabelStatusChanged compares it with the
     * current label, which showLabel and showLabelInfo may replace.
     */
    private int startLabelStatus;
    private ReceiveBroadCast receiver;
    /**
     * Both flags change only through showRefreshing and showLoadMore; while either is true,
     * onLoadFailed and onLoadComplete return early and a tap on the root view sends no request.
     */
    private boolean refreshing = false, loadingMore = false;
    private FenravoHomeTab homeTab;
    /**
     * Wall-clock milliseconds; onPause subtracts resumeTime to get the stay time.
     */
    private long resumeTime = 0, pauseTime = 0;
    private int labelTab;
    private YoutubeVideoFragment youtubeFragment;
    /**
     * Zero means no inline player is open; resetYoutubeView checks this before touching the hidden
     * views.
     */
    private int youtubeContainerId;
    private View hiddenView1, hiddenView2;
    /**
     * Starts at -1 so the first real scroll position always counts as a change.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * The pending delayed view log; it is replaced each time the first visible position changes.
     */
    private Subscription scrollSubscription;

    public FenravoLableFragment() {
        Logger.d("");
    }

    /**
     * onCreate reads the same "fenravo_label" and "fenravo_tab" keys, so they must stay in step.
     */
    public static FenravoLableFragment newInstance(Label label, int tab) {
        FenravoLableFragment fragment = new FenravoLableFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_label", label);
        args.putInt("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, label stays null, yet onCreateView, onPause and most callbacks call
        // label.getLabelId(); the fragment therefore has to be built through newInstance.
        if (getArguments() != null) {
            label = getArguments().getParcelable("fenravo_label");
            labelTab = getArguments().getInt("fenravo_tab");
            // The home tab takes its name and id from the label.
            homeTab = new FenravoHomeTab(label.getLabelName(), label.getLabelId());
            startLabelStatus = label.getStatus();
            Logger.d("onCreate labelTab:" + labelTab);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On re-attach, the old presenter's callbacks are cleared before a new presenter replaces
        // it, so it cannot call back into this view.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new LabelPresenter(this, LabelRepository.getInstance());
        Logger.d(homeTab);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Logger.d(homeTab);

        // The root view is kept while the fragment stays attached, so listeners, the adapter, the
        // first load and the receiver are set up once; onDetach clears it so the next attach
        // inflates again.
        if (rootView != null) {
            return rootView;
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fenravo_lable_fragment, container, false);
        // Tapping the root, for example on the empty or error state, retries a pull-down unless a
        // load is flagged as running.
        rootView.setOnClickListener(view -> {
            if (!isLoadingMore() && !isRefreshing() && presenter != null) {
                presenter.requestPullDownItems(label.getLabelId(), false, labelTab);
            }
        });

        loadingGroup = (LinearLayout) rootView.findViewById(R.id.fenravo_item_loading_group);
        tagText = (TextView) rootView.findViewById(R.id.fenravo_item_list_tag);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }

            @Override
            public void onLoadMore() {
                // Without a network, load-more fails at once, showing the message in the footer
                // and a toast.
                if (isReady()) {
                    if (presenter != null) {
                        presenter.requestPullUpItems(label.getLabelId(), false, labelTab);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkUnavailable();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);

        final LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FenravoItemAdapter();
        adapter.setItemActionListener(this);
        // Covers are shown only while the page is visible to the user; setUserVisibleHint keeps
        // this in step later.
        adapter.setShowCover(getUserVisibleHint());
        adapter.setShowDivider(true);
        // The same -101 id is passed to ShowFenravoCardActivty.startWithIndex, so the two must stay
        // equal.
        adapter.setTabId(-101);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FenravoItemAdapter.ItemSpacingDecoration(getResources().getDimensionPixelSize
                (R.dimen.fenravo_item_empty_spacing)));

        // There is no off-screen view cache, and view types 3 and 5 get a pool size of 0, so those
        // item views are created fresh instead of reused.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only a change of the first visible position restarts the timer; repeated scroll
                // events at the same position and negative positions (nothing laid out) are
                // ignored.
                if (lastFirstVisiblePosition == firstVisibleItemPosition) {
                    return;
                }

                if (firstVisibleItemPosition < 0) {
                    return;
                }

                lastFirstVisiblePosition = firstVisibleItemPosition;

                // Cancelling the previous timer means an item is counted only if it stays first
                // for the full 1.5 seconds: scrolling to item 4 at 0 s and then to item 5 at 1 s
                // logs only item 5, at 2.5 s.
                if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
                    scrollSubscription.unsubscribe();
                }

                // Counts the first visible item once scrolling has settled for 1.5 seconds
                scrollSubscription = Observable.just("scroll").delay(1500, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers
                        .AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Object o) {
                        logScrollItem((String) o);
                    }

                    public void logScrollItem(String message) {
                        // The position is read from the field when the timer fires; because every
                        // change restarts the timer, it still holds the position that started it.
                        FenravoItem item = adapter.getItem(lastFirstVisiblePosition);
                        if (null != item && getContext() != null) {
                            AppUtils.countFenravoView(getContext(), item);
                            EventTracker.logView(item.fenravoId);
                        }
                    }
                });
            }
        });

        if (presenter != null) {
            // The stored label is loaded when any of its name, image or content is empty; the item
            // load below always runs.
            if (TextUtils.isEmpty(label.getLabelName()) || TextUtils.isEmpty(label.getLabelImage()) || TextUtils
                    .isEmpty(label.getLabelContent())) {
                presenter.loadLocalLabel(label.getLabelId());
            }
            presenter.loadInitialItems(label.getLabelId(), false, labelTab);
        }

        // Register broadcastReceiver
        receiver = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refesh_have_read_status");
        getContext().registerReceiver(receiver, intentFilter);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        // This can be called before the view exists, when adapter is still null; onCreateView then
        // reads getUserVisibleHint instead.
        super.setUserVisibleHint(isVisibleHint);
        if (adapter != null) {
            adapter.setShowCover(isVisibleHint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("");
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(homeTab);

        pauseTime = System.currentTimeMillis();
        // Integer division truncates, so 2,999 ms reports 2 seconds and any stay under one second
        // reports 0.
        long seconds = (pauseTime - resumeTime) / 1000;
        StatisticsHelper.trackLabelStayTime(getContext(), label.getLabelId(), seconds); // Seconds
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the presenter is null, every callback that checks presenter != null does nothing
        // until the next onAttach.
        if (presenter != null) {
            presenter.clearCallbacks();
            presenter = null;
        }
        rootView = null;
        Logger.d(homeTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(receiver);
        Logger.d(homeTab);
    }

    @Override
    public int getPageSize() {
        // A fixed page size of 10 items is reported through the view contract.
        return 10;
    }

    /**
     * Falls back to a "For U" tab with id -1 if onCreate never set one; showItems and
     * showItemsWithIds log items under this tab id.
     */
    public FenravoHomeTab getHomeTab() {
        if (homeTab == null) {
            homeTab = new FenravoHomeTab("For U", -1);
        }
        return homeTab;
    }

    @Override
    public int getTabId() {
        // Returns the tab number from the arguments.
        return labelTab;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void showRefreshing(boolean refresh) {
        loadingMore = refresh;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void showLoadMore(boolean loadMore) {
        refreshing = loadMore;
    }

    @Override
    public void hideEmptyState() {
        loadingGroup.setVisibility(View.GONE);
        recyclerView.reset();
        // With no items left, the load-more footer is completed so it does not stay in the loading
        // state.
        if (adapter.getItemCount() == 0) {
            recyclerView.loadMoreComplete();
        }
    }

    public void showEmptyView() {
        loadingGroup.setVisibility(View.VISIBLE);
        tagText.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    public void showListView() {
        if (loadingGroup.getVisibility() != View.GONE) {
            loadingGroup.setVisibility(View.GONE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed() {
        // After the flag check, both the header and footer indicators are stopped; an empty
        // adapter then shows the empty view, and otherwise the existing items are redrawn.
        if (isLoadingMore() || isRefreshing()) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }

        onIndexSelected(R.string.fenravo_tab_loading_error);
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadComplete() {
        if (isLoadingMore() || isRefreshing()) {
            return;
        }

        // A null adapter is treated the same as an empty one and shows the empty view.
        if (adapter != null && adapter.getItemCount() != 0) {
            showListView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void showItemsWithIds(List<FenravoItem> items, int[] configIds, boolean append) {
        if (adapter != null) {
            adapter.insertItems(items, configIds, append);
            adapter.logItems(getHomeTab().tabId);
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
    }

    @Override
    public void showHeaderItems(List<FenravoItem> items, int count) {
        if (recyclerView == null || adapter == null) {
            return;
        }

        // When 5 items arrive with a count of 5, the header shows refresh_content_done formatted
        // with 5 and the items go on top; an empty list shows fenravo_load_empty instead, and the
        // footer is completed either way.
        if (items.size() > 0) {
            String info = getContext().getString(R.string.refresh_content_done);
            // refresh_content_done is formatted with the count, so its placeholder must
            // accept an int.
            recyclerView.refreshComplete(String.format(info, count));
            adapter.prependItems(items);
        } else {
            recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
        }
        recyclerView.loadMoreComplete();
    }

    /**
     * Footer request can append total new content into dataset
     *
     * @param items to show
     */
    @Override
    public void showFooterItems(List<FenravoItem> items, int count) {
        if (recyclerView == null || adapter == null) {
            return;
        }

        if (items.size() > 0) {
            String info = getContext().getString(R.string.refresh_content_done);
            recyclerView.refreshComplete(String.format(info, count));

            // get jokes total
            int jokes = adapter.getItemCount();
            reloadFromCache(jokes);
            adapter.appendItems(items);
        } else {
            recyclerView.refreshComplete();
        }

        if (items.size() <= 0) {
            // An empty page marks the end of the list so the footer stops offering more loads.
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        if (recyclerView == null || adapter == null) {
            return;
        }

        // Items given here are appended first, and the code then decides whether to fetch fresh
        // items from the network.
        recyclerView.loadMoreComplete();

        adapter.appendItems(items);
        adapter.logItems(getHomeTab().tabId);

        // An empty list always triggers a pull-down. Otherwise a pull-down happens when the
        // network is up, or when the first item's createTime is more than an hour old. For
        // example, when offline with a first item 30 minutes old, the shown items are kept and
        // recommendations are loaded from position 0. When offline with a first item two hours
        // old, a pull-down is still requested.
        boolean outDated = items.isEmpty();
        if (!outDated) { // cacheTime > 1hour
            long timestamp = items.get(0).createTime;
            long updateInterval = System.currentTimeMillis() - timestamp;
            Logger.d("putLocalFenravoItems, updateInterval:" + updateInterval);
            outDated = isReady() || updateInterval > DateUtils.HOUR_IN_MILLIS;
            if (outDated) {
                // Pull-to-refresh is enabled only on this path, which requires a non-empty list.
                recyclerView.setPullRefreshEnabled(true);
            }
        }
        if (outDated) {
            presenter.requestPullDownItems(label.getLabelId(), false, labelTab);
        } else {
            reloadFromCache(0);
        }
    }

    @Override
    public void onPraiseResult(FenravoItem item, boolean dislike) {
        // Only a non-dislike result changes anything: the item's vote state is set to -1 and the
        // list is redrawn.
        if (!dislike) {
            item.setVoteState(-1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {
    }

    @Override
    public void onEnterFullscreen() {
    }

    @Override
    public void onQuitFullscreen() {

    }

    @Override
    public void onItemSelectChanged(FenravoItem item, boolean selected) {
    }

    @Override
    public void onItemRemoved(FenravoItem item) {
        if (adapter != null) {
            // The item leaves the adapter first; the presenter then receives it together with the
            // label id and tab.
            adapter.removeItem(item);
            presenter.removeItem(label.getLabelId(), labelTab, item);
        }
    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {
        // Request code 11 is matched in onActivityResult.
        UserCenterActivity.startForResult(this, 11, accountId, userName, userIcon, false);
    }

    @Override
    public void onItemOpen(int adapterPosition, FenravoItem item, boolean openComment) {
        StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
        // Inline video players are released before the detail screen opens.
        JCVideoPlayer.releaseAllVideos();
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra("fenravo_tab", labelTab);
        intent.putExtra("fenravo_tab_item", label.getLabelId());
        // The adapter position is converted with getRealPosition before it is passed; request code
        // 10 makes the list redraw on return.
        intent.putExtra("fenravo_index", adapter.getRealPosition(adapterPosition));
        startActivityForResult(intent, 10);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int type) {
        if (presenter != null) {
            presenter.postItemAction(item, type);
        }
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int reviewAction) {

    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem item) {
        new JokeShareDialog.Builder((Activity) (getContext())).bindItem(item).build().show();
    }

    @Override
    public void onYoutubeClick(int youtubeViewId, FenravoItem item, View hideView, View hideView2) {
        final String youtubeId = item.mediaUrl.substring("https://youtu.be/".length());

        // Any player already open is removed and its hidden views are shown again before this one
        // opens.
        resetYoutubeView(true);
        hideView.setVisibility(View.GONE);
        hideView2.setVisibility(View.GONE);

        youtubeFragment = YoutubeVideoFragment.newInstance();
        // commitAllowingStateLoss lets the player open even if the state has already been saved,
        // which a plain commit would reject with an exception.
        getChildFragmentManager().beginTransaction().add(youtubeViewId, youtubeFragment).commitAllowingStateLoss();
        youtubeFragment.setVideoId(youtubeId);
        // Pausing the player closes it and brings back the views it covered.
        youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {

            @Override
            public void onPlayerPaused() {
                resetYoutubeView(true);
            }
        });

        // These fields let resetYoutubeView find the container and views later.
        youtubeContainerId = youtubeViewId;
        hiddenView1 = hideView;
        hiddenView2 = hideView2;
    }

    @Override
    public void onYoutubeDetached() {
        // A player in fullscreen is kept when its item view detaches; otherwise it is closed.
        if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
            return;
        }
        resetYoutubeView(true);
    }

    private void resetYoutubeView(boolean recycle) {
        // Nothing happens when no player is open. When recycle is true, the child fragment is
        // removed from its container; in every active case the hidden views are shown again and
        // the tracking fields are cleared.
        if (youtubeContainerId != 0) {
            if (recycle) {
                Fragment fragment = getChildFragmentManager().findFragmentById(youtubeContainerId);
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            hiddenView1.setVisibility(View.VISIBLE);
            hiddenView2.setVisibility(View.VISIBLE);

            youtubeContainerId = 0;
            youtubeFragment = null;
        }
    }

    public void onIndexSelected(int idx) {
    }

    @Override
    public void showLabelInfo(Label label) {
        // A non-null label replaces the field and updates the host when it is a
        // FenravoLabelDetailActivity. The label is then requested by id in any case, using the
        // previous label when the argument is null.
        if (label != null) {
            Activity activity = getActivity();
            if (activity instanceof FenravoLabelDetailActivity) {
                ((FenravoLabelDetailActivity) activity).updateLabel(label);
            }
            this.label = label;
        }

        if (presenter != null) {
            presenter.requestLabel(this.label.getLabelId());
        }
    }

    @Override
    public void showLabel(Label label) {
        // Unlike showLabelInfo, this sends no further request.
        if (label != null) {
            Activity activity = getActivity();
            if (activity instanceof FenravoLabelDetailActivity) {
                ((FenravoLabelDetailActivity) activity).updateLabel(label);
            }
            this.label = label;
        } else {
            Logger.w("putLabelDetail NULL!");
        }
    }

    @Override
    public void onLabelActionResult(boolean success) {
        // Only a failed action does anything.
        if (success) {
        } else if (presenter != null) {
            // After a failed action, the label is fetched again by id.
            presenter.requestLabel(label.getLabelId());
        }
    }

    public void loadPage(int startLoadPage) {
        if (presenter != null) {
            // The value is forwarded as the action, along with the current label id; nothing
            // happens after onDetach.
            presenter.postLabelAction(startLoadPage, label.getLabelId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Coming back from the detail screen redraws the list; request code 10 then also reaches
        // super through the else branch below.
        if (10 == requestCode) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Code 11 comes from onAuthorClick's user center launch.
        if (11 == requestCode && Activity.RESULT_OK == resultCode) {
            // action taken in user center done, update current UI
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Every other request code, and code 11 without RESULT_OK, goes to super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when a label exists and its status differs from the one captured in
     * onCreate.
     */
    public boolean hasLabelStatusChanged() {
        boolean hasLabelStatusChanged = false;
        if (label != null) {
            Logger.i("onClick, mStartLabelStatus:" + startLabelStatus + ", mLabel.getStatus():" + label.getStatus());
            if (startLabelStatus != label.getStatus()) {
                hasLabelStatusChanged = true;
            }
        }

        return hasLabelStatusChanged;
    }

    @Override
    public void onItemMediaClick(int position, FenravoItem fenravoItem, View fenravoData, Rect varyInfo) {
        ShowFenravoCardActivty.startWithPoster(getActivity(), fenravoItem, fenravoData, varyInfo);
    }

    @Override
    public void onItemImageClick(FenravoItem fenravoItem, int pos, View imageView) {
        ShowFenravoCardActivty.startWithIndex(getContext(), fenravoItem, pos, -101);
    }

    public void scrollToTopAndRefresh() {
        // Returns early after onDetach. Otherwise it jumps straight to the top and starts
        // refreshContent 400 ms later on the main thread.
        if (presenter == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);
        Observable.just("").delay(400, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onScrollToTop((String) o);
            }

            public void onScrollToTop(String message) {
                refreshContent();
            }
        });
    }

    public void refreshContent() {
        // When online, a pull-down is requested; when offline, the header indicator is stopped and
        // a toast is shown.
        if (isReady()) {
            if (presenter != null) {
                presenter.requestPullDownItems(label.getLabelId(), false, labelTab);
            }
        } else {
            recyclerView.refreshComplete();
            showNetworkUnavailable();
        }
    }

    /**
     * Reload jokes from cache
     *
     * @param startPosition
     */
    void reloadFromCache(int startPosition) {
        // A per-label counter in the "tab_load_times_table" prefs selects which cached
        // recommendation page to request. Every cached RecommendConfig whose section is this label
        // id and whose page equals the counter is requested at startPosition. The counter then
        // goes up by one, even if nothing matched; it stays unchanged only when the cache is
        // empty. For example, with the counter at 2 and configs for pages 2 and 3, only page 2 is
        // requested now, and page 3 is requested on the next call.
        int loadTimes = PrefsUtils.getInt(getContext(), "tab_load_times_table", String.valueOf(label
                .getLabelId()), 0);
        List<RecommendConfig> configIds = HomeItemCache.getInstance().getCachedEntities();

        Logger.d("loadTimes:" + loadTimes + " label:" + label.getLabelId() + " startPosition:" + startPosition);
        if (configIds.size() > 0) {
            for (RecommendConfig config : configIds) {
                if (config.getSection() == label.getLabelId() && config.getPage() == loadTimes) {
                    presenter.requestRecommendItem(config.getConfigId(), config.getPlace(), startPosition);
                }
            }
            // The counter is written back under homeTab.tabId.
            PrefsUtils.putInt(getContext(), "tab_load_times_table", String.valueOf(homeTab.tabId),
                    (loadTimes + 1));
        }
    }

    public boolean closeYoutubeIfOpen() {
        boolean hasOpen = false;
        // Only fullscreen is exited; the player stays open. The return value tells the caller
        // whether this happened.
        if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
            hasOpen = true;
            youtubeFragment.setFullscreen(false);
        }
        return hasOpen;
    }

    /**
     * Any broadcast that matches the filter registered in onCreateView scrolls the list to the top
     * and refreshes it.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollToTopAndRefresh();
        }
    }
}
