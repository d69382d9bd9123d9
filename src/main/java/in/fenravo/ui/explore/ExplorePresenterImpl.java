/*
 * Runs the explore screen. Each public request checks that a view and a data source are attached
 * and that the view is ready. It then looks up the signed-in account, asks the data source for an
 * Observable and delivers the result to the view on the Android main thread. The view and data
 * source live in fields that clearCallbacks nulls, and every callback that touches the view checks
 * it first, so results that arrive after detaching are dropped. loadInitialData starts the local
 * label load and the recommendation banner together.
 */
package in.fenravo.ui.explore;

import com.orhanobut.logger.Logger;

import in.fenravo.base.Task;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.social.SocialManager2;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ExplorePresenterImpl implements ExploreContract.ExplorePresenter {

    private ExploreContract.ExploreDataSource dataSource;
    private ExploreContract.ExploreView view;

    /**
     * Both collaborators can be replaced later through addTask and addListener.
     */
    public ExplorePresenterImpl(ExploreContract.ExploreView exploreView, ExploreContract.ExploreDataSource exploreDataSource) {
        this.view = exploreView;
        this.dataSource = exploreDataSource;
    }

    @Override
    public void loadInitialData() {
        // The local load clears the view's labels synchronously, before the results of either
        // request can arrive.
        subscribeAllLocalLabelItems();
        subscribeRecommend();
    }

    @Override
    public void addTask(Task task) {
        // Tasks of any other type are ignored, and the current data source is kept.
        if (task instanceof ExploreContract.ExploreDataSource) {
            this.dataSource = (ExploreContract.ExploreDataSource) task;
        }
    }

    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof ExploreContract.ExploreView) {
            this.view = (ExploreContract.ExploreView) listener;
        }
    }

    @Override
    public void clearCallbacks() {
        // The view is told before the fields are nulled. Afterwards every public request returns
        // at once, and pending subscribers skip their view updates.
        if (view != null) {
            view.onCallbacksCleared();
        }
        view = null;
        dataSource = null;
    }

    @Override
    public void subscribeNetLabelItems(int status, int fenravoId, int step, int location) {
        // Without both collaborators attached, the call does nothing: no loading state and no
        // error.
        if (view == null || dataSource == null) {
            return;
        }
        Logger.d("subscribeNetLabelItems status:" + status);
        // A view that is not ready gets the network error, and no request is sent.
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        UserInfo me = SocialManager2.getInstance().getUserInfo();
        // With no signed-in user, account id 0 is sent.
        int id = (me == null) ? 0 : me.getAccountId();
        view.setLoading(true);
        // Results come on the main thread, so the Subscriber can touch the view directly. The
        // status passed in is captured and handed back with the labels, so the view knows which
        // list they fill.
        dataSource.fetchLabelsPaged(status, id, fenravoId, step, location).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Label>>() {
            @Override
            public void onCompleted() {
                if (view != null) {
                    view.setLoading(false);
                    view.onLoadCompleted();
                }
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("subscribeNetLabelItems onError: " + e.getLocalizedMessage());

                if (view != null) {
                    view.showError();
                    view.setLoading(false);
                }
                unsubscribe();
            }

            @Override
            public void onNext(List<Label> entity) {
                handleLabels(entity);
            }

            public void handleLabels(List<Label> labels) {


                Logger.d("request net label size:" + labels.size() + " status:" + status);
                if (labels == null || view == null || dataSource == null) {
                    return;
                }

                view.showLabels(status,labels);
            }
        });
    }

    @Override
    public void subscribeAllLabelItems(int fenravoId, int step, int location) {
        if (view == null || dataSource == null) {
            return;
        }
        Logger.d("subscribeNetAllLabelItems");
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }
        UserInfo me = SocialManager2.getInstance().getUserInfo();
        int accountId = (me == null) ? 0 : me.getAccountId();
        view.setLoading(true);
        // Unlike subscribeNetLabelItems, this clears the current labels before the request, so the
        // view is empty while loading.
        view.clearLabels();
        dataSource.fetchLabels(accountId, fenravoId, step, location).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Label>>() {
            @Override
            public void onCompleted() {
                if (view != null) {
                    view.onLoadCompleted();
                    view.setLoading(false);
                }
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("subscribeNetAllLabelItems onError: " + e.getLocalizedMessage());
                if (view != null) {
                    view.showError();
                    view.setLoading(false);
                }
                unsubscribe();
            }

            @Override
            public void onNext(List<Label> entity) {
                handleLabels(entity);
            }

            public void handleLabels(List<Label> labels) {
                Logger.d("request label List size = " + labels.size());
                if (labels == null || view == null || dataSource == null) {
                    return;
                }

                // All labels are handed over under status 0, whatever their own join state.
                view.showLabels(0,labels);
            }
        });
    }

    @Override
    public void sendLabelAction(int action, int labelId) {
        if (view == null || dataSource == null) {
            return;
        }
        Logger.d("sendLabelAction");
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        UserInfo me = SocialManager2.getInstance().getUserInfo();
        int accountId = (me == null) ? 0 : me.getAccountId();
        // Only a failure changes the view: a reply whose status is not 1, or an error, disables
        // the action. A status-1 reply leaves the view untouched.
        dataSource.postLabelAction(action, accountId, labelId).observeOn(AndroidSchedulers.mainThread()).subscribe(serverResponse -> {
            if (serverResponse.getStatus() != 1) {
                if (view != null) view.setActionEnabled(false);
            }
        }, throwable -> {
            if (view != null) view.setActionEnabled(false);
        });
    }

    /**
     * Loads labels from the local store without the isReady check the network requests make. It
     * drives the separate local loading indicator and showAllLabels instead of setLoading and
     * showLabels.
     */
    private void subscribeAllLocalLabelItems() {
        if (view == null || dataSource == null) {
            return;
        }
        Logger.d("subscribeAllLocalLabelItems :");
        view.clearLabels();
        view.setLocalLoading(true);
        dataSource.fetchLocalLabels().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Label>>() {
            @Override
            public void onCompleted() {
                unsubscribe();
                if (view != null) view.setLocalLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("subscribeAllLocalLabelItems onError: " + e);
                if (view != null) {
                    view.showError();
                    view.setLocalLoading(false);
                }
                unsubscribe();
            }

            @Override
            public void onNext(List<Label> entity) {
                handleLabels(entity);
            }

            public void handleLabels(List<Label> labels) {
                Logger.d("request all label List size = " + labels.size());
                if (labels == null || view == null || dataSource == null) {
                    return;
                }

                view.showAllLabels(labels);
            }
        });
    }

    private void subscribeRecommend() {
        // Requires dataSource to be set; the view is checked only when a page arrives. Errors are
        // only logged and a null page is ignored, so the banner stays as it was.
        dataSource.fetchRecommend(SocialManager2.getInstance().getAccountId(), 210).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RecommendPage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "");
            }

            @Override
            public void onNext(RecommendPage entity) {
                handleRecommend(entity);
            }

            public void handleRecommend(RecommendPage entity) {
                Logger.d("onNext recommend:" + entity);
                if (view == null || entity == null) {
                    return;
                }

                view.showRecommend(entity);
            }
        });
    }


}
