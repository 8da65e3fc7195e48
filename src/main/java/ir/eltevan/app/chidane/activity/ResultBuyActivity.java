/*
 * Shows an order's code and total after purchase, and clears and saves the cart pins once the
 * screen is created. Both the home button and the system Back key go through onBackPressed, which
 * opens the home screen with CLEAR_TOP and closes this screen, so the user can't step back into
 * checkout.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;

import www.photonsec.ir.R;

/**
 * Shows a registered order (extras "Code", "TotalPrice") and empties the cart it came from.
 */
public class ResultBuyActivity extends BaseAppCompactActivity {

    @Override
    protected void onResume() {
        G.currentActivity = this;
        // SetActionBar recognises this screen by its title: its back goes home.
        new SetActionBar(this, getSupportActionBar(), null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_buy);
        setTitle(R.string.title_activity_result_buy);
        G.currentActivity = this;
        // Closes any progress dialog still open from the screen that placed the order.
        CustomProgress.Stop();

        TextView txtCodeResultBuy = (TextView) findViewById(R.id.txtCodeResultBuy);
        TextView txtTotalPriceResultBuy = (TextView) findViewById(R.id.txtTotalPriceResultBuy);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            txtCodeResultBuy.setText(extera.getString("Code", ""));
            // getDouble falls back to 0.0 when "TotalPrice" is missing, so the total then shows as
            // zero.
            txtTotalPriceResultBuy.setText(G.setNumberDecimal(extera.getDouble("TotalPrice")) + " " + Utils.currencyUnit());
        }

        // The in-memory pins are cleared and then written out, so the emptied cart is also saved
        // by SharedPanel.
        G.Pins.clear();
        SharedPanel.writePins();

        findViewById(R.id.btnHomeResultBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button reuses the Back behaviour.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes the screens above an existing home screen, so they are not left behind
        // it.
        Intent intent = new Intent(G.context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
