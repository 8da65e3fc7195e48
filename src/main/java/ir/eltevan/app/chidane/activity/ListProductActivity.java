/*
 * Lists products fetched from the shop web API, and lets the user switch between three layouts and
 * sort the loaded items. onCreate reads the launching extras to pick the endpoint (search, group
 * list, company, category, QR serial or brand) and stores the request URL and cache file name in
 * the static Url and UrlSdCart. GetProducts sends the request. On success, GetJsonProduct writes
 * the JSON to that cache file in the background, then GetProductsFromCard reads it back and
 * ReadJson fills the shared G.item_products list and binds the adapters. On failure, or when
 * offline, an existing cache file for the same name is shown instead and a snackbar offers a
 * retry. Returning from the filter screen rebuilds Url from FilterItems and fetches again, and a
 * countdown panel runs when the list carries an expiry value.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.adapter.AdapterListProducts;
import ir.eltevan.app.chidane.adapter.AdapterListProductsGrid;
import ir.eltevan.app.chidane.adapter.AdapterListProductsLarg;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ObjectFactory;
import ir.eltevan.app.chidane.getjson.SetFavorite;
import ir.eltevan.app.chidane.library.FilterItems;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.GetMsRemaining;
import ir.eltevan.app.chidane.library.MallShoppingCartIO;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemCheckedFilter;
import ir.eltevan.app.chidane.service.ItemProducts;

import java.io.File;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

/**
 * Activity for one product list screen. It also handles taps from all three list views through
 * onItemClick.
 */
