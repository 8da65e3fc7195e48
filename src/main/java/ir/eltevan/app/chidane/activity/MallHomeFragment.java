/*
 * Builds the mall home screen from the global group list G.item_shop_group_list, turning each
 * group into one section whose shape is picked by its link_type, with a one-pixel divider after
 * each. Plain sections (types 0 to 2) are fixed 170dp rows that open a category, a shop or a web
 * page on click. Grid sections (types 4 to 6) start an HTTP request for the group's shops. A
 * successful response is first written to a per-group cache file and then read back from that file
 * into the grid's adapter; a failure, or being offline at start, falls back to that cache. The
 * static content container and spinner are shared with these asynchronous callbacks, which hide
 * the spinner when a request ends.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.adapter.AdapterListShopsMallHome;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.TwoWayGridView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;
import ir.eltevan.app.chidane.service.ItemShopGroupList;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class MallHomeFragment extends Fragment {
	/**
	 * Static so the request callbacks can reach them; each onCreateView call reassigns both, so
	 * callbacks from an earlier view act on the newest one.
	 */
	public static LinearLayout lnrContentHomeFragment;
	public static ProgressBar progressFragmentHome;
	private LinearLayout lnrListCategoryMall;
	int dev = 0;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.mall_fragment_home, container, false);
		lnrListCategoryMall = (LinearLayout) rootView.findViewById(R.id.lnrListCategoryMall);
		lnrContentHomeFragment = (LinearLayout) rootView.findViewById(R.id.lnrContentHomeFragment);
		progressFragmentHome =  (ProgressBar) rootView.findViewById(R.id.progressFragmentHome);
		// Only the request callbacks in getListShop hide the spinner, so it stays visible until
		// the first grid section's request finishes.
		progressFragmentHome.setVisibility(View.VISIBLE);

		lnrListCategoryMall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(G.context , MallListCategoryActivity.class);
				// Category id 0 with a fixed title opens the full category list rather than one
				// category.
				intent.putExtra("IdCategory",  0);
				intent.putExtra("TitleCategory",  "لیست فروشگاه ها");
				startActivity(intent);
			}
		});

		// Must run after the views are bound above, because each section is appended to
		// lnrContentHomeFragment.
		setContent();

		return rootView;

	}



	/**
	 * Returns an empty LinearLayout sized and coloured as given; createListview uses it with
	 * MATCH_PARENT width and a height of 1 pixel as a horizontal divider line.
	 */
	private View createLayout(int gravity, int oriention, int width, int height, int bcColor) {
		LinearLayout layoutDividers = new LinearLayout(G.context);
		layoutDividers.setLayoutParams(new LinearLayout.LayoutParams(width,
				height));
		layoutDividers.setOrientation(oriention);
		layoutDividers.setGravity(gravity);
		layoutDividers.setBackgroundColor(bcColor);
		return layoutDividers;
	}

	/**
	 * Appends one section for the group to lnrContentHomeFragment, then a divider. link_type 0
	 * links to a category, 1 to a shop, 2 to a web page, 4 to 6 build shop grids filled by
	 * getListShop, and 3 or any other value adds only the divider.
	 */
	private void createListview(final ItemShopGroupList groupList) {

		// Only the grid cases (4 to 6) use this address; it is built from the group id.
		final String url = "https://mallserver.example/api/ShopGroup/" + groupList.id + "/shops";

		// Cache file name, unique per group id: id 7 gives "shopList7.dll", stored under
		// G.DIR_FILE_JSON.
		String SdPath = "shopList" + groupList.id + ".dll";

		// Screen density used to turn dp into pixels: at density 2.0 the 170dp rows below are 340
		// pixels tall.
		final float scale = getResources().getDisplayMetrics().density;

		new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageForEmptyUri(R.drawable.ic_logo).delayBeforeLoading(100)
				.showImageOnFail(R.drawable.ic_logo)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// smallestWidth is the shorter screen side in dp: 1080x1920 pixels at density 3.0 gives
		// 360x640dp, so 360, which is below both the 600 and 720 thresholds used for sizing below.
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float scaleFactor = metrics.density;
		float widthDp = widthPixels / scaleFactor;
		float heightDp = heightPixels / scaleFactor;
		float smallestWidth = Math.min(widthDp, heightDp);



		switch (groupList.link_type) {
			case 0:

				//کد لینک سطر
				LinearLayout layoutMain11 = new LinearLayout(G.context);
				// Row of fixed 170dp height split into two equal halves by 0.5 weights: text on
				// one side, group image on the other.
				layoutMain11.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (170* scale)));
				layoutMain11.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain11.setGravity(Gravity.CENTER);
				LinearLayout layoutText11 = new LinearLayout(G.context);
				layoutText11.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutText11.setOrientation(LinearLayout.HORIZONTAL);
				layoutText11.setGravity(Gravity.CENTER);

				TextView txtDec11 = new TextView(getActivity());
				txtDec11.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
				txtDec11.setPadding(10, 10, 10, 10);
				txtDec11.setText(groupList.name);

				layoutText11.addView(txtDec11);

				LinearLayout layoutImage0 = new LinearLayout(G.context);
				layoutImage0.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutImage0.setOrientation(LinearLayout.HORIZONTAL);
				layoutImage0.setGravity(Gravity.CENTER);

				ImageView img0 = new ImageView(G.context);
				// The logo stays as a placeholder until the image loader replaces it with
				// pic_link.
				img0.setImageResource(R.drawable.ic_logo);
				img0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				ImageLoader.getInstance().displayImage(groupList.pic_link, img0, G.options);

				layoutMain11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(G.context , MallListCategoryActivity.class);
						// link must hold a decimal integer; any other text makes parseInt throw
						// NumberFormatException when the row is tapped.
						intent.putExtra("IdCategory",  Integer.parseInt(groupList.link));
						intent.putExtra("TitleCategory",  groupList.name);
						startActivity(intent);
					}
				});

				layoutImage0.addView(img0);

				layoutMain11.addView(layoutText11);
				layoutMain11.addView(layoutImage0);
				// color1 is stored without the leading '#': "FF8800" becomes "#FF8800". A value
				// parseColor cannot read throws IllegalArgumentException while the section is
				// built.
				layoutMain11.setBackgroundColor( Color.parseColor("#" + groupList.color1 ));


				lnrContentHomeFragment.addView(layoutMain11);

				break;
			case 1:


				//کد لینک سطر
				LinearLayout layoutMain1 = new LinearLayout(G.context);
				layoutMain1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (170* scale)));
				layoutMain1.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain1.setGravity(Gravity.CENTER);
				LinearLayout layoutText1 = new LinearLayout(G.context);
				layoutText1.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutText1.setOrientation(LinearLayout.HORIZONTAL);
				layoutText1.setGravity(Gravity.CENTER);

				TextView txtDec1 = new TextView(getActivity());
				txtDec1.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
				txtDec1.setPadding(10, 10, 10, 10);
				txtDec1.setText(groupList.name);

				layoutText1.addView(txtDec1);

				LinearLayout layoutImage1 = new LinearLayout(G.context);
				layoutImage1.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutImage1.setOrientation(LinearLayout.HORIZONTAL);
				layoutImage1.setGravity(Gravity.CENTER);

				ImageView img1 = new ImageView(G.context);
				img1.setImageResource(R.drawable.ic_logo);
				img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				ImageLoader.getInstance().displayImage(groupList.pic_link, img1, G.options);

				layoutMain1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The tap does nothing when shop_id holds the text "null". Otherwise the
						// id is written into the static Urls.SHOP_ID before SplashScreenActivity
						// starts, so it is passed through shared static state rather than as an
						// intent extra.
						if (!groupList.shop_id.equals("null") || groupList.shop_id.length() > 5 ) {
							Urls.SHOP_ID = "" + groupList.shop_id;
							new G();
							Intent intent = new Intent(G.context, SplashScreenActivity.class);
							G.currentActivity.startActivity(intent);
						}

					}
				});

				layoutImage1.addView(img1);

				layoutMain1.addView(layoutText1);
				layoutMain1.addView(layoutImage1);
				layoutMain1.setBackgroundColor( Color.parseColor("#" + groupList.color1 ));


				lnrContentHomeFragment.addView(layoutMain1);
				//کد لینک سطر


				break;
			case 2:

				//کد لینک سطر
				LinearLayout layoutMain = new LinearLayout(G.context);
				layoutMain.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (170* scale)));
				layoutMain.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain.setGravity(Gravity.CENTER);
				LinearLayout layoutText = new LinearLayout(G.context);
				layoutText.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutText.setOrientation(LinearLayout.HORIZONTAL);
				layoutText.setGravity(Gravity.CENTER);

				TextView txtDec = new TextView(getActivity());
				txtDec.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
				txtDec.setPadding(10, 10, 10, 10);
				txtDec.setText(groupList.name);

				layoutText.addView(txtDec);

				LinearLayout layoutImage = new LinearLayout(G.context);
				layoutImage.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (170* scale), 0.5f));
				layoutImage.setOrientation(LinearLayout.HORIZONTAL);
				layoutImage.setGravity(Gravity.CENTER);

				ImageView img = new ImageView(G.context);
				img.setImageResource(R.drawable.ic_logo);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				ImageLoader.getInstance().displayImage(groupList.pic_link, img, G.options);

				layoutMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isValid = Patterns.WEB_URL.matcher(groupList.link).matches();
						if (isValid) {
							String link = groupList.link;
							if (!link.contains("://")) {
								link = "http://" + link;
							}
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							G.currentActivity.startActivity(browserIntent);
						} else {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://devstudio.example"));
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							G.currentActivity.startActivity(browserIntent);
						}

					}
				});

				layoutImage.addView(img);

				layoutMain.addView(layoutText);
				layoutMain.addView(layoutImage);
				layoutMain.setBackgroundColor( Color.parseColor("#" + groupList.color1 ));


				lnrContentHomeFragment.addView(layoutMain);
				//کد لینک سطر


				break;
			// Type 3 builds no view; only the divider after the switch is added.
			case 3:


				break;
			case 4:











				// The title starts empty and is filled with the group name only by a getListShop
				// callback, so it stays blank until a request ends.
				TextView txtTitle1 = new TextView(getActivity());
				txtTitle1.setTextColor(G.context.getResources().getColor(R.color.title_color_button));
				txtTitle1.setPadding(10, 10, 10, 10);

				TwoWayGridView gridView1 = (TwoWayGridView) getActivity().getLayoutInflater().inflate(
						R.layout.two_way_gridview, null);


				// Column width starts at 90 and is raised to 120 from 600dp or 130 from 720dp
				// smallest width; a 360dp phone keeps 90.
				gridView1.setColumnWidth(G.PxToDpi(90));

				if (smallestWidth >= 720) {
					gridView1.setColumnWidth(G.PxToDpi(130));
				} else if (smallestWidth >= 600) {
					gridView1.setColumnWidth(G.PxToDpi(120));
				}



				// Weight 1 lets the grid take the row width left over after the "more" button.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

				params1.setMargins(5, 0, 5, 5);

				gridView1.setLayoutParams(params1);



				LinearLayout layoutMainList1 = new LinearLayout(G.context);
				layoutMainList1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMainList1.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout layoutImageMore1 = new LinearLayout(G.context);
				layoutImageMore1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

				layoutImageMore1.setOrientation(LinearLayout.HORIZONTAL);
				layoutImageMore1.setGravity(Gravity.CENTER);


				ImageView iv1 = new ImageView(G.context);
				iv1.setImageResource(R.drawable.collection_more_button_dark);
				layoutImageMore1.addView(iv1);
				// Opens the full shop list for this group, passing its name, id, both colours and
				// IsList true.
				layoutImageMore1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(G.context , MallListShopActivity.class);
						intent.putExtra("NameCategory",  ""+ groupList.name);
						intent.putExtra("IdCategory",  groupList.id);
						intent.putExtra("IsList", true);
						intent.putExtra("Color1",groupList.color1);
						intent.putExtra("Color2",groupList.color2);
						G.currentActivity.startActivity(intent);
					}
				});




				// Order matters in this horizontal row: the "more" button comes first, then the
				// grid.
				layoutMainList1.addView(layoutImageMore1);
				layoutMainList1.addView(gridView1);








				lnrContentHomeFragment.addView(txtTitle1);
				lnrContentHomeFragment.addView(layoutMainList1);


				// item_list_shops_home1 is the cell layout the adapter inflates for this grid.
				getListShop(url, gridView1, SdPath, txtTitle1, groupList.name,R.layout.item_list_shops_home1);

				break;
			case 5:




				// Type 5 stacks a header bar (more icon plus title) over a row holding the grid
				// and the group image, all on the group's color1 background.
				TwoWayGridView gridView = (TwoWayGridView) getActivity().getLayoutInflater().inflate(
						R.layout.two_way_gridview2, null);

				// Row height 500 is set only from 720dp; below that the layout's own row height
				// applies.
				if (smallestWidth >= 720) {
					gridView.setColumnWidth(G.PxToDpi(140));
					gridView.setRowHeight(G.PxToDpi(500));
				} else if (smallestWidth >= 600) {
					gridView.setColumnWidth(G.PxToDpi(130));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				params.setMargins(10, 0, 10, 10);
				gridView.setLayoutParams(params);
				LinearLayout layoutMainList = new LinearLayout(G.context);
				layoutMainList.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMainList.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layoutImageMore = new LinearLayout(G.context);
				layoutImageMore.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				layoutImageMore.setOrientation(LinearLayout.HORIZONTAL);
				layoutImageMore.setGravity(Gravity.CENTER);


				ImageView iv = new ImageView(G.context);
				iv.setImageResource(R.drawable.collection_more_button_light);
				iv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				TextView txtTitle = new TextView(getActivity());
				txtTitle.setTextColor(G.context.getResources().getColor(R.color.white));
				txtTitle.setPadding(10, 10, 10, 10);
				txtTitle.setLayoutParams(new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				txtTitle.setGravity(Gravity.CENTER_VERTICAL);

				layoutImageMore.addView(iv);
				layoutImageMore.addView(txtTitle);

				layoutImageMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(G.context , MallListShopActivity.class);
						intent.putExtra("NameCategory",  ""+ groupList.name);
						intent.putExtra("IdCategory",  groupList.id);
						intent.putExtra("IsList", true);
						intent.putExtra("Color1",groupList.color1);
						intent.putExtra("Color2",groupList.color2);
						G.currentActivity.startActivity(intent);
					}
				});

				LinearLayout layoutListAndImage = new LinearLayout(G.context);
				layoutListAndImage.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutListAndImage.setOrientation(LinearLayout.HORIZONTAL);
				layoutListAndImage.setGravity(Gravity.CENTER);

				ImageView imgbc = new ImageView(G.context);
				imgbc.setScaleType(ImageView.ScaleType.FIT_END);
				// Side image width follows the same tiers: 115, then 135 from 600dp, then 145 from
				// 720dp.
				int sizeax = G.PxToDpi(115);
				if (smallestWidth >= 720) {
					sizeax = G.PxToDpi(145);
				} else if (smallestWidth >= 600) {
					sizeax = G.PxToDpi(135);
				}
				imgbc.setLayoutParams(new LinearLayout.LayoutParams(
						sizeax, LinearLayout.LayoutParams.MATCH_PARENT));

				ImageLoader.getInstance().displayImage(groupList.pic_link, imgbc, G.options);

				layoutListAndImage.addView(gridView);
				layoutListAndImage.addView(imgbc);

				layoutMainList.addView(layoutImageMore);
				layoutMainList.addView(layoutListAndImage);
				layoutMainList.setBackgroundColor( Color.parseColor("#" + groupList.color1 ));



				lnrContentHomeFragment.addView(layoutMainList);


				getListShop(url, gridView, SdPath, txtTitle, groupList.name,R.layout.item_list_shops_home2);





				break;
			case 6:

				LinearLayout layoutMain111 = new LinearLayout(G.context);
				layoutMain111.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutMain111.setOrientation(LinearLayout.HORIZONTAL);
				layoutMain111.setGravity(Gravity.CENTER);

				TwoWayGridView gridView6 = (TwoWayGridView) getActivity().getLayoutInflater().inflate(
						R.layout.two_way_gridview_single, null);

				// Type 6 shows a one-column grid of fixed width (110, 130 or 145 by screen tier)
				// next to the group image, which takes the remaining width through weight 1.
				int sizeSingleList = G.PxToDpi(110);
				if(smallestWidth >= 720)
				{
					sizeSingleList = G.PxToDpi(140);
				}else if(smallestWidth >= 600){
					sizeSingleList = G.PxToDpi(130);
				}
				LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
						sizeSingleList,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params6.setMargins(10, 10, 10, 10);
				gridView6.setLayoutParams(params6);


				LinearLayout layoutImage01 = new LinearLayout(G.context);
				layoutImage01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				layoutImage01.setOrientation(LinearLayout.HORIZONTAL);
				layoutImage01.setGravity(Gravity.RIGHT);

				ImageView img01 = new ImageView(G.context);
				img01.setImageResource(R.drawable.ic_logo);
				img01.setScaleType(ImageView.ScaleType.FIT_END);
				img01.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				ImageLoader.getInstance().displayImage(groupList.pic_link, img01, G.options);

				// Here only the image opens the category, again requiring link to parse as an
				// integer.
				img01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(G.context, MallListCategoryActivity.class);
						intent.putExtra("IdCategory", Integer.parseInt(groupList.link));
						intent.putExtra("TitleCategory", groupList.name);
						startActivity(intent);
					}
				});

				layoutImage01.addView(img01);

				layoutMain111.addView(gridView6);
				layoutMain111.addView(layoutImage01);
				layoutMain111.setBackgroundColor(Color.parseColor("#" + groupList.color1));

				// No title view is passed because type 6 has no header; getListShop checks
				// txtTitle for null before each use.
				getListShop(url, gridView6, SdPath, null, groupList.name,  R.layout.item_list_shops_home2);

				lnrContentHomeFragment.addView(layoutMain111);


				break;


		}


		// Added after every case, including type 3 and unknown types, so every group leaves at
		// least this 1-pixel line.
		lnrContentHomeFragment.addView(createLayout(
				Gravity.CENTER,
				LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 1,
				G.context.getResources().getColor(R.color.dividers_color_dark)));
	}

	/**
	 * Sections are appended in list order, so the screen shows groups in the order
	 * G.item_shop_group_list holds them.
	 */
	private void setContent() {

		for (int i = 0; i < G.item_shop_group_list.size(); i++) {
			ItemShopGroupList list = G.item_shop_group_list.get(i);

				createListview(G.item_shop_group_list.get(i));



		}

	}









	// درخواست لیست فروشگاه های یک گروه
	private void getListShop(final String url,final  TwoWayGridView wayGridView,
			final String SdPath,  final TextView txtTitle, final String title, final int resource) {
		// Refreshes the login cookie value from saved preferences before each request; it is ""
		// when nothing was saved.
		G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

		// A new client and cookie store per call: each grid section sends its own independent
		// request.
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
		client.setCookieStore(myCookieStore);

		// اضافه کردن کوکی مربوطه
		BasicClientCookie newCookie = new BasicClientCookie(
				".AspNet.ApplicationCookie", G.cookie);
		newCookie.setDomain("mallserver.example");
		newCookie.setPath("/");
		newCookie.setSecure(true);
		myCookieStore.addCookie(newCookie);

		// Every request carries the mall's shop id in a "shopid" header.
		client.addHeader("shopid", Urls.SHOP_ID_MALL);

		client.get(url, new JsonHttpResponseHandler() {

			// Cache file for this group; the same path is written by GetJson and read by
			// GetFromCard.
			File file = new File(G.DIR_FILE_JSON + SdPath);

			// Runs before the request is sent. When offline with a cache file, the cached list
			// appears at once; the request still goes out and its failure callback reloads the
			// same cache.
			public void onStart() {
				// offline with a cached copy: show the cached list
				if (file.exists() && !G.checkOnlineState()) {

					GetFromCard(SdPath, wayGridView, resource);
					if (txtTitle != null) {
						txtTitle.setText(title);
					}
					progressFragmentHome.setVisibility(ProgressBar.GONE);


				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				// The grid is not filled from the response directly: GetJson writes it to the
				// cache file first and then loads the grid from that file. The title and spinner
				// are updated at once, before the grid is filled.
				new GetJson(wayGridView, SdPath, response, resource).execute(response);
				if (txtTitle != null) {

					txtTitle.setText(title);
				}

				progressFragmentHome.setVisibility(ProgressBar.GONE);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// The three failure overloads cover error bodies parsed as an object, an array or
				// raw text; all end in showFailure.
				showFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				showFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				showFailure();
			}

			// on failure: show the cached list if there is one and stop the spinner
			private void showFailure() {
				// Without a cache file the grid stays without an adapter and the title stays
				// blank.
				if (file.exists()) {
					GetFromCard(SdPath, wayGridView, resource);
					if (txtTitle != null) {
						txtTitle.setText(title);
					}
				}
				// Runs on every failure, so the first request to end hides the shared spinner even
				// while other sections are still loading.
				progressFragmentHome.setVisibility(ProgressBar.GONE);
			}

		});

	}

	// background task: cache the json, then load it into the grid
	private class GetJson extends AsyncTask<JSONArray, Void, String> {

		/**
		 * State for one write-then-load cycle: the target grid, the cache file name, the response
		 * to write and the cell layout.
		 */
		TwoWayGridView gridView;
		String SdPath;
		JSONArray ResponseJson;
		int resource;

		public GetJson(TwoWayGridView gridView, String SdPath,
					   JSONArray ResponseJson, int resource) {
			this.gridView = gridView;
			this.SdPath = SdPath;
			this.ResponseJson = ResponseJson;
			this.resource = resource;
		}

		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(JSONArray... params) {
			// The file write runs off the UI thread; the response comes from the constructor
			// field, not from the execute arguments.
			G.createCacheFile(G.context, SdPath, ResponseJson.toString());

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the adapter is set on the grid from the main
			// thread after the file is written.
			GetFromCard(SdPath, gridView, resource);

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Reads the named cache file and hands the parsed array to ReadJson; on malformed JSON the
	 * trace is printed and the grid is left as it was.
	 */
	private void GetFromCard(String FileName, TwoWayGridView wayGridView, int resource) {

		try {
			File file = new File(G.DIR_FILE_JSON + FileName);
			String response = G.readFile(file);
			JSONArray jsonObject = new JSONArray(response);

			ReadJson(jsonObject,  wayGridView, resource);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// parse json
	private void ReadJson(JSONArray response, TwoWayGridView wayGridView, int resource) {

		// Each element must contain all eight keys; getString throws on a missing key. Because the
		// catch sits outside the loop, shops parsed before the bad element are kept and the rest
		// are dropped: a failure at index 3 keeps indices 0 to 2.
		ArrayList<ItemListShops> listShops = new ArrayList<>();

		try {

			for (int i = 0; i < response.length(); i++) {

				JSONObject item = response.getJSONObject(i);
				String ShopName = item.getString("ShopName");
				String ManagerName = item.getString("ManagerName");
				String ManagerLastName = item.getString("ManagerLastName");
				String ShopId = item.getString("ShopId");
				String Address = item.getString("Address");
				String UpdateTime = item.getString("UpdateTime");
				String UpdateColor = item.getString("UpdateColor");
				String PicLink = item.getString("ShopPic");


				ItemListShops task = new ItemListShops();
				task.shop_name = ShopName;
				task.manager_name = ManagerName;
				task.manager_last_name = ManagerLastName;
				task.shop_id = ShopId;
				task.address = Address;
				task.update_time = UpdateTime;
				task.update_color = UpdateColor;
				// ShopPic is a relative path appended to Urls.IMAGE to form the full image
				// address.
				task.pic_link = Urls.IMAGE + PicLink;
				listShops.add(task);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed or the array was empty, so the grid always gets a new
		// adapter, possibly with no items; an earlier adapter is replaced.
		wayGridView.setAdapter(new AdapterListShopsMallHome(listShops, resource));
	}

	/**
	 * Stops the custom progress and shows an indefinite right-to-left snackbar with a refresh
	 * action, whose click opens a new CustomProgress on the current activity.
	 */
	public void showSnackBar(View view) {
		CustomProgress.Stop();

		Snackbar mrbslack = Snackbar
				.with(G.context)
				.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
				.text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
				.actionLabel(G.context.getResources().getString(R.string.refresh))
				.actionListener(new ActionClickListener() {
					@Override
					public void onActionClicked(Snackbar snackbar) {
						new CustomProgress(G.currentActivity);

					}
				});

		mrbslack.setTextDirection(View.TEXT_DIRECTION_RTL);
		mrbslack.actionColor(G.context.getResources().getColor(R.color.title_color_button));
		mrbslack.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		boolean isLeftToRight = SharedPanel.ReadLeftToRight();
		// The last argument to SnackbarManager.show is 0 when the saved left-to-right setting is
		// on and 1 otherwise.
		if (isLeftToRight) {
			SnackbarManager.show(mrbslack, G.currentActivity, 0);
		} else {
			SnackbarManager.show(mrbslack, G.currentActivity, 1);
		}
	}

}
