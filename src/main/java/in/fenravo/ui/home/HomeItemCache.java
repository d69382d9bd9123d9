/*
 * Keeps one shared, in-memory store for the home screen: a list of items for each tab, and lists
 * of recommended ids for each tab, split into normal and hot. Items come from the app's data store
 * as RxJava Observables. saveItems adds items at the front of a tab's list and cacheItems adds
 * them at the end; getItem reads the first item and getCachedItem the last. Recommended ids flow
 * from fetchIds or loadLocalRecommendIds into cacheRecommendIds, are read back with getIds and are
 * removed with saveReadIds. For hot ids, saveReadIds also records them as shown, and fetchIds
 * later drops shown ids from its results.
 */
package in.fenravo.ui.home;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;
import com.alsatec.fineadsdk.f.FineAdEntity;
import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.Counters;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RecommendItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.RecommendConfig;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;

public class HomeItemCache implements HomeContract.HomeRepository {
    /**
     * Created on the first call to getInstance and reused from then on.
     */
    private static HomeItemCache instance;

    /**
     * Maps a tab id to its cached items; fetchTabItems removes a tab's entry before it sends a new
     * request for that tab.
     */
    private SparseArray<List<FenravoItem>> tabItems = new SparseArray<>();
    /**
     * Filled only by markRead.
     */
    private List<FenravoItem> localItems = new ArrayList<>();

    private SparseArray<CopyOnWriteArrayList<Integer>> recommendIds = new SparseArray<>(); // tabId -> [recommendId]
    private SparseArray<CopyOnWriteArrayList<Integer>> hotRecommendIds = new SparseArray<>(); // tabId -> [hot-recommendId]
    /**
     * Filled by saveReadIds for type 1 and read by fetchIds to filter its results; nothing in this
     * class removes entries.
     */
    private SparseArray<List<Integer>> shownHotIds = new SparseArray<>(); // tabId -> [hot-ids]

    private List<RecommendConfig> cachedEntities = new ArrayList<>();

    private List<OnDataChangedListener> dataListeners = new ArrayList<>();

    private boolean useMockData = false;

    private HomeItemCache() {
        tabItems.clear();
        localItems.clear();
    }

    /**
     * Synchronized so that two threads calling this at the same time for the first time still get
     * a single instance.
     */
    public static synchronized HomeItemCache getInstance() {
        if (instance == null) {
            instance = new HomeItemCache();
        }

        return instance;
    }

    /**
     * Returns the list held in the map, not a copy, so the caller sees later additions; returns
     * null when the tab has no entry.
     */
    public List<FenravoItem> getTabItems(int tabId) {
        return tabItems.get(tabId);
    }


    /**
     * Prepends items to the tab's cached list.
     *
     * @param tabId  tabId
     * @param injoys fenravoItem
     */
    @Override
    public void saveItems(int tabId, List<FenravoItem> injoys) {
        // Locks the same monitor as cacheItems, cacheRecommendIds, getIds and saveReadIds, so
        // changes to the shared lists do not interleave.
        synchronized (this) {
            Logger.d("tab : " + tabId + " header fenravoItem : " + injoys.size());

            List<FenravoItem> total = tabItems.get(tabId);
            if (total == null) {
                total = new ArrayList<>();
                tabItems.put(tabId, total);
            }

            // Inserting at index 0 keeps the order of the new batch: cached [5,6] plus new [1,2]
            // gives [1,2,5,6].
            total.addAll(0, injoys);

            logTabItems(tabId, tabItems.get(tabId));
        }
    }

    /**
     * Appends items to the tab's cached list.
     *
     * @param tabId  tabId
     * @param injoys fenravoItem
     */
    @Override
    public void cacheItems(int tabId, List<FenravoItem> injoys) {
        synchronized (this) {
            Logger.d("tab : " + tabId + " footer fenravoItem : " + injoys.size());

            List<FenravoItem> total = tabItems.get(tabId);
            if (total == null) {
                total = new ArrayList<>();
                tabItems.put(tabId, total);
            }

            // Appending keeps the existing order: cached [5,6] plus new [7,8] gives [5,6,7,8].
            total.addAll(injoys);

            logTabItems(tabId, tabItems.get(tabId));
        }
    }

