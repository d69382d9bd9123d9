/*
 * Screen with two ranking pages, weekly then daily, shown in a ViewPager linked to a TabLayout
 * under a toolbar whose navigation icon goes back. The optional sub_tab_id extra picks the
 * starting page. RankPagerAdapter builds the pages from the Tab list made in initTabs. The
 * onCreate, onStart and onResume callbacks also record launch timings with Firebase Performance's
 * AppStartTrace.
 */
package in.fenravo.ui.rank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;

public class FenravoRankActivity extends BaseActivity {
    /**
     * Page index to open: 0 is the weekly tab and 1 the daily tab, following the order in
     * initTabs.
     */
    private int subTabId = 0;
    private RankPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.rank.FenravoRankActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        if (getIntent() != null) {
            // Defaults to 0, the weekly page, when the extra is missing.
            subTabId = getIntent().getIntExtra("sub_tab_id", 0);
        }
        initViews();
    }

    private void initViews() {
        View root = findViewById(R.id.fenravo_root);
        // 设置Toolbar
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        toolbar.setTitle(R.string.top_author);
        setFitsSystemWindowsCompat(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // 设置TabLayout
        TabLayout tabs = (TabLayout) root.findViewById(R.id.fenravo_tabs);
        ViewPager pager = (ViewPager) root.findViewById(R.id.fenravo_pager);
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The TabLayout watches the adapter, so the titles added later by initTabs appear once the
        // adapter notifies.
        tabs.setupWithViewPager(pager);
        setViewPaddingForBars(pager, false, true);

        // Must run before setCurrentItem; with no pages yet, the requested index would have
        // nothing to select.
        initTabs();
        pager.setCurrentItem(subTabId);
    }

    private void initTabs() {
        List<Tab> tabs = new ArrayList<>();
        // 113 and 114 are the ids FenravoRankFragment maps to weekly and daily loads. Their order
        // here sets the page indexes that sub_tab_id selects.
        tabs.add(new Tab(113, getString(R.string.last_week)));
        tabs.add(new Tab(114, getString(R.string.last_day)));
        pagerAdapter.setTabs(tabs);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.rank.FenravoRankActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.rank.FenravoRankActivity");
        super.onStart();
    }
}
