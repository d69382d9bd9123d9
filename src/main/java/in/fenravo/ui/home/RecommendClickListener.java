/*
 * Receives join, item and follow clicks from recommendation item views, with the tapped TextView
 * for join and follow.
 */
package in.fenravo.ui.home;

import android.widget.TextView;

import in.fenravo.data.network.entity.RecommendData;

public interface RecommendClickListener {
    void onJoinClick(final TextView tv, final int viewType, final RecommendData data);

    void onItemClick(final int viewType, final RecommendData data);

    void onFollowClick(final TextView tv,final RecommendData data);
}
