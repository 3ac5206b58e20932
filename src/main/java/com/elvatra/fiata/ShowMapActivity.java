/*
 * Reads the coordinates from the starting intent's extras and loads a web map page with a marker
 * at that point and the view centred there at zoom 16. A missing key reads as 0.0, but an intent
 * with no extras at all fails on the first getDouble.
 */
package com.elvatra.fiata;

import android.os.Bundle;
import android.webkit.WebView;

import com.elvatra.app.AbzActivity;

/**
 * Shows a map of the "latitude" and "longitude" passed by WebviewActivity.click_map.
 */
public class ShowMapActivity extends AbzActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_map);

		Bundle b = getIntent().getExtras();
		double lat = b.getDouble("latitude");
		double lng = b.getDouble("longitude");

		WebView wv_map = (WebView) findViewById(R.id.wv_map);
		wv_map.getSettings().setJavaScriptEnabled(true);
		wv_map.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lng + "#map=16/" + lat + "/" + lng);
	}
}
