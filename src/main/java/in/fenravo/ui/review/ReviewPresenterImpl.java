/*
 * Presents review batches by asking the data source for pages of 10 items for an account and
 * reporting loading, content or empty to the view. The page counter advances only after a fetch
 * completes. Review actions are posted to the data source; for actions 7 and 8 the view is moved
 * to the following page after a 1500 ms delay, whether or not the post succeeded. All results are
 * observed on the main thread, and the view and data source can be replaced through addListener
 * and addTask.
 */
package in.fenravo.ui.review;

import com.orhanobut.logger.Logger;

import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class ReviewPresenterImpl implements ReviewContract.ReviewPresenter {
    private ReviewContract.ReviewView view;
    private ReviewContract.ReviewDataSource dataSource;

    /**
     * Index of the next page to fetch. It starts at 0 and rises by one each time a fetch
     * completes, so after a failed fetch the same index is requested again.
     */
    private int page = 0;

    public ReviewPresenterImpl(ReviewContract.ReviewView reviewView, ReviewContract.ReviewDataSource dataSource) {
        view = reviewView;
        this.dataSource = dataSource;
    }

    @Override
    public void clearCallbacks() {

    }

    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof ReviewContract.ReviewView) {
            view = (ReviewContract.ReviewView) listener;
        }
    }

    @Override
    public void addTask(Task task) {
        if (task instanceof ReviewContract.ReviewDataSource) {
            dataSource = (ReviewContract.ReviewDataSource) task;
        }
    }

    @Override
    public void loadFirstPage(int accountId) {
        // Only the first load shows loading here; for later loads the activity calls showLoading
        // itself in showNextPage.
        view.showLoading();
        loadPage(accountId, page, 10);
    }

    @Override
    public void loadNextPage(int accountId) {
        // Uses the counter advanced by the previous completed fetch; for example, after pages 0
        // and 1 have completed, this requests page 2.
        loadPage(accountId, page, 10);
    }

    @Override
    public void postUserAction(int position, int accountId, int fenravoId, int reviewAction) {
        // The response is received but not acted on; only errors are logged.
        dataSource.fetchReviewInfo(accountId, fenravoId, reviewAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        handleResponse(serverResponse);
                    }

                    void handleResponse(ServerResponse response) {

                    }

                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError e:" + e);
                    }
                });

        // The delayed move does not wait for the post above, so the view advances even when the
        // post fails. For example, at position 9 of a 10-item batch the delay ends in
        // showNextPage(10), which loads the next batch.
        if (reviewAction == 7 || reviewAction == 8) {
            // Show the next page after a 1500 ms delay
            Observable.just("")
                    .delay(1500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("onCompleted");
                            view.showNextPage(position + 1);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(String s) {
                            onDelayed(s);
                        }

                        void onDelayed(String s) {

                        }
                    });
        }
    }

    private void loadPage(int accountId, int page, int pageSize) {
        Logger.d("requestReviewItems page:" + page);
        dataSource.fetchReviewItems(accountId, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FenravoItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted mPage" + ReviewPresenterImpl.this.page);
                        // Counted in onCompleted rather than onNext, so the counter moves only
                        // after the stream ends without an error.
                        ReviewPresenterImpl.this.page++;
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError:" + e);
                        // A failed fetch is shown the same way as an empty batch.
                        view.showEmpty();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<FenravoItem> fenravoItems) {
                        handleItems(fenravoItems);
                    }

                    void handleItems(List<FenravoItem> fenravoItems) {
                        Logger.d("onNext fenravoItems size:" + fenravoItems.size());
                        // An empty batch shows the empty state. A non-empty one switches to
                        // content first and then hands over the list, which replaces the pager's
                        // items.
                        if (fenravoItems.size() > 0) {
                            view.showContent();
                            view.showItems(fenravoItems);
                        } else {
                            view.showEmpty();
                        }
                    }
                });
    }
}
