/*
 * Lays out every adapter view at once in one horizontal LinearLayout inside a
 * HorizontalScrollView, with no recycling. Each setter stores its value and rebuilds the whole
 * row. Calling the size setters before setAdapter therefore avoids building the views twice. The
 * adapter is not observed, so data changes appear only after a setter runs again.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's views, each given the column width and, when
 * set, the row height.
 */
public class TwoWayGridView extends HorizontalScrollView {

    private final LinearLayout row;
    /**
     * Zero, the default, leaves the child's own width or height in place.
     */
    private int columnWidth, rowHeight;
    private ListAdapter adapter;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        fill();
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        fill();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        fill();
    }

    private void fill() {
        // Old views are dropped first, so a rebuild never duplicates children.
        row.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView builds every view fresh.
            View child = adapter.getView(i, null, row);
            // A child's existing LinearLayout params are kept, so its margins and weight survive;
            // other children get wrap-content params.
            LinearLayout.LayoutParams lp = child.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) child.getLayoutParams()
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (columnWidth > 0)
                lp.width = columnWidth;
            if (rowHeight > 0)
                lp.height = rowHeight;
            row.addView(child, lp);
        }
    }
}
