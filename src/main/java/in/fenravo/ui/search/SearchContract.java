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
        void loadItem(FenravoItem item, int position);

        void search(String keyword);
    }

    public interface SearchView<T> extends LifecycleListener {
        void showNetworkError();

        int getPageSize();

        void hideLoading();

        /**
         * tabId names the tab the items belong to. An empty list means no further pages.
         */
        void showItems(List<T> FenravoItems, int tabId);

        void showRefreshing(boolean refreshing);

        void showLoadError();

        void showEmptyState();
    }

    public interface SearchDataSource<T> {
        void addItems(List<T> labels);

        void clear();

        Observable<List<T>> searchLabels(String keyword, UserInfo userInfo, int page, int pageSize);

        /**
         * The boolean selects which of two data store calls is made.
         */
        Observable<ServerResponse> fetchUserList(UserInfo userInfo, int page, boolean b);

    }
}
