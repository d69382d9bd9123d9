/*
 * Turns Tab entities into FenravoHomeTab values and pairs each with a fragment. An existing
 * fragment is reused when its tab is equal, including fragments the FragmentManager restored after
 * recreation. getItemPosition reports reused fragments at their new index and dropped ones as
 * POSITION_NONE, so the pager removes them.
 */
package in.fenravo.ui.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * One FenravoRankFragment per tab. Fragments whose tab is unchanged are kept across setTabs calls.
 */
public class RankPagerAdapter extends FragmentPagerAdapter {
    private List<FenravoHomeTab> tabs = new ArrayList<>();
    private List<FenravoRankFragment> fragments = new ArrayList<>();

    public RankPagerAdapter(FragmentManager fm) {
        super(fm);
        // After recreation the manager already holds restored rank fragments; collecting them lets
        // rebuildFragments reuse them instead of creating duplicates.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof FenravoRankFragment) {
                    this.fragments.add((FenravoRankFragment) fragment);
                }
            }
            Logger.i("size in:" + fragments.size() + ", fenravo:" + this.fragments.size());
        }
    }

    public void setTabs(List<Tab> tabs) {
        // Holding the lock keeps the clear and the rebuild together if setTabs is called from two
        // threads.
        synchronized (this) {
            this.tabs.clear();
            for (int i = 0, m = tabs.size(); i < m; i++) {
                this.tabs.add(FenravoHomeTab.fromEntity(tabs.get(i)));
            }
            rebuildFragments();
        }
    }

    private void rebuildFragments() {
        // An empty tab list keeps the previous fragments and skips the notify.
        if (tabs != null && !tabs.isEmpty()) {
            List<FenravoRankFragment> fenravoFragments = new ArrayList<>();
            FenravoRankFragment fragment;
            for (FenravoHomeTab FenravoHomeTab : tabs) {
                fragment = null;
                if (fragments.size() > 0) {
                    for (FenravoRankFragment compareFragment : fragments) {
                        // Matching relies on FenravoHomeTab.equals.
                        if (compareFragment.getTab().equals(FenravoHomeTab)) {
                            fragment = compareFragment;//目录相同保留原来的
                            Logger.i("use same FenravoHomeTab:" + FenravoHomeTab);
                            break;
                        }
                    }
                }
                if (fragment == null) {
                    Logger.i("create FenravoRankFragment:" + FenravoHomeTab);
                    fragment = FenravoRankFragment.newInstance(FenravoHomeTab);
                }
                fenravoFragments.add(fragment);
            }
            fragments = fenravoFragments;
            Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);
            notifyDataSetChanged();
        }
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
    public long getItemId(int position) {
        // The id comes from the tab's hash, so the stored fragment follows the tab rather than its
        // position.
        return tabs.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when there are more fragments than tabs.
        return tabs.size() > position ? tabs.get(position).name : null;
    }
}
