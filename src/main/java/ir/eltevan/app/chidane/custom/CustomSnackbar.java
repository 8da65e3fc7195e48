/*
 * Constructing one calls the private show method, whose body is empty.
 */
package ir.eltevan.app.chidane.custom;

public class CustomSnackbar {

    public CustomSnackbar() {
        show();
    }

    private void show() {
    }
}
