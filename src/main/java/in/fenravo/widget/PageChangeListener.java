/*
 * ViewPager.OnPageChangeListener under a local name, adding no methods.
 */
package in.fenravo.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
