/*
 * Sits between a rank view and model. Each request first checks view.isReady; if that fails, it
 * reports no network and stops. Otherwise it subscribes with results delivered on the main thread.
 * A ranking load shows progress, passes each emitted list to showRankUsers, then calls showContent
 * on completion or showError on failure. Every callback checks view again because clearCallbacks
 * can null it while a request is running.
 */
package in.fenravo.ui.rank;

import com.orhanobut.logger.Logger;

import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.UserProfile2;
import in.fenravo.social.SocialManager2;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class RankPresenterImpl implements RankContract.RankPresenterContract {
    private RankContract.RankViewContract view;
    private RankContract.RankModelContract model;
    private int accountId;

    public RankPresenterImpl(RankContract.RankViewContract view, RankContract.RankModelContract model) {
        this.view = view;
        this.model = model;
        // The account id is read once here, so later account changes are not seen. getUserInfo
        // must return a value at construction.
        this.accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
    }

    @Override
    public void addTask(Task task) {
        // The model is replaced only when the task has the right type; anything else is ignored.
        // addListener does the same for the view.
        if (task instanceof RankContract.RankModelContract) {
            this.model = (RankContract.RankModelContract) task;
        }
    }

    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof RankContract.RankViewContract) {
            this.view = (RankContract.RankViewContract) listener;
        }
    }

    @Override
    public void clearCallbacks() {
        // Clearing callbacks calls onCallbacksCleared on the view, then detaches the view and model.
        if (view != null) {
            view.onCallbacksCleared();
        }
        view = null;
        model = null;
    }

    public void loadRankItems(int rankType) {
        // After clearCallbacks both are null, so later calls do nothing.
        if (view != null && model != null) {
            Logger.d("subscribeRankItems type:" + rankType);
            if (!view.isReady()) {
                view.onNetworkUnavailable();
                return;
            }
            view.showLoading();
            // onNext runs showRankUsers before onCompleted runs showContent. That order matters
            // because showContent decides between list and empty state from the adapter's item
            // count.
            model.loadRankUsers(rankType, accountId).observeOn(AndroidSchedulers.mainThread()).subscribe((new Subscriber<List<UserProfile2>>() {
                @Override
                public void onCompleted() {
                    if (view != null) {
                        view.showContent();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.e(e, "");
                    if (view != null) {
                        view.showError();
                    }
                }

                public void onNext(List<UserProfile2> labels) {
                    Logger.d("subscribeRankItems onNext:" + labels);
                    if (view != null) {
                        view.showRankUsers(labels);
                    }
                }
            }));
        }
    }

    public void toggleFollow(int followId, boolean follow) {
        if (view != null && model != null) {
            Logger.d("sendLabelAction followId:" + followId + " addFollow:" + follow);
            if (!view.isReady()) {
                view.onNetworkUnavailable();
                return;
            }
            // The view has already flipped the button before this request. The reply comes back on
            // the main thread; a failure flips it back.
            model.followUser(followId, accountId, follow)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        // Any status other than 1 counts as failure, as does an error from the
                        // stream; both hand the original request back so the view can restore the
                        // old state.
                        if (baseResult.getStatus() != 1 && view != null) {
                            view.onFollowFailed(followId, follow);
                        }
                    }, throwable -> {
                        if (view != null) view.onFollowFailed(followId, follow);
                    });
        }
    }
}
