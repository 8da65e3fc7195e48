/*
 * AppCompatActivity base whose onCreate does nothing beyond passing the saved state to its
 * superclass.
 */
package ir.eltevan.app.chidane.custom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseAppCompactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
