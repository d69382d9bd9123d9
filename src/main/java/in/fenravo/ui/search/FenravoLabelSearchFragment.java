/*
 * Shows label search results for one search tab in a paged list, with follow and detail actions on
 * each label. The host activity calls search, which resets paging, clears the adapter and asks a
 * presenter backed by the label search model for page 1. Scrolling to the end asks for the next
 * page. The presenter reports back through the SearchView callbacks, which switch between the hint
 * panel and the list. The fragment also records how long it stayed on screen, and it flips a
 * label's follow status when the detail screen returns a result.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.explore.FenravoLabelListFragment;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class FenravoLabelSearchFragment extends FenravoSearchFragment implements
        SearchAdapter.ItemClickListener, SearchContract.SearchView<Label> {

    private LinearLayout loadingGroup;

    private TextView tagText;

    private XRecyclerView recyclerView;

    private SearchAdapter adapter;

    private ViewGroup rootView;

    private SearchContract.SearchPresenter presenter;

    private FenravoHomeTab tab;

    private String keyword;

    /**
     * Wall-clock milliseconds taken in onResume and onPause; their difference is the stay time
     * sent on pause.
     */
    private long resumedAt = 0;
    private long pausedAt = 0;

    /**
     * Number of the last requested result page. search resets it to 1, and each load-more step
     * raises it before asking the presenter.
     */
    private int page = 1;

    @Override
    public void onFollowClick(View view, Object item) {
        followLabel(view, (Label) item);
    }

    @Override
    public void onItemClick(View view, Object item) {
        openLabelDetail(view, (Label) item);
    }

    /**
     * The tab is stored under "fenravo_tab" in the arguments so it comes back with the fragment.
     */
    public static FenravoLabelSearchFragment newInstance(FenravoHomeTab tab) {
        FenravoLabelSearchFragment fragment = new FenravoLabelSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
    }

    /**
     * A reattach replaces the presenter, so the old one's callbacks are cleared first to stop it
     * from reporting into this view.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new SearchPresenter<>(this, LabelSearchModel.getInstance());
        Logger.d(tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(tab);
        // The inflated view is kept until onDetach, so recreating the view while still attached
        // reuses the same list, adapter and results instead of inflating again.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fenravo_search_fragment, container, false);
        loadingGroup = (LinearLayout) rootView.findViewById(R.id.fenravo_item_loading_group);
        tagText = (TextView) loadingGroup.findViewById(R.id.fenravo_item_list_tag);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page number is only raised when a request is actually sent. Offline, the
                // footer shows an error and the page stays unchanged, so a later retry asks for
                // the same page.
                if (isReady()) {
                    if (presenter != null) {
                        page++;
                        presenter.searchPage(keyword, page);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);

        CustomLinearLayoutManager layout = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);

        adapter = new SearchAdapter<>(getActivity(), tab);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Divider color depends on the current skin mode
        boolean isDarkMode = SkinManager.getInstance().isNightMode();
        ListDividerDecoration decoration = new ListDividerDecoration();
        decoration.setColor(!isDarkMode ? Color.LTGRAY : Color.DKGRAY);
        decoration.setDividerSize(1);
        recyclerView.addItemDecoration(decoration);

        // The list starts hidden behind the hint panel until the first search calls showResults.
        showSearchHint();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("");
        resumedAt = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(tab);
        pausedAt = System.currentTimeMillis();
        // Whole seconds, truncated. For example, resumed at 10,000 ms and paused at 25,500 ms
        // gives 15. The call reads tab.tabId, so it depends on the tab argument set by
        // newInstance.
        long duration = (pausedAt - resumedAt) / 1000;
        StatisticsHelper.trackLabelStayTime(getContext(), tab.tabId, duration);
    }

    @Override
    public void onDetach() {
        // Dropping rootView here means the next onCreateView inflates a fresh layout for the new
        // attachment.
        super.onDetach();
        if (presenter != null) {
            presenter.clearCallbacks();
            presenter = null;
        }
        rootView = null;
        Logger.d(tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tab);
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public void hideLoading() {
        loadingGroup.setVisibility(View.GONE);
        // The list footer is reset only while a presenter is attached.
        if (presenter != null) {
            recyclerView.reset();
        }
    }

    public void showSearchHint() {
        loadingGroup.setVisibility(View.VISIBLE);
        tagText.setText(R.string.search_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    public void showResults() {
        // Each visibility is changed only when it differs, and null checks allow calls before the
        // view exists.
        if (loadingGroup != null && loadingGroup.getVisibility() != View.GONE) {
            loadingGroup.setVisibility(View.GONE);
        }
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError() {
        // Both load spinners are stopped first so the list can accept the next load-more. With no
        // items the hint comes back; otherwise the existing rows are kept and redrawn.
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        showSnackbar(R.string.fenravo_tab_loading_error);
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                showSearchHint();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showEmptyState() {
        // An empty later page keeps earlier results on screen. Only an empty adapter shows the
        // hint with the no-results text.
        if (adapter != null && adapter.getItemCount() != 0) {
            showResults();
        } else {
            showSearchHint();
            tagText.setText(R.string.search_result_empty);
        }
    }

    @Override
    public void showItems(List<Label> labels, int count) {
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }

        Logger.i("putPullUpFenravoItems, size:" + labels.size());
        if (adapter != null) {
            adapter.addItems(labels);
        } else {
            Logger.d((Object) "fenravoSearchItemAdapter is null");
        }
        // An empty page marks the list as having no more pages, which stops further load-more
        // calls.
        if (labels.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void showRefreshing(boolean active) {
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {
    }

    /**
     * Requires the host activity to be FenravoSearchActivity; any other host fails the cast.
     */
    public void showSnackbar(int messageId) {
        ((FenravoSearchActivity) getActivity()).showSnackbar(messageId);
    }

    @Override
    public void search(String keyword) {
        // A repeat of the current keyword is ignored, so the activity can resend its keyword on
        // each tab switch without reloading results. The keyword must be non-null; the activity
        // filters out empty input before calling.
        if (keyword.equals(this.keyword)) {
            Logger.i("same search! tab:" + tab);
            return;
        }
        showResults();
        this.keyword = keyword;
        // A new keyword starts over at page 1 with an empty adapter before the presenter is asked.
        page = 1;
        if (adapter != null) {
            adapter.clear();
        }
        if (presenter != null) {
            presenter.search(this.keyword);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // 101 is the request code used by openLabelDetail, and the label id comes back under
        // "fenravo_label". Only the first matching label is flipped: status 1 becomes 0, any other
        // value becomes 1.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The result extras must carry the label id. The adapter's list is changed in place,
            // then the whole list is redrawn.
            int labelId = data.getExtras().getInt("fenravo_label");
            List<Label> newList = adapter.getItems();
            for (Label label : newList) {
                if (label.getLabelId() == labelId) {
                    label.setStatus((label.getStatus() == 1) ? 0 : 1);
                    Logger.i("update status,  label:" + labelId);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null label does nothing. The label goes to the detail screen as an extra, and its result
     * comes back to onActivityResult under request code 101.
     */
    public void openLabelDetail(View view, Label label) {
        if (label != null) {
            Intent i = new Intent(getContext(), FenravoLabelDetailActivity.class);
            i.putExtra("fenravo_label", label);
            startActivityForResult(i, 101);
        }
    }

    public void followLabel(View view, Label label) {
        Logger.d((Object) ("onFollowClick, label:" + label.getStatus()));
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            // The new state is the opposite of the current one. Status 1 sends an unfollow and
            // becomes 0; any other status sends a follow and becomes 1.
            boolean liked = label.getStatus() != 1;
            if (presenter != null) {
                presenter.follow(label.getLabelId(), liked);
            }
            // The label and its button are updated at once, without waiting for the presenter's
            // request to finish.
            int status = liked ? 1 : 0;
            label.setStatus(status);
            FenravoLabelListFragment.updateFollowButton(getContext(), (TextView)view, status);
        } else {
            // Without a third-party login the status is left unchanged and a login dialog is shown
            // instead.
            LoginDialog dialog = new LoginDialog(getContext(), false);
            dialog.show();
        }
    }
}
