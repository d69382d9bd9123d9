package in.fenravo.ui.home;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoItem;

/**
 * Card callbacks. The adapter hands one instance to each card view when the view is created.
 */
public interface ItemActionListener {
    void onItemMoreClick(final FenravoItem item, int position, View anchor);
    void onItemDislike(final FenravoItem item, boolean isSuccess);
    void onItemClick(int position, final FenravoItem item, int tabId);
    void onItemDetail(final FenravoItem item);

    void onItemLikeChanged(int position,final FenravoItem item, boolean isLiked);

    void onLoadMore();

    void onRefresh();

    void onTabAction(int actionCode, String curTabId, String newTabId);
    void onItemDelete(final int tabId,final FenravoItem item, int position);

    void onItemExposed(int position, FenravoItem item, View itemView, Rect rect);

    void onItemAdClick(int position, FenravoItem item, View view1, View view2);

    void onItemChildClick(View view, int position, FenravoItem item);

    void onEmptyRetry();
}
