/*
 * Displays a label's items in a staggered grid that loads pages through a LabelContract presenter
 * and receives the results back through the LabelView callbacks. newInstance packs the label,
 * padding flag and tab id into arguments, onCreate unpacks them, onAttach creates the presenter,
 * and onCreateView builds the list before calling loadData for the first request. Pull-down,
 * pull-up, root taps and scrollToTop all lead to presenter requests, and each of these paths first
 * checks network connectivity through isReady. The refreshing and loadingMore flags are set by the
 * presenter through showRefreshing and showLoadMore. While either flag is true, onLoadFailed,
 * onLoadComplete and root taps do nothing.
 */
package in.fenravo.ui.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoHomeFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.CustomStaggeredGridLayoutManager;
import in.fenravo.widget.SpanOffsetDecoration;

import java.util.List;

/**
 * Shows one label's items in a two-column staggered grid and reports load results back to the
 * presenter through LabelContract.LabelView. The inflated view is cached in rootView, so setup and the
 * first load run once per fragment instance.
 */
public class FenravoBeautyFragment extends BaseFragment implements LabelContract.LabelView {
  private ViewGroup rootView;
  private LinearLayout loadingGroup;
  private TextView listTagView;
  private XRecyclerView recyclerView;
  private LabelItemAdapter adapter;
  private Label label;
  private int labelFollowState;
  /**
   * Built in onCreate from the label's name and id. getTab2 replaces it with a default tab when
   * onCreate found no arguments.
   */
  private FenravoHomeTab tab;
  private LabelContract.LabelPresenter presenter;
  private int tabId;
  private boolean paddingBottom;
  /**
   * Defaults to false, so refresh uses pull-down requests unless a caller turns it on through
   * setRefreshRandom.
   */
  private boolean refreshRandom = false;

  /**
   * Both flags are written only by the presenter's showLoadMore and showRefreshing calls and are
   * read as guards before starting or finishing a load.
   */
  private boolean loadingMore = false;
  private boolean refreshing = false;
  private int selectedPosition = -1;

  public FenravoBeautyFragment() {
    Logger.d("");
  }

