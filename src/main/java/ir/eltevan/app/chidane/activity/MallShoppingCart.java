/*
 * Lists the mall cart read from MallShoppingCartIO as one flat list, where each shop's header row
 * comes before its product rows. load reloads the list, refreshes the adapter, switches the
 * empty-cart text and updates the mall badge count in G. Product rows can be deleted, which
 * reloads the list and redraws the badge, or tapped to open that product under its shop's id. The
 * adapter reads the items field on every call, so a new list set by load takes effect after
 * notifyDataSetChanged.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MallShoppingCartIO;
import ir.eltevan.app.chidane.library.SetActionBarMall;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMallShoppingCart;

import java.util.ArrayList;

import www.photonsec.ir.R;

/**
 * The mall cart (mall.db): a header row per shop (type 0) followed by its products (type 1).
 */
public class MallShoppingCart extends BaseAppCompactActivity {

    MallShoppingCartIO io;
    /**
     * load replaces this list as a whole rather than editing it in place, which is why the adapter
     * reads the field each time instead of keeping its own reference.
     */
    ArrayList<ItemMallShoppingCart> items = new ArrayList<>();
    ListView lstMallShoppingCart;
    TextView txtEmptyMallShoppingCart;
    /**
     * Created with the activity instance, before onCreate attaches it to the list view.
     */
    CartAdapter adapter = new CartAdapter();

    @Override
    protected void onResume() {
        G.currentActivity = this;
        new SetActionBarMall(this, getSupportActionBar(), null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_shopping_cart);
        G.currentActivity = this;
        io = new MallShoppingCartIO(G.context);
        lstMallShoppingCart = (ListView) findViewById(R.id.lstMallShoppingCart);
        txtEmptyMallShoppingCart = (TextView) findViewById(R.id.txtEmptyMallShoppingCart);
        lstMallShoppingCart.setAdapter(adapter);
        load();
    }

    /**
     * Called on create and after every delete. G.iBadgeMall comes from io.count(), not from
     * items.size(), which also counts the shop header rows.
     */
    private void load() {
        items = io.getAllMallShoppingCart();
        adapter.notifyDataSetChanged();
        txtEmptyMallShoppingCart.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        G.iBadgeMall = io.count();
    }

    class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_mall_shopping_cart, parent, false);
            }
            final ItemMallShoppingCart item = items.get(position);
            TextView txtShopMallCart = (TextView) view.findViewById(R.id.txtShopMallCart);
            View lnrProductMallCart = view.findViewById(R.id.lnrProductMallCart);
            // Header rows drop their click listener, because a recycled product row would
            // otherwise keep opening a product when tapped.
            if (item.type == 0) {
                txtShopMallCart.setVisibility(View.VISIBLE);
                lnrProductMallCart.setVisibility(View.GONE);
                txtShopMallCart.setText(item.name);
                view.setOnClickListener(null);
                return view;
            }
            // The shop name is on the header row above the product.
            int header = position;
            // Steps back to the nearest type-0 row, which requires a header to come before every
            // product. With types [0,1,0,1], position 3 stops at header 2.
            while (items.get(header).type != 0) {
                header--;
            }
            final String shopName = items.get(header).name;
            txtShopMallCart.setVisibility(View.GONE);
            lnrProductMallCart.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtNameMallCart)).setText(item.name);
            ((TextView) view.findViewById(R.id.txtPriceMallCart)).setText(G.setNumberDecimal(item.price) + " " + Utils.currencyUnit());
            ImageLoader.getInstance().displayImage(item.pic_link, (ImageView) view.findViewById(R.id.imgMallCart), G.options);
            view.findViewById(R.id.imgDeleteMallCart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete, then load, then SetBadge: the list and G.iBadgeMall are refreshed
                    // before the badge is redrawn.
                    io.deleteMallShoppingCart(item.id);
                    load();
                    SetActionBarMall.SetBadge();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the global shop id to the product's shop before the product screen
                    // opens.
                    Urls.SHOP_ID = item.shopid;
                    Intent intent = new Intent(G.context, SingleProductActivity.class);
                    intent.putExtra("IdProduct", item.id_product);
                    intent.putExtra("Type", 6);
                    intent.putExtra("ShopId", item.shopid);
                    intent.putExtra("ShopName", shopName);
                    intent.putExtra("Forbid", true);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
