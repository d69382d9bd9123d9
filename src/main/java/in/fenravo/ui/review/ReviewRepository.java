/*
 * Serves review data from the app's data store through a lazily created single instance.
 * fetchReviewItems converts each raw entry into a FenravoItem and drops entries whose conversion
 * returns null, so the list can be shorter than the requested page size. fetchReviewInfo passes
 * the review action straight to postReviewAction.
 */
package in.fenravo.ui.review;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ReviewRepository implements ReviewContract.ReviewDataSource {
    private static ReviewRepository instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ReviewRepository getInstance() {
        if (instance == null) {
            instance = new ReviewRepository();
        }
        return instance;
    }

    private ReviewRepository() {
    }

    @Override
    public Observable<List<FenravoItem>> fetchReviewItems(int accountId, int page, int offset) {
        return App.getInstance().getDataStore().getReviewItems(accountId, page, offset)
                .map(jokeAPIResponses -> {
                    Logger.d("requestReviewItems size = " + jokeAPIResponses.size());
                    List<FenravoItem> fenravoItems = new ArrayList<>();
                    for (int i = 0, len = jokeAPIResponses.size(); i < len; i++) {
                        FenravoItem fenravoItem = FenravoItem.fromJokeEntity(jokeAPIResponses.get(i));
                        // For example, 10 raw entries of which 2 fail conversion give a list of 8.
                        if (fenravoItem != null) {
                            fenravoItems.add(fenravoItem);
                        }
                    }
                    return fenravoItems;
                });
    }

    @Override
    public Observable<ServerResponse> fetchReviewInfo(int accountId, int fenravoId, int reviewAct) {
        return App.getInstance().getDataStore().postReviewAction(accountId, fenravoId, reviewAct);
    }
}
