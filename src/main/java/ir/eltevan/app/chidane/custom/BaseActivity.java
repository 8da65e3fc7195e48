/*
 * Plain Activity base; onCreate only passes the saved state on to the framework.
 */
package ir.eltevan.app.chidane.custom;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
