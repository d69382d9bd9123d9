/*
 * Singleton model that passes ranking and follow requests to the app-wide data store and returns
 * its Observables unchanged. execute does nothing.
 */
package in.fenravo.ui.rank;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserProfile2;

import rx.Observable;

import java.util.List;

public class RankModelImpl implements RankContract.RankModelContract {
    private static RankModelImpl instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static RankModelImpl getInstance() {
        if (instance == null) {
            instance = new RankModelImpl();
        }
        return instance;
    }

    @Override
    public void execute() {

    }

    @Override
    public Observable<List<UserProfile2>> loadRankUsers(int rankType, int accountId) {
        return App.getInstance().getDataStore()
                .getRankUsers(rankType, accountId);
    }

    @Override
    public Observable<ServerResponse> followUser(int followId, int accountId, boolean follow) {
        // The data store takes the arguments as (accountId, followId), the reverse of this method's
        // order.
        return follow ? App.getInstance().getDataStore()
                .addFollow(accountId, followId)
                : App.getInstance().getDataStore()
                .removeFollow(accountId, followId);
    }
}
