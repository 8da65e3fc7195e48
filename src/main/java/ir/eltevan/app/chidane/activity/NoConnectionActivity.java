/*
 * Shown when there is no connection. Its retry button returns to the splash screen only if
 * G.checkOnlineState reports the device online, and otherwise shows the connect-to-internet
 * message again. It records itself in G.currentActivity on create and on resume.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.eltevan.app.chidane.custom.BaseActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.ShowMessage;

import www.photonsec.ir.R;

/**
 * First run without a connection: the retry goes back to the splash once online.
 */
public class NoConnectionActivity extends BaseActivity {

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        G.currentActivity = this;

        findViewById(R.id.btnRetryNoConnection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.checkOnlineState()) {
                    Intent intent = new Intent(G.context, SplashScreenActivity.class);
                    // CLEAR_TOP closes any activities above an existing splash screen instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing means Back from the splash screen does not bring this screen back.
                    finish();
                } else {
                    ShowMessage.show(getString(R.string.please_connect_to_the_internet));
                }
            }
        });
    }
}
