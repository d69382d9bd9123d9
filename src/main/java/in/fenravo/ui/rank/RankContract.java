package in.fenravo.ui.rank;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile2;

import rx.Observable;

import java.util.List;

public class RankContract {
    public interface RankModelContract extends Task {

        /**
         * Per FenravoRankFragment, rankType 1 is daily and 2 is weekly.
         */
        Observable<List<UserProfile2>> loadRankUsers(int rankType, int accountId);

        /**
         * When follow is true the user is added; otherwise removed.
         */
        Observable<ServerResponse> followUser(int followId, int accountId, boolean follow);
    }

    public interface RankViewContract extends LifecycleListener {
        void onNetworkUnavailable();

        void showRankUsers(List<UserProfile2> labels);

        void showLoading();

        void showContent();

        void showError();

        /**
         * The follow request (follow true) or unfollow request failed, so the user keeps the old state.
         */
        void onFollowFailed(int followId, boolean follow);

    }

    public interface RankPresenterContract extends CallbackHost {

    }
}
