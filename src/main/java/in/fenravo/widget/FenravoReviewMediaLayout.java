/*
 * Review variant of the item card that binds through the base class and then adjusts the result.
 * It binds media only for fenravoType 5 and adds a 6 dp top margin above a non-empty summary
 * unless the type is 1. Finally it hides the title and action groups on every bind.
 */
package in.fenravo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.utils.AppUtils;

public class FenravoReviewMediaLayout extends FenravoItemLayout {

    public FenravoReviewMediaLayout(Context context) {
        this(context, null);
    }

    public FenravoReviewMediaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoReviewMediaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        super.onCardShown(position, item, syncing, errorState, payloadConstant);

        if (item.fenravoType == 5) {
            bindMediaByType();
        }

        if (!TextUtils.isEmpty(item.summary) && item.fenravoType != 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) summaryGroup.getLayoutParams();
            // The margin is changed on the summary group's existing layout params object.
            layoutParams.setMargins(0, AppUtils.dpToPx(6.0F),0,0);
        }
        hideTitleAndActions();
    }

    private void hideTitleAndActions() {
        Logger.d((Object) "hideOtherFenravoView");
        titleGroup.setVisibility(GONE);
        actionGroup.setVisibility(GONE);
    }

}
