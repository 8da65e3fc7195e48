/*
 * Changes the JVM-wide default Locale as well as the context's resources, so both string
 * formatting and resource lookups follow the new language.
 */
package ir.eltevan.app.chidane.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /** Switches the context's resources to the language; "" gives the default resources. */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Edits a copy of the current configuration, then applies it with updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
