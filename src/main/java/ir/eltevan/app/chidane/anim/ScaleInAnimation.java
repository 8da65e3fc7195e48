/*
 * Scales a view from nothing to full size on both axes at once, making it visible first. The
 * interpolator, duration and listener sit in fields and are only read when getAnimatorSet builds a
 * fresh AnimatorSet, so setters must run before animate or getAnimatorSet to affect that run.
 * Setters return this, so calls chain, e.g. new ScaleInAnimation(v).setDuration(300).animate().
 */
package ir.eltevan.app.chidane.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

@SuppressLint("NewApi")
@TargetApi(14)
public class ScaleInAnimation extends Animation implements Combinable {
	TimeInterpolator interpolator;
	long duration;
	AnimationListener listener;
	
	@SuppressLint("NewApi")
	public ScaleInAnimation(View view) {
		this.view = view;
		// Defaults: ease in and out over 500 ms, with no end callback until setListener is called.
		this.interpolator = new AccelerateDecelerateInterpolator(); 
		this.duration = 500;
		this.listener = null;
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public void animate() {
		// A new set is built on every call, so each call restarts the view from scale 0.
		getAnimatorSet().start();
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public AnimatorSet getAnimatorSet() {

		// Scale is forced to 0 and the view shown as soon as the set is built, even if it is never
		// started.
		view.setScaleX(0);
		view.setScaleY(0);
		view.setVisibility(View.VISIBLE);
		AnimatorSet as = new AnimatorSet();
		as.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1),
				ObjectAnimator.ofFloat(view, View.SCALE_Y, 1));
		as.setInterpolator(interpolator);
		as.setDuration(duration);
		as.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is read when the set ends, not when it is built, so one set after
				// building still gets the callback; a null listener is skipped.
				if (getListener() != null)
					getListener().onAnimationEnd(ScaleInAnimation.this);
			}
		});
		return as;
	}

	public TimeInterpolator getInterpolator() {
		return interpolator;
	}

	public ScaleInAnimation setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public long getDuration() {
		return duration;
	}

	public ScaleInAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimationListener getListener() {
		return listener;
	}

	public ScaleInAnimation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

}
