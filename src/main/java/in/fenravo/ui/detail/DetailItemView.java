/*
 * Implemented by row views so FenravoDetailAdapter can bind the item card, a comment with its
 * status, or load-more state.
 */
package in.fenravo.ui.detail;

import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;

public interface DetailItemView {

    void bindItem(int position, FenravoItem fenravoItem, int viewMode, boolean showAction);
    void bindComment(int pos, FenravoComment comment, int status);
    void updateLoadState(int pos, int status);
    void setListener(DetailListener listener);

}
