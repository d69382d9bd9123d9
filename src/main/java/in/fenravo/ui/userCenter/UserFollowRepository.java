/*
 * Process-wide singleton that forwards follow requests to the app's data store and returns its
 * observables unchanged. getInstance creates the instance on first use under the class lock, so
 * concurrent first calls share one object. setFollowState chooses follow or unfollow by its flag
 * and passes accountId first and followId second, the reverse of its own parameter order.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;

import rx.Observable;

import java.util.List;

public class UserFollowRepository implements FollowContract.FollowRepository {

  private static UserFollowRepository instance;

  public static synchronized UserFollowRepository getInstance() {
    if (instance == null) {
      instance = new UserFollowRepository();
    }
    return instance;
  }

  /**
   * Empty; all requests go through the three query methods below.
   */
  @Override public void execute() {

  }

  @Override public Observable<List<UserInfo3>> getFansList(int followId, int accountId, int page,
      int pageSize) {
    // All four arguments pass through in the same order; paging is decided by the data store.
    return App.getInstance().getDataStore().loadFans(followId, accountId, page, pageSize);
  }

  @Override public Observable<List<UserInfo3>> getFollowingList(int followId, int accountId, int page,
      int pageSize) {
    return App.getInstance().getDataStore().loadFollowing(followId, accountId, page, pageSize);
  }

  @Override public Observable<ServerResponse> setFollowState(int followId, int accountId,
      boolean follow) {
    if (follow) {
      return App.getInstance().getDataStore().follow(accountId, followId);
    } else {
      return App.getInstance().getDataStore().unfollow(accountId, followId);
    }
  }
}
