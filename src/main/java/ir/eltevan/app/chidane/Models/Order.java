/*
 * Order being placed: receiver and address details, status, totals, delivery and region ids, and
 * its line items as OrderProductPin entries.
 */
package ir.eltevan.app.chidane.Models;

import java.util.ArrayList;

public class Order {
    public String ReceiverName;
    public String Mobile;
    public String Phone;
    public String Address;
    public String Description;
    public String Longitude;
    public String Latitude;
    public String PostalCode;
    public String Code;
    public int Status;
    public double TotalPrice;
    public double TotalPay;
    public long DeliveryId;
    public int CityId;
    public int ProvinceId;

    public ArrayList<OrderProductPin> Pins;

    /**
     * Pins starts empty so items can be added right away.
     */
    public Order() {
        Pins = new ArrayList<>();
    }
}
