/*
 * Supplies the pages of a tab ViewPager, one fragment per home tab, and keeps fragments alive
 * across rebuilds. The constructor collects the fragments the FragmentManager already holds. Each
 * setTabs call matches every new tab against those fragments by equality before it creates a new
 * one. The tab list and the fragment list are rebuilt together, so page titles stay aligned with
 * pages.
 */
package in.fenravo.ui.explore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.ui.fakebook.FakeBookFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabPagerAdapter extends FragmentPagerAdapter {
    private List<FenravoHomeTab> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public HomeTabPagerAdapter(FragmentManager fm) {
        super(fm);
        Logger.i("create, this:" + this + ", getFragments" + fm.getFragments());
        // Fragments restored by the manager are kept so that rebuildFragments can reuse them
        // instead of adding a second fragment for the same tab.
        List<Fragment> in = fm.getFragments();
        if (in != null) {
            for (Fragment fragment: in) {
                fragments.add(fragment);
            }
            Logger.i("size in:" + in.size() + ", fenravo:" + fragments.size());
        }
    }

    public void setTabs(List<Tab> tabs) {
        synchronized (this) {
            this.tabs.clear();
            int len = tabs.size();
            for (int i = 0; i < len; i++) {
                this.tabs.add(FenravoHomeTab.fromEntity(tabs.get(i)));
            }
            rebuildFragments();
        }
    }

    private void rebuildFragments() {
        // With no tabs, the old fragments stay in place; getPageTitle then returns null for their
        // positions because tabs is empty.
        if (tabs==null || tabs.isEmpty()) {
            return;
        }

        List<Fragment> fragments = new ArrayList<>();
        List<FenravoHomeTab> shownTabs = new ArrayList<>();

        for (FenravoHomeTab tab: tabs) {
            Fragment fragment = null;
            // reuse an existing fragment that already shows this tab
            if (this.fragments.size()>0) {
                for (Fragment wd: this.fragments) {
                    FenravoHomeTab itemTab = null;
                    if (wd instanceof FenravoLabelListFragment) {
                        itemTab = ((FenravoLabelListFragment)wd).getTab();
                    } else if (wd instanceof FakeBookFragment) {
                        itemTab = ((FakeBookFragment)wd).getTab();
                    }
                    Logger.i("find tab:" + tab + ", itemTab:" + itemTab);

                    if (itemTab!=null && tab.equals(itemTab)) {
                        fragment = wd;
                        Logger.i("use same FenravoHomeTab:" + tab);
                        break;
                    }
                }
            }

            if (fragment == null) {
                Logger.i("create FenravoHomeTab:" + tab);
                // Only tab ids 102 and 104 have a fragment type here; any other id leaves fragment
                // null.
                if (tab.tabId == 102) {
                    fragment = FenravoLabelListFragment.newInstance(tab);
                } else if (tab.tabId==104) {
                    fragment = FakeBookFragment.newInstance(tab);
                }
            }
            // A tab without a fragment is left out, together with its title.
            if (fragment != null) {
                fragments.add(fragment);
                shownTabs.add(tab);
            }
        }

        // Both lists are replaced before notifyDataSetChanged, so getCount and getPageTitle read
        // the new state together.
        this.tabs = shownTabs;
        this.fragments = fragments;
        Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + this.fragments);
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.size()>position ? tabs.get(position).name : null;
    }
}
