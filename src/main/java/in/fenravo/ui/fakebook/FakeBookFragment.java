/*
 * Shows the tab's list of fake card labels in a pull-to-refresh list, and downloads any missing
 * font files after a list arrives. On creation it connects a new FakebookPresenterImpl to the
 * shared FakebookDataSourceImpl instance. The presenter then calls back into this view through
 * showLoading, showFakeCardList, showLoadState and showFonts. The list is requested when the view
 * is built, and only if the network is connected; otherwise a toast is shown. The first-guide flag
 * is read from preferences when the view is built and rechecked in showFirstGuide, which opens a
 * guide dialog that cannot be cancelled while the flag is still true.
 */
package in.fenravo.ui.fakebook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.ItemSpacingDecoration;

import java.io.File;
import java.util.List;

/**
 * Fakebook page of Tab.
 */
public class FakeBookFragment extends BaseFragment implements FakebookContract.FakebookView {

    /**
     * Replaced on each onCreate, after the previous presenter's callbacks are cleared.
     */
    private FakebookContract.FakebookPresenter presenter;
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private FakebookAdapter adapter;
    /**
     * Cached value of the first_show_fakebook preference, defaulting to true.
     */
    private boolean firstShow;
    private FenravoHomeTab tab;

    /**
     * The tab is kept in a field through setTab, and getTab returns it unchanged.
     */
    public static FakeBookFragment newInstance(FenravoHomeTab tab) {
        FakeBookFragment fragment = new FakeBookFragment();
        fragment.setTab(tab);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If onCreate runs again on the same instance, the old presenter stops calling back before
        // a new one takes its place.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new FakebookPresenterImpl();
        presenter.addListener(this);
        FakebookContract.FakebookDataSource dataSource = FakebookDataSourceImpl.getInstance();
        presenter.addTask(dataSource);
        // Reports a view of this page together with the account id returned by SocialManager2.
        StatisticsHelper.trackViewFakebook(getContext(), SocialManager2.getInstance().getAccountId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fakebook, container, false);
        initViews(rootView);
        // The load starts only after initViews, because the presenter's callbacks use
        // recyclerView, adapter and emptyView.
        if(isReady()){
            presenter.loadFakeCardList();
        } else {
            showNetworkUnavailable();
        }
        // whether the first guide view still has to be shown.
        firstShow = PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "first_show_fakebook", true);
        return rootView;
    }

    private void initViews(View root) {
        recyclerView = (XRecyclerView) root.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        ItemSpacingDecoration decorationHorizontal =
                new ItemSpacingDecoration(0,0,0, AppUtils.dpToPx(3.0F));
        recyclerView.addItemDecoration(decorationHorizontal);
        adapter = new FakebookAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Paging is off, so only pull-to-refresh remains.
        recyclerView.setLoadMoreEnabled(false);
        // An empty click listener makes the root consume taps, so they do not reach views beneath
        // the fragment.
        root.setOnClickListener(v->{});
        ListDividerDecoration dividerDecoration = new ListDividerDecoration();
        // The divider colour is chosen once, when the views are built.
        dividerDecoration.setColor(SkinManager.getInstance().isNightMode() ? Color.DKGRAY : Color.LTGRAY);
        dividerDecoration.setDividerSize(1);
        recyclerView.addItemDecoration(dividerDecoration);
        emptyView = (TextView) root.findViewById(R.id.fakebook_empty);
    }

    /** Show first guide view to introduce fakebook. */
    public void showFirstGuide() {
        // A cached true is checked against the stored preference again, so a false written after
        // onCreateView is picked up; a cached false is never reread.
        if (firstShow) {
            firstShow = PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "first_show_fakebook", true);
        }
        if (firstShow) {
            FakeGuideFragment guide = new FakeGuideFragment();
            // The guide is shown as a dialog that cannot be cancelled, under the tag fakeGuide.
            guide.setShowsDialog(true);
            guide.setCancelable(false);
            guide.show(getFragmentManager(), "fakeGuide");
        }
    }

    @Override
    public void showLoading() {
        Logger.d("showLoadingView");
        // Resets the list's refresh state before a load begins.
        recyclerView.reset();
    }

    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadState(boolean result) {
        Logger.d("showLoadResult result:" + result);
        // Ends the refresh indicator whether the load succeeded or failed.
        recyclerView.refreshComplete();
        if (result) {
            // A success with no items shows the empty text instead of the list. For example, a
            // first load that returns an empty list leaves the adapter empty, because
            // showFakeCardList skips setItems.
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // After a successful, non-empty load, pull-to-refresh is turned off, so pulling
                // the list no longer reloads it.
                recyclerView.setPullRefreshEnabled(false);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // A failure hides the list even if it already holds items from an earlier load.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFakeCardList(List<TemplateLabel> labels) {
        Logger.d("putFakeBookItems fakeLabels size:" + labels.size());
        // An empty result leaves the adapter's previous items in place, but fonts are still
        // requested.
        if (labels.size() > 0) {
            adapter.setItems(labels);
            adapter.notifyDataSetChanged();
        }
        // Called after every list delivery; requestFontsOnce lets only the first call in the
        // process through.
        requestFontsOnce();
    }

    @Override
    public void showFakeCard(TemplateLabel imageTemplates) {
        // nothing to do.
    }

    /**
     * AppUtils.fontsRequested is static, so fonts are requested at most once per process across all
     * instances. It is set when the request is issued, not when it succeeds.
     */
    private void requestFontsOnce() {
        if (!AppUtils.fontsRequested) {
            presenter.loadFonts();
            // Set as soon as loadFonts is called, so a failed font request is not retried in this
            // process.
            AppUtils.fontsRequested = true;
        }
    }

    @Override
    public void showFonts(List<FontInfo> fonts) {
        // A null or empty font list does nothing.
        if (null != fonts && fonts.size() != 0) {
            File file = new File(StoragePaths.fontDir);
            // Downloads go ahead only if the font directory already exists or can be created.
            if (file.exists() || file.mkdirs()) {
                for (FontInfo entity : fonts) {
                    String url = entity.getFontUrl();
                    // The file name is the text after the last slash. For example, a URL ending in
                    // /fonts/a.ttf gives a.ttf. A URL with no slash gives index -1, so the whole
                    // URL is used as the name.
                    int index = url.lastIndexOf("/");
                    String name = url.substring(index + 1);
                    // A font is downloaded only when no file with exactly that name is already in
                    // the directory.
                    if (null != name && !hasDownloaded(file, name)) {
                        AppUtils.downloadFileToSdcard(getContext(), entity.getFontUrl(),
                                StoragePaths.fontDir, name, null);
                    }
                }
            }
        }
    }

    private boolean hasDownloaded(File dir, String name) {
        // The directory is listed on each call. A null result from listFiles counts as not
        // downloaded.
        File[] files = dir.listFiles();
        boolean result = false;
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().equals(name)) {
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public void showTempletDetail(ImageTemplate imageTemplate) {
        // nothing to do.
    }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Network connectivity is the only condition checked before a load starts.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    void setTab(FenravoHomeTab tab) {
        this.tab = tab;
    }

    public FenravoHomeTab getTab() {
        return tab;
    }
}
