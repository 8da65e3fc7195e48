package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for a badge over another view: the count badge of com.jauker.widget.BadgeView (the
 * other badge stand-in), placed at the target's top right and hidden until {@link #show()}.
 * {@link #increment(int)} adds to the number shown.
 */
public class BadgeView extends com.jauker.widget.BadgeView {

    /** A badge over the given target view. */
    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(GONE);
        setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        setTargetView(target);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Adds offset to the number shown (text that is not a number counts as 0), shows the new
     * number and returns it.
     */
    public int increment(int offset) {
        int value = 0;
        try {
            value = Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }
        value += offset;
        setText(String.valueOf(value));
        return value;
    }
}
