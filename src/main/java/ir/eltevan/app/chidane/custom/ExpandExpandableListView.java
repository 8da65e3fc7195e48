package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that always takes the full height of its open groups, for use in a
 * ScrollView.
 */
public class ExpandExpandableListView extends ExpandableListView {

    public ExpandExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets every open row be measured, so the list never scrolls
        // itself inside a ScrollView.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
    }
}
