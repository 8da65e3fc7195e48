/*
 * Shows the "Content" extra in a WebView with JavaScript on, taking the title from "TypeHtml".
 * Without extras nothing is loaded. With "NoAccess" the WebView is hidden and only the forbid text
 * shows. A URL load keeps a progress dialog up until the page finishes, while HTML loads directly
 * with no dialog. layout lets subclasses give their own layout, as long as it has the same view
 * ids.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

/**
 * Shows the "Content" extra as a page: a URL when "StateUrl" is true, otherwise HTML. "TypeHtml"
 * is the title; "NoAccess" shows MySettings.ForbidText instead.
 */
public class WebViewActivity extends BaseAppCompactActivity {

    WebView webViewContent;
    TextView txtNoAccessWebView;

    /**
     * Subclasses override this to use another layout, which must still hold webViewContent and
     * txtNoAccessWebView.
     */
    protected int layout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onResume() {
        G.currentActivity = this;
        new SetActionBar(this, getSupportActionBar(), null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        G.currentActivity = this;

        webViewContent = (WebView) findViewById(R.id.webViewContent);
        txtNoAccessWebView = (TextView) findViewById(R.id.txtNoAccessWebView);

        Bundle extera = getIntent().getExtras();
        // With no extras the title stays as it is and the WebView stays empty.
        if (extera == null) {
            return;
        }
        setTitle(extera.getString("TypeHtml", ""));
        String content = extera.getString("Content", "");

        if (extera.getBoolean("NoAccess", false)) {
            webViewContent.setVisibility(View.GONE);
            txtNoAccessWebView.setVisibility(View.VISIBLE);
            txtNoAccessWebView.setText("" + MySettings.ForbidText);
            return;
        }

        webViewContent.getSettings().setJavaScriptEnabled(true);
        if (extera.getBoolean("StateUrl", false)) {
            // Links stay inside this screen (e.g. the bank portal's return page).
            webViewContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    CustomProgress.Stop();
                }
            });
            if (!content.startsWith("http")) {
                content = "http://" + content;
            }
            new CustomProgress(this);
            webViewContent.loadUrl(content);
        } else {
            // A null base URL makes relative links in the HTML resolve against nothing.
            webViewContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
