/*
 * Mediates the comment detail screen between a DetailView and a DetailModel attached through
 * addListener and addTask. Each public action first returns silently if either is missing. It then
 * shows a network error and stops if the view is not ready, and otherwise subscribes to the
 * model's observable and delivers the result on the Android main thread. Comment loads and uploads
 * keep their Subscription in a list that clearCallbacks cancels before it drops the view and
 * model. start loads comments and then the detail ad, which is shown from the local cache or
 * requested from the ad manager.
 */
package in.fenravo.ui.detail;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoComment;
import in.fenravo.utils.PrefsUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Presenter 负责从 Model 获取数据并展示给 View
 */
public class DetailPresenterImpl2 implements DetailContract2.DetailPresenter {

    private DetailContract2.DetailModel model;
    private DetailContract2.DetailView view;
    /**
     * 管理订阅，页面销毁时统一取消
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    @Override
    public void start() {
        // Comments are requested before the ad. Both view and model must be attached, because
        // loadAd uses them directly.
        loadComments();

        loadAd();
    }

    @Override
    public void loadComments() {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkError();
            // Besides the error, showComments receives an empty list, so the view is answered even
            // when offline.
            view.showComments(new ArrayList<>());
            return;
        }

        // The offset comment, page and page size are read from the view at the moment of the call.
        Subscription subscribe = model.getCommentsObservable(
                view.getFenravoItem(), view.getComment(), view.getPage(), view.getPageSize())
                .delay(0L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoComment>>() {
                    @Override
                    public void onCompleted() {
                        // This releases the subscriber itself; its Subscription stays in
                        // subscriptions until clearCallbacks runs.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view gets no call at all.
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoComment> fenravoCommentList) {
                        handleComments(fenravoCommentList);
                    }

                    private void handleComments(List<FenravoComment> fenravoCommentList) {
                        // view is null here if clearCallbacks ran before the result arrived.
                        if (view != null) {
                            view.showComments(fenravoCommentList);
                        }
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public void uploadComment(String comment) {
        if (view == null || model == null) {
            return;
        }
        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }
        Subscription subscribe = model.uploadCommentObservable(view.getFenravoItem(), comment)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> {
                    if (view != null) {
                        // Status 1 counts as success. Any other status, or an error, reports
                        // false; for example, status 0 gives onUploadResult(false).
                        view.onUploadResult(serverResponse.getStatus() == 1);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onUploadResult(false);
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public void postUserAction(int userAction) {
        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }
        model.postUserActionObservable(view.getFenravoItem(), userAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serverResponse -> {
                    // Only failure is reported. Status 1 produces no view call, while any other
                    // status or an error calls onActionResult(false).
                    if (serverResponse.getStatus() != 1) {
                        if (view != null) {
                            view.onActionResult(false);
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onActionResult(false);
                    }
                });
    }

    @Override
    public void postCommentAction(FenravoComment comment, int type) {

        if (view == null || model == null) {
            return;
        }

        if (!view.isReady()) {
            view.showNetworkError();
            return;
        }

        model.postCommentActionObservable(comment, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                            Logger.d("postCommentAction onNext getSuccess:" + s.getSuccess());
                            // On success the comment id is recorded as a flag under the
                            // "comment_up_table" preference. A failed response, or an error, is
                            // only logged.
                            if (s.getSuccess()) {
                                PrefsUtils.setFlag(App.getInstance().getApplicationContext(), "comment_up_table", String.valueOf(comment.commentId));
                            }
                        },
                        t -> Logger.e("onError:" + t));
    }

    @Override
    public void updateCommentCountInDb() {
        if (view == null || model == null) {
            return;
        }
        // Unlike the network actions, this makes no readiness check.
        model.updateCommentToDb(view.getFenravoItem());
    }

    @Override
    public void addListener(LifecycleListener view) {
        // A listener of any other type is ignored, and the current view is kept.
        if (view instanceof DetailContract2.DetailView) {
            this.view = (DetailContract2.DetailView) view;
        }
    }

    @Override
    public void addTask(Task model) {
        // A task of any other type is ignored, and the current model is kept.
        if (model instanceof DetailContract2.DetailModel) {
            this.model = (DetailContract2.DetailModel) model;
        }
    }

    @Override
    public void clearCallbacks() {
        // Live subscriptions are cancelled so no result reaches the view after teardown. The list
        // is then emptied and dropped.
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions.clear();
            subscriptions = null;
        }
        if (view != null) {
            // The view is told before its reference is released.
            view.onCallbacksCleared();
        }
        view = null;
        if (model != null) {
            model.execute();
        }
        // From here on, every method that checks view and model returns early.
        model = null;
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // Ad key "0401" must be enabled in the ad manager; otherwise no ad is shown or requested.
        if (App.getInstance().getAdManager().isAdEnabled("0401")) {
            FenravoADItem adItem = model.getLocalAd("0401");
            Logger.d("loadAD adItem:" + adItem);
            // A cached local ad is shown right away. A load is requested only when there is no
            // cached ad and the view is ready.
            if (adItem != null) {
                view.showAd(adItem);
            } else if (view.isReady()) {
                // 本地没有可用广告时请求加载
                App.getInstance().getAdManager().loadAd("0401", new com.alsatec.fineadsdk.callback.AdCallback() {
                    @Override
                    public void onAdError(com.alsatec.fineadsdk.f.FineAdEntity fineAdEntity, com.alsatec.fineadsdk.f.FineAdError fineAdError) {
                        Logger.e("onFineAdLoadError:" + fineAdError);
                    }

                    @Override
                    public void onAdLoaded(com.alsatec.fineadsdk.f.FineAdEntity fineAdEntity) {
                        Logger.d("onFineAdLoadSuccess");
                        if (view != null && fineAdEntity != null) {
                            FenravoADItem adItem = new FenravoADItem().bindAdEntity(fineAdEntity);
                            view.showAd(adItem);
                        }
                        // The ad is marked shown after every successful load, even when the view
                        // is gone and nothing was displayed.
                        App.getInstance().getAdManager().markAdShown("0401", fineAdEntity);
                    }
                });
            }
        }
    }
}
