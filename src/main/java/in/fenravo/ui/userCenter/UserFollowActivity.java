package in.fenravo.ui.userCenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fans and following lists of accountId in two tabs.
 */
public class UserFollowActivity extends BaseActivity {
    private int accountId;
    private String userName;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserFollowPagerAdapter pagerAdapter;

    private Bitmap avatarBitmap;
    private int tabId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The same start-trace hook, named after this activity, is also called before the super
        // call in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.userCenter.UserFollowActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow);

        // A missing account_id gives 0. A missing tab_id falls back to the fans tab.
        accountId = getIntent().getIntExtra("account_id", 0);
        userName = getIntent().getStringExtra("user_name");
        avatarBitmap = getIntent().getParcelableExtra("user_bitmap");
        // 112 fans, 111 following
        tabId = getIntent().getIntExtra("tab_id", 112);

        // This builds the toolbar, tabs and pager. It must run before initTabs, which uses
        // pagerAdapter and viewPager.
        initViews();
    }

    private void initViews()
    {
        View view = findViewById(R.id.user_follow_root);

        setSkinBars("statusbar_bg", "navigationbar_bg");
        setStatusBarColor2(getResources().getColor(android.R.color.transparent));

        setViewPaddingForBars(view, false, true);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.user_follow_appbar);
        // The blurred header is set only when a bitmap was passed. Otherwise the app bar keeps its
        // layout background.
        if (avatarBitmap != null) {
            AppUtils.setBlurredBackground(appBarLayout, avatarBitmap);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.user_follow_toolbar);
        toolbar.setTitle(userName);

        setFitsSystemWindowsCompat(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        tabLayout = (TabLayout) view.findViewById(R.id.user_follow_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.user_follow_pager);

        pagerAdapter = new UserFollowPagerAdapter(getSupportFragmentManager(), accountId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);

        initTabs();
    }

    private void initTabs()
    {
        // Insertion order fixes the page index: 0 is fans (112) and 1 is following (111). Any
        // tabId other than 111 opens page 0.
        List<Tab> tabs = new ArrayList<>();
        Tab fansTab = new Tab(112, getString(R.string.fans));
        tabs.add(fansTab);
        Tab followTab = new Tab(111, getString(R.string.following));
        tabs.add(followTab);

        pagerAdapter.updateTabs(tabs);
        if (tabId == 111) {
            viewPager.setCurrentItem(1);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.userCenter.UserFollowActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.userCenter.UserFollowActivity");
        super.onStart();
    }
}
