/*
 * Pairs an Order with its Payment; the constructor creates both so neither starts null.
 */
package ir.eltevan.app.chidane.Models;

import com.loopj.android.http.RequestParams;

public class OrderPayment {
    public Order Order;
    public Payment Payment;

    public OrderPayment() {
        Order = new Order();
        Payment = new Payment();
    }

    /**
     * Returns a new RequestParams with no entries.
     */
    public RequestParams GetParams() throws IllegalAccessException, InstantiationException {
        RequestParams params = new RequestParams();
        return params;

    }
}
