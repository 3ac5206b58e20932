/*
 * Shows the attendees of one booth. onCreate reads the BoothObj passed under the "BOOTH" extra and
 * puts its company and booth names in the header. It then queries attendees for that company and
 * the session's event into arr. MyArrayAdapter wraps that same arr, so the rows appear only after
 * the notifyDataSetChanged that follows the query; each row shows name, title, city and country.
 */
package com.elvatra.fiata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.BoothObj;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;

import java.util.ArrayList;
import java.util.HashMap;

public class BoothInfoActivity extends AbzActivity {

	public ListView lv_main;
	public MyArrayAdapter adapter;
	public ArrayList<Attendee> arr = new ArrayList<Attendee>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booth_info);

		ImageView im_background = (ImageView) findViewById(R.id.im_background);
		loadBackground(im_background);

		Bundle extra = getIntent().getExtras();
		// "BOOTH" is the key BoothListActivity.onItemClick uses with putSerializable; if the
		// activity is started without extras, getExtras returns null and this line throws.
		final BoothObj obj = (BoothObj) extra.getSerializable("BOOTH");

		TextView lb_company_name = (TextView) findViewById(R.id.lb_company_name);
		TextView lb_booth_no = (TextView) findViewById(R.id.lb_booth_no);

		lb_company_name.setText(obj.CompanyName);
		lb_booth_no.setText(obj.BoothName);

		adapter = new MyArrayAdapter(this, arr);
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		lv_main.setClickable(false);

		// The query runs synchronously between open and close and appends into arr, which the
		// adapter already holds, so the adapter must be notified after it returns.
		AttendeeDataSource ds = new AttendeeDataSource(BoothInfoActivity.this);
		ds.open();
		ds.query_booth(ss.authen.eventObj.EventID, obj.CompID, arr);
		adapter.notifyDataSetChanged();
		ds.close();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.booth_info, menu);
		return true;
	}

	public class MyArrayAdapter extends ArrayAdapter<Attendee> {

		public HashMap<String, Integer> alphaIndexer;
		public String[] sections;
		private LayoutInflater vi;

		public MyArrayAdapter(Context context, ArrayList<Attendee> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				// Rows are inflated once and then recycled through convertView; all four labels
				// are set on every call, so a reused row never keeps a previous attendee's text.
				v = vi.inflate(R.layout.row_booth_info, null);
			}

			final Attendee obj = this.getItem(position);

			TextView lb_attendee_name = (TextView) v.findViewById(R.id.lb_attendee_name);
			TextView lb_position = (TextView) v.findViewById(R.id.lb_position);
			TextView lb_city = (TextView) v.findViewById(R.id.lb_city);
			TextView lb_country = (TextView) v.findViewById(R.id.lb_country);

			lb_attendee_name.setText(obj.attendeeName);
			lb_position.setText(obj.title);
			lb_city.setText(obj.repCity);
			lb_country.setText(obj.repCountry);

			return v;
		}

	}
}
