/*
 * Shows one product's detail page and lets the user add it to the shopping cart, either directly
 * or after picking a depot, color, company and size in a bottom dialog. onCreate copies the
 * product id, list Type, position and permission flag from the intent extras into static fields.
 * GetProduct then fetches the product JSON, caches it to a file and renders it from that file
 * through ReadJson. In parallel, SizeService is handed a SizeHanler whose Handle(SizeViewModel)
 * stores the variant lists in the static viewModel and draws chip rows for them. Order taps
 * handled in Ui consult CheckItemCart and open DialogAddToCard or DialogSelectSize, which append
 * OrderProductPin entries to G.Pins, persist them with SharedPanel.writePins and bump the action
 * bar badge. Because the product, its stock and the variant model travel through static fields,
 * the dialogs depend on ReadJson and SizeHanler having run first.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.pkmmte.circularimageview.CircularProgressView;

import fr.ganfra.materialspinner.MaterialSpinner;

import ir.eltevan.app.chidane.Models.Color;
import ir.eltevan.app.chidane.Models.Depot;
import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.Models.Product;
import ir.eltevan.app.chidane.Models.Size;
import ir.eltevan.app.chidane.Models.SizeViewModel;
import ir.eltevan.app.chidane.adapter.AdapterColorSpinner;
import ir.eltevan.app.chidane.adapter.AdapterCompanySpinner;
import ir.eltevan.app.chidane.adapter.AdapterDepotSpinner;
import ir.eltevan.app.chidane.adapter.AdapterSizeSpinner2;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetGalleryProduct;
import ir.eltevan.app.chidane.getjson.IsFavorite;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.Favorite;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.GetMsRemaining;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MallShoppingCartIO;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBestSellersList;
import ir.eltevan.app.chidane.service.ItemGalleryProduct;
import ir.eltevan.app.chidane.service.ItemNewsList;
import ir.eltevan.app.chidane.service.ItemProducts;
import ir.eltevan.app.chidane.service.ItemSingleProduct;
import ir.eltevan.app.chidane.service.ItemSpecialOffer;
import ir.eltevan.app.chidane.service.SizeService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SingleProductActivity extends BaseAppCompactActivity implements BaseSliderView.OnSliderClickListener {


    /**
     * Tag for the debug lines logged when a depot, color or company is picked in the variant
     * dialog.
     */
    public static final String TAG = "PPPoos";
    /**
     * These statics are written by onCreate from the intent extras and read by the static dialogs,
     * the static Ui class and the order flow. They keep the values of the last product opened, so
     * a later instance started without extras reuses them. Type selects which list the product
     * came from (1 to 6) and ProductPosition is the index into that list. countProduct holds the
     * stock count parsed by ReadJson.
     */
    public static int IdProduct, ProductPosition, countProduct, Type;
    public static ImageView imgAddToFavorite, imgIconLnrOrderSingleProducts;
    /**
     * cd is the action bar background: onCreate starts it at alpha 0, and the scroll listener in
     * Ui raises it up to 255 as the page scrolls.
     */
    public static ColorDrawable cd, cd1;
    /**
     * ShopId and ShopName are used only when Type is 6. Expire feeds the countdown in ReadJson.
     * URL_PIC is the main image URL that the share button looks up in the image disk cache.
     */
    public static String ShopId, ShopName, Expire, URL_PIC;
    public static SliderLayout sliderSingleProductActivity;
    public static ViewGroup lnrSliderSingleProductActivity;
    public static LinearLayout lnrDetailPanel, lnrLoginNotAccess, lnrMainSizeCountSingleProduct, lnrShopNameSingleProduct;
    public static PagerIndicator indicatorSingleProductActivity;
    public static Button btnReview;
    public static ProgressBar progressBarSingleProduct;
    public static TextView txtShopNameSingleProduct;
    /**
     * Forbid comes from the intent extra, and true means the product may be shown; false hides the
     * detail views. IsMoreDescription records whether the description view currently holds the
     * long text. IsFavorite only picks the heart icon once, in onCreate.
     */
    public static boolean IsMoreDescription = false, IsFavorite = false, Forbid;
    public static CircularProgressView circularProgressViewSliderSingle;
    /**
     * Variant lists (sizes, colors, companies, depots) stored by SizeHanler.Handle(SizeViewModel).
     * DialogSelectSize and the order tap read it, so they need that response to have arrived.
     */
    static SizeViewModel viewModel;
    /**
     * Last product built by ReadJson. setProduct(OrderProductPin) and DialogAddToCard copy its
     * name, price and picture into cart pins.
     */
    static ItemSingleProduct product;
    /**
     * Raw product JSON, kept so GetJsonProduct can write it to the cache file off the main thread.
     */
    public JSONObject ResponseJsonProduct;
    /**
     * Starts true and is set false when the intent flag or a response header marks the product as
     * not permitted. ReadJson checks it to hide the detail and order views.
     */
    public boolean forbid = true;
    /**
     * dateexpire holds the expiry text that the countdown re-reads on every tick. name_brand
     * decides whether the combined time-and-brand row can be hidden when no countdown runs.
     */
    String dateexpire = "null", name_brand = "", BrandName = "";
    /**
     * Only filled by SizeHanler.Handle(sizes, colors, companies).
     */
    static ArrayList<Color> colorsArr;
    /**
     * Image options for the color swatches: memory and disk caching, EXIF orientation, and corners
     * rounded by 5 px.
     */
    private DisplayImageOptions options;
    private LinearLayout lnrMainColorCountSingleProduct;
    private LinearLayout lnrMainCompanyCountSingleProduct;

    /**
     * Confirms adding the product without variant choices. The Yes button bumps the badge, adds a
     * plain pin through AddToCart for list Types 1 to 5, copies the item into the mall cart when
     * MySettings.isMall is set, shows a toast and dismisses. It reads G.item_single_product.get(0)
     * and the static product, so ReadJson must already have run for this product.
     */
    public static void DialogAddToCard(final int position) {
        final Dialog Dialoginfo = new Dialog(G.currentActivity);
        Dialoginfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Dialoginfo.setContentView(R.layout.dialog_add_to_card);
        Dialoginfo.setCancelable(true);

        Window window = Dialoginfo.getWindow();
        Dialoginfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        final LinearLayout lnrMainDialogInfo = (LinearLayout) Dialoginfo.findViewById(R.id.lnrMainDialogInfo);
        Button btnNoDialogInfo = (Button) Dialoginfo.findViewById(R.id.btnNoDialogInfo);
        Button btnYesDialogInfo = (Button) Dialoginfo.findViewById(R.id.btnYesDialogInfo);

        // Plays the entry animation on the dialog body; both buttons play ExplodeAnimation before
        // closing.
        new ScaleInAnimation(lnrMainDialogInfo).animate();

        btnNoDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExplodeAnimation(lnrMainDialogInfo).animate();
                // Dismissal waits 500 ms so the explode animation can finish before the dialog
                // window disappears.
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialoginfo.dismiss();
                    }
                }, 500);
            }
        });

        btnYesDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBadge();
                // Throws if G.item_single_product is empty; ReadJson fills it with exactly one
                // item.
                ItemSingleProduct itemSingleProduct = G.item_single_product.get(0);
                // Types 1 to 5 add a plain cart line for the loaded product; HandleBadge above has
                // already counted it.
                if (Type >= 1 && Type < 6) {
                    AddToCart(product);
                }


                // For mall builds the item is also written to the mall cart with quantity 1, under
                // the current Urls.SHOP_ID and shop name, using the price field rather than
                // off_price.
                if (MySettings.isMall) {

                    MallShoppingCartIO IO = new MallShoppingCartIO(G.context);

                    IO.insert(itemSingleProduct.id,
                            itemSingleProduct.name,
                            Urls.SHOP_ID,
                            MySettings.shop_name,
                            itemSingleProduct.pic_link,
                            itemSingleProduct.price,
                            1);
                }
                Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.added_to_card), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new ExplodeAnimation(lnrMainDialogInfo).animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialoginfo.dismiss();
                    }
                }, 500);
            }
        });
        Dialoginfo.show();
    }

    /**
     * Adds one to the cart badge, to the gray badge when it exists, and to G.iBadge. When the
     * badge is hidden the same increment happens and both badges are then shown, so the first item
     * added makes the badge appear.
     */
    public static void HandleBadge() {
        /// شماره نشان شاخص سبد هدیه خرید
        if (SetActionBar.badge.isShown()) {
            SetActionBar.badge.increment(1);
            if (SetActionBar.badgeGray != null) {
                SetActionBar.badgeGray.increment(1);
            }
            G.iBadge++;
        } else {
            G.iBadge++;
            SetActionBar.badge.increment(1);
            SetActionBar.badge.show();
            if (SetActionBar.badgeGray != null) {
                SetActionBar.badgeGray.increment(1);
                SetActionBar.badgeGray.show();
            }
        }
    }

    /**
     * Sets the badge text to an absolute total instead of adding one, shows the badges when
     * hidden, and keeps G.iBadge equal to that total. Example: a total of 3 makes both badges read
     * 3 and sets G.iBadge to 3, whatever they showed before.
     */
    public static void HandleBadge(int total) {
        /// شماره نشان شاخص سبد هدیه خرید
        if (SetActionBar.badge.isShown()) {
            SetActionBar.badge.setText(String.valueOf(total));
            if (SetActionBar.badgeGray != null) {
                SetActionBar.badgeGray.setText(String.valueOf(total));
            }
            G.iBadge = total;
        } else {
            G.iBadge = total;
            SetActionBar.badge.setText(String.valueOf(total));
            SetActionBar.badge.show();
            if (SetActionBar.badgeGray != null) {
                SetActionBar.badgeGray.setText(String.valueOf(total));
                SetActionBar.badgeGray.show();
            }
        }
    }

    /**
     * Clears G.ProductStuff and requests garbage collection before the normal teardown.
     */
    @Override
    protected void onDestroy() {
        G.ProductStuff = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Binds the views and reads the product extras. It then either shows the not-permitted state
     * or starts the product and variant requests. The slider height, the transparent action bar
     * and the favorite toggle are set up in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_product);

        // Rounded, cached options used by addColorButton for swatch images.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();


        // Registers this screen as G.currentActivity, which the static dialogs and the chip
        // builders use for their Dialog and findViewById calls. The gallery list is emptied so
        // that ReadJson can put this product's image first.
        G.currentActivity = this;
        G.item_gallery_product.clear();


        imgAddToFavorite = (ImageView) findViewById(R.id.imgAddToFavorite);
        SharedPanel.ReadStateLogin();
        // cd takes the action bar color and is made fully transparent further down; onResume
        // installs it as the action bar background.
        cd = new ColorDrawable(G.context.getResources().getColor(R.color.background_action_bar));
        cd1 = new ColorDrawable(G.context.getResources().getColor(R.color.black));

        // Field names and view ids cross here. lnrMainSizeCountSingleProduct holds the
        // lnrSizeSingleProduct view, which is the size chip row. lnrDetailPanel holds the view
        // whose id is lnrMainSizeCountSingleProduct, which wraps all the chip rows. SizeHanler
        // toggles them by their field names.
        lnrMainSizeCountSingleProduct = (LinearLayout) findViewById(R.id.lnrSizeSingleProduct);
        lnrDetailPanel = (LinearLayout) findViewById(R.id.lnrMainSizeCountSingleProduct);
        lnrMainColorCountSingleProduct = (LinearLayout) findViewById(R.id.lnrColorSingleProduct);
        lnrMainCompanyCountSingleProduct = (LinearLayout) findViewById(R.id.lnrCompanySingleProduct);
        lnrSliderSingleProductActivity = (ViewGroup) findViewById(R.id.lnrSliderSingleProductActivity);
        progressBarSingleProduct = (ProgressBar) findViewById(R.id.progressBarSingleProduct);
        sliderSingleProductActivity = (SliderLayout) findViewById(R.id.sliderSingleProductActivity);
        indicatorSingleProductActivity = (PagerIndicator) findViewById(R.id.indicatorSingleProductActivity);
        lnrLoginNotAccess = (LinearLayout) findViewById(R.id.lnrLoginNotAccess);
        txtShopNameSingleProduct = (TextView) findViewById(R.id.txtShopNameSingleProduct);
        lnrShopNameSingleProduct = (LinearLayout) findViewById(R.id.lnrShopNameSingleProduct);
        imgIconLnrOrderSingleProducts = (ImageView) findViewById(R.id.imgIconLnrOrderSingleProducts);
        btnReview = (Button) findViewById(R.id.btnReview);

        // Tapping the login prompt opens LoginActivity and finishes this screen.
        lnrLoginNotAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Missing extras leave the static fields from the previous product in place. Forbid then
        // keeps its old value, which starts out false.
        Bundle extera = getIntent().getExtras();
        lnrMainSizeCountSingleProduct.setVisibility(View.GONE);
        if (extera != null) {
            IdProduct = extera.getInt("IdProduct");
            ProductPosition = extera.getInt("Position");
            Type = extera.getInt("Type");
            ShopId = extera.getString("ShopId");
            ShopName = extera.getString("ShopName");
            Expire = extera.getString("Expire");
            Forbid = extera.getBoolean("Forbid");
            // Ui's constructor wires click and scroll listeners onto the views. It is built again
            // just below and in GetProduct and ReadJson, each time setting the same listeners on
            // the same views.
            new SingleProductActivity.Ui(getWindow().getDecorView());

        }

        final Ui ui = new Ui(getWindow().getDecorView());
        // A false Forbid shows the not-permitted text, offers the login prompt only to logged-out
        // users, and hides the scroll body and the order panel. No product or variant request is
        // sent in that case.
        if (!Forbid) {
            forbid = false;
            ui.txtNotPermitionSingleProduct.setVisibility(View.VISIBLE);
            if (G.checkStateLogin() == false) {
                lnrLoginNotAccess.setVisibility(View.VISIBLE);
            }
            ui.paralaxScrollSingle.setVisibility(View.GONE);
            ui.lnrOrderProductSingleProduct.setVisibility(View.GONE);
        } else {

            // IsFavorite and CustomProgress are constructed only for their effects; ReadJson later
            // stops the progress with CustomProgress.Stop().
            new IsFavorite(IdProduct);
            new CustomProgress(this);
            // Every Type from 1 to 6 loads the product the same way. Any other Type sends no
            // product request, though the variant request below still runs.
            switch (Type) {
                case 1:
                    GetProduct();
                    break;
                case 2:
                    GetProduct();
                    break;
                case 3:
                    GetProduct();
                    break;
                case 4:
                    GetProduct();
                    break;
                case 5:
                    GetProduct();
                    break;
                case 6:
                    GetProduct();
                    break;
            }

            // Variant lists for this product are requested with a SizeHanler bound to ui. Its
            // Handle(SizeViewModel) later sets viewModel and builds the chip rows.
            SizeService ss = new SizeService(IdProduct, new SizeHanler(ui));
            ss.getApi();
        }

        Display display = G.currentActivity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int x = size.x;
        int y = size.y;
        // The image slider takes half the screen height less 48 px. On a 1920 px tall display that
        // is 1920 / 2 - 48 = 912 px. Auto cycling of the slider is turned off.
        int h = (int) y / 2 - 48;
        cd.setAlpha(0);
        lnrSliderSingleProductActivity.getLayoutParams().height = h;
        sliderSingleProductActivity.stopAutoCycle();


        // IsFavorite is read once, here; the favorite tap below does not change this icon itself.
        if (IsFavorite) {
            imgAddToFavorite.setImageResource(R.drawable.ic_favorite_fill);
        } else {
            imgAddToFavorite.setImageResource(R.drawable.ic_favorite_empty);
        }


        // Favorite tap: when offline it shows a connect message, and when logged out it shows a
        // login message. Otherwise it shows progress, animates the heart, and removes or adds the
        // favorite depending on IsFavorite.
        imgAddToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean StateLogin = SharedPanel.ReadStateLogin();
                if (!G.checkOnlineState()) {
                    ShowMessage.show(G.context.getResources().getString(R.string.please_connect_to_the_internet));
                } else if (StateLogin) {
                    new CustomProgress(SingleProductActivity.this);
                    if (IsFavorite) {
                        new ScaleInAnimation(imgAddToFavorite).animate();
                        Favorite.RemoveFavorite(IdProduct);
                    } else {
                        new ScaleInAnimation(imgAddToFavorite).animate();
                        Favorite.addToFavorite(IdProduct);
                    }
                } else
                    ShowMessage.show(G.context.getResources().getString(R.string.please_login_to_your_account));
            }
        });
    }

    /**
     * Rebuilds the action bar on every resume, with cd as background, the gray search and back
     * icons visible and the title hidden. cd keeps its current alpha, so the scroll-driven
     * transparency carries over. The cart icons are hidden when ordering is disabled; otherwise
     * the gray cart icon and its badge are shown.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        actionBar.setBackgroundDrawable(cd);
        SetActionBar.imgSearchActionGray.setVisibility(View.VISIBLE);
        SetActionBar.txtTitleAction.setVisibility(View.GONE);
        SetActionBar.imgBackActionGray.setVisibility(View.VISIBLE);
        if (!MySettings.enableOrder) {
            SetActionBar.imgShoppingCartActionGray.setVisibility(View.GONE);
            SetActionBar.imgShoppingCartAction.setVisibility(View.GONE);
        } else {
            SetActionBar.imgShoppingCartActionGray.setVisibility(View.VISIBLE);
            SetActionBar.SetBadgeGray();

        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Any slide tap opens GalleryImageActivity without extras.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(G.context, GalleryImageActivity.class);
        startActivity(intent);
    }

    ////////////////////////////////Api///////////////////////////////////////////////////
    private void GetProduct() {

        // Requests the product details with the saved login cookie and the shop headers. A
        // successful response is written to the cache file and rendered from that file. A failure
        // renders the cached copy when one exists, and a failure that carries a forbid header
        // switches the page to the not-permitted state.
        final Ui ui = new Ui(getWindow().getDecorView());

        // Cache file name; for IdProduct 42 it is Product42.dll under G.DIR_FILE_JSON.
        // GetJsonProduct builds the same name again, so the two must change together.
        final String sdPath = "Product" + IdProduct + ".dll";

        // The token saved under INFOLOGIN/pk is sent as the application cookie, marked secure and
        // set for every path of the API host.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shopapp.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        // The shop id and device type headers go with every request of this client.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("https://shopapp.example/api/product/" + IdProduct + "/Details", new JsonHttpResponseHandler() {
            // Cache file checked in onStart; it is the same path as sdPath.
            File file = new File(G.DIR_FILE_JSON + "Product" + IdProduct + ".dll");


            @Override
            public void onStart() {
                // When offline with a cached copy, the cached product is shown at once instead of
                // waiting for the request to fail. The request still proceeds, and its failure
                // handler can render the cache a second time.
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response is kept in ResponseJsonProduct because GetJsonProduct writes that
                // field, not its parameter, to the cache.
                ResponseJsonProduct = response;
                new SingleProductActivity.GetJsonProduct().execute(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A text error response falls back to the cached copy when the file exists.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }

                // A header named forbid, whatever its value, marks the product as not permitted.
                // forbid is cleared for ReadJson, and the body and order panel are hidden; the
                // login prompt is shown only when logged out.
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    if (header.getName().equals("forbid")) {
                        forbid = false;
                        ui.txtNotPermitionSingleProduct.setVisibility(View.VISIBLE);
                        if (G.checkStateLogin() == false) {
                            lnrLoginNotAccess.setVisibility(View.VISIBLE);
                        }
                        ui.paralaxScrollSingle.setVisibility(View.GONE);
                        ui.lnrOrderProductSingleProduct.setVisibility(View.GONE);
                    }
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                // JSON array error bodies only fall back to the cached copy; the forbid header is
                // not checked here.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON object error bodies are handled the same way: cached copy if present, no
                // forbid check.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reads a cached product file and renders it with ReadJson. A JSON parse error is printed and
     * leaves the screen as it is.
     */
    private void getFromCard(String FileName) {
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
     * Turns the product JSON into the static product and G.item_single_product and fills the text
     * views. It then decides the visibility of the order panel, the not-permitted state, the
     * struck-through price, the read-more toggle and the expiry countdown. Later steps override
     * earlier ones, so their order sets the result. It expects an object p holding the product;
     * optional review and brand objects add the review button and the brand label.
     */
    private void ReadJson(JSONObject items) {

        // Clearing first keeps exactly one item in G.item_single_product, which the dialogs and
        // the description toggle read at index 0.
        G.item_single_product.clear();
        CustomProgress.Stop();

        final Ui ui = new Ui(getWindow().getDecorView());

        // P must be present; without it the optString calls below throw.
        JSONObject P = items.optJSONObject("p");
        JSONObject review = items.optJSONObject("review");
        JSONObject brand = items.optJSONObject("brand");

        String Name = P.optString("Name", "");
        String Description = "";
        String MoreDescription = "";

        // JSON nulls are skipped so that these stay empty strings instead of being read as text.
        if (!P.isNull("Description")) {
            Description = P.optString("Description", "");
        }
        if (!P.isNull("MoreDescription")) {
            MoreDescription = P.optString("MoreDescription", "");
        }

        final String Serial = P.optString("Serial", "");
        final String PicLink = P.optString("PicLink", "");
        final int Id = P.optInt("Id", 0);
        double Rate = P.optDouble("Rate", 0);
        int Count = P.optInt("Count", 0);
        double Price = P.optDouble("Price", 0);
        double OffPrice = P.optDouble("OffPrice", 0);
        String content_review = "";
        // The review button shows only when a review object exists and its Review field is not the
        // text null. The review text goes to the web view opened by btnReview.
        if (!items.isNull("review")) {
            btnReview.setVisibility(View.VISIBLE);
            content_review = review.optString("Review", "");
            if (content_review.equals("null"))
                btnReview.setVisibility(View.GONE);
        } else btnReview.setVisibility(View.GONE);


        // A brand object sets name_brand and shows it. Without one, name_brand keeps its previous
        // value, which starts out empty.
        if (!items.isNull("brand")) {
            name_brand = brand.optString("Name", "");
            ui.txtBrandSingleProduct.setVisibility(View.VISIBLE);
            ui.txtBrandSingleProduct.setText(name_brand);
        }


        // countProduct is the stock that the order tap checks before opening a dialog.
        countProduct = Count;

        final ItemSingleProduct task = new ItemSingleProduct();
        final ItemGalleryProduct itemGalleryProduct = new ItemGalleryProduct();
        task.id = Id;
        // The stored name starts with U+200F, the Unicode right-to-left mark.
        // txtTitleSingleProduct below gets the name without it.
        task.name = "\u200f" + Name;
        task.description = Description;
        task.more_description = MoreDescription;
        task.serial = Serial;
        task.pic_link = Urls.IMAGE + PicLink;
        task.count = Count;
        task.rate = Rate;
        task.price = Price;
        task.off_price = OffPrice;
        task.expire = Expire;
        task.review = content_review;

        // product is static so the static cart helpers can reach it after this call returns.
        product = task;

        itemGalleryProduct.pic_link = Urls.IMAGE + PicLink;
        URL_PIC = task.pic_link;

        // The gallery list is reset to just the main picture before GetGalleryProduct is started
        // for this product id.
        G.item_gallery_product.clear();
        G.item_gallery_product.add(itemGalleryProduct);
        new GetGalleryProduct(IdProduct);
        int BrandId = P.optInt("BrandId", 0);
        task.brand_id = BrandId;
        SetActionBar.txtTitleAction.setText(task.name);
        task.brand_name = name_brand;
        // Added once per ReadJson call, after the clear above.
        G.item_single_product.add(task);

        ui.txtTitleSingleProduct.setText("" + Name);
        ui.txtDescriptionSingleProduct.setText("" + Description);
        ui.txtSerialSingleProduct.setText("" + Serial);

        // A positive price shows the order panel. The checks below can hide it again, and Type 6
        // forces it back on.
        if (task.price > 0) {
            ui.lnrOrderProductSingleProduct.setVisibility(View.VISIBLE);
        }

        ui.txtPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + Price)) + " " + Utils.currencyUnit());


        // With stock, the text is either the configured available text or the stock label plus the
        // number, as SharedPanel.ReadStatusCount() decides. Zero or negative stock shows the
        // not-available text.
        if (Count > 0) {
            if (!SharedPanel.ReadStatusCount()) {
                ui.txtCountSingleProduct.setText("" + MySettings.ProductAvailableText);
            } else
                ui.txtCountSingleProduct.setText(G.context.getResources().getString(R.string.stock) + Count);
        } else {
            ui.txtCountSingleProduct.setText("" + MySettings.ProductNotAvailableTex);
        }

        // The rate shows only when it is positive and MySettings.showRate is set. The & operator
        // evaluates both sides and gives the same result as && here.
        if (task.rate > 0 & MySettings.showRate) {
            ui.txtRateSingleProduct.setText(G.context.getResources().getString(R.string.rate) + task.rate);
            ui.txtRateSingleProduct.setVisibility(View.VISIBLE);
        }

        // A price of -1, or a forbid state set by the intent or by a forbid header, hides the body
        // and the order panel. Unlike onCreate, this shows the login prompt whether or not the
        // user is logged in.
        if (task.price == -1 || !forbid) {
            ui.txtNotPermitionSingleProduct.setVisibility(View.VISIBLE);
            lnrLoginNotAccess.setVisibility(View.VISIBLE);
            ui.paralaxScrollSingle.setVisibility(View.GONE);
            ui.lnrOrderProductSingleProduct.setVisibility(View.GONE);
        }
        // Out of stock hides ordering.
        if (task.count < 1) {
            ui.lnrOrderProductSingleProduct.setVisibility(View.GONE);
        }

        // An off_price that differs from price is treated as a discount: the regular price is
        // drawn struck through and the main price shows off_price. Example: price 120000 and
        // off_price 100000 show 100000 as the price and a struck-through 120000. Equal values hide
        // the struck-through view.
        if (task.off_price != task.price) {
            ui.txtOffPriceSingleProduct.setVisibility(View.VISIBLE);
            ui.txtOffPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.price)) + " " + Utils.currencyUnit());
            ui.txtOffPriceSingleProduct.setPaintFlags(ui.txtOffPriceSingleProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ui.txtPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.off_price)) + " " + Utils.currencyUnit());
        } else {
            ui.txtOffPriceSingleProduct.setVisibility(View.GONE);
            ui.txtPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.price)) + " " + Utils.currencyUnit());
        }

        if (task.off_price != task.price) {
            ui.txtOffPriceSingleProduct.setVisibility(View.VISIBLE);
            ui.txtOffPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.price)) + " " + Utils.currencyUnit());
            ui.txtOffPriceSingleProduct.setPaintFlags(ui.txtOffPriceSingleProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ui.txtPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.off_price)) + " " + Utils.currencyUnit());
        } else {
            ui.txtOffPriceSingleProduct.setVisibility(View.GONE);
            ui.txtPriceSingleProduct.setText(G.setNumberDecimal(Double.parseDouble("" + task.price)) + " " + Utils.currencyUnit());
        }

        // The read-more toggle appears only for long text that is non-empty and not the literal
        // text null.
        if (!MoreDescription.equals("null") && MoreDescription.length() > 0) {
            ui.lnrMoreDescriptionSingleProduct.setVisibility(View.VISIBLE);
        } else {
            ui.lnrMoreDescriptionSingleProduct.setVisibility(View.GONE);
        }

        // When MySettings.showPrice is off the order panel stays hidden, except for Type 6 below.
        if (!MySettings.showPrice) {
            ui.lnrOrderProductSingleProduct.setVisibility(View.GONE);
        }

        try {
            // The countdown runs only when Expire came with the intent. Otherwise its row is
            // hidden, and so is the whole time-and-brand row when there is no brand. Any exception
            // while setting it up is swallowed, leaving those rows as they were.
            if (task.expire != null && task.expire.length() > 0) {
                ui.lnrRemainingSingleProduct.setVisibility(View.VISIBLE);
                dateexpire = task.expire;
                // The T between date and time is replaced with a space before GetMsRemaining
                // receives the text.
                dateexpire = dateexpire.replaceAll("T", " ");
                long MsRemaining = new GetMsRemaining(dateexpire).get();
                int i1 = (int) (MsRemaining / (60 * 60 * 1000));
                int i2 = (int) (MsRemaining / (60 * 1000) % 60);
                int i3 = (int) (MsRemaining / 1000) % 60;
                // Ticks every second for the remaining time, but each tick recomputes the
                // remaining time from dateexpire instead of using millisUntilFinished.
                new CountDownTimer(MsRemaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Hours are not wrapped at 24. Example: 3725000 ms gives 3725000 / 3600000
                        // = 1 hour, 3725000 / 60000 = 62, and 62 % 60 = 2 minutes, and 3725 % 60 =
                        // 5 seconds, shown as 01, 02 and 05.
                        long MsRemaining = new GetMsRemaining(dateexpire).get();
                        int hours = (int) (MsRemaining / (60 * 60 * 1000));
                        int minutes = (int) (MsRemaining / (60 * 1000) % 60);
                        int seconds = (int) (MsRemaining / 1000) % 60;
                        String strHourse = hours + "";
                        // Single digits get a leading zero so each field shows two characters;
                        // hours of 100 or more show three digits.
                        if (hours <= 9) {
                            strHourse = "0" + hours;
                        }
                        String strMinutes = minutes + "";
                        if (minutes <= 9) {
                            strMinutes = "0" + minutes;
                        }
                        String strSeconds = seconds + "";
                        if (seconds <= 9) {
                            strSeconds = "0" + seconds;
                        }
                        ui.txtHoursRemainingSingleProduct.setText(strHourse);
                        ui.txtMinutesRemainingSingleProduct.setText(strMinutes);
                        ui.txtSecondsRemainingSingleProduct.setText(strSeconds);
                    }

                    // When time runs out the countdown row goes away, and so does the combined row
                    // when there is no brand to show.
                    @Override
                    public void onFinish() {
                        ui.lnrRemainingSingleProduct.setVisibility(View.GONE);
                        if (name_brand.length() <= 0)
                            ui.lnrTimeAndBrandSingleProduct.setVisibility(View.GONE);
                    }
                }.start();
            } else {
                ui.lnrRemainingSingleProduct.setVisibility(View.GONE);
                if (name_brand.length() <= 0)
                    ui.lnrTimeAndBrandSingleProduct.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        // Type 6 turns the order panel into a shop entry button. It shows the login icon, ShopName
        // after a fixed prefix in the price view, and the shop name row, whatever price, stock or
        // permission decided above. Its click handler in Ui switches shops instead of ordering.
        if (Type == 6) {
            ui.lnrTimeAndBrandSingleProduct.setVisibility(View.GONE);
            imgIconLnrOrderSingleProducts.setImageResource(R.drawable.ic_login);
            ui.lnrOrderProductSingleProduct.setVisibility(View.VISIBLE);
            ui.txtPriceSingleProduct.setText("ورود به " + ShopName);
            lnrShopNameSingleProduct.setVisibility(View.VISIBLE);
            txtShopNameSingleProduct.setText(ShopName + "");
        }

        // The review button opens WebViewMenuActivity with the review text as content and StateUrl
        // set to false.
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(G.context, WebViewMenuActivity.class);
                intent0.putExtra("TypeHtml", "نقد و بررسی");
                intent0.putExtra("Content", task.review);
                intent0.putExtra("StateUrl", false);
                G.currentActivity.startActivity(intent0);
            }
        });
    }

    /**
     * Adds one size chip to the lnrSizeSingleProduct1 flow layout. Tapping any chip opens
     * SizeValueActivity; nothing specific to the size is passed. The layout is looked up through
     * G.currentActivity, so this must run while this screen is current.
     */
    public void addButton(String title) {

        TextView myButton = new TextView(G.currentActivity);
        myButton.setText(title);
        myButton.setEnabled(true);
        myButton.setPadding(76, 3, 6, 3);
        myButton.setMinWidth(1);
        myButton.setMinHeight(1);
        myButton.setTextColor(G.context.getResources().getColor(R.color.white));
        myButton.setTextSize(9f);
        myButton.setBackgroundResource(R.drawable.custom_button_list_complate);

        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(G.context, SizeValueActivity.class);
                G.currentActivity.startActivity(intent);

            }
        });
        FlowLayout ll = (FlowLayout) G.currentActivity.findViewById(R.id.lnrSizeSingleProduct1);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // Chips wrap in the flow layout with 2 px top and right margins and no left or bottom
        // margin.
        lp.setMargins(0, 2, 2, 0);
        ll.addView(myButton, lp);


        // Width and height are reset to wrap content after addView.
        myButton.getLayoutParams().width = FlowLayout.LayoutParams.WRAP_CONTENT;
        myButton.getLayoutParams().height = FlowLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Adds a color swatch inflated from item_color to the lnrColorSingleProduct1 flow layout. Its
     * background is the hex Code with # in front, and the swatch picture from PicLink is loaded
     * into the same view with the rounded options. Tapping it shows the color name in a small
     * dialog.
     */
    public void addColorButton(final Color color) {

        View v = getLayoutInflater().inflate(R.layout.item_color, null);
        ImageView imgV = (ImageView) v.findViewById(R.id.imgColorSpinner);
        try {
            // A Code that Color.parseColor rejects, for example one that is not 6 or 8 hex digits,
            // is printed, and the swatch keeps its default background.
            imgV.setBackgroundColor(android.graphics.Color.parseColor("#" + color.Code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank names open no dialog.
                if (!Utils.isNullOrWhitespace(color.Name)) {
                    final Dialog dialog = new Dialog(G.currentActivity);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    TextView tv = new TextView(SingleProductActivity.this);
                    tv.setText(color.Name);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(10, 10, 10, 10);
                    dialog.setCancelable(true);
                    dialog.setContentView(tv);
                    dialog.show();

                }

            }
        });
        // display the image
        ImageLoader.getInstance().displayImage(Utils.BuildUrl(color.PicLink), imgV, options);
        FlowLayout ll = (FlowLayout) G.currentActivity.findViewById(R.id.lnrColorSingleProduct1);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 2, 2, 0);
        ll.addView(v, lp);
    }

    /**
     * Adds a company chip to lnrCompanySingleProduct1, styled like the size chips. Tapping it
     * shows the company Description in dialog_description, or nothing when the description is
     * blank.
     */
    public void addCompanyButton(final DistributionCompany company) {
        TextView myButton = new TextView(G.currentActivity);
        myButton.setText(company.Name);
        myButton.setEnabled(true);
        myButton.setPadding(76, 3, 6, 3);
        myButton.setMinWidth(1);
        myButton.setMinHeight(1);
        myButton.setTextColor(G.context.getResources().getColor(R.color.white));
        myButton.setTextSize(9f);
        myButton.setBackgroundResource(R.drawable.custom_button_list_complate);
        FlowLayout ll = (FlowLayout) G.currentActivity.findViewById(R.id.lnrCompanySingleProduct1);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 2, 2, 0);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNullOrWhitespace(company.Description)) {
                    final Dialog dialog = new Dialog(G.currentActivity);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_description);
                    TextView tv = (TextView) dialog.findViewById(R.id.description);
                    tv.setText(company.Description);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });
        ll.addView(myButton, lp);


        myButton.getLayoutParams().width = FlowLayout.LayoutParams.WRAP_CONTENT;
        myButton.getLayoutParams().height = FlowLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Bottom dialog for choosing depot, color, company and size before adding a pin. Selections go
     * into G.DepotId, G.ColorId, G.CompanyId and G.SizeId and their matching objects. Each choice
     * refills the next spinner's adapter in the order depot, color, company, size, skipping empty
     * lists. It needs viewModel from SizeHanler and the static product from ReadJson.
     */
    public static void DialogSelectSize(final int position) {

        final Dialog dialoginfo = new Dialog(G.currentActivity);
        dialoginfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialoginfo.setContentView(R.layout.dialog_select_size);
        dialoginfo.setCancelable(true);
        Window window = dialoginfo.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        final MaterialSpinner spinnerSizeSingleProduct = (MaterialSpinner) dialoginfo.findViewById(R.id.spinnerSizeSingleProduct);
        final MaterialSpinner spinnerColorSingleProduct = (MaterialSpinner) dialoginfo.findViewById(R.id.spinnerColorSingleProduct);
        final MaterialSpinner spinnerCompanySingleProduct = (MaterialSpinner) dialoginfo.findViewById(R.id.spinnerCompanySingleProduct);
        final MaterialSpinner spinnerDepotSingleProduct = (MaterialSpinner) dialoginfo.findViewById(R.id.spinnerDepotSingleProduct);

        LinearLayout lnrAddToCartDialogSelectSize = (LinearLayout) dialoginfo.findViewById(R.id.lnrAddToCartDialogSelectSize);

        ViewGroup group = (ViewGroup) dialoginfo.findViewById(R.id.lnrSelectSpinnerSize);
        ImageView imgLnrSelectSpinnerSize = (ImageView) dialoginfo.findViewById(R.id.imgLnrSelectSpinnerSize);
        ImageView view = (ImageView) dialoginfo.findViewById(R.id.imgLnrSelectSpinnerِDepot);
        ImageView imgLnrSelectSpinnerColor = (ImageView) dialoginfo.findViewById(R.id.imgLnrSelectSpinnerColor);
        String s = G.context.getResources().getString(R.string.chooseDepot);
        String def = String.format(s, MySettings.DepotText);
        TextView textView = (TextView) dialoginfo.findViewById(R.id.txtDepot);
        textView.setText(def);
        ImageView imgLnrSelectSpinnerCompany = (ImageView) dialoginfo.findViewById(R.id.imgLnrSelectSpinnerCompany);
        LinearLayout colorLayout = (LinearLayout) dialoginfo.findViewById(R.id.colorLayout);
        LinearLayout companyLayout = (LinearLayout) dialoginfo.findViewById(R.id.companyLayout);
        LinearLayout sizeLayout = (LinearLayout) dialoginfo.findViewById(R.id.sizeLayout);
        LinearLayout depotLayout = (LinearLayout) dialoginfo.findViewById(R.id.depotLayout);
        // Sections whose lists are empty are hidden.
        depotLayout.setVisibility(viewModel.Depots.size() < 1 ? View.GONE : View.VISIBLE);
        colorLayout.setVisibility(viewModel.Colors.size() < 1 ? View.GONE : View.VISIBLE);
        sizeLayout.setVisibility(viewModel.Sizes.size() < 1 ? View.GONE : View.VISIBLE);
        companyLayout.setVisibility(viewModel.Companies.size() < 1 ? View.GONE : View.VISIBLE);
        // Each arrow icon opens its spinner by simulating a click on it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDepotSingleProduct.performClick();
            }
        });
        imgLnrSelectSpinnerSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerSizeSingleProduct.performClick();
            }
        });

        imgLnrSelectSpinnerColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerColorSingleProduct.performClick();
            }
        });
        imgLnrSelectSpinnerCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCompanySingleProduct.performClick();
            }
        });
        // The size spinner gets its adapter up front, so sizes can be chosen even before any
        // depot, color or company.
        AdapterSizeSpinner2 sizeAdapter = new AdapterSizeSpinner2(viewModel.GetSizes());

        spinnerSizeSingleProduct.setAdapter(sizeAdapter);
        // The adapter item id becomes G.SizeId. Zero marks that no size is chosen, which the add
        // button treats as missing.
        spinnerSizeSingleProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                G.SizeId = id;
                G.size = (Size) spinnerSizeSingleProduct.getItemAtPosition(pos);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                G.SizeId = 0;
            }
        });

        // Choosing a color refills the company spinner, or the size spinner when there are no
        // companies.
        spinnerColorSingleProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                G.ColorId = id;
                Log.d(TAG, "colorse: " + id);
                G.color = (Color) spinnerColorSingleProduct.getItemAtPosition(pos);

                if (viewModel.Companies.size() > 0) {
                    final AdapterCompanySpinner companyAdapter = new AdapterCompanySpinner(viewModel.GetCompanies());
                    spinnerCompanySingleProduct.setAdapter(companyAdapter);
                    companyAdapter.notifyDataSetChanged();
                } else {
                    AdapterSizeSpinner2 adapter = new AdapterSizeSpinner2(viewModel.GetSizes());
                    spinnerSizeSingleProduct.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                G.ColorId = 0;
                G.color = null;
            }
        });

        // Choosing a depot refills the next non-empty list: colors first, then companies, then
        // sizes.
        spinnerDepotSingleProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                G.DepotId = id;
                Log.d(TAG, "colorse: " + id);
                G.Depot = (Depot) spinnerDepotSingleProduct.getItemAtPosition(pos);

                if (viewModel.Colors.size() > 0) {
                    final AdapterColorSpinner colorAdapter = new AdapterColorSpinner(viewModel.GetColors());
                    spinnerColorSingleProduct.setAdapter(colorAdapter);
                    colorAdapter.notifyDataSetChanged();
                } else if (viewModel.Companies.size() > 0) {
                    final AdapterCompanySpinner companyAdapter = new AdapterCompanySpinner(viewModel.GetCompanies());
                    spinnerCompanySingleProduct.setAdapter(companyAdapter);
                    companyAdapter.notifyDataSetChanged();
                } else {
                    AdapterSizeSpinner2 adapter = new AdapterSizeSpinner2(viewModel.GetSizes());
                    spinnerSizeSingleProduct.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                G.DepotId = 0;
                G.color = null;
            }
        });

        // Choosing a company refills the size spinner.
        spinnerCompanySingleProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                G.CompanyId = id;
                G.company = (DistributionCompany) spinnerCompanySingleProduct.getItemAtPosition(pos);
                Log.d(TAG, "comapany: " + id);
                AdapterSizeSpinner2 adapter = new AdapterSizeSpinner2(viewModel.GetSizes());
                spinnerSizeSingleProduct.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                G.CompanyId = 0;
            }
        });

        // Initial adapters: the depot spinner gets one when depots exist. Otherwise the color
        // spinner gets one, taken straight from viewModel.Colors when there are companies or sizes
        // and from GetColors() when there are neither. The company spinner is filled in every
        // case.
        if (viewModel.Depots.size() > 0) {
            spinnerDepotSingleProduct.setAdapter(new AdapterDepotSpinner(viewModel.getDepots()));
        } else if (viewModel.Companies.size() > 0 || viewModel.Sizes.size() > 0) {
            spinnerColorSingleProduct.setAdapter(new AdapterColorSpinner(viewModel.Colors));
        } else if (viewModel.Depots.size() == 0) {
            spinnerColorSingleProduct.setAdapter(new AdapterColorSpinner(viewModel.GetColors()));
        }
        spinnerCompanySingleProduct.setAdapter(new AdapterCompanySpinner(viewModel.GetCompanies()));

        lnrAddToCartDialogSelectSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When SizeViewModel.checkAdded reports this product id as already added, only a
                // message is shown.
                if (SizeViewModel.checkAdded(IdProduct)) {
                    ShowMessage.show("این محصول قبلا به سبد اضافه شده است.");
                } else {
                    OrderProductPin pin = new OrderProductPin();
                    // MaxCount comes from the view model's stock count; below 1, the add is
                    // refused further down.
                    pin.MaxCount = viewModel.GetCount();
                    // Only a missing size ends the click early. The depot, company and color
                    // checks below mark their spinner with an error and carry on.
                    if (spinnerSizeSingleProduct.getAdapter() != null && !spinnerSizeSingleProduct.getAdapter().isEmpty()) {
                        if (G.SizeId == 0) {
                            spinnerSizeSingleProduct.setError("سایز خود را انتخاب نمایید.");
                            return;
                        }
                    }
                    if (spinnerDepotSingleProduct.getAdapter() != null && !spinnerDepotSingleProduct.getAdapter().isEmpty()) {
                        if (G.DepotId == 0) {
                            spinnerDepotSingleProduct.setError(MySettings.DepotText + " را انتخاب نمایید.");
                        }
                    }



                    if (spinnerCompanySingleProduct.getAdapter() != null && !spinnerCompanySingleProduct.getAdapter().isEmpty()) {
                        if (G.CompanyId == 0) {
                            spinnerCompanySingleProduct.setError("شرکت توزیع  خود را انتخاب نمایید.");
                        }
                    }

                    if (spinnerColorSingleProduct.getAdapter() != null && !spinnerColorSingleProduct.getAdapter().isEmpty()) {
                        if (G.ColorId == 0) {
                            spinnerColorSingleProduct.setError("رنگ مورد نظر خود را انتخاب نمایید.");
                        }
                    }


                    // Out of stock shows a message and leaves the dialog open.
                    if (pin.MaxCount < 1) {
                        ShowMessage.show("موجودی به اتمام رسیده است.");
                    } else {
                        pin.ProductId = IdProduct;
                        pin.SizeId = G.SizeId;
                        pin.ColorId = G.ColorId;
                        pin.DistributionId = G.CompanyId;
                        pin.DepotId = G.DepotId;
                        // Name, description, price and picture come from the static product built
                        // by ReadJson.
                        setProduct(pin);
                        // Names are copied only for selections with a nonzero id, so a product
                        // without colors leaves the color fields unset.
                        if (G.size != null && G.SizeId != 0) {
                            pin.SizeName = G.size.Name;
                        }
                        if (G.Depot != null && G.DepotId != 0) {
                            pin.DepotName = G.Depot.name;
                        }
                        if (G.color != null && G.ColorId != 0) {
                            pin.ColorName = G.color.Name;
                            pin.ColorPic = G.color.PicLink;
                            pin.ColorCode = G.color.Code;
                        }
                        if (G.company != null && G.CompanyId != 0) {
                            pin.CompanyName = G.company.Name;
                        }
                        // Each pin starts with a quantity of 1.
                        pin.Count = 1;
                        G.Pins.add(pin);

                        // The selections live in static fields, so they are reset here before the
                        // next dialog opens.
                        G.size = null;
                        G.company = null;
                        G.color = null;
                        G.Depot = null;
                        G.DepotId = 0;
                        G.SizeId = 0;
                        G.ColorId = 0;
                        G.CompanyId = 0;
                        // The badge, the persisted pin list and the mall cart are updated only
                        // after the pin is in G.Pins.
                        HandleBadge();
                        SharedPanel.writePins();

                        if (MySettings.isMall) {

                            ItemSingleProduct itemSingleProduct = G.item_single_product.get(0);
                            MallShoppingCartIO IO = new MallShoppingCartIO(G.context);
                            IO.insert(itemSingleProduct.id,
                                    itemSingleProduct.name,
                                    Urls.SHOP_ID,
                                    MySettings.shop_name,
                                    itemSingleProduct.pic_link,
                                    itemSingleProduct.price,
                                    1);
                        }
                        Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.added_to_card), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        dialoginfo.dismiss();

                    }
                }
            }
        });
        dialoginfo.show();
    }

    /**
     * Adds a pin with no size, color or distribution choice and a quantity of 1, with MaxCount set
     * to the product's stock, then persists the pin list. It does not touch the badge;
     * DialogAddToCard calls HandleBadge itself. DialogAddToCard passes the static
     * ItemSingleProduct here, so that type is a Product.
     */
    public static void AddToCart(Product pr) {
        final OrderProductPin pin = new OrderProductPin();
        pin.ProductId = pr.id;
        pin.Count = 1;
        pin.ColorId = 0;
        pin.SizeId = 0;
        pin.DistributionId = 0;
        pin.MaxCount = pr.count;
        setProduct(pin, pr);

        G.Pins.add(pin);
        SharedPanel.writePins();

    }

    /**
     * Copies the display fields from the static product; it throws if ReadJson has not set
     * product.
     */
    private static void setProduct(OrderProductPin pin) {
        pin.ProductName = product.name;
        pin.Description = product.description;
        // The pin price is off_price when it differs from price, and price otherwise, so both
        // cases store off_price's value. Example: price 120 and off_price 100 store 100; 100 and
        // 100 also store 100.
        pin.Price = product.price != product.off_price ? product.off_price : product.price;
        pin.PicLink = product.pic_link;
    }

    /**
     * Same copy as above, for an explicitly passed product.
     */
    private static void setProduct(OrderProductPin pin, Product p) {
        pin.ProductName = p.name;
        pin.Description = p.description;
        pin.Price = p.price != p.off_price ? p.off_price : p.price;
        pin.PicLink = p.pic_link;
    }

    /**
     * Linear search of G.Pins for a pin with the same product, size, color and distribution ids;
     * count and depot are not compared. Example: with a pin for product 7 and size 3 in the cart,
     * a query for product 7 with size 0 does not match.
     */
    public static boolean CheckItemCart(OrderProductPin item) {
        boolean z = false;
        for (OrderProductPin pin : G.Pins) {
            if (pin.ProductId == item.ProductId && pin.SizeId == item.SizeId && pin.ColorId == item.ColorId && pin.DistributionId == item.DistributionId) {
                z = true;
                break;
            }
        }
        return z;
    }

    class ViewHolder {
        TextView textSpinnerLayout;
    }

    /**
     * Writes ResponseJsonProduct to the cache file in the background, then renders the product
     * from that file on the main thread. The screen therefore shows what was just cached.
     */
    private class GetJsonProduct extends AsyncTask<JSONObject, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // The cached text is taken from ResponseJsonProduct; the params argument is not read.
            G.createCacheFile(G.context, "Product" + IdProduct + ".dll", ResponseJsonProduct.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Reading the file back through getFromCard puts ReadJson on the main thread, where it
            // updates views.
            getFromCard("Product" + IdProduct + ".dll");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Holds the product page views bound by HelperUi.parseUi and wires their listeners. The class
     * is static, so it reaches the activity's state only through the static fields and
     * G.currentActivity.
     */
    public static class Ui extends HelperUi {
        public ParallaxScrollView paralaxScrollSingle;
        public LinearLayout lnrMoreDescriptionSingleProduct;
        public ImageView imgShareSingleProduct;
        public LinearLayout lnrOrderProductSingleProduct;
        public TextView txtMoreDescriptionSingleProduct;
        public TextView txtHoursRemainingSingleProduct, txtRateSingleProduct;
        public TextView txtMinutesRemainingSingleProduct;
        public TextView txtSecondsRemainingSingleProduct;
        public LinearLayout lnrRemainingSingleProduct;
        public LinearLayout lnrTimeAndBrandSingleProduct;
        public TextView txtBrandSingleProduct;
        public TextView txtCountSingleProduct;
        public TextView txtPriceSingleProduct;
        public TextView txtOffPriceSingleProduct;
        public TextView txtTitleSingleProduct;
        public TextView txtDescriptionSingleProduct;
        public TextView txtSerialSingleProduct;
        public TextView txtNotPermitionSingleProduct;
        public LinearLayout colorLayout;
        public LinearLayout companyLayout;
        public LinearLayout sizeLayout;
        public TextView txtGoInformationSize;
        public ImageView imgLnrSelectSpinnerSize;
        public Button btnGoSpecifications;
        public Button btnCommentsSingleProduct;

        /**
         * Listeners are attached right after parseUi(view). Each field used here has to be found
         * in view, or the constructor throws.
         */
        public Ui(View view) {
            parseUi(view);
            // The not-permitted text comes from MySettings.ProductForbiddenText.
            txtNotPermitionSingleProduct.setText("" + MySettings.ProductForbiddenText);
            txtGoInformationSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, SizeValueActivity.class);
                    G.currentActivity.startActivity(intent);
                }
            });
            btnGoSpecifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(G.context, SpecificationsActivity.class);
                    intent.putExtra("Id", IdProduct);
                    G.currentActivity.startActivity(intent);
                }
            });
            // Toggles between the short description and the short plus long text, joined by a
            // newline. The texts come from the list that matches Type, at ProductPosition; Types 5
            // and 6 use the single product from ReadJson. The static IsMoreDescription flag
            // records the state, so it carries over to the next product opened.
            lnrMoreDescriptionSingleProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = null;
                    // Types outside 1 to 6 make the tap do nothing.
                    switch (Type) {
                        case 1:
                            ItemSpecialOffer itemSpecialOffer = G.item_specialOffer.get(ProductPosition);
                            if (!IsMoreDescription) {
                                s = itemSpecialOffer.description + "\n" + itemSpecialOffer.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemSpecialOffer.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                        case 2:
                            ItemNewsList itemNewsList = G.item_newslist.get(ProductPosition);
                            if (!IsMoreDescription) {
                                s = itemNewsList.description + "\n" + itemNewsList.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemNewsList.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                        case 3:
                            ItemBestSellersList itemsBestSellersList = G.item_best_sellersList.get(ProductPosition);
                            if (!IsMoreDescription) {
                                s = itemsBestSellersList.description + "\n" + itemsBestSellersList.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemsBestSellersList.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                        case 4:
                            ItemProducts itemProducts = G.item_products.get(ProductPosition);
                            if (!IsMoreDescription) {
                                s = itemProducts.description + "\n" + itemProducts.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemProducts.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                        case 5:
                            ItemSingleProduct itemSingleProduct = G.item_single_product.get(0);
                            if (!IsMoreDescription) {
                                s = itemSingleProduct.description + "\n" + itemSingleProduct.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemSingleProduct.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                        case 6:
                            ItemSingleProduct itemSingleProduct1 = G.item_single_product.get(0);
                            if (!IsMoreDescription) {
                                s = itemSingleProduct1.description + "\n" + itemSingleProduct1.more_description;
                                txtDescriptionSingleProduct.setText(s);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.close));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                                IsMoreDescription = true;
                            } else {
                                txtDescriptionSingleProduct.setText(itemSingleProduct1.description);
                                txtMoreDescriptionSingleProduct.setText(G.context.getResources().getString(R.string.read_more));
                                txtMoreDescriptionSingleProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                                IsMoreDescription = false;
                            }
                            break;
                    }
                }
            });
            // Order tap. Type 6 switches the app to another shop. Every other Type checks that
            // ordering is enabled and the device is online, then uses CheckItemCart, countProduct
            // and viewModel.getChoose() to choose between the variant dialog, the plain confirm
            // dialog and a message.
            lnrOrderProductSingleProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Type == 6) {

                        // Urls.SHOP_ID changes before the directory paths are rebuilt, because
                        // those paths include it.
                        Urls.SHOP_ID = ShopId;


                        new G();
                        //-------------Main Directory-----------------------------
                        G.DIR_APP = G.DIR_SDCARD + "/.shopapp/" + Urls.SHOP_ID;
                        // Paths are rebuilt under the new shop id. For shop id 12, G.DIR_APP ends
                        // in /.shopapp/12, and the JSON cache sits in its /.cache/dll/ folder.
                        G.DIR_FILE_JSON = G.DIR_APP + "/.cache/dll/";
                        G.DIR_PIC = G.DIR_APP + "/.pic/";
                        G.DIR_APK = G.DIR_APP + "/apk/";
                        //--------------------------------------------------------
                        new File(G.DIR_APP).mkdirs();
                        // mkdirs creates any missing parent folders and leaves existing folders
                        // untouched.
                        new File(G.DIR_FILE_JSON).mkdirs();
                        new File(G.DIR_PIC).mkdirs();
                        new File(G.DIR_APK).mkdirs();

                        // The splash screen starts for the new shop, and this screen is not
                        // finished.
                        Intent intent = new Intent(G.context, SplashScreenActivity.class);
                        G.currentActivity.startActivity(intent);

                    } else {

                        if (!MySettings.enableOrder) {
                            ShowMessage.show("امکان سفارش فعال نمی باشد");
                        } else if (!G.checkOnlineState()) {
                            ShowMessage.show(G.context.getResources().getString(R.string.please_connect_to_the_internet));
                        } else {
                            String Strcount = SharedPanel.readCountShoppingCart();
                            Integer.parseInt(Strcount);
                            // A pin built from the product id and zeros is matched against the
                            // cart. If it is found and the product is in stock, products with
                            // choices reopen the variant dialog and the others only show an
                            // in-cart toast.
                            if (CheckItemCart(new OrderProductPin(product.id, 0, 0, 0, 0))) {
                                if (countProduct > 0) {

                                    if (viewModel.getChoose()) {
                                        DialogSelectSize(ProductPosition);
                                    } else {
                                        Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.this_product_is_available_in_the_shopping_cart), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } else
                                    ShowMessage.show("این محصول تمام شده است");
                            } else {
                                // Not in the cart but in stock: the variant dialog opens when
                                // viewModel offers choices, and the plain confirm dialog
                                // otherwise. Zero stock shows a message instead.
                                if (countProduct > 0) {
                                    if (viewModel.getChoose()) {
                                        DialogSelectSize(ProductPosition);
                                    } else {
                                        DialogAddToCard(ProductPosition);
                                    }
                                } else
                                    ShowMessage.show("این محصول تمام شده است");
                            }
                        }
                    }
                }
            });
            btnCommentsSingleProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, UserCommentsActivity.class);
                    intent.putExtra("Id", IdProduct);
                    G.currentActivity.startActivity(intent);
                }
            });
            // The action bar background fades in as the page scrolls, while the gray icons fade
            // out by the same amount. The title appears only once the background is mostly opaque.
            paralaxScrollSingle.setOnScrollViewListener(new ParallaxScrollView.OnScrollViewListener() {
                @Override
                public void onScrollChanged(ParallaxScrollView v, int l, int t, int oldl, int oldt) {
                    int Alpha = getAlphaforActionBar(v.getScrollY());
                    cd.setAlpha(Alpha);
                    // Icon alpha mirrors the background. Example: a background alpha of 127 leaves
                    // the icons at 128.
                    int alphaIcon = 255 - Alpha;
                    SetActionBar.imgSearchActionGray.setAlpha(alphaIcon);
                    SetActionBar.imgShoppingCartActionGray.setAlpha(alphaIcon);
                    SetActionBar.imgBackActionGray.setAlpha(alphaIcon);
                    SetActionBar.txtTitleAction.setAlpha(Alpha);
                    // An alpha above 170 needs a scroll of at least 436 px: 436 * 255 / 650 gives
                    // 171, while 435 gives 170.
                    if (Alpha > 170) {
                        SetActionBar.txtTitleAction.setVisibility(View.VISIBLE);
                    } else SetActionBar.txtTitleAction.setVisibility(View.GONE);
                }

                // Maps the scroll offset linearly from 0 to 650 px onto alpha 0 to 255 and clamps
                // outside that range. Example: scrollY 325 gives (255.0 / 650) * 325 = 127.5, cast
                // down to 127; scrollY 800 gives 255.
                private int getAlphaforActionBar(int scrollY) {
                    int minDist = 0, maxDist = 650;
                    if (scrollY > maxDist) {
                        return 255;
                    } else if (scrollY < minDist) {
                        return 0;
                    } else {
                        int alpha;
                        alpha = (int) ((255.0 / maxDist) * scrollY);
                        return alpha;
                    }
                }
            });
            // Shares the main picture together with the product title and a product link.
            imgShareSingleProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File cachedImage = null;
                        String path = null;

                        // The image is taken from the image loader's disk cache for URL_PIC, so it
                        // must already have been displayed and cached.
                        cachedImage = DiskCacheUtils.findInCache(URL_PIC, ImageLoader.getInstance().getDiskCache());
                        path = cachedImage.getAbsolutePath();

                        // The cached file is copied to a .jpg name made by dropping the path's
                        // last two characters. Example: /cache/img/12345 becomes
                        // /cache/img/123.jpg.
                        String path2 = path.substring(0, path.length() - 2);
                        path2 = path2 + ".jpg";

                        G.copy(new File(path), new File(path2));

                        // The share text is the title, a newline, then MySettings.domain followed
                        // by /fa/product/ and IdProduct. Any exception along the way is caught,
                        // and nothing is shared.
                        G.shareImage3(path2, txtTitleSingleProduct.getText().toString() + "\n" + MySettings.domain + "/fa/product/" + IdProduct);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }


                }
            });

        }
    }

    /**
     * Receives the variant lookup result for the Ui it was built with and fills the chip rows.
     */
    public class SizeHanler {
        private SingleProductActivity.Ui ui;

        public SizeHanler(SingleProductActivity.Ui ui) {
            this.ui = ui;
        }

        /**
         * This overload only keeps the colors in colorsArr.
         */
        public void Handle(ArrayList<Size> sizes, ArrayList<Color> colors, ArrayList<DistributionCompany> companies) {
            colorsArr = colors;
        }

        /**
         * Stores the model in the static viewModel used by the dialogs and the order tap. For each
         * non-empty list among sizes, colors and companies, it shows that row and the detail panel
         * and adds one chip per entry. Empty lists hide their row, but the detail panel is never
         * hidden here. Depots get no chip row.
         */
        public void Handle(SizeViewModel model) {
            viewModel = model;
            if (model.Sizes.size() > 0) {
                lnrMainSizeCountSingleProduct.setVisibility(View.VISIBLE);
                lnrDetailPanel.setVisibility(View.VISIBLE);
                for (Size size : model.Sizes) {
                    addButton(size.Name);
                }
            } else {
                lnrMainSizeCountSingleProduct.setVisibility(View.GONE);
            }

            if (model.Colors.size() > 0) {
                lnrMainColorCountSingleProduct.setVisibility(View.VISIBLE);
                lnrDetailPanel.setVisibility(View.VISIBLE);
                for (Color color : model.Colors) {
                    addColorButton(color);
                }
            } else {
                lnrMainColorCountSingleProduct.setVisibility(View.GONE);
            }

            if (model.Companies.size() > 0) {
                lnrMainCompanyCountSingleProduct.setVisibility(View.VISIBLE);
                lnrDetailPanel.setVisibility(View.VISIBLE);
                for (DistributionCompany company : model.Companies) {
                    addCompanyButton(company);
                }
            } else {
                lnrMainCompanyCountSingleProduct.setVisibility(View.GONE);
            }
        }
    }


}
