package in.fenravo.ui.label;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

/**
 * Groups the data source, view and presenter interfaces of the label screen.
 */
public class LabelContract {

    /**
     * Tab values select where items are cached. In LabelRepository, tabs -110, 6 and -1 are cached
     * per tab, and tab -109 and all other tabs are cached per label id.
     */
    public interface LabelDataSource {
        Observable<List<FenravoItem>> requestNewItems(int type, boolean isAd, int tab);

        /**
         * In LabelRepository, Down and Up differ only in the direction sent for tabs -110, -101
         * and -1. Other tabs ignore start and direction.
         */
        Observable<List<FenravoItem>> requestItemsDown(int type, int start, int limit, boolean isAd, int tab);

        Observable<List<FenravoItem>> requestItemsUp(int type, int start, int limit, boolean isAd, int tab);

        Observable<List<FenravoItem>> requestItems(int id, int start, int limit, boolean isAd);

        Observable<Label> requestLabel(int id, UserInfo userInfo);

        Label getLabel(int id, UserInfo userInfo);

        Observable<ServerResponse> requestLabelAction(int action, int id, int type);

        Observable<FenravoItem> requestRecommend(int tab, int tabId);

        /**
         * These return null when no list is cached for the key or the list is empty.
         */
        FenravoItem getFirstItem(int labelId, int tab);

        FenravoItem getLastItem(int labelId, int tab);

        void clearLabel(int id);

        List<FenravoItem> getAdItems(int labelId);

        void addFooterItems(int labelId, int tab, List<FenravoItem> items);

        void addHeaderItems(int labelId, int tab, List<FenravoItem> item);

        void removeItem(int labelId, int tab, FenravoItem item);

        List<Integer> getAdPositions();
    }

    public interface LabelView extends LifecycleListener {
        void showNetworkUnavailable();

        int getTabId();

        int getPageSize();

        void hideLoading();

        void showLabel(Label label);

        void showItems(List<FenravoItem> list);

        void showItemsWithIds(List<FenravoItem> list, int[] ids, boolean append);

        void showFooterItems(List<FenravoItem> list, int tab);

        void showEmpty();

        void showError();

        void updateItemPraise(FenravoItem item, boolean animate);

        void showLabelInfo(Label label);

        void showLoadMore(boolean show);

        void showRefreshing(boolean refreshing);

        void setActionsEnabled(boolean enabled);

        void showItemsForTab(List<FenravoItem> items, int tab);
    }

    public interface LabelPresenter extends CallbackHost {
        void onTabChanged(int tab);

        void onItemsLoaded(int tab, int what);

        void onPageLoaded(int offset, int tab, int what);

        void onItemUpdated(int labelId, int what, FenravoItem item);

        void onActionDone(int id, int action, boolean reviewImage);

        void onRefreshRequested(int labelId, boolean forceRefresh, int tab);

        void onItemClicked(FenravoItem item, int index);

        void onLoadMore(int tab);

        void onFooterRequested(int tab, boolean clear, int labelId);

        void onHeaderRequested(int tab, boolean clear, int labelId);
    }
}
