/*
 * Empty ListActivity subclass with no behaviour of its own.
 */
package ir.eltevan.app.chidane.activity;

import android.app.ListActivity;

public class BaseListActivity extends ListActivity {

}
