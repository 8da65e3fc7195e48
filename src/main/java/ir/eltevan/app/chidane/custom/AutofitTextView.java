/*
 * Exposes the library's AutofitTextView under this package, adding only the attribute-set
 * constructor.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;

public class AutofitTextView extends me.grantland.widget.AutofitTextView {

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
