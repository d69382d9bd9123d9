/*
 * Defines the three roles of the explore screen: a presenter that the view drives, a view that
 * gets label lists, banners and loading states back, and a data source that returns RxJava
 * Observables of labels, recommendations and server replies. The presenter turns each view call
 * into a data source request and pushes the result to the view.
 */
package in.fenravo.ui.explore;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class ExploreContract {
    public interface ExplorePresenter extends CallbackHost {

        void loadInitialData();

        void subscribeNetLabelItems(int status, int fenravoId, int step, int location);

        void subscribeAllLabelItems(int fenravoId, int step, int location);

        void sendLabelAction(int action, int labelId);
    }

    public interface ExploreView extends LifecycleListener {
        void showNetworkError();

        void showAllLabels(List<Label> entity);
        void setLoading(boolean loading);
        void onLoadCompleted();

        void setActionEnabled(boolean enabled);

        void showLabels(int status, List<Label> labels);

        void showError();

        void clearLabels();

        void showRecommend(RecommendPage recommend);

        void setLocalLoading(boolean loading);
    }

    public interface ExploreDataSource extends Task {

        /**
         * In ExploreRepositoryImpl, status 1 selects joined labels and any other value selects
         * unjoined labels.
         */
        rx.Observable<List<Label>> fetchLabelsPaged(int status, int accountId, int fenravoId, int step, int location);

        rx.Observable<List<Label>> fetchLabels(int account, int fenravoId, int step, int location);

        rx.Observable<List<Label>> fetchLocalLabels();

        /**
         * In ExploreRepositoryImpl, action 1 joins the label and any other value leaves it.
         */
        rx.Observable<ServerResponse> postLabelAction(int action, int accountId, int labelId);

        rx.Observable<RecommendPage> fetchRecommend(int accountId, int labelId);

    }

}
