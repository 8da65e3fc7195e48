/*
 * Shows a product's specifications in a pinned-section list. onCreate binds the list and its empty
 * view to public static fields, which makes them reachable from code outside the activity. When
 * the launching intent carries extras, it shows a progress indicator and starts GetSpecifications
 * with the "Id" extra. onResume registers the activity in G.currentActivity and restyles the
 * action bar.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.PinnedSectionListView;
import ir.eltevan.app.chidane.getjson.GetSpecifications;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class SpecificationsActivity extends AppCompatActivity {
    // UI references.
    private CheckBox fadeCheckBox;
    private CheckBox stickyCheckBox;
    private Button openExpandableListButton;
    private CheckBox drawBehindCheckBox;
    private CheckBox fastScrollCheckBox;
    private boolean fadeHeader = true;
    private Button updateButton;
    private Button clearButton;
    /**
     * Static, so it holds the view of whichever instance ran onCreate most recently.
     */
    public static PinnedSectionListView stickyList;
    public static TextView emptyView;
    private Button restoreButton;


    @Override
    protected void onResume() {
        // Reassigned on every resume, not only in onCreate, so G.currentActivity points back here
        // after another screen has replaced it.
        G.currentActivity = SpecificationsActivity.this;
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        new SetActionBar(this, actionBar, null);//Background, Title, etc

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specifications);

        G.currentActivity = this;

        stickyList = (PinnedSectionListView) findViewById(R.id.lstSpecifications);
        emptyView = (TextView) findViewById(R.id.empty);
        stickyList.setEmptyView(emptyView);
        // Hidden at first; ListView switches it on again when an adapter is set and turns out to
        // be empty.
        emptyView.setVisibility(View.GONE);
        stickyList.setShadowVisible(true);
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is fetched and the list stays empty; if a bundle exists without
        // "Id", getInt yields 0 and that id is requested.
        if (bundle != null) {
            new CustomProgress();
            new GetSpecifications(bundle.getInt("Id"));

        }
    }
}
