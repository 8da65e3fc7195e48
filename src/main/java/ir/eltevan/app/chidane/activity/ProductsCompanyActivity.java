/*
 * Lists the products of one company, chosen by the IdParentProduct and Title extras, and adds
 * every product with a positive count to the shared cart G.Pins. CompanyService.getProducts fills
 * prs asynchronously and hands the same list to ProductCompanyAdapter, and the add-to-cart button
 * reads each item's count from the objects in prs. A product already in the cart updates its pin
 * from SizeViewModel.GetPin; any other product becomes a new pin. The cart is saved and the badge
 * refreshed only when at least one item counted.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.Models.PrCompany;
import ir.eltevan.app.chidane.Models.SizeViewModel;
import ir.eltevan.app.chidane.adapter.ProductCompanyAdapter;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.CompanyService;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class ProductsCompanyActivity extends BaseAppCompactActivity {
    RecyclerView recyclerView;
    TextView tvRes;
    String companyName;
    LinearLayout addToCart;
    private ArrayList<PrCompany> prs;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(this, actionBar, null);
        // The title is the prlabel string followed by companyName, which onCreate has already read
        // from the extras.
        SetActionBar.txtTitleAction.setText(getResources().getString(R.string.prlabel) + this.companyName);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_products);


        tvRes = (TextView) findViewById(R.id.nores);
        recyclerView = (RecyclerView) findViewById(R.id.lstCompanies);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing extra. companyId is final so the click listener
        // below can capture it.
        final long companyId = bundle.getLong("IdParentProduct");
        companyName = bundle.getString("Title");

        // Both service callbacks close this progress.
        CustomProgress progress = new CustomProgress(this);
        CompanyService service = new CompanyService(null);
        service.getProducts(companyId, new ApiHandler<ArrayList<PrCompany>>() {
            @Override
            public void handle(ArrayList<PrCompany> model) {
                prs = model;
                // An empty result shows the no-results text, but the adapter is still set.
                if (prs.size()==0)
                    tvRes.setVisibility(View.VISIBLE);

                recyclerView.setAdapter(new ProductCompanyAdapter(getApplicationContext(), model));
                CustomProgress.Stop();
            }

            @Override
            public void handleError(int statusCode) {
                CustomProgress.Stop();
                ShowMessage.show(getString(R.string.fail_service));
            }
        });

        addToCart = (LinearLayout) findViewById(R.id.addToCart);
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // G.CompanyId is set on every tap, even when prs has not arrived yet.
                G.CompanyId = companyId;
                int count = 0;
                // prs stays null until the service answers, so a tap before then does nothing.
                if( prs == null )
                    return;
                for( PrCompany item : prs ){
                    // Only items with a positive count are added. count tallies matching items,
                    // not their quantities.
                    if( item.count > 0 ){
                        OrderProductPin pin = SizeViewModel.GetPin(item.id);
                        if( pin!=null ){
                            // An existing pin takes the new quantity instead of adding to it: a
                            // pin at 2 with the item at 3 ends at 3.
                            pin.Count = item.count;
                            pin.MaxCount = item.maxCount;
                            count++;
                        }else{
                            // A new pin gets the item id and companyId with its other three ids at
                            // 0, and copies the item's display fields and price.
                            pin = new OrderProductPin(item.id,0L,0L,companyId,0L);
                            pin.Count = item.count;
                            pin.ProductName = item.name;
                            pin.PicLink = item.picLink;
                            pin.CompanyName = companyName;
                            pin.Description = item.Desc;
                            pin.MaxCount = item.maxCount;
                            pin.Price = item.price;

                            count++;
                            G.Pins.add(pin);
                        }
                    }
                }

                // The badge shows the number of pins in the cart, not the sum of their counts.
                if( count > 0 ){
                    SharedPanel.writePins();
                    SingleProductActivity.HandleBadge(G.Pins.size());
                    ShowMessage.show("به سبد خرید اضافه شد.");
                }
            }
        });
    }
}
