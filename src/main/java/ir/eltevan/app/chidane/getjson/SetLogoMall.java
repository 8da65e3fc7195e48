/*
 * Loads the mall shop's info from the shop API, keeps a JSON copy in a cache file and shows the
 * shop logo in the mall action bar. Constructing it clears G.item_shopinfo, starts the request and
 * builds the shared display options. When the request starts, any existing cache file is parsed
 * and shown at once. On success the response is written to the cache, and only when no cache file
 * existed is it also parsed, through GetJson. ReadJson adds one ItemShopInfo to both lists and
 * passes the logo URL to the image loader.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBarMall;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMenuPart2;
import ir.eltevan.app.chidane.service.ItemShopInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SetLogoMall {
	/**
	 * Shared image options built in the constructor and passed by ReadJson to every logo display.
	 */
	public static DisplayImageOptions options;
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Static and never cleared here, unlike G.item_shopinfo, so it gains one entry per parsed
	 * response for as long as the process lives.
	 */
	public static ArrayList<ItemShopInfo> info = new ArrayList<ItemShopInfo>();
	/**
	 * Latest network response, kept so GetJson can write it; GetJson ignores the argument passed
	 * to execute.
	 */
	JSONObject ResponseJson;
	/**
	 * Cache file name, appended to G.DIR_FILE_JSON both when writing and when reading.
	 */
	private String SdPath = "ShopInfoMall.dll";

	public SetLogoMall() 
	{
		// Emptied before the request so the shared list holds only what this load parses.
		G.item_shopinfo.clear();
		getApi();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void getApi() 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("shopid", Urls.SHOP_ID_MALL);
		client.get("http://api-shop.example/customer/shopinfo", new JsonHttpResponseHandler() {
			
			// Built once per handler, but exists() is checked again in each callback, so each
			// check sees the disk at that moment.
			File file=new File(G.DIR_FILE_JSON+SdPath);
			
			// A cached copy is shown as soon as the request starts, before any network answer
			// arrives.
			public void onStart() {
				if (file.exists()) {
					GetFromCard(SdPath);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				// With a cache present, onStart already showed it, so the fresh response is only
				// stored for the next launch. Without one, it is parsed through GetJson.
				if (!file.exists()) {
					 ResponseJson = response;
					new GetJson().execute(response);
				}
				// Stores the response under the cache name on every success, so the next request's
				// onStart finds it.
				G.createCacheFile(G.context, SdPath, response.toString());

			}

		});

	}



	
	/**
	 * Reads the named cache file, parses it and hands the object to ReadJson. A JSONException is
	 * only printed, and nothing is added.
	 */
	private void GetFromCard(String FileName) 
	{
		try {
			File file=new File(G.DIR_FILE_JSON+FileName);
			String response  = G.readFile(file);
			JSONObject jsonObject = new JSONObject(response);
			ReadJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs a "logo" string and a boolean "setting.LeftToRight". If either is missing, getString
	 * or getBoolean throws, and nothing is added or displayed. The same task object goes into both
	 * lists. The image URL is Urls.IMAGE followed by the logo value.
	 */
	private void ReadJson(JSONObject response) {
		try {
			String Logo=response.getString("logo");
			boolean LeftToRight=response.getJSONObject("setting").getBoolean("LeftToRight");
			ItemShopInfo task = new ItemShopInfo();
			task.logo=Logo;
			task.left_to_right=LeftToRight;
			G.item_shopinfo.add(task);
			info.add(task);
			
			ImageLoader.getInstance().displayImage(Urls.IMAGE+Logo,SetActionBarMall.imgLogoAction,options,SetLogoMall.animateFirstListener);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes ResponseJson to the cache in the background, then reads that file back on the main
	 * thread in onPostExecute. The logo is therefore shown from the file just written.
	 */
	private class GetJson extends AsyncTask<JSONObject, Void, String>
	{

		@Override
		protected String doInBackground(JSONObject... params) {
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

	/**
	 * Fades a loaded image in only the first time its URI is shown during the process. Later
	 * displays of the same URI appear without animation.
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{

		/**
		 * Static, so shared by every listener instance. It holds each distinct URI once and is
		 * never trimmed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the fade and the bookkeeping. The cast assumes the target view
			// is an ImageView.
			if (loadedImage != null) 
			{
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
	 * The adapter's own list is not read by getView. Rows come from G.item_menu_part2 by position,
	 * so the list given to the adapter must line up with that global list.
	 */
	public class ListAdapter extends ArrayAdapter<ItemMenuPart2>{
		public ListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated only when no recycled view is passed in. A recycled row keeps its old
				// views and text.
				v = inflater.inflate(R.layout.item_menu, null);
			}
			final ItemMenuPart2 p = G.item_menu_part2.get(position);
			TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
			ImageView img_Menu_Item = (ImageView) v.findViewById(R.id.imgMenuItem);
			ProgressBar progress=(ProgressBar) v.findViewById(R.id.progressMenu);
			// For a null item the title is not set, so a recycled row keeps its previous text.
			if (p != null) 
			{
				txtTitleMenu.setText(p.title);
			}
			// A click opens WebViewMenuActivity with the item's title as "TypeHtml" and its
			// content as "Content". It then closes the right-side drawer if that drawer is open.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View part2) {
					Intent intent=new Intent(G.context, WebViewMenuActivity.class);
					intent.putExtra("TypeHtml", p.title);
					intent.putExtra("Content", p.content);
					G.currentActivity.startActivity(intent);
				if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
						}
				}
			});
			return v;
		}
	}

}
