package in.fenravo.ui.userCenter;

import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.social.SocialManager2;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Loads a user's fans or following list page by page and sends follow or unfollow requests,
 * passing the results to a FollowListView. The account id is read once when the presenter is built
 * and sent with every request. Each operation returns silently if the view or model is null,
 * reports a network error if the view is not ready, and otherwise subscribes to the repository
 * observable with results delivered on the Android main thread. addTask and addListener replace
 * the model or view only when the argument has the expected type.
 */
public class UserFollowPresenter implements FollowContract.FollowPageView {
  private FollowContract.FollowListView view;
  private FollowContract.FollowRepository model;
  private int accountId;

  public UserFollowPresenter(FollowContract.FollowListView view,
      FollowContract.FollowRepository model) {
    this.view = view;
    this.model = model;
    // Read once here, so a later change of signed-in account is not picked up by this presenter.
    this.accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
  }

  @Override public void addTask(Task task) {
    if (task instanceof FollowContract.FollowRepository) {
      model = (FollowContract.FollowRepository) task;
    }
  }

  @Override public void addListener(LifecycleListener listener) {
    if (listener instanceof FollowContract.FollowListView) {
      this.view = (FollowContract.FollowListView) listener;
    }
  }

  @Override public void clearCallbacks() {
    // Only notifies the view; the view and model references stay set, and requests already running
    // are not unsubscribed.
    if (view != null) view.onCallbacksCleared();
  }

  public void loadFansItems(int followId, int page, int pageSize) {
    if (view == null || model == null) return;
    Logger.d("subscribeFansItems followId:" + followId + " page:" + page);
    if (!view.isReady()) {
      view.showNetworkError();
      return;
    }

    // Loading starts here and ends with showLoadResult on completion or showLoadFailed on error;
    // onNext alone does not end it.
    view.showLoading();
    model.getFansList(followId, accountId, page, pageSize)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<UserInfo3>>() {
          @Override public void onNext(List<UserInfo3> items) {
            handleItems(items);
          }

          @Override public void onCompleted() {
            Logger.d("subscribeFansItems onCompleted");
            if (view != null) view.showLoadResult();
            unsubscribe();
          }

          @Override public void onError(Throwable e) {
            Logger.d("subscribeFansItems onError: " + e.getLocalizedMessage());
            if (view != null) view.showLoadFailed();
            unsubscribe();
          }

          // The page passed to showFollows is the page requested in the enclosing call, captured
          // by this subscriber, so each result is paired with its own request.
          public void handleItems(List<UserInfo3> items) {
            Logger.d("subscribeFansItems onNext List size = " + items.size());
            if (items == null || view == null || model == null) return;
            view.showFollows(items, page);
          }
        });
  }

  /**
   * Same flow as loadFansItems, but it queries the accounts the user follows.
   */
  public void loadFollowingItems(int followId, int page, int pageSize) {
    if (view == null || model == null) return;
    Logger.d("subscribeFollowingItems followId:" + followId + " page:" + page);
    if (!view.isReady()) {
      view.showNetworkError();
      return;
    }

    view.showLoading();
    model.getFollowingList(followId, accountId, page, pageSize)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<UserInfo3>>() {
          @Override public void onNext(List<UserInfo3> items) {
            handleItems(items);
          }

          @Override public void onCompleted() {
            Logger.d("subscribeFollowingItems onCompleted");
            if (view != null) view.showLoadResult();
            unsubscribe();
          }

          @Override public void onError(Throwable e) {
            Logger.d("subscribeFollowingItems onError: " + e.getLocalizedMessage());
            if (view != null) view.showLoadFailed();
            unsubscribe();
          }

          public void handleItems(List<UserInfo3> items) {
            Logger.d("subscribeFollowingItems List size = " + items.size());
            if (items == null || view == null || model == null) return;
            view.showFollows(items, page);
          }
        });
  }

  /**
   * addFollow true sends a follow and false an unfollow. A failure calls onFollowFailed with the
   * same followId and flag, so the view can tell which row to turn back.
   */
  public void toggleFollow(int followId, boolean addFollow) {
    if (view == null || model == null) return;
    Logger.d("sendLabelAction followId:" + followId + " addFollow:" + addFollow);
    if (!view.isReady()) {
      view.showNetworkError();
      return;
    }

    // Only a failure clears the loading state: a status other than 1, or an error. Status 1 leaves
    // the loading state unchanged. A failure also turns the rows back.
    model.setFollowState(followId, accountId, addFollow)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(typeResponse -> {
          if (typeResponse.getStatus() != 1 && view != null) {
            view.onFollowFailed(followId, addFollow);
            view.setLoading(false);
          }
        }, throwable -> {
          if (view != null) {
            view.onFollowFailed(followId, addFollow);
            view.setLoading(false);
          }
        });
  }
}
