package ir.eltevan.app.chidane.activity;

import www.photonsec.ir.R;

/**
 * Menu, message, FAQ and review pages: the same extras as WebViewActivity, shown in a
 * WebViewWithTitle.
 */
public class WebViewMenuActivity extends WebViewActivity {

    /**
     * Only the layout differs. It must hold the same view ids that WebViewActivity looks up.
     */
    @Override
    protected int layout() {
        return R.layout.activity_web_view_menu;
    }
}
