/*
 * Fetches the customer's profile from the info endpoint and fills the ProfileActivity form, the
 * shared user-info list and the location fields from it. The request carries the stored login
 * value as a secure .AspNet.ApplicationCookie. The reply is cached in UserInfo.dll under
 * G.DIR_FILE_JSON. When online, the constructor deletes the old file first, so GetJson writes the
 * fresh reply and reads it back; offline, onStart shows the cached copy. Every display path goes
 * through GetFromCard and ReadJson, which passes the depot id to the ProfileActivity.LocHandler
 * given to the constructor.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.ProfileActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMenuPart2;
import ir.eltevan.app.chidane.service.ItemUserInfo;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetUserInfo {
    /**
     * Reply kept for GetJson, set only when no cache file existed at the moment of success.
     */
    JSONObject ResponseJson;
    private ProfileActivity.LocHandler locHandler;
    private DisplayImageOptions options;
    /**
     * Assigned in the constructor before getApi runs, because the handler builds its File from it
     * inside getApi; assigned any later, the path would end in the text null.
     */
    private String SdPath = null;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public GetUserInfo(ProfileActivity.LocHandler locHandler) {
        this.locHandler = locHandler;
        SdPath = "UserInfo.dll";
        // Emptied before the request, so ReadJson adds this load's entry to an empty list.
        G.item_user_info.clear();
        // Every branch calls getApi. The only difference is that an online device drops the old
        // cache, so onStart finds no file and the form waits for the fresh reply.
        if (G.checkOnlineState()) {
            File file = new File(G.DIR_FILE_JSON + SdPath);
            if (file.exists()) {
                file.delete();
                getApi();
            } else {
                getApi();
            }
        } else {
            getApi();
        }


        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }


    /**
     * ******************************* get Api *******************************
     */
    public void getApi() {

        // The login value is read from key pk in INFOLOGIN with an empty default and is also kept
        // in G.cookie.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // A PersistentCookieStore saves its cookies across app restarts, so the cookie added below
        // outlives this request.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The cookie is scoped to the API host and path /, and marked secure so it is sent only
        // over HTTPS, which the request URL uses.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // Only onStart and onSuccess are overridden, so a failed request falls to the default
        // JsonHttpResponseHandler handling and changes nothing in the form.
        client.get("https://shop-api.example/customer/info", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // A file is found here when the constructor kept the cache, so the cached profile
                // fills the form before the reply arrives.
                if (file.exists()) {
                    // Must Read From Cache
                    GetFromCard(SdPath);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // With no cache, the reply is displayed through GetJson's write-then-read; with a
                // cache, the form keeps the values shown in onStart and only the file is
                // refreshed.
                if (!file.exists()) {
                    ResponseJson = response;
                    new GetJson().execute(response);
                }
                // Written on every success, so the next offline start has the latest reply.
                G.createCacheFile(G.context, SdPath, response.toString());
            }
        });
    }

    /**
     * ******************************* Rade Json From Card *******************************
     */
    private void GetFromCard(String FileName) {


        // A malformed cache file ends in the catch with nothing filled in.
        try {

            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * ******************************* Read Json *******************************
     */

    private void ReadJson(JSONObject response) {

        try {


            // getString and getBoolean throw when a key is missing, and all of them run before
            // anything is stored, so one missing key among these leaves the form, ids and list
            // untouched. PostalCode uses optString, which gives an empty string instead.
            String UserName = response.getString("UserName");
            String Address = response.getString("Address");
            String FirstName = response.getString("FirstName");
            String LastName = response.getString("LastName");
            String PostalCode = response.optString("PostalCode");
            String Cell = response.getString("Cell");
            String PhoneNumber = response.getString("PhoneNumber");
            String Email = response.getString("Email");
            String Description = response.getString("Description");
            String StartDate = response.getString("StartDate");
            String IntId = response.optInt("IntId") + "";
            String GroupId = response.optInt("GroupId") + "";
            boolean IsActive = response.getBoolean("IsActive");
            // Absent ids become 0.
            int CityId = response.optInt("CityId", 0);
            int ProvinceId = response.optInt("ProvinceId", 0);
            long DepotId = response.optLong("DepotId", 0);
            ProfileActivity.CityId = CityId;
            ProfileActivity.ProvinceId = ProvinceId;
            // Longitude is assigned before Latitude is parsed. With Longitude 51.4 and Latitude
            // "null", LONGITUDE becomes 51.4, LATITUDE keeps its old value, and the catch still
            // calls Load with the depot id. A missing coordinate key throws JSONException instead,
            // which skips Load and the rest of the method.
            try {
                InfoBuy.LONGITUDE = Double.parseDouble(response.getString("Longitude"));
                InfoBuy.LATITUDE = Double.parseDouble(response.getString("Latitude"));
                locHandler.Load(DepotId);
            } catch (NumberFormatException n) {
                locHandler.Load(DepotId);
            }
            // Called with the province id, which is 0 when the key is absent.
            ProfileActivity.Province.getAll(ProvinceId);

            ItemUserInfo task = new ItemUserInfo();
            // A JSON null field arrives from getString as the text "null", and each one is
            // replaced with an empty string so the form shows a blank field. Address and StartDate
            // are cleaned too but not stored in the item.
            if (UserName.equals("null"))
                UserName = "";
            if (Address.equals("null"))
                Address = "";
            if (FirstName.equals("null"))
                FirstName = "";
            if (LastName.equals("null"))
                LastName = "";
            if (PostalCode.equals("null"))
                PostalCode = "";
            if (Cell.equals("null"))
                Cell = "";
            if (PhoneNumber.equals("null"))
                PhoneNumber = "";
            if (Email.equals("null"))
                Email = "";
            if (Description.equals("null"))
                Description = "";
            if (StartDate.equals("null"))
                StartDate = "";
            task.username = UserName;
            task.first_name = FirstName;
            task.cell = Cell;
            task.last_name = LastName;
            task.postal_code = PostalCode;
            task.phone_number = PhoneNumber;
            task.description = Description;
            task.email = Email;


            ProfileActivity.edtUsernameActivityProfile.setText(UserName + "");
            ProfileActivity.edtMobileActivityProfile.setText(Cell + "");
            // The tag keeps a copy of the loaded number apart from the editable text.
            ProfileActivity.edtMobileActivityProfile.setTag(Cell+"");
            ProfileActivity.edtNameActivityProfile.setText(FirstName + "");
            ProfileActivity.edtPhoneActivityProfile.setText(PhoneNumber + "");
            ProfileActivity.edtDescriptionActivityProfile.setText(Description + "");
            ProfileActivity.edtEmailActivityProfile.setText(Email + "");
            ProfileActivity.edtAddressActivityProfile.setText(Address + "");
            ProfileActivity.edtPostalCodeActivityProfile.setText(PostalCode + "");

            // Added only after every field was read and shown, so an exception earlier skips it.
            G.item_user_info.add(task);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades in each image the first time it is displayed
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Separate from GetSplash's list of the same name, so fade-once tracking is not shared
         * between the two classes; entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap from a failed load is not recorded, so a later successful load of the
            // same URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Rows are filled from G.item_menu_part2 by position rather than from the constructor's items,
     * so that list needs at least as many entries as the adapter reports.
     */
    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Only a new row is inflated, with no parent, so it takes no layout params from the
            // list; a recycled row is reused as it is.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }

            final ItemMenuPart2 p = G.item_menu_part2.get(position);


            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            ImageView imgMenuItem = (ImageView) v.findViewById(R.id.imgMenuItem);
            ProgressBar progressMenu = (ProgressBar) v.findViewById(R.id.progressMenu);


            // A null entry leaves a recycled row showing its previous title.
            if (p != null) {
                txtTitleMenu.setText(p.title);
            }
            // A click opens WebViewMenuActivity with the item's title and content, started from
            // G.currentActivity, and then closes the right-hand drawer if it is open.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(G.context, WebViewMenuActivity.class);
                    i.putExtra("TypeHtml", p.title);
                    i.putExtra("Content", p.content);
                    G.currentActivity.startActivity(i);
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT))
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
            return v;
        }

    }


    /**
     * ******************************* Asyc Get Json *******************************
     */

    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... item) {
        }

        @Override
        protected String doInBackground(JSONObject... json) {
            // Writes ResponseJson off the main thread; onSuccess sets it in the same branch that
            // starts this task.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Back on the main thread, the form is filled from the file just written.
            GetFromCard(SdPath);
        }
    }

}
