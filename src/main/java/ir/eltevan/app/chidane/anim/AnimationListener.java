/*
 * Callback that is handed the finished Animation when that animation ends.
 */
package ir.eltevan.app.chidane.anim;

public interface AnimationListener { void onAnimationEnd(Animation anim); }
