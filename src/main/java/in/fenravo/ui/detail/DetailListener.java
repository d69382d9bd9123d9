package in.fenravo.ui.detail;

import android.graphics.Rect;
import android.view.View;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

/**
 * Callbacks from detail rows back to their host. Action and type ints are opaque codes passed
 * through unchanged.
 */
public interface DetailListener {

    void onInit();

    void onItemAction(int action, FenravoItem item, int position);

    void onItemViewAction(int action, FenravoItem items, View view, Rect rect);

    void onItemViewsAction(int action, FenravoItem items, View view, View view2);

    void onShareAction(int id, String path, String metaData);

    void onCommentClick(FenravoComment items);

    void onCommentAction(FenravoComment items, int action);

    void onItemClick(FenravoItem items);

    void onItemMenuClick(FenravoItem items, int type, View view);

    void onBack();

}
