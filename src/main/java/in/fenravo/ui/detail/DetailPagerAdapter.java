/*
 * Pager adapter that copies a list of FenravoItems from one of several caches, chosen by listType,
 * and builds one detail fragment per item. As the pager changes page it records the primary and
 * previous fragments. The host announces the page it expects with setPendingFenravoId and reports
 * where it landed with setPositionState. When the two ids match and a refresh is pending,
 * setPrimaryItem asks that fragment to update its card layout. listType -100 marks the single-item
 * mode set up by showSingleItem.
 */
package in.fenravo.ui.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.ui.label.LabelRepository;
import in.fenravo.ui.search.FenravoItemCache;
import in.fenravo.ui.userCenter.FenravoItemsRepositoryImpl;
import in.fenravo.ui.userCollect.CollectionModelImpl;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts at -1, which loadItems sends to LabelRepository; getItem compares it with -100 to
     * choose the fragment class.
     */
    private int listType;
    private List<FenravoItem> items;
    private int pendingFenravoId;//假定将会切换的fenravoId
    private int currentFenravoId;//实际切换到的fenravoId
    private boolean needsRefresh;

    private Fragment currentFragment;
    private Fragment previousFragment;

    public DetailPagerAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>();
        listType = -1;
        items.clear();
    }

    /**
     * Copies into a new list, so adding to or removing from the source cache later does not change
     * the page count. A null list keeps the old items but still notifies the pager.
     */
    private void setItems(List<FenravoItem> list) {
        if (list != null) {
            ArrayList<FenravoItem> itemList = new ArrayList<>();
            for (FenravoItem joke : list) {
                itemList.add(joke);
            }

            items.clear();
            items = itemList;
        }
        notifyDataSetChanged();
    }

    /**
     * tabItem is passed to the label, user-center and collection sources; the search cache ignores
     * it, and the home cache is keyed by listType alone.
     */
    public void loadItems(int listType, int tabItem) {
        this.listType = listType;
        if (listType == -101
                || listType == -109
                || listType == -110
                || listType == 6
                || listType == -1) {
            setItems(LabelRepository.getInstance().getItemList(tabItem, listType));
        } else if (listType == -102) {
            setItems(FenravoItemsRepositoryImpl.getInstance().filterVisibleItems(tabItem));
        } else if (listType == -105) {
            setItems(CollectionModelImpl.getInstance().getCachedItems(tabItem));
        } else if (listType == -108) {
            setItems(FenravoItemCache.getInstance().getItems());
        } else {
            setItems(HomeItemCache.getInstance().getTabItems(listType));
        }
    }

    //展示单条InjoyItem
    public void showSingleItem(int fenravoId) {
        // -100 makes getItem build FenravoItemDetailFragment, which needs only the id.
        listType = -100;
        ArrayList<FenravoItem> list = new ArrayList<>();
        FenravoItem item = new FenravoItem();
        item.fenravoId = fenravoId;
        list.add(item);
        setItems(list);
    }



    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public FenravoItem getFenravoItem(int position) {
        Logger.i("getFenravoItem, size:" + items.size() + ", position:" + position);
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }


    @Override
    public Fragment getItem(int position) {
        if (listType == -100) {
            return FenravoItemDetailFragment.newInstance(items.get(position).fenravoId);
        } else {
            return FenravoDetailFragment.newInstance(listType, items.get(position));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // If this is called again for the same page, previousFragment ends up equal to
        // currentFragment.
        previousFragment = currentFragment;
        currentFragment = (Fragment) object;

        // Refreshes only when the page landed on is the one announced by setPendingFenravoId. The
        // flag stays set until updateCardLayout succeeds, so a failed refresh is tried again on a
        // later call.
        if (needsRefresh && currentFenravoId == pendingFenravoId) {
            //需要刷新且即将展示的Fragment是页面切换时没有可见的Fragment, 于是进行刷新
            if (object instanceof FenravoDetailFragment) {
                if ((((FenravoDetailFragment) currentFragment).updateCardLayout(currentFenravoId))) {
                    //成功更新之后重置刷新Flag
                    needsRefresh = false;
                }
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment getPreviousFragment() {
        return previousFragment;
    }

    //设置下一次假定需要切换到的fenravoId
    public void setPendingFenravoId(int pendingFenravoId) {
        this.pendingFenravoId = pendingFenravoId;
    }

    /**
     * A true needsRefresh together with a fenravoId equal to the pending id triggers the refresh
     * on the next setPrimaryItem call.
     */
    public void setPositionState(int fenravoId, boolean needsRefresh) {
        this.currentFenravoId = fenravoId;
        this.needsRefresh = needsRefresh;
    }

}
