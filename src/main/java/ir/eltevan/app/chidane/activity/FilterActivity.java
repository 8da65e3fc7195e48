/*
 * Lets the user pick product filters for one category and hands the choice back to the caller
 * through the static FilterItems holder. onCreate loads brands first; once brands are parsed,
 * ReadJsonBrand starts the filter request, and ReadJson then builds G.item_filter from the
 * server's filter groups plus a brand group, a price group and, when MySettings.SelectDepot is on,
 * a depot group. On the success paths each response is written to a cache file by an AsyncTask and
 * read back from that file. The same file is read when the device is offline or a request fails.
 * The title list shows the groups through ListAdapterTitle, and choosing one shows its options in
 * ListAdapterOptions, whose edits land in local copies that the apply button writes to FilterItems
 * before finishing with RESULT_OK.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.Models.Depot;
import ir.eltevan.app.chidane.adapter.AdapterPriceRangeSpinner;
import ir.eltevan.app.chidane.adapter.DepotAdapter;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.FilterItems;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBrands;
import ir.eltevan.app.chidane.service.ItemCheckedFilter;
import ir.eltevan.app.chidane.service.ItemFilter;
import ir.eltevan.app.chidane.service.ItemOptionsFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

/**
 * Most edits are held in the fields below and reach FilterItems only when the apply button runs.
 * The clear button is the exception, since it nulls the stored tick lists at once.
 */
public class FilterActivity extends Activity {


    ImageView plist_filter_close_btn;
    ListView plist_filter_left_list;
    ListView plist_filter_titles_list;
    /**
     * Typing here filters only the option list currently shown, through ListAdapterOptions.filter.
     */
    EditText inputSearch;
    SwitchCompat filter_exist_status;
    Button plist_do_filter_btn;
    LinearLayout delete_filters;
    /**
     * Category whose filters and brands are requested. It stays 0 when the intent has no extras,
     * and the request URLs are then built with 0.
     */
    int id_category;
    /**
     * Indices into arrayRangePrice chosen in the two price spinners. Position 0 is the first
     * label, which the spinner listeners read as no bound.
     */
    int position_max;
    int position_min;
    /**
     * Cache file names appended to G.DIR_FILE_JSON. The filter and brand responses are written to
     * these files and read back from them.
     */
    private String sd_path = "Filter.dll";
    private String sd_path_brand = "BrandFilter.dll";
    /**
     * True until the title list has drawn row 0 and opened that group's options, or until any
     * title is tapped.
     */
    boolean firstRun = true;
    ArrayList<String> arrayrMin = new ArrayList<>();
    /**
     * Labels for both price spinners, filled by intervalsMaker after the filter response arrives.
     * The spinners map a picked position back to a number by parsing its label.
     */
    ArrayList<String> arrayRangePrice = new ArrayList<>();
    /**
     * Hold the last successful responses. GetJson and GetJsonBrand write these fields, not their
     * execute arguments, to the cache.
     */
    public JSONArray ResponseJson;
    public JSONArray ResponseJsonBrand;
    /**
     * Price bounds handed to FilterItems on apply. min 0 and max -1 are the values the spinners
     * set when their first label is picked, so they mean no lower and no upper bound.
     */
    double min = 0, max = -1;
    /**
     * Index of the highlighted group in the title list.
     */
    int selected;
    /**
     * Mirrors the stock switch. The listener is attached before onCreate sets the switch from
     * FilterItems.exist, so this field starts equal to that stored value.
     */
    boolean exist;
    LinearLayout lnrinputSearch;
    /**
     * Brands with at least one product, rebuilt by ReadJsonBrand and turned into the brand group
     * by ReadJson.
     */
    ArrayList<ItemBrands> item_brand = new ArrayList<>();
    /**
     * Flags for the two loads the progress dialog waits on. brandOk is set when ReadJson finishes
     * the filter list, and depotOk is set when the depot request ends either way.
     */
    boolean brandOk, depotOk;
    int save = -1;

    /**
     * Adapter of the option list now shown. It is null until a group is first displayed, which is
     * why the search and clear handlers check it.
     */
    ListAdapterOptions adapterOptions;
    ListAdapterTitle adapterTitle;

