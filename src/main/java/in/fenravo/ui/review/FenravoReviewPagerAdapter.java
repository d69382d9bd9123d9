/*
 * Supplies review pages to a view pager, one fragment per item. Each fragment is built on first
 * request from the item at that position and kept in a list indexed by position, so later requests
 * for the same position reuse it. setItems swaps the data and drops every cached fragment.
 * getCount follows the item list and is zero until items are set.
 */
package in.fenravo.ui.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;

import java.util.ArrayList;
import java.util.List;

public class FenravoReviewPagerAdapter extends FragmentStatePagerAdapter {
    private List<FenravoItem> items;
    private List<FenravoReviewFragment> fragments = new ArrayList<>();

    public FenravoReviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Clearing the cache makes each position build a fresh fragment from the new list on its next
     * request.
     */
    public void setItems(List<FenravoItem> items) {
        this.items = items;
        fragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d((Object) ("getItem position:" + position + " mFragments size:" + fragments.size()));
        FenravoReviewFragment fragment;
        // The list index equals the position; slots for positions not yet requested hold null.
        if (fragments.size() > position && fragments.get(position) != null) {
            fragment = fragments.get(position);
        } else {
            fragment = FenravoReviewFragment.newInstance(items.get(position), position);
            // Pads with null slots so set() has a valid index. For example, with size 1 and
            // position 3, three nulls are added (indices 1 to 3), then index 3 is set.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public List<FenravoReviewFragment> getFragments() {
        return fragments;
    }
}
