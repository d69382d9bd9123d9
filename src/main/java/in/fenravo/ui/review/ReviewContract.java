/*
 * Groups the review screen's view, presenter and data source contracts. The presenter drives the
 * view's loading, empty and content states and its paging. The data source supplies item batches
 * and posts review actions, both as Rx Observables.
 */
package in.fenravo.ui.review;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

public class ReviewContract {
    public interface ReviewView extends LifecycleListener {
        void onViewStopped();

        void showLoading();

        void showContent();

        void showEmpty();

        void showItems(List<FenravoItem> items);

        /**
         * In FenravoReviewActivity, a position at or past the current batch size starts loading
         * the next batch instead of moving the pager.
         */
        void showNextPage(int position);
    }

    public interface ReviewPresenter extends CallbackHost {
        void loadFirstPage(int accountId);

        void loadNextPage(int accountId);

        void postUserAction(int position, int accountId, int fenravoId, int reviewAction);
    }

    public interface ReviewDataSource {
        Observable<List<FenravoItem>> fetchReviewItems(int accountId, int page, int pageSize);

        Observable<ServerResponse> fetchReviewInfo(int accountId, int fenravoId, int reviewAction);
    }
}