    /**
     * Builds a line such as "tab 3 ,5,6" for tab 3 holding ids 5 and 6; every id, the first
     * included, is preceded by a comma.
     */
    private void logTabItems(int tabId, List<FenravoItem> injoys) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("tab ").append(tabId).append(' ');
        for (FenravoItem fenravo : injoys) {
            buffer.append(',').append(fenravo.fenravoId);
        }
        Logger.d(buffer.toString());
    }

    /**
     * Always fetch FenravoItem from List 0.
     *
     * @param tabId tabId
     * @return fenravoItem
     */
    @Override
    public FenravoItem getItem(int tabId) {
        // Reads without the lock and without removing anything, so repeated calls return the same
        // first item until the list changes.
        List<FenravoItem> total = tabItems.get(tabId);
        FenravoItem fenravo = null;
        if (null != total && !total.isEmpty()) {
            fenravo = total.get(0);
        }

        Logger.d("tab : " + tabId + " fenravoItem : " + fenravo);

        return fenravo;
    }

    /**
     * @param tabId tabId
     * @return fenravoItem from last index.
     */
    @Override
    public FenravoItem getCachedItem(int tabId) {
        List<FenravoItem> total = tabItems.get(tabId);
        FenravoItem fenravo = null;
        if (null != total && !total.isEmpty()) {
            // Takes the last item, which is the newest one appended by cacheItems.
            fenravo = total.get(total.size() - 1);
        }

        Logger.d("tab : " + tabId + " fenravoItem : " + fenravo);

        return fenravo;
    }

    /**
     * Scans every tab in ascending key order. The break leaves only the inner loop, so when
     * several tabs hold the id, the match in the last tab scanned wins. When no tab holds the id,
     * the placeholder from createPlaceholderItem is returned.
     */
    public FenravoItem findItemById(int fenravoItemId) {
        FenravoItem item = FenravoItem.createPlaceholderItem();
        int size = tabItems.size();
        List<FenravoItem> items;
        for (int i = 0; i < size; i++) {
            int index = tabItems.keyAt(i);
            items = tabItems.get(index);
            for (FenravoItem fenravoItem : items) {
                if (fenravoItem.fenravoId == fenravoItemId) {
                    item = fenravoItem;
                    break;
                }
            }
        }

        Logger.d("getFenravoItem id:" + fenravoItemId + " item:" + item);

        return item;
    }

    public Observable<FenravoItem> requestItemDetail(UserInfo user, int fenravoItemId) {
        // A null user is sent as account id 0.
        int userId = user == null ? 0 : Integer.valueOf(user.getAccountId().intValue());
        Logger.d(String.format("params item userid = %s fenravoId = %s ", userId, fenravoItemId));
        return App.getInstance().getDataStore().requestJoke(userId, fenravoItemId) //
                .map(guanFangEntity -> FenravoItem.fromJokeEntity(guanFangEntity));
    }

    @Override
    public void clearTab(int tabId) {
        // Affects only the in-memory map; the data store is not touched.
        tabItems.remove(tabId);
    }

    @Override
    public Observable<List<FenravoItem>> fetchTabItems(FenravoHomeTab tab) {
        Observable<List<FenravoItem>> items;
        if (useMockData) {
            items = createMockItems();
        } else {
            if (tab != null) {
                // The clear happens when fetchTabItems is called, not when the Observable is
                // subscribed, so the tab stays empty until the caller stores the result. A null
                // tab is requested as id "-1".
                clearTab(tab.tabId);
            }

            int mTabId = tab == null ? -1 : tab.tabId;

            items = App.getInstance().getDataStore().requestTabJokes(String.valueOf(mTabId)) //
                    .map(guanFangEntities -> {
                        Logger.d("request jokes size = " + guanFangEntities.size());
                        List<FenravoItem> injoys = new ArrayList<>();
                        FenravoItem fenravoItem;
                        for (int i = 0, length = guanFangEntities.size(); i < length; i++) {
                            fenravoItem = FenravoItem.fromJokeEntity(guanFangEntities.get(i));
                            if (fenravoItem != null) {
                                injoys.add(fenravoItem);
                            }
                        }
                        return injoys;
                    });
        }

        return items;
    }

    @Override
    public void removeItem(int tabid, FenravoItem fenravoItem) {
        List<FenravoItem> items = tabItems.get(tabid);
        if (items != null) {
            // Removes by equals, and only the first match.
            items.remove(fenravoItem);
        }

        // The store is asked to remove the id even when the item was not in the in-memory list.
        int[] ids = new int[1];
        ids[0] = fenravoItem.fenravoId;
        App.getInstance().getDataStore().removeItems(tabid, ids);
    }

    @Override
    public List<FenravoItem> getLocalAds(String adId, int count, boolean isRefresh) {
        // Returns null rather than an empty list when the ad manager returns null; otherwise each
        // ad entity is wrapped in a FenravoADItem.
        List<FineAdEntity> fenravoADItemEntities = App.getInstance().getAdManager().getAds(adId, count, isRefresh);
        List<FenravoItem> items = null;
        Logger.d("requestLocalADFenravoItems adEntities:" + fenravoADItemEntities);
        if (fenravoADItemEntities != null) {
            items = new ArrayList<FenravoItem>();
            for (FineAdEntity entity : fenravoADItemEntities) {
                items.add(new FenravoADItem().bindAdEntity(entity));
            }
        }
        return items;
    }

    @Override
    public List<Integer> getAdPositions(String adId) {
        return App.getInstance().getAdManager().getAdPositions(adId);
    }

    @Override
    public Observable<List<FenravoItem>> fetchRecommendItems(FenravoHomeTab tab, UserInfo user, FenravoItem fenravoItem,
                                                           int pagesize) {
        Observable<List<FenravoItem>> items;
        if (useMockData) {
            items = createMockItems();
        } else {
            int tabId = tab == null ? -1 : tab.tabId;
            // A null tab, user or item is sent as -1, 0 and 0. This method sends action "down" and
            // fetchMoreItems sends "up"; the other parameters are built the same way.
            int userid = user == null ? 0 : user.getAccountId();
            int injoyid = fenravoItem == null ? 0 : fenravoItem.fenravoId;
            String action = "down";
            Logger.d(String.format("params tabid = %s userid = %s fenravoId = %s pageCount = %s action = %s", tabId,
                    userid, injoyid, pagesize, action));
            items = App.getInstance().getDataStore().requestPagedJokes(tabId, userid, injoyid, pagesize, action) //
                    .map(guanFangEntities -> {
                        Logger.d("request jokes size = " + guanFangEntities.size());
                        List<FenravoItem> injoys = new ArrayList<>();
                        FenravoItem item;
                        for (int i = 0, length = guanFangEntities.size(); i < length; i++) {
                            item = FenravoItem.fromJokeEntity(guanFangEntities.get(i));
                            if (item != null) {
                                injoys.add(item);
                            }
                        }
                        return injoys;
                    });
        }

        return items;
    }

    @Override
    public Observable<List<FenravoItem>> fetchMoreItems(FenravoHomeTab tab, UserInfo user, FenravoItem fenravoItem, int
            pagesize) {
        Observable<List<FenravoItem>> items;
        if (useMockData) {
            items = createMockItems();
        } else {
            int tabId = tab == null ? -1 : tab.tabId;
            int userid = user == null ? 0 : user.getAccountId();
            int injoyid = fenravoItem == null ? 0 : fenravoItem.fenravoId;
            // Uses the same defaults as fetchRecommendItems and differs only in the action string.
            String action = "up";

            Logger.d(String.format("params tabid = %s userid = %s fenravoId = %s pageCount = %s action = %s", tabId,
                    userid, injoyid, pagesize, action));

            items = App.getInstance().getDataStore().requestPagedJokes(tabId, userid, injoyid, pagesize, action) //
                    .map(guanFangEntities -> {
                        Logger.d("request jokes size = " + guanFangEntities.size());
                        List<FenravoItem> injoys = new ArrayList<>();
                        FenravoItem item;
                        for (int i = 0, length = guanFangEntities.size(); i < length; i++) {
                            item = FenravoItem.fromJokeEntity(guanFangEntities.get(i));
                            if (item != null) {
                                injoys.add(item);
                            }
                        }
                        return injoys;
                    });
        }

        return items;
    }

    @Override
    public Observable<List<Integer>> fetchIds(int tabId, final int action) {
        Logger.d("requestNetRecommendIdList tabId:" + tabId);

        // The caching below runs only when a result is emitted. Here action > 0 empties the normal
        // list and then stores into it (type 2), while action <= 0 appends to the hot list (type
        // 1). For example, action 1 replaces the normal ids of the tab, and action 0 adds to the
        // hot ids that are already there.
        return App.getInstance().getDataStore().requestRecommendIds(tabId, action) //
                .map(result -> {
                    if (action > 0) {
                        List<Integer> localIds = recommendIds.get(tabId);
                        if (localIds != null && localIds.size() > 0) {
                            localIds.clear();
                        }
                    }
                    List<Integer> hotIds = shownHotIds.get(tabId);
                    if (hotIds != null && hotIds.size() > 0) { // Remove shown hot id from result.
                        Logger.d("requestNetRecommendIdList remove shown hot ids...");
                        for (Integer hotId : hotIds) {
                            // hotId is an Integer, so this calls remove(Object), which removes the
                            // first equal value, not an index. For example, result [4,7,4] with
                            // shown ids [4] becomes [7,4]. The list returned by the store must
                            // allow changes.
                            if (result.contains(hotId)) {
                                result.remove(hotId);
                            }
                        }
                    }
                    Logger.d("requestNetRecommendIdList size:" + result.size());
                    //cache results.
                    int type = action > 0 ? 2 : 1;
                    cacheRecommendIds(tabId, type, result);
                    return result;
                });
    }

    @Override
    public Observable<List<FenravoItem>> fetchItemsByIds(int tabId, int type, String ids) {
        // The account is read from SocialManager2 at the time of the call, not at subscription.
        int userid = SocialManager2.getInstance().getAccountId();

        return App.getInstance().getDataStore().requestJokesByIds(tabId, type, userid, ids) //
                .map(entities -> {
                    Logger.d("request jokes by Id, size = " + entities.size());
                    List<FenravoItem> items = new ArrayList<>();
                    FenravoItem fenravoItem;
                    for (int i = 0, length = entities.size(); i < length; i++) {
                        fenravoItem = FenravoItem.fromJokeEntity(entities.get(i));
                        if (fenravoItem != null) {
                            items.add(fenravoItem);
                        }
                    }
                    return items;
                });
    }

    /**
     * Both maps are keyed by tab id. Type 1 selects the hot list,
     * any other value the normal list. Ids are appended without removing duplicates.
     */
    void cacheRecommendIds(int tabId, int type, List<Integer> result) {
        synchronized (this) {
            CopyOnWriteArrayList<Integer> localIds;
            if (type == 1) { // hot
                localIds = hotRecommendIds.get(tabId);
            } else {
                localIds = recommendIds.get(tabId);
            }
            if (localIds == null) {
                localIds = new CopyOnWriteArrayList<Integer>();
                if (type == 1) { // hot
                    hotRecommendIds.put(tabId, localIds);
                } else {
                    recommendIds.put(tabId, localIds);
                }
            }
            localIds.addAll(result);
        }
    }

    @Override
    public List<Integer> getIds(int tabId, int type) {
        Logger.d("getCacheRecommendIdList tabId: " + tabId);
        synchronized (this) {
            CopyOnWriteArrayList<Integer> cachedIds = null;
            if (type == 1) { // hot
                cachedIds = hotRecommendIds.get(tabId);
            } else {
                cachedIds = recommendIds.get(tabId);
            }
            // Returns the live list, or null when nothing has been cached for that tab and type.
            return cachedIds;
        }
    }

    @Override
    public Observable<List<Integer>> loadLocalRecommendIds(int tabId, final int type) {
        // Type 1 fills the hot list and anything else the normal list.
        return App.getInstance().getDataStore().queryLocalRecommendIds(tabId, type) //
                .map(counters -> {
                    List<Integer> localIds = new ArrayList<>();

                    // Current time in seconds since the epoch, compared with each counter's valid
                    // time.
                    int time = (int) (System.currentTimeMillis() / 1000);
                    int expiredCount = 0;
                    Logger.d("requestLocalRecommendIdList: " + String.valueOf(counters));

                    if (counters != null) {
                        for (Counters counter : counters) {
                            // Valid and expired ids are both returned. The tenth expired id ends
                            // the loop, so any ids after it are skipped. For example, counters
                            // [valid, 10 expired, valid] give 11 ids and leave out the last valid
                            // one.
                            if (counter.getValidTime() >= time) { // Add vaild id.
                                localIds.add(counter.getFenravoId());
                            } else { // Delete expired id after usage.
                                localIds.add(counter.getFenravoId());
                                expiredCount += 1;
                                if (expiredCount >= 10) { // Use a maximum of 10.
                                    break;
                                }
                            }
                        }
                    }
                    // Appends to whatever is already cached for this tab and type, so ids loaded
                    // twice appear twice.
                    cacheRecommendIds(tabId, type, localIds);

                    Logger.d("requestLocalRecommendIdList expiredNum: " + expiredCount);
                    if (expiredCount > 0) {
                        // Asks the store to delete all expired ids of this tab and type once at
                        // least one expired id was seen, including any past the limit of 10.
                        App.getInstance().getDataStore().deleteExpiredRecommendIds(tabId, type);
                    }

                    return localIds;
                });
    }

    @Override
    public void saveReadIds(int tabId, int type, List<Integer> readIds) {
        synchronized (this) {
            CopyOnWriteArrayList<Integer> localIds;
            if (type == 1) { // hot.
                localIds = hotRecommendIds.get(tabId);
                List<Integer> shownLocalIds = shownHotIds.get(tabId);
                if (shownLocalIds == null) {
                    shownLocalIds = new ArrayList<Integer>();
                    shownHotIds.put(tabId, shownLocalIds);
                }
                shownLocalIds.addAll(readIds);
            } else {
                localIds = recommendIds.get(tabId);
            }

            Logger.d("deleteUsedRecommendIds == size:" + localIds.size());
            // removeAll removes every occurrence of each read id, which also clears the duplicates
            // that cacheRecommendIds may have added.
            localIds.removeAll(readIds);
        }
    }

    @Override
    public Observable<FenravoItem> fetchItem(int accountId, int recommendId) {
        // A null entity is emitted as a null item, and any other entity is bound into a
        // RecommendItem.
        return App.getInstance().getDataStore().requestRecommendItem(accountId, recommendId) //
                .map(recommendEntity -> {
                    FenravoItem item = null;
                    if (recommendEntity != null) {
                        item = new RecommendItem().bindRecommendEntity(recommendEntity);
                    }
                    return item;
                });
    }

    /**
     * Nothing in this class notifies the registered listeners.
     */
    public void addListener(OnDataChangedListener onDataChangedListener) {
        dataListeners.add(onDataChangedListener);
    }

    public void removeListener(OnDataChangedListener onDataChangedListener) {
        dataListeners.remove(onDataChangedListener);
    }

    public List<RecommendConfig> getCachedEntities() {
        return cachedEntities;
    }

    /**
     * Passes the call through to the data store without changing the cache.
     */
    public Observable<ServerResponse> postComment(int accountId, int fenravoId, String content, int commentCount) {
        return App.getInstance().getDataStore().postComment(accountId, fenravoId, content, commentCount);
    }

    /**
     * Emits a single list of 10 sample items and then completes. It sleeps 100 ms per item on the
     * subscribing thread, about one second in all; an interrupt is printed and the loop goes on.
     */
    private Observable<List<FenravoItem>> createMockItems() {
        return Observable.create(new Observable.OnSubscribe<List<FenravoItem>>() {

            @Override
            public void call(Subscriber<? super List<FenravoItem>> subscriber) {
                subscribeItems(subscriber);
            }

            public void subscribeItems(Subscriber<? super List<FenravoItem>> subscriber) {
                List<FenravoItem> items = new ArrayList<FenravoItem>();
                for (int i = 0; i < 10; i++) {
                    items.add(FenravoItem.createSampleItem());
                    try { // 模拟步进加载.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                subscriber.onNext(items);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Declares no methods.
     */
    public interface OnDataChangedListener {
    }

    @Override
    public void markRead(FenravoItem item) {
        // Not synchronized and does not skip duplicates; the same item added twice appears twice.
        localItems.add(item);
    }
}
