/*
 * Builds one pager page per tab of a label, and rebuilds every page whenever setData is called.
 * setData converts each Tab entity to a FenravoHomeTab, then updateFragments creates a new
 * fragment per tab, with the fragment type picked by the label id. Item ids are offset by baseId
 * and getItemPosition reports POSITION_NONE, so after a rebuild the pager drops old pages and asks
 * getItem for the new fragments.
 */
package in.fenravo.ui.label;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<FenravoHomeTab> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private Label label;
    /**
     * Offset added to every item id. Each rebuild advances it by the old page count so new pages
     * never reuse an id. For example, three pages have ids 0 to 2, and a later rebuild with two
     * tabs gives ids 3 and 4.
     */
    private long baseId;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        Logger.i("create, this:" + this + ", getFragments" + fm.getFragments());
    }

    public void setData(Label label, List<Tab> tabList) {
        this.label = label;
        // tabList must be non-null, and when it has entries the label must be non-null too,
        // because updateFragments reads its id. The tab list and fragments are replaced, and
        // notifyDataSetChanged is called, while the lock is held.
        synchronized (this) {
            tabs.clear();
            int size = tabList.size();
            for (int i = 0; i < size; i++) {
                FenravoHomeTab tab = FenravoHomeTab.fromEntity(tabList.get(i));
                tabs.add(tab);
            }

            updateFragments();
        }
    }

    private void updateFragments() {
        // An empty tab list clears the fragments and returns early.
        if (tabs == null || tabs.isEmpty()) {
            // baseId still moves past the old pages, so a later non-empty setData cannot reuse
            // their ids.
            baseId += fragments.size();
            fragments = new ArrayList<>();
            notifyDataSetChanged();
            return;
        }

        List<Fragment> newFragments = new ArrayList<>();
        Iterator<FenravoHomeTab> iterator = tabs.iterator();
        while (iterator.hasNext()) {
            FenravoHomeTab tab = iterator.next();
            Fragment fragment;
            // The choice depends only on the label's id, so every tab of one label gets the same
            // fragment type.
            if (isBeautyChannel(label.getLabelId())) {
                fragment = FenravoBeautyFragment.newInstance(label, true, tab.tabId);
            } else {
                fragment = FenravoLableFragment.newInstance(label, tab.tabId);
            }
            newFragments.add(fragment);
        }
        baseId += fragments.size();
        fragments = newFragments;
        notifyDataSetChanged();
    }

    private boolean isBeautyChannel(int labelId) {
        if (labelId == 10015 || labelId == 11006
                || labelId == 18001 || labelId == 30002) {
            return true;
        }
        return false;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the
        // position's item id. Each setData gives its pages new item ids.
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager discard all current pages on each
        // notifyDataSetChanged and rebuild them through getItemId and getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions beyond the tabs get no title.
        if (tabs.size() > position) {
            return tabs.get(position).name;
        }
        return null;
    }

}
