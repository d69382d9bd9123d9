/*
 * Drives the user center item list. It loads an author's items from local storage or from the
 * server, caches them in the repository, and inserts ads at configured slots on other users'
 * pages. Results reach the view on the Android main thread. It also posts like actions, fetches
 * account info and follow state, and deletes items on the server before updating the cache and the
 * view. view and model come from the constructor or from addListener and addTask, and
 * clearCallbacks sets them to null. The asynchronous callbacks check them before use, because a
 * response can arrive after clearing.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppConstants;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class UserCenterPresenter implements UserCenterContract.FenravoItemsPresenter {


    private UserCenterContract.FenravoItemsView view;
    private UserCenterContract.FenravoItemsRepository model;

    /**
     * Applied to both load streams before results move to the main thread; 0 means no delay.
     */
    private int delaySeconds = 0;
    /**
     * Filled on first use by getAdPositions and reused after that.
     */
    private List<Integer> adPositions;
    private int pageIndex = 0;
    /**
     * Set to true in initFenravoItems when the author is the logged-in user. While it is true,
     * insertAds adds no ads.
     */
    private boolean isCurrentUser = false;
    private String adPlacementId = "0307";

    public UserCenterPresenter(UserCenterContract.FenravoItemsView view, UserCenterContract.FenravoItemsRepository repository) {
        this.view = view;
        this.model = repository;
    }

    /**
     * Replaces the view only when the listener implements FenravoItemsView; other listeners are
     * ignored.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof UserCenterContract.FenravoItemsView) {
            this.view = (UserCenterContract.FenravoItemsView) listener;
        }
    }


    @Override
    public void addTask(Task task) {
        if (task instanceof UserCenterContract.FenravoItemsRepository) {
            this.model = (UserCenterContract.FenravoItemsRepository) task;
        }

    }

    /**
     * Tells the view first, then drops the view, clears the model's cache for pageIndex and drops
     * the model. Callbacks still in flight then see null and skip their work.
     */
    @Override
    public void clearCallbacks() {
        if (view != null) {
            view.onCallbacksCleared();
        }
        view = null;
        if (model != null) {
            model.clearCache(pageIndex);
        }
        model = null;
    }

    /**
     * Clears the author's cache first, so the local load or the first server page starts from an
     * empty list. useCache chooses local storage; otherwise page 0 is requested from the server.
     */
    @Override
    public void initFenravoItems(int authorId, int listType, boolean useCache) {
        Logger.d((Object) ("initFenravoItems" +
                " authorId:" + authorId +
                " useCache:" + useCache));

        UserInfo currentUser = SocialManager2.getInstance().getUserInfo();
        model.clearCache(authorId);
        if (currentUser != null && authorId == currentUser.getAccountId()) {
            isCurrentUser = true;
        }

        if (useCache) {
            loadLocalItems(authorId);
        } else {
            pullDownFenravoItems(authorId, 0, listType);
        }
    }

    /**
     * Ad slots are fetched once and reused. AppConstants.defaultAdPositions is the fallback
     * when the ad manager returns none.
     */
    private List<Integer> getAdPositions() {
        if (adPositions == null) {
            adPositions = model.getAdPositions();
            if (adPositions == null) {
                adPositions = AppConstants.defaultAdPositions;
            }
        }
        return adPositions;

    }

    /**
     * Inserts ads into fenravoItems in place and returns the same list. A slot is kept while count
     * + i >= slot; the + i counts the ads placed before it. With slots {3, 8} and 5 items, slot 3
     * is kept (5 >= 3) and slot 8 is not (6 < 8), giving positions {3}. With 10 items both are
     * kept, and the ads land at indexes 3 and 8. When the repository has no ads ready, loading is
     * started asynchronously and the list is returned without ads.
     */
    private List<FenravoItem> insertAds(List<FenravoItem> fenravoItems, int pageIndex) {
        int count = fenravoItems.size();
        if (count == 0) {
            Logger.d((Object) "not fenravo item!");
            return fenravoItems;
        }

        if (isCurrentUser) {
            Logger.d((Object) "current user!");
            return fenravoItems;
        }

        // Only the ad slots that fit into the loaded items are used
        List<Integer> adPositionsList = getAdPositions();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adPositionsList.size(); i++) {
            // The loop stops at the first slot that does not fit, so no later slot is checked.
            if (count + i >= adPositionsList.get(i)) {
                positions.add(adPositionsList.get(i));
            } else {
                break;
            }
        }
        if (positions.size() < 1) {
            Logger.d((Object) "not find ads position");
            return fenravoItems;
        }

        List<FenravoItem> adItems = model.getAdItems(positions.size());
        if (adItems != null && adItems.size() > 0) {
            for (int i = 0; i < adItems.size(); i++) {
                // Each insert shifts the later items down by one, which the + i in the slot test
                // already allows for.
                fenravoItems.add(positions.get(i), adItems.get(i));
            }
        } else {
            // When the manager allows multi-ad loading, one batch request is made. Otherwise one
            // request is made per slot, with the slot offset by pageIndex.
            if (App.getInstance().getAdManager().isMultiAdLoad(adPlacementId)) {
                subscribeADFenravoItems(adPlacementId, positions, pageIndex);
            } else {
                for (int i = 0; i < positions.size(); i++) {
                    int position = positions.get(i) + pageIndex;
                    subscribeADFenravoItem(adPlacementId, position);
                }
            }
        }
        return fenravoItems;

    }

    /**
     * Does nothing without a view or model. Otherwise it shows loading, reads the author's local
     * items, caches them, inserts ads and shows the list. Loading is turned off on completion or
     * error.
     */
    public void loadLocalItems(final int authorId) {
        if (view == null || model == null) {
            return;
        }
        view.setLoading(true);

        model.loadLocalItems(authorId).delay(delaySeconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "Local");
                        if (view != null) {
                            view.setLoading(false);
                            view.showComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d((Object) ("Local error: " + throwable.getLocalizedMessage()));
                        if (view != null) {
                            view.setLoading(false);
                            view.showError();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> fenravoItems) {
                        Logger.d((Object) ("request Local FenravoItem size = " + fenravoItems.size()));
                        if (fenravoItems != null && view != null && model != null) {
                            // The cache gets the items before insertAds runs. addAll copies them
                            // into the cache's own list, so ad items inserted afterwards stay out
                            // of the cache.
                            model.appendCachedItems(authorId, fenravoItems);
                            insertAds(fenravoItems, 0);
                            view.showFenravoItems(fenravoItems);
                        }
                    }

                });
    }

    @Override
    public void pullDownFenravoItems(final int authorId, final int page, final int listType) {
        if (view == null || model == null || authorId <= 0) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        Logger.d((Object) ("subscribePullDownFenravoItems" +
                " authorId:" + authorId +
                " page:" + page));

        view.setPullDownLoading(true);
        // The first cached item is sent as maxItem. An empty FenravoItem is used when nothing is
        // cached.
        FenravoItem maxItem = model.getFenravoItem(authorId);
        if (maxItem == null) {
            maxItem = new FenravoItem();
        }
        final UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        model.getFenravoItems(authorId, userInfo, maxItem, view.getPageSize(), page, listType)
                .delay(delaySeconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> fenravoItems) {
                        handleItems(fenravoItems);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "PullDown");
                        if (view != null) {
                            view.setPullDownLoading(false);
                            view.showComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d((Object) ("PullDown error: " + throwable.getLocalizedMessage()));
                        if (view != null) {
                            view.setPullDownLoading(false);
                            view.showError();
                        }
                    }

                    public void handleItems(List<FenravoItem> fenravoItems) {
                        Logger.d((Object) ("request PullDown FenravoItem size = " + fenravoItems.size()));
                        if (view != null && model != null) {
                            // Page 0 clears the author's cache so a refresh replaces it; later
                            // pages are appended.
                            if (page == 0) {
                                model.clearCache(authorId);
                            }
                            model.appendCachedItems(authorId, fenravoItems);
                            // The count is taken before ads are added. For example, 20 items with
                            // 2 ads give the view a 22-item list and pageSize 20.
                            int pageSize = fenravoItems.size();
                            insertAds(fenravoItems, 0);
                            view.showPullDownItems(fenravoItems, pageSize, page == 0);
                        }
                    }
                });
    }

    @Override
    public void postItemAction(final FenravoItem item, final int action) {
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkError();
            view.setItemLiked(item, false);
            return;
        }

        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo currentUser = SocialManager2.getInstance().getUserInfo();
        int currentUserId = currentUser == null ? 0 : currentUser.getAccountId();

        dataStore.likeFenravoItem(currentUserId, item, action).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            Logger.d(Integer.valueOf(response.getStatus()));
            if (response.getStatus() != 1 && view != null) {
                view.setItemLiked(item, false);
            }
        }, throwable -> {
            if (view != null) {
                view.setItemLiked(item, false);
            }
        });
    }


    /**
     * Loads one ad for a single list position and hands it to the view with skipAdSlots set.
     * The ad is marked used only after the view has received it.
     */
    public void subscribeADFenravoItem(final String adPlacementId, final int position) {
        Logger.d((Object) ("subscribeADFenravoItem " + " position: " + position));

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        if (!App.getInstance().getAdManager().isAdEnabled(adPlacementId)) {
            return;
        }

        App.getInstance().getAdManager().loadAd(adPlacementId, new AdCallback() {
            @Override
            public void onAdLoaded(FineAdEntity fineAdEntity) {
                Logger.d((Object) "onFineAdLoadSuccess");
                if (view != null && fineAdEntity != null) {
                    List<FenravoItem> fenravoItems = new ArrayList<FenravoItem>();
                    fenravoItems.add(new FenravoADItem().bindAdEntity(fineAdEntity));
                    int[] adPositions = new int[1];
                    adPositions[0] = position;
                    view.showAdItems(fenravoItems, adPositions, true);
                    App.getInstance().getAdManager().markAdShown(adPlacementId, fineAdEntity);
                }
            }

            @Override
            public void onAdError(FineAdEntity fineAdEntity, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);
            }
        });
    }


    /**
     * Runs the same readiness and enabled checks as subscribeADFenravoItem, then asks the ad
     * manager to load one ad for each slot in positions.
     */
    public void subscribeADFenravoItems(final String adPlacementId, final List<Integer> positions, final int startPosition) {
        Logger.d((Object) ("subscribeADFenravoItems startPosition:" + startPosition));

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        if (!App.getInstance().getAdManager().isAdEnabled(adPlacementId)) {
            return;
        }

        App.getInstance().getAdManager().loadAds(adPlacementId, positions.size(), new AdCallback() {
            @Override
            public void onAdLoaded(FineAdEntity fineAdEntity) {

            }

            @Override
            public void onAdError(FineAdEntity fineAdEntity, FineAdError error) {
                Logger.e("onFineAdLoadError:" + error);
            }
        });
    }


    /**
     * The account is shown on the main thread if the view is still attached; errors are only
     * logged.
     */
    @Override
    public void getAccountInfo(int authorId) {
        Logger.d((Object) ("getAccountInfo accountId:" + authorId));
        model.getAccountInfo(authorId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Account>() {
            @Override
            public void onNext(Account account) {
                handleAccount(account);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                Logger.d((Object) ("getAccountInfo onError:" + throwable));
            }

            public void handleAccount(Account account) {
                Logger.d((Object) ("getAccountInfo onNext account:" + account));
                if (view != null) {
                    view.showAccountInfo(account);
                }
            }
        });

    }


    /**
     * Asks only when a user is logged in and the author is someone else. The relation is shown if
     * the view is still attached; errors are only logged.
     */
    @Override
    public void getIsFollow(final int authorId) {
        UserInfo currentUser = SocialManager2.getInstance().getUserInfo();
        if (currentUser != null) {
            final int loginId = (currentUser == null ? 0 : currentUser.getAccountId());
            Logger.d((Object) ("getIsFollow loginId:" + loginId +
                    " authorId:" + authorId));
            if (loginId != authorId) {
                model.getFollowState(loginId, authorId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FollowRelation>() {
                    @Override
                    public void onNext(FollowRelation followRelation) {
                        handleFollow(followRelation);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d((Object) ("getIsFollow onError:" + throwable));
                    }

                    public void handleFollow(FollowRelation followRelation) {
                        Logger.d((Object) ("getIsFollow onNext:" + followRelation.getStatus()));
                        if (view != null) {
                            view.showFollowState(followRelation);
                        }
                    }
                });

            }
        }

    }


    @Override
    public void deleteFenravoItems(final List<FenravoItem> removeFenravoItems, final int authorId) {
        // Ids are collected in list order and sent in one remote delete.
        int removeItems[] = new int[removeFenravoItems.size()];
        for (int i = 0; i < removeFenravoItems.size(); i++) {
            removeItems[i] = removeFenravoItems.get(i).fenravoId;
        }

        model.removeItemsRemote(removeItems, authorId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onNext(ServerResponse response) {
                handleDelete(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                Logger.e("onError: " + throwable);
                if (view != null) {
                    view.onDeleteResult(false);
                }
            }

            public void handleDelete(ServerResponse response) {
                Logger.d((Object) ("onNext getStatus: " + response.getStatus()));
                if (view != null && model != null) {
                    // The cache and view change only after the server reports success. A failure
                    // or an error leaves them as they are and reports onDeleteResult(false).
                    if (response.getSuccess()) {
                        model.removeCachedItems(authorId, removeFenravoItems);
                        view.removeFenravoItems(removeFenravoItems);
                        view.onDeleteResult(true);
                    } else {
                        view.onDeleteResult(false);
                    }
                }

            }
        });


    }

    /**
     * Removes the item from the cache and from local storage only. There is no server call, and
     * the view is not told.
     */
    @Override
    public void deleteFenravoItem(int authorId, FenravoItem removeFenravoItem) {
        List<FenravoItem> removeFenravoItems = new ArrayList<>();
        removeFenravoItems.add(removeFenravoItem);
        model.removeCachedItems(authorId, removeFenravoItems);
    }


}
