/*
 * A GridLayoutManager whose constructors pass their arguments unchanged to the matching parent
 * constructors, so it differs from the parent only in the override below.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * 继承GridLayoutManager,重写supportsPredictiveItemAnimations方法
 */
public class FixGridLayoutManager extends GridLayoutManager {

    /**
     * With false, RecyclerView does no predictive pre-layout pass when items change.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }


    public FixGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
