/*
 * Drives a label's item list: it asks the data source for items, files them under the stored label
 * id and a tab, optionally splices ad items in, and hands the list to the view. The pull and
 * random requests return early when the view or data source is unset. They report
 * showNetworkUnavailable when view.isReady is false, turn on a progress indicator, and turn it off
 * in onCompleted or onError on the main thread. The labelId field, set by loadInitialItems, is
 * shared by every list callback and by clearCallbacks. Ads come either from items the data source
 * already holds or from the app's ad manager.
 */
package in.fenravo.ui.label;

import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Label;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Connects a LabelView and a LabelDataSource. Both are nulled by clearCallbacks, and every async callback checks
 * for null before touching them, so late responses become no-ops.
 */
public class LabelPresenter implements LabelContract.LabelPresenter {

    /**
     * Slot indexes for ads, filled lazily by getAdPositions and then reused for every later
     * insertion.
     */
    private List<Integer> adPositions;
    /**
     * Seconds before loadLocalItems and the pull requests fail with a timeout error. That error
     * reaches onError and shows the load-failed state; requestRandomItems applies no timeout.
     */
    private int timeout = 10;
    private LabelContract.LabelView view;
    private LabelContract.LabelDataSource model;
    /**
     * Label of the latest loadInitialItems call. Callbacks file items under it and clearCallbacks
     * clears it in the data source; it stays 0 until loadInitialItems runs.
     */
    private int labelId = 0;
    /**
     * Placement key passed to the ad manager for each ad check and request made from insertAds.
     */
    private String adPlacementId = "0306";

