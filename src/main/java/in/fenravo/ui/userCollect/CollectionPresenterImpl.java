/*
 * Runs the collection screen's loading, deleting and voting. Each call asks the model or the data
 * store for an rx Observable and delivers its results on the Android main thread. A loaded page
 * goes into the model's cache first and then to the view. A successful delete removes the items
 * from the cache, then from the view, and only then reports the result. Results check view and
 * model for null because clearCallbacks may drop both while a request is still running, and the
 * late result is then ignored.
 */
package in.fenravo.ui.userCollect;

import com.orhanobut.logger.Logger;
import in.fenravo.App;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import java.util.List;

import rx.Subscriber;

/**
 * Connects the collection view and the shared model. loadCollectItems and postItemAction call
 * view without a null check, so they need a presenter that has not had clearCallbacks.
 */
public class CollectionPresenterImpl implements UserCollectionContract.CollectionPresenter {

    private UserCollectionContract.CollectionModel model;
    private UserCollectionContract.CollectionView view;

    public CollectionPresenterImpl(UserCollectionContract.CollectionView view, UserCollectionContract.CollectionModel model){
        this.view = view;
        this.model = model;
    }

    @Override
    public void addListener(LifecycleListener listener) {

    }

    @Override
    public void addTask(Task task) {

    }

    @Override
    public void clearCallbacks() {
        // The view is told before it is dropped. model.execute is called before the model is
        // released, and it does nothing in CollectionModelImpl.
        if(this.view!=null) view.onCallbacksCleared();
        this.view = null;
        if(model!=null) model.execute();
        this.model = null;
    }

    @Override
    public void loadCollectItems(int accountId, int page, int pageSize) {
        // isReady is the view's network check. Returning here leaves the cache untouched.
        if(!view.isReady()){
            view.onNetworkUnavailable();
            return;
        }
        // Page 1 starts over, so the new first page is not appended after pages fetched earlier
        // for this account.
        if(page==1)
            model.clearCache(accountId);
        view.showLoading();
        Logger.d((Object) ("subscribeCollectItems authorId:" + accountId + " page:" + page));
        model.fetchCollectItems(accountId, page, pageSize)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    if(view!=null) view.showLoadResult();
                }

                @Override
                public void onError(Throwable e) {
                    Logger.e("onError: " + e);
                    // Any error switches the screen to the empty message, even when earlier pages
                    // were shown.
                    if(view!=null) view.showEmpty();
                }

                @Override
                public void onNext(Object o) {
                    onItemsLoaded((List<FenravoItem>) o);
                }
                public void onItemsLoaded(List<FenravoItem> items){
                    Logger.d((Object) ("onNext: " + items.size()));
                    if(view != null && model!=null){
                        // The cache is updated before the view, so the cache holds everything the
                        // list shows.
                        model.cacheItems(accountId, items);
                        view.appendFenravoItems(items, items.size());
                    }
                }
            });
    }
    @Override
    public void deleteFenravoItems(List<FenravoItem> itemList, int accountId) {
        // IDs keep the list order. For example, items with fenravoId 7 and 9 give [7, 9].
        int[] ids = new int[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            ids[i] = itemList.get(i).fenravoId;
        }
        model.deleteCollectItems(ids, accountId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.e("onError: " + e);
                    if(view!=null) view.onDeleteResult(false);
                }

                @Override
                public void onNext(Object o) {
                    onDeleteResponse((ServerResponse) o);
                }
                public void onDeleteResponse(ServerResponse resp){
                    Logger.d((Object) ("onNext getStatus: " + resp.getStatus()));
                    if(view != null && model!=null){
                        // Only getSuccess decides the outcome. On failure the cache and the list
                        // stay as they were.
                        if(resp.getSuccess()){
                            // itemList is the fragment's selectedItems list, and onDeleteResult
                            // clears it. Removal must therefore run before onDeleteResult, or
                            // nothing would be removed.
                            model.removeCachedItems(accountId, itemList);
                            view.removeLocalFenravoItems(itemList);
                            view.onDeleteResult(true);
                        }else{
                            view.onDeleteResult(false);
                        }
                    }
                }
            });
    }

    @Override
    public void postItemAction(FenravoItem item, int action) {
        if(!view.isReady()){
            view.onNetworkUnavailable();
            return;
        }
        // The action is sent for the logged-in user's account, not for the account whose list is
        // shown.
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        App.getInstance().getDataStore().collectItem(userInfo.getAccountId(), item, action)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(resp -> {
                Logger.d(Integer.valueOf(resp.getStatus()));
                // Status 1 counts as success and produces no callback. Any other status, or an
                // error, is reported as a failure so the view can undo its local change.
                if(resp.getStatus()!=1 && view != null){
                    view.onActionResult(item, action, false);
                }
            }, err -> {
                if(view != null){
                    view.onActionResult(item, action, false);
                }
            });
    }
}
