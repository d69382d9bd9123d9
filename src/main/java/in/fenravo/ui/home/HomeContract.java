/*
 * Declares the contracts between the home presenter, its repository and the tab list views. The
 * file holds only declarations, so behaviour lives in the implementations. Repository methods that
 * return an Observable deliver results asynchronously through RxJava, while the rest return their
 * values directly. Presenter request methods return void, so any results must reach the view
 * through HomeListView methods.
 */
package in.fenravo.ui.home;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;

import java.util.List;

import rx.Observable;

/**
 * Groups the interfaces for the home screen: the presenter, its data repository and the per-tab
 * list view.
 */
public class HomeContract {
    /**
     * Extends CallbackHost. Methods such as requestRecommendIds return nothing, while
     * getCachedRecommendIds returns the ids straight away.
     */
    public interface HomePresenter extends CallbackHost {
        void requestRecommendItem(int recommendId, int place, int startIndex);

        void loadLocalRecommendIds(int tabId, int type);

        void requestItemsByIds(List<Integer> ids, int type, boolean refresh);

        void loadInitialItems();

        void removeItem(int tabId, FenravoItem item);

        void postUserAction(FenravoItem item, int action);

        void requestRecommendIds(int tabId, int type);

        List<Integer> getCachedRecommendIds(int tabId, int type);

        void requestPullDownItems();

        void requestPullUpItems();
    }

    /**
     * Mixes asynchronous fetches (fetchIds, fetchItem, fetchMoreItems and others returning an
     * Observable) with direct reads and writes such as getIds, saveItems and clearTab.
     */
    public interface HomeRepository {
        List<Integer> getIds(int tabId, int type);
        List<FenravoItem> getLocalAds(String adId, int count, boolean isRefresh);
        List<Integer> getAdPositions(String adId);
        Observable<FenravoItem> fetchItem(int accountId, int recommendId);
        Observable<List<Integer>> fetchIds(int tabId, int count);

        void saveReadIds(int tabId, int type, List<Integer> result);
        /**
         * Takes the tab, the user, a reference item and a limit, and emits the resulting item
         * list.
         */
        Observable<List<FenravoItem>> fetchMoreItems(FenravoHomeTab tab, UserInfo userInfo, FenravoItem refreshItem, int initLimit);
        Observable<List<Integer>> loadLocalRecommendIds(int tabId, int type);
        FenravoItem getItem(int tabId);
        void cacheItems(int tabId, List<FenravoItem> newItems);
        void clearTab(int tabId);
        void removeItem(int tabId, FenravoItem item);
        void saveItems(int tabId, List<FenravoItem> items);

        /**
         * Unlike loadLocalRecommendIds and fetchIds, this fetch returns items rather than ids.
         */
        Observable<List<FenravoItem>> fetchItemsByIds(int tabId, int type, String ids);
        Observable<List<FenravoItem>> fetchTabItems(FenravoHomeTab tab);

        void markRead(FenravoItem item);

       //card
        Observable<List<FenravoItem>> fetchRecommendItems(FenravoHomeTab tab, UserInfo userInfo, FenravoItem cursor, int maxCount);

        /**
         * Looks up a single item by fenravoId, while getItem takes a tab id.
         */
        FenravoItem getCachedItem(int fenravoId);
    }

    /**
     * Implemented per tab. getTab identifies which tab a call concerns.
     */
    public interface HomeListView extends LifecycleListener {
        void showNetworkUnavailable();

        void addItem(FenravoItem item, int position);
        void onActionResult(FenravoItem item, int action, boolean isSuccess);
        void showRecommendIds(List<Integer> ids, int type);
        void appendItems(List<FenravoItem> items, int count);
        void showLocalItems(List<FenravoItem> items);
        void setRefreshing(boolean remote);
        void setLoadingMore(boolean remote);

        int getCurrentPage();

        int getPageSize();
        FenravoHomeTab getTab();

        void onLoadComplete();
        void removeReadItems();
        void onLoadFailed();

        /**
         * Takes parallel lists of items and placements plus a flag, the same shape as
         * FenravoItemAdapter.insertItems.
         */
        void insertItemsAt(List<FenravoItem> items2, int[] placements, boolean fenravoOrAd);

        /**
         * Unlike insertItemsAt, this takes a count instead of explicit placements.
         */
        void insertItems(List<FenravoItem> items2, int limit);
    }
}
