/*
 * Shows a two-button pass/fail poll on a card. After one tap it reveals two horizontal bars and
 * two percentages that split a fixed bar length by the up and down counts. The host feeds data
 * through the CardActionListener callbacks: onCardShown copies the item's counts and resets the
 * vote state when a different item arrives, and onCardDataLoaded supplies the listener that
 * onClick notifies. onFinishInflate must run first, since it looks up every child view and
 * computes the totalBarLength that vote() divides between the bars. The voted flag allows one vote
 * per bound item, and the percent set by vote() is read again when each bar animation ends.
 */
package in.fenravo.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.utils.AppUtils;

public class FenravoReviewPassLayout extends RelativeLayout implements View.OnClickListener, CardActionListener {
    protected ItemActionListener listener;
    private View passView;
    private View failView;
    private ImageView upIcon;
    private ImageView downIcon;
    private ImageView passBar;
    private TextView passPercent;

    private int upCount;
    private int downCount;

    private TextView failPercent;
    private ImageView failBar;

    /**
     * Pixels shared by both bars: the screen width minus 174dp reserved for the rest of the row.
     * On a 1080px screen at density 3 that is 1080 - 522 = 558.
     */
    private int totalBarLength;
    /**
     * Visibility the bars and percentages had in the inflated layout, restored whenever a new item
     * is shown.
     */
    private int barVisibility;
    private int percentVisibility;
    /**
     * True once a vote has been cast for the current item; onClick ignores further taps until
     * onCardShown binds a different item object.
     */
    private boolean voted;
    /**
     * Pass share from 0 to 100 of the latest vote; the bar animation listener reads this field
     * when an animation finishes.
     */
    private int percent;
    private FenravoItem fenravoItem;

    public FenravoReviewPassLayout(Context context) {
        this(context, null);
    }

    public FenravoReviewPassLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoReviewPassLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        passView = findViewById(R.id.review_pass);
        failView = findViewById(R.id.review_fail);
        // The casts require both buttons to have GradientDrawable backgrounds; their fill colors
        // are set here in code.
        GradientDrawable passDrawable = (GradientDrawable) passView.getBackground();
        passDrawable.setColor(getResources().getColor(R.color.action_icon_up_normal));
        GradientDrawable failDrawable = (GradientDrawable) failView.getBackground();
        failDrawable.setColor(getResources().getColor(R.color.action_icon_down_normal));
        passView.setOnClickListener(this);
        failView.setOnClickListener(this);

        upIcon = (ImageView) findViewById(R.id.review_up);
        downIcon = (ImageView) findViewById(R.id.review_down);
        passBar = (ImageView) findViewById(R.id.pass_bar);
        failBar = (ImageView) findViewById(R.id.fail_bar);
        passPercent = (TextView) findViewById(R.id.pass_percent);
        failPercent = (TextView) findViewById(R.id.fail_percent);
        // Captured before any vote changes them, so onCardShown can put the bars and labels back
        // to their layout state.
        barVisibility = passBar.getVisibility();
        percentVisibility = passPercent.getVisibility();

