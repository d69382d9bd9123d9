/*
 * Shows one home tab's feed as a pull-to-refresh list and serves as the view that a
 * FenravoHomePresenter drives through the HomeContract callbacks (insertItems, appendItems,
 * showLocalItems, onLoadFailed and others). The presenter is created in onAttach and dropped in
 * onDetach, and the view tree is built once per attach in onCreateView, which also starts the
 * first load. The tab's id selects behaviour: -1 listens to the shared HomeItemCache and holds
 * network loads until third-party login, 5 can show a keep-or-close bar, and 0 with enter mode 4
 * puts the current item on top. Refresh and load-more reach the presenter only while the network
 * is connected. Item taps open other screens with request codes 10, 11 and 12, and
 * onActivityResult updates the list from what comes back.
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
import android.view.MotionEvent;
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
import in.fenravo.social.SocialManager2;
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FenravoFragment extends BaseFragment implements ItemActionListener, HomeContract.HomeListView,
    HomeItemCache.OnDataChangedListener {

  private XRecyclerView recyclerView;
  private TextView loadingText;
  private View tabCloseGroup;
  /**
   * Kept across onCreateView calls so the same inflated tree is returned; onDetach clears it, so
   * the next attach inflates a fresh one.
   */
  private LinearLayout rootView;

  /**
   * Both flags are set by the presenter through setLoadingMore and setRefreshing; while either is
   * true, root taps, onLoadFailed and onLoadComplete do nothing.
   */
  private boolean loadingMore = false;
  private boolean pullRefreshing = false;

  /**
   * onPause reports the gap between these two in whole seconds.
   */
  private long lastResumeTime = 0;
  private long lastPauseTime = 0;
  /**
   * Starts at -1, so the first valid position seen by the scroll listener always counts as a
   * change.
   */
  private int lastFirstVisiblePosition = -1;

  private HomeContract.HomePresenter presenter;

  /**
   * Reset to false on every attach; insertItems asks for recommendations only while it is false.
   */
  private boolean requestSent = false;
  /**
   * Snapshot of the login state taken by isLoginReady for tab -1; onResume compares it with the
   * current state to notice a login or logout.
   */
  private boolean loggedIn;
  /**
   * Set to true by isLoginReady and insertItems when tab -1 has no login or no items; the 5-second
   * check in onCreateView reads it when it fires.
   */
  private boolean needShowRecommend = false;

  /**
   * Read from the activity intent in onAttach; the value 4 on tab 0 makes showLocalItems put the
   * current item first.
   */
  private int enterMode = 0;
  /**
   * True until the first insertItems call; the parent's red dot is shown only for that first
   * result.
   */
  private boolean firstNetRequest = true;
  /**
   * Holds the pending delayed view count so a newer position change can cancel it.
   */
  private Subscription scrollSubscription;

  private YoutubeVideoFragment youtubeFragment;
  private View topView;
  private View bottomView;
  /**
   * A value of 0 means no embedded player is showing; hideYoutubePlayer uses it as its guard and
   * restores topView and bottomView.
   */
  private int youtubeContainerId;

  private FenravoItemAdapter adapter;

  private FenravoHomeTab tab;

  public FenravoFragment() {
    Logger.d("");
  }

  /**
   * The tab goes both into the arguments, so onAttach can restore it when the system re-creates
   * the fragment, and straight into the field, so it is set before attach.
   */
  public static FenravoFragment newInstance(FenravoHomeTab tab) {
    FenravoFragment fragment = new FenravoFragment();
    Bundle args = new Bundle();
    args.putParcelable("fenravo_tab", tab);
    fragment.setArguments(args);
    fragment.setTab(tab);
    return fragment;
  }
  void setTab(FenravoHomeTab tab) {
    this.tab = tab;
  }

  /**
   * Only the -1 tab subscribes to HomeItemCache changes; onDestroy removes the same listener under
   * the same check. The tab must already be set here, from newInstance or from the arguments read
   * in onAttach.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (tab.tabId == -1) {
      HomeItemCache.getInstance().addListener(this);
    }
    Logger.d(" oncreate, tab:" + tab + ", this:" + this);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    // onAttach runs before onCreate, so the tab from the arguments replaces any value set
    // directly.
    if (getArguments() != null) {
      tab = getArguments().getParcelable("fenravo_tab");
    }

    Intent intent = getActivity().getIntent();
    if (intent != null) {
      enterMode = intent.getIntExtra("enter_mode", 0);
    }

    requestSent = false;

    // The old presenter's callbacks are cleared before it is replaced, so it can no longer call
    // back into this fragment.
    if (presenter != null) {
      presenter.clearCallbacks();
    }
    presenter = new FenravoHomePresenter(this, HomeItemCache.getInstance());
    Logger.d(" onAttach, tab:" + tab + " enterMode:" + enterMode);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(tab);
    // Returning the kept tree skips all setup below, so listeners, the adapter and the first load
    // happen once per attach.
    if (rootView != null) {
      return rootView;
    }
    rootView = (LinearLayout) inflater.inflate(R.layout.fenravo_fragment, container, false);

    // A tap on the empty root retries loading unless a refresh or load-more is under way; tab -1
    // without login goes to the recommendation path instead of the presenter.
    rootView.setOnClickListener(v -> {
      if (isPullRefreshing() || isLoadingMore()) return;
      if (isLoginReady()) {
        presenter.requestPullDownItems();
      } else {
        requestRecommendItems();
      }
    });

    loadingText = rootView.findViewById(R.id.fenravo_item_loading_text);
    recyclerView = rootView.findViewById(R.id.fenravo_item_recycleview);
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        // isReady only checks that the network is connected.
        if (isReady()) {
          ((FenravoActivity) getActivity()).ensureRegistered();
          if (presenter != null) {
            if (isLoginReady()) {
              presenter.requestPullDownItems();
            } else {
              // With no login on tab -1 nothing is requested; after one second the refresh header
              // closes with the empty message.
              Observable.just("").delay(1, TimeUnit.SECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onNext(Object o) {
                      showEmptyHint((String) o);
                    }

                    public void showEmptyHint(String s) {
                      if (recyclerView != null) {
                        recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
                      }
                    }
                  });
            }
          }
        } else {
          //network error
          recyclerView.refreshComplete();
          showNetworkUnavailable();
        }
      }

      @Override public void onLoadMore() {
        if (isReady()) {
          ((FenravoActivity) getActivity()).ensureRegistered();
          if (presenter != null) {
            if (isLoginReady()) {
              presenter.requestPullUpItems();
            } else {
              // Same one-second wait as refresh, but the footer closes quietly with no message.
              Observable.just("").delay(1, TimeUnit.SECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber() {
                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onNext(Object o) {
                      showEmptyHint((String) o);
                    }

                    public void showEmptyHint(String s) {
                      if (recyclerView != null) {
                        recyclerView.loadMoreComplete();
                      }
                    }
                  });
            }
          }
        } else {
          //network error
          recyclerView.loadMoreError(getString(R.string.network_unable));
          showNetworkUnavailable();
        }
      }
    });
    applyBarPadding(recyclerView, false, true);

    LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    adapter = new FenravoItemAdapter();
    adapter.setItemActionListener(this);
    adapter.setShowCover(getUserVisibleHint());
    adapter.setShowReadState(true);
    adapter.setTabId(tab.tabId);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new FenravoItemAdapter.ItemSpacingDecoration(
        this.getResources().getDimensionPixelSize(R.dimen.fenravo_item_empty_spacing)));
    // No cached item views, and view types 3 and 5 keep no recycled views, so rows of those types
    // are always built fresh.
    recyclerView.setItemViewCacheSize(0);
    recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
    recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);

    // The view is counted only if the first visible position stays put for 1.5 seconds. Each
    // change cancels the pending timer and starts a new one, so a fling across positions 3, 4 and
    // 5 in under a second counts only the row it settles on. The timer delivers on the main thread
    // and reads lastFirstVisiblePosition at that moment, not the value from when it was scheduled.
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives -1 when no row is visible, so an empty list never
        // schedules a count.
        if (lastFirstVisiblePosition != firstVisiblePosition && firstVisiblePosition >= 0) {
          lastFirstVisiblePosition = firstVisiblePosition;
          if (null != scrollSubscription && !scrollSubscription.isUnsubscribed()) {
            scrollSubscription.unsubscribe();
          }

          scrollSubscription = Observable.just("scroll").delay(1500, TimeUnit.MILLISECONDS)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<Object>() {

                @Override public void onCompleted() {
                  unsubscribe();
                }

                @Override public void onError(Throwable e) {
                  unsubscribe();
                }

                @Override public void onNext(Object o) {
                  trackItem((String) o);
                }

                public void trackItem(String s) {
                  FenravoItem item = adapter.getItem(lastFirstVisiblePosition);
                  if (item != null && getContext() != null) {
                    AppUtils.countFenravoView(getContext(), item);
                    EventTracker.logView(item.fenravoId);
                  }
                }
              });
        }
      }
    });

    // Any touch on the list collapses the parent's floating menu; returning false leaves the event
    // to the list so scrolling still works.
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FenravoHomeFragment) {
          ((FenravoHomeFragment) parentFragment).collapseFloatMenu();
        }
        return false;
      }
    });

    setupHindiTab();

    if (presenter != null) {
      if (isLoginReady()) {
        presenter.loadInitialItems();
      } else {
        ((FenravoActivity) getActivity()).ensureRegistered();

        // Cached recommend configs mean recommendations can be asked for at once; otherwise it
        // waits 5 seconds and shows the empty state if needShowRecommend is still true then.
        if (HomeItemCache.getInstance().getCachedEntities().size() > 0) {
          requestRecommendItems();
        } else {
          Observable.just("").delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<Object>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {

                }

                @Override public void onNext(Object o) {
                  checkRecommend((String) o);
                }

                public void checkRecommend(String s) {
                  Logger.d("wait 5s, onNext needShowRecommend:" + needShowRecommend);

                  if (null != recyclerView && needShowRecommend) {
                    recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
                    showEmptyState();
                  }
                }
              });
        }
      }

      // Runs on each view creation that has a presenter, so the daily reset of the load counters
      // is checked once per attach.
      clearStaleRecommendTimes();
    }
    return rootView;
  }

  /**
   * The bar appears only on tab 5 while the stored answer is 0. Keep stores 1, posts user action
   * 24 and hides the bar; close stores 2, posts action 23 and asks the parent to rebuild its
   * pager. Either answer stops the bar from showing on later creations.
   */
  private void setupHindiTab() {
    if (this.tab.tabId == 5) {
      int showTab = PrefsUtils.getInt(getContext(), "fenravo_prefs", "show_hindi_tab", 0);
      if (showTab == 0) {
        tabCloseGroup = rootView.findViewById(R.id.tab_close_group);
        rootView.findViewById(R.id.tab_keep).setOnClickListener(v -> {
          PrefsUtils.putInt(getContext(), "fenravo_prefs", "show_hindi_tab", 1);
          presenter.postUserAction(new FenravoItem(), 24);
          tabCloseGroup.setVisibility(View.GONE);
        });
        rootView.findViewById(R.id.tab_close).setOnClickListener(v -> {
          PrefsUtils.putInt(getContext(), "fenravo_prefs", "show_hindi_tab", 2);
          presenter.postUserAction(new FenravoItem(), 23);
          ((FenravoHomeFragment) getParentFragment()).initViewPager();
        });
        tabCloseGroup.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Every tab except -1 counts as ready. For -1 the call also records the login state in loggedIn
   * and, when not logged in, sets needShowRecommend, so calling it has side effects.
   */
  private boolean isLoginReady() {
    if (tab.tabId == -1) {
      if (!SocialManager2.getInstance().isThirdPartyLogin()) {
        loggedIn = false;
        needShowRecommend = true;
        return false;
      }
      loggedIn = true;
    }
    return true;
  }

  /**
   * Clears the per-tab load counters used by loadRecordedPages once a day. For example, a stamp 25
   * hours old is at least 24 hours, so the table is cleared and the stamp set to now; with no
   * stamp stored, the default 0 makes the first check clear too.
   */
  private void clearStaleRecommendTimes() {
    long lastRecommTime = PrefsUtils.getLong(getContext(), "fenravo_prefs", "last_recommend_time", 0L);
    long now = System.currentTimeMillis();

    if (now - lastRecommTime >= DateUtils.DAY_IN_MILLIS) {
      Logger.d("checkRecommendTime clear times data");
      PrefsUtils.clear(getContext(), "tab_load_times_table");
      PrefsUtils.putLong(getContext(), "fenravo_prefs", "last_recommend_time", now);
    }
  }

  /**
   * The adapter is missing before the view exists; onCreateView then reads getUserVisibleHint
   * itself.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (adapter != null) {
      adapter.setShowCover(isVisibleToUser);
    }
  }

  /**
   * Tab -1 compares the live login state with the snapshot: a new login clears the list and loads
   * from scratch, a logout turns on the recommendation flag and path.
   */
  @Override public void onResume() {
    super.onResume();
    Logger.d("");
    lastResumeTime = System.currentTimeMillis();
    if (tab.tabId == -1) {
      boolean currentLoggedIn = SocialManager2.getInstance().isThirdPartyLogin();
      if (currentLoggedIn && !loggedIn) {
        adapter.clearItems();
        presenter.loadInitialItems();
      } else if (!currentLoggedIn && loggedIn) {
        needShowRecommend = true;
        requestRecommendItems();
      }
    }
  }

  /**
   * The stay time uses integer division, so resuming at 10,000 ms and pausing at 72,500 ms reports
   * 62 seconds.
   */
  @Override public void onPause() {
    super.onPause();
    Logger.d(tab);
    lastPauseTime = System.currentTimeMillis();
    long delta_time = (lastPauseTime - lastResumeTime) / 1000;
    StatisticsHelper.trackTabStayTime(getContext(), tab.tabId, delta_time);
  }

  /**
   * With the presenter set to null, later presenter-driven paths here skip their work; clearing
   * rootView makes the next onCreateView inflate again.
   */
  @Override public void onDetach() {
    super.onDetach();
    if (presenter != null) {
      presenter.clearCallbacks();
      presenter = null;
    }
    rootView = null;
    Logger.d("onDetach, tab:" + tab);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (tab.tabId == -1) {
      HomeItemCache.getInstance().removeListener(this);
    }
    Logger.d(tab);
  }

  @Override public int getPageSize() {
    return 10;
  }

  /**
   * Without a tab, falls back to a "For U" tab with id -1.
   */
  @Override public FenravoHomeTab getTab() {
    if (tab == null) {
      tab = new FenravoHomeTab("For U", -1);
    }
    return tab;
  }

  public boolean isPullRefreshing() {
    return pullRefreshing;
  }

  @Override public void setRefreshing(boolean refreshing) {
    pullRefreshing = refreshing;
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  @Override public void setLoadingMore(boolean loading) {
    loadingMore = loading;
  }

  /**
   * The list is reset only while a presenter exists.
   */
  public void hideEmptyState() {
    loadingText.setVisibility(View.GONE);
    if (presenter != null) {
      recyclerView.reset();
    }
  }

  /**
   * The list is hidden while the message shows; showContent brings it back.
   */
  public void showEmptyState() {
    loadingText.setVisibility(View.VISIBLE);
    loadingText.setText(R.string.fenravo_tab_empty);
    recyclerView.setVisibility(View.GONE);
  }

  public void showContent() {
    if (loadingText.getVisibility() != View.GONE) {
      loadingText.setVisibility(View.GONE);
    }
    if (recyclerView.getVisibility() != View.VISIBLE) {
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both the header and the footer are closed because the failure may come from either load. The
   * parent is told first, then an empty list shows the empty state and a non-empty one is just
   * redrawn.
   */
  @Override public void onLoadFailed() {
    if (isPullRefreshing() || isLoadingMore()) {
      return;
    }
    if (recyclerView != null) {
      recyclerView.loadMoreComplete();
      recyclerView.refreshComplete();
    }

    notifyLoadError(R.string.fenravo_tab_loading_error);
    if (adapter != null) {
      if (adapter.getItemCount() == 0) {
        showEmptyState();
      } else {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * An empty list or a missing adapter ends in the empty state.
   */
  @Override public void onLoadComplete() {
    if (isPullRefreshing() || isLoadingMore()) {
      return;
    }
    if (adapter != null && adapter.getItemCount() != 0) {
      showContent();
    } else {
      showEmptyState();
    }
  }

  /**
   * insertedItems drives the list change, while size drives the message and the tab -1 decisions,
   * so the two may differ. For example, size 7 fills the refresh message's format with 7; new
   * items go on top and recorded pages load from position 0.
   */
  @Override public void insertItems(List<FenravoItem> insertedItems, int size) {

    if (recyclerView == null || adapter == null) {
      return;
    }
    if (insertedItems.size() > 0) {
      String format = getContext().getString(R.string.refresh_content_done);
      String message = String.format(format, size);
      recyclerView.refreshComplete(message);
      adapter.prependItems(insertedItems);
      loadRecordedPages(0);
    } else {
      recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
    }

    // On tab -1, a result of 0 asks for recommendations while none has been sent; a positive size
    // on the first call turns on the parent's red dot.
    if (tab.tabId == -1) {
      if (size == 0 && !requestSent) {
        Logger.i("No injoys ForU tab, try to get recommend list");
        needShowRecommend = true;
        requestRecommendItems();
      }

      Logger.i("putPullDownFenravoItems firstNetRequest:" + firstNetRequest);
      if (size > 0 && firstNetRequest) {
        ((FenravoHomeFragment) getParentFragment()).showRedDot(true);
      }
    }
    firstNetRequest = false;

    showResultToast(size);
  }

  /**
   * The count is read before appending, so recommendations are requested where the new block
   * starts: with 20 rows and 10 new ones, startPos is 20.
   */
  @Override public void appendItems(List<FenravoItem> insertedItems, int size) {
    if (recyclerView == null || adapter == null) {
      return;
    }

    recyclerView.loadMoreComplete();

    if (insertedItems.size() > 0) {
      int pos = adapter.getItemCount();
      loadRecordedPages(pos);
      adapter.appendItems(insertedItems);
    }

    adapter.logItems(getTab().tabId);
    showResultToast(size);
  }

  /**
   * Tab -1 also closes both the header and the footer.
   */
  @Override public void insertItemsAt(List<FenravoItem> insertedItems, int position[], boolean isInsert) {
    if (adapter != null) {
      adapter.insertItems(insertedItems, position, isInsert);
      if (tab.tabId == -1) {
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
      }
    } else {
      Logger.d("fenravoItemAdapter is null");
    }
  }

  /**
   * Tab -1 always inserts at the top, whatever position was passed.
   */
  @Override public void addItem(FenravoItem item, int position) {
    if (adapter != null) {
      if (tab.tabId == -1) {
        position = 0;
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
      }

      adapter.insertItem(item, position);
    }
  }

  @Override public void removeReadItems() {
    if (adapter != null) {
      adapter.removeReadItems();
      adapter.logItems(getTab().tabId);
    } else {
      Logger.d("fenravoItemAdapter is null");
    }
  }

  /**
   * fromServer is appended. A reload follows when the list is empty or its first
   * item was created more than an hour ago (3,600,000 ms). For example, a first item 90 minutes
   * old triggers a reload; one 30 minutes old loads recorded pages at the top instead. This treats
   * createTime as epoch milliseconds.
   */
  @Override public void showLocalItems(List<FenravoItem> fromServer) {
    if (recyclerView == null || adapter == null) {
      return;
    }

    boolean needLoadRecommends = false;
    recyclerView.loadMoreComplete();

    adapter.appendItems(fromServer);
    adapter.logItems(getTab().tabId);

    if (fromServer.isEmpty()) {
      needLoadRecommends = true;
    } else {
      FenravoItem item = fromServer.get(0);
      long now = System.currentTimeMillis();
      long interval = now - item.createTime;
      Logger.d("putLocalFenravoItems, updateInterval:" + interval);

      if (interval > DateUtils.HOUR_IN_MILLIS) {
        needLoadRecommends = true;
      }
    }

    // Entering from contribute mode on tab 0 cancels the reload, puts the current item first and
    // saves it to this tab's cache. The intent extra is reset to 0 so a later onAttach does not
    // repeat this.
    if (tab.tabId == 0 && enterMode == 4) {
      Logger.d("putLocalFenravoItems, enter from contribute mode");

      needLoadRecommends = false;

      if (FenravoUtils.getCurrentItem() != null) {
        List<FenravoItem> list = new ArrayList<>();
        list.add(FenravoUtils.getCurrentItem());
        adapter.prependItems(list);
        HomeItemCache.getInstance().saveItems(tab.tabId, list);
      }
      getActivity().getIntent().putExtra("enter_mode", 0);
    }

    if (needLoadRecommends) {
      reloadItems();
    } else {
      loadRecordedPages(0);
    }
  }

  /**
   * Only an empty result is reported, through the parent, with the empty message.
   */
  private void showResultToast(int size) {
    Logger.d("toastTheResult size:" + size);
    if (size == 0) {
      notifyRefreshResult(getString(R.string.fenravo_load_empty));
    }
  }

  /**
   * The item is changed in place, then the whole list is redrawn.
   */
  @Override public void onActionResult(FenravoItem item, int action, boolean isSuccess) {
    // Only a failed action 0 or 1 resets the vote state to -1.
    if (!isSuccess && (action == 1 || action == 0)) {
      item.setVoteState(-1);
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override public void showRecommendIds(List<Integer> ids, int type) {

  }

  /**
   * Returns the adapter's item count, not a page number; 0 before the adapter exists.
   */
  @Override public int getCurrentPage() {
    return adapter != null ? adapter.getItemCount() : 0;
  }

  @Override public void showNetworkUnavailable() {
    Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
  }

  @Override public boolean isReady() {
    return AppUtils.isNetworkConnected(getContext());
  }

  @Override public void onCallbacksCleared() {

  }

  /**
   * A placeholder item (type -2, id 0) opens the contribute screen. Real items open the
   * detail with request code 10.
   */
  @Override public void onItemOpen(int position, FenravoItem item, boolean openComment) {
    if (item.fenravoType == -2 && item.fenravoId == 0) {
      ((FenravoActivity) getActivity()).openContribute();
      return;
    }
    ((FenravoActivity) getActivity()).ensureRegistered();

    StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
    // Stops any inline video before the detail screen opens.
    JCVideoPlayer.releaseAllVideos();
    Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
    intent.putExtra("fenravo_tab", tab.tabId);
    intent.putExtra("fenravo_index", adapter.getRealPosition(position));
    intent.putExtra("fenravo_comment_btn", openComment);
    startActivityForResult(intent, 10);
  }

  @Override public void onItemAction(int position, FenravoItem item, int tipType) {
    if (presenter != null) {
      presenter.postUserAction(item, tipType);
    }
  }

  /**
   * Sends the item, the given id and the item's label ids, or an empty list when there are none;
   * the result comes back under request code 11.
   */
  @Override public void onItemReview(int position, FenravoItem item, int itemId) {
    Intent intent = new Intent("android.intent.action.FENRAVO_ITEM_EDITOR_REVIEW");
    intent.putExtra("fenravo_item", item);
    intent.putExtra("user_data", itemId);

    ArrayList<Integer> list = new ArrayList<>();
    if (item.labelList != null && item.labelList.size() > 0) {
      for (Label2 label : item.labelList) {
        list.add(label.getLabelId());
      }
    }
    intent.putIntegerArrayListExtra("fenravo_label", list);
    startActivityForResult(intent, 11);
  }

  @Override public void onItemSelectChanged(FenravoItem item, boolean selected) {
  }

  /**
   * Removes the item from the list first, then from this tab's data through the presenter.
   */
  @Override public void onItemRemoved(FenravoItem item) {
    if (adapter != null) {
      adapter.removeItem(item);
      presenter.removeItem(tab.tabId, item);
    }
  }

  @Override public void onItemShareClick(View view, int position, FenravoItem item) {
    new JokeShareDialog.Builder((Activity) getContext()).bindItem(item).build().show();
  }

  /**
   * The video id is the text after the short-link prefix, so a prefix followed by abc123 gives
   * abc123. Any open player is closed first, so one player shows at a time. The container and the
   * two views are stored so hideYoutubePlayer can undo this.
   */
  @Override public void onYoutubeClick(int wrapper, FenravoItem item, View v1, View v2) {
    String url = item.mediaUrl;
    String videoId = url.substring("https://youtu.be/".length());
    hideYoutubePlayer(true);

    v1.setVisibility(View.GONE);
    v2.setVisibility(View.GONE);
    youtubeFragment = YoutubeVideoFragment.newInstance();
    getChildFragmentManager().beginTransaction().add(wrapper, youtubeFragment).commit();
    youtubeFragment.setVideoId(videoId);
    youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
      @Override public void onPlayerPaused() {
        hideYoutubePlayer(true);
      }
    });
    youtubeContainerId = wrapper;
    topView = v1;
    bottomView = v2;
  }

  /**
   * The player is kept only while it is in fullscreen.
   */
  @Override public void onYoutubeDetached() {
    if (null == youtubeFragment || !youtubeFragment.isFullscreen()) {
      hideYoutubePlayer(true);
    }
  }

  /**
   * Does nothing when no player is recorded; otherwise it restores the two hidden views and
   * forgets the player, and with remove set it also removes the fragment from the container.
   */
  private void hideYoutubePlayer(boolean remove) {
    if (youtubeContainerId != 0) {
      if (remove) {
        Fragment playerFragment = getChildFragmentManager().findFragmentById(youtubeContainerId);
        if (playerFragment != null) {
          getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
        }
      }

      topView.setVisibility(View.VISIBLE);
      bottomView.setVisibility(View.VISIBLE);
      youtubeContainerId = 0;
      youtubeFragment = null;
    }
  }

  /**
   * Only a FenravoActivity host gets its bars changed; other hosts are left alone.
   */
  @Override public void onEnterFullscreen() {
    if (getActivity() instanceof FenravoActivity) {
      ((FenravoActivity) getActivity()).applyFullscreenBars();
    }
  }

  @Override public void onQuitFullscreen() {
    if (getActivity() instanceof FenravoActivity) {
      ((FenravoActivity) getActivity()).applyDefaultBars();
    }
  }

  /**
   * The result comes back under request code 12, where it redraws the list.
   */
  @Override public void onAuthorClick(int accountId, String userName, String userIcon) {
    UserCenterActivity.startForResult(this, 12, accountId, userName, userIcon, false);
  }

  /**
   * Code 10 redraws the list whenever the returned tab id matches, whatever the result code; 11
   * needs RESULT_OK and data; 12 needs RESULT_OK only; anything else goes to the superclass.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    if (10 == requestCode && data != null) {
      int tabId = data.getIntExtra("fenravo_tab", -1);
      if (tabId == tab.tabId) {
        int index = data.getIntExtra("fenravo_index", -1);
        if (index >= 0) {

        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    } else if (11 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
      FenravoItem fenravoItem = data.getParcelableExtra("fenravo_item");
      // The cached item with the same id takes the returned status and labels, then the adapter is
      // updated with the returned item.
      FenravoItem findFenravoItem = HomeItemCache.getInstance().findItemById(fenravoItem.fenravoId);
      if (findFenravoItem != null && findFenravoItem.fenravoId == fenravoItem.fenravoId) {
        findFenravoItem.status = fenravoItem.status;
        findFenravoItem.labelList = fenravoItem.labelList;
      }
      Logger.i("onActivityResult, KEY_REQUEST_LABELSEL, fenravoItem:" + fenravoItem + ", findFenravoItem:" + findFenravoItem);

      if (adapter != null) {
        adapter.updateItem(fenravoItem);
      }

    } else if (12 == requestCode && resultCode == Activity.RESULT_OK ) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onItemMediaClick(int position, FenravoItem item, View impressView, Rect rect) {
    ShowFenravoCardActivty.startWithPoster(getActivity(), item, impressView, rect);
  }

  @Override public void onItemImageClick(FenravoItem item, int position, View imageView) {
    ShowFenravoCardActivty.startWithIndex(getContext(), item, position, tab.tabId);
  }

  /**
   * Requires the parent to be an FenravoHomeFragment, or the cast throws.
   */
  public void notifyLoadError(int messageRes) {
    ((FenravoHomeFragment) getParentFragment()).onLoadError(getTab().tabId, messageRes);
  }

  /**
   * Has the same parent requirement as notifyLoadError and passes this tab's id along with the
   * message.
   */
  public void notifyRefreshResult(String message) {
    ((FenravoHomeFragment) getParentFragment()).onRefreshResult(getTab().tabId, message);
  }

  /**
   * Does nothing once detached. Offline, it only shows a toast; otherwise the empty state is
   * hidden before loading, and tab -1 without login just closes the header after one second.
   */
  void reloadItems() {
    if (getContext() == null) return;

    if (isReady()) {
      ((FenravoActivity) getActivity()).ensureRegistered();

      if (presenter != null) {
        hideEmptyState();
        if (isLoginReady()) {
          presenter.requestPullDownItems();
        } else {
          Observable.just("").delay(1, TimeUnit.SECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable throwable) {

                }

                @Override public void onNext(Object o) {
                  showEmptyHint((String) o);
                }

                public void showEmptyHint(String s) {
                  if (recyclerView != null) {
                    recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
                  }
                }
              });
        }
      }
    } else {
      showNetworkUnavailable();
    }
  }

  // Load recordedPages of this pos
  void loadRecordedPages(int startPos) {
    // An empty config list returns before the counter is read or changed. Otherwise the counter
    // kept under this tab's id selects configs whose section is this tab and whose page equals it,
    // and it goes up on every call, matched or not. For example, tab 2 with counter 1 requests
    // configs (2, 1) but not (2, 0), then stores 2.
    List<RecommendConfig> configs = HomeItemCache.getInstance().getCachedEntities();
    if (configs.size() <= 0) {
      return;
    }
    int loadTimes = PrefsUtils.getInt(getContext(), "tab_load_times_table",
        String.valueOf(tab.tabId), 0);
    Logger.i("loadTimes:" + loadTimes + " tab:" + tab.tabId + " startPosition:" + startPos);
    for (RecommendConfig config : configs) {
      if (config.getSection() == tab.tabId && config.getPage() == loadTimes) {
        presenter.requestRecommendItem(config.getConfigId(), config.getPlace(), startPos);
      }
    }
    PrefsUtils.putInt(getContext(), "tab_load_times_table", String.valueOf(tab.tabId),
        ++loadTimes);
  }

  private void requestRecommendItems() {
    Logger.i("requestForURecommendItems needShowRecommend:" + needShowRecommend + " hasRequest:" + requestSent);
  }

  /**
   * Returns true only when it switched fullscreen off; false means nothing changed.
   */
  public boolean closeYoutubeIfFullscreen() {
    if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
      youtubeFragment.setFullscreen(false);
      return true;
    }
    return false;
  }
}
