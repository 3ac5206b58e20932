/*
 * Shows one attendee's profile and that attendee's meeting slots, lets the user pick one available
 * slot and asks the service to book it. onCreate reads the attendee from the intent extras, fills
 * the header through setInfo, then loads the slots on a worker thread. buildScheduleArray turns
 * the slots into arr, with a Date header before each run of slots that share a meetDate, and
 * MyArrayAdapter draws Date items as headers and SchedulerObj items as selectable rows. Row radio
 * buttons report to onClick, which keeps one button checked and stores its slot in
 * current_schedule; click_submit sends that slot and, on success, returns to
 * ListSchedulerActivity.
 */
package com.elvatra.fiata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.ScheduleResult;
import com.elvatra.data.SchedulerObj;
import com.elvatra.db.Attendee;
import com.elvatra.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SchedulerPlusActivity extends AbzActivity implements View.OnClickListener
{
	public ListView lv_main;
	public MyArrayAdapter adapter;
	/**
	 * The attendee whose schedule is shown, taken from the ATTENDEE extra; setInfo, the call
	 * button and both service calls read it, so it must be set before setInfo runs.
	 */
	public Attendee member;
	/**
	 * Radio button now checked, kept so onClick can uncheck it when another is chosen; getView
	 * also sets it when it rebuilds the row of the selected slot.
	 */
	public RadioButton prev_button;
	/**
	 * Slot chosen by the user; it is null until the first radio click, and click_submit sends
	 * nothing while it is null.
	 */
	public SchedulerObj current_schedule;
	private SimpleDateFormat sf = new SimpleDateFormat("EEE, d MMMM, yyyy",Locale.US);
	private SimpleDateFormat sf_time = new SimpleDateFormat("HH:mm",Locale.US);
	public Button bt_tel;
	/**
	 * Mixed rows behind the adapter: Date objects are day headers and SchedulerObj objects are
	 * slots; a radio's tag is its index in this list.
	 */
	public ArrayList<Object> arr = new ArrayList<Object>();
	public ScheduleResult cur_result;
	/**
	 * True only when the display flag is exactly "Y"; a null flag gives false, not an exception,
	 * because the literal is the receiver.
	 */
	public boolean isDisplay(SchedulerObj schedule)
	{
		return ("Y".equals(schedule.display));
	}
	public class MyArrayAdapter extends ArrayAdapter<Object>
	{

		private LayoutInflater vi;
		public MyArrayAdapter(Context context, ArrayList<Object> items) {
			super(context,0,items);
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Inflates a fresh row on each call and ignores convertView, so a recycled header view is
		 * never filled as a slot row or the reverse.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

				Object obj = getItem(position);
				View v;
				
				if(obj instanceof Date)
				{
					Date meetDate = (Date)obj;
					v = vi.inflate(R.layout.row_header, null);
					TextView lb_date = (TextView)v.findViewById(R.id.lb_date);
					lb_date.setText(sf.format(meetDate));
				}
				else
				{
					SchedulerObj schedule = (SchedulerObj)obj;
					v = vi.inflate(R.layout.row_scheduler_plus, null);
					TextView lb_time = (TextView)v.findViewById(R.id.lb_time);
					TextView lb_status = (TextView)v.findViewById(R.id.lb_status);
					RadioButton bt_checkbox = (RadioButton)v.findViewById(R.id.bt_checkbox);
					// The tag carries the list position so onClick can fetch the slot from arr.
					bt_checkbox.setTag(position);
					bt_checkbox.setOnClickListener(SchedulerPlusActivity.this);
					// A row built again for the selected slot shows it checked.
					if(schedule == current_schedule)
					{
						bt_checkbox.setChecked(true);
						prev_button = bt_checkbox;
					}
					
					lb_time.setText(sf_time.format(schedule.meetingTime));
					lb_status.setText(schedule.status);
					// The radio shows only for slots whose status is exactly "Available" and whose
					// display flag is not "Y": Available with display "Y" stays hidden, and any
					// other status is hidden whatever the flag.
					if("Available".equals(schedule.status))
					{
						if(isDisplay(schedule))
							bt_checkbox.setVisibility(View.INVISIBLE);
						else
							bt_checkbox.setVisibility(View.VISIBLE);
					}
					else
						bt_checkbox.setVisibility(View.INVISIBLE);
				}
				return v;
			}
	}
	
	public void setInfo()
	{
		TextView lb_tel = (TextView)findViewById(R.id.lb_tel);
		TextView lb_attendee_name = (TextView)findViewById(R.id.lb_attendee_name);
		TextView lb_attendee_id = (TextView)findViewById(R.id.lb_attendee_id);
		TextView lb_title = (TextView)findViewById(R.id.lb_title);
		TextView lb_address = (TextView)findViewById(R.id.lb_address);
		TextView lb_company_name = (TextView)findViewById(R.id.lb_company_name);
		
		
		ImageView im_photo = (ImageView)findViewById(R.id.im_photo);
		member.getPicture(im_photo);
		
		 lb_attendee_name.setText(member.attendeeName);
		 lb_company_name.setText(member.companyName);
		 lb_attendee_id.setText("ID # " + member.attendeeID);
		 lb_title.setText(member.title);
		 // City and country are joined by a bare comma, e.g. "Paris,France".
		 lb_address.setText(member.repCity + "," + member.repCountry);
		 // Phone label and call button start hidden and appear only when the contact number is
		 // non-empty.
		 lb_tel.setVisibility(View.INVISIBLE);
		 bt_tel.setVisibility(View.INVISIBLE);
		 if(member.contactNumber.length() > 0)
		 {
			 lb_tel.setText("Tel : "  + member.contactNumber);
			 lb_tel.setVisibility(View.VISIBLE);
			 bt_tel.setVisibility(View.VISIBLE);
		 }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduler_plus);
		
		ImageView im_background = (ImageView)findViewById(R.id.im_background);
		this.loadBackground(im_background);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// getExtras returns null when the intent carried no extras, so this screen needs the
		// ATTENDEE serializable extra.
		member = (Attendee)b.getSerializable("ATTENDEE");
		
		
		adapter = new MyArrayAdapter(this,arr);
		lv_main = (ListView)findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		
		bt_tel = (Button)findViewById(R.id.bt_tel);
		// ACTION_CALL dials the number at once instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		bt_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + member.contactNumber));
				startActivity(intent);
			}
		});
		
		setInfo();
		
		// The wait view is stopped on the UI thread once the rows are added, or in the catch block
		// when loading fails.
		startWaitView();
		new Thread()
		{
			public void run()
			{
				try
				{
					// Runs off the UI thread into a new list; arr, which the adapter wraps, gets the
					// new rows only afterwards, on the UI thread.
					ArrayList<SchedulerObj> tmp = SchedulerObj.getMemberScheduler(ss.authen.curAttendee.attendeeID,member.attendeeID,ss.authen.SID,SchedulerPlusActivity.this);
					final ArrayList<Object> rows = new ArrayList<Object>();
					buildScheduleArray(tmp,rows);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							arr.addAll(rows);
							stopWaitView();
							// notifyDataSetChanged after addAll makes the list redraw with the new
							// rows.
							adapter.notifyDataSetChanged();
						}
					});
				}
				catch(Exception e)
				{
					stopWaitView();
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		}.start();
	}
	/**
	 * Clears dest, then copies src in order and inserts a meetDate header whenever the date
	 * differs from the previous slot's; slots s1, s2 on D1 and s3 on D2 give D1, s1, s2, D2, s3.
	 * Headers follow consecutive runs only, so src must already be grouped by date or a date
	 * appears twice; an empty src leaves dest empty.
	 */
	public void buildScheduleArray(ArrayList<SchedulerObj> src,ArrayList<Object> dest)
	{
		dest.clear();
		Date cur_date=null;
		for(SchedulerObj s : src)
		{
			if(cur_date == null||!cur_date.equals(s.meetDate))
			{
				dest.add(s.meetDate);
			}
			dest.add(s);
			cur_date = s.meetDate;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheduler_plus, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// In the shown code only the row radios register this listener, so the cast and the
		// Integer tag from getView hold.
		RadioButton radio = (RadioButton)v;
		int tag = (Integer)v.getTag();
		
		// Unchecking the previous button by hand gives a single selection, since each radio sits
		// in its own row.
		if(prev_button != null)
		{
			prev_button.setChecked(false);
		}
		
		radio.setChecked(true);
		
		// The tag indexes arr, where that position holds a SchedulerObj because only slot rows
		// have radios.
		current_schedule = (SchedulerObj)arr.get(tag);
		prev_button = radio;
	}
	public void click_submit(View view)
	{
		if(current_schedule == null)
		{
			this.simpleAlert("", "Please select time");
		}
		else
		{
			this.startWaitView();
			new Thread()
			{
				public void run()
				{
					try
					{
						// Sends the chosen slot's meetingTime, formatted by
						// Utility.prepareDateTimeForService, with the action "Make" and both
						// attendee IDs.
						cur_result = SchedulerObj.confirmScheduler(Utility.prepareDateTimeForService(current_schedule.meetingTime),"Make",ss.authen.curAttendee.attendeeID,member.attendeeID,ss.authen.SID,SchedulerPlusActivity.this);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								stopWaitView();
								// On success opens ListSchedulerActivity with CLEAR_TOP, which
								// drops the activities above an existing instance, and passes the
								// current user's attendee, not member; on failure the service
								// message is shown.
								if(cur_result.isSuccess())
								{
									Intent intent = new Intent(SchedulerPlusActivity.this,ListSchedulerActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle b = new Bundle();
									b.putSerializable("ATTENDEE", ss.authen.curAttendee);
									intent.putExtras(b);
									startActivity(intent);
								}
								else
								{
									simpleAlert("", cur_result.MSG);
								}
							}
						});
					}
					catch(Exception e)
					{
						stopWaitView();
						e.printStackTrace();
						alertExceptionInUiThread(e);
					}
				}
			}.start();
		}
	}

}
