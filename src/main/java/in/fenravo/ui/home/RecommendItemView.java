/*
 * Implemented by recommendation row views. RecommendAdapter sets the listener on creation and
 * calls bind for each row.
 */
package in.fenravo.ui.home;

import in.fenravo.data.network.entity.RecommendData;

public interface RecommendItemView {

    void setListener(RecommendClickListener clickListener);

    void bind(final int position, final int showType, final RecommendData data, int listSize);
}