    public LabelPresenter(LabelContract.LabelView view, LabelContract.LabelDataSource model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Replaces the view only when the listener implements LabelView; any other listener is ignored
     * and the current view kept.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof LabelContract.LabelView) {
            this.view = (LabelContract.LabelView) listener;
        }
    }

    /**
     * Replaces the data source only when the task implements LabelDataSource; other tasks leave it
     * unchanged.
     */
    @Override
    public void addTask(Task task) {
        if (task instanceof LabelContract.LabelDataSource) {
            this.model = (LabelContract.LabelDataSource) task;
        }
    }

    @Override
    public void clearCallbacks() {
        if (view != null) {
            view.onCallbacksCleared();
        }
        view = null;
        if (model != null) {
            model.clearLabel(labelId);
        }
        model = null;
    }

    @Override
    public void loadInitialItems(int labelId, boolean refresh, int tab) {
        Logger.d((Object) "initFenravoItems");
        // The callbacks below file results under this field as it is when the response arrives,
        // not under the labelId argument.
        this.labelId = labelId;
        // The field is updated before the data source is cleared and before loadLocalItems
        // subscribes, so responses from this load are filed under the same id that was just
        // cleared.
        model.clearLabel(labelId);
        loadLocalItems(labelId, refresh, tab);
    }

    /**
     * The positions are read once and cached, falling back to AppConstants.defaultAdPositions.
     * A model set later through addTask does not refresh them.
     */
    private List<Integer> getAdPositions() {
        // Assumes the data source is set on the first call; the result is kept even if a later
        // data source would return different positions.
        if (adPositions == null) {
            adPositions = model.getAdPositions();
            if (adPositions == null) {
                adPositions = AppConstants.defaultAdPositions;
            }
        }
        return adPositions;
    }

    /**
     * Splices ads into items in place. Sample i fits when count + i reaches it, because the i ads
     * placed before it push later items down by i. For example, with samples 3, 8, 14 and ten
     * items: 3 fits (10 >= 3), 8 fits (11 >= 8), and 14 does not (12 < 14). The loop stops with
     * positions 3 and 8, and inserting at 3 then at 8 leaves a twelve-item list.
     */
    @SuppressWarnings({"unchecked", "raw"})
    private void insertAds(List<FenravoItem> items, int rawOffset) {
        int count = items.size();
        // No ads for less than one item!
        if (count == 0) {
            Logger.d((Object) "not fenravo item!");
            return;
        }
        List<Integer> samples = getAdPositions();

        // Find ad position for new items; each ad placed before a position grows the list by one
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            // The loop stops at the first sample that does not fit, so no sample after it is
            // checked.
            if (count + i >= samples.get(i)) {
                positions.add(samples.get(i));
            } else {
                break;
            }
        }

        if (positions.size() < 1) {
            Logger.d((Object) "not find ads position");
            return;
        }

        // Ads the data source already holds are used first and inserted right away. The ad at
        // index i goes to positions.get(i), in the same order that the count + i test assumed.
        List<FenravoItem> adItems = model.getAdItems(positions.size());

        if (adItems != null && adItems.size() > 0) {
            int i = 0;
            while (i < adItems.size()) {
                int add = positions.get(i);
                items.add(add, adItems.get(i));
                i++;
            }
        } else {
            // With no held ads, ads are fetched from the ad manager and do not reach items during
            // this call. The single-ad path places each ad later at its absolute index, position
            // plus rawOffset; every call in this class passes rawOffset 0.
            if (App.getInstance().getAdManager().isMultiAdLoad(adPlacementId)) {
                loadAdItems(adPlacementId, positions, rawOffset);
            } else {
                int i = 0;
                while (i < positions.size()) {
                    int start = positions.get(i) + rawOffset;
                    loadAdItem(adPlacementId, start);
                    i++;
                }
            }
        }
    }

    /**
     * Loads the first page for a label. Unlike the pull requests it skips the view.isReady check
     * and uses the refresh indicator rather than the load-more one.
     */
    public void loadLocalItems(int labelId, boolean refresh, int tab) {
        if (view == null || model == null) {
            return;
        }
        view.showRefreshing(true);
        model.requestNewItems(labelId, refresh, tab)
                .timeout(timeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        // The raw Subscriber receives Object, so each emission is cast to a list
                        // of items.
                        handleItems((List<FenravoItem>) t);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "Local");
                        if (view != null) {
                            view.showRefreshing(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("Local error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.showRefreshing(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("request Local FenravoItem size = " + items.size()));
                        if (items == null || view == null || model == null) {
                            return;
                        }
                        // Items go to the data source before ads are inserted, so at that call the
                        // list holds only content items. Ads are added only when refresh is false.
                        model.addFooterItems(LabelPresenter.this.labelId, tab, items);
                        if (!refresh) {
                            insertAds(items, 0);
                        }
                        view.showItems(items);
                    }
                });
    }


    @Override
    public void requestPullDownItems(int labelId, boolean refresh, int tab) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        view.showLoadMore(true);
        view.hideEmptyState();
        // The anchor is looked up with the labelId argument, while results below are filed under
        // the labelId field; these differ if loadInitialItems was last called with another id.
        FenravoItem fenravoItem = model.getFirstItem(labelId, tab);
        // With no stored first item, a blank FenravoItem is used, and its default fenravoId is sent.
        if (fenravoItem == null) {
            fenravoItem = new FenravoItem();
        }

        Logger.d((Object) ("subscribePullDownFenravoItems tab:" + tab
                + " fenravoId:" + fenravoItem.fenravoId));
        model.requestItemsDown(labelId, fenravoItem.fenravoId, view.getPageSize(), refresh, tab)
                .timeout(timeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleItems((List<FenravoItem>) t);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.d((Object) "PullDown");
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("PullDown error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("request PullDown = "));
                        if (view == null || model == null) {
                            return;
                        }
                        model.addHeaderItems(LabelPresenter.this.labelId, tab, items);
                        // The count is taken before insertAds, so showHeaderItems learns how many
                        // content items arrived, not counting ads. For example, ten items plus two
                        // ads reach the view as twelve entries with addCount 10.
                        int addCount = items.size();
                        if (!refresh) {
                            insertAds(items, 0);
                        }
                        view.showHeaderItems(items, addCount);
                    }
                });
    }

    @Override
    public void requestPullUpItems(int labelId, boolean refresh, int tab) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        view.showLoadMore(true);
        view.hideEmptyState();
        FenravoItem fenravoItem = model.getLastItem(labelId, tab);
        if (fenravoItem == null) {
            fenravoItem = new FenravoItem();
        }
        Logger.d((Object) ("subscribePullUpFenravoItems fenravoItem.fenravoId:" + fenravoItem.fenravoId));
        // The anchor here is the last stored item, while requestPullDownItems anchors on the first.
        model.requestItemsUp(labelId, fenravoItem.fenravoId, view.getPageSize(), refresh, tab)
                .timeout(timeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {

                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d((Object) ("PullUp error: " + e.getLocalizedMessage()));
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        Logger.d((Object) ("request PullUp FenravoItem size = " + items.size()));
                        if (view == null || model == null) {
                            return;
                        }
                        // Pull-up pages are filed as footer items, where pull-down pages are filed
                        // as headers.
                        model.addFooterItems(LabelPresenter.this.labelId, tab, items);
                        int addCount = items.size();
                        if (!refresh) {
                            insertAds(items, 0);
                        }
                        view.showFooterItems(items, addCount);
                    }
                });
    }

    @Override
    public void requestRandomItems(int labelId, int start, boolean refresh) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        view.showLoadMore(true);
        view.hideEmptyState();
        // Requests a page by explicit start offset and the view's page size; no timeout applies,
        // so a stalled request keeps the load-more indicator on until the stream ends.
        model.requestItems(labelId, start, view.getPageSize(), refresh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onNext(List<FenravoItem> items) {
                        handleItems(items);
                    }

                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadComplete();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showLoadMore(false);
                            view.onLoadFailed();
                        }
                        unsubscribe();
                    }

                    public void handleItems(List<FenravoItem> items) {
                        if (view == null || model == null) {
                            return;
                        }
                        Logger.d((Object) ("request by page tab = " + view.getTabId()));
                        // Items are filed under the view's current tab id.
                        model.addHeaderItems(LabelPresenter.this.labelId, view.getTabId(), items);
                        int addCount = items.size();
                        if (!refresh) {
                            insertAds(items, 0);
                        }
                        view.showHeaderItems(items, addCount);
                    }
                });
    }

    @Override
    public void postItemAction(FenravoItem fenravoItem, int action) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            view.onPraiseResult(fenravoItem, false);
            return;
        }

        // The praise call goes through the app-wide repository rather than this presenter's data
        // source. When no user is set, account id 0 is sent.
        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        dataStore.praiseItem(
                userInfo != null ? userInfo.getAccountId() : 0,
                fenravoItem,
                action
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            Logger.d(response.getStatus());
            // Only failure reaches the view. A status other than 1, or an error, calls
            // onPraiseResult with false; a status of 1 gives no callback.
            if (!(response.getStatus() == 1)) {
                if (view != null) {
                    view.onPraiseResult(fenravoItem, false);
                }
            }
        }, error -> {
            if (view != null) {
                view.onPraiseResult(fenravoItem, false);
            }
        });
    }


    @Override
    public void postLabelAction(int action, int labelId) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // getUserInfo must be non-null here; there is no fallback like the one in postItemAction.
        model.requestLabelAction(action, userInfo.getAccountId(), labelId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // As with praise, only a non-1 status or an error is reported, via
                    // onLabelActionResult(false).
                    if (!(response.getStatus() == 1)) {
                        if (view != null) {
                            view.onLabelActionResult(false);
                        }
                    }
                }, error -> {
                    if (view != null) {
                        view.onLabelActionResult(false);
                    }
                });
    }

    /**
     * Asks the ad manager for as many ads as there are positions, and only when the placement is
     * enabled; errors are logged. It reads view without a null check and is reached only from
     * insertAds, inside callbacks that have already checked view.
     */
    public void loadAdItems(String placementId, List<Integer> positions, int start) {
        Logger.d((Object) ("subscribeADFenravoItems position size: " + positions.size() + " startPosition:" + start));
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        if (App.getInstance().getAdManager().isAdEnabled(placementId)) {
            App.getInstance().getAdManager().loadAds(placementId, positions.size(), new AdCallback() {
                @Override
                public void onAdLoaded(FineAdEntity entity) {

                }

                @Override
                public void onAdError(FineAdEntity entity, FineAdError error) {
                    Logger.e("onFineAdLoadError:" + error);
                }
            });
        }

    }

    /**
     * One request is made per position, and each ad that loads is placed at its own precomputed
     * index, apart from the others. Like loadAdItems, it relies on view being set when called.
     */
    public void loadAdItem(String placementId, int position) {
        Logger.d((Object) ("subscribeADFenravoItem  position: " + position));
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        if (App.getInstance().getAdManager().isAdEnabled(placementId)) {
            App.getInstance().getAdManager().loadAd(placementId, new AdCallback() {
                @Override
                public void onAdLoaded(FineAdEntity entity) {
                    // This listener's onAdLoaded receives the loaded entity and places it at
                    // position. The ad is marked shown only after the view has received it.
                    Logger.d((Object) "onFineAdLoadSuccess");
                    if (view != null && entity != null) {
                        List<FenravoItem> items = new ArrayList<>();
                        FenravoItem fenravoADItem = new FenravoADItem().bindAdEntity(entity);
                        items.add(fenravoADItem);
                        view.showItemsWithIds(items, new int[]{position}, true);
                        App.getInstance().getAdManager().markAdShown(placementId, entity);
                    }
                }

                @Override
                public void onAdError(FineAdEntity entity, FineAdError error) {
                    Logger.e("onFineAdLoadError:" + error);
                }
            });
        }

    }

    @Override
    public void loadLocalLabel(int labelId) {
        showLabel(labelId);
    }

    /**
     * Reads the label from the data source synchronously for the current user and shows it,
     * without the network check that requestLabel makes.
     */
    public void showLabel(int labelId) {
        if (view == null || model == null) {
            return;
        }
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        Label label = model.getLabel(labelId, userInfo);
        if (view != null && model != null) {
            view.showLabelInfo(label);
        }
    }

    @Override
    public void requestLabel(int labelId) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkUnavailable();
            return;
        }
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // Errors are only logged and the view is not told. A label reaches the view only through
        // onNext, and only while both references are still set.
        model.requestLabel(labelId, userInfo)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Label>() {
            @Override
            public void onNext(Label t) {
                handleLabel(t);
            }

            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d((Object) ("subscribeLabel error: " + e.getLocalizedMessage()));
                unsubscribe();
            }

            public void handleLabel(Label label) {
                Logger.d((Object) ("request server label = " + label));
                if (view != null && model != null) {
                    view.showLabel(label);
                }
            }
        });

    }

    @Override
    public void removeItem(int labelId, int tab, FenravoItem fenravoItem) {
        // Uses model without a null check, so it must be called before clearCallbacks.
        model.removeItem(labelId, tab, fenravoItem);
    }

    @Override
    public void requestRecommendItem(int recommendId, int place, int startPosition) {
        // The account id is read without a null check, so a user must be set when this runs.
        int accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
        Logger.d((Object) ("subscribeRecommendItems place:" + place
                + " recommendId:" + recommendId));
        // No view or readiness check is made before the request; the view is checked only when the
        // item arrives, and errors are only logged.
        model.requestRecommend(accountId, recommendId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FenravoItem>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
            }

            @Override
            public void onNext(FenravoItem fenravoItem) {
                handleItem(fenravoItem);
            }

            public void handleItem(FenravoItem item) {
                Logger.d((Object) ("request recommend item:" + item));
                if (view != null && item != null) {
                    // The recommendation is inserted at startPosition + place; for example,
                    // startPosition 4 and place 10 place it at index 14.
                    int[] positions = {startPosition + place};
                    List<FenravoItem> items = new ArrayList<>();
                    items.add(item);
                    view.showItemsWithIds(items, positions, false);
                }
            }
        });
    }
}
