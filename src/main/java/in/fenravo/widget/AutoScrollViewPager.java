package in.fenravo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;

/**
 * ViewPager that, once started, turns to the next page every interval and from the last page
 * back to the first. A page turn it makes itself slides slower than a fling, through
 * {@link ScaleScroller}; no page is turned while the user drags.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 1500;
    private static final double AUTO_SCROLL_DURATION_SCALE = 3.0;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScrolling;
    private int scrollState = SCROLL_STATE_IDLE;
    private ScaleScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1 && scrollState == SCROLL_STATE_IDLE) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                if (scroller != null) {
                    scroller.setDurationScale(AUTO_SCROLL_DURATION_SCALE);
                }
                setCurrentItem(next, true);
                if (scroller != null) {
                    scroller.setDurationScale(1.0);
                }
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new ScaleScroller(getContext(), new DecelerateInterpolator());
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            Logger.d(e);
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollTask);
    }
}
