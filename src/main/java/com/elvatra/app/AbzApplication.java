/*
 * Application subclass that creates the shared session at class load, keeps the application
 * context for static lookups and initialises the image loader singleton once per process.
 */
package com.elvatra.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AbzApplication extends Application {

	/**
	 * Created with the class, so it is ready before any screen takes it into AbzActivity.ss.
	 */
	public static AbzSession session = new AbzSession();
	/**
	 * Set in onCreate, so getDeviceToken throws NullPointerException if it is called before the
	 * application has been created.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// AbzCache relies on this singleton being initialised.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * The push registration id that GcmReceiver keeps in the "WCA" preferences, "" when none.
	 */
	public static String getDeviceToken() {
		return context.getSharedPreferences("WCA", Context.MODE_PRIVATE).getString("DEVICE_TOKEN", "");
	}
}
