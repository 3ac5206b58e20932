/*
 * Shows one attendee, received as the serializable extra "ATTENDEE", together with profile text
 * fetched from the server for that attendee's compid. setInfo does the fetch on a background
 * thread and then fills every label on the UI thread. The phone label and call button appear only
 * when contactNumber is not empty. Pressing the button starts a call straight away with
 * ACTION_CALL and a tel: URI.
 */
package com.elvatra.fiata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.AboutObj;
import com.elvatra.db.Attendee;

public class AttendeeDetailActivity extends AbzActivity {

	public TextView lb_detail;
	private Button bt_tel;
	public Attendee attendee;
	public AboutObj aboutObj = new AboutObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_detail);
        
        lb_detail = (TextView)findViewById(R.id.lb_detail);
        // Lets long profile text scroll inside the TextView itself.
        lb_detail.setMovementMethod (new ScrollingMovementMethod());
        
        ImageView im_background = (ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
        
		Intent i = getIntent();
		attendee = (Attendee) i.getExtras().getSerializable("ATTENDEE");

        bt_tel = (Button)findViewById(R.id.bt_tel);
        
        bt_tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // ACTION_CALL places the call without going through the dialer, which on Android
		        // requires the CALL_PHONE permission.
		        Intent intent = new Intent(Intent.ACTION_CALL); 
		        intent.setData(Uri.parse("tel:"+attendee.contactNumber)); 
		        startActivity(intent); 
			}
		});
        
        // Called after bt_tel is assigned, because the UI-thread block in setInfo changes the
        // button's visibility.
        setInfo();
        
    }  
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.attendee_detail, menu);
		return true;
	}
	

	public void setInfo(){
		
		startWaitView();
		Thread t = new Thread() {
			public void run () {
				try{
					
					// Blocking server request for the profile text, kept off the UI thread; the
					// result replaces the AboutObj set up at construction.
					aboutObj = AboutObj.getProfile(AbzActivity.ss.authen.SID, attendee.compid, AttendeeDetailActivity.this);
					
					runOnUiThread( new Runnable(){
						public void run () {
							
							TextView lb_tel = (TextView)findViewById(R.id.lb_tel);
							TextView lb_attendee_name = (TextView)findViewById(R.id.lb_attendee_name);
							TextView lb_attendee_id = (TextView)findViewById(R.id.lb_attendee_id);
							TextView lb_title = (TextView)findViewById(R.id.lb_title);
							TextView lb_address = (TextView)findViewById(R.id.lb_address);
							TextView lb_company_name = (TextView)findViewById(R.id.lb_company_name);
							TextView lb_detail = (TextView)findViewById(R.id.lb_detail);
							ImageView im_photo = (ImageView)findViewById(R.id.im_photo);
							
							// When getProfile returns null, no label is filled and the block only
							// stops the wait view.
							if(aboutObj != null){
								
								lb_attendee_name.setText(attendee.attendeeName);
								lb_company_name.setText(attendee.companyName);
								lb_attendee_id.setText("ID # " + attendee.attendeeID);
								
								lb_title.setText(attendee.title);
								// City and country are joined by a comma with no space, so "X" and
								// "Y" show as "X,Y".
								lb_address.setText(attendee.repCity+","+attendee.repCountry);
								
								// Both are hidden first and shown again only when a contact number
								// exists.
								lb_tel.setVisibility(View.INVISIBLE);
								bt_tel.setVisibility(View.INVISIBLE);
								
								lb_detail.setText(aboutObj.profile);
								
								if(attendee.contactNumber.length() > 0){
									lb_tel.setText("Tel : "+ attendee.contactNumber);
									lb_tel.setVisibility(View.VISIBLE);
									bt_tel.setVisibility(View.VISIBLE);
								}
								
								// Loads the attendee's picture into the photo view through the
								// Attendee object itself.
								attendee.getPicture(im_photo);
							}
							
							
							stopWaitView();
							
						}
					});
					
				}catch(Exception e){
					// On failure the labels keep their layout defaults and the error is reported
					// through alertExceptionInUiThread.
					stopWaitView();
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		};t.start();
	}


}
