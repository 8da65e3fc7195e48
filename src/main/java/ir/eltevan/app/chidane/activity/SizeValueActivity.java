/*
 * Shows a size table. onCreate binds the views through Ui and gives the TableFixHeaders an
 * AdapterTableSize built on this activity. onResume records the activity in G.currentActivity and
 * sets up the action bar on every resume.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import ir.eltevan.app.chidane.adapter.AdapterTableSize;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class SizeValueActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        G.currentActivity = this;
        final ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_value);
        G.currentActivity = this;

        // The window's decor view is the root that Ui binds its fields from.
        Ui ui = new Ui(getWindow().getDecorView());
        final BaseTableAdapter baseTableAdapter = new AdapterTableSize(this);
        ui.tableSizeValue.setAdapter(baseTableAdapter);

    }

    /**
     * The constructor calls parseUi before it touches txtHelpSizeValue, so that field must be
     * bound by then. It shows the help text only when MySettings.showPrice is true.
     */
    public static class Ui extends HelperUi {

        public TableFixHeaders tableSizeValue;
        public TextView txtHelpSizeValue;

        public Ui(View view) {
            parseUi(view);
            if (MySettings.showPrice) {
                txtHelpSizeValue.setVisibility(View.VISIBLE);
            } else {
                txtHelpSizeValue.setVisibility(View.GONE);
            }
        }
    }
}
