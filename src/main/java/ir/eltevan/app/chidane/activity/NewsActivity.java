/*
 * Displays the news screen: onCreate binds lstNews and the Newsempty text view into public static
 * fields, records the activity in G.currentActivity and constructs a CustomProgress and a GetNews
 * object without keeping either. onResume rebuilds the action bar and records the activity again
 * before calling the superclass.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetNews;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class NewsActivity extends BaseAppCompactActivity {

    /**
     * Both fields are static and are overwritten by each onCreate, so they point at the views of
     * the most recently created news screen.
     */
    public static TextView Newsempty;
    public static ListView lstNews;

    @Override
    protected void onResume() {
        ActionBar actionBar = getSupportActionBar();
        SetActionBar SetActionBar = new SetActionBar(this, actionBar, null);
        G.currentActivity = this;
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        G.currentActivity = this;
        lstNews = (ListView) findViewById(R.id.lstNews);
        Newsempty = (TextView) findViewById(R.id.Newsempty);

        CustomProgress mCustomProgress = new CustomProgress();
        GetNews mGetNews = new GetNews();
    }


}
