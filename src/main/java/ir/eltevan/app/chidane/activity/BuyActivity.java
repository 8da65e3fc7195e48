/*
 * Shows the activity_buy layout on creation and adds no other behaviour to BaseAppCompactActivity.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;

import www.photonsec.ir.R;

public class BuyActivity extends BaseAppCompactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
    }
}