        int allocateWidth = AppUtils.dpToPx(174f);
        totalBarLength = AppUtils.getScreenWidth() - allocateWidth;
        Logger.d("onFinishInflate totalBarLength:" + totalBarLength);
        super.onFinishInflate();
    }

    @Override
    public void onCardShown(int position, FenravoItem fenravoItem, boolean autoPlayVideo, boolean busy, int busyDelay) {
        Logger.d("bindFenravoItem fenravoItem up:" + fenravoItem.upCount + " down:" + fenravoItem.downCount + " position:" + position);
        // Counts are copied, so a vote changes only this view's fields and never fenravoItem's
        // counts.
        upCount = fenravoItem.upCount;
        downCount = fenravoItem.downCount;
        // Compared by reference. Showing the same item object again keeps the earlier vote and
        // bars. Any other object clears the tint left by a 100% or 0% result and restores the
        // initial visibility.
        if (fenravoItem != this.fenravoItem) {
            voted = false;
            passBar.clearColorFilter();
            failBar.clearColorFilter();
            passBar.setVisibility(barVisibility);
            failBar.setVisibility(barVisibility);
            passPercent.setVisibility(percentVisibility);
            failPercent.setVisibility(percentVisibility);
        }
        this.fenravoItem = fenravoItem;
    }

    @Override
    public void onCardDataLoaded(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCardAttached() {

    }

    @Override
    public void onCardDetached(boolean loading) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.review_pass) {
            if (!voted) {
                // The local vote runs before the listener is told, so the bars show even when no
                // listener is set yet. Only 7 versus 8 tells pass from fail.
                vote(true);
                if (listener != null) {
                    listener.onItemAction(1, fenravoItem, 7);
                }
            }
        } else if (v.getId() == R.id.review_fail) {
            if (!voted) {
                vote(false);
                if (listener != null) {
                    listener.onItemAction(1, fenravoItem, 8);
                }
            }
        }
    }

    /**
     * Adds one to the chosen count and recomputes the split. It then animates the bars from zero
     * width, starts the tapped icon's animation and slides both percentage labels in; voted is set
     * last.
     */
    private void vote(boolean pass) {
        if (pass)
            upCount++;
        else
            downCount++;
        Logger.d("bindFenravoItem pass:" + pass + " upCount:" + upCount + " downCount:" + downCount);

        // Integer division truncates, and the sum is at least 1 after the increment. Example: 2 up
        // and 1 down gives 200 / 3 = 66, so the labels read 66% and 34%.
        percent = 100 * upCount / (upCount + downCount);
        passPercent.setText(String.valueOf(percent) + "%");
        failPercent.setText(String.valueOf(100 - percent) + "%");
        // The fail bar takes the remainder, so the two lengths always add up to totalBarLength;
        // with 558 and 66 percent that is 368 and 190.
        int passBarRealLength = (totalBarLength * percent / 100);
        int failBarRealLength = totalBarLength - passBarRealLength;
        // At 100 or 0 percent only the winning bar is animated, ending 6dp short of the full
        // length. The other bar is tinted and shown by the animation listener when that animation
        // completes.
        if (percent == 100) {
            animateBar(passBar, 0, passBarRealLength - AppUtils.dpToPx(6f));
            passBar.setVisibility(VISIBLE);
        } else if (percent == 0) {
            animateBar(failBar, 0, failBarRealLength - AppUtils.dpToPx(6f));
            failBar.setVisibility(VISIBLE);
        } else {
            animateBar(passBar, 0, passBarRealLength);
            animateBar(failBar, 0, failBarRealLength);
            passBar.setVisibility(VISIBLE);
            failBar.setVisibility(VISIBLE);
        }

        // The icon drawable's animation is started only on API 22 and later, and only when the
        // drawable is Animatable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (pass) {
                Drawable drawable = upIcon.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            } else {
                Drawable drawable = downIcon.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        }
        passPercent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_to_up));
        failPercent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_to_up));
        passPercent.setVisibility(VISIBLE);
        failPercent.setVisibility(VISIBLE);
        voted = true;
    }

    /**
     * Drives the bar width with a 1-to-100 integer animator over 500ms with acceleration. Each
     * step becomes a fraction, and the layout width is set to the value interpolated between from
     * and to.
     */
    private void animateBar(final View bar, final int from, final int to) {
        ValueAnimator va = ValueAnimator.ofInt(1, 100);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                // The last value, 100, yields exactly 1.0f, which the check below relies on to
                // detect the final frame.
                float progress = animProgress / 100f;

                bar.getLayoutParams().width = evaluator.evaluate(progress, from, to);
                bar.requestLayout();
                // On the final frame of an all-pass or all-fail result, the losing bar is tinted
                // in the winner's color and shown; for a split result neither branch applies.
                if (progress == 1) {
                    if (percent == 100) {
                        failBar.setColorFilter(getResources().getColor(R.color.action_icon_up_normal));
                        failBar.setVisibility(VISIBLE);
                    } else if (percent == 0) {
                        passBar.setColorFilter(getResources().getColor(R.color.action_icon_down_normal));
                        passBar.setVisibility(VISIBLE);
                    }
                }
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.setDuration(500).start();
    }
}
