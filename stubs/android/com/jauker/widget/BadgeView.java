package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a count badge: a small TextView laid over a target view.
 *
 * {@link #setTargetView(View)} puts the badge into the target's FrameLayout parent, or, when the
 * parent is another kind of ViewGroup, wraps the target in a new FrameLayout that takes the
 * target's place and layout parameters. {@link #setBadgeGravity(int)} places it in that frame.
 */
public class BadgeView extends TextView {

    private View target;
    private int badgeGravity = Gravity.END | Gravity.TOP;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int h = dp(5), v = dp(1);
        setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#d3321b"));
        bg.setCornerRadius(dp(9));
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity));
    }

    /** Attaches the badge over the given view (see the class comment); null detaches it. */
    public void setTargetView(View target) {
        ViewParent old = getParent();
        if (old instanceof ViewGroup) {
            ((ViewGroup) old).removeView(this);
        }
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
            // A target without a parent: nothing to lay the badge over yet.
            return;
        }
        frame.addView(this, badgeLayoutParams());
    }

    /** Where the badge sits over the target, as {@link Gravity} flags. */
    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
            setLayoutParams(lp);
        }
    }

    private FrameLayout.LayoutParams badgeLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        FrameLayout.LayoutParams flp;
        if (lp instanceof FrameLayout.LayoutParams) {
            flp = (FrameLayout.LayoutParams) lp;
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            flp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        flp.gravity = badgeGravity;
        return flp;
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