  /**
   * The argument keys must match the ones onCreate reads. The label is stored with putParcelable,
   * so Label must be Parcelable.
   */
  public static FenravoBeautyFragment newInstance(Label label, boolean paddingBottom, int tabId) {
    FenravoBeautyFragment fragment = new FenravoBeautyFragment();
    Bundle args = new Bundle();
    args.putParcelable("fenravo_label", label);
    args.putBoolean("padding_bottom", paddingBottom);
    args.putInt("fenravo_tab", tabId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Restores the values newInstance stored. The tab is not in the bundle; it is rebuilt here from
   * the label's name and id.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      label = getArguments().getParcelable("fenravo_label");
      paddingBottom = getArguments().getBoolean("padding_bottom");
      tabId = getArguments().getInt("fenravo_tab");
      tab = new FenravoHomeTab(label.getLabelName(), label.getLabelId());
      labelFollowState = label.getStatus();
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The presenter is created once per fragment instance, so a later reattach reuses it with this
    // fragment as its view.
    if (presenter == null) {
      presenter = new LabelPresenter(this, LabelRepository.getInstance());
    }
    Logger.d(tab);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(tab);
    // Returning the cached hierarchy skips listener wiring, adapter creation and loadData, so the
    // adapter and its items carry over when the view is recreated.
    if (rootView != null) return rootView;

    rootView = (ViewGroup) inflater.inflate(R.layout.fenravo_lable_fragment, container, false);

    // A tap on the root view starts a refresh only when no refresh or load-more is in progress, so
    // repeated taps don't stack requests.
    rootView.setOnClickListener(v -> {
      if (!isRefreshing() && !isLoadingMore() && presenter != null) refresh();
    });

    loadingGroup = rootView.findViewById(R.id.fenravo_item_loading_group);
    listTagView = rootView.findViewById(R.id.fenravo_item_list_tag);
    recyclerView = rootView.findViewById(R.id.fenravo_item_recycleview);

    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        refresh();
      }

      @Override public void onLoadMore() {
        // When offline, the footer shows the network-unavailable text and a toast appears instead
        // of a request for the next page.
        if (isReady()) {
          if (presenter != null) {
            presenter.requestPullUpItems(label.getLabelId(), true, tabId);
          }
        } else {
          recyclerView.loadMoreError(getString(R.string.network_unable));
          showNetworkUnavailable();
        }
      }
    });
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // For tab ids -110 and -1, any touch on the list collapses the parent fragment's menu.
        // Returning false leaves the touch to the list, so scrolling still works.
        if (tabId == -110 || tabId == -1) {
          Fragment parent = getParentFragment();
          if (parent instanceof FenravoShowFragment) {
            ((FenravoShowFragment) parent).collapseMenu();
          } else if (parent instanceof FenravoHomeFragment) {
            ((FenravoHomeFragment) parent).collapseFloatMenu();
          }
        }
        return false;
      }
    });
    applyBarPadding(recyclerView, false, paddingBottom);

    // hint for beauty tab
    setupTabHint();

    StaggeredGridLayoutManager layoutManager =
        new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new LabelItemAdapter(getContext());
    adapter.setTabType(tabId);
    // Item clicks open the detail screen with request code 10. onActivityResult checks for that
    // same code and redraws the grid.
    adapter.setListener(new LabelItemAdapter.OnItemActionListener() {
      @Override public void onItemClick(int index) {
        final Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra("fenravo_tab", tabId);
        intent.putExtra("fenravo_tab_item", label.getLabelId());
        intent.putExtra("fenravo_index", index);
        startActivityForResult(intent, 10);
      }

      @Override public void onItemVote(FenravoItem item) {
        // A vote goes straight to the presenter as action 0 for the given item.
        presenter.postItemAction(item, 0);
      }
    });
    recyclerView.setAdapter(adapter);
    // Span 0 gets 1.5dp on its offset sides. On a density-3 screen that is 4.5 pixels before
    // dpToPx turns it into an int.
    int space = AppUtils.dpToPx(getContext(), 1.5f);
    SparseArray<SpanOffsetDecoration.OffsetConfig> configSparseArray = new SparseArray<>();
    configSparseArray.put(0, new SpanOffsetDecoration.OffsetConfig(space, space, false, false));
    recyclerView.addItemDecoration(new SpanOffsetDecoration(configSparseArray));
    // With no cache of off-screen views, every item that scrolls back into view is rebound through
    // the adapter.
    recyclerView.setItemViewCacheSize(0);
    recyclerView.setLoadMoreFooterCount(8);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Decoration offsets are recomputed only when scrolling comes to rest, not on every scroll
        // frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          recyclerView.invalidateItemDecorations();
        }
      }
    });

    // Because of the early return above, this runs only on the first inflation for this fragment
    // instance.
    loadData();

    return rootView;
  }

  /**
   * When the label's name, image or content is empty, the presenter first loads the stored copy of
   * the label. The initial item request follows either way. Nothing happens without a presenter.
   */
  private void loadData() {
    if (presenter != null) {
      if (TextUtils.isEmpty(label.getLabelName())
          || TextUtils.isEmpty(label.getLabelImage())
          || TextUtils.isEmpty(label.getLabelContent())) {
        presenter.loadLocalLabel(label.getLabelId());
      }
      presenter.loadInitialItems(label.getLabelId(), true, tabId);
    }
  }

  /**
   * The keep/close hint appears only on tab 6, and only while the stored preference is still 0.
   * Keep stores 1 and hides the hint. Close stores 2 and rebuilds the parent's pager. Either
   * choice stops the hint from showing again.
   */
  private void setupTabHint() {
    if (tabId == 6
        && PrefsUtils.getInt(getContext(), "fenravo_prefs", "show_beauty_tab", 0)
        == 0) {
      View closeGroup = rootView.findViewById(R.id.tab_close_group);
      rootView.findViewById(R.id.tab_keep).setOnClickListener(v -> {
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "show_beauty_tab", 1);
        presenter.postItemAction(new FenravoItem(), 27);
        closeGroup.setVisibility(View.GONE);
      });

      rootView.findViewById(R.id.tab_close).setOnClickListener(v -> {
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "show_beauty_tab", 2);
        presenter.postItemAction(new FenravoItem(), 28);
        ((FenravoHomeFragment) getParentFragment()).initViewPager();
      });
      closeGroup.setVisibility(View.VISIBLE);
    }
  }

  public void setRefreshRandom(boolean random) {
    this.refreshRandom = random;
  }

  @Override public int getPageSize() {
    return 20;
  }

  /**
   * Falls back to a "For U" tab with id -1 when onCreate did not build one, and keeps it for later
   * calls.
   */
  public FenravoHomeTab getTab2() {
    if (tab == null) {
      tab = new FenravoHomeTab("For U", -1);
    }
    return tab;
  }

  @Override public int getTabId() {
    return tabId;
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  @Override public void showRefreshing(boolean refreshing) {
    this.refreshing = refreshing;
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  @Override public void showLoadMore(boolean loadingMore) {
    this.loadingMore = loadingMore;
  }

  /**
   * Hides the loading/empty group and resets the list. With an empty adapter, the load-more footer
   * is also closed so no spinner is left running.
   */
  @Override public void hideEmptyState() {
    loadingGroup.setVisibility(View.GONE);
    recyclerView.reset();

    // nothing loaded yet
    if (adapter.getItemCount() == 0) {
      recyclerView.loadMoreComplete();
    }
  }

  /**
   * Tab -1 gets the login/follow tip and every other tab gets the generic empty text. The list
   * stays hidden until showList makes it visible again.
   */
  public void showEmptyTips() {
    loadingGroup.setVisibility(View.VISIBLE);
    if (tabId == -1) {
      listTagView.setText(R.string.login_follow_tips);
    } else {
      listTagView.setText(R.string.fenravo_tab_empty);
    }
    recyclerView.setVisibility(View.GONE);
  }

  /**
   * Visibility is checked before it is set, so repeated calls make no redundant view updates.
   */
  public void showList() {
    if (loadingGroup.getVisibility() != View.GONE) {
      loadingGroup.setVisibility(View.GONE);
    }
    if (recyclerView.getVisibility() != View.VISIBLE) {
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * error
   */
  @Override public void onLoadFailed() {
    // Skipped while a refresh or load-more is still reported. Otherwise both spinners stop, and
    // the user sees either the empty tips (no items) or the existing items redrawn.
    if (!isRefreshing() && !isLoadingMore()) {
      if (recyclerView != null) {
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
      }
      if (adapter != null) {
        if (adapter.getItemCount() == 0) {
          showEmptyTips();
        } else {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * none
   */
  @Override public void onLoadComplete() {
    // Uses the same guard as onLoadFailed. A null adapter counts as empty, so the empty tips
    // appear.
    if (!isRefreshing() && !isLoadingMore()) {
      if (adapter == null || adapter.getItemCount() == 0) {
        showEmptyTips();
      } else {
        showList();
      }
    }
  }

  @Override public void onPraiseResult(FenravoItem item, boolean success) {

  }

  /**
   * FenravoItem updated by pull down
   */
  @Override
  public void showHeaderItems(List<FenravoItem> results, int updateCount) {
    // Returns early when called before onCreateView has built the list and adapter.
    if (recyclerView == null || adapter == null) return;

    Logger.d("putPullDownFenravoItems size:" + results.size());
    // New items go to the top, and the header shows the refresh-done text formatted with
    // updateCount. An empty result shows the load-empty text instead. The footer is closed in both
    // cases.
    if (results.size() > 0) {
      String message = getContext().getString(R.string.refresh_content_done);
      recyclerView.refreshComplete(String.format(message, updateCount));
      adapter.prependItems(results);
      showList();
    } else {
      recyclerView.refreshComplete(getString(R.string.fenravo_load_empty));
    }
    recyclerView.loadMoreComplete();
  }

  @Override
  public void showFooterItems(List<FenravoItem> results, int updateCount) {
    if (recyclerView == null || adapter == null) return;

    // A non-empty page is appended, and the header completes with the same formatted count text as
    // pull-down. An empty page turns on no-more, so the footer stops asking for further pages.
    if (results.size() > 0) {
      String message = getContext().getString(R.string.refresh_content_done);
      recyclerView.refreshComplete(String.format(message, updateCount));
      adapter.appendItems(results);
    } else {
      recyclerView.refreshComplete();
    }

    if (results.size() <= 0) {
      recyclerView.setNoMore(true);
    }
  }

  @Override public void showItemsWithIds(List<FenravoItem> results, int[] indexs, boolean needUpdate) {
    Logger.d("Do not process putFenravoItemsAtPosition");
  }

  /**
   * The initial batch is appended and then checked for age. An empty batch, or a first item older
   * than an hour while online, triggers refresh at once. For example, a first item created 90
   * minutes ago gives an interval of 5,400,000 ms, above HOUR_IN_MILLIS (3,600,000), so a
   * pull-down runs immediately.
   */
  @Override public void showItems(List<FenravoItem> results) {
    if (recyclerView == null || adapter == null) return;

    recyclerView.loadMoreComplete();
    adapter.appendItems(results);

    // whether pull down expired items
    boolean pullDownImmediately = false;
    if (results.isEmpty()) {
      pullDownImmediately = true;
    } else {
      long updateInterval = System.currentTimeMillis() - results.get(0).createTime;
      Logger.d("putLocalFenravoItems, updateInterval:" + updateInterval);
      if (isReady() && updateInterval > DateUtils.HOUR_IN_MILLIS) {
        // Pull-down is switched on only in this stale-and-online branch, before the refresh call
        // below.
        recyclerView.setPullRefreshEnabled(true);
        pullDownImmediately = true;
      }
    }
    if (pullDownImmediately) refresh();
  }

  /**
   * Jumps to the first position with zero offset, then refreshes. The cast relies on the staggered
   * manager set in onCreateView.
   */
  public void scrollToTop() {
    if (presenter != null) {
      StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
      layoutManager.scrollToPositionWithOffset(0, 0);
      refresh();
    }
  }

  /**
   * When offline, the header spinner stops and a toast appears instead of any request.
   */
  public void refresh() {
    if (isReady()) {
      if (presenter != null) {
        Logger.d("doRefresh mTab:" + tabId + " refreshRandom:" + refreshRandom);
        // Random loading applies only to tab -110 with refreshRandom set, and passes -1 as the
        // start.
        if (tabId == -110 && refreshRandom) { // get random
          presenter.requestRandomItems(label.getLabelId(), -1, true);
        } else {
          presenter.requestPullDownItems(label.getLabelId(), true, tabId);
        }
      }
    } else {
      recyclerView.refreshComplete();
      showNetworkUnavailable();
    }
  }

  /**
   * A non-null label replaces the field and, when the host is FenravoLabelDetailActivity, redraws
   * its header. A null label changes nothing.
   */
  @Override public void showLabel(Label label) {
    if (label != null) {
      FragmentActivity activity = getActivity();
      if (activity instanceof FenravoLabelDetailActivity) {
        ((FenravoLabelDetailActivity) activity).updateLabel(label);
      }
      this.label = label;
    }
  }

  /**
   * Works like showLabel, then asks the presenter for the label by id. If the incoming label was
   * null, the previous label's id is used.
   */
  @Override public void showLabelInfo(Label label) {
    if (label != null) {
      FragmentActivity activity = getActivity();
      if (activity instanceof FenravoLabelDetailActivity) {
        ((FenravoLabelDetailActivity) activity).updateLabel(label);
      }
      this.label = label;
    }
    if (presenter != null) {
      presenter.requestLabel(this.label.getLabelId());
    }
  }

  /**
   * When the follow action was not saved, the label is requested again so the shown status can be
   * reloaded.
   */
  @Override public void onLabelActionResult(boolean isSave) {
    if (!isSave) {
      if (presenter != null) {
        presenter.requestLabel(label.getLabelId());
      }
    }
  }

  /**
   * The host activity calls this from its follow buttons with the already-toggled status.
   */
  public void followLabel(int status) {
    if (presenter != null) {
      presenter.postLabelAction(status, label.getLabelId());
    }
  }

  @Override public void showNetworkUnavailable() {
    Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
  }

  /**
   * Readiness is network connectivity alone. refresh, load-more and the age check in showItems
   * consult it.
   */
  @Override public boolean isReady() {
    return AppUtils.isNetworkConnected(getContext());
  }

  @Override public void onCallbacksCleared() {
  }

  /**
   * Only request code 10 with returned data redraws the grid. Any other result is only logged.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    if (10 == requestCode) {
      if (data != null && adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
