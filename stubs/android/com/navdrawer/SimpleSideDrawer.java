package com.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for a side drawer over an activity. Made with the activity, it lays itself over the
 * whole window (a child of the window's decor view), hidden. A layout set with
 * {@link #setRightBehindContentView} (or the left one) becomes a panel on that edge;
 * {@link #toggleRightDrawer()} shows or hides it over a dimmed screen, and a tap on the dimmed
 * part closes it. {@link #findViewById} finds views in the panels.
 */
public class SimpleSideDrawer extends FrameLayout {

    private final Activity activity;
    private final View scrim;
    private final FrameLayout leftPanel;
    private final FrameLayout rightPanel;
    private View leftContent;
    private View rightContent;
    private int openSide = 0; // 0 closed, Gravity.LEFT or Gravity.RIGHT
    private int animationDuration = 250;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        this.activity = activity;

        scrim = new View(activity);
        scrim.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(scrim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftPanel = panel(activity);
        rightPanel = panel(activity);
        addView(leftPanel, new LayoutParams(panelWidth(), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(rightPanel, new LayoutParams(panelWidth(), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        setVisibility(GONE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout panel(Context context) {
        FrameLayout p = new FrameLayout(context);
        p.setClickable(true); // taps on the panel do not reach the scrim or the screen below
        p.setBackgroundColor(Color.WHITE);
        p.setVisibility(GONE);
        return p;
    }

    private int panelWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int byScreen = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);
        int max = Math.round(320 * dm.density);
        return Math.max(1, Math.min(byScreen, max));
    }

    /** Inflates the layout as the right panel and returns it. */
    public View setRightBehindContentView(int layoutId) {
        return setRightBehindContentView(LayoutInflater.from(activity).inflate(layoutId, rightPanel, false));
    }

    public View setRightBehindContentView(View content) {
        rightPanel.removeAllViews();
        rightContent = content;
        if (content != null) {
            rightPanel.addView(content, fill(content));
        }
        return content;
    }

    /** Inflates the layout as the left panel and returns it. */
    public View setLeftBehindContentView(int layoutId) {
        return setLeftBehindContentView(LayoutInflater.from(activity).inflate(layoutId, leftPanel, false));
    }

    public View setLeftBehindContentView(View content) {
        leftPanel.removeAllViews();
        leftContent = content;
        if (content != null) {
            leftPanel.addView(content, fill(content));
        }
        return content;
    }

    private static LayoutParams fill(View content) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) lp;
            flp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return flp;
    }

    public View getRightBehindView() {
        return rightContent;
    }

    public View getLeftBehindView() {
        return leftContent;
    }

    /** Opens the right panel, or closes it when it is open. */
    public void toggleRightDrawer() {
        if (openSide == Gravity.RIGHT) {
            close();
        } else {
            open(Gravity.RIGHT);
        }
    }

    /** Opens the left panel, or closes it when it is open. */
    public void toggleLeftDrawer() {
        if (openSide == Gravity.LEFT) {
            close();
        } else {
            open(Gravity.LEFT);
        }
    }

    public void openRightSide() {
        open(Gravity.RIGHT);
    }

    public void openLeftSide() {
        open(Gravity.LEFT);
    }

    /** Closes whichever panel is open. */
    public void close() {
        if (openSide == 0) {
            return;
        }
        openSide = 0;
        leftPanel.setVisibility(GONE);
        rightPanel.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void closeRightSide() {
        if (openSide == Gravity.RIGHT) {
            close();
        }
    }

    public void closeLeftSide() {
        if (openSide == Gravity.LEFT) {
            close();
        }
    }

    public boolean isClosed() {
        return openSide == 0;
    }

    public boolean isRightSideOpened() {
        return openSide == Gravity.RIGHT;
    }

    public boolean isLeftSideOpened() {
        return openSide == Gravity.LEFT;
    }

    public void setAnimationDurationRight(int millis) {
        animationDuration = Math.max(0, millis);
    }

    public void setAnimationDurationLeft(int millis) {
        animationDuration = Math.max(0, millis);
    }

    /**
     * The panel slides in over a dimmed screen while the activity's content stays where it is,
     * unlike the library's drawer, which slides the content aside to show the panel behind it.
     */
    private void open(int side) {
        FrameLayout panel = side == Gravity.RIGHT ? rightPanel : leftPanel;
        FrameLayout other = side == Gravity.RIGHT ? leftPanel : rightPanel;
        other.setVisibility(GONE);
        panel.setVisibility(VISIBLE);
        openSide = side;
        setVisibility(VISIBLE);
        bringToFront();
        int width = panel.getLayoutParams().width;
        panel.setTranslationX(side == Gravity.RIGHT ? width : -width);
        panel.animate().translationX(0).setDuration(animationDuration).start();
    }
}
