/*
 * Loads and lists the messages that one group left on one poll question. onCreate reads the two
 * ids from the extras, shows a progress dialog and calls getComments. getComments sends the saved
 * login cookie and the shop headers, then rebuilds the shared comments list from the response and
 * shows it in a new adapter. A failure closes the progress dialog and shows a snackbar that never
 * times out. Its refresh action shows the progress dialog again and repeats getComments, so one
 * request runs per tap.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemPollComments;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

/**
 * Messages that one group left on a poll question (extras "idQuestion", "idGroup").
 */
public class ReviewCommentsPollActivity extends BaseAppCompactActivity {

    ListView lstCommentsPoll;
    TextView txtEmptyCommentsPoll;
    /**
     * Both ids stay 0 when no extras come with the intent.
     */
    int idQuestion;
    int idGroup;
    /**
     * Final and reused: each success clears and refills the same list.
     */
    final ArrayList<ItemPollComments> comments = new ArrayList<>();

    @Override
    protected void onResume() {
        G.currentActivity = this;
        new SetActionBar(this, getSupportActionBar(), null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_comments_poll);
        G.currentActivity = this;
        lstCommentsPoll = (ListView) findViewById(R.id.lstCommentsPoll);
        txtEmptyCommentsPoll = (TextView) findViewById(R.id.txtEmptyCommentsPoll);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            idQuestion = extera.getInt("idQuestion");
            idGroup = extera.getInt("idGroup");
        }
        // The progress dialog stays up until onSuccess or showSnackBar stops it.
        new CustomProgress(this);
        getComments();
    }

    private void getComments() {
        // Reads the stored login value under "INFOLOGIN"/"pk" each time, with an empty string when
        // nothing is stored.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        // The cookie goes into a persistent store with path "/", so the request below sends it as
        // the application cookie.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // Builds the path from both ids: question 12 and group 3 give question/12/comments?gid=3.
        client.get("https://shop.example/api/question/" + idQuestion + "/comments?gid=" + idGroup, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Clearing first keeps a retry after a failure from adding the comments a second
                // time.
                comments.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject item = response.optJSONObject(i);
                    ItemPollComments comment = new ItemPollComments();
                    comment.id = item.optInt("Id");
                    comment.msg = item.optString("msg", "");
                    comment.date = persianDate(item.optString("date", ""));
                    comment.username = item.optString("username", "");
                    comments.add(comment);
                }
                // Each successful request gets a new adapter over the refilled list, and the
                // empty-list text shows only when there are no comments.
                lstCommentsPoll.setAdapter(new ListAdapterComments(G.context, comments));
                txtEmptyCommentsPoll.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
                CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showSnackBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showSnackBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                showSnackBar();
            }
        });
    }

    /**
     * "yyyy-MM-ddTHH:mm:ss" to the Persian date; anything shorter is shown as it is.
     */
    private static String persianDate(String date) {
        // Takes the year from characters 0 to 3, the month from 5 and 6 and the day from 8 and 9,
        // and expects digits in those places. The conversion result is read from the shared G.jCal
        // immediately after GregorianToPersian fills it.
        if (date.length() < 10) {
            return date;
        }
        G.jCal.GregorianToPersian(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)),
                Integer.parseInt(date.substring(8, 10)));
        return G.jCal.toString();
    }

    public class ListAdapterComments extends ArrayAdapter<ItemPollComments> {

        public ListAdapterComments(Context context, ArrayList<ItemPollComments> items) {
            super(context, R.layout.item_comments_poll, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_comments_poll, parent, false);
            }
            // The adapter holds the shared comments list, so positions index straight into it.
            ItemPollComments p = getItem(position);
            ((TextView) v.findViewById(R.id.txtUserNameCommentPoll)).setText(p.username);
            ((TextView) v.findViewById(R.id.txtDateCommentPoll)).setText(p.date);
            ((TextView) v.findViewById(R.id.txtMsgCommentPoll)).setText(p.msg);
            return v;
        }
    }

    /**
     * Shown by every failure callback. It closes the progress dialog first so the snackbar and its
     * refresh action can be seen and used.
     */
    public void showSnackBar() {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        getComments();
                    }
                });
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        // Shows the snackbar on the current activity, with a placement chosen by
        // SharedPanel.ReadLeftToRight().
        SnackbarManager.show(snackbar, G.currentActivity, SharedPanel.ReadLeftToRight() ? 0 : 1);
    }
}
