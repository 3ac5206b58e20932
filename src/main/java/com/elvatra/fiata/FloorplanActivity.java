/*
 * Lists floor plans from the session's shared floors list, with each row showing the plan's image,
 * and opens the tapped plan in WebviewActivity. The adapter wraps ss.floors itself, so the pos
 * passed to onItemClick indexes the same list the rows come from. Nothing in this activity loads
 * or changes that list.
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

import com.elvatra.app.AbzActivity;
import com.elvatra.data.FloorplanObj;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;

public class FloorplanActivity extends AbzActivity implements AdapterView.OnItemClickListener {

	public ListView lv_main;
	public MyArrayAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floorplan);
		
		ImageView im_background = (ImageView) findViewById(R.id.im_background);
		loadBackground(im_background);
		
		adapter = new MyArrayAdapter(this, ss.floors);
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		lv_main.setClickable(true);
		
		lv_main.setOnItemClickListener(this);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.floorplan, menu);
		return true;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The plan's name is passed as "TITLE" and its URL as "URL" to the web view screen.
		FloorplanObj fp = ss.floors.get(pos);

		Intent intent = new Intent(FloorplanActivity.this, WebviewActivity.class);

		Bundle extras = new Bundle();
		extras.putString("TITLE", fp.name);
		extras.putString("URL", fp.URL);

		intent.putExtras(extras);

		startActivity(intent);

	}	
	
	public class MyArrayAdapter extends ArrayAdapter<FloorplanObj> {
		
		private LayoutInflater vi;
		
		public MyArrayAdapter(Context context, ArrayList<FloorplanObj> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = vi.inflate(R.layout.row_floorplan, null);
			}
			
			final FloorplanObj obj = this.getItem(position);
			
			ImageView im_floor = (ImageView) v.findViewById(R.id.im_floor);
			
			// The image is fetched through AbzCache from FloorImg on every bind, so a recycled row
			// is pointed at its new plan's image rather than keeping the old one.
			AbzCache.displayImageFromCacheOrDownload(obj.FloorImg, im_floor);

			return v;
		}

	}
}
