package in.fenravo.ui.userCollect;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

/**
 * Holds the model, presenter and view interfaces of the collection screen.
 */
public class UserCollectionContract {

    public interface CollectionModel extends Task {
        /**
         * The cache is kept per account id. A page 1 load clears it before new items arrive.
         */
        void clearCache(int accountId);

        void cacheItems(int accountId, List<FenravoItem> items);

        void removeCachedItems(int accountId, List<FenravoItem> items);
        /**
         * 加载用户收藏页列表
         *
         * @param accountId 用户id
         * @param page 加载页数
         * @param pageSize 每页大小
         */
        rx.Observable<List<FenravoItem>> fetchCollectItems(int accountId, int page, int pageSize);

        /**
         * 删除服务器收藏夹条目
         *
         * @param fenravoIds 笑话id
         * @param accountId 用户id
         */
        rx.Observable<ServerResponse> deleteCollectItems(int[] fenravoIds, int accountId);
    }

    public interface CollectionPresenter extends CallbackHost {

        /**
         * 加载用户收藏页列表
         *
         * @param accountId 用户id
         * @param page 加载页数
         * @param pageSize 每页大小
         */
        void loadCollectItems(int accountId, int page, int pageSize);

        /**
         * 向服务器提交笑话条目的操作
         *
         * @param item 笑话条目
         * @param action 操作代码
         */
        void postItemAction(FenravoItem item, int action);

        /**
         * 删除收藏笑话
         *
         * @param itemList 移除的笑话条目列表
         * @param accountId 用户id
         */
        void deleteFenravoItems(List<FenravoItem> itemList, int accountId);

    }

    public interface CollectionView extends LifecycleListener {
        void onNetworkUnavailable();

        void showLoading();

        void showEmpty();

        void showLoadResult();

        /**
         * The size argument is the length of items.
         */
        void appendFenravoItems(List<FenravoItem> items, int size);

        void onDeleteResult(boolean success);

        /**
         * Called when postItemAction failed, with isSuccess false.
         */
        void onActionResult(FenravoItem item, int action, boolean isSuccess);

        /**
         * Called only after the server reports success, once the model cache has already dropped
         * these items.
         */
        void removeLocalFenravoItems(List<FenravoItem> items);
    }
}
