/*
 * Exposes the library's PinnedSectionListView under this package, with only the attribute-set
 * constructor.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
