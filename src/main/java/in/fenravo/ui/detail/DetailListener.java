/*
 * Declares the callbacks that rows of the item detail list send to their host. They cover comment
 * paging, item and comment actions, media, image and video clicks, user and save clicks, and the
 * comment button. The row hands over the item, comment, views and ids it already holds, so the
 * host needs no lookup.
 */
package in.fenravo.ui.detail;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

/**
 * Callbacks from detail rows back to their host. Action ints are opaque codes passed
 * through unchanged.
 */
public interface DetailListener {

    void onLoadMoreComments();

    void onItemAction(int position, FenravoItem item, int action);

    void onItemMediaClick(int position, FenravoItem item, View posterView, Rect mediaRect);

    void onYoutubeClick(int containerId, FenravoItem item, View posterView, View typeIcon);

    void onUserClick(int accountId, String nickName, String avatarUrl);

    void onCommentClick(FenravoComment comment);

    void onCommentAction(FenravoComment comment, int action);

    void onItemSaveClick(FenravoItem item);

    void onItemImageClick(FenravoItem item, int imageIndex, View imageView);

    void onCommentButtonClick();

}
