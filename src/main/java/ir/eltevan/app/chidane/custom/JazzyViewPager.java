package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a choice of page-turn effect.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {Standard, Tablet}

    private final HashMap<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Tablet) {
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Pages turn about their inner edge, like the leaves of a tablet.
                    page.setPivotX(position < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    // Only pages within one page width of centre turn, by up to 30 degrees;
                    // position 0.5 gives -15 degrees. Pages farther out are reset to 0.
                    page.setRotationY(Math.abs(position) < 1 ? -30f * position : 0);
                }
            });
        } else {
            // Standard removes any transformer, giving the plain slide.
            setPageTransformer(false, null);
        }
    }

    /** Lets the pager find the page object an adapter made for a position. */
    public void setObjectForPosition(Object object, int position) {
        // There is one object per position, and a later call replaces the earlier one.
        objects.put(position, object);
    }
}