    /**
     * Working copies of the ticked filter options and brand ids. The option adapter reads and
     * edits them, and apply stores them in FilterItems.
     */
    ArrayList<ItemCheckedFilter> itemCheckedFilters;
    ArrayList<Integer> itemCheckedBrands;
    /**
     * Depot chosen in the depot spinner. It starts at 0 on every opening, not at the stored
     * FilterItems.depotId.
     */
    long depotId;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        setContentView(R.layout.activity_filter);
        G.currentActivity = this;

        itemCheckedFilters = new ArrayList<>();
        itemCheckedBrands = new ArrayList<>();
        // Both lists are copied from FilterItems, so ticking an option here changes the stored
        // list only when apply is pressed.
        if (FilterItems.arrayCheckedFilters != null) {
            itemCheckedFilters = new ArrayList<>(FilterItems.arrayCheckedFilters);
        }
        if (FilterItems.arrayCheckedBrands != null) {
            itemCheckedBrands = new ArrayList<>(FilterItems.arrayCheckedBrands);
        }

        position_max = FilterItems.position_max;
        position_min = FilterItems.position_min;

        plist_filter_close_btn = (ImageView) findViewById(R.id.plist_filter_close_btn);
        plist_filter_left_list = (ListView) findViewById(R.id.plist_filter_left_list);
        plist_filter_titles_list = (ListView) findViewById(R.id.plist_filter_titles_list);
        filter_exist_status = (SwitchCompat) findViewById(R.id.filter_exist_status);
        plist_do_filter_btn = (Button) findViewById(R.id.plist_do_filter_btn);
        delete_filters = (LinearLayout) findViewById(R.id.delete_filters);
        lnrinputSearch = (LinearLayout) findViewById(R.id.lnrinputSearch);
        inputSearch = (EditText) findViewById(R.id.inputSearch);

        // Extras are read before the requests start, because both request URLs use id_category.
        Bundle extera = getIntent().getExtras();
        if (extera != null) {

            // The id may arrive as an int or a long. getInt gives 0 for a long extra, so a 0
            // result falls back to getLong, cast down to int.
            id_category = extera.getInt("IdCategory");
            if (id_category == 0) {

                id_category = (int) extera.getLong("IdCategory");
            }
        }

        clickListener();


        // This progress is stopped by ReadJson or by the depot handlers, whichever ends last, or
        // by showSnackBar.
        new CustomProgress(G.currentActivity);
        // Only the brand request starts here. The filter request follows from ReadJsonBrand, so
        // the brands are known before the filter groups are built.
        getApiBrand();

        // Depots are fetched once per process. A non-empty G.depots is reused, and ReadJson then
        // stops the progress without waiting for depotOk.
        if (G.depots.size() == 0)
            getDepots();

