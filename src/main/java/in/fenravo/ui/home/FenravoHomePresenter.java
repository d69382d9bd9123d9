/*
 * Drives one home tab's item list. It loads stored items, fetches newer items on pull-down and
 * further items on pull-up, fetches recommendation id lists and items by id, and posts votes. Each
 * fetch runs through a delay of timeoutSeconds and then moves to the main thread. The returned
 * batch goes through insertAdsIntoList before the view gets it. The view and model references are
 * shared by all the asynchronous callbacks, and clearCallbacks sets both to null, so most
 * callbacks check them again before using them.
 */
package in.fenravo.ui.home;

import com.orhanobut.logger.Logger;
import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FenravoHomePresenter implements HomeContract.HomePresenter {
    /**
     * Replaced by addListener and set to null by clearCallbacks, so a callback that arrives later
     * may find it null.
     */
    private HomeContract.HomeListView view;
    /**
     * Replaced by addTask and set to null by clearCallbacks; the repository behind every fetch,
     * cache and ad lookup.
     */
    private HomeContract.HomeRepository model;

    /**
     * Seconds by which the fetch chains in loadLocalItems, requestPullDownItems and
     * requestPullUpItems hold results before they reach the main thread; at 0 they pass through
     * with no wait.
     */
    private int timeoutSeconds = 0;

    /**
     * Maps an ad id to its ascending list of insertion indices, filled by getCachedPositions.
     */
    private HashMap<String, List<Integer>> positionCache = new HashMap<>();

    /**
     * Holds the startPos of the last batch ad load whose ad id the ad manager reports as having a
     * fixed start.
     */
    private int adStartPosition = 0;

    public FenravoHomePresenter(HomeContract.HomeListView view, HomeContract.HomeRepository model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener of any other type is ignored, and the current view stays in place.
        if (listener instanceof HomeContract.HomeListView) {
            view = (HomeContract.HomeListView) listener;
        }
    }

    @Override
    public void addTask(Task task) {
        // Only a HomeRepository replaces the model; any other task leaves it unchanged.
        if (task instanceof HomeContract.HomeRepository) {
            model = (HomeContract.HomeRepository) task;
        }
    }

    @Override
    public void clearCallbacks() {
        // The tab is read before view is set to null because the model needs its tabId. If view is
        // already null, no tab data is cleared.
        FenravoHomeTab tab = null;
        if (view != null) {
            tab = view.getTab();
            view.onCallbacksCleared();
        }
        view = null;
        if (model != null && tab != null) {
            model.clearTab(tab.tabId);
        }
        model = null;
    }

    @Override
    public void loadInitialItems() {
        // Initial loading is the same as a local load; nothing is fetched from the network here.
        Logger.d((Object) "initFenravoItems");
        loadLocalItems();
    }

    /**
     * Lookup order is memory, then the repository, then AppConstants.defaultAdPositions.
     * Whatever is found, including the default, is stored under adId, so the repository is asked
     * at most once per id while this presenter lives.
     */
    private List<Integer> getCachedPositions(String adId) {
        List<Integer> positions = positionCache.get(adId);
        if (positions == null) {
            positions = model.getAdPositions(adId);
        }
        if (positions == null) {
            positions = AppConstants.defaultAdPositions;
        }
        positionCache.put(adId, positions);
        return positions;
    }

    public void insertAdsIntoList(List<FenravoItem> list, int tabId, int currentPage, boolean isRefresh) {
        int n = list.size();
        if (n == 0) {
            Logger.d((Object) "not fenravo item!");
            return;
        }
        // ad id for the tab
        String adId = AppConstants.adIdsByTab.get(tabId);

        List<Integer> positions = getCachedPositions(adId);

        // With positions [3, 8, 15] and 10 items: 10 >= 3 takes 3, then 11 >= 8 takes 8, then 12
        // >= 15 fails and the loop stops. Two ads are assigned, and no later position is tried
        // after the first one that does not fit.
        List<Integer> assignedPositions = new ArrayList<Integer>();
        // take ad positions in order while they still fit into the grown list
        for (int i = 0; i < positions.size() && n + i >= positions.get(i); i++) {
            assignedPositions.add(positions.get(i));
        }
        int len = assignedPositions.size();
        if (len < 1) {
            Logger.d((Object) "not find ads position");
            return;
        }

        Logger.d((Object) ("addAdsToFenravoItemList adId:" + adId + " positions len:" + len));
        // Asks for len ready-made ads; the list returned may hold fewer.
        List<FenravoItem> items = model.getLocalAds(adId, len, isRefresh);
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                FenravoItem item = items.get(i);
                // Ads are inserted in ascending order, so each index already counts the ads placed
                // before it. The caller's list is changed in place and then handed to the view.
                list.add(assignedPositions.get(i), item);
            }
        } else {
            // With nothing cached, ads are fetched asynchronously and go into the view later, not
            // into this list. Ids whose network loads several ads at once load as one batch. Other
            // ids load one ad per position, offset by currentPage so the index matches the view's
            // whole list rather than this page.
            if (App.getInstance().getAdManager().isMultiAdLoad(adId)) {
                subscribeADFenravoItems(adId, assignedPositions, currentPage);
            } else {
                for (int i = 0; i < len; i++) {
                    // With currentPage 20 and assigned position 3, the ad is requested for index
                    // 23.
                    subscribeADFenravoItem(adId, currentPage + assignedPositions.get(i));
                }
            }
        }
    }

    public void loadLocalItems() {
        // Nothing is shown or fetched once clearCallbacks has run.
        if (view == null || model == null) {
            return;
        }
        view.setRefreshing(true);
        FenravoHomeTab tab = view.getTab();

        // Each emitted list goes to handleItems. Completion or error clears the refreshing flag,
        // tells the view the outcome, and unsubscribes this subscriber.
        model.fetchTabItems(tab)
                .delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "Local");
                        if (view != null) {
                            view.setRefreshing(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("Local error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.setRefreshing(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) "onNext request Local FenravoItem");
                        if (items == null || view == null || model == null) {
                            return;
                        }

                        // The batch is cached before insertAdsIntoList adds ad items to the same
                        // list object. It is shown after the ads are in place, with page offset 0
                        // because a local load starts the list.
                        model.cacheItems(view.getTab().tabId, items);
                        insertAdsIntoList(items, view.getTab().tabId, 0, true);
                        view.showLocalItems(items);
                    }
                });
    }

    @Override
    public void requestPullDownItems() {
        if (view == null || model == null) {
            return;
        }

        // When the view is not ready, only the network-unavailable notice is shown and no request
        // is made.
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }

        view.setLoadingMore(true);

        FenravoHomeTab tab = view.getTab();

        // The item stored for the tab is passed as the reference item for the fetch. An empty
        // FenravoItem stands in when there is none, so the fetch never gets null.
        FenravoItem item = model.getItem(tab.tabId);
        if (item == null) {
            item = new FenravoItem();
        }
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();

        // Pull-down results go in at the top through view.insertItems, not appended.
        model.fetchRecommendItems(tab, userInfo, item, view.getPageSize())
                .delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "PullDown");
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("PullDown error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("request PullDown FenravoItem size = " + items.size()));
                        if (view == null || model == null) {
                            return;
                        }

                        model.saveItems(view.getTab().tabId, items);
                        // len is the count of fetched items, taken before the loading item and the
                        // ads enlarge the list. With 10 fetched, one loading item and two ads,
                        // insertItems gets a list of 13 with len 10.
                        int len = items.size();

                        // Tab id -1 never gets the trailing loading item, and neither does an
                        // empty batch.
                        if (len > 0 && view.getTab().tabId != -1) {
                            items.add(items.size(), FenravoItem.createLoadingItem(true));
                        }

                        insertAdsIntoList(items, view.getTab().tabId, 0, true);
                        // Read items are removed only when new items arrived, so an empty
                        // pull-down leaves the list unchanged.
                        if (len > 0) {
                            view.removeReadItems();
                        }
                        view.insertItems(items, len);
                    }
                });
    }

    @Override
    public void requestPullUpItems() {
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }

        view.setLoadingMore(true);

        FenravoHomeTab tab = view.getTab();

        // Unlike pull-down, the reference item comes from getCachedItem, the cache that pull-up
        // and local loads write with cacheItems.
        FenravoItem item = model.getCachedItem(tab.tabId);
        if (item == null) {
            item = new FenravoItem();
        }

        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();

        model.fetchMoreItems(tab, userInfo, item, view.getPageSize())
                .delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "PullUp");
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("PullUp error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.setLoadingMore(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("request PullUp FenravoItem size = " + items.size()));
                        if (view == null || model == null) {
                            return;
                        }

                        // The current page is read here so that ads loaded later land at absolute
                        // indices in the view's whole list.
                        int currentPage = view.getCurrentPage();
                        int len = items.size();

                        model.cacheItems(view.getTab().tabId, items);
                        insertAdsIntoList(items, view.getTab().tabId, currentPage, true);
                        // Pull-up results are appended. len is again the count before ads were
                        // added.
                        view.appendItems(items, len);
                    }
                });
    }

    @Override
    public void requestRecommendIds(int tabId, int type) {
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        int accountId;
        // Type 1 uses -1 for a third-party login and 0 otherwise. Every other type uses the
        // logged-in account id.
        if (type == 1) {
            if (SocialManager2.getInstance().isThirdPartyLogin()) {
                accountId = -1;
            } else {
                accountId = 0;
            }
        } else {
            accountId = SocialManager2.getInstance().getAccountId();
        }
        Logger.d((Object) ("requestNetRecommendIdList tabId:" + tabId + " type:" + type));

        // This chain has no delay. Completion does nothing, and errors only log unless type is 1.
        model.fetchIds(tabId, accountId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<Integer>>() {
                @Override
                public void onNext(List<Integer> recommendIds) {
                    handleIds(recommendIds);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.e("onError:" + e);
                    // For type 1, a failed id request falls back to an ordinary pull-down fetch.
                    // Other types leave the view as it was.
                    if (type == 1) {
                        Logger.d((Object) "fallback to request fenravo");
                        requestPullDownItems();
                    }
                }

                public void handleIds(List<Integer> recommendIds) {
                    if (view != null) {
                        view.showRecommendIds(recommendIds, type);
                    }
                }
            });
    }

    @Override
    public void requestItemsByIds(final List<Integer> ids, final int type, final boolean refresh) {
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        StringBuilder idsArray = new StringBuilder();
        // Joins the ids with commas, so [4, 7, 9] becomes "4,7,9" and an empty list becomes an
        // empty string.
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                idsArray.append(",");
            }
            idsArray.append(String.valueOf(ids.get(i)));
        }
        Logger.d((Object) ("subscribeFenravoItemsByIds: " + idsArray));

        // retry(1) subscribes to the source once more after a first error. Only a second error
        // reaches onError, which just logs.
        model.fetchItemsByIds(view.getTab().tabId, type, idsArray.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(1L)
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("onNext size:" + items.size()));
                        if (view == null || model == null) {
                            return;
                        }

                        int len = items.size();
                        int currentPage = view.getCurrentPage();

                        // All requested ids are saved as read for this type, whatever number of
                        // items came back.
                        model.saveReadIds(view.getTab().tabId, type, ids);

                        Logger.d((Object) ("onNext refresh:" + refresh));
                        // refresh puts the batch at the top and saves it with saveItems. Otherwise
                        // it is appended and stored with cacheItems, with ads offset by the
                        // current page.
                        if (refresh) {
                            model.saveItems(view.getTab().tabId, items);
                            // Here the loading item depends on currentPage being above 0, not on
                            // the tab id as in pull-down.
                            if (currentPage > 0 && len > 0) {
                                items.add(items.size(), FenravoItem.createLoadingItem(true));
                            }
                            insertAdsIntoList(items, view.getTab().tabId, 0, true);
                            view.insertItems(items, len);
                        } else {
                            model.cacheItems(view.getTab().tabId, items);
                            insertAdsIntoList(items, view.getTab().tabId, currentPage, true);
                            view.appendItems(items, len);
                        }
                    }
                });
    }

    @Override
    public void loadLocalRecommendIds(int tabId, int type) {
        if (view == null || model == null) {
            return;
        }
        Logger.d((Object) ("subscribeLocalRecommendIdList tabId:" + tabId + " type:" + type));

        // The ids from the local store are only logged; nothing is passed to the view or the
        // model.
        model.loadLocalRecommendIds(tabId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Integer>>() {
                    @Override
                    public void onNext(List<Integer> recommendIds) {
                        handleIds(recommendIds);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                    }

                    public void handleIds(List<Integer> recommendIds) {
                        Logger.d((Object) ("onNext:" + recommendIds.size()));
                    }
                });
    }

    /**
     * view.getPageSize() is the number of ids to hand out. With a count of 10 and 25 cached
     * ids, the first 10 are returned, and because 25 <= 30 more ids are requested with type 2.
     * With fewer than 10 cached ids, null is returned and a request is made. The returned list is
     * a subList view backed by the repository's list.
     */
    @Override
    public List<Integer> getCachedRecommendIds(int tabId, int type) {
        List<Integer> ids = model.getIds(tabId, type);
        Logger.d((Object) ("getCacheRecommendIdList: " + (ids != null ? ids.size() : 0)));
        List<Integer> inIds = null;
        if (ids != null && ids.size() >= view.getPageSize()) {
            inIds = ids.subList(0, view.getPageSize());
            // More ids are fetched while the cache can still serve this request, so the next
            // request is less likely to run short.
            if (ids.size() <= view.getPageSize() * 3) {
                requestRecommendIds(tabId, 2);
            }
        } else {
            requestRecommendIds(tabId, 2);
        }
        return inIds;
    }

    @Override
    public void postUserAction(final FenravoItem item, final int action) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        // Votes go through the app-wide data store, not the presenter's model.
        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // Without a logged-in user, the vote is sent with account id 0.
        int accountId = userInfo == null ? 0 : userInfo.getAccountId().intValue();
        dataStore.voteItem(accountId, item, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ServerResponse>() {
                    @Override
                    public void call(ServerResponse response) {
                        Logger.d(Integer.valueOf(response.getStatus()));
                        // Any status other than 1, and any error, calls onActionResult with
                        // false for the same item and action.
                        if (response.getStatus() != 1 && view != null) {
                            view.onActionResult(item, action, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable, "");
                        if (view != null) {
                            view.onActionResult(item, action, false);
                        }
                    }
                });
    }

    public void subscribeADFenravoItem(final String adId, final int position) {
        Logger.d((Object) ("subscribeADFenravoItem position: " + position));
        // The ready check comes before the ad-enabled check. A view that is not ready shows the
        // network notice even for a disabled ad id.
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        if (!App.getInstance().getAdManager().isAdEnabled(adId)) {
            return;
        }
        // A load error is only logged, and no placeholder is inserted.
        App.getInstance().getAdManager().loadAd(adId, new com.alsatec.fineadsdk.callback.AdCallback() {
            @Override
            public void onAdError(com.alsatec.fineadsdk.f.FineAdEntity entity, com.alsatec.fineadsdk.f.FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);
            }

            @Override
            public void onAdLoaded(com.alsatec.fineadsdk.f.FineAdEntity entity) {
                Logger.d((Object) "onFineAdLoadSuccess");
                // A view cleared while the ad loaded, or a null entity, drops the ad.
                if (view == null || entity == null) {
                    return;
                }
                List<FenravoItem> items = new ArrayList<FenravoItem>();
                items.add(new FenravoADItem().bindAdEntity(entity));
                // The single ad is inserted at its absolute index in the view's list. It is marked
                // shown only after that insertion.
                view.insertItemsAt(items, new int[]{position}, true);
                App.getInstance().getAdManager().markAdShown(adId, entity);
            }
        });
    }

    public void subscribeADFenravoItems(final String adId, final List<Integer> positions, final int startPos) {
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        if (!App.getInstance().getAdManager().isAdEnabled(adId)) {
            return;
        }
        // startPos is stored only for ad ids with a fixed start; for others adStartPosition keeps
        // its previous value.
        if (App.getInstance().getAdManager().isFixedStart(adId)) {
            adStartPosition = startPos;
        }
        Logger.d((Object) ("subscribeADFenravoItems adId:" + adId + " startPos:" + startPos));

        // Asks for one ad per assigned position in a single load.
        App.getInstance().getAdManager().loadAds(adId, positions.size(), new com.alsatec.fineadsdk.callback.AdCallback() {
            @Override
            public void onAdError(com.alsatec.fineadsdk.f.FineAdEntity entity, com.alsatec.fineadsdk.f.FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);
            }

            @Override
            public void onAdLoaded(com.alsatec.fineadsdk.f.FineAdEntity entity) {
            }
        });
    }

    @Override
    public void removeItem(int tabId, FenravoItem item) {
        // Delegates straight to the model.
        model.removeItem(tabId, item);
    }

    @Override
    public void requestRecommendItem(final int recommendId, final int place, final int startIndex) {
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // A missing user gives account id 0, as in postUserAction.
        int accountId = userInfo == null ? 0 : userInfo.getAccountId().intValue();
        Logger.d((Object) ("subscribeRecommendItem place:" + place + " recommendId:" + recommendId));

        // A single item is fetched. Errors only log, and completion does nothing.
        model.fetchItem(accountId, recommendId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FenravoItem>() {
                    @Override
                    public void onNext(FenravoItem item) {
                        handleItem(item);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                    }

                    // With place 2 and startIndex 10, the item is added at index 12. A null item
                    // or a cleared view adds nothing.
                    public void handleItem(FenravoItem item) {
                        Logger.d((Object) ("request recommend item:" + item + " place:" + place));
                        if (view != null && item != null) {
                            // Items shown on tab id -1 are marked read as soon as they arrive.
                            if (view.getTab().tabId == -1) {
                                model.markRead(item);
                            }
                            // The item goes at place shifted by startIndex.
                            view.addItem(item, place + startIndex);
                        }
                    }
                });
    }
}
