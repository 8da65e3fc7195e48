/*
 * Displays the mission list screen: onCreate inflates the layout, records the activity in
 * G.currentActivity, binds lstMission with its empty view, and constructs a CustomProgress and a
 * GetMission object without keeping either. onResume records the activity again and rebuilds the
 * action bar before calling the superclass.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetMission;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class MissionActivity extends AppCompatActivity {
    /**
     * Public static, reachable from other classes without an instance; each onCreate replaces it.
     */
    public static ListView lstMission;


    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar SetActionBar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        G.currentActivity = this;

        lstMission = (ListView) findViewById(R.id.lstMission);
        // The empty view shows whenever the adapter has no rows, including before any adapter is
        // set.
        lstMission.setEmptyView(findViewById(R.id.empty));
        CustomProgress mCustomProgress = new CustomProgress();
        GetMission mGetMission = new GetMission();

    }

}
