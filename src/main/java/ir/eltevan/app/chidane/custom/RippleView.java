/*
 * Exposes the library's RippleView under this package, keeping only the attribute-set constructor.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;

public class RippleView extends com.andexert.library.RippleView {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
