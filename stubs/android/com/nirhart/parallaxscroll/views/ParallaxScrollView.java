package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Stand-in for the parallax scroll view: a ScrollView that tells an
 * {@link OnScrollViewListener} every scroll change, and moves the first view of its content at a
 * slower pace than the rest (it shifts by scrollY / factor downwards, factor 1.9 unless set; 0
 * or less turns the effect off).
 */
public class ParallaxScrollView extends ScrollView {

    private static final float DEFAULT_PARALLAX_FACTOR = 1.9f;

    private OnScrollViewListener onScrollViewListener;
    private float parallaxFactor = DEFAULT_PARALLAX_FACTOR;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        // The attributes are handed only to ScrollView, so an XML parallax_factor is ignored and
        // the factor stays 1.9 unless set in code; the library reads that attribute.
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        onScrollViewListener = listener;
    }

    public OnScrollViewListener getOnScrollViewListener() {
        return onScrollViewListener;
    }

    public void setParallaxFactor(float factor) {
        parallaxFactor = factor;
        applyParallax(getScrollY());
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyParallax(t);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    private void applyParallax(int scrollY) {
        View parallaxed = parallaxedView();
        if (parallaxed == null) {
            return;
        }
        parallaxed.setTranslationY(parallaxFactor > 0 ? scrollY - scrollY / parallaxFactor : 0);
    }

    private View parallaxedView() {
        if (getChildCount() == 0) {
            return null;
        }
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ParallaxScrollView v, int l, int t, int oldl, int oldt);
    }
}
