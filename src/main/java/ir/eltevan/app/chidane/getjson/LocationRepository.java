/*
 * Fetches a list of locations from a given URL, shows it in a spinner and selects a requested
 * entry. getAll sends the request with shared headers; onSuccess builds a list headed by a
 * placeholder with id 0, binds it through LocationAdapter, enables the spinner and selects the
 * entry matching the requested id through GetPosition. On a failure while online, showSnackBar
 * offers a retry that calls getAll again with the last requested id. lastLocId and locs are the
 * state shared between the request, the retry and the lookup.
 */
package ir.eltevan.app.chidane.getjson;

import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.adapter.LocationAdapter;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.Location;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class LocationRepository {

    private static final String TAG = "LocationRepository";
    JSONArray responseJson;
    /**
     * Built fresh on each successful reply and null until then, which GetPosition treats as
     * position 0.
     */
    ArrayList<Location> locs;
    private String url;
    private Spinner spinner;
    /**
     * Id from the latest getAll call, reused by the snackbar's retry so the same selection is
     * restored.
     */
    private int lastLocId;

    public LocationRepository(String url, Spinner spinner) {
        this.url = url;
        this.spinner = spinner;
        // Empties the shared G.LOCATION_LIST when constructed; readJson is what appends to it.
        G.LOCATION_LIST.clear();
    }

    public void getAll(int locId) {
        lastLocId = locId;
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        Log.d(TAG, "getAll: " + url);
        client.get(url, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                CustomProgress.Stop();
                locs = new ArrayList<>();
                // Placeholder at index 0 with id 0; it is also where GetPosition falls back when
                // no id matches.
                locs.add(new Location("انتخاب کنید.", 0));
                for (int i = 0; i < response.length(); i++) {

                    // Each entry is parsed on its own, so a missing Name or Id skips just that
                    // item.
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        locs.add(new Location(obj.getString("Name"), obj.getInt("Id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "onSuccess: " + statusCode);
                LocationAdapter adapter = new LocationAdapter(locs);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                spinner.setEnabled(true);
                // Example: a list of placeholder(0), A(5), B(9) with locId 9 gives position 2;
                // locId 7 gives 0, the placeholder.
                int pos = GetPosition(locId);
                Log.d(TAG, "onSuccess: " + pos);
                Log.d(TAG, "onSuccess: " + locId);
                spinner.setSelection(pos);
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The snackbar is shown only when the device reports online; otherwise the failure
                // just goes on to the base handler.
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Returns the index of the first location with that id, or 0 when none matches or nothing has
     * loaded yet.
     */
    public int GetPosition(int id) {
        int i = 0;
        if (locs != null) {
            for (Location location : locs) {
                if (location.id == id) {
                    i = locs.indexOf(location);
                    break;
                }

            }
        }

        return i;
    }

    /**
     * Appends to G.LOCATION_LIST rather than locs; a JSONException stops the loop, keeping the
     * entries added before it.
     */
    private void readJson(JSONArray response) {

        ArrayList<Location> locations = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject loop_value = response.getJSONObject(i);
                String Name;
                int Id;

                Name = loop_value.getString("Name");
                Id = loop_value.getInt("Id");

                G.LOCATION_LIST.add(new Location(Name, Id));
            }
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }
    }

    public void showSnackBar(View view) {
        // Stops any running progress dialog before offering the retry.
        CustomProgress.Stop();
        // The snackbar stays until dismissed; its action opens a progress dialog and sends the
        // request again.
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action
                // button
                // label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // action button's ActionClickListener
                        new CustomProgress(G.currentActivity);
                        getAll(lastLocId);
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(
                R.color.title_color_button));

        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The stored direction flag picks the third argument passed to SnackbarManager.show, 0
        // when set and 1 otherwise.
        boolean check = SharedPanel.ReadLeftToRight();
        if (check) {
            SnackbarManager
                    .show(snackbar, G.currentActivity,
                            0);
        } else {
            SnackbarManager
                    .show(snackbar, G.currentActivity,
                            1);
        }
    }

}
