/*
 * Hosts the explore screen: a collapsing app bar with user icon, search and rank buttons over a
 * two-page ViewPager linked to a TabLayout. Tab 102 (R.string.tab_topic) sits at page 0 and tab
 * 104 (R.string.tab_fakebook) at page 1. The root view is inflated once and reused on later
 * onCreateView calls, so initViews runs once per fragment instance. The first page comes from the
 * "sub_tab_id" argument through selectTab. When onResume sees that the login state differs from
 * the stored one, it asks page 0's label list to reload.
 */
package in.fenravo.ui.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.fakebook.FakeBookFragment;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.rank.FenravoRankActivity;
import in.fenravo.ui.search.FenravoSearchActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.widget.CircleImageView;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;

public class FenravoExploreFragment extends BaseFragment implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private View toolbar;
    private CircleImageView toolbarUserIcon;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomeTabPagerAdapter pagerAdapter;
    /**
     * Tab id of the page to open first. It is 102 by default and is overridden by the "sub_tab_id"
     * argument.
     */
    private int subTabId = 102;
    /**
     * Login state seen at creation, or at the last onResume that noticed a change.
     */
    private boolean isLoggedIn;

    public FenravoExploreFragment() {
        Logger.d("");
    }

    public static FenravoExploreFragment newInstance() {
        return new FenravoExploreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subTabId = getArguments().getInt("sub_tab_id", 102);
        }

        isLoggedIn = SocialManager2.getInstance().isThirdPartyLogin();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView");
        // The inflated root is cached in coordinatorLayout and returned again on later calls, so
        // views and listeners are set up only once.
        if (coordinatorLayout != null) {
            return coordinatorLayout;
        }
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_explore, container, false);
        initViews(coordinatorLayout);
        return coordinatorLayout;
    }

    private void initViews(View rootView) {
        appBarLayout = (AppBarLayout) coordinatorLayout.findViewById(R.id.fenravo_appbarLayout);
        // Fades the toolbar as the bar collapses: alpha = 1 − |offset| / action bar size, floored
        // at 0. Example: with a 100 px action bar, offset −40 gives 0.6 and offset −120 gives 0.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            float virtualHeight = AppUtils.getActionBarSize() * 1.0f;
            float alpha = (Math.abs(offset) / virtualHeight);
            toolbar.setAlpha(Math.max(0f, 1f - alpha));
        });
        toolbar = coordinatorLayout.findViewById(R.id.fenravo_toolbar);
        toolbarUserIcon = (CircleImageView) coordinatorLayout.findViewById(R.id.toolbar_user_icon);
        toolbarUserIcon.setOnClickListener(this);
        // Casts the host to FenravoActivity, so this fragment requires that activity as its host.
        ImageLoader.loadUserIcon(getContext(), toolbarUserIcon, ((FenravoActivity) getActivity()).getUserAvatar(), null);
        coordinatorLayout.findViewById(R.id.toolbar_search).setOnClickListener(this);
        coordinatorLayout.findViewById(R.id.toolbar_rank).setOnClickListener(this);

        com.zhy.changeskin.SkinManager.getInstance().injectSkin(appBarLayout);
        if (com.zhy.changeskin.SkinManager.getInstance().isNightMode()) {
            toolbar.setBackgroundResource(R.color.toolbar_bg_night);
        }

        tabLayout = (TabLayout) coordinatorLayout.findViewById(R.id.fenravo_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.content_fenravo_pager);

        com.zhy.changeskin.SkinManager.getInstance().injectSkin(appBarLayout);
        if (com.zhy.changeskin.SkinManager.getInstance().isNightMode()) {
            toolbar.setBackgroundResource(R.color.toolbar_bg_night);
            viewPager.setBackgroundResource(R.color.base_page_bg_night);
        }

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new HomeTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 holds tab 104. Selecting it asks that page to show its first guide, if
                // the page is a FakeBookFragment.
                if (position == 1) {
                    Fragment fragment = pagerAdapter.getItem(position);
                    if (fragment instanceof FakeBookFragment) {
                        ((FakeBookFragment) fragment).showFirstGuide();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // TabLayout is linked before the tabs are set, so the notifyDataSetChanged in setupTabs
        // repopulates it.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    /**
     * The order of this list fixes the pages: 102 at position 0 and 104 at position 1. selectTab
     * and onResume rely on this order.
     */
    private void setupTabs() {
        List<Tab> tabModules = new ArrayList<>();
        tabModules.add(new Tab(102, getString(R.string.tab_topic)));
        tabModules.add(new Tab(104, getString(R.string.tab_fakebook)));
        pagerAdapter.setTabs(tabModules);
        pagerAdapter.notifyDataSetChanged();
        selectTab(subTabId);
    }

    /**
     * Maps a tab id to a page: 102 goes to 0, 104 goes to 1, and any other id goes to 0. Does
     * nothing before the ViewPager exists.
     */
    public void selectTab(int tabId) {
        if (viewPager != null) {
            if (tabId == 102) {
                viewPager.setCurrentItem(0);
            } else if (tabId == 104) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the login state flipped since it was last seen; the stored flag is
        // toggled to match.
        if (isLoggedIn != SocialManager2.getInstance().isThirdPartyLogin()) {
            isLoggedIn = !isLoggedIn;
            // doRefresh is only logged. The page 0 refresh runs on both sign-in and sign-out.
            boolean doRefresh = isLoggedIn;
            Logger.e("onResume, doRefresh:" + doRefresh);
            // The cast requires page 0 to be an FenravoLabelListFragment.
            FenravoLabelListFragment labelListFragment = (FenravoLabelListFragment) pagerAdapter.getItem(0);
            labelListFragment.refreshLabels();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the toolbar avatar from the host activity's current getUserAvatar value.
     */
    public void refreshUserIcon() {
        // Requires the host activity to be an FenravoActivity.
        ImageLoader.loadUserIcon(getContext(), toolbarUserIcon, ((FenravoActivity) getActivity()).getUserAvatar(), null);
    }

    @Override
    public void onClick(View v) {
        // Search and rank each start their own activity. The user icon leaves the navigation to
        // the host activity.
        switch (v.getId()) {
            case R.id.toolbar_search:
                startActivity(new Intent(getContext(), FenravoSearchActivity.class));
                break;
            case R.id.toolbar_user_icon:
                ((FenravoActivity) getActivity()).startUserCenter();
                break;
            case R.id.toolbar_rank:
                startActivity(new Intent(getContext(), FenravoRankActivity.class));
                break;
        }
    }
}
