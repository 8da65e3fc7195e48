package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.eltevan.app.chidane.custom.BaseActivity;
import ir.eltevan.app.chidane.getjson.GetMallInfo;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MallShoppingCartIO;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SettingsMall;
import ir.eltevan.app.chidane.library.Urls;

import www.photonsec.ir.R;

/**
 * Mall launcher: GetMallInfo fills the splash (GetSplashMall) and opens MallMainActivity.
 */
public class MallSplashScreenActivity extends BaseActivity {
    /**
     * Static, so these outlive this instance until the next onCreate overwrites them.
     */
    public static ViewGroup lnrMainSplash;
    public static ImageView imgSplashScreenMall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_splash_screen);
        G.currentActivity = this;
        // The mall runs under its own id and folders, as its drawer entries do.
        Urls.SHOP_ID = Urls.SHOP_ID_MALL;
        // Comes after the SHOP_ID switch, so G's setup runs with the mall id already in place.
        new G();
        // The mall cart and notifications read MySettings.isMall.
        MySettings.isMall = SettingsMall.isMall;
        // The badge count is read at launch, before the cart screen is ever opened.
        G.iBadgeMall = new MallShoppingCartIO(G.context).count();

        lnrMainSplash = (ViewGroup) findViewById(R.id.lnrMainSplash);
        imgSplashScreenMall = (ImageView) findViewById(R.id.imgSplashScreenMall);
        new GetMallInfo();
    }
}
