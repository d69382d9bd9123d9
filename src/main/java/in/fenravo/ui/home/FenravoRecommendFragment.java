/*
 * Shows one home tab's recommended items in a pull-to-refresh list and serves as the view that a
 * home presenter drives through callbacks. When the view is first built it reads this tab's saved
 * recommend type. With none saved it asks the presenter for recommend ids and waits. Otherwise it
 * loads the local ids and the initial items at once. The presenter then answers through
 * showRecommendIds, showLocalItems, insertItems, appendItems and the insert and remove callbacks,
 * while pull-down and load-more request items by the cached recommend ids. The fields
 * waitingForData, recommendType and the refreshing and loading flags tie these calls together.
 * Item clicks open the detail, editor, user center, card or share screens, or an inline YouTube
 * player, and request codes 10, 11 and 12 bring results back to onActivityResult.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import in.fenravo.data.network.entity.Label2;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.Subscriber;

/**
 * onAttach builds a new presenter each time and onDetach clears it and sets it to null, so many
 * methods check presenter for null before using it.
 */
public class FenravoRecommendFragment extends BaseFragment implements ItemActionListener, HomeContract.HomeListView {

    /**
     * Read from the "fenravo_tab" argument in onAttach. Most methods use tab.tabId directly, so
     * the argument must be present.
     */
    private FenravoHomeTab tab;
    private HomeContract.HomePresenter presenter;
    private LinearLayout rootView;
    private TextView loadingText;
    private XRecyclerView recyclerView;
    private FenravoItemAdapter adapter;
    private YoutubeVideoFragment youtubeFragment;
    /**
     * Id of the container that holds the inline YouTube fragment. 0 means no player is shown, and
     * hideYoutubeVideo checks this before it does anything.
     */
    private int youtubeContainerId;
    private View youtubeContainer;
    private View youtubeView;
    /**
     * Comes from the activity intent's "enter_mode" extra. A value of 4 on tab 0 makes
     * showLocalItems put the current item at the top and skip the refresh.
     */
    private int enterMode = 0;
    /**
     * The last first-visible adapter position the scroll listener saw. It starts at -1, so the
     * first real position always counts as a change.
     */
    private int firstVisiblePosition = -1;
    /**
     * The pending delayed view count. It is replaced on each change of the first visible item and
     * unsubscribed in onDetach.
     */
    private Subscription scrollSubscription;
    /**
     * The presenter sets this and refreshing through the setters. While either is true,
     * onLoadFailed and onLoadComplete leave the views unchanged.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;
    /**
     * Wall-clock milliseconds from onResume. onPause subtracts it to get the stay time.
     */
    private long resumeTime = 0;
    private long pauseTime = 0;
    /**
     * This tab's recommend type, saved per tab under "fenravo_prefs". 0 means unknown.
     */
    private int recommendType;
    /**
     * True while a first load or a refresh still needs recommend ids. The next showRecommendIds
     * call clears it and starts the item request.
     */
    private boolean waitingForData;

    public FenravoRecommendFragment() {
        Logger.d("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(" oncreate, tab:" + tab + ", this:" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
        }
        // Callbacks of a presenter left from an earlier attach are cleared before that presenter
        // is replaced.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new FenravoHomePresenter(this, HomeItemCache.getInstance());
        Logger.d(" onAttach, tab:" + tab
                + " enterMode:" + enterMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(tab);
        // If the view is created again, the inflated view is reused. onDetach sets rootView to
        // null, so the layout is inflated again after the next attach.
        if (null != rootView) return rootView;
        rootView = (LinearLayout) inflater.inflate(R.layout.fenravo_fragment, container, false);
        // Tapping the root layout asks the presenter for pull-down items directly, without going
        // through refreshData.
        rootView.setOnClickListener(view -> {
            presenter.requestPullDownItems();
        });

        loadingText = (TextView) rootView.findViewById(R.id.fenravo_item_loading_text);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        applyBarPadding(recyclerView, false, true);
        final LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FenravoItemAdapter();
        adapter.setItemActionListener(this);
        // Covers start out shown only if the fragment was visible to the user when its view was
        // created.
        adapter.setShowCover(getUserVisibleHint());
        adapter.setShowReadState(true);

        adapter.setTabId(tab.tabId);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new FenravoItemAdapter.ItemSpacingDecoration(getResources()
                .getDimensionPixelSize(R.dimen.fenravo_item_empty_spacing)));
        // A view cache size of 0 and a recycled-pool limit of 0 for view types 3 and 5 mean rows
        // of those types are never kept for reuse and are bound afresh each time.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A view is counted only after the first visible item stays the same for 1.5
                // seconds. Each change cancels the pending count and starts a new delay. For
                // example, moving past items 2, 3 and 4 within one second counts only item 4, 1.5
                // seconds after it became first.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition == firstVisibleItem || firstVisibleItem < 0) {
                    return; // no scrolling between items
                }
                firstVisiblePosition = firstVisibleItem;

