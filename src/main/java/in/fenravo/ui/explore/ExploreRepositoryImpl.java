/*
 * Implements the explore data source as a lazily created, process-wide singleton. Each of its
 * fetch and post methods forwards to the data store held by the App instance, and where a status
 * or action flag is given it uses that flag to choose between two store calls.
 */
package in.fenravo.ui.explore;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class ExploreRepositoryImpl implements ExploreContract.ExploreDataSource {

    private static ExploreRepositoryImpl instance;

    /**
     * Synchronized so that two threads calling this for the first time cannot both create an
     * instance.
     */
    public synchronized static ExploreRepositoryImpl getInstance() {
        if (instance==null) {
            instance = new ExploreRepositoryImpl();
        }
        return instance;
    }


    @Override
    public rx.Observable<List<Label>> fetchLabelsPaged(int status, int accountId, int fenravoId, int step, int location) {
        // Status 1 reads joined labels; every other status, 0 included, reads unjoined labels and
        // also passes the location.
        if (status == 1) {
            return App.getInstance().getDataStore().getJoinedLabels(accountId, fenravoId, step);
        } else {
            return App.getInstance().getDataStore().getUnjoinedLabels(accountId, fenravoId, step, location);
        }
    }

    @Override
    public rx.Observable<List<Label>> fetchLabels(int account, int fenravoId, int step, int location) {

        return App.getInstance().getDataStore().getLabels(account,fenravoId,step);
    }

    @Override
    public rx.Observable<List<Label>> fetchLocalLabels() {

        return App.getInstance().getDataStore().getLocalLabels();
    }

    @Override
    public rx.Observable<ServerResponse> postLabelAction(int action, int accountId, int labelId) {
        Logger.d(String.format("sendLabelAction fenravoId %s , accountId %s , comment %s ", action, accountId, labelId));
        // Action 1 joins the label; any other value, 0 included, leaves it.
        if (action == 1) {
            return App.getInstance().getDataStore().joinLabel(accountId,labelId);
        } else {
            return App.getInstance().getDataStore().leaveLabel(accountId,labelId);
        }

    }

    @Override
    public void execute() {

    }

    @Override
    public rx.Observable<RecommendPage> fetchRecommend(int accountId, int labelId) {
        return App.getInstance().getDataStore().getRecommend(accountId,labelId);
    }
}
