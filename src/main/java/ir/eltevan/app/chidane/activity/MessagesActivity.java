/*
 * Shows this device's notification messages in a list, fetched from a web API and cached as a JSON
 * file. onCreate clears the unread badge, empties the shared G.item_messages list and deletes the
 * cache when online, then calls GetMessage. Its handler shows any existing cache in onStart; on
 * success it either writes the response to the cache through GetJson and reads it back, or just
 * rewrites the cache. GetMessageFromCard and ReadJson parse the JSON array into G.item_messages,
 * which ListAdapter renders, converting dates to the Persian calendar and routing taps by message
 * type.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SetNavigationDrawerMall;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;
import ir.eltevan.app.chidane.service.ItemMessages;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class MessagesActivity extends AppCompatActivity {
    ListView lstMessage;
    ListAdapter customAdapter;
    /**
     * Static and shared by every instance; GregorianToPersian changes its state and toString then
     * reads the converted date, so the two calls must stay paired.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    /**
     * Cache file name, appended to G.DIR_FILE_JSON by every read, write and delete in this class.
     */
    String SdPath = "Message.dll";
    /**
     * Set in onSuccess before GetJson runs; doInBackground writes this field, not its params.
     */
    JSONArray ResponseJson;

    @Override
    protected void onResume() {
        // Registers this screen as G.currentActivity on every resume, which the row click handlers
        // use to start activities, and rebuilds the action bar.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar SetActionBar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        // Clears the pending-message flag, zeroes the stored and in-memory notification count,
        // then refreshes the badge on whichever drawer is active.
        G.GotoMsg = false;
        G.currentActivity = this;

        SharedPanel.writeCountNotification(0);
        G.iBadgeMessage = 0;
        if (G.isDrawer)
            SetNavigationDrawer.SetBadge();
        else if (G.isDrawerMall)
            SetNavigationDrawerMall.SetBadge();

        lstMessage = (ListView) findViewById(R.id.lstMessage);

        // ReadJson calls CustomProgress.Stop once the list is filled.
        CustomProgress mProgressDialog = new CustomProgress(this);

        // ReadJson appends to this shared list, so it must be emptied before loading or earlier
        // rows would repeat.
        G.item_messages.clear();

        // When online, drop the cached copy so fresh messages are fetched
        if (G.checkOnlineState()) {
            File fileBestSellers = new File(G.DIR_FILE_JSON + SdPath);

            if (fileBestSellers.exists()) {
                fileBestSellers.delete();
            }
        }

        GetMessage();
    }

    @Override
    public void onBackPressed() {
        Log.d("bbbbbbback", "onBackPressed: ");
        finish();
    }

    private void GetMessage() {
        AsyncHttpClient clientDef = new AsyncHttpClient();
        Utils.SetHeaders(clientDef);
        // Asks for this device's notifications ordered by date descending, so index 0 is the
        // newest message.
        String url = "https://shop-backend.example/api/notification/?serial=" + G.GetSerialDevice() + "&$orderby=Date desc";
        clientDef.get(url, new JsonHttpResponseHandler() {
            File fileBestSellers = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Shows cached messages at once if a cache file exists, which onCreate leaves in
                // place only when offline.
                if (fileBestSellers.exists()) {
                    GetMessageFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("ttttt", "onSuccess: " + response);
                // With no cache, the response is shown by writing it via GetJson and reading it
                // back; with a cache, the list from onStart stays and only the file is refreshed
                // below.
                if (!fileBestSellers.exists()) {
                    ResponseJson = response;
                    new GetJson().execute(response);
                }
                // Runs on every success, so the cache ends as the latest response; when GetJson
                // also runs, the same content is written twice.
                G.createCacheFile(G.context, SdPath, response.toString());
            }
        });
    }

    /**
     * Reads the named cache file, parses it and fills the list through ReadJson; a JSONException
     * is only logged, leaving the list as it was.
     */
    private void GetMessageFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonArray = new JSONArray(response);

            ReadJson(jsonArray);

            // ReadJson has already set an adapter; this replaces it with a new one over the same
            // list.
            customAdapter = new ListAdapter(G.context, R.layout.item_list_message, G.item_messages);
            lstMessage.setAdapter(customAdapter);
            customAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cache file off the UI thread, then onPostExecute reloads it on the UI thread, so
     * the list appears only after the write finishes.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetMessageFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Parses each element into an ItemMessages and appends it; an element missing a required key
     * such as Id, Date or ContentType throws, is logged and skipped, and the rest still load.
     */
    private void ReadJson(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            try {
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                int Id = items.getInt("Id");
                String username = items.getString("UserName");
                String Date = items.getString("Date");
                String Content = items.getString("Content");
                String Title = items.getString("Title");
                String Description = "";
                // isNull is true for both a null and an absent key, so Description then stays an
                // empty string.
                if (!items.isNull("Description")) {
                    Description = items.getString("Description");
                }

                // Each T becomes two spaces, so "2020-05-03T14:30:00" turns into "2020-05-03
                // 14:30:00", the 20-character form that getView slices at fixed offsets.
                Date = Date.replaceAll("T", "  ");

                ItemMessages messageItems = new ItemMessages();
                messageItems.type = items.getInt("ContentType");
                // Type 2 messages carry a Link object naming a product list; getJSONObject throws
                // if Link is absent or not an object, which drops the whole message.
                if (messageItems.type == 2) {
                    ItemDynamicListsHome dl = new ItemDynamicListsHome();
                    JSONObject gp = items.getJSONObject("Link");
                    if (gp != null) {
                        dl = new ItemDynamicListsHome();
                        dl.name = Utils.optString(gp, "Name");
                        dl.id = (int) gp.getLong("Id");
                        dl.expire = Utils.optString(gp, "Expire");
                    }
                    messageItems.link = dl;
                }
                messageItems.id = Id;
                messageItems.username = username;
                messageItems.content = Content;
                messageItems.title = Title;
                messageItems.description = Description;
                messageItems.date = Date;
                G.item_messages.add(messageItems);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With the date-descending query the first element is the newest, and its id is stored as
        // the last seen message id.
        if (G.item_messages.size() > 0) {
            ItemMessages itemMessages = G.item_messages.get(0);
            SharedPanel.writelastIdMessage(itemMessages.id);
        }

        customAdapter = new ListAdapter(G.context, R.layout.item_list_message, G.item_messages);
        lstMessage.setAdapter(customAdapter);
        CustomProgress.Stop();

        // Scrolls to the newest message, the first row.
        lstMessage.setSelection(0);
    }

    /**
     * Inflates the English or the default row layout according to SharedPanel.ReadLeftToRight; a
     * recycled view keeps the layout it was first inflated with.
     */
    public class ListAdapter extends ArrayAdapter<ItemMessages> {
        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemMessages> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                boolean b = SharedPanel.ReadLeftToRight();
                if (b)
                    v = vi.inflate(R.layout.item_list_message_en, null);
                else
                    v = vi.inflate(R.layout.item_list_message, null);
            }
            // Reads G.item_messages directly, the same list the adapter was built over.
            final ItemMessages p = G.item_messages.get(position);

            TextView txtContentListMessage = (TextView) v.findViewById(R.id.txtContentListMessage);
            TextView txtUsernameListMessage = (TextView) v.findViewById(R.id.txtUsernameListMessage);
            TextView txtDescriptionListMessage = (TextView) v.findViewById(R.id.txtDescriptionListMessage);
            TextView txtDateListMessage = (TextView) v.findViewById(R.id.txtDateListMessage);

            if (p != null) {

                String Username = SharedPanel.Read("INFOLOGIN", "USERNAME", "");

                // Greys the username when it matches the logged-in user and shows it blue
                // otherwise.
                if (p.username.equals(Username)) {
                        txtUsernameListMessage.setTextColor(Color.parseColor("#777777"));
                } else {
                    txtUsernameListMessage.setTextColor(Color.parseColor("#2196F3"));
                }

                boolean b = SharedPanel.ReadLeftToRight();
                if (b) {
                    txtUsernameListMessage.setText(p.username);
                } else {
                    txtUsernameListMessage.setText(p.username);
                }
                txtContentListMessage.setText(p.title);
                txtDescriptionListMessage.setText(p.description);

                String date = p.date;
                // For "2020-05-03  14:30:00" (length 20): Time = substring(11, 17) = " 14:30",
                // year = substring(0, 4), month = substring(5, 7), day = substring(8, 10); the
                // offsets assume exactly this length, and the Persian date is shown followed by
                // the time.
                if (date.length() > 9) {
                    String Time = date.substring(11, date.length() - 3);
                    int year = Integer.parseInt(date.substring(0, date.length() - 16));
                    int month = Integer.parseInt(date.substring(5, date.length() - 13));
                    int day = Integer.parseInt(date.substring(8, date.length() - 10));
                    MessagesActivity.jCal.GregorianToPersian(year, month, day);
                    date = jCal.toString();
                    txtDateListMessage.setText(date + Time);
                }
            }

            // Tap action by type: 0 opens the content as HTML in WebViewMenuActivity, 1 treats the
            // content as a product id for SingleProductActivity, 2 opens the linked list in
            // ListProductActivity; any other type does nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (p.type) {
                        case 0:
                            Intent intent = new Intent(G.context, WebViewMenuActivity.class);
                            intent.putExtra("TypeHtml", p.title);
                            intent.putExtra("Content", Utils.EditHtml(p.content));
                            G.currentActivity.startActivity(intent);
                            break;
                        case 1:
                            Intent intent1 = new Intent(G.context, SingleProductActivity.class);
                            // Integer.parseInt throws NumberFormatException if the content is not
                            // a plain integer.
                            intent1.putExtra("IdProduct", Integer.parseInt(p.content));
                            intent1.putExtra("Expire", "");
                            intent1.putExtra("Type", 5);
                            intent1.putExtra("Forbid", true);
                            G.currentActivity.startActivity(intent1);
                            break;
                        case 2:
                            ItemDynamicListsHome dl = (ItemDynamicListsHome) p.link;
                            if (dl != null) {
                                Intent intent2 = new Intent(G.context, ListProductActivity.class);
                                intent2.putExtra("IdParentProduct", dl.id);
                                intent2.putExtra("IsList", true);
                                intent2.putExtra("Title", dl.name);
                                intent2.putExtra("Expire", dl.expire);
                                G.currentActivity.startActivity(intent2);
                            }
                            break;
                    }

                }
            });

            return v;
        }
    }
}
