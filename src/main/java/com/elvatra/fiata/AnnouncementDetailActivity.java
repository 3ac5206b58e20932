/*
 * Shows a single announcement received as the serializable extra "ANNOUNCE": its title, its date
 * and time, and its body rendered as HTML in a WebView. After the views are filled, a background
 * thread calls getAnnouncementWithAnnoucementID with this announcement's id and the current
 * event's id. The thread then stops the wait view on the UI thread, and the call's return value is
 * not used.
 */
package com.elvatra.fiata;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.Announcement;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AnnouncementDetailActivity extends AbzActivity  {
	
	/**
	 * Produces weekday, day, short month and 24-hour time, in English names because of Locale.US.
	 */
	private SimpleDateFormat sf_date = new SimpleDateFormat("EEE d MMM HH:mm", Locale.US); 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        updateBadgeLvApp();
        
        ImageView im_background = (ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
        
		Bundle bundle = getIntent().getExtras();
		
		final Announcement obj;
		// Assumes the intent carried extras with an "ANNOUNCE" entry; every label below reads from
		// this object.
		obj = (Announcement) bundle.getSerializable("ANNOUNCE");
		
		TextView lb_title = (TextView)findViewById(R.id.lb_title);
		TextView lb_date = (TextView)findViewById(R.id.lb_date);
    	
		WebView wvAnnDetail = (WebView)findViewById(R.id.wvAnnDetail);
		
		lb_title.setText(obj.AnnouncementTitle);
		
		wvAnnDetail.getSettings().setJavaScriptEnabled(true);
		// The body is loaded as an HTML string with UTF-8 encoding and an empty base URL, so the
		// WebView renders markup rather than showing it as plain text.
		wvAnnDetail.loadDataWithBaseURL("",obj.AnnouncementDetail, "text/html", "UTF-8", "");
		
		lb_date.setText(sf_date.format(obj.AnnouncementDateTime));

        Thread t = new Thread() {
			public void run () {
				try{
					
					// Runs off the UI thread because it is a blocking server request.
					Announcement.getAnnouncementWithAnnoucementID(AbzActivity.ss.authen.SID, AbzActivity.ss.authen.companyID, AbzActivity.ss.authen.attendeeID, obj.AnnouncementID, AbzActivity.ss.authen.eventObj.EventID, AnnouncementDetailActivity.this);
					
					runOnUiThread( new Runnable(){
						public void run () {
							stopWaitView();
						}
					});
					
				}catch(Exception e){

					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		};t.start();
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.announcement_detail, menu);
		return true;
	}

}
