/*
 * Contract for animations that can give out an AnimatorSet and take chained setters for timing,
 * easing and an end callback before animate runs.
 */
package ir.eltevan.app.chidane.anim;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {
    AnimatorSet getAnimatorSet();

    long getDuration();
    Animation setDuration(long duration);
    Animation setInterpolator(TimeInterpolator interpolator);
    Animation setListener(AnimationListener listener);

    void animate();
}