                if (scrollSubscription != null && !scrollSubscription.isUnsubscribed()) {
                    scrollSubscription.unsubscribe(); // cancel any pending changes of visible item
                }

                scrollSubscription = rx.Observable.just("scroll")
                        .delay(1500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .subscribe(new Subscriber() {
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
                                // The delayed value arrives on an Rx background scheduler, so the
                                // count is posted back to the UI thread through the list.
                                recyclerView.post(() -> onScrollSettled((String) o));
                            }

                            public void onScrollSettled(String o) {
                                // The position is read when the delay ends, not when it began. If
                                // the adapter returns no item, nothing is counted.
                                FenravoItem item = adapter.getItem(firstVisiblePosition);
                                if (item != null) {
                                    AppUtils.countFenravoView(getContext(), item);
                                    EventTracker.logView(item.fenravoId);
                                }
                            }
                        });
            }
        });

        // A stored type of 0 means no type is known yet for this tab. The page state is requested
        // and the first showRecommendIds call is awaited. Key example: tab 3 uses
        // "recommend_type_for_tab3".
        if (null != presenter) {
            recommendType = PrefsUtils.getInt(getContext(),
                    "fenravo_prefs", "recommend_type_for_tab" + tab.tabId, 0);
            Logger.d("recommendType:" + recommendType);
            if (recommendType == 0) {
                waitingForData = true;
                presenter.requestRecommendIds(tab.tabId, 1);
            } else {
                // With a known type, the local ids and the initial items load at once, without a
                // round trip for ids.
                presenter.loadLocalRecommendIds(tab.tabId, recommendType);
                presenter.loadInitialItems();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(tab);
        pauseTime = System.currentTimeMillis();
        // The stay time is in whole seconds, truncated. For example, 2,500 ms gives 2.
        long stayTime = (pauseTime - resumeTime) / 1000;
        StatisticsHelper.trackTabStayTime(getContext(), tab.tabId, stayTime);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != presenter) {
            presenter.clearCallbacks();
            presenter = null;
        }
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
        // Together with clearing the presenter and the scroll task, this makes the next
        // onCreateView inflate and wire a fresh layout.
        rootView = null;
        Logger.d("onDetach, tab:" + tab);
    }

    /**
     * Also used in showRecommendIds as the cap on how many ids are passed on.
     */
    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public FenravoHomeTab getTab() {
        if (null == tab) {
            // Fallback tab with id -1 when none was set. onCreateView reads tab directly, so it
            // needs the "fenravo_tab" argument.
            tab = new FenravoHomeTab("For U", -1);
        }
        return tab;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void setLoadingMore(boolean loading) {
        this.loadingMore = loading;
    }

    /**
     * Called from refreshData before items are requested. The list is reset only while a presenter
     * is attached.
     */
    public void hideEmptyText() {
        loadingText.setVisibility(View.GONE);
        if (null != presenter) {
            recyclerView.reset();
        }
    }

    /**
     * Hides the list and shows the empty message. showList reverses both.
     */
    public void showEmptyView() {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.fenravo_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    public void showList() {
        // Each visibility is changed only when it differs from the target.
        if (loadingText.getVisibility() != View.GONE) {
            loadingText.setVisibility(View.GONE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed() {
        // Runs only when no refresh or load-more is flagged. It stops both list indicators, then
        // shows the empty view if the adapter holds no items, or redraws the list.
        if (!isRefreshing() && !isLoadingMore()) {
            if (null != recyclerView) {
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
            if (null != adapter) {
                if (adapter.getItemCount() == 0) {
                    showEmptyView();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoadComplete() {
        if (!isRefreshing() && !isLoadingMore()) {
            // A null adapter is handled like an empty one and shows the empty view.
            if (null != adapter && adapter.getItemCount() != 0) {
                showList();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void showRecommendIds(List<Integer> idList, int type) {
        Logger.d("putRecommendJokeIdList idList:" + idList.size() + " type:" + type);
        // The id list is used only for the first data still awaited into an empty list, capped at
        // getPageSize() ids. For example, 25 ids pass the first 10 and 4 ids pass all 4.
        if (waitingForData && adapter.getItemCount() == 0) {
            waitingForData = false;
            presenter.requestItemsByIds(idList.subList(0, idList.size() > getPageSize() ? getPageSize() : idList.size()),
                    type, true);
        }
        // The type is saved even when the ids are not used. A nonzero saved type lets the next
        // view creation load local ids of that type instead of requesting ids.
        recommendType = type;
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "recommend_type_for_tab" + tab.tabId, recommendType);
    }

    @Override
    public void insertItems(List<FenravoItem> itemList, int pageSize) {
        // pageSize only fills the format of the refresh message. Items are added at the top, and
        // then recorded-page items are requested at position 0. An empty list only ends the
        // refresh, with the empty message.
        if (null == recyclerView || null == adapter) return;
        if (itemList.size() > 0) {
            String successContent = getContext().getString(R.string.refresh_content_done);
            recyclerView.refreshComplete(String.format(successContent, pageSize));
            adapter.prependItems(itemList);
            loadRecordedPages(0);
        } else {
            recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
        }
    }

    @Override
    public void appendItems(List<FenravoItem> itemList, int count) {
        if (null == recyclerView || null == adapter) return;
        // The indicator stops even when no items come back. The adapter's items are logged in
        // every case.
        recyclerView.loadMoreComplete();
        if (itemList.size() > 0) {
            // The count is taken before appending, so recorded-page items go to the first new
            // position. For example, with 10 items shown, 10 more appended gives start index 10.
            loadRecordedPages(adapter.getItemCount());
            adapter.appendItems(itemList);
        }
        adapter.logItems(getTab().tabId);
    }

    @Override
    public void insertItemsAt(List<FenravoItem> itemList, int[] positions, boolean scroll) {
        if (null != adapter) {
            adapter.insertItems(itemList, positions, scroll);
            // Only for tab id -1, the getTab fallback, does this end both list indicators. Other
            // tabs leave them as they are here.
            if (tab.tabId == -1) {
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
    }

    @Override
    public void addItem(FenravoItem item, int position) {
        if (adapter != null) {
            if (tab.tabId == -1) {
                // For tab -1 the item always goes to the top, whatever position is passed.
                position = 0;
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
            adapter.insertItem(item, position);
        }
    }

    @Override
    public void removeReadItems() {
        if (null != adapter) {
            adapter.removeReadItems();
            adapter.logItems(getTab().tabId);
        } else {
            Logger.d("fenravoItemAdapter is null");
        }
    }

    @Override
    public void showLocalItems(List<FenravoItem> itemList) {
        if (null == recyclerView || null == adapter) return;
        recyclerView.loadMoreComplete();
        boolean needRefresh = true;
        // Cached items are appended first. A refresh then follows if the list given is empty or
        // its first item's createTime is over one hour old. For example, 90 minutes gives
        // 5,400,000 ms, which is over 3,600,000 ms, so the list refreshes. After 20 minutes it
        // does not refresh, and recorded pages load at 0.
        adapter.appendItems(itemList);
        adapter.logItems(getTab().tabId);

        if (!itemList.isEmpty()) {
            long interval = System.currentTimeMillis() - itemList.get(0).createTime;
            Logger.d("putLocalFenravoItems, updateInterval:" + interval);
            needRefresh = interval > DateUtils.HOUR_IN_MILLIS;
            // Non-empty local items fill the list, so the fragment stops waiting for ids.
            waitingForData = false;
        }

        // Tab 0 opened in mode 4 puts the activity's current item at the top and saves it to this
        // tab's cache.
        if (tab.tabId == 0 && enterMode == 4) {
            Logger.d("putLocalFenravoItems, enter from contribute mode");
            if (null != FenravoUtils.getCurrentItem()) {
                List<FenravoItem> newItemList = new ArrayList<>();
                newItemList.add(FenravoUtils.getCurrentItem());
                adapter.prependItems(newItemList);
                HomeItemCache.getInstance().saveItems(tab.tabId, newItemList);
            }
            // The extra is reset on the activity's intent so that a later onAttach reads 0 and
            // does not prepend the item again.
            getActivity().getIntent().putExtra("enter_mode", 0);
            // The refresh is skipped even if the cached items are old.
            needRefresh = false;
        }

        if (needRefresh) {
            refreshData();
        } else {
            loadRecordedPages(0);
        }
    }

    @Override
    public void onActionResult(FenravoItem item, int action, boolean isSuccess) {
        // Vote state is reset only for actions 0 and 1 when isSuccess is false.
        if (!isSuccess && (action == 1 || action == 0)) {
            // The vote state is set to -1 and the whole list is redrawn.
            item.setVoteState(-1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCurrentPage() {
        // Returns the adapter's item count, not a page number. For example, 23 items gives 23, and
        // a null adapter gives 0.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Network connectivity decides readiness. refreshData and loadMoreData check it before any
        // request.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onItemOpen(int position, FenravoItem item, boolean openComment) {
        // An item of type -2 with id 0 opens the contribute screen instead of the detail page.
        if (item.fenravoType == -2 && item.fenravoId == 0) {
            ((FenravoActivity) getActivity()).openContribute();
        } else {
            ((FenravoActivity) getActivity()).ensureRegistered();
            StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
            // All video players are released before the detail screen opens.
            JCVideoPlayer.releaseAllVideos();
            Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
            intent.putExtra("fenravo_tab", tab.tabId);
            // The detail screen gets the adapter's getRealPosition value rather than the raw list
            // position. A result for request code 10 is handled in onActivityResult only if its
            // "fenravo_tab" matches this tab.
            intent.putExtra("fenravo_index", adapter.getRealPosition(position));
            intent.putExtra("fenravo_comment_btn", openComment);
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int altType) {
        if (null != presenter) {
            presenter.postUserAction(item, altType);
        }
    }

    @Override
    public void onItemSelectChanged(FenravoItem item, boolean selected) {
    }

    @Override
    public void onItemRemoved(FenravoItem item) {
        if (adapter != null) {
            // The item leaves the adapter, and the presenter is told to remove it for this tab.
            adapter.removeItem(item);
            presenter.removeItem(tab.tabId, item);
        }
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int tabId) {
        // Opens the review editor through an implicit intent action. A null or empty label list
        // sends an empty id list, and the result comes back as request code 11.
        Intent intent = new Intent("android.intent.action.FENRAVO_ITEM_EDITOR_REVIEW");
        intent.putExtra("fenravo_item", item);
        intent.putExtra("user_data", tabId);
        ArrayList<Integer> labelIdList = new ArrayList<>();
        if (null != item.labelList && item.labelList.size() > 0) {
            for (Label2 label : item.labelList) {
                labelIdList.add(label.getLabelId());
            }
        }
        intent.putIntegerArrayListExtra("fenravo_label", labelIdList);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onItemMediaClick(int position, FenravoItem item, View posterView, Rect bitmapBounds) {
        ShowFenravoCardActivty.startWithPoster(getActivity(), item, posterView, bitmapBounds);
    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {
        // Request code 12. A RESULT_OK for it redraws the list.
        UserCenterActivity.startForResult(this, 12, accountId, userName, userIcon, false);
    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem item) {
        new JokeShareDialog.Builder((Activity) getContext())
                .bindItem(item)
                .build()
                .show();
    }

    @Override
    public void onItemImageClick(FenravoItem item, int position, View imageView) {
        ShowFenravoCardActivty.startWithIndex(getContext(), item, position, tab.tabId);
    }

    @Override
    public void onYoutubeClick(int tabId, FenravoItem item, View container, View item_appads_youtube_container) {
        String videoId = item.mediaUrl.substring("https://youtu.be/".length());
        // Any earlier inline player is removed and its views shown again before the new one is
        // added.
        hideYoutubeVideo(true);
        container.setVisibility(View.GONE);
        item_appads_youtube_container.setVisibility(View.GONE);
        youtubeFragment = YoutubeVideoFragment.newInstance();
        // The tabId argument is used as the container view id of the child fragment, and it is
        // also stored as youtubeContainerId.
        getChildFragmentManager().beginTransaction().add(tabId, youtubeFragment).commit();
        youtubeFragment.setVideoId(videoId);
        youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
            @Override
            public void onPlayerPaused() {
                hideYoutubeVideo(true);
            }
        });

        // These three fields let hideYoutubeVideo find the fragment and show the two hidden views
        // again.
        youtubeContainerId = tabId;
        youtubeContainer = container;
        youtubeView = item_appads_youtube_container;
    }

    @Override
    public void onYoutubeDetached() {
        // When the player detaches, it is removed unless it is in fullscreen.
        if (youtubeFragment == null || !youtubeFragment.isFullscreen()) {
            hideYoutubeVideo(true);
        }
    }

    /**
     * Does nothing when youtubeContainerId is 0. With remove false it keeps the fragment but still
     * shows the views again and resets the player state.
     */
    private void hideYoutubeVideo(boolean remove) {
        if (youtubeContainerId != 0) {
            if (remove) {
                Fragment youtubeFragment = getChildFragmentManager().findFragmentById(youtubeContainerId);
                if (null != youtubeFragment) {
                    getChildFragmentManager().beginTransaction().remove(youtubeFragment).commit();
                }
            }
            youtubeContainer.setVisibility(View.VISIBLE);
            youtubeView.setVisibility(View.VISIBLE);
            youtubeContainerId = 0;
            youtubeFragment = null;
        }
    }

    @Override
    public void onQuitFullscreen() {
        if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).applyDefaultBars();
        }
    }

    @Override
    public void onEnterFullscreen() {
        if (getActivity() instanceof FenravoActivity) {
            ((FenravoActivity) getActivity()).applyFullscreenBars();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.w("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (10 == requestCode && null != data) {
            // When the detail screen reports this tab, the list is redrawn to show changes made
            // there.
            if (data.getIntExtra("fenravo_tab", -1) == tab.tabId) {
                int index = data.getIntExtra("fenravo_index", -1);
                if (index >= 0) {
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (11 == requestCode && resultCode == Activity.RESULT_OK
                && null != data) {
            // refresh label status
            FenravoItem fenravoItem = data.getParcelableExtra("fenravo_item");
            // The cached item with the same id gets the returned status and labels, so the cache
            // matches what the adapter shows after updateItem.
            FenravoItem findFenravoItem = HomeItemCache.getInstance().findItemById(fenravoItem.fenravoId);
            if (findFenravoItem != null && findFenravoItem.fenravoId == fenravoItem.fenravoId) {
                findFenravoItem.status = fenravoItem.status;
                findFenravoItem.labelList = fenravoItem.labelList;
            }
            Logger.w("onActivityResult, KEY_REQUEST_LABELSEL, fenravoItem:" + fenravoItem + ", findFenravoItem:" + findFenravoItem);
            if (null != adapter) {
                adapter.updateItem(fenravoItem);
            }
        } else if (12 == requestCode && resultCode == Activity.RESULT_OK) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Other request codes, and results that were not OK for codes 11 and 12, go to the
            // base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void refreshData() {
        // Returns early when the fragment has no context, for example after it is detached.
        if (null == getContext()) {
            return;
        }
        if (isReady()) {
            ((FenravoActivity) getActivity()).ensureRegistered();
            if (null != presenter) {
                hideEmptyText();
                List<Integer> idList = presenter.getCachedRecommendIds(tab.tabId,
                        recommendType);
                Logger.d("doRefresh idList:" + idList + " recommendType:" + recommendType);
                // With no ids yet, waitingForData makes the next showRecommendIds call start the
                // request instead.
                if (null != idList) {
                    waitingForData = false;
                    presenter.requestItemsByIds(idList, recommendType, true);
                } else {
                    waitingForData = true;
                }
            }
        } else {
            // Without a network the pull-down indicator is stopped and a toast is shown.
            recyclerView.refreshComplete();
            showNetworkUnavailable();
        }
    }

    void loadMoreData() {
        if (isReady()) {
            ((FenravoActivity) getActivity()).ensureRegistered();
            if (null != presenter) {
                // Unlike refreshData, missing ids do nothing here and leave waitingForData
                // unchanged.
                List<Integer> idList = presenter.getCachedRecommendIds(tab.tabId,
                        recommendType);
                Logger.d("doLoadMore idList:" + idList + " recommendType:" + recommendType);
                if (null != idList) {
                    presenter.requestItemsByIds(idList, recommendType, false);
                }
            }
        } else {
            // Without a network the load-more footer shows the network error text.
            recyclerView.loadMoreError(getString(R.string.network_unable));
            showNetworkUnavailable();
        }
    }

    void loadRecordedPages(int defaultIndex) {
        // Each call counts one page load for this tab. It reads the per-tab counter from
        // "tab_load_times_table", requests every cached config whose section equals the tab id and
        // whose page equals the counter, inserting at defaultIndex, then saves the counter plus
        // one. For example, a counter of 2 on tab 3 requests the section 3, page 2 configs and
        // saves 3. With no cached configs the counter does not change.
        List<RecommendConfig> cachedConfigList = HomeItemCache.getInstance().getCachedEntities();
        if (cachedConfigList.size() > 0) {
            int loadTimes = PrefsUtils.getInt(getContext(),
                    "tab_load_times_table", String.valueOf(tab.tabId), 0);
            Logger.w("loadTimes:" + loadTimes + " tab:" + tab.tabId + " startPosition:" + defaultIndex);
            for (RecommendConfig config : cachedConfigList) {
                if (config.getSection() == tab.tabId && config.getPage() == loadTimes) {
                    presenter.requestRecommendItem(config.getConfigId(), config.getPlace(), defaultIndex);
                }
            }
            PrefsUtils.putInt(getContext(), "tab_load_times_table", String.valueOf(tab.tabId), loadTimes + 1);
        }
    }
}
