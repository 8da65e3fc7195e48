package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a badge over another view: a small TextView, hidden until {@link #show()}.
 *
 * The constructor with a target puts the badge into the target's FrameLayout parent, or, when
 * the parent is another kind of ViewGroup, wraps the target in a new FrameLayout that takes the
 * target's place and layout parameters. {@link #increment(int)} adds to the number shown.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;
    private GradientDrawable defaultBackground;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** A badge over the given target view. */
    public BadgeView(Context context, View target) {
        super(context, null, android.R.attr.textViewStyle);
        init();
        attach(target);
    }

    private void init() {
        badgeMarginH = dp(5);
        badgeMarginV = dp(5);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int h = dp(5), v = dp(1);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        defaultBackground = new GradientDrawable();
        defaultBackground.setColor(Color.parseColor("#CCFF0000"));
        defaultBackground.setCornerRadius(dp(8));
        setBackground(defaultBackground);
        setVisibility(GONE);
    }

    private void attach(View target) {
        this.target = target;
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        FrameLayout frame;
        if (parent instanceof FrameLayout) {
            frame = (FrameLayout) parent;
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeViewAt(index);
            frame = new TargetFrame(getContext(), target);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            group.addView(frame, index, lp);
        } else {
            return;
        }
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    public View getTarget() {
        return target;
    }

    /** Makes the badge visible. */
    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the badge. */
    public void hide() {
        setVisibility(GONE);
    }

    /** Shows a hidden badge or hides a shown one. */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /** Whether the badge itself is set visible (whatever its ancestors are). */
    public boolean isBadgeShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Adds offset to the number shown (text that is not a number counts as 0), shows the new
     * number and returns it.
     */
    public int increment(int offset) {
        int value = 0;
        CharSequence t = getText();
        if (t != null) {
            try {
                value = Integer.parseInt(t.toString().trim());
            } catch (NumberFormatException ignored) {
                value = 0;
            }
        }
        value += offset;
        setText(String.valueOf(value));
        return value;
    }

    public int decrement(int offset) {
        return increment(-offset);
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int margin) {
        setBadgeMargin(margin, margin);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        badgeMarginH = horizontal;
        badgeMarginV = vertical;
        applyPosition();
    }

    public int getHorizontalBadgeMargin() {
        return badgeMarginH;
    }

    public int getVerticalBadgeMargin() {
        return badgeMarginV;
    }

    /** Colour of the default rounded background. */
    public void setBadgeBackgroundColor(int color) {
        defaultBackground.setColor(color);
        setBackground(defaultBackground);
    }

    private void applyPosition() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                flp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                flp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                flp.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                flp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        if (badgePosition == POSITION_CENTER) {
            flp.setMargins(0, 0, 0, 0);
        } else {
            flp.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, badgeMarginV);
        }
        setLayoutParams(flp);
    }

    /**
     * Wraps a target that had no FrameLayout parent. It carries the target's id so that sibling
     * layout rules (RelativeLayout) still find it, while a lookup by that id still returns the
     * target. It follows the target's visibility.
     */
    private static final class TargetFrame extends FrameLayout {
        private final View target;

        TargetFrame(Context context, View target) {
            super(context);
            this.target = target;
            setId(target.getId());
            setSaveEnabled(false);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewTraversal(int id) {
            if (id == getId()) {
                for (int i = 0; i < getChildCount(); i++) {
                    View found = getChildAt(i).findViewById(id);
                    if (found != null) {
                        return (T) found;
                    }
                }
                return null;
            }
            return super.findViewTraversal(id);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (target.getVisibility() == GONE) {
                setMeasuredDimension(0, 0);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The badge is not drawn while its target is not visible. */
    @Override
    public void draw(android.graphics.Canvas canvas) {
        if (target != null && target.getVisibility() != VISIBLE) {
            return;
        }
        super.draw(canvas);
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }
}
