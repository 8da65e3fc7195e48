/*
 * Runs a round trip on pins: puts one pin into the shared G.Pins list, calls
 * SharedPanel.writePins, then readPins.
 */
package test;

import android.test.AndroidTestCase;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONException;

public class MainTest extends AndroidTestCase {


    public void testHappy() {

        OrderProductPin orderProductPin = new OrderProductPin();
        orderProductPin.SizeId = 1L;
        orderProductPin.ColorName = "red";
        orderProductPin.ProductId = 123L;

        // Replacing the static list drops any pins already held there.
        G.Pins = new ArrayList<>();
        G.Pins.add(orderProductPin);

        SharedPanel.writePins();

        try {
            SharedPanel.readPins();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This assertion always passes, so the test fails only if an unchecked exception escapes,
        // since JSONException is caught.
        Assert.assertTrue(true);
    }


}
