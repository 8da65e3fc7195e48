/*
 * Builds the mall section's custom action bar. It inflates the bar layout that matches the stored
 * text direction and installs it as the ActionBar's custom view with no elevation. It shows the
 * logo on the mall main screen, or the title and back icon elsewhere. The cart icon follows
 * SettingsMall.enableOrder, and its badge shows the count from MallShoppingCartIO, stored in
 * G.iBadgeMall. The view fields and badge are static and separate from SetActionBar's, so the
 * static SetBadge() refreshes whichever mall bar was built last.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.readystatesoftware.viewbadger.BadgeView;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.MallSearchActivity;
import ir.eltevan.app.chidane.activity.MallShoppingCart;
import ir.eltevan.app.chidane.getjson.SetLogoMall;

import www.photonsec.ir.R;

public class SetActionBarMall {

    private ActionBar actionBar;
    private DrawerLayout drawerLayout;
    private View viewAction;
    private int gravity = Gravity.RIGHT;
    private DisplayImageOptions options;
    public static TextView txtTitleAction;
    private ImageView imgMenuAction;
    public static ImageView imgBackAction, imgLogoAction, imgSearchAction,
            imgShoppingCartAction, imgSearchActionGray, imgShoppingCartActionGray, imgBackActionGray = null;

    private Activity activity;
    /**
     * Attached to the cart icon in initialize(); SetBadge dereferences it, so a constructor must
     * have run first.
     */
    public static BadgeView badge = null;
    public static BadgeView badgeGray = null;

    /**
     * A null drawerLayout makes the menu click do nothing; the background color is set inside
     * initialize().
     */
    public SetActionBarMall(Activity activity, ActionBar actionBar, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.drawerLayout = drawerLayout;

        initialize();
    }

    private void initialize() {
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        if (SharedPanel.ReadLeftToRight()) {
            viewAction = G.inflater.inflate(R.layout.action_bar_en, null, false);
            gravity = Gravity.START;
        } else {
            viewAction = G.inflater.inflate(R.layout.action_bar, null, false);
            gravity = Gravity.RIGHT;
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Attaching the custom view first gives it the Toolbar parent cast below, and the zero
        // insets then let the layout fill the full toolbar width.
        actionBar.setCustomView(viewAction, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero elevation removes the bar's shadow.
        actionBar.setElevation(0);

        Toolbar parent = (Toolbar) viewAction.getParent();
        parent.setContentInsetsAbsolute(0, 0);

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

        // The gray icons are always hidden in the mall bar; only the standard ones are used.
        imgSearchActionGray.setVisibility(View.GONE);
        imgShoppingCartActionGray.setVisibility(View.GONE);
        imgBackActionGray.setVisibility(View.GONE);

        String app_name = G.context.getResources().getString(R.string.title_activity_mall_main);
        // The mall main screen is detected by its title and shows only the logo. Every other mall
        // screen shows its title and a back icon and hides the menu.
        if (activity.getTitle().equals(app_name)) {
            txtTitleAction.setVisibility(View.GONE);
            imgBackAction.setVisibility(View.GONE);
            imgLogoAction.setVisibility(View.VISIBLE);
        } else {
            imgLogoAction.setVisibility(View.GONE);
            imgMenuAction.setVisibility(View.GONE);
            imgBackAction.setVisibility(View.VISIBLE);
            txtTitleAction.setVisibility(View.VISIBLE);
            txtTitleAction.setText(activity.getTitle());
        }

        imgShoppingCartAction.setVisibility(SettingsMall.enableOrder ? View.VISIBLE : View.GONE);

        actionBar.setBackgroundDrawable(new ColorDrawable(G.context.getResources().getColor(R.color.background_action_bar)));
        SetOnClick();
        // The cart count must be stored in G.iBadgeMall before SetBadge, which reads it. To
        // refresh the badge later, update G.iBadgeMall and call SetBadge again.
        G.iBadgeMall = new MallShoppingCartIO(G.context).count();
        SetBadge();
        new SetLogoMall();
    }

    private void SetOnClick() {
        imgMenuAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout != null) {
                    // Uses gravity chosen from the layout direction, so the drawer opens on the
                    // start side in LTR layouts and on the right otherwise.
                    if (drawerLayout.isDrawerOpen(gravity))
                        drawerLayout.closeDrawers();
                    else
                        drawerLayout.openDrawer(gravity);
                }
            }
        });

        // Back from the purchase result screen goes to HomeActivity with CLEAR_TOP; any other mall
        // screen just finishes.
        imgBackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.getTitle().equals(G.context.getResources().getString(R.string.title_activity_result_buy))) {
                    Intent intent = new Intent(G.context, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    activity.finish();
                }
            }
        });

        imgSearchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.context, MallSearchActivity.class);
                activity.startActivity(intent);
            }
        });

        // The cart opens from every mall screen; unlike SetActionBar, no screen title suppresses
        // this click.
        imgShoppingCartAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPanel.ReadStateLogin();
                Intent intent = new Intent(G.context, MallShoppingCart.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Shows G.iBadgeMall with no login check. For example, 2 sets the text "2" and shows the
     * badge, while 0 or a negative count hides it, sets "0" and stores 0 back.
     */
    public static void SetBadge() {
        badge.setMaxHeight(38);
        badge.setMaxWidth(38);
        badge.setTextSize(11);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(G.context.getResources().getColor(R.color.background_action_bar));
        badge.setBackgroundResource(R.drawable.circle);

        if (G.iBadgeMall >= 1) {
            badge.setText("" + G.iBadgeMall);
            badge.show();
        } else {
            badge.hide();
            badge.setText("0");
            G.iBadgeMall = 0;
        }
    }
}
