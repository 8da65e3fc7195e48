/*
 * Lets the user search products by text or open a barcode scanner. Both the keyboard search action
 * and the search row start ListProductActivity with IsSearch set to true and the typed text as
 * Title, and only while G reports the device online. Offline, a centered toast is shown instead.
 * The barcode label opens SimpleScannerActivity only on devices that report a camera.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.ShowMessage;

import www.photonsec.ir.R;

public class SearchActivity extends BaseAppCompactActivity {

    @Override protected void onResume() {
        G.currentActivity = SearchActivity.this;
        final ActionBar actionBar = getSupportActionBar();
        final SetActionBar bar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        G.currentActivity = SearchActivity.this;
        TextView btnBarCodeReaderSearch = (TextView) findViewById(R.id.txtBarCodeReaderSearch);
        final LinearLayout lnrActionSearch = (LinearLayout) findViewById(R.id.lnrActionSearch);
        final EditText edtSearchActivity = (EditText) findViewById(R.id.edtSearchActivity);
        edtSearchActivity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Only the keyboard's search action is handled here, and returning true consumes it.
            // Other actions return false, so the default handling applies. Unlike the search row,
            // this path does not reject empty text.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (G.checkOnlineState()) {
                        Intent intent = new Intent(G.context, ListProductActivity.class);
                        intent.putExtra("IsSearch", true);
                        String TitleSearch = edtSearchActivity.getText().toString();
                        intent.putExtra("Title", TitleSearch);
                        startActivity(intent);
                    }
                    else {
                        Toast toast = Toast.makeText(G.context, "لطفا به اینترنت وصل شوید", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    ret = true;
                }
                return ret;
            }
        });

        lnrActionSearch.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                if (G.checkOnlineState()) {
                    String TitleSearch = edtSearchActivity.getText().toString();
                    // Any text of one or more characters is searched, including whitespace only; "
                    // " has length 2 and passes.
                    if (TitleSearch.length() > 0) {

                        Intent intent = new Intent(G.context, ListProductActivity.class);
                        intent.putExtra("IsSearch", true);
                        intent.putExtra("Title", TitleSearch);
                        startActivity(intent);
                    }
                    else {
                        ShowMessage.show("لطفا یک متن برای جستجو وارد کنید");
                    }

                }
                else {
                    Toast toast = Toast.makeText(G.context, "لطفا به اینترنت وصل شوید", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        btnBarCodeReaderSearch.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Without a camera, a message is shown instead of the scanner.
                if (isCameraAvailable()) {
                    Intent intent = new Intent(G.context, SimpleScannerActivity.class);
                    startActivity(intent);
                }
                else {
                    ShowMessage.show("دستگاه شما سخت افزار دوربین ندارد");
                }
            }
        });
    }

    /**
     * FEATURE_CAMERA is the platform flag for a back-facing camera, so a device with only a front
     * camera reports false here.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
