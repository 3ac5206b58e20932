/*
 * Lists the current event's attendees from the local database, sorted by company, attendee name or
 * country, with a letter index for fast scrolling. Each of the three sort buttons sets sortby and
 * calls reloadData. reloadData highlights the active button, queries AttendeeDataSource into arr,
 * rebuilds the section index and scrolls back to the top. When started with MODE "SCHEDULER", rows
 * show a star and a network colour, inactive attendees and the signed-in attendee are greyed, and
 * a tap opens SchedulerPlusActivity instead of AttendeeDetailActivity. The back button returns to
 * MenuActivity, or in scheduler mode to ListSchedulerActivity with CLEAR_TOP.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AttendeeListActivity extends AbzActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Backing list shared with the adapter; ds.query writes into it directly, and the adapter then
	 * rebuilds its index from it.
	 */
	public ArrayList<Attendee> arr = new ArrayList<Attendee> ();
	public ListView lv_main;
	public MyArrayAdapter adapter;

	public Button bt_company;
	public Button bt_attendee;
	public Button bt_address;
	
	public ProgressBar pb;
	
	public enum Mode{
		NORMAL, SCHEDULER
	}
	
	/**
	 * Set once in onCreate from the MODE extra, then read by getView, isInactive, canClickRow,
	 * onItemClick and click_back.
	 */
	public Mode mode = Mode.NORMAL;
	
	public enum SortBy{
		COUNTRY,
		ATTENDEE,
		COMPANY,
	}
	
	/**
	 * Picks the query column, the highlighted button, the teal column in each row and the letter
	 * used for index sections.
	 */
	public SortBy sortby = SortBy.COMPANY;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_list);
        
        ImageView im_background = (ImageView)findViewById(R.id.im_background);
        loadBackground(im_background);
        
        // default is company sort
        lv_main = (ListView)findViewById(R.id.lv_main);
        lv_main.setClickable(true);
        lv_main.setOnItemClickListener(this);
        
        bt_company = (Button)findViewById(R.id.bt_company);
        bt_attendee = (Button)findViewById(R.id.bt_attendee);
        bt_address = (Button)findViewById(R.id.bt_address);
        
        // check bundle 
        Intent i = getIntent();
        Bundle bundle = i.getExtras();

        if(bundle != null){
	        // The "" default means a missing MODE entry leaves the mode at NORMAL.
	        if(bundle.getString("MODE", "").equals("SCHEDULER")){
	        	mode = Mode.SCHEDULER;
	        }
        }
        
        // The adapter must exist before reloadData runs, because reloadData calls rebuildIndex and
        // notifyDataSetChanged on it.
        adapter = new MyArrayAdapter(this, arr);
        lv_main.setAdapter(adapter);
        
        reloadData();

    }
    
    public void reloadData(){

    	String sortby_col = "";
    	
    	if(sortby == SortBy.COMPANY){
    		sortby_col = "companyname";
    		bt_company.setBackgroundResource(R.drawable.companyname_act);
    		bt_attendee.setBackgroundResource(R.drawable.attendee_inact);
    		bt_address.setBackgroundResource(R.drawable.countrycity_inact);
    	}else if (sortby == SortBy.ATTENDEE){
    		sortby_col = "attendeename";
    		bt_company.setBackgroundResource(R.drawable.companyname_inact);
    		bt_attendee.setBackgroundResource(R.drawable.attendee_act);
    		bt_address.setBackgroundResource(R.drawable.countrycity_inact);
    	}else if (sortby == SortBy.COUNTRY){
    		sortby_col = "repcountry";
    		bt_company.setBackgroundResource(R.drawable.companyname_inact);
    		bt_attendee.setBackgroundResource(R.drawable.attendee_inact);
    		bt_address.setBackgroundResource(R.drawable.countrycity_act);
    	}
    	
    	// load from local db
    	AttendeeDataSource ds = new AttendeeDataSource(this);
    	ds.open();
    	// Synchronous query on the UI thread, filtered by the current event's id and ordered by
    	// the chosen column.
    	ds.query(sortby_col, ss.authen.eventObj.EventID, arr);
    	
		// The index is rebuilt only after arr holds the new order, because section positions are
		// indexes into arr.
		adapter.rebuildIndex(arr);
		adapter.notifyDataSetChanged();

    	ds.close();
    	
    	// Returns to the first row so that a new sort always starts at the top.
    	lv_main.setSelectionAfterHeaderView();
    }
    
    /**
     * Each click_ handler takes a View, which matches the signature Android needs for an onClick
     * handler.
     */
    public void click_company(View v){
    	sortby = SortBy.COMPANY;
    	reloadData();
    }
    
    public void click_attendee(View v){
    	sortby = SortBy.ATTENDEE;
    	reloadData();
    }
    
    public void click_address(View v){
    	sortby = SortBy.COUNTRY;
    	reloadData();
    }
    
    public void click_back(View v){
    	if(mode == Mode.NORMAL){
    		Intent i = new Intent(this, MenuActivity.class);
    		startActivity(i);
    	}else{
    		Intent i = new Intent(this, ListSchedulerActivity.class);
    		// CLEAR_TOP finishes the activities stacked above an existing ListSchedulerActivity
    		// instead of pushing a second copy.
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
    	}
    }
    
    // inactive attendees and, in scheduler mode, the current attendee are greyed out
    public boolean isInactive(Attendee a){
    	// A null or non-"Active" status greys a row in both modes; in scheduler mode the signed-in
    	// attendee is greyed as well.
    	if(a.Status == null || !a.Status.equals("Active")){
    		return true;
    	}else if(mode == Mode.SCHEDULER && a.attendeeID.equals(ss.authen.curAttendee.attendeeID)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    // can be clickable or not
    public boolean canClickRow(Attendee a){
    	// Every row can be tapped in normal mode. In scheduler mode only "Active" rows can, and
    	// the signed-in attendee still passes here and is stopped later in onItemClick.
    	if(mode == Mode.NORMAL){
    		return true;
    	}else{
    		if("Active".equals(a.Status)){
    			return true;
    		}else{
    			return false;
    		}
    	}
    }
    
    public class MyArrayAdapter extends ArrayAdapter<Attendee> implements SectionIndexer {

    	private LayoutInflater vi;
    	
    	/**
    	 * Maps a section letter to the first position in arr where it occurs, while sections holds
    	 * the same letters sorted.
    	 */
    	public HashMap<String, Integer> alphaIndexer;
    	public String[] sections;
    	 

    	public MyArrayAdapter(Context context, ArrayList<Attendee> items) {
    		super(context, 0, items);
    		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		if (v == null) {
    			v = vi.inflate(R.layout.row_attendee_list, null);
    		}
    		Attendee obj = getItem(position);
    		
    		TextView lb_company_name = (TextView)v.findViewById(R.id.lb_company_name);
    		TextView lb_attendee = (TextView)v.findViewById(R.id.lb_attendee);
    		TextView lb_address = (TextView)v.findViewById(R.id.lb_address);
    		
    		ImageView imgStar = (ImageView)v.findViewById(R.id.imgStar);
    		ImageView im_photo = (ImageView)v.findViewById(R.id.im_photo);
    		ImageView networkColor = (ImageView)v.findViewById(R.id.networkColor);
    		
    		lb_company_name.setText(obj.companyName);
    		lb_attendee.setText(obj.attendeeName);
    		lb_address.setText(obj.repCountry+", "+obj.repCity);
    		

    		// The star appears only in scheduler mode, and only when star is exactly "Y".
    		if("Y".equals(obj.star) && mode == Mode.SCHEDULER){
    			imgStar.setVisibility(View.VISIBLE);
    		}else{
    			imgStar.setVisibility(View.INVISIBLE);
    		}
    		
    		if(mode == Mode.SCHEDULER){
    			// obj.color must be in a form Color.parseColor accepts, such as "#RRGGBB", or an
    			// IllegalArgumentException is thrown.
    			int newColor = Color.parseColor(obj.color);
    			networkColor.setBackgroundColor(newColor);
    		}

    		// default color 
    		lb_company_name.setTextColor(Color.BLACK);
    		lb_attendee.setTextColor(Color.BLACK);
    		lb_address.setTextColor(Color.BLACK);
    		
    		// set color
    		int iColor = Color.rgb(0, 127,123);
    		
    		if(!isInactive(obj)){
	    		if(sortby == SortBy.COMPANY){
	    			lb_company_name.setTextColor(iColor);
	    		}else if(sortby == SortBy.ATTENDEE){
	    			lb_attendee.setTextColor(iColor);
	    		}else if(sortby == SortBy.COUNTRY){
	    			lb_address.setTextColor(iColor);
	    		}
    		}else{
    			// grey color 
	    		lb_company_name.setTextColor(Color.GRAY);
	    		lb_attendee.setTextColor(Color.GRAY);
	    		lb_address.setTextColor(Color.GRAY);
    		}
    		
    		
    		// image
    		
    		im_photo.setImageResource(R.drawable.pic_box);

			if(!"".equals(obj.photo)){
				AbzCache.displayImageFromCacheOrDownload(obj.photo, im_photo);
			}else if(!"".equals(obj.logo)){
				AbzCache.displayImageFromCacheOrDownload(obj.logo, im_photo);
			}
			

    		return v;
    	}
    	
    	
    	//the bellow is for sectionIndexer 
    	public void rebuildIndex(ArrayList<Attendee> items){
    		
    		// A new map for every rebuild, so letters from an earlier sort order do not remain.
    		alphaIndexer = new HashMap<String, Integer>();
    		
        	int size = items.size();
        	for (int x = 0; x < size; x++) {
        		Attendee s = items.get(x);
        		String ch = "";
        		
        		if(sortby == SortBy.COMPANY){
        			ch = s.companyName;
        		}else if(sortby == SortBy.ATTENDEE){
        			ch = s.attendeeName;
        		}else if(sortby == SortBy.COUNTRY){
        			ch = s.repCountry;
        		}
        		 
        		// Only values longer than one character are cut and uppercased, so an empty value
        		// becomes the "" section and a one-letter value is kept as it is. Example: names
        		// "apple", "Banana", "avocado" give A→0 and B→1.
        		if(ch.length() > 1){
	        		ch = ch.substring(0, 1); 
	        		ch=ch.toUpperCase(); //uppercase first letter
        		}

        		// keep only the first position of each letter
        		if(!alphaIndexer.containsKey(ch)){
        			// Because arr is ordered by the same column, the first index of a letter is
        			// where its run of rows starts.
        			alphaIndexer.put(ch, x);
        		}
        	} 

        	Set<String> sectionLetters = alphaIndexer.keySet();  
        	
        	// create a list from the set to sort 
        	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters); 

        	// Uses natural String order, so "" sorts first and uppercase letters come before
        	// lowercase ones.
        	Collections.sort(sectionList); 

        	sections = new String[sectionList.size()];

        	sectionList.toArray(sections); 

    	}

    	public int getPositionForSection(int section) {  
    		// Converts a section number into a sorted letter and then into its first row; section
    		// must be below sections.length.
    		return  alphaIndexer.get(sections[section]);
    	}

    	public int getSectionForPosition(int section) {       
    		return 1;
    	}  


    	public Object[] getSections() {  
    		return sections;     
    	} 

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.attendee_list, menu);
		return true;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		
		// pos indexes arr directly; no header view is added to this list.
		Attendee a = arr.get(pos);
		
		if(canClickRow(a)){
				if(mode == Mode.NORMAL){
		            Intent i = new Intent(this, AttendeeDetailActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("ATTENDEE", a);
		            i.putExtras(bundle);
		
					startActivity(i);
				}else if (mode == Mode.SCHEDULER){
					// The signed-in attendee passes canClickRow in scheduler mode, so booking with
					// oneself is refused here with an alert.
					if(a.attendeeID.equals(ss.authen.curAttendee.attendeeID)){
						simpleAlert("", "You cannot make appointment with yourself");
					}else{
						Intent i = new Intent(this, SchedulerPlusActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ATTENDEE", a);
						i.putExtras(bundle);
						
						startActivity(i);
					}
				}
		}else{
			// A row that can't be tapped shows the attendee's ErrMsg only when the message is
			// non-null and non-empty; otherwise the tap does nothing.
			if(a.ErrMsg != null){
				if(a.ErrMsg.length() > 0){
					simpleAlert("", a.ErrMsg);
				}
			}

		}
	}

}
