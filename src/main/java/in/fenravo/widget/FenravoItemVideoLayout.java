/*
 * Video card that binds through FenravoItemLayout first and then binds its media with
 * bindMediaByType. If the inherited needReview flag is set after that bind, the media binding is
 * skipped.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.fenravo.bean.FenravoItem;

public class FenravoItemVideoLayout extends FenravoItemLayout {

    public FenravoItemVideoLayout(Context context) {
        super(context);
    }

    public FenravoItemVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenravoItemVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        super.onCardShown(position, item, syncing, errorState, payloadConstant);
        if (needReview) {
            return;
        }

        bindMediaByType();
    }

}
