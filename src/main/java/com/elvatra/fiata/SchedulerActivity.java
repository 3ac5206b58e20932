/*
 * Lists the attendees that AttendeeObj.getMyAttendeeList returns for ss.authen's companyID and
 * SID, fetched on a background thread while the wait view shows. The UI thread then fills arr,
 * which MyArrayAdapter wraps, sets the company name and logo, and refreshes the list. A tap stores
 * the attendee in ss.authen.curAttendee. An Active attendee opens ListSchedulerActivity with
 * itself as the serializable extra "ATTENDEE", while any other shows its ErrMsg if it has one.
 */
package com.elvatra.fiata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.AttendeeObj;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;

public class SchedulerActivity extends AbzActivity implements AdapterView.OnItemClickListener {
	public ListView	lv_main;
	public MyArrayAdapter adapter;
    public ArrayList<AttendeeObj> arr = new ArrayList<AttendeeObj>();
    /**
     * First fetched attendee and source of the company name label; stays null when the list is
     * empty.
     */
    public AttendeeObj firstAttendee=null;
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler);

        ImageView im_background=(ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
    	adapter=new MyArrayAdapter(this,arr);
        lv_main=(ListView)findViewById(R.id.lv_main);
        lv_main.setAdapter(adapter);	
        lv_main.setClickable(true);
        lv_main.setOnItemClickListener(this);
   
        startWaitView();
        new Thread() {
        	public void run() {
        		try {
        			// The list is fetched on the background thread into a new list, and arr, which
        			// the adapter wraps, is filled from it on the UI thread. The company name shown is
        			// taken from the first attendee.
        			final ArrayList<AttendeeObj> fresh = new ArrayList<AttendeeObj>();
        			AttendeeObj.getMyAttendeeList(ss.authen.companyID,ss.authen.SID,fresh,SchedulerActivity.this);
        			if (fresh.size() > 0) {firstAttendee=fresh.get(0);}
        			runOnUiThread(new Runnable() {
        				public void run() {
        					arr.addAll(fresh);
        					TextView lb_company_name=(TextView)findViewById(R.id.lb_company_name);
        					if (firstAttendee != null) {
        						lb_company_name.setText(firstAttendee.companyName);
        					}
        					// The logo is loaded only when CompanyLogo is not empty; otherwise
        					// im_logo keeps what the layout gives it.
        					if (!ss.authen.CompanyLogo.equals("")) {
        						ImageView im_logo = (ImageView)findViewById(R.id.im_logo);
        						AbzCache.displayImageFromCacheOrDownload(ss.authen.CompanyLogo, im_logo);
        					}
        					stopWaitView();
        					adapter.notifyDataSetChanged();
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
	
	/**
	 * Only a Status exactly equal to "Active" counts; "active" or "Inactive" return false. The
	 * adapter greys out rows that fail this, and onItemClick opens only rows that pass it.
	 */
	public Boolean canClickRow(AttendeeObj attendee) {
		if (attendee.Status.equals("Active")) {return true;}
		return false;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scheduler, menu);
        return true;
    }

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions map straight into arr, since this adapter has no header row.
		AttendeeObj attendee=arr.get(position);
		// curAttendee is set before the check, so it changes even when the tapped row cannot be
		// opened.
		ss.authen.curAttendee=attendee;
		if (canClickRow(attendee)) {
			Intent intent=new Intent(this,ListSchedulerActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("ATTENDEE", attendee);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else {
			// A non-active attendee with a null or empty ErrMsg gets no response.
			if (attendee.ErrMsg!=null && attendee.ErrMsg.length() > 0) {
				simpleAlert("",attendee.ErrMsg);
			}
		}
	}
	
    public class MyArrayAdapter extends ArrayAdapter<AttendeeObj> {
    	private LayoutInflater vi;
      	public MyArrayAdapter(Context context, ArrayList<AttendeeObj> items) {
      		super(context,0,items);
      		vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
      	}
      
      	public View getView(int position, View convertView, ViewGroup parent) {
      		// Rows are recycled through convertView, so the text color and image below are set on
      		// every call; otherwise a reused row would keep the previous attendee's grey text or
      		// picture.
      		View v=convertView;
      		if (v==null) {
      			v=vi.inflate(R.layout.row_scheduler,null);
      		}
      		AttendeeObj obj=getItem(position);
      		TextView lb_attendee_name=(TextView)v.findViewById(R.id.lb_attendee_name);
      		ImageView im_photo=(ImageView)v.findViewById(R.id.im_photo);
      		lb_attendee_name.setText(obj.attendeeName);
      		if (!canClickRow(obj)) {lb_attendee_name.setTextColor(Color.GRAY);}
      		else {lb_attendee_name.setTextColor(Color.BLACK);}
      		im_photo.setImageResource(R.drawable.pic_box);
      		// The photo comes first, then the logo; with both empty, the pic_box placeholder set
      		// above stays.
      		if (!"".equals(obj.photo)) {
      			AbzCache.displayImageFromCacheOrDownload(obj.photo,im_photo);
      		} else if (!"".equals(obj.logo)) {
      			AbzCache.displayImageFromCacheOrDownload(obj.logo,im_photo);
      		}
      		return v;
      	}
    }	
}
