/*
 * Shows QR code data for the attendee in ss.authen. onCreate loads the background, shows the wait
 * view and starts a thread that calls QRCodeObj.getQRCodeCheckin with ss.authen's SID, companyID
 * and attendeeID. On success, the UI thread hides the wait view, loads qrcode_img through AbzCache
 * and fills the attendee ID, attendee name and company name labels. On failure, the exception goes
 * to alertExceptionInUiThread.
 */
package com.elvatra.fiata;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.QRCodeObj;
import com.elvatra.util.AbzCache;

public class QRcodeActivity extends AbzActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        ImageView im_background=(ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
        
        startWaitView();
        new Thread() {
        	public void run() {
        		try {
        			final QRCodeObj qrcodetmp=QRCodeObj.getQRCodeCheckin(ss.authen.SID,ss.authen.companyID,ss.authen.attendeeID,QRcodeActivity.this);
        			// The fetch runs on its own thread so the UI thread is not blocked, and views
        			// are touched only inside runOnUiThread, since Android allows view changes on
        			// the UI thread alone.
        			runOnUiThread(new Runnable() {
        				public void run() {
        					stopWaitView();
        					ImageView imgQRcode=(ImageView) findViewById(R.id.imgQRcode);
        					TextView lb_attendeeID=(TextView)findViewById(R.id.attendeeID);
        					TextView lb_attendeeName=(TextView)findViewById(R.id.attendeeName);
        					TextView lb_companyName=(TextView)findViewById(R.id.companyName);
        					
        				    AbzCache.displayImageFromCacheOrDownload(qrcodetmp.qrcode_img,imgQRcode);
        					lb_attendeeID.setText(qrcodetmp.attendeeID);
        					lb_attendeeName.setText(qrcodetmp.attnedeeName);
        					lb_companyName.setText(qrcodetmp.CompanyName);
        				}
        			});
        		} catch (final Exception e) {
        			stopWaitView();
        			e.printStackTrace();
        			alertExceptionInUiThread(e);
        		}
        	}
        }.start();
    }
}
