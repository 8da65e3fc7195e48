/*
 * Shows poll results for a question and lets the user open the comments of a group. onCreate shows
 * or hides the comments section from the "WithMsg" extra, then calls getStatPoll. getStatPoll
 * clears three shared lists in G, fetches the statistics and refills the lists from the response.
 * It then binds two adapters that read rows from those same G lists by position. Tapping a group
 * opens ReviewCommentsPollActivity with the static idQuestion and the group's id. Request failures
 * show an indefinite snackbar on G.currentActivity.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemPollAnswer;
import ir.eltevan.app.chidane.service.ItemPollGroups;
import ir.eltevan.app.chidane.service.ItemPollStat;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ReviewPollActivity extends BaseAppCompactActivity {
    TextView txtQuestionVote;
    ExpandableHeightListView lstGroups;
    ExpandableHeightListView lstVoteAnswer;
    LinearLayout lnrCommentsReviewPoll;
    /**
     * Static, so it is shared by every instance. It is 0 until a response sets it, and group
     * clicks read it when building the comments Intent.
     */
    static int idQuestion = 0;
    /**
     * Stays false when the Intent has no extras; in that case the comments section keeps its
     * layout default visibility.
     */
    boolean WithMsg = false;

    @Override
    protected void onResume() {
        ActionBar actionBar = getSupportActionBar();
        SetActionBar setActionBar = new SetActionBar(ReviewPollActivity.this, actionBar, null);
        // G.currentActivity is set in both onCreate and onResume, so failure snackbars attach to
        // this screen while it is shown.
        G.currentActivity=ReviewPollActivity.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_poll);
        G.currentActivity = this;
        txtQuestionVote = (TextView) findViewById(R.id.txtQuestionVoteReview);
        lnrCommentsReviewPoll = (LinearLayout) findViewById(R.id.lnrCommentsReviewPoll);

        lstVoteAnswer = (ExpandableHeightListView) findViewById(R.id.lstVoteAnswer);
        lstGroups = (ExpandableHeightListView) findViewById(R.id.lstGroups);
        lstGroups.setExpanded(true);
        lstVoteAnswer.setExpanded(true);
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            // A missing "WithMsg" key reads as false, which hides the comments section.
            WithMsg = (extera.getBoolean("WithMsg"));
            if (WithMsg == true) {
                lnrCommentsReviewPoll.setVisibility(View.VISIBLE);
            } else {
                lnrCommentsReviewPoll.setVisibility(View.GONE);
            }
        }
        getStatPoll();

    }

    /**
     * Clears the three shared lists first, so repeated calls do not append duplicate rows.
     */
    private void getStatPoll() {
        G.item_poll_answer.clear();
        G.item_poll_group.clear();
        G.item_poll_stat.clear();

        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // The response is expected to hold the Options, groups2 and stat arrays and the Question
        // object. The loops below read them without null checks.
        client.get("https://shop.example/api/question/stat3", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONArray options = response.optJSONArray("Options");
                JSONArray groups2 = response.optJSONArray("groups2");
                JSONArray stat = response.optJSONArray("stat");
                JSONObject question = response.optJSONObject("Question");
                txtQuestionVote.setText("" + question.optString("Title", ""));
                // Stored for the group click handler, which forwards it as "idQuestion".
                idQuestion = question.optInt("Id");
                for (int i = 0; i < options.length(); ++i) {
                    JSONObject jsonObject = options.optJSONObject(i);
                    String optionsTitle = jsonObject.optString("Title", "");
                    int optionsId = jsonObject.optInt("Id", 0);
                    ItemPollAnswer object = new ItemPollAnswer();
                    object.name = optionsTitle;
                    object.id = optionsId;
                    G.item_poll_answer.add(object);
                }
                // Each groups2 entry wraps its group in a nested "g" object, whose Name and Id are
                // read; missing values become "" and 0.
                for (int i = 0; i < groups2.length(); i++) {
                    JSONObject jsonObject = groups2.optJSONObject(i);
                    JSONObject g = jsonObject.optJSONObject("g");
                    String optionsTitle = g.optString("Name", "");
                    int optionsId = g.optInt("Id", 0);
                    ItemPollGroups pollGroups = new ItemPollGroups();
                    pollGroups.name = optionsTitle;
                    pollGroups.id = optionsId;
                    G.item_poll_group.add(pollGroups);
                }
                // Each stat entry carries percent and count at its top level, with the option
                // title inside a nested "ops" object.
                for (int i = 0; i < stat.length(); i++) {
                    JSONObject jsonObject = stat.optJSONObject(i);
                    int percent = jsonObject.optInt("percent");
                    int count = jsonObject.optInt("count");
                    JSONObject ops = jsonObject.optJSONObject("ops");
                    String Title = ops.optString("Title", "");
                    ItemPollStat itemPollStat = new ItemPollStat();
                    itemPollStat.name = Title;
                    itemPollStat.percent = percent;
                    itemPollStat.count = count;
                    G.item_poll_stat.add(itemPollStat);
                }


                // Both adapters inflate item_stat_poll and receive the same G lists that were just
                // filled.
                lstVoteAnswer.setAdapter(new ListAdapterAnswevVote(G.context, R.layout.item_stat_poll, G.item_poll_stat));

                lstGroups.setAdapter(new ListAdapterGroup(G.context,R.layout.item_stat_poll, G.item_poll_group) );


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                showSnackBar(G.currentActivity.getWindow().getDecorView());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }
        });
    }
    /**
     * Renders one line per poll statistic: the percent, option title and vote count.
     */
    public class ListAdapterAnswevVote extends ArrayAdapter<ItemPollStat> {
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public ListAdapterAnswevVote(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapterAnswevVote(Context context, int resource, List<ItemPollStat> items) {
            super(context, resource, items);
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_stat_poll, null);
            }
            // Reads from G.item_poll_stat by position rather than getItem. That only lines up
            // because getStatPoll passes this same list to the constructor.
            final ItemPollStat p = G.item_poll_stat.get(position);
            final TextView txtTitleStat = (TextView) v.findViewById(R.id.txtTitleStat);

            if (p != null) {
                // Example: percent 40, name "X" and count 12 give "%40 X ( 12 نظر  ) ", with two
                // spaces before the closing bracket because two literal pieces each add one.
                String s="%"+ p.percent + " " + p.name + " ( " + p.count +" نظر " + " ) " ;
                txtTitleStat.setText(s);
            }
            txtTitleStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Stops the progress indicator each time a row is drawn, so it ends once the list
            // renders.
            CustomProgress.Stop();

            return v;

    }

    }

    /**
     * Renders group names. Each row opens that group's comments for the current question.
     */
    public class ListAdapterGroup extends ArrayAdapter<ItemPollGroups> {
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public ListAdapterGroup(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapterGroup(Context context, int resource, List<ItemPollGroups> items) {
            super(context, resource, items);
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_stat_poll, null);
            }
            // Indexes G.item_poll_group directly, which matches the list given to the constructor
            // in getStatPoll.
            final ItemPollGroups p = G.item_poll_group.get(position);
            final TextView txtTitleStat = (TextView) v.findViewById(R.id.txtTitleStat);


            if (p != null) {

                txtTitleStat.setText((p.name));
            }
            txtTitleStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context,ReviewCommentsPollActivity.class );

                   // Takes the static idQuestion from the last statistics response, together with
                   // the tapped group's id.
                   intent.putExtra("idQuestion", idQuestion);
                    intent.putExtra("idGroup", p.id);

                    startActivity(intent);

                }
            });
            CustomProgress.Stop();

            return v;

        }
    }
    /**
     * Stops the progress indicator and shows an indefinite right-to-left snackbar with the
     * connection error text and a refresh label on G.currentActivity.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        final Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {

                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The left-to-right flag from SharedPanel picks the last argument to SnackbarManager.show:
        // 0 when it is true, 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b == true) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }


    }

}
