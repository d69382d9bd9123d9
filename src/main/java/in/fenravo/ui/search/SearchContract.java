package in.fenravo.ui.search;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;

import rx.Observable;

import java.util.List;

/**
 * Contract for search use cases
 */
public class SearchContract {

    /**
     * Implemented presenters deliver results back through SearchView; clearCallbacks comes from
     * CallbackHost.
     */
    public interface SearchPresenter extends CallbackHost {
        public void searchPage(String keyword, int page);
        /**
         * isFollow true requests follow, false requests unfollow.
         */
        void follow(int id, boolean isFollow);
        void postItemAction(FenravoItem item, int action);

        void search(String keyword);
    }

    public interface SearchView<T> extends LifecycleListener {
        void showNetworkError();

        int getPageSize();

        void hideLoading();

        /**
         * count is the number of items in this page. An empty list means no further pages.
         */
        void showItems(List<T> items, int count);

        void showRefreshing(boolean refreshing);

        void showLoadError();

        void showEmptyState();
    }

    public interface SearchDataSource<T> {
        void addItems(List<T> labels);

        void clear();

        Observable<List<T>> search(String keyword, UserInfo userInfo, int page, int pageSize);

        /**
         * isFollow true follows id, false unfollows it.
         */
        Observable<ServerResponse> follow(UserInfo userInfo, int id, boolean isFollow);

    }
}
