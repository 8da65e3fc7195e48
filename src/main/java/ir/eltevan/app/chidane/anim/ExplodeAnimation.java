/*
 * Scales a view to twice its size on both axes while fading it to transparent. It runs over 500 ms
 * with an accelerating curve unless changed. At the end the view is hidden and its scale and alpha
 * are reset to 1, so it can be shown again as it was; then the listener, if set, is told. The
 * setters return this for chaining, and their values are read only when a set is built.
 */
package ir.eltevan.app.chidane.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Blows the view up while it fades out, then leaves it invisible.
 */
public class ExplodeAnimation extends Animation implements Combinable {
    /**
     * Fields stay package-visible and are read only when getAnimatorSet builds a set.
     */
    TimeInterpolator interpolator;
    long duration;
    AnimationListener listener;

    public ExplodeAnimation(View view) {
        this.view = view;
        this.interpolator = new AccelerateInterpolator();
        this.duration = 500;
    }

    public void animate() {
        // A new set is built on each call, so settings changed since the last run take effect.
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        // Every call returns a new set with its own end listener, so it can also be combined with
        // other animators.
        AnimatorSet as = new AnimatorSet();
        as.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 2),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 2),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0));
        as.setInterpolator(interpolator);
        as.setDuration(duration);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden before scale and alpha are restored, so the reset is never
                // seen.
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
                if (listener != null)
                    listener.onAnimationEnd(ExplodeAnimation.this);
            }
        });
        return as;
    }

    public long getDuration() {
        return duration;
    }

    public ExplodeAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ExplodeAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ExplodeAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
