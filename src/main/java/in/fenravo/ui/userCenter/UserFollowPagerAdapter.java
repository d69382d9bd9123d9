/*
 * Supplies one UserFollowFragment per tab to a ViewPager. The constructor collects any
 * UserFollowFragment instances the FragmentManager already holds. updateTabs converts the entity
 * tabs and rebuilds the fragment list: it reuses a held fragment whose tab is equal and otherwise
 * creates one for followId. Page count and pages come from the fragment list and titles from the
 * tab list.
 */
package in.fenravo.ui.userCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;

public class UserFollowPagerAdapter extends FragmentPagerAdapter {

  private List<FenravoHomeTab> tabs;
  private List<UserFollowFragment> fragments;
  private int followId;

  public UserFollowPagerAdapter(FragmentManager fm, int followId) {
    super(fm);
    tabs = new ArrayList<>();
    fragments = new ArrayList<>();

    if (fm.getFragments() != null) {
      for (Fragment f : fm.getFragments()) {
        if (f instanceof UserFollowFragment) {
          fragments.add((UserFollowFragment) f);
        }
      }
      Logger.i("size in:" + fm.getFragments().size() + ", fenravo:" + fragments.size());
    }
    this.followId = followId;
  }

  public void updateTabs(List<Tab> tabList) {
    // Locking on the adapter makes concurrent updateTabs calls clear and refill the tabs, and
    // replace the fragments, one call at a time.
    synchronized (this) {
      tabs.clear();
      int len = tabList.size();
      for (int i = 0; i < len; i++) {
        tabs.add(FenravoHomeTab.fromEntity(tabList.get(i)));
      }
      refreshFragments();
    }
  }

  private void refreshFragments() {
    // An empty tab list keeps the previous fragments and page count, although the tabs were just
    // cleared, so getPageTitle then returns null for every page.
    if (tabs != null && !tabs.isEmpty()) {
      List<UserFollowFragment> newFragments = new ArrayList<>();
      for (FenravoHomeTab type : tabs) {
        UserFollowFragment f = null;
        // reuse a fragment the FragmentManager already restored for this tab
        if (fragments.size() > 0) {
          for (UserFollowFragment f2 : fragments) {
            // Reuse depends on FenravoHomeTab.equals. A tab that compares unequal gets a new
            // fragment.
            if (f2.getHomeTab().equals(type)) {
              f = f2;
              Logger.i("use same FenravoHomeTab:" + type);
              break;
            }
          }
        }
        if (f == null) {
          Logger.i("create FenravoHomeTab:" + type + " followId:" + followId);
          f = UserFollowFragment.newInstance(followId, type);
        }
        newFragments.add(f);
      }
      // Held fragments that no tab matched are dropped here, and the new list's order follows the
      // tab order.
      fragments = newFragments;
      Logger.i("setFragments, fenravoTypes:" + tabs + ", fenravoFragments:" + fragments);
      notifyDataSetChanged();
    }
  }

  @Override public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override public int getCount() {
    return fragments.size();
  }

  @Override public CharSequence getPageTitle(int position) {
    // The guard covers the case where tabs and fragments differ in size, such as the empty-update
    // case in refreshFragments.
    return this.tabs.size() > position ? this.tabs.get(position).name : null;
  }
}
