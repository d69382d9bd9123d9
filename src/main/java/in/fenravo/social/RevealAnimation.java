/*
 * Runs a circular reveal of one view, centred on another view, and calls a listener when it ends.
 * create() returns a builder that can hold a duration. start() computes the circle, sizes the
 * duration to the radius and runs the animation. Before Lollipop, or when setting up the animation
 * throws, the listener is called at once, so the caller's next step still runs.
 */
package in.fenravo.social;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

public class RevealAnimation {

    private static Long defaultDuration;

    private static long getDefaultDuration() {
        // While defaultDuration is null, 618 ms is the base duration.
        return defaultDuration != null ? defaultDuration : 618;
    }

    public static RevealBuilder create(View revealView, View anchorView) {
        return new RevealBuilder(revealView, anchorView);
    }

    public static interface OnRevealEndListener {
        void onRevealEnd();
    }

    public static class RevealBuilder {
        private View anchorView;
        private float startRadius;
        private View revealView;
        private Drawable background;
        private Long duration;
        private OnRevealEndListener listener;

        public RevealBuilder(View revealView, View anchorView) {
            this.revealView = revealView;
            this.anchorView = anchorView;
        }

        public RevealBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public RevealBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public void start(OnRevealEndListener listener) {
            this.listener = listener;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notifyListener();
                return;
            }
            int anchorLocation[] = new int[2];
            anchorView.getLocationInWindow(anchorLocation);
            int anchorCenterX = (anchorView.getLeft() + anchorView.getRight()) / 2;
            int anchorCenterY = (anchorView.getTop() + anchorView.getBottom()) / 2;

            int totalWidth = revealView.getWidth();
            int totalHeight = revealView.getHeight();

            revealView.setVisibility(View.VISIBLE);

            // The end radius reaches the corner farthest from the anchor centre, plus a 100 px
            // margin on each axis. For a 1080 by 1920 view with its centre at (540, 100), this is
            // hypot(640, 1920), about 2024.
            float endRadius = (float) Math.hypot(Math.max(anchorCenterX, totalWidth - anchorCenterX) + 100,
                    Math.max(anchorCenterY, totalHeight - anchorCenterY) + 100);

            try {
                int startX = anchorLocation[0] + anchorView.getWidth() / 2;
                // The start point comes from window coordinates, and the parent's top is
                // subtracted from Y. The cast needs the parent to be a ViewGroup; if it is not,
                // the catch below handles the failure.
                int startY = anchorLocation[1] + anchorView.getHeight() / 2 - ((ViewGroup)revealView.getParent()).getTop();

                Animator anim = ViewAnimationUtils.createCircularReveal(revealView,
                        startX, startY, startRadius, endRadius);
                int compatLeftRight = (int) Math.sqrt(totalWidth * totalWidth + totalHeight * totalHeight) + 1;
                double defaultDurationCompat = RevealAnimation.getDefaultDuration();
                if (this.duration == null) {
                    // Without an explicit duration, the base is scaled by the square root of the
                    // radius over the view's diagonal. A radius of 2024 over a diagonal of 2203
                    // gives about 592 ms, and that value is kept for later starts on this builder.
                    // The animator then runs for 90 percent of it.
                    this.duration = (long) (defaultDurationCompat * Math.sqrt(1.0d * endRadius / compatLeftRight));
                }
                anim.setDuration((long) (this.duration * 0.9d));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        notifyListener();
                    }
                });
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
                notifyListener();
            }
        }

        private void notifyListener() {
            if (listener != null) {
                listener.onRevealEnd();
            }
        }
    }
}
