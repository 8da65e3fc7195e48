/*
 * Builds the custom action bar shared by the app's screens. It inflates a left-to-right or
 * right-to-left bar layout and installs it as the ActionBar's custom view. It then shows or hides
 * the logo, title, back, menu, search and cart controls based on the host activity's title and the
 * MySettings flags. Most view references, the search view and the cart badge are static, so
 * search(), SetBadge(), SetBadgeGray(), ShowBadge(), HideBadge() and GetBadgeText() can refresh
 * the bar from other code. They work only after a constructor has filled those fields, and each
 * new construction replaces them. Click handlers send the user to a drawer, to search, to the
 * cart, or back.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.readystatesoftware.viewbadger.BadgeView;

import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.ProfileActivity;
import ir.eltevan.app.chidane.activity.SearchActivity;
import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.activity.WelcomeActivity;
import ir.eltevan.app.chidane.getjson.SetLogo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class SetActionBar {

    private ActionBar actionBar;
    private DrawerLayout drawerLayout;
    /**
     * Static so that search() can reach the bar without an instance; it always holds the bar most
     * recently inflated by initialize().
     */
    private static View viewAction;
    private int gravity = Gravity.RIGHT;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    public static TextView txtTitleAction;
    private ImageView imgMenuAction;
    public static ImageView imgBackAction, imgLogoAction, imgSearchAction,
            imgShoppingCartAction, imgSearchActionGray, imgShoppingCartActionGray, imgBackActionGray = null;
    public static MaterialSearchView searchView;
    private Activity activity;
    /**
     * Attached to the cart icon in initialize(); SetBadge and the Show, Hide and GetBadgeText
     * helpers dereference it, so a constructor must have run first.
     */
    public static BadgeView badge = null;
    /**
     * Assigned only when the activity title matches title_activity_single, and SetBadgeGray
     * dereferences it.
     */
    public static BadgeView badgeGray = null;
    /**
     * Set only by the blog constructor; it hides the cart and turns the search icon into a toggle
     * for the in-bar search view.
     */
    boolean isBlog;
    /**
     * Drawer toggled by the menu icon in blog mode; the first constructor leaves it null.
     */
    private SimpleSideDrawer mNav;

    /**
     * Standard screens: the menu icon toggles the right-side drawer of drawerLayout, and a null
     * drawerLayout makes that click do nothing.
     */
    public SetActionBar(Activity activity, ActionBar actionBar, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.drawerLayout = drawerLayout;
        // RGB_565 stores two bytes per pixel instead of four, halving the memory of cached
        // bitmaps.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initialize();
        actionBar.setBackgroundDrawable(new ColorDrawable(G.context.getResources().getColor(R.color.background_action_bar)));
    }

    /**
     * Blog screens: the menu icon toggles mNav's right drawer instead of a DrawerLayout, and the
     * bar uses the blog background color.
     */
    public SetActionBar(Activity activity, ActionBar actionBar, SimpleSideDrawer mNav, boolean isBlog) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.mNav = mNav;
        this.isBlog = isBlog;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initialize();
        actionBar.setBackgroundDrawable(new ColorDrawable(G.context.getResources().getColor(R.color.background_blog_action_bar)));
    }

    private void initialize() {
        // G.cookie is refreshed from the stored login value every time a bar is built.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        // The layout is chosen by the stored text direction, and both layouts must define every id
        // looked up below, or the later setVisibility calls would hit null.
        if (SharedPanel.ReadLeftToRight()) {
            viewAction = G.inflater.inflate(R.layout.action_bar_en, null, false);
            gravity = Gravity.LEFT;
        } else {
            viewAction = G.inflater.inflate(R.layout.action_bar, null, false);
            gravity = Gravity.RIGHT;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The view must be attached here before getParent() below, because the Toolbar parent
        // exists only once the ActionBar hosts the custom view.
        actionBar.setCustomView(viewAction, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Toolbar parent = (Toolbar) viewAction.getParent();
        // Zero insets let the custom layout span the whole toolbar width instead of starting after
        // the default inset.
        parent.setContentInsetsAbsolute(0, 0);
        // search() reads the static viewAction, so it has to run after the inflate above.
        search();
        imgMenuAction = (ImageView) viewAction.findViewById(R.id.imgMenuAction);
        imgBackAction = (ImageView) viewAction.findViewById(R.id.imgBackAction);
        imgSearchActionGray = (ImageView) viewAction.findViewById(R.id.imgSearchActionGray);
        imgShoppingCartActionGray = (ImageView) viewAction.findViewById(R.id.imgShoppingCartActionGray);
        txtTitleAction = (TextView) viewAction.findViewById(R.id.txtTitleAction);
        imgLogoAction = (ImageView) viewAction.findViewById(R.id.imgLogoAction);
        imgSearchAction = (ImageView) viewAction.findViewById(R.id.imgSearchAction);
        imgBackActionGray = (ImageView) viewAction.findViewById(R.id.imgBackActionGray);
        imgShoppingCartAction = (ImageView) viewAction.findViewById(R.id.imgShoppingCartAction);
        badge = new BadgeView(G.context, imgShoppingCartAction);

        // Gray variants start hidden; only the single-item screen later builds a badge on the gray
        // cart.
        imgSearchActionGray.setVisibility(View.GONE);
        imgShoppingCartActionGray.setVisibility(View.GONE);
        imgBackActionGray.setVisibility(View.GONE);

        String app_name = G.context.getResources().getString(R.string.app_name);
        // Screen roles are detected by comparing the activity title with string resources, so
        // changing a title resource changes which branch runs.
        if (activity.getTitle().equals(G.context.getResources().getString(R.string.search))) {
            imgSearchAction.setVisibility(View.GONE);
        }
        // On the single-item screen a second badge is built on the gray cart icon and filled from
        // the current count.
        if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_single))) {
            badgeGray = new BadgeView(G.context, imgShoppingCartActionGray);
            SetBadgeGray();
        }

        if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_shopping_cart)) ||
                activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_information_transferee))) {
        } else if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_choose_payment))) {
        }

        // The main screen, whose title equals app_name, shows the logo without title or back. The
        // blog posts screen shows its title and the menu without back. Every other screen shows
        // its title and back and hides the menu.
        if (activity.getTitle().equals(app_name)) {
            txtTitleAction.setVisibility(View.GONE);
            imgBackAction.setVisibility(View.GONE);
            imgLogoAction.setVisibility(View.VISIBLE);
        } else {
            if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_blog_posts))) {
                txtTitleAction.setVisibility(View.VISIBLE);
                imgLogoAction.setVisibility(View.GONE);
                imgBackAction.setVisibility(View.GONE);
                imgMenuAction.setVisibility(View.VISIBLE);
                txtTitleAction.setText(activity.getTitle());
            } else {
                imgLogoAction.setVisibility(View.GONE);
                imgMenuAction.setVisibility(View.GONE);
                imgBackAction.setVisibility(View.VISIBLE);
                txtTitleAction.setVisibility(View.VISIBLE);
                txtTitleAction.setText(activity.getTitle());
            }
        }

        // SetBadge runs before the order and blog checks below, which may hide the badge again
        // after it is shown.
        SetBadge();

        // With ordering disabled, both cart icons and the badge are hidden; badgeGray is touched
        // only on the single-item screen, the one case where it was created above.
        if (!MySettings.enableOrder) {
            imgShoppingCartAction.setVisibility(View.GONE);
            imgShoppingCartActionGray.setVisibility(View.GONE);
            if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_single))) {
                badgeGray.setVisibility(View.GONE);
            }
            badge.setVisibility(View.GONE);
        }

        // This overrides the search-screen rule above: with showSearch true, the search icon
        // reappears even on the search screen.
        if (MySettings.showSearch) {
            imgSearchAction.setVisibility(View.VISIBLE);
        } else {
            imgSearchAction.setVisibility(View.GONE);
        }

        // Blog mode runs after the showSearch check and wins over it: search stays visible only on
        // the articles screen, where it opens the in-bar search view.
        if (isBlog) {
            imgShoppingCartAction.setVisibility(View.GONE);
            imgShoppingCartActionGray.setVisibility(View.GONE);
            if (activity.getTitle().equals(G.context.getResources().getString(R.string.articles))) {
                imgSearchAction.setVisibility(View.VISIBLE);
                imgSearchActionGray.setVisibility(View.GONE);
            } else {
                imgSearchAction.setVisibility(View.GONE);
            }
            badge.hide();
        }

        // Listeners are attached only after every view reference above is assigned.
        SetOnClick();

        new SetLogo();

        // Applied last, so an unauthenticated user on a login-required app sees neither search nor
        // cart, whatever the earlier checks chose.
        if (!MySettings.isAuthenticated) {
            if(MySettings.loginRequired) {
                imgSearchAction.setVisibility(View.GONE);
                imgShoppingCartAction.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Wires the MaterialSearchView inside the current bar. Each text change filters
     * BlogPostsActivity.adapter when it exists. Submit returns false, leaving the search view's
     * own submit handling in place.
     */
    public static void search() {
        searchView = (MaterialSearchView) viewAction.findViewById(R.id.search_view);

        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);

        searchView.setHintTextColor(G.context.getResources().getColor(R.color.caption_color_dark));
        searchView.setHint(G.context.getResources().getString(R.string.search));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (BlogPostsActivity.adapter != null)
                    BlogPostsActivity.adapter.filter(newText);
                return true;
            }
        });
    }

    /**
     * The four handlers read activity, isBlog, mNav and drawerLayout at click time, not when they
     * are attached.
     */
    private void SetOnClick() {
        imgMenuAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBlog) {
                    mNav.toggleRightDrawer();
                } else {
                    if (drawerLayout != null) {
                        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                            drawerLayout.closeDrawers();
                        else
                            drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            }
        });

        // Back is resolved in order: the profile screen first, then the purchase result screen,
        // then messages, and a plain finish for all other screens.
        imgBackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (activity instanceof ProfileActivity) {
                    // The profile screen blocks leaving while depotId is 0 and both depot settings
                    // are on. Otherwise dep decides: null finishes the screen, "0" starts
                    // HomeActivity without finishing it, and any other value does nothing.
                    if (ProfileActivity.depotId == 0 && MySettings.DepotInProfile && MySettings.SelectDepot) {
                        ShowMessage.show(activity.getResources().getString(R.string.depotReq));
                    } else {
                        Log.d("sdfdf", "onBackPressed: " + ProfileActivity.dep);
                        if (ProfileActivity.dep == null) {
                            activity.finish();
                        } else if (ProfileActivity.dep.equals("0")) {
                            Log.d("sdfdf", "onBackPressed: sdfsd");
                            Intent i = new Intent(activity, HomeActivity.class);
                            activity.startActivity(i);
                        }
                    }
                } else if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_result_buy))) {
                    // CLEAR_TOP clears the activities stacked above an existing HomeActivity in
                    // the task instead of adding another copy on top.
                    Intent intent = new Intent(G.context, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else if(activity instanceof MessagesActivity){
                    // Messages goes to WelcomeActivity when login is required but missing.
                    // Otherwise it goes to HomeActivity or SplashScreenActivity as
                    // G.isActivityFound selects, and it finishes itself in both cases.
                    if(MySettings.loginRequired && !MySettings.isAuthenticated){
                        Intent intent = new Intent(G.context, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }else {
                        Intent intent = new Intent(G.context, G.isActivityFound ? HomeActivity.class : SplashScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_blog_list))) {
                    activity.finish();
                } else {
                    activity.finish();
                }
            }
        });

        // Outside blog mode, search opens SearchActivity; in blog mode it expands the static
        // searchView of the current bar.
        imgSearchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBlog) {
                    Intent intent = new Intent(G.context, SearchActivity.class);
                    activity.startActivity(intent);
                } else {
                    searchView.showSearch(true);
                }
            }
        });

        imgShoppingCartAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SharedPanel.ReadStateLogin() runs before the title checks. The cart, transferee
                // and payment screens then ignore the click, so the cart is not opened on top of
                // itself or those screens.
                SharedPanel.ReadStateLogin();
                if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_shopping_cart)) ||
                        activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_information_transferee)) ||
                        activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_choose_payment))) {
                } else {
                    Intent intent = new Intent(G.context, ShoppingCartActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Styles the badge and shows G.iBadge after G.initBadge() runs. For example, a count of 3 sets
     * the text "3" and shows it, unless the user is unauthenticated and login is required, in
     * which case it stays hidden. A count of 0 or below hides the badge, sets "0" and resets
     * G.iBadge to 0.
     */
    public static void SetBadge() {
        badge.setMaxHeight(38);
        badge.setMaxWidth(38);
        badge.setTextSize(11);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(G.context.getResources().getColor(R.color.background_action_bar));
        badge.setBackgroundResource(R.drawable.circle);
        G.initBadge();
        if (G.iBadge >= 1) {
            badge.setText("" + G.iBadge);
            if (!MySettings.isAuthenticated && MySettings.loginRequired)
                badge.hide();
            else
                badge.show();
        } else {
            badge.hide();
            badge.setText("0");
            G.iBadge = 0;
        }
    }

    /**
     * Follows the same rules as SetBadge but for badgeGray. It reads G.iBadge as it stands,
     * without calling G.initBadge(), and badgeGray must already exist.
     */
    public static void SetBadgeGray() {
        badgeGray.setMaxHeight(38);
        badgeGray.setMaxWidth(38);
        badgeGray.setTextSize(11);
        badgeGray.setGravity(Gravity.CENTER);
        badgeGray.setTextColor(G.context.getResources().getColor(R.color.background_action_bar));
        badgeGray.setBackgroundResource(R.drawable.circle);
        if (G.iBadge >= 1) {
            badgeGray.setText("" + G.iBadge);
            if (!MySettings.isAuthenticated && MySettings.loginRequired)
                badgeGray.hide();
            else
                badgeGray.show();
        } else {
            badgeGray.hide();
            badgeGray.setText("0");
            G.iBadge = 0;
        }
    }

    public static void ShowBadge() {
        badge.show();
    }

    public static void HideBadge() {
        badge.hide();
    }

    /**
     * Returns the text last set by SetBadge, for example "0" after an empty count.
     */
    public static String GetBadgeText() {
        return badge.getText().toString();
    }

    /**
     * Fades in an image the first time its URI finishes loading. The static synchronized list is
     * shared by every listener, so each URI fades only once while the process lives, and later
     * loads show without animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
}
