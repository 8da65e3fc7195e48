/*
 * Shows the list of orders. It picks the English or the default layout from the stored direction
 * setting, stores the list view in a static field and gives it an empty view. It then starts a
 * progress indicator and constructs GetOrders, whose constructor is the only call made on it here.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetOrders;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;

import www.photonsec.ir.R;

public class OrdersActivity extends AppCompatActivity {
    /**
     * Static, so code outside this activity can reach the list. It always points at the view from
     * the most recent onCreate.
     */
    public static ListView lstOrders;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar actionBarSet = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isLeftToRight=SharedPanel.ReadLeftToRight();

        if(isLeftToRight)
            setContentView(R.layout.activity_orders_en);
        else
            setContentView(R.layout.activity_orders);
        G.currentActivity = this;
        lstOrders = (ListView) findViewById(R.id.lstOrders);
        // While the list has no items, the view with id empty is shown in its place.
        lstOrders.setEmptyView(findViewById(R.id.empty));
        CustomProgress progress = new CustomProgress();
        GetOrders getOrders = new GetOrders();
    }
}