        // The switch listener is already attached, so setting the switch to true here also sets
        // exist to true.
        filter_exist_status.setChecked(FilterItems.exist);
    }


    /**
     * Wires the close, clear, apply, stock switch and search controls. It is called once from
     * onCreate, before any data arrives.
     */
    private void clickListener() {
        plist_filter_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        delete_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike other edits, clearing takes effect on FilterItems at once, even if the
                // screen is then closed without apply. Price, stock and depot choices are left as
                // they are.
                FilterItems.arrayCheckedFilters = null;
                FilterItems.arrayCheckedBrands = null;

                itemCheckedFilters.clear();
                itemCheckedBrands.clear();
                // With both lists now empty, the redraw makes getView take its empty-list branches
                // and set each filter and brand option's checked flag to false.
                if (adapterOptions != null)
                    adapterOptions.notifyDataSetChanged();
            }
        });

        plist_do_filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The price bounds and positions come from the spinner listeners, the stock flag
                // from the switch, and depotId from the depot spinner.
                FilterItems.exist = exist;
                FilterItems.max_price = max;
                FilterItems.min_price = min;
                FilterItems.position_max = position_max;
                FilterItems.position_min = position_min;
                // The working lists themselves are stored, not copies, so FilterItems and this
                // screen share them until the screen finishes.
                FilterItems.arrayCheckedFilters = itemCheckedFilters;
                FilterItems.arrayCheckedBrands = itemCheckedBrands;
                FilterItems.depotId = depotId;

                // The caller receives RESULT_OK with isFilter true. The close button sets no
                // result, so in that case the caller sees RESULT_CANCELED.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isFilter", true);
                setResult(RESULT_OK, returnIntent);
                FilterActivity.this.finish();
            }
        });

        filter_exist_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exist = isChecked;
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The filter applies only to the option list on screen. Tapping another group
                // builds a new adapter that lists all of that group's options.
                if (adapterOptions != null)

                    adapterOptions.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Fetches the filter groups for id_category. On success the price headers go to
     * intervalsMaker, and the body goes through GetJson, the cache file and then ReadJson.
     */
    private void getApi() {

        // The login value stored under INFOLOGIN/pk is sent as the application cookie for the shop
        // domain on every path.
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

        client.get("https://shop.example/api/category/" + id_category + "/filters", new JsonHttpResponseHandler() {
            // The cache file is resolved when the handler is created, so onStart can check it
            // before the request completes.
            File file = new File(G.DIR_FILE_JSON + sd_path);

            @Override
            public void onStart() {
                // offline: show the cached filters
                if (file.exists() && !G.checkOnlineState()) {

                    getFromCard(sd_path);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Each bound falls back to the stored FilterItems price when the MinPrice or
                // MaxPrice header is absent. Header values must parse as doubles.
                double minPrice = FilterItems.min_price, maxPrice = FilterItems.max_price;
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    if (header.getName().equals("MinPrice")) {
                        minPrice = Double.parseDouble(header.getValue().toString());
                    }
                    if (header.getName().equals("MaxPrice")) {
                        maxPrice = Double.parseDouble(header.getValue().toString());
                    }
                }

                // The labels are built here, before ReadJson builds the list, so the price group's
                // spinners already have them when first drawn.
                intervalsMaker(minPrice, maxPrice);

                ResponseJson = response;
                // The response is written to the cache file off the main thread and read back from
                // that file in onPostExecute, so on this path the list on screen comes from the
                // file.
                new GetJson().execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure variant does the same two things. It loads the cached list if one
                // exists, and it offers a retry snackbar only when the device reports being
                // online.
                File file = new File(G.DIR_FILE_JSON + sd_path);
                if (file.exists()) {
                    getFromCard(sd_path);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sd_path);
                if (file.exists()) {
                    getFromCard(sd_path);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sd_path);
                if (file.exists()) {
                    getFromCard(sd_path);
                }

                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }


    /**
     * Uses the same cookie, header and cache pattern as getApi, but for the category's brands. Its
     * success path and its cache reads end in ReadJsonBrand, which starts getApi. When it fails
     * and no brand cache exists, getApi is not reached this way, and the snackbar's retry calls
     * getApi directly.
     */
    private void getApiBrand() {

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
        client.get("https://shop.example/api/brand/" + id_category + "/category", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + sd_path_brand);

            @Override
            public void onStart() {
                // offline: show the cached brands
                if (file.exists() && !G.checkOnlineState()) {

                    getFromCardBrand(sd_path_brand);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ResponseJsonBrand = response;
                new GetJsonBrand().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + sd_path_brand);
                if (file.exists()) {
                    getFromCardBrand(sd_path_brand);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sd_path_brand);
                if (file.exists()) {
                    getFromCardBrand(sd_path_brand);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sd_path_brand);
                if (file.exists()) {
                    getFromCardBrand(sd_path_brand);
                }

                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Loads the depot list into the shared G.depots. Its headers come from Utils.SetHeaders rather
     * than the cookie setup used by the other two requests.
     */
    public void getDepots() {
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.get("https://shop.example/api/depot", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A leading entry with id 0 is added before the server's depots. Index 0 of the
                // depot spinner is therefore this entry, and it matches the default depotId of 0.
                Depot d = new Depot();
                d.name = "همه";
                d.id = 0;
                G.depots.add(d);
                for (int i = 0; i < response.length(); i++) {
                    Depot depot = new Depot();
                    // A depot that fails to map is skipped, and the remaining depots are still
                    // added.
                    try {
                        depot.map(response.getJSONObject(i));
                        G.depots.add(depot);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The progress stops here only if ReadJson has already set brandOk.
                depotOk = true;
                if (brandOk && depotOk)
                    CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed depot load still counts as done, so the progress does not wait on it.
                // G.depots stays empty, and the next opening of this screen tries again.
                depotOk = true;
                if (brandOk)
                    CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                depotOk = true;
                if (brandOk)
                    CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                depotOk = true;
                if (brandOk)
                    CustomProgress.Stop();
            }
        });
    }

    /**
     * Parses the brand cache file into item_brand. A file that is not a JSON array is logged, and
     * ReadJsonBrand is then not called.
     */
    private void getFromCardBrand(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);

            ReadJsonBrand(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the filter cache file the same way, ending in ReadJson.
     */
    private void getFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds item_brand from the brand array and then requests the filters, so the brand group
     * that ReadJson adds reflects this list.
     */
    private void ReadJsonBrand(JSONArray response) {

        item_brand.clear();
        for (int i = 0; i < response.length(); i++) {

            // Set inside the loop, so any non-empty brand array turns brand tick restoring on. An
            // empty array leaves the flag as it was.
            FilterItems.IsBrands = true;

            JSONObject item = response.optJSONObject(i);

            // Missing fields become empty strings or 0 through the opt getters.
            String Name = item.optString("Name");
            String Country = item.optString("Country");
            String PicLink = item.optString("PicLink");
            String Description = item.optString("Description");
            int NumberOfProducts = item.optInt("NumberOfProducts", 0);


            int Id = item.optInt("Id", 0);
            int LangId = item.optInt("LangId", 0);

            ItemBrands task = new ItemBrands();
            task.name = Name;
            task.country = Country;
            // The picture path is stored joined to the image base URL.
            task.pic_link = Urls.IMAGE + PicLink;
            task.description = Description;
            task.id = Id;
            task.lang_id = LangId;

            // Brands without products are dropped. For example, three brands with product counts
            // 4, 0 and 2 leave two entries.
            if (NumberOfProducts > 0)
                item_brand.add(task);
        }
        // Runs on every brand load, including the offline cache read in onStart and the cache read
        // after a failure, so each of those starts its own filter request.
        getApi();
    }

    /**
     * Rebuilds the shared G.item_filter from the filter array and then appends the synthetic
     * groups. The resulting order is server groups, brand, price, then depot.
     */
    private void ReadJson(JSONArray response) {

        G.item_filter.clear();
        for (int i = 0; i < response.length(); i++) {

            // Id, Name and Options are required for a group, as is each option's Name. A missing
            // one throws and drops that whole group, while the other groups are kept.
            try {
                ArrayList<ItemOptionsFilter> optionsFilters = new ArrayList<>();
                JSONObject items = response.getJSONObject(i);

                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                JSONArray jsonOptionsFilter = items.getJSONArray("Options");
                for (int j = 0; j < jsonOptionsFilter.length(); j++) {

                    ItemOptionsFilter itemOptionsFilter = new ItemOptionsFilter();

                    JSONObject itemsOptions = jsonOptionsFilter.getJSONObject(j);
                    // Option Id and FilterId default to 0 when missing.
                    int IdOption = itemsOptions.optInt("Id", 0);
                    int FilterId = itemsOptions.optInt("FilterId", 0);
                    String NameOption = itemsOptions.getString("Name");
                    boolean checked = false;

                    itemOptionsFilter.name = NameOption;
                    itemOptionsFilter.id = IdOption;
                    itemOptionsFilter.filter_id = FilterId;
                    itemOptionsFilter.checked = checked;
                    // Type 0 makes the option adapter draw a tick row. Type 1 draws the price
                    // spinners, and type 2 draws the depot spinner.
                    itemOptionsFilter.type = 0;
                    optionsFilters.add(itemOptionsFilter);

                }
                ItemFilter itemFilter = new ItemFilter();
                itemFilter.id = Id;
                itemFilter.name = Name;
                itemFilter.optionsFilters = optionsFilters;
                G.item_filter.add(itemFilter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Brand options carry filter_id -1 and the brand's id. The option adapter uses the -1 to
        // tell them apart and stores their ticks in itemCheckedBrands instead of
        // itemCheckedFilters.
        if (item_brand.size() > 0) {
            ArrayList<ItemOptionsFilter> optionsFiltersBrand = new ArrayList<>();

            for (int k = 0; item_brand.size() > k; k++) {

                ItemOptionsFilter itemOptionsBrand = new ItemOptionsFilter();
                ItemBrands brands = item_brand.get(k);

                itemOptionsBrand.name = brands.name;
                itemOptionsBrand.id = brands.id;
                itemOptionsBrand.filter_id = -1;
                itemOptionsBrand.checked = false;
                itemOptionsBrand.type = 0;

                optionsFiltersBrand.add(itemOptionsBrand);
            }
            ItemFilter itemFilterBrand = new ItemFilter();

            // The brand group itself uses id -1.
            itemFilterBrand.id = -1;
            itemFilterBrand.name = "برند";
            itemFilterBrand.optionsFilters = optionsFiltersBrand;
            G.item_filter.add(itemFilterBrand);
        }

        // The price group is added on every rebuild with one type 1 row. That row's name is never
        // shown, because the type 1 branch hides the title.
        ArrayList<ItemOptionsFilter> optionsFiltersPrice = new ArrayList<>();

        ItemOptionsFilter itemOptionsFilter = new ItemOptionsFilter();
        itemOptionsFilter.name = "";
        itemOptionsFilter.id = 0;
        itemOptionsFilter.filter_id = 0;
        itemOptionsFilter.checked = false;
        itemOptionsFilter.type = 1;
        optionsFiltersPrice.add(itemOptionsFilter);


        ItemFilter itemFilter = new ItemFilter();
        itemFilter.id = 0;
        itemFilter.name = "بازه قیمت";
        itemFilter.optionsFilters = optionsFiltersPrice;
        G.item_filter.add(itemFilter);

        // The depot group, with id 1, is added only when depot selection is enabled in MySettings,
        // and it holds one type 2 row.
        if (MySettings.SelectDepot) {

            ItemOptionsFilter of = new ItemOptionsFilter();
            of.name = "";
            of.id = 0;
            of.filter_id = 0;
            of.checked = false;
            of.type = 2;
            ItemFilter itf = new ItemFilter();
            itf.id = 1;
            itf.name = MySettings.DepotText;
            itf.optionsFilters = new ArrayList<>();
            itf.optionsFilters.add(of);
            G.item_filter.add(itf);
        }

        // A new title adapter is made on every rebuild. It copies G.item_filter, so later changes
        // to that list are not seen until the next rebuild.
        adapterTitle = new ListAdapterTitle(G.item_filter);
        plist_filter_titles_list.setAdapter(adapterTitle);

        // brandOk marks the lists as ready. The progress also waits for the depots, unless
        // G.depots was already filled.
        brandOk = true;
        if (brandOk && (depotOk || G.depots.size() > 0))
            CustomProgress.Stop();
    }

    /**
     * Shows an indefinite connection-error bar on the current activity. Its action restarts the
     * progress and requests the filters again, but not the brands.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });
        // Text and layout run right to left. The stored SharedPanel.ReadLeftToRight value chooses
        // whether SnackbarManager.show is called with mode 0 or mode 1.
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {

            SnackbarManager.show(snackbar, G.currentActivity, 0); // activity
        } else

            SnackbarManager.show(snackbar, G.currentActivity, 1); // activity

    }

    /**
     * Draws the group titles. It swaps in the option list for a group when its title is tapped, or
     * for row 0 on the first draw.
     */
    public class ListAdapterTitle extends BaseAdapter {
        private ArrayList<ItemFilter> mDisplayedValues;

        /**
         * Copies the list, so the adapter is fixed to the groups it was given at construction.
         */
        public ListAdapterTitle(ArrayList<ItemFilter> items) {
            mDisplayedValues = new ArrayList<>();
            mDisplayedValues.addAll(items);

        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        /**
         * Returns the position, not the group, so callers must index the list themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated without a parent and come back as convertView, so each call sets the
         * title again and repaints the colors of every row except the selected one.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(G.context);
                v = vi.inflate(R.layout.item_rightlist_filterdialog, null);
            }

            final ItemFilter p = mDisplayedValues.get(position);


            final TextView txtTitleRightListFilter = (TextView) v.findViewById(R.id.txtTitleRightListFilter);
            if (p != null) {
                txtTitleRightListFilter.setText(p.name);
            }
            // Once firstRun is over, every row other than the selected one is painted dark with
            // white text.
            if (position != selected && !firstRun) {

                txtTitleRightListFilter.setBackgroundColor(G.context.getResources().getColor(R.color.live_black_light));
                txtTitleRightListFilter.setTextColor(G.context.getResources().getColor(R.color.white));
            } else if (firstRun == true && position == 0) {
                firstRun = false;
                adapterOptions = new FilterActivity.ListAdapterOptions(p.optionsFilters);

                plist_filter_left_list.setAdapter(adapterOptions);
                txtTitleRightListFilter.setTextColor(G.context.getResources().getColor(R.color.live_black_light));
                txtTitleRightListFilter.setBackgroundColor(G.context.getResources().getColor(R.color.white));
                selected = position;
                notifyDataSetChanged();


            }
            // Tapping any title replaces the option adapter with a new one over that group's
            // options. Text already in the search box is not applied to it until the text changes
            // again.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    firstRun = false;
                    adapterOptions = new FilterActivity.ListAdapterOptions(p.optionsFilters);

                    plist_filter_left_list.setAdapter(adapterOptions);
                    txtTitleRightListFilter.setTextColor(G.context.getResources().getColor(R.color.live_black_light));
                    txtTitleRightListFilter.setBackgroundColor(G.context.getResources().getColor(R.color.white));
                    selected = position;
                    // The refresh redraws the previously selected row in the dark colors, since
                    // its position no longer equals selected.
                    notifyDataSetChanged();

                }
            });

            return v;
        }
    }

    /**
     * Writes the brand response to its cache file in the background, then loads the brands from
     * that file back on the main thread. ResponseJsonBrand must be set before execute.
     */
    private class GetJsonBrand extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sd_path_brand, ResponseJsonBrand.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromCardBrand(sd_path_brand);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }

    /**
     * Does the same for the filter response and ResponseJson, ending in ReadJson.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sd_path, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromCard(sd_path);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }


    /**
     * Shows a group's options as tick rows, as the price spinners or as the depot spinner,
     * depending on each option's type. It keeps the full list beside the filtered one for
     * searching.
     */
    public class ListAdapterOptions extends BaseAdapter {
        private ArrayList<ItemOptionsFilter> mOrginalValues;
        private ArrayList<ItemOptionsFilter> mDisplayedValues;


        /**
         * Both lists copy the given items, but the item objects are shared with G.item_filter, so
         * checked flags set here persist in them.
         */
        public ListAdapterOptions(ArrayList<ItemOptionsFilter> items) {

            mDisplayedValues = new ArrayList<>();
            mDisplayedValues.addAll(items);
            mOrginalValues = new ArrayList<>();
            mOrginalValues.addAll(items);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every row type uses the same layout, and the type branches show or hide its parts.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(G.context);
                v = vi.inflate(R.layout.item_leftlist_filterdialog, null);
            }

            final ItemOptionsFilter p = mDisplayedValues.get(position);


            final TextView itemLeftListFilterDialog_TV_title = (TextView) v.findViewById(R.id.itemLeftListFilterDialog_TV_title);
            final TextView filter_from_title = (TextView) v.findViewById(R.id.filter_from_title);
            final TextView filter_to_title = (TextView) v.findViewById(R.id.filter_to_title);
            final TextView txtSelectedFilter = (TextView) v.findViewById(R.id.txtSelectedFilter);
            final CheckBox itemLeftListFilterDialog_CB_tick = (CheckBox) v.findViewById(R.id.itemLeftListFilterDialog_CB_tick);
            final Spinner filter_from_price = (Spinner) v.findViewById(R.id.filter_from_price);
            final Spinner filter_to_price = (Spinner) v.findViewById(R.id.filter_to_price);
            Spinner depotSp = (Spinner) v.findViewById(R.id.depotSp);

            if (p != null) {
                // Ticks are restored from the saved lists on every draw, filters and brands apart.
                if (p.type == 0) {
                    lnrinputSearch.setVisibility(View.VISIBLE);

                    // Restores ticks for filter options. A match in itemCheckedFilters sets
                    // checked, an empty list clears it, and a non-empty list with no match leaves
                    // the flag unchanged.
                    if (itemCheckedFilters != null && p.filter_id != -1) {

                        if (itemCheckedFilters.size() > 0) {
                            for (int k = 0; k < itemCheckedFilters.size(); k++) {

                                ItemCheckedFilter checkedFilter = itemCheckedFilters.get(k);
                                if (p.id == checkedFilter.id) {
                                    p.checked = true;
                                }
                            }
                        } else {
                            p.checked = false;
                        }
                    }
                    // Brand options are restored the same way from itemCheckedBrands, matched by
                    // brand id.
                    if (FilterItems.IsBrands == true && p.filter_id == -1) {

                        if (itemCheckedBrands.size() > 0) {
                            for (int k = 0; k < itemCheckedBrands.size(); k++) {

                                Integer checkedBrands = itemCheckedBrands.get(k);
                                if (p.id == checkedBrands) {
                                    p.checked = true;
                                }
                            }
                        } else {
                            p.checked = false;
                        }
                    }

                    if (FilterItems.IsDepots) {
                        if (itemCheckedBrands.size() > 0) {
                            for (int k = 0; k < itemCheckedBrands.size(); k++) {

                                Integer checkedBrands = itemCheckedBrands.get(k);
                                if (p.id == checkedBrands) {
                                    p.checked = true;
                                }
                            }
                        } else {
                            p.checked = false;
                        }
                    }
                    // The checkbox follows p.checked, not a lookup in the lists.
                    if (p.checked) {
                        itemLeftListFilterDialog_CB_tick.setChecked(true);
                    } else {
                        itemLeftListFilterDialog_CB_tick.setChecked(false);
                    }

                    itemLeftListFilterDialog_TV_title.setText(p.name);
                    // Taps go to the row text. The handler toggles the checkbox by hand and keeps
                    // the working lists in step with it.
                    txtSelectedFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // brand options carry filter_id -1
                            if (p.filter_id == -1) {
                                FilterItems.IsBrands = true;
                                // Unticking a brand removes its matching id from
                                // itemCheckedBrands, and ticking appends the id.
                                if (itemLeftListFilterDialog_CB_tick.isChecked()) {
                                    itemLeftListFilterDialog_CB_tick.setChecked(false);
                                    for (int n = 0; n < itemCheckedBrands.size(); n++) {

                                        int checkedBrand = itemCheckedBrands.get(n);
                                        if (p.id == checkedBrand) {
                                            p.checked = false;
                                            itemCheckedBrands.remove(n);
                                        }
                                    }

                                } else {
                                    itemLeftListFilterDialog_CB_tick.setChecked(true);
                                    p.checked = true;
                                    itemCheckedBrands.add(p.id);
                                }
                            } else {
                                if (itemLeftListFilterDialog_CB_tick.isChecked()) {
                                    itemLeftListFilterDialog_CB_tick.setChecked(false);

                                    for (int k = 0; k < itemCheckedFilters.size(); k++) {

                                        ItemCheckedFilter checkedFilter = itemCheckedFilters.get(k);
                                        if (p.id == checkedFilter.id) {
                                            p.checked = false;
                                            itemCheckedFilters.remove(k);
                                        }
                                    }

                                } else {
                                    itemLeftListFilterDialog_CB_tick.setChecked(true);
                                    p.checked = true;
                                    // A ticked filter option is stored with its own id and with
                                    // its group's id as parent_id. Unticking matches on the option
                                    // id alone.
                                    ItemCheckedFilter checkedFilter = new ItemCheckedFilter();
                                    checkedFilter.id = p.id;
                                    checkedFilter.parent_id = p.filter_id;
                                    itemCheckedFilters.add(checkedFilter);
                                }
                            }
                        }
                    });
                } else if (p.type == 1) {
                    // Both spinners share one adapter over arrayRangePrice, so they offer the same
                    // labels.
                    AdapterPriceRangeSpinner adapterPriceRangeSpinner = new AdapterPriceRangeSpinner(arrayRangePrice);
                    filter_from_price.setAdapter(adapterPriceRangeSpinner);
                    filter_to_price.setAdapter(adapterPriceRangeSpinner);
                    itemLeftListFilterDialog_CB_tick.setVisibility(View.GONE);
                    itemLeftListFilterDialog_TV_title.setVisibility(View.GONE);
                    // The search box is hidden for the price and depot rows.
                    lnrinputSearch.setVisibility(View.INVISIBLE);
                    filter_from_price.setVisibility(View.VISIBLE);
                    depotSp.setVisibility(View.GONE);
                    filter_to_price.setVisibility(View.VISIBLE);
                    filter_from_title.setVisibility(View.VISIBLE);
                    filter_to_title.setVisibility(View.VISIBLE);
                    this.notifyDataSetChanged();

                    // The stored positions restore the previous choice in each spinner.
                    filter_from_price.setSelection(position_min);
                    filter_to_price.setSelection(position_max);

                    filter_from_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // Position 0 means no lower bound. Any other label is turned back into
                            // a number by removing the space and currency unit, then the commas.
                            // For example, a label of 1,500 followed by the unit gives 1500. What
                            // is left must parse as an integer.
                            if (position == 0) {

                                min = 0;
                                position_min = 0;
                            } else {
                                String ma = arrayRangePrice.get(position).toString();
                                ma = ma.replaceAll(" " + Utils.currencyUnit(), "");
                                ma = ma.replaceAll(",", "");
                                min = Integer.parseInt(ma);
                                position_min = position;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });


                    filter_to_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // For the upper bound, position 0 stores -1 to mean no limit.
                            if (position == 0) {
                                max = -1;
                                position_max = 0;
                            } else {
                                String ma = arrayRangePrice.get(position).toString();
                                ma = ma.replaceAll(" " + Utils.currencyUnit(), "");
                                ma = ma.replaceAll(",", "");
                                max = Integer.parseInt(ma);
                                position_max = position;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                } else if (p.type == 2) {

                    // Lists G.depots and selects the entry whose id equals depotId. Before any
                    // choice is made, that is the leading entry with id 0.
                    DepotAdapter depotAdapter = new DepotAdapter(G.depots);
                    depotSp.setAdapter(depotAdapter);
                    for (int k = 0; k < G.depots.size(); k++) {
                        if (G.depots.get(k).id == depotId)
                            depotSp.setSelection(k);
                    }

                    itemLeftListFilterDialog_CB_tick.setVisibility(View.GONE);
                    itemLeftListFilterDialog_TV_title.setVisibility(View.GONE);
                    lnrinputSearch.setVisibility(View.INVISIBLE);
                    filter_from_price.setVisibility(View.GONE);
                    filter_to_price.setVisibility(View.GONE);
                    filter_from_title.setVisibility(View.GONE);
                    filter_to_title.setVisibility(View.GONE);
                    depotSp.setVisibility(View.VISIBLE);
                    this.notifyDataSetChanged();


                    depotSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Stores the row id that the depot adapter reports for the picked row.
                            depotId = l;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
            return v;
        }

        /**
         * Rebuilds the shown options from the full list by a case-insensitive substring match in
         * the default locale. An empty query shows every option again. For example, the query red
         * matches Red and Dark red.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            mDisplayedValues.clear();

            if (charText.length() == 0) {
                mDisplayedValues.addAll(mOrginalValues);
            } else {
                for (ItemOptionsFilter wp : mOrginalValues) {
                    if (wp.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        mDisplayedValues.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends spinner labels for the price range: a placeholder, then min and nine steps of (max
     * - min) / 10, then max. For 0 to 1000 that gives the placeholder, 0, 100 … 900, 1000.
     */
    private void intervalsMaker(double min, double max) {
        // An equal or reversed range yields a single label holding max and no placeholder.
        // Position 0 is then that price, which both listeners still read as no bound.
        if (min == max || max < min) {
            arrayRangePrice.add(G.setNumberDecimal(Double.parseDouble("" + max)) + " " + Utils.currencyUnit());
            return;
        }
        // This placeholder sits at position 0, the label the spinner listeners treat as no bound.
        arrayRangePrice.add(" مهم نیست ");
        // The step is a tenth of the range.
        double dev = (max - min) / 10;

        arrayRangePrice.add(G.setNumberDecimal(Double.parseDouble("" + min)) + " " + Utils.currencyUnit());
        for (int i = 0; i < 9; i++) {
            // min here is the parameter, which hides the min field, so stepping it leaves the
            // spinners' bound alone.
            min += dev;
            arrayRangePrice.add(G.setNumberDecimal(Double.parseDouble("" + min)) + " " + Utils.currencyUnit());
        }
        // max is added from the argument rather than stepped once more, so rounding in the
        // repeated additions cannot change the last label.
        arrayRangePrice.add(G.setNumberDecimal(Double.parseDouble("" + max)) + " " + Utils.currencyUnit());
    }
}
