/*
 * Shows the templates of one label in a three-column grid and sets the host activity's title from
 * the loaded label. It takes the label id and custom flag from the host activity's intent and
 * connects a new FakebookPresenterImpl to the shared data source. During onCreate it also posts
 * user action 14 for the label. The label is loaded when the view is built, if the network is
 * connected, and the presenter then calls showLoading, showFakeCard and showLoadState. The
 * contract's list, font and detail callbacks do nothing here.
 */
package in.fenravo.ui.fakebook;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.ItemSpacingDecoration;
import in.fenravo.widget.ProgressDialogHelper;

import java.util.List;

public class FakeCardFragment extends BaseFragment implements FakebookContract.FakebookView {

    private RecyclerView recyclerView;
    private FakebookContract.FakebookPresenter presenter;
    private FakeTempletAdapter adapter;
    /**
     * Set to -1 when the intent has no label_id.
     */
    private int labelId;
    private ProgressDialogHelper loadingDialog;
    /**
     * Set to 0 when the intent has no is_custom.
     */
    private int isCustom;

    public static FakeCardFragment newInstance() {
        FakeCardFragment mFragment = new FakeCardFragment();
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the host activity's intent, as filled in by
        // FakeCardActivity.start, not from fragment arguments.
        labelId = getActivity().getIntent().getIntExtra("label_id", -1);
        isCustom = getActivity().getIntent().getIntExtra("is_custom", 0);
        Logger.d("onCreate labelId:"+labelId + " isCustom:" + isCustom);
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new FakebookPresenterImpl();
        presenter.addListener(this);
        FakebookContract.FakebookDataSource dataSource = FakebookDataSourceImpl.getInstance();
        presenter.addTask(dataSource);
        // Posted from onCreate before any network check, even when labelId is -1.
        presenter.postUserAction(labelId, 14);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_fake_card, container, false);
        initRecyclerView(mRootView);
        if (isReady()){
            // The custom flag is passed with the id, so the presenter can tell custom labels from
            // the others.
            presenter.loadFakeCard(labelId, isCustom);
        }
        else showNetworkUnavailable();
        return mRootView;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), AppUtils.dpToPx(10.0F));
        recyclerView.addItemDecoration(decoration);
        adapter = new FakeTempletAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        // Created on first use and reused for later loads.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getContext());
        }
        loadingDialog.show();
    }

    @Override
    public void showLoadState(boolean result) {
        // The null check covers a load result that arrives without an earlier showLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A result that arrives before the view is built changes nothing except dismissing the
        // dialog.
        if (recyclerView != null) {
            if (result) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                // Uses the application context, so the toast does not depend on this fragment
                // still being attached.
                Toast.makeText(App.getInstance().getApplicationContext(), "Load failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void showFakeCardList(List<TemplateLabel> labels) { }

    @Override
    public void showFakeCard(TemplateLabel imageTemplates) {
        // An empty label name keeps the activity's current title; the cast expects the host to be
        // FakeCardActivity.
        if (!TextUtils.isEmpty(imageTemplates.getLabelName())) {
            ((FakeCardActivity) getActivity()).showTitle(imageTemplates.getLabelName());
        }
        // Replaces all grid items with the label's templates and redraws the whole grid.
        adapter.setItems(imageTemplates.getTemplates());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTempletDetail( ImageTemplate template) {

    }

    @Override
    public void showFonts(List<FontInfo> fonts) { }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public boolean isReady() {
        return AppUtils.isNetworkConnected(getContext());
    }
}
