/*
 * Keeps the mall shopping cart in a local SQLite table, mall_shoppingcart_io in mall.db at schema
 * version 1. Each row is one product with its shop id and name, price, picture and type. Rows are
 * added, changed and removed by their numeric id, and the row count can be read two ways.
 * getAllMallShoppingCart turns the table into a flat list: one header item per distinct shop, with
 * type 0, followed by that shop's products, with type 1.
 */
package ir.eltevan.app.chidane.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.eltevan.app.chidane.service.ItemMallShoppingCart;

import java.util.ArrayList;

public class MallShoppingCartIO extends SQLiteOpenHelper {
    /**
     * The column constants must match the names in the create statement in onCreate, because the
     * cursor reads look up columns by these strings.
     */
    public static final String DATABASE_NAME = "mall.db";
    public static final String CONTACTS_TABLE_NAME = "mall_shoppingcart_io";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ID_PRODUCT = "id_product";
    public static final String CONTACTS_COLUMN_PRICE = "price";
    public static final String CONTACTS_COLUMN_SHOPID = "shopid";
    public static final String CONTACTS_COLUMN_SHOPNAME = "shopname";
    public static final String CONTACTS_COLUMN_PIC = "pic";
    public static final String CONTACTS_COLUMN_TYPE = "type";
    public static final String CONTACTS_COLUMN_NAME = "name";


    public MallShoppingCartIO(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it for any insert that leaves it out, as
        // insert below does.
        db.execSQL(
                "create table mall_shoppingcart_io (id integer primary key,id_product integer, name text,pic text,shopid text,shopname text,price double,type integer)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every cart row is lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS mall_shoppingcart_io");
        onCreate(db);
    }

    /**
     * The argument order here differs from updateMallShoppingCart. The result is always true; the
     * row id that db.insert returns is not passed on.
     */
    public boolean insert(Integer id_product, String name, String shopid,String shopname, String pic, Double price, int type)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_product", id_product);
        contentValues.put("name", name);
        contentValues.put("shopid", shopid);
        contentValues.put("price", price);
        contentValues.put("type", type);
        contentValues.put("pic", pic);
        contentValues.put("shopname",shopname);
        db.insert("mall_shoppingcart_io", null, contentValues);
        return true;
    }
    /**
     * The caller owns the returned cursor: it starts before the first row and must be moved and
     * then closed by the caller. Because id is an int, the concatenated SQL holds only a number.
     */
    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CONTACTS_TABLE_NAME + " where id=" + id + "", null);
        return res;
    }
    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }
    public boolean updateMallShoppingCart(Integer id, Integer id_product, String name, String pic, String shopname, String shopid, Double price, int type)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_product", id_product);
        contentValues.put("name", name);
        contentValues.put("shopid", shopid);
        contentValues.put("price", price);
        contentValues.put("type", type);
        contentValues.put("pic", pic);
        contentValues.put("shopname", shopname);
        db.update("mall_shoppingcart_io", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Returns how many rows were deleted, which is 0 when no row has that id.
     */
    public Integer deleteMallShoppingCart(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("mall_shoppingcart_io",
                "id = ? ",
                new String[]{Integer.toString(id)});
    }

    public ArrayList<ItemMallShoppingCart> getAllMallShoppingCart()
    {
        ArrayList<ItemMallShoppingCart> array_list = new ArrayList<ItemMallShoppingCart>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Distinct applies to the (shopid, shopname) pair, so one shop id stored under two names
        // yields two headers, each followed by all rows with that shop id.
        Cursor res = db.rawQuery("select distinct shopid,shopname from " + CONTACTS_TABLE_NAME, null);
        res.moveToFirst();

        while (res.isAfterLast() == false){
            ItemMallShoppingCart shopHeader = new ItemMallShoppingCart();

            // Example: rows A/apple, A/pear and B/milk give header A, apple, pear, header B, milk.
            // An empty table gives an empty list.
            Cursor res1 = db.rawQuery("select * from " + CONTACTS_TABLE_NAME + " where shopid=?",
                    new String[]{String.valueOf(res.getString(res.getColumnIndex(CONTACTS_COLUMN_SHOPID)))});
            res1.moveToFirst();

            shopHeader.name = res.getString(res.getColumnIndex(CONTACTS_COLUMN_SHOPNAME));
            shopHeader.shopid = res.getString(res.getColumnIndex(CONTACTS_COLUMN_SHOPID));
            shopHeader.type = 0;
            array_list.add(shopHeader);

            while (res1.isAfterLast() == false){
                ItemMallShoppingCart product = new ItemMallShoppingCart();
                product.id = res1.getInt(res1.getColumnIndex(CONTACTS_COLUMN_ID));
                product.name = res1.getString(res1.getColumnIndex(CONTACTS_COLUMN_NAME));
                product.shopid = res1.getString(res1.getColumnIndex(CONTACTS_COLUMN_SHOPID));
                product.price = res1.getDouble(res1.getColumnIndex(CONTACTS_COLUMN_PRICE));
                product.pic_link = res1.getString(res1.getColumnIndex(CONTACTS_COLUMN_PIC));
                product.id_product =res1.getInt(res1.getColumnIndex(CONTACTS_COLUMN_ID_PRODUCT));
                product.type = 1;
                array_list.add(product);

                res1.moveToNext();
            }

            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Gives the same number as numberOfRows, but finds it by loading every row into a cursor and
     * counting them.
     */
    public int count()
    {
        String countQuery = "SELECT  * FROM "+CONTACTS_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
}
