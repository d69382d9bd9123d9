/*
 * Resizes an activity's root content view when the soft keyboard appears or disappears. attachTo
 * registers a global-layout listener on the first child of the android.R.id.content frame. After
 * each layout, adjustContentHeight compares the visible window height with the root view height to
 * decide whether the keyboard is showing, and sets the content height to match.
 */
package in.fenravo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastVisibleHeight;

    private SoftKeyboardFixer(Activity activity) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustContentHeight());
    }

    /**
     * The instance stays alive through the listener it registers, and that listener is never
     * removed. Calling this twice on one activity adds a second listener.
     */
    public static void attachTo(Activity activity) {
        new SoftKeyboardFixer(activity);
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // Example: root 2000 px and visible 1200 px give a keyboard height of 800, above 500,
            // so the height becomes 1200 plus the status and navigation bar heights. Visible 1900
            // gives 100, so the height is reset to 2000.
            if (keyboardHeight > rootHeight / 4) {     // keyboard show
                contentParams.height = rootHeight - keyboardHeight;
                contentParams.height += AppUtils.getStatusBarHeight()+ AppUtils.getNavigationBarHeight();
            } else {
                contentParams.height = rootHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect rectAvailable = new Rect();
        contentView.getWindowVisibleDisplayFrame(rectAvailable);
        return rectAvailable.bottom - rectAvailable.top;
    }
}
