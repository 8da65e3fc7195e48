/*
 * Switches the app's resource locale in a background AsyncTask. Each method sets the JVM default
 * locale and pushes a new Configuration holding only that locale into the Resources'
 * updateConfiguration. changeEnglish takes the Resources from G.context, and changeArabic from
 * G.currentActivity, so that activity must exist when it runs. The constructor applies "fa"
 * through changeArabic. Each method also builds a Bidi object over the language code, but discards
 * the direction it reads.
 */
package ir.eltevan.app.chidane.help;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import ir.eltevan.app.chidane.library.G;

import java.text.Bidi;
import java.util.Locale;

public class ChangeLanguage 
{
	/**
	 * Creating an instance immediately applies the "fa" locale, as a background task.
	 */
	public ChangeLanguage() {
		changeArabic("fa");
	}
	/**
	 * The language argument is used as a locale language code, for example "en".
	 */
	public  void changeEnglish(final String language)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
					Locale locale = new Locale(language);
		        Locale.setDefault(locale);
		        Resources res = G.context.getResources();
		        android.content.res.Configuration config = new android.content.res.Configuration();
		        DisplayMetrics dm =res.getDisplayMetrics();
		        config.locale = locale;
		        res.updateConfiguration(config, dm);
		        Bidi bidi = new Bidi(language, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		        bidi.isLeftToRight();
		        
				return null;
			}
		};
		task.execute();
	}
	/**
	 * Same steps as changeEnglish, but it takes resources from G.currentActivity and uses the
	 * right-to-left default direction for the Bidi object.
	 */
	public void changeArabic(final String language)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
					Locale locale = new Locale(language);
		        Locale.setDefault(locale);
		        Resources res = G.currentActivity.getResources();
		        android.content.res.Configuration config = new android.content.res.Configuration();
		        DisplayMetrics dm =res.getDisplayMetrics();
		        config.locale = locale;
		        res.updateConfiguration(config, dm);
		        Bidi bidi = new Bidi(language, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
		        bidi.isRightToLeft();
		        
				return null;
			}
		};
		task.execute();
	}

}
