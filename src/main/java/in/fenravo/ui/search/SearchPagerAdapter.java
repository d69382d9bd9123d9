/*
 * Turns the server's search tab list into one result fragment per tab for a ViewPager. setTabs
 * converts each Tab entity to a FenravoHomeTab under a lock. buildFragments then creates a user,
 * label or summary search fragment by tabId and swaps the whole new list in before notifying the
 * pager. Page titles come from the converted tabs' names.
 */
package in.fenravo.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    private List<FenravoSearchFragment> fragments = new ArrayList<>();
    private List<FenravoHomeTab> tabs = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
        Logger.i("create, this:" + this + ", getFragments" + fm.getFragments());
    }

    public void setTabs(List<Tab> tabs) {
        synchronized (this) {
            // Old tabs are dropped before conversion, so each call replaces the list rather than
            // adding to it.
            this.tabs.clear();
            int i = 0;
            int n = tabs.size();
            for (i = 0; i < n; i++) {
                this.tabs.add(FenravoHomeTab.fromEntity(tabs.get(i)));
            }

            // Runs inside the same lock, so two concurrent setTabs calls cannot mix their tab
            // lists.
            buildFragments();
        }
    }


    private void buildFragments() {
        // An empty tab list returns early and leaves the previous fragments in place.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        List<FenravoSearchFragment> tempTabs = new ArrayList<>();
        for (FenravoHomeTab tabk : tabs) {
            FenravoSearchFragment fragment = null;
            Logger.i("create FenravoHomeTab:" + tabk);
            // -104 gives the user page, -103 the label page and -108 the summary page; any other
            // id throws and the fragment list is left unchanged.
            if (-104 == tabk.tabId) {
                fragment = FenravoUserSearchFragment.newInstance(tabk);
            } else if (-103 == tabk.tabId) {
                fragment = FenravoLabelSearchFragment.newInstance(tabk);
            } else if (-108 == tabk.tabId) {
                fragment = FenravoSummarySearchFragment.newInstance(tabk);
            } else {
                throw new IllegalArgumentException("Search page illegal tab, " + tabk);
            }
            tempTabs.add(fragment);
        }

        // The list is built apart and swapped in one assignment, so getItem and getCount never see
        // a half-built list.
        this.fragments = tempTabs;
        notifyDataSetChanged();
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
        // Positions past the tab list get no title instead of failing.
        return (tabs.size() > position ? tabs.get(position).name : null);
    }

}
