/*
 * Single-method callback with no arguments and no result, usable as a lambda target.
 */
package ir.eltevan.app.chidane.custom;

public interface OnClearClicked {

    void onClick();

}
