/*
 * Connects a search view to a data source. searchPage requests one page from the model, applies a
 * timeout and delivers on the main thread, then appends the results to the model and shows them.
 * follow and postItemAction send user actions, and the only UI reaction is stopping the refresh
 * indicator when follow fails. The view and model can be replaced through addListener and addTask,
 * and clearCallbacks drops both. Every async callback re-checks them for null because results can
 * arrive after clearing.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;
import in.fenravo.App;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchPresenter<T> implements SearchContract.SearchPresenter{

    private SearchContract.SearchView view;
    private SearchContract.SearchDataSource model;
    /**
     * Applied to each search: if the source does not finish within 10 seconds, onError receives a
     * timeout and the view shows the load error.
     */
    private int timeoutSeconds = 10;

    public SearchPresenter(SearchContract.SearchView view, SearchContract.SearchDataSource model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener of any other type is ignored and the current view is kept; addTask treats
        // tasks the same way.
        if (listener instanceof SearchContract.SearchView) {
            view = (SearchContract.SearchView) listener;
        }
    }

    @Override
    public void addTask(Task task) {
        if (task instanceof SearchContract.SearchDataSource) {
            this.model = (SearchContract.SearchDataSource) task;
        }
    }

    @Override
    public void clearCallbacks() {
        if (view != null) {
            view.onCallbacksCleared();
        }
        view = null;
        // The model is cleared before it is dropped, so a singleton source such as
        // FenravoItemCache loses its accumulated list here.
        if(model != null) {
            model.clear();
        }
        model = null;
    }

    @Override
    public void search(String keyword) {
        Logger.d("searchInjosyItems");
        // A new search starts at page 0, so pages are zero-based.
        searchPage(keyword,0);
    }

    @Override
    public void searchPage(String keyword, int page) {
        // After clearCallbacks both are null and the request is skipped silently.
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }
        view.hideLoading();

        // The user may be null; the data sources then search with account id 0.
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        model.search(keyword, userInfo, page, view.getPageSize())
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // Runs on every successful completion, including after onNext has already
                    // delivered items.
                    @Override
                    public void onCompleted() {
                        Logger.d("PullDown");
                        if (view != null) {
                            view.showEmptyState();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("PullDown error: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        if (view != null) {
                            view.showLoadError();
                        }
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Object objects) {
                        showResults((List<T>) objects);
                    }
                    public void showResults(List<T> objects) {
                        Logger.d("request PullDown FenravoItem size = " + objects.size());
                        // Re-checked because the response can arrive after clearCallbacks; in that
                        // case the page is discarded.
                        if (view != null && model != null) {
                            model.addItems(objects);
                            // The count is the size of this page only, not the total held by the
                            // model.
                            int count = objects.size();
                            view.showItems(objects, count);
                        }
                    }
                });
    }



    @Override
    public void follow(int followedId, boolean addFollow) {
        if (view == null || model == null) {
            return;
        }
        Logger.d("sendLabelAction followedId:" + followedId + " addFollow:" + addFollow);
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        model.follow(userInfo,followedId,addFollow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // Any status other than 1 is handled like an error and stops the
                            // refreshing indicator; status 1 leaves the view as it is.
                            if (((ServerResponse) response).getStatus() != 1) {
                                if (view != null) {
                                    view.showRefreshing(false);
                                }
                            }
                    },
                        err -> {
                            if (view != null) {
                                view.showRefreshing(false);
                            }
                    });
    }

    @Override
    public void postItemAction(FenravoItem item,int action) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // Logged-out users are sent as id 0.
        int userId = userInfo == null ? 0 : userInfo.getAccountId().intValue();
        dataStore.sendItemAction(userId,item,action).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {
                    Logger.d(response.getStatus());
                            if (response.getStatus() != 1) {
                                if (view != null) {
                                }
                            }
                        },
                        error -> {
                            Logger.e(error, "");
                            if (view != null) {
                            }
                        });
    }


}
