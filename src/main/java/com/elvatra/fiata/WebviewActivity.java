package com.elvatra.fiata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.util.Utility;

public class WebviewActivity extends AbzActivity {
	
	public TextView lb_title;
	public WebView wv_main;
	public Button bt_map;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);
		
		lb_title = (TextView)this.findViewById(R.id.lb_title);
		wv_main = (WebView)this.findViewById(R.id.wv_main);
		bt_map = (Button)this.findViewById(R.id.bt_map);
		
		Intent intent = this.getIntent();
		// getExtras returns null when none were put, so every caller must supply a bundle;
		// SettingActivity and ShuttleBusActivity both do.
		Bundle b = intent.getExtras();
		String title = b.getString("TITLE");
		String url = b.getString("URL");
		String show_map = b.getString("SHOWMAP");
		
		lb_title.setText(title);
		
		bt_map.setVisibility(View.INVISIBLE);
		
		// Only the exact string "Y" can show the map; the empty SHOWMAP from ShuttleBusActivity
		// and the missing one from SettingActivity, read as null, both keep it hidden.
		if("Y".equals(show_map))
		{
			if(ss.authen.latitude != null && ss.authen.latitude.length() > 0 &&
					ss.authen.longitude != null && ss.authen.longitude.length() > 0)
			{
				bt_map.setVisibility(View.VISIBLE);
			}
		}
		this.startWaitView();
		wv_main.getSettings().setJavaScriptEnabled(true);
		// A wide viewport with overview mode lays the page out at its full width and zooms out to
		// fit the screen; built-in zoom lets the user zoom back in, and the initial scale is 100
		// percent.
		wv_main.getSettings().setLoadWithOverviewMode(true);
		wv_main.getSettings().setUseWideViewPort(true);
		wv_main.getSettings().setSupportZoom(true);
		wv_main.getSettings().setBuiltInZoomControls(true);
		wv_main.setInitialScale(100);
		wv_main.setWebChromeClient(new WebChromeClient());
		wv_main.setWebViewClient(new WebViewClient()
		{
			// Links on the own host stay in the web view, all others open externally
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Returning false lets the WebView load the URL itself, while returning true after
		        // ACTION_VIEW cancels it here; a URL whose host parses as null, such as a mailto
		        // link, also opens externally.
		        String hostname = Uri.parse(url).getHost();
		        if ("www.example.com".equals(hostname))
		        	return false;
		        else {
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	startActivity(intent);
		            return true;
		        }
		    }

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// This runs again after each navigation inside the view, while the wait view was
				// started only once, before the first load.
				stopWaitView();
			}
		} );
		wv_main.loadUrl(url);
	}
	public void click_map(View view)
	{
		Intent intent = new Intent(this,ShowMapActivity.class);
		Bundle b = new Bundle();
		b.putDouble("latitude", Utility.toDouble(ss.authen.latitude));
		b.putDouble("longitude", Utility.toDouble(ss.authen.longitude));
		intent.putExtras(b);
		this.startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview, menu);
		return true;
	}

}
