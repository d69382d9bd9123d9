/*
 * Defines how the label screen's data layer, view and presenter talk to each other, as three
 * nested interfaces. LabelDataSource returns remote loads as rx Observables and also exposes a
 * synchronous item cache kept per label and per tab. LabelView receives results and loading state.
 * LabelPresenter takes paging, item and label action requests in terms of label ids and tabs.
 */
package in.fenravo.ui.label;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

public class LabelContract {

    /**
     * In LabelRepository the tab argument of the list methods picks both the server query and the
     * cache bucket, so the load and cache calls for one list must use the same tab.
     */
    public interface LabelDataSource {
        Observable<List<FenravoItem>> requestNewItems(int type, boolean isAd, int tab);

        /**
         * Down and up differ only in the direction sent to the server. Start is the paging anchor
         * and limit is the page size; in LabelRepository some tabs ignore start.
         */
        Observable<List<FenravoItem>> requestItemsDown(int type, int start, int limit, boolean isAd, int tab);

        Observable<List<FenravoItem>> requestItemsUp(int type, int start, int limit, boolean isAd, int tab);

        Observable<List<FenravoItem>> requestItems(int id, int start, int limit, boolean isAd);

        Observable<Label> requestLabel(int id, UserInfo userInfo);

        Label getLabel(int id, UserInfo userInfo);

        Observable<ServerResponse> requestLabelAction(int action, int accountId, int labelId);

        Observable<FenravoItem> requestRecommend(int accountId, int recommendId);

        /**
         * LabelRepository returns null when the cached list for that label and tab is missing or
         * empty, so a first load has no anchor item.
         */
        FenravoItem getFirstItem(int labelId, int tab);

        FenravoItem getLastItem(int labelId, int tab);

        void clearLabel(int id);

        /**
         * LabelRepository returns null, not an empty list, when the ad manager has no entities.
         */
        List<FenravoItem> getAdItems(int count);

        void addFooterItems(int labelId, int tab, List<FenravoItem> items);

        void addHeaderItems(int labelId, int tab, List<FenravoItem> item);

        void removeItem(int labelId, int tab, FenravoItem item);

        List<Integer> getAdPositions();
    }

    public interface LabelView extends LifecycleListener {
        void showNetworkUnavailable();

        int getTabId();

        int getPageSize();

        void onLoadFailed();

        void showLabel(Label label);

        void showItems(List<FenravoItem> list);

        void showItemsWithIds(List<FenravoItem> list, int[] ids, boolean append);

        void showFooterItems(List<FenravoItem> list, int count);

        void hideEmptyState();

        void onLoadComplete();

        void onPraiseResult(FenravoItem item, boolean success);

        void showLabelInfo(Label label);

        void showLoadMore(boolean show);

        void showRefreshing(boolean refreshing);

        void onLabelActionResult(boolean success);

        void showHeaderItems(List<FenravoItem> items, int count);
    }

    public interface LabelPresenter extends CallbackHost {
        void loadLocalLabel(int labelId);

        void postLabelAction(int action, int labelId);

        void requestRecommendItem(int recommendId, int place, int startPosition);

        void removeItem(int labelId, int tab, FenravoItem item);

        void requestRandomItems(int labelId, int start, boolean refresh);

        void loadInitialItems(int labelId, boolean forceRefresh, int tab);

        void postItemAction(FenravoItem item, int action);

        void requestLabel(int labelId);

        void requestPullDownItems(int labelId, boolean clear, int tab);

        void requestPullUpItems(int labelId, boolean clear, int tab);
    }
}