public class ListProductActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    TextView empty;
    public boolean IsCategory;
    public boolean IsList;
    public boolean IsCompany;
    /**
     * Set from the launching extras in onCreate. IsSearch takes precedence over IsList, which
     * takes precedence over IsCompany, when choosing the endpoint.
     */
    public boolean IsSearch = false;
    public long IdParentProduct;
    /**
     * Expiry text for group lists. It is copied onto every item, and ReadJson starts a countdown
     * from it unless it is empty or the literal text null.
     */
    public String expire = "";
    /**
     * Request URL shared across the activity. onCreate, onActivityResult and GetProducts all
     * rewrite it, so its value depends on the last of them to run.
     */
    static public String Url;
    /**
     * File name under G.DIR_FILE_JSON where the last response for the current Url is cached and
     * read back from.
     */
    static public String UrlSdCart;

    /**
     * Forbid comes from the launching extras and stops any request in onCreate. forbid starts true
     * and is cleared when access is refused, either by that extra or by a forbid response header.
     */
    private boolean Forbid;
    public boolean forbid = true;

    long timeInMilliseconds;
    long timeInMilliseconds1;

    /**
     * Latest successful response. GetJsonProduct writes this field, not its parameter, to the
     * cache file.
     */
    static public JSONArray ResponseJsonProduct;
    /**
     * Views are held in static fields so static code such as dialogAddToCard and the shared
     * helpers can reach the current screen's views. Each onCreate overwrites them.
     */
    public static ListView lstListProduct;
    public static ListView lstListProductLarge;
    public static GridView lstListProduct_tileList;
    public static LinearLayout lnrFilteringProducts;
    public static LinearLayout lnrSelectSort;
    public static LinearLayout lnrFilterAndSortAndRemmaining;
    public static LinearLayout lnrDev;
    public static LinearLayout lnrRemainingListProduct;
    public static LinearLayout lnrLoginNotAccess;
    public static LinearLayout lnrFloatBtn;
    public static TextView txtCaptionTitleSort;
    public static TextView txtHoursRemainingListProduct;
    public static TextView txtSecondsRemainingListProduct;
    public static TextView txtMinutesRemainingListProduct;
    public static ViewFlipper productList_viewFlipper;
    public static ImageView imgfloatBtn;
    /**
     * Created only in ReadJson when an expiry is present. Otherwise it stays null.
     */
    private CountDownTimer mCountDown;
    /**
     * Static, so it keeps the last launching extra's value until another onCreate reads it.
     * showSnackBar checks it to decide how to retry.
     */
    static public boolean IsFavorite = false;


    /**
     * Cancels the countdown so it stops updating views after the screen closes. The catch absorbs
     * the NullPointerException raised when ReadJson never created a timer, for example when expire
     * was empty.
     */
    @Override
    protected void onDestroy() {
        try {
            if (!IsFavorite & !expire.equals("null")) {
                mCountDown.cancel();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Debounce flag for the float button. A click sets it, and a handler clears it 400 ms later,
     * so rapid taps flip at most once per window.
     */
    private boolean isClickFloatbtn = false;

    /**
     * Sets the icon for the child that showNext is about to display. From child 2 it wraps to 0
     * and gets the list icon, 0 moves to 1 with the module icon, and 1 moves to 2 with the stream
     * icon. These match the icons ReadJson assigns to children 0, 1 and 2.
     */
    public void nextFlip() {


        if (productList_viewFlipper.getDisplayedChild() == 2) {
            imgfloatBtn.setImageResource(R.drawable.ic_view_list_2_white_24dp);
        }

        if (productList_viewFlipper.getDisplayedChild() == 0) {
            imgfloatBtn.setImageResource(R.drawable.ic_view_module_2_white_24dp);
        }

        if (productList_viewFlipper.getDisplayedChild() == 1) {
            imgfloatBtn.setImageResource(R.drawable.ic_view_stream_2_white_24dp);
        }


        productList_viewFlipper.showNext();

    }
    /**
     * Registers this activity again as G.currentActivity on every resume, because DialogSort,
     * showSnackBar and dialogAddToCard build their UI on G.currentActivity rather than on this.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 205:
                if (resultCode == RESULT_OK) {

                     data.getStringExtra("isFilter");


                }
                break;
        }





        // Request code 1 is the filter screen started from the filter bar. Nothing happens unless
        // it returned RESULT_OK and this activity was launched with extras.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // These extras come from the launching intent. The filter result itself is read from
            // data.
            Bundle extera = getIntent().getExtras();
            if (extera != null) {

                boolean isFilter = data.getBooleanExtra("isFilter", false);

                if (isFilter) {
                    // The shared list is emptied and the compact list hidden before the new
                    // request, so old results are not shown while it runs.
                    G.item_products.clear();
                    lstListProduct.setVisibility(View.GONE);


                    CustomProgress progress = new CustomProgress();
                    String jno = extera.getString("jno");

                    // Builds indexed query parameters from the checked filters. For example,
                    // checked filters (Id 5, parent 2) and (Id 7, parent 3) give
                    // "&filters[0].Id=5&filters[0].FilterId=2&filters[1].Id=7&filters[1].FilterId=3".
                    // The string stays empty when the list is null or empty.
                    String Filters = "";
                    String ss = "";
                    if (FilterItems.arrayCheckedFilters != null) {
                        for (int i = 0; i < FilterItems.arrayCheckedFilters.size(); i++) {
                            ItemCheckedFilter cf = FilterItems.arrayCheckedFilters.get(i);


                            ss = ss +
                                    "&filters[" + i + "]" + ".Id=" + cf.id +
                                    "&filters[" + i + "]" + ".FilterId=" + cf.parent_id;

                            Filters = ss;
                        }
                    }

                    String Brands = "";

                    // Joins checked brand ids with commas, so brands 4 and 9 give "4,9". The
                    // separator is skipped before the first id.
                    if (FilterItems.IsBrands) {
                        for (int i = 0; i < FilterItems.arrayCheckedBrands.size(); i++) {

                            if (i == 0) {

                                Brands = Brands + String.valueOf(FilterItems.arrayCheckedBrands.get(i));
                            } else {
                                Brands = Brands + "," + String.valueOf(FilterItems.arrayCheckedBrands.get(i));

                            }
                        }
                    }


                    // When FilterItems.exist is set, the query sends minquantity=1. Otherwise it
                    // sends maxquantity=-1. Both forms carry the chosen price bounds and the
                    // current category id in cats.
                    if (FilterItems.exist) {
                        Url = "http://shop.example/api/product/AdvSearch?" + Filters + "&MaxPrice=" + FilterItems.max_price + "&maxrate=-1&MinPrice=" + FilterItems.min_price + "&cats=" + IdParentProduct + "&minquantity=" + 1;

                    } else {
                        Url = "http://shop.example/api/product/AdvSearch?" + Filters + "&maxquantity=-1&MaxPrice=" + FilterItems.max_price + "&maxrate=-1&MinPrice=" + FilterItems.min_price + "&cats=" + IdParentProduct;

                    }
                    // The Brands parameter is added only when at least one brand id was joined.
                    if (Brands.length() > 0) {
                        Url += "&Brands=" + Brands;

                    }

                    // A depot is sent only for a positive id, so 0 or a negative value means no
                    // depot restriction.
                    if (FilterItems.depotId > 0) {
                        Url += "&Depots=" + FilterItems.depotId;

                    }


                    // The cache name embeds the filter string, so each filter combination reads
                    // and writes its own cache file.
                    UrlSdCart = "filter" + Filters + ".dll";

                    GetProducts();


                    // Removes whatever was previously cached under this filter name, so only a
                    // response saved by this request ends up there.
                    G.deleteDirectory(new File(G.DIR_FILE_JSON + UrlSdCart));

                } else {
                    // The filter screen returned without a filter, so checked filters, brands and
                    // the exist flag are cleared for the next visit.
                    FilterItems.arrayCheckedFilters = null;
                    FilterItems.arrayCheckedBrands = null;
                    FilterItems.exist = false;
                }

            }
        }

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_product);
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        // Resets the static sort index so the sort dialog pre-checks the first option on a new
        // screen.
        CountSort = 0;
        lstListProduct = (ListView) findViewById(R.id.lstListProduct);
        lstListProductLarge = (ListView) findViewById(R.id.lstListProductLarge);
        lstListProduct_tileList = (GridView) findViewById(R.id.lstListProduct_tileList);
        lnrFilteringProducts = (LinearLayout) findViewById(R.id.lnrFilteringProducts);
        lnrSelectSort = (LinearLayout) findViewById(R.id.lnrSelectSort);
        lnrFilterAndSortAndRemmaining = (LinearLayout) findViewById(R.id.lnrFilterAndSortAndRemmaining);
        lnrDev = (LinearLayout) findViewById(R.id.lnrDev);
        lnrRemainingListProduct = (LinearLayout) findViewById(R.id.lnrRemainingListProduct);
        lnrLoginNotAccess = (LinearLayout) findViewById(R.id.lnrLoginNotAccess);
        lnrFloatBtn = (LinearLayout) findViewById(R.id.lnrFloatBtn);
        txtCaptionTitleSort = (TextView) findViewById(R.id.txtCaptionTitleSort);
        txtCaptionTitleSort = (TextView) findViewById(R.id.txtCaptionTitleSort);
        txtHoursRemainingListProduct = (TextView) findViewById(R.id.txtHoursRemainingListProduct);
        txtSecondsRemainingListProduct = (TextView) findViewById(R.id.txtSecondsRemainingListProduct);
        txtMinutesRemainingListProduct = (TextView) findViewById(R.id.txtMinutesRemainingListProduct);
        productList_viewFlipper = (ViewFlipper) findViewById(R.id.productList_viewFlipper);
        // Restores the layout saved in MySettings.ProductView as the initially displayed flipper
        // child.
        productList_viewFlipper.setDisplayedChild(MySettings.ProductView);
        imgfloatBtn = (ImageView) findViewById(R.id.imgfloatBtn);
        CustomProgress customProgress = new CustomProgress(this);

        lnrSelectSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSort();
            }
        });
        lnrLoginNotAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        lnrFilteringProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Idpr", "onClick: " + IdParentProduct);
                Intent intent = new Intent(G.context, FilterActivity.class);
                intent.putExtra("IdCategory", IdParentProduct);
                startActivityForResult(intent, 1);
            }
        });

        // The float button stays hidden for the first two seconds after creation, then the handler
        // shows it.
        imgfloatBtn.setVisibility(View.GONE);
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgfloatBtn.setVisibility(View.VISIBLE);

            }
        },2000);
        // Only the first tap in each 400 ms window flips the layout. Every tap schedules a reset
        // of the flag.
        imgfloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickFloatbtn) {
                    isClickFloatbtn = true;
                    nextFlip();
                }
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClickFloatbtn = false;
                    }
                }, 400);
            }
        });
        empty = (TextView) findViewById(R.id.empty);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            // The id may have been stored as an int or as a long. Bundle.getInt returns 0 for a
            // long value, so 0 triggers a second read with getLong. A real id of 0 ends up as 0
            // either way.
            IdParentProduct = extera.getInt("IdParentProduct");
            if (IdParentProduct == 0) {
                IdParentProduct = extera.getLong("IdParentProduct");

            }
            IsList = extera.getBoolean("IsList");
            IsCategory = extera.getBoolean("IsCategory", false);
            IsCompany = extera.getBoolean("IsCompany", false);
            IsSearch = extera.getBoolean("IsSearch", false);
            Forbid = extera.getBoolean("Forbid", false);
            HasFilter = true ;
            IsFavorite = extera.getBoolean("IsFavorite", false);
            boolean IsQr = extera.getBoolean("IsQr");

            boolean IsBrands = extera.getBoolean("IsBrands");

            // Only one of search, group list, company and category is used, checked in that order.
            // The QR and brand blocks below then override Url, UrlSdCart and the title, and the
            // brand block runs last.
            if (IsSearch) {
                String TitleSearch = extera.getString("Title");
                setTitle(TitleSearch);
                Url = "http://shop.example/api/product/search=" + TitleSearch;
                // fileNamePart turns slashes in the search text into underscores, so the text
                // forms one file name under the cache directory rather than a nested path.
                UrlSdCart = "ResultSearch" + fileNamePart(TitleSearch) + ".dll";
            } else if (IsList) {
                String Title = extera.getString("Title");
                expire = "";
                expire = extera.getString("Expire");
                // Group lists are the only branch that reads Expire. Other branches keep the
                // field's value, which starts as an empty string.
                Url = "http://shop.example/api/groupproduct/" + IdParentProduct + "/products" + Urls.ORDERBYSORT;
                UrlSdCart = "GroupListProduct" + IdParentProduct + ".dll";
                setTitle(Title);


            } else if (IsCompany) {
                String Title = extera.getString("Title");
                Url = "http://shop.example/api/distribution/" + IdParentProduct + "/products" + Urls.ORDERBYSORT;
                UrlSdCart = "product" + IdParentProduct + ".dll";
                setTitle(Title);
            } else {
                String Title = extera.getString("Title");
                Url = "http://shop.example/api/category/" + IdParentProduct + "/products" + Urls.ORDERBYSORT;
                UrlSdCart = "product" + IdParentProduct + ".dll";
                setTitle(Title);
            }
            if (IsQr) {
                Url = "";
                String qr = extera.getString("Qr");
                // single quotes are doubled so the scanned code stays inside the OData string literal
                String safeQr = qr == null ? null : qr.replace("'", "''");
                Url = "http://shop.example/api/product?$filter=Serial eq " + "'" + safeQr + "'" +"&orderby=Sort%20desc";
                // The cache name uses the scanned text as read, with only slashes replaced. It is
                // not the quoted form used in the URL.
                UrlSdCart = "QrSearch" + fileNamePart(qr) + ".dll";
                setTitle(qr);
            }

            if (IsBrands) {

                Url = "";
                int IdBrands = extera.getInt("IdBrands");
                String Title = extera.getString("Title");
                Url = "http://shop.example/api/product?$filter=BrandId eq " + IdBrands +"&orderby=Sort%20desc";
                UrlSdCart = "ListBrands" + IdBrands + ".dll";
                setTitle(Title);

            }


        }


        // The list is shared through G, so it is emptied before any load to keep items from an
        // earlier screen out of this one.
        G.item_products.clear();
        // A forbidden list makes no request. It stops the spinner, shows MySettings.ForbidText in
        // the empty view, and shows the login prompt only when no login cookie is stored.
        if (Forbid) {
            forbid = false;
            CustomProgress.Stop();
            empty.setVisibility(View.VISIBLE);
            empty.setText("" + MySettings.ForbidText);
            G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
            if (G.cookie.length() <= 0) {
                lnrLoginNotAccess.setVisibility(View.VISIBLE);
            }

        } else if (IsFavorite) {
            setTitle(G.context.getResources().getString(R.string.favorites));


            new SetFavorite();
        } else {
            GetProducts();
        }

        // The filter bar is shown only for category lists when the setting allows it. The divider
        // shows only when both filter and sort are enabled.
        if (MySettings.showFilter && IsCategory) {
            showFilter();
        } else {
            hideFilter();
        }

        if (MySettings.showSort) {
            lnrSelectSort.setVisibility(View.VISIBLE);
        } else {
            lnrSelectSort.setVisibility(View.GONE);
        }
        if (MySettings.showFilter && MySettings.showSort) {
            lnrDev.setVisibility(View.VISIBLE);
        } else {
            lnrDev.setVisibility(View.GONE);
        }
        // FilterItems is static, so the selections and price positions from a previous list are
        // cleared before this one can open the filter screen.
        FilterItems.arrayCheckedFilters = null;
        FilterItems.arrayCheckedBrands = null;
        FilterItems.exist = false;
        FilterItems.IsBrands = false;
        FilterItems.position_max = 0;
        FilterItems.position_min = 0;


        // All three views route taps to onItemClick, which indexes the shared list by position.
        lstListProduct.setOnItemClickListener(this);
        lstListProduct_tileList.setOnItemClickListener(this);
        lstListProductLarge.setOnItemClickListener(this);

    }

    /**
     * Looks up the tapped position in G.item_products, which relies on the shown adapter listing
     * that list in the same order. Deactivated items show a message instead of opening. Other
     * items open SingleProductActivity with id, position, expiry, type 5 and the inverse of the
     * item's forbid flag.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        ItemProducts itemProduct = G.item_products.get(position);

        if (itemProduct.is_deactive) {
            ShowMessage.show("" + MySettings.ProductForbiddenText);
        } else {
            Intent intent = new Intent(G.context, SingleProductActivity.class);
            intent.putExtra("IdProduct", itemProduct.id);
            intent.putExtra("Position", position);
            intent.putExtra("Expire", itemProduct.expire);
            intent.putExtra("Type", 5);
            intent.putExtra("Forbid", !itemProduct.forbid);
            startActivity(intent);
        }
    }

    /**
     * Static index of the radio button DialogSort pre-checks: 0 sort, 1 news, 2 radioPriceAzZiad,
     * 3 radioPriceAzKam. Any other value leaves none checked.
     */
    public static int CountSort = 0;

    /**
     * Sorts the already loaded list in memory without a new request. It uses the comparator
     * ObjectFactory returns for the chosen radio id, rebuilds the adapter for the displayed
     * flipper child, and sets the sort caption to that button's label.
     */
    public void DialogSort() {
        final Dialog dialog = new Dialog(G.currentActivity);
        // Window.requestFeature has to run before setContentView, or Android throws, so the title
        // bar is removed first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);


        final LinearLayout lnrMainDialogSort = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogSort);

        final RadioGroup radioGroupSort = (RadioGroup) dialog.findViewById(R.id.radioGroupSort);

        new ScaleInAnimation(lnrMainDialogSort).animate();

        switch (CountSort) {
            case 0:


                radioGroupSort.check(R.id.radioSort);
                break;
            case 1:


                radioGroupSort.check(R.id.radioNews);

                break;
            case 2:


                radioGroupSort.check(R.id.radioPriceAzZiad);

                break;
            case 3:


                radioGroupSort.check(R.id.radioPriceAzKam);

                break;

        }


        // The listener is attached after the pre-check above, so setting the initial selection
        // does not trigger a sort or close the dialog.
        radioGroupSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                Collections.sort(G.item_products, ObjectFactory.ProductSortNew(checkedId));

                ObjectFactory.ProductAdapterNew(productList_viewFlipper.getDisplayedChild());


                txtCaptionTitleSort.setText(((RadioButton) dialog.findViewById(checkedId)).getText().toString());
                dialog.dismiss();

            }
        });


        dialog.show();


    }

    /**
     * Sends the login cookie stored in SharedPanel as the .AspNet.ApplicationCookie for
     * shop.example, along with the shop id and device headers. It then fetches Url asynchronously,
     * and the handler callbacks fill the list.
     */
    public void GetProducts() {

        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        if (Url.contains("?")) {
            Url = Url + "&Orderby=Sort%20desc";

        } else {
            Url = Url + "?&Orderby=Sort%20desc";

        }

        client.get(Url, new JsonHttpResponseHandler() {
            // The cache file is fixed from UrlSdCart when the handler is created, so a later
            // change to UrlSdCart does not affect this request's onStart check.
            File fileCategory = new File(G.DIR_FILE_JSON + UrlSdCart);

            @Override
            public void onStart() {
                // When offline and a cache exists, the cached list is shown straight away while
                // the request continues.
                if (fileCategory.exists())
                    if (!G.checkOnlineState())
                        GetProductsFromCard(UrlSdCart);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                for (Header header : headers) {
                    if (header.getName().equals("forbid")) {
                        forbid = false;
                        empty.setText("" + MySettings.ForbidText);
                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
                                if (G.cookie.length() <= 0) {
                                    lnrLoginNotAccess.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 1000);
                        hideFilter();
                    }
                }
                // Displaying goes through the cache: the AsyncTask writes this response to the
                // file, and its onPostExecute reads the file back into the list.
                ResponseJsonProduct = response;
                new GetJsonProduct().execute(response);
            }

            // The three onFailure overloads cover JSON array, JSON object and plain text error
            // bodies, and all behave the same. Each shows the cached file if one exists, then
            // offers a retry snackbar when the device is online, or just stops the spinner when it
            // is offline.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists()) {
                    GetProductsFromCard(UrlSdCart);
                }
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists()) {
                    GetProductsFromCard(UrlSdCart);
                }
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists()) {
                    GetProductsFromCard(UrlSdCart);
                }
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

        });


    }

    private void hideFilter() {
        lnrFilteringProducts.setVisibility(View.GONE);
    }

    /**
     * Returns null for null input, which string concatenation then turns into "null" in the file
     * name. For example, "a/b\c" becomes "a_b_c".
     */
    private static String fileNamePart(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('/', '_').replace('\\', '_');
    }

    /**
     * Writes the cache file off the UI thread. onPostExecute then runs on the UI thread, where it
     * is safe for ReadJson to touch views. The "Executed" result is not used.
     */
    public class GetJsonProduct extends AsyncTask<JSONArray, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, UrlSdCart, ResponseJsonProduct.toString());

            return "Executed";
        }


        @Override
        protected void onProgressUpdate(Void... values) {


        }

        @Override
        protected void onPostExecute(String result) {

            GetProductsFromCard(UrlSdCart);

        }

    }


    /**
     * Clears the shared list only after the file parses as a JSON array. A JSONException leaves
     * the previous items in place and skips ReadJson, so adapters are not rebuilt.
     */
    private void GetProductsFromCard(String FileName) {
        JSONArray jsonObject = null;
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String json = G.readFile(file);
            jsonObject = new JSONArray(json);
            G.item_products.clear();
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Name, PicLink and Id are read with getters that throw, so an item missing any of them is
     * skipped by the per-item catch while the rest still load. The other fields fall back to
     * defaults.
     */
    private void ReadJson(JSONArray response) {
        CustomProgress.Stop();
        CustomProgress.Stop();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject Items = response.getJSONObject(i);
                String Name = Items.getString("Name");
                String Description = Items.optString("Description", "");
                String MoreDescription = Items.optString("MoreDescription", "");
                String Serial = Items.optString("Serial", "");
                int BrandId = Items.optInt("BrandId", 0);
                String PicLink = Items.getString("PicLink");

                double Rate = Items.optDouble("Rate", 0.0);

                boolean IsDeactive = Items.optBoolean("IsDeactive", false);
                boolean Forbid = Items.optBoolean("Forbid", false);

                int Count = Items.optInt("Count", 0);

                int Id = Items.getInt("Id");
                int CategoryId = Items.optInt("CategoryId", 0);
                double OffPrice = Items.optDouble("OffPrice", 0.0);
                double price = Items.optDouble("Price", 0.0);

                // The server may send the literal text null for descriptions, which optString
                // returns as "null", so it is replaced by an empty string.
                if (Description.equals("null")) {
                    Description = "";
                }
                if (MoreDescription.equals("null")) {
                    MoreDescription = "";
                }

                ItemProducts item = new ItemProducts();
                item.id = Id;
                // Prefixes the name with U+200F, the Unicode right-to-left mark, which sets the
                // name's text direction.
                item.name = "\u200F" + Name;
                item.description = Description;
                item.parent_id = CategoryId;
                item.off_price = OffPrice;
                item.price = price;
                item.pic_link = Urls.IMAGE + PicLink;
                item.more_description = MoreDescription;
                item.brand_id = BrandId;
                item.serial = Serial;
                item.count = Count;
                item.rate = Rate;
                item.expire = expire;
                item.is_deactive = IsDeactive;
                item.forbid = Forbid;
                item.sort = Items.optInt("Sort", 0);
                item.stuff = Items.optBoolean("Sizing", false);


                G.item_products.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Concatenation turns a null expire, for example from a missing Expire extra, into the
        // text "null", so the equals checks below cannot throw.
        expire = "" + expire;
        if (expire.equals("")) {
            lnrRemainingListProduct.setVisibility(View.GONE);
        }
        // Any expiry other than empty or "null" hides the filter bar and starts a countdown.
        // GetMsRemaining computes the remaining milliseconds once, and that value sets the timer's
        // total length.
        if (!expire.equals("null") && !expire.equals("")) {
            hideFilter();
            lnrRemainingListProduct.setVisibility(View.VISIBLE);
            lnrDev.setVisibility(View.VISIBLE);
            // A value with a T between its date and time parts has the T replaced by a space
            // before it is passed to GetMsRemaining.
            expire = expire.replaceAll("T", " ");
            GetMsRemaining getMsRemaining = new GetMsRemaining(expire);
            long MsRemaining = getMsRemaining.get();
            // Ticks every 1000 ms until MsRemaining runs out, updating the three time fields on
            // each tick.
            mCountDown = new CountDownTimer(MsRemaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    GetMsRemaining getMsRemaining1 = new GetMsRemaining(expire);
                    long hour1 = getMsRemaining1.get();

                    // Splits the remaining milliseconds into zero-padded fields. For example,
                    // 3,723,000 ms gives hour 1, minute 2, second 3, shown as "01", "02" and "03".
                    // Hours are not capped at 24, so a long wait can show three digits.
                    int hour = (int) (millisUntilFinished / (60 * 60 * 1000));
                    int min = (int) (millisUntilFinished / (60 * 1000) % 60);
                    int sec = (int) (millisUntilFinished / (1000) % 60);
                    String hourStr = hour + "";
                    String minStr = min + "";
                    String secStr = sec + "";
                    if (hour <= 9) {
                        hourStr = "0" + hour;
                    }
                    if (min <= 9) {
                        minStr = "0" + min;
                    }
                    if (sec <= 9) {
                        secStr = "0" + sec;
                    }
                    txtHoursRemainingListProduct.setText(hourStr);
                    txtMinutesRemainingListProduct.setText(minStr);
                    txtSecondsRemainingListProduct.setText(secStr);


                }

                @Override
                public void onFinish() {

                    if (MySettings.showFilter && IsCategory) {
                        showFilter();
                    }
                    lnrRemainingListProduct.setVisibility(View.GONE);
                    if (!MySettings.showSort & !MySettings.showFilter) {
                        lnrFilterAndSortAndRemmaining.setVisibility(View.GONE);
                    } else if (MySettings.showFilter && MySettings.showSort) {
                        lnrDev.setVisibility(View.VISIBLE);
                    } else {
                        lnrDev.setVisibility(View.GONE);
                    }

                }
            }.start();
        } else {

            // Without an expiry, the bar is hidden when neither sort nor filter is enabled, and
            // the filter bar appears for categories.
            if (!MySettings.showSort & !MySettings.showFilter)
                lnrFilterAndSortAndRemmaining.setVisibility(View.GONE);

            if (MySettings.showFilter && IsCategory) {
                showFilter();
            }
            lnrRemainingListProduct.setVisibility(View.GONE);
        }
        // All three views get fresh adapters over the shared list, and only the one matching
        // the flipper's displayed child is shown. The float button shows the icon of the view that comes
        // next.
        lstListProduct.setVisibility(View.GONE);
        lstListProduct_tileList.setVisibility(View.GONE);
        lstListProductLarge.setVisibility(View.GONE);

        lstListProductLarge.setAdapter(new AdapterListProductsLarg());
        lstListProduct_tileList.setAdapter(new AdapterListProductsGrid());
        lstListProduct.setAdapter(new AdapterListProducts());

        // The displayed flipper child decides which single view becomes visible, gets the empty
        // text view, and sets the float button's icon.
        switch (productList_viewFlipper.getDisplayedChild()) {
            case 0:
                imgfloatBtn.setImageResource(R.drawable.ic_view_list_2_white_24dp);
                lstListProduct.setEmptyView(empty);
                lstListProduct.setVisibility(View.VISIBLE);

                break;
            case 1:
                imgfloatBtn.setImageResource(R.drawable.ic_view_module_2_white_24dp);
                lstListProduct_tileList.setEmptyView(empty);
                lstListProduct_tileList.setVisibility(View.VISIBLE);

                break;
            case 2:
                imgfloatBtn.setImageResource(R.drawable.ic_view_stream_2_white_24dp);
                lstListProductLarge.setEmptyView(empty);
                lstListProductLarge.setVisibility(View.VISIBLE);

                break;
        }

    }


    private void showFilter() {
        lnrFilteringProducts.setVisibility(View.VISIBLE);
    }


    /**
     * Shows a snackbar for a connection error with a refresh action.
     *
     * @param view
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        lnrFloatBtn.setPadding(0, 0, 0, 0);
                        if (IsFavorite) {
                            // Favorite From OnCreate
                            G.currentActivity.setTitle(G.context.getResources().getString(R.string.favorites));
                            new SetFavorite();

                        } else {
                            G.item_products.clear();
                            GetProducts();
                        }
                    }
                });

        // Converts 48 dp to pixels for the current screen. At density 2.0 this is 96 px of bottom
        // padding, which lifts the float button above the snackbar.
        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, G.context.getResources().getDisplayMetrics());
        lnrFloatBtn.setPadding(0, 0, 0, i);
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting decides whether 0 or 1 is passed as the last argument
        // to SnackbarManager.show.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(
                    snackbar
                    , G.currentActivity
                    , 0);
        } else {
            SnackbarManager.show(
                    snackbar
                    , G.currentActivity
                    , 1);

        }
    }

    /**
     * dialog add to card
     */
    public static void dialogAddToCard(final ItemProducts itemProduct) {
        final Dialog dialog = new Dialog(G.currentActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_to_card);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        final LinearLayout lnrMainDialogInfo = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogInfo);
        Button btnNoDialogInfo = (Button) dialog.findViewById(R.id.btnNoDialogInfo);
        Button btnYesDialogInfo = (Button) dialog.findViewById(R.id.btnYesDialogInfo);


        new ScaleInAnimation(lnrMainDialogInfo).animate();

        btnNoDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 500 ms delay lets the explode animation play before the dialog is dismissed.
                new ExplodeAnimation(lnrMainDialogInfo).animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                    }
                }, 500);
            }
        });
        btnYesDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the badge and adds the item through SingleProductActivity. In mall mode
                // it also records the item, passing 1 as the last argument. The toast and
                // dismissal run only if all of these succeed. An exception is printed and leaves
                // the dialog open.
                try {

                    SingleProductActivity.HandleBadge();
                    SingleProductActivity.AddToCart(itemProduct);
                    // insert mall order
                    if (MySettings.isMall) {
                        MallShoppingCartIO mallShoppingCartIO = new MallShoppingCartIO(G.context);
                        mallShoppingCartIO.insert(itemProduct.id, itemProduct.name, Urls.SHOP_ID, MySettings.shop_name, itemProduct.pic_link, itemProduct.price, 1);
                    }

                    Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.added_to_card), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new ExplodeAnimation(lnrMainDialogInfo).animate();
                    G.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    boolean HasFilter;


}
