/*
 * Supplies the pages of the home ViewPager. setTabs turns Tab entities into FenravoHomeTab objects
 * and rebuilds the fragment list: for each tab it reuses a fragment whose tab is equal and creates
 * a new one only when none matches. The constructor first collects any FenravoFragment instances
 * the FragmentManager already holds, so they can be reused. getItem and getCount read the fragment
 * list and getPageTitle reads the tab list. The two lists match one to one after each rebuild.
 */
package in.fenravo.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.ui.label.FenravoBeautyFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private List<FenravoHomeTab> tabs = new ArrayList<>();
    /**
     * Holds one fragment for each tab, in tab order, once refreshFragments has run.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        Logger.d("create, this:" + this + ", getFragments" + fm.getFragments());
        // Picks up FenravoFragment instances the FragmentManager restored, so refreshFragments
        // reuses them instead of adding duplicates.
        List<Fragment> existFragments = fm.getFragments();
        if (existFragments != null) {
            for (Fragment fragment : existFragments) {
                if (fragment instanceof FenravoFragment) {
                    this.fragments.add(fragment);
                }
            }
            Logger.d("size in:" + existFragments.size() + ", fenravo:" + this.fragments.size());
        }

    }

    public void setTabs(List<Tab> data) {
        // Synchronized on the adapter so that two setTabs calls do not mix their tab lists; the
        // getters do not take this lock.
        synchronized (this) {
            tabs.clear();
            FenravoHomeTab homeTab;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                homeTab = FenravoHomeTab.fromEntity(data.get(i));
                tabs.add(homeTab);
            }
            refreshFragments();
        }
    }

    private void refreshFragments() {
        // An empty tab list returns early without changing fragments or notifying, so the old
        // pages stay while tabs is empty; getPageTitle then returns null.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        List<Fragment> fFragments = new ArrayList<>();
        Fragment fragment = null;
        for (FenravoHomeTab type : tabs) {
            fragment = null;
            if (fragments.size() > 0) {
                // The first fragment whose tab is equal is taken. FenravoBeautyFragment is
                // compared through getTab2 and the other two types through getTab.
                for (Fragment f : fragments) {
                    if (f instanceof FenravoFragment) {
                        if (((FenravoFragment) f).getTab().equals(type)) {
                            fragment = f;
                            Logger.d("use same FenravoHomeTab:" + type);
                            break;
                        }
                    } else if (f instanceof FenravoRecommendFragment) {
                        if (((FenravoRecommendFragment) f).getTab().equals(type)) {
                            fragment = f;
                            break;
                        }
                    } else if (f instanceof FenravoBeautyFragment) {
                        if (((FenravoBeautyFragment) f).getTab2().equals(type)) {
                            fragment = f;
                            break;
                        }
                    }
                }
            }

            if (fragment == null) {
                Logger.d("create FenravoHomeTab:" + type);
                // Tab ids -110 and -1 get a FenravoBeautyFragment, and only -110 also turns on
                // random refresh. Every other tab gets a FenravoFragment.
                if (type.tabId == -110 || type.tabId == -1) {
                    fragment = FenravoBeautyFragment.newInstance(new Label(18001, ""), false, type.tabId);
                    if (type.tabId == -110) {
                        ((FenravoBeautyFragment) fragment).setRefreshRandom(true);
                    }
                } else {
                    fragment = FenravoFragment.newInstance(type);
                }
            }
            fFragments.add(fragment);
        }

        // Fragments that matched no tab are dropped from the adapter here.
        this.fragments = fFragments;

        Logger.d("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);
        // Called after the list is swapped, so the pager reads the new count and items.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment already built in refreshFragments instead of creating one for each
        // call.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Checks the size so that a position beyond the tab list gives a null title instead of an
        // exception.
        return tabs.size() > position ? tabs.get(position).name : null;
    }
}
