/*
 * Declares the contracts for the follow screens: a page view that hosts callbacks, and a list view
 * that a presenter drives through loading, page results and failures. It also declares a
 * repository that loads fans and following lists page by page and changes follow state, all as
 * observables.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;

import java.util.List;

import rx.Observable;

public class FollowContract
{
    public interface FollowPageView extends CallbackHost
    {

    }

    public interface FollowListView extends LifecycleListener
    {
        void showNetworkError();

        void setLoading(boolean loading);

        /**
         * The follow (addFollow true) or unfollow of followId failed, so its rows keep the old state.
         */
        void onFollowFailed(int followId, boolean addFollow);

        /**
         * Receives one page of users; page tells the view which page the rows belong to.
         */
        void showFollows(List<UserInfo3> follows, int page);

        void showLoadFailed();

        void showLoading();

        void showLoadResult();
    }


    public interface FollowRepository extends Task
    {

        Observable<List<UserInfo3>> getFansList(int followId, int accountId, int page, int pageSize);

        Observable<List<UserInfo3>> getFollowingList(int followId, int accountId, int page, int pageSize);

        Observable<ServerResponse> setFollowState(int authorId, int accountId, boolean isFollow);
    }


}
