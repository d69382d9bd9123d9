/*
 * Callbacks from feed cards to their host, covering clicks, item actions, removal, review, sharing
 * and fullscreen or YouTube changes. FenravoItemAdapter hands its single instance to each card
 * view that implements CardActionListener when that view is created.
 */
package in.fenravo.ui.home;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoItem;

public interface ItemActionListener {
    void onItemImageClick(final FenravoItem item, int imageIndex, View imageView);
    void onItemSelectChanged(final FenravoItem item, boolean selected);
    void onItemAction(int position, final FenravoItem item, int action);
    void onItemRemoved(final FenravoItem item);

    void onItemOpen(int position,final FenravoItem item, boolean openComment);

    void onYoutubeDetached();

    void onEnterFullscreen();

    void onAuthorClick(int accountId, String userName, String userIcon);
    void onItemReview(final int position,final FenravoItem item, int reviewAction);

    void onItemMediaClick(int position, FenravoItem item, View posterView, Rect mediaRect);

    void onYoutubeClick(int containerId, FenravoItem item, View posterView, View typeIcon);

    void onItemShareClick(View view, int position, FenravoItem item);

    void onQuitFullscreen();
}
