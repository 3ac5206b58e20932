/*
 * Shows the signed-in attendee's announcements in a list and fetches them from the server again
 * each time the screen resumes. onCreate connects the list to an adapter over arr and keeps the
 * push-notification extras from the launching intent. onResume then calls doReload, which fetches
 * on a background thread and swaps the rows into arr on the UI thread. If the screen was opened
 * with gcm set to "Y", the first reload opens the matching announcement's detail screen once.
 * Tapping a row opens the same detail screen, with the announcement passed as the serializable
 * extra "ANNOUNCE".
 */
package com.elvatra.fiata;

import android.content.Context;
import android.content.Intent;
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
import com.elvatra.data.Announcement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnnouncementActivity extends AbzActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * This list is the adapter's own backing list, so it is changed only on the UI thread and each
	 * change is followed by notifyDataSetChanged.
	 */
	public ArrayList<Announcement> arr = new ArrayList<Announcement> ();
	public ListView lv_main;
	public MyArrayAdapter adapter;
	/**
	 * Holds "Y" only when the intent carried it; doReload sets it to null after the first reload,
	 * so later resumes don't open the detail screen again.
	 */
	public String isGCM;
	public String gcm_EventID, gcm_AnnouncementID;
	
	private SimpleDateFormat sf_date = new SimpleDateFormat("d MMM", Locale.US); 
	private SimpleDateFormat sf_time = new SimpleDateFormat("HH:mm", Locale.US); 
	private SimpleDateFormat cur_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public String today;
	public String date_annouce;
	
	/**
	 * Compares calendar days in the default time zone by formatting both dates as yyyy-MM-dd, so
	 * two times on the same day give equal strings whatever the hour. As a side effect it stores
	 * both strings in today and date_annouce.
	 */
	public boolean is_today(Date d){
		today = cur_date.format(new Date());
		date_annouce = cur_date.format(d);
		
		return today.equals(date_annouce);
	}
	
	/**
	 * Runs after onCreate and on every return to the foreground, so the list is fetched again each
	 * time the screen becomes visible.
	 */
	protected void onResume(){
		super.onResume();
		doReload();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        ImageView im_background = (ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
        
        adapter = new MyArrayAdapter(this, arr);
        
        lv_main = (ListView)findViewById(R.id.lv_main);
        lv_main.setAdapter(adapter);
        
        lv_main.setClickable(true);
        lv_main.setOnItemClickListener(this);
        
        // These extras are read before onResume starts the first reload, which is the step that
        // uses them.
        Intent i = getIntent();
        isGCM = i.getStringExtra("gcm");
        gcm_EventID = i.getStringExtra("EventID");
        gcm_AnnouncementID = i.getStringExtra("AnnouncementID");
        
    }
    
    /**
     * Linear search over the rows loaded so far; gives null when no row matches, and a null id
     * matches nothing because equals(null) is false.
     */
    public Announcement getAnnouncementByID(String AnnouncementID){
    	Announcement a = null;
    	for(int i=0; i<arr.size(); i++){
    		a = arr.get(i);
    		if(a.AnnouncementID.equals(AnnouncementID)){
    			return a;
    		}
    	}
    	
    	return null;
    }
    
    public void doReload(){
    	startWaitView();
    	Thread t = new Thread () {
			public void run () {
				try{
					
					// The rows are fetched into a new list and copied into arr, which the adapter
					// wraps, on the UI thread, just before notifyDataSetChanged.
					final ArrayList<Announcement> fresh = new ArrayList<Announcement>();
					// Blocking server call, kept off the UI thread; it fills fresh, which the UI
					// thread copies into arr afterwards.
					Announcement.getAnnouncement(ss.authen.SID, ss.authen.companyID, ss.authen.attendeeID, fresh, AnnouncementActivity.this);
					
					runOnUiThread( new Runnable(){
						public void run () {
							arr.clear();
							arr.addAll(fresh);
							stopWaitView();
							adapter.notifyDataSetChanged();
							
							// The notified announcement can be looked up only after arr has been
							// refreshed, so the check runs here rather than in onCreate.
							if(isGCM != null && isGCM.equals("Y")){
								isGCM = null;
								
								Announcement a = getAnnouncementByID(gcm_AnnouncementID);
								
								if(a != null){
					                Intent i = new Intent(AnnouncementActivity.this, AnnouncementDetailActivity.class);
					                
					                Bundle bundle = new Bundle();
					                bundle.putSerializable("ANNOUNCE",a);
					                i.putExtras(bundle);
					                
									startActivity(i);
								}
							}
							
						}
					});
					
				}catch(Exception e){
					// On failure arr keeps its previous rows and the error is reported through
					// alertExceptionInUiThread.
					stopWaitView();
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		};t.start();
    }
    
    public class MyArrayAdapter extends ArrayAdapter<Announcement> {

    	private LayoutInflater vi;

    	public MyArrayAdapter(Context context, ArrayList<Announcement> items) {
    		super(context, 0, items);
    		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		// Reuses convertView when the list passes one, so every field below is set again for
    		// each row.
    		if (v == null) {
    			v = vi.inflate(R.layout.row_announcement, null);
    		}
    		Announcement obj = getItem(position);
    		
    		ImageView im_noti = (ImageView)v.findViewById(R.id.im_noti);
    		TextView lb_title = (TextView)v.findViewById(R.id.lb_title);
    		TextView lb_detail = (TextView)v.findViewById(R.id.lb_detail);
    		TextView lb_time = (TextView)v.findViewById(R.id.lb_time);
    		
    		lb_title.setText(obj.AnnouncementTitle);
    		lb_detail.setText(obj.AnnouncementDetail);
    		
    		// check date 
    		if(!is_today(obj.AnnouncementDateTime)){
    			// Announcements from earlier days show day and short month (pattern d MMM);
    			// today's show only the 24-hour time (pattern HH:mm).
    			lb_time.setText(sf_date.format(obj.AnnouncementDateTime));
    		}else{
    			lb_time.setText(sf_time.format(obj.AnnouncementDateTime));
    		}
    		
    		// set notification image
    		if(obj.ReadStatus){
    			// INVISIBLE rather than GONE keeps the icon's space, so read and unread rows stay
    			// aligned.
    			im_noti.setVisibility(View.INVISIBLE);
    		}else{
    			im_noti.setVisibility(View.VISIBLE);
    		}
    		
    		return v;
    	}

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.announcement, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// pos is used directly as an index into arr; no header view is added to this list.
		Announcement a = arr.get(pos);
		
        Intent i = new Intent(this, AnnouncementDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ANNOUNCE", a);
        i.putExtras(bundle);
		startActivity(i);
	}

}
