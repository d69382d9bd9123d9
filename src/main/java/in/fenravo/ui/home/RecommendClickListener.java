package in.fenravo.ui.home;

import android.widget.TextView;

import in.fenravo.data.network.entity.RecommendData;

/**
 * Callbacks raised by recommendation item views. Each view receives one instance when it is
 * created.
 */
public interface RecommendClickListener {
    void onTextAction(final TextView tv, final int position, final RecommendData data);

    void onItemAction(final int event, final RecommendData data);

    void onTextSelected(final TextView tv,final RecommendData data);
}
