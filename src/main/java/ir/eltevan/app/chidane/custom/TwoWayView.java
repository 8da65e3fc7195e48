/*
 * Exposes the library's TwoWayView under this package, keeping only the attribute-set constructor.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;

public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
