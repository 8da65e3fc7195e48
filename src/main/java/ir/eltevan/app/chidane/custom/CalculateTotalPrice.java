/*
 * Recomputes the shopping cart totals from G.Pins and writes them both to InfoBuy static fields
 * and straight into ShoppingCartActivity's static views, so those views must exist before
 * construction. Only entries with MaxCount above zero count, and each adds Price × Count to the
 * running pre-discount subtotal. The automatic and code discounts are each either a fixed amount
 * already in InfoBuy, when the matching IsAmount flag is set, or a percentage of the subtotal that
 * is recomputed on every counted item, so the last one reflects the full subtotal.
 */
package ir.eltevan.app.chidane.custom;

import android.view.View;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;

public class CalculateTotalPrice {
    public CalculateTotalPrice() {
        double TotalPrice = 0;
        double TotalPriceW = 0;
        OrderProductPin vCart;
        for (int i = 0; i < G.Pins.size(); i++) {
            vCart = G.Pins.get(i);
            if (vCart.MaxCount > 0) {
                TotalPriceW += vCart.Price * vCart.Count;
                if (InfoBuy.isValidDisCountAuto) {
                    if (!ShoppingCartActivity.IsAmountAuto)
                        InfoBuy.Discount_PRICE_AUTO = (InfoBuy.percentDiscountAuto * TotalPriceW) / 100;
                    TotalPrice = TotalPriceW - InfoBuy.Discount_PRICE_AUTO;
                    ShoppingCartActivity.txtOffPriceShoppingCart.setText(G.setNumberDecimal(InfoBuy.Discount_PRICE_AUTO) + " " + Utils.currencyUnit());
                }
                if (InfoBuy.isValidDisCountCode) {
                    if (!ShoppingCartActivity.IsAmountCode)
                        InfoBuy.Discount_PRICE_CODE = (InfoBuy.percentDiscountCode * TotalPriceW) / 100;
                    TotalPrice = TotalPriceW - InfoBuy.Discount_PRICE_CODE;
                    ShoppingCartActivity.txtOffPriceShoppingCart.setText(G.setNumberDecimal(InfoBuy.Discount_PRICE_CODE) + " " + Utils.currencyUnit());
                }
                // With both discounts valid, both are subtracted and the label shows their sum,
                // replacing the single-discount text set above.
                if (InfoBuy.isValidDisCountAuto & InfoBuy.isValidDisCountCode) {
                    TotalPrice = TotalPriceW - InfoBuy.Discount_PRICE_CODE - InfoBuy.Discount_PRICE_AUTO;
                    double sumDiscount = InfoBuy.Discount_PRICE_AUTO + InfoBuy.Discount_PRICE_CODE;
                    ShoppingCartActivity.txtOffPriceShoppingCart.setText(G.setNumberDecimal(sumDiscount) + " " + Utils.currencyUnit());
                } else if (!InfoBuy.isValidDisCountAuto & !InfoBuy.isValidDisCountCode) {
                    // With no valid discount, the discount and final-price rows are hidden.
                    ShoppingCartActivity.lnrFinalPriceShoppingCart.setVisibility(View.GONE);
                    ShoppingCartActivity.lnrOffPriceShoppingCart.setVisibility(View.GONE);
                    TotalPrice += vCart.Price * vCart.Count;
                }

            }
        }
        InfoBuy.TOTAL_PRICE_FINAL = TotalPriceW;
        InfoBuy.TOTAL_PRICE_WITHOUT_DISCOUNT = TotalPriceW;
        InfoBuy.TOTAL_PRICE = TotalPrice;
        ShoppingCartActivity.txtFinalPriceShoppingCart.setText(G.setNumberDecimal(TotalPrice) + " " + Utils.currencyUnit());
        ShoppingCartActivity.txtTotalPriceShoppingCart.setText(G.setNumberDecimal(TotalPriceW) + " " + Utils.currencyUnit());
        ShoppingCartActivity.totalPrice = TotalPrice;
    }
}
