/*
 * ListView that, whenever its item count changes, sets its own height to the count times the
 * height of its first child, so every row fits without scrolling.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListViewTest extends ListView {
    private ViewGroup.LayoutParams params;
    private int old_count = 0;

    public ExpandedListViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)  {
        if (getCount() != old_count) {
            old_count = getCount();
            params = getLayoutParams();
            // old_count already holds the new count: 4 rows of 120 px give 480, and zero rows give
            // height 0 without touching any child.
            params.height = getCount() * (old_count > 0 ? getChildAt(0).getHeight() : 0);
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
