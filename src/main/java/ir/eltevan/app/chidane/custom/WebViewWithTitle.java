package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for the HTML content screens (welcome, contact, blog post, menu pages).
 */
public class WebViewWithTitle extends WebView {

    /**
     * All three WebView constructors are kept, so it can be built in code or inflated with or
     * without a style.
     */
    public WebViewWithTitle(Context context) {
        super(context);
    }

    public WebViewWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
