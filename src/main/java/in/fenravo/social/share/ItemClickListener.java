/*
 * Callback through which adapter rows report a tapped view and its position.
 */
package in.fenravo.social.share;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);
}
