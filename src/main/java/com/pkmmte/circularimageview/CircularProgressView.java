/*
 * Exposes the library's circular progress view under this package, passing the context and XML
 * attributes straight to the library view.
 */
package com.pkmmte.circularimageview;

import android.content.Context;
import android.util.AttributeSet;

public class CircularProgressView extends com.github.rahatarmanahmed.cpv.CircularProgressView {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
