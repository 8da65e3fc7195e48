/*
 * Cart line item identifying one stock combination of a product (size, colour, distribution
 * company, depot) with its count, price and display names. getJSONObject and SetFields convert it
 * to and from a JSON object using the same keys, so a pin can be stored and restored. guid is not
 * among those keys.
 */
package ir.eltevan.app.chidane.Models;

import ir.eltevan.app.chidane.helper.Utils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProductPin {
    public long ProductId;
    public long SizeId;
    public long ColorId;
    public long DepotId;
    public long DistributionId;
    public String SizeName;
    public int MaxCount;

    public String ProductName;
    public String Description;
    public String PicLink;
    public String CompanyName;
    public String DepotName;
    public String ColorName;
    public String ColorCode;
    public String ColorPic;
    public int Count;
    public String guid;
    public double Price;

    /**
     * Every instance gets a fresh random guid, including ones later filled by SetFields.
     */
    public OrderProductPin() {
        this.guid = UUID.randomUUID().toString();
    }

    /**
     * Argument order is product, size, colour, company, depot; companyId is stored as
     * DistributionId.
     */
    public OrderProductPin(long productId, long sizeid, long colorId, long companyId, long depotId) {
        this.ProductId = productId;
        this.SizeId = sizeid;
        this.ColorId = colorId;
        this.DepotId = depotId;
        this.DistributionId = companyId;
        this.guid = UUID.randomUUID().toString();
    }

    public JSONObject getJSONObject() {
        JSONObject result = new JSONObject();
        // On Android's org.json a null string field removes its key, so null names are simply
        // absent. A JSONException, for example from a NaN Price, is printed and the partly filled
        // object is still returned.
        try {
            result.put("ProductId", ProductId);
            result.put("SizeId", SizeId);
            result.put("ColorId", ColorId);
            result.put("DistributionId", DistributionId);
            result.put("DepotId", DepotId);
            result.put("Count", Count);
            result.put("SizeName", SizeName);
            result.put("CompanyName", CompanyName);
            result.put("ColorName", ColorName);
            result.put("DepotName", DepotName);
            result.put("ColorPic", ColorPic);
            result.put("ColorCode", ColorCode);
            result.put("MaxCount", MaxCount);
            result.put("ProductName", ProductName);
            result.put("Price", Price);
            result.put("Description",Description);
            result.put("PicLink",PicLink);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void SetFields(JSONObject obj1) throws JSONException {

        // Missing numeric keys default to 0, so an absent ProductId or DepotId yields 0 rather
        // than an error.
        SizeId = obj1.optLong("SizeId",0l);
        ProductId = obj1.optLong("ProductId",0l);
        ColorId = obj1.optLong("ColorId",0l);
        DepotId = obj1.optLong("DepotId",0l);
        DistributionId = obj1.optLong("DistributionId",0l);
        Count = obj1.optInt("Count",0);
        MaxCount =  obj1.optInt("MaxCount",0);
        SizeName = Utils.optString(obj1, "SizeName");
        DepotName =Utils.optString(obj1, "DepotName");
        ColorName =Utils.optString(obj1, "ColorName");
        ColorCode = Utils.optString(obj1, "ColorCode");
        ColorPic = Utils.optString(obj1, "ColorPic");
        CompanyName = Utils.optString(obj1, "CompanyName");
        ProductName = Utils.optString(obj1, "ProductName");
        Price = obj1.optDouble("Price",0D);
        Description = Utils.optString(obj1, "Description");
        PicLink = Utils.optString(obj1,"PicLink");
    }
}
