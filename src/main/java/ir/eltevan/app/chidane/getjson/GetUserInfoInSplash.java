/*
 * Loads the signed-in customer's profile into G.item_user_info, from a cached file when one is
 * present and from the server otherwise. The constructor empties that list and, when online,
 * deletes the cached copy so the reply is parsed afresh. getApi then sends the saved session token
 * as a cookie, plus shop and device headers. A cached file is parsed in onStart; when there is
 * none, onSuccess hands the reply to GetJson, which writes it to disk in the background and parses
 * the file afterwards. ReadJson turns the parsed object into a list entry and may clear the stored
 * login.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemUserInfo;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoInSplash {
	/**
	 * Name of the cache file under G.DIR_FILE_JSON; the constructor, both handler callbacks and
	 * GetJson all build the same path from it.
	 */
	private String SdPath = "UserInfo.dll";
	/**
	 * Holds the latest server reply so GetJson's background step can write it; it is set just
	 * before the task starts.
	 */
	JSONObject ResponseJson;

	public GetUserInfoInSplash() {

		G.item_user_info.clear();

		// Offline, the cached file is kept so onStart can show it while the request runs; online,
		// it is removed first so the fresh reply takes the onSuccess path.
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
	}

	public void getApi() {
		// Token saved under INFOLOGIN/pk; with the empty default the cookie is still added, just
		// with no value.
		G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				G.context);
		client.setCookieStore(myCookieStore);
		BasicClientCookie newCookie = new BasicClientCookie(
				".AspNet.ApplicationCookie", G.cookie);
		newCookie.setDomain("shop.example");
		newCookie.setPath("/");
		newCookie.setSecure(true);
		myCookieStore.addCookie(newCookie);

		client.addHeader("shopid", Urls.SHOP_ID);
		client.addHeader("device", Urls.DEVICE_TYPE);

		client.get("https://shop.example/customer/info", new JsonHttpResponseHandler() {

			// Resolved once per request, so onStart and onSuccess test the same file.
			File file = new File(G.DIR_FILE_JSON + SdPath);

			@Override
			public void onStart() {
				if (file.exists()) {
					GetFromCard(SdPath);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				{// If not cached yet, cache it and read it from the card
					if (!file.exists()) {
						ResponseJson = response;
						new GetJson().execute(response);
					}

					// save to Card
					G.createCacheFile(G.context, SdPath, response.toString());
				}

			}

		});

	}

	/**
	 * Reads the cached file and parses it as one JSON object; a parse error is printed and leaves
	 * G.item_user_info unchanged.
	 */
	private void GetFromCard(String FileName) {

		try {
			File file_json = new File(G.DIR_FILE_JSON + FileName);

			String jsonStr = G.readFile(file_json);

			JSONObject sObj = new JSONObject(jsonStr);

			ReadJson(sObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void ReadJson(JSONObject response) {
		try {
			String UserName, Address, FirstName, LastName, PostalCode, Cell, PhoneNumber, Email, Description, StartDate;
			boolean IsActive;
			int IntId,GroupId;
			// getString throws on a missing key, which ends the parse before anything is added;
			// PostalCode, IntId and GroupId use opt calls and give an empty string or 0 instead.
			UserName = response.getString("UserName");
			Address = response.getString("Address");
			FirstName = response.getString("FirstName");
			LastName = response.getString("LastName");
			PostalCode = response.optString("PostalCode");
			Cell = response.getString("Cell");
			PhoneNumber = response.getString("PhoneNumber");
			Email = response.getString("Email");
			Description = response.getString("Description");
			StartDate = response.getString("StartDate");
			IntId = response.optInt("IntId");
			GroupId = response.optInt("GroupId");
			IsActive = response.getBoolean("IsActive");

			ItemUserInfo task = new ItemUserInfo();

			// A JSON null comes back from getString as the text "null"; each such field becomes an
			// empty string, so an Email of null is stored as "".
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

			G.item_user_info.add(task);

			// An account the server marks inactive is logged out locally: token, saved credentials
			// and login state are cleared and the cached orders file is removed, after its profile
			// entry has already been added above.
			if (IsActive == false) {

				G.cookie = "";
				SharedPanel.WriteStateLogin(false); // set state false login
				SharedPanel.Write("User", "UserName", ""); // clear username
				SharedPanel.Write("User", "Password", ""); // clear Password
				SharedPanel.Write("INFOLOGIN", "pk", ""); // clear pk
				G.cookie = "";

				File file = new File(G.DIR_FILE_JSON + "orders.dll"); // delete orders.dll
				if (file.exists()) {
					file.delete();
				}
				G.saveLoginInfo(null, "", "");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private class GetJson extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected String doInBackground(JSONObject... params) {
			// Writes the reply kept in ResponseJson, not the passed parameter; parsing waits for
			// onPostExecute so it runs after the file exists, on the UI thread.
			G.createCacheFile(G.context, SdPath, ResponseJson.toString());
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			GetFromCard(SdPath);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

}
