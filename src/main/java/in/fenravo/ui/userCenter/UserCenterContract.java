/*
 * Defines the three roles of the user center item list. The presenter is what the screen calls to
 * load, page, delete and act on items. The view is what the presenter reports back to. The
 * repository holds an item cache for each author, plus remote, local and ad sources. Network and
 * storage results come back as RxJava observables, while cache and ad calls return directly.
 */
package in.fenravo.ui.userCenter;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

public class UserCenterContract {

    public interface FenravoItemsPresenter extends CallbackHost {

        void pullDownFenravoItems(int authorId, int page, int listType);

        void initFenravoItems(int authorId, int listType, boolean useCache);

        void deleteFenravoItems(List<FenravoItem> fenravoItems, int authorId);

        void deleteFenravoItem(int authorId, FenravoItem fenravoItem);

        void postItemAction(FenravoItem item, int action);

        void getAccountInfo(int authorId);

        void getIsFollow(int authorId);
    }

    public interface FenravoItemsView extends LifecycleListener {
        void showNetworkError();

        /**
         * The presenter passes refresh as true for page 0. pageSize is the number of items before
         * ads were inserted into the list.
         */
        void showPullDownItems(List<FenravoItem> fenravoItems, int pageSize, boolean refresh);

        void showFenravoItems(List<FenravoItem> items);

        /**
         * adPositions holds one list index for each entry in items, in the same order.
         */
        void showAdItems(List<FenravoItem> items, int[] adPositions, boolean skipAdSlots);

        void setLoading(boolean loading);

        void setItemLiked(FenravoItem item, boolean success);

        void removeFenravoItems(List<FenravoItem> fenravoItems);

        void setPullDownLoading(boolean loading);

        void onDeleteResult(boolean success);

        void showAccountInfo(Account account);

        void showFollowState(FollowRelation followRelation);

        /**
         * The number of items the presenter asks the repository for on each page.
         */
        int getPageSize();

        void showError();

        void showComplete();
    }


    public interface FenravoItemsRepository {

        void appendCachedItems(int authorId, List<FenravoItem> fenravoItems);

        void removeCachedItems(int authorId, List<FenravoItem> fenravoItems);

        Observable<List<FenravoItem>> loadLocalItems(int authorId);

        List<FenravoItem> getAdItems(int count);

        List<Integer> getAdPositions();

        Observable<List<FenravoItem>> getFenravoItems(int authorId, UserInfo userInfo, FenravoItem maxItem, int pageSize, int page, int listType);

        Observable<Account> getAccountInfo(int authorId);

        Observable<FollowRelation> getFollowState(int loginId, int authorId);

        Observable<ServerResponse> removeItemsRemote(int[] itemIds, int loginAccountId);

        void clearCache(int authorId);

        FenravoItem getFenravoItem(int authorId);
    }

}
