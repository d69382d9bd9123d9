/*
 * Shows the labels of one FenravoHomeTab and lets the user open, pick, follow or filter them. Data
 * comes from an ExplorePresenterImpl that calls back through the ExploreView methods. The tab id
 * selects the behaviour: 102 loads initial data and then fetches through subscribeNetLabelItems.
 * Every other id fetches through subscribeAllLabelItems, and 103 also keeps the loaded labels for
 * filterLabels and hands a tapped label back to the calling activity. Follow clicks update the
 * Label and its button at once and keep the label in selectedLabel, so a disabled-action callback
 * can flip it back. The adapter's item count decides whether the list or the loading group is
 * visible.
 */
package in.fenravo.ui.explore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FenravoLabelListFragment extends BaseFragment implements LabelExploreAdapter.OnLabelClickListener
        , ExploreContract.ExploreView {

    private XRecyclerView recyclerView;
    private LabelExploreAdapter labelAdapter;
    private View loadingGroup;
    private TextView emptyView;

    /**
     * Set directly by newInstance. When the field is null in onCreateView, as after the fragment
     * is recreated, it is read back from the "fenravo_tab" argument.
     */
    private FenravoHomeTab tab;
    /**
     * Last label whose follow state was changed in onFollowClick; setActionEnabled(false) reverts
     * it.
     */
    private Label selectedLabel;
    private ExploreContract.ExplorePresenter presenter;
    /**
     * loading is set through setLocalLoading and loadingMore through setLoading. Here they only
     * gate the tap-to-retry on the root view.
     */
    private boolean loading, loadingMore;
    /**
     * Full label list, kept only for tab 103, and the source for filterLabels.
     */
    private List<Label> labels;

    public FenravoLabelListFragment() {
    }

    public static FenravoLabelListFragment newInstance(FenravoHomeTab tab) {
        FenravoLabelListFragment labelsFragment = new FenravoLabelListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("fenravo_tab", tab);
        labelsFragment.setArguments(bundle);
        labelsFragment.setTab(tab);

        return labelsFragment;
    }

    void setTab(FenravoHomeTab tab) {
        this.tab = tab;
    }

    public FenravoHomeTab getTab() {
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here and released in onDestroy through clearCallbacks, so it lives across view
        // recreation.
        presenter = new ExplorePresenterImpl(this, ExploreRepositoryImpl.getInstance());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        presenter.clearCallbacks();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_label_list, container, false);
        if (tab == null && getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
        initView(rootView);
        Logger.d("onCreateView fenravoHomeTab:" + tab);
        if (presenter != null && tab != null) {
            // Tab 102 starts with loadInitialData; every other tab goes straight to refreshLabels.
            if (tab.tabId == 102) {
                presenter.loadInitialData();
            } else {
                refreshLabels();
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_label_recycleview);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        labelAdapter = new LabelExploreAdapter(getActivity());
        labelAdapter.setListener(this);
        labelAdapter.setHomeTab(tab);
        recyclerView.setAdapter(labelAdapter);

        // Paging is switched off, so only onRefresh below is used.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // When offline, the refresh spinner stops at once and a toast is shown instead of
                // a request.
                if (isReady()) {
                    refreshLabels();
                } else {
                    recyclerView.refreshComplete();
                    showNetworkError();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        rootView.setOnClickListener(v -> {
            // Tap-to-retry: a tap on the root reloads only when the list is empty and neither
            // loading flag is set.
            if (!isLoading() && !isLoadingMore()
                    && labelAdapter.getItemCount() == 0) {
                refreshLabels();
            }
        });

        boolean isNightMode = com.zhy.changeskin.SkinManager.getInstance().isNightMode();
        ListDividerDecoration decoration = new ListDividerDecoration();
        // Divider of size 1, dark gray in night mode and light gray otherwise.
        decoration.setColor(isNightMode ? Color.DKGRAY : Color.LTGRAY);
        decoration.setDividerSize(1);
        recyclerView.addItemDecoration(decoration);

        loadingGroup = rootView.findViewById(R.id.label_loading_group);
        emptyView = (TextView) rootView.findViewById(R.id.label_list_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (labelAdapter != null) {
            // The adapter's auto-scroll runs only while the fragment is resumed; onPause stops it.
            labelAdapter.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (labelAdapter != null) {
            labelAdapter.stopAutoScroll();
        }
    }

    @Override
    public void clearLabels() {
        loadingGroup.setVisibility(View.GONE);
        recyclerView.reset();
    }

    @Override
    public void onLoadCompleted() {
        // An empty adapter hides the list and shows the loading group with the empty-label text.
        // Otherwise the list is shown.
        if (labelAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingGroup.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingGroup.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.fenravo_label_empty);
        }
    }

    @Override
    public void showError() {
        // Both the refresh and load-more indicators stop. Visibility then follows the adapter
        // count as in onLoadCompleted, but the empty text is left unchanged.
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        if (labelAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingGroup.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingGroup.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCallbacksCleared() {

    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLocalLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void setLoading(boolean isLoadMore) {
        this.loadingMore = isLoadMore;
    }

    @Override
    public void showLabels(int page, List<Label> labels) {
        if (recyclerView != null) {
            recyclerView.refreshComplete();
        }
        if (labelAdapter != null) {
            // Only tab 103 keeps the delivered labels for filterLabels, and each delivery replaces
            // the previous one.
            if (tab.tabId == 103) {
                this.labels = labels;
            }
            labelAdapter.setLabels(page, labels);
        }
    }

    @Override
    public void showAllLabels(List<Label> result) {
        if (recyclerView != null) {
            recyclerView.refreshComplete();
        }
        if (labelAdapter != null) {
            // Setting the full list is followed by a new refreshLabels request.
            labelAdapter.setLabelList(result);

            refreshLabels();
        }
    }

    @Override
    public void showRecommend(RecommendPage data) {
        // A null page, or one with no data, leaves the current recommendations in place.
        if (data != null && data.getData().size() > 0) {
            labelAdapter.setRecommendData(data);
        }
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        int status = 1;
        // true changes nothing. false flips the selected label's status between 1 and 0 (for
        // example, 1 becomes 0), which undoes the change onFollowClick made. selectedLabel must
        // already be set.
        if (!enabled) {
            status = selectedLabel.getStatus() == 1 ? 0 : 1;
            selectedLabel.setStatus(status);
            labelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Ready means the device reports a network connection; this gates every refresh.
        return AppUtils.isNetworkConnected(getContext());
    }

    /**
     * tab must already be set. When offline, only the toast is shown.
     */
    void refreshLabels() {
        Logger.d("doRefresh tab:" + tab.tabId);
        if (isReady()) {
            if (presenter != null) {
                // Tab 102 requests net label items twice when signed in (first argument 1, then 0)
                // and once when signed out (0 only). Other tabs request all labels.
                if (tab.tabId == 102) {

                    if (SocialManager2.getInstance().isThirdPartyLogin()) {
                        presenter.subscribeNetLabelItems(1, 1, 100, 5);
                    }
                    presenter.subscribeNetLabelItems(0, 1, 100, 5);
                } else {
                    presenter.subscribeAllLabelItems(1, 100, 5);
                }
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onLabelClick(View view, Label label) {
        if (label == null) {
            return;
        }
        // Tab 103 returns the picked Label to the calling activity under "fenravo_label" and closes.
        if (tab.tabId == 103) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("fenravo_label", label);
            // The extras are added to the activity's own launch intent, and that intent is
            // returned as the result.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtras(bundle));
            getActivity().finish();
        } else {
            // Other tabs open the label detail with request code 101, which onActivityResult
            // matches.
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            intent.putExtra("fenravo_label", label);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode
                + ", resultCode:" + resultCode);
        // On RESULT_OK, data must be non-null and must carry extras.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The result carries the label id as an int under the same key "fenravo_label", not a
            // Label.
            int labelId = data.getExtras().getInt("fenravo_label");
            labelAdapter.toggleLabel(labelId);
        }
    }

    @Override
    public void onFollowClick(View view, Label label) {
        int status = 0;
        Logger.d("onFollowClick, label:" + label.getStatus());

        // When signed out, the login dialog opens and nothing else changes.
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            new LoginDialog(getContext(), false).show();
        } else {

            // The status toggles: any status other than 1 becomes 1 and logs a join event, and
            // status 1 becomes 0. The Label and its button change at once, without waiting for the
            // presenter.
            if (label.getStatus() != 1) {
                status = 1;
                EventTracker.logJoinLabel(label.getLabelName());
            }
            if (presenter != null) {
                presenter.sendLabelAction(status, label.getLabelId());
            }
            label.setStatus(status);
            updateFollowButton(getContext(), (TextView) view, status);
            selectedLabel = label;
        }
    }

    /**
     * Status 0 styles the button as "follow" in colorPrimary. Any other status styles it as
     * "following" in the day title color and removes its compound drawables.
     */
    public static void updateFollowButton(Context context, TextView view, int status) {
        if (status == 0) {
            int color = context.getResources().getColor(R.color.colorPrimary);
            view.setTextColor(color);
            view.setText(R.string.label_follow);
            // Exactly API 21 uses the View method; every other level goes through ViewCompat.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            }
        } else {
            int color = context.getResources().getColor(R.color.card_title_text_day);
            view.setTextColor(color);
            view.setCompoundDrawables(null, null, null, null);
            view.setText(R.string.label_following);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            }
        }
    }

    /**
     * 根据关键词过滤labels的name
     * @param keyword  关键词
     */
    public void filterLabels(String keyword) {
        // Does nothing until labels have been stored, which happens only for tab 103.
        if (labels == null) {
            return;
        }
        // An empty or null keyword restores the full stored list as page 0.
        if (TextUtils.isEmpty(keyword)) {
            labelAdapter.setLabels(0, labels);
        } else {
            List<Label> results = new ArrayList<>();
            // Matching is a case-insensitive substring test. For example, keyword "Cat" matches
            // "Funny cats" but not "Dog". The results go to the adapter as page 0.
            String _keyword = keyword.toLowerCase();
            for (Label label : labels) {
                String labelName = label.getLabelName().toLowerCase();
                if (labelName.contains(_keyword)) {
                    results.add(label);
                }
            }
            labelAdapter.setLabels(0, results);
        }
    }
}
