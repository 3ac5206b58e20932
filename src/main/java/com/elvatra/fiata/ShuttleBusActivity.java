/*
 * Lists ss.shuttles as image rows and opens a tapped place in WebviewActivity with its name and
 * URL. The adapter and onItemClick share the same list, so a click position indexes it directly,
 * and row views are reused when recycled. The options menu is inflated from R.menu.shuttle_bus.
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
import com.elvatra.data.ShuttleBusObj;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;

public class ShuttleBusActivity extends AbzActivity implements AdapterView.OnItemClickListener{

	public ListView lv_main;
	public MyArrayAdapter adapter;
	
	public class MyArrayAdapter extends ArrayAdapter<ShuttleBusObj> {

		private LayoutInflater vi;

		public MyArrayAdapter(Context context, ArrayList<ShuttleBusObj> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				v = vi.inflate(R.layout.row_shuttle_bus, null);
			}
			
			ShuttleBusObj obj = getItem(position);
		
			ImageView im_shuttle = (ImageView)v.findViewById(R.id.img_shuttle);
			// A row shows only the place image from PlaceImg; PlaceName is used only as the title
			// passed on click.
			AbzCache.displayImageFromCacheOrDownload(obj.PlaceImg, im_shuttle);
			return v;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuttle_bus);
		
		ImageView im_background = (ImageView)findViewById(R.id.im_background);
		this.loadBackground(im_background);
		
		adapter = new MyArrayAdapter(this,ss.shuttles);
		lv_main = (ListView)findViewById(R.id.lv_main);
		 lv_main.setAdapter(adapter);
		 lv_main.setClickable(true);
		  lv_main.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shuttle_bus, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// The position maps straight to ss.shuttles because the adapter wraps that list with no
		// headers or filtering.
		ShuttleBusObj st = ss.shuttles.get(pos);
		Intent intent = new Intent(this,WebviewActivity.class);
		Bundle b = new Bundle();
		b.putString("TITLE", st.PlaceName);
		b.putString("URL", st.PlaceURL);
		// SHOWMAP is an empty string, not "Y", so WebviewActivity keeps its map button hidden for
		// shuttle places.
		b.putString("SHOWMAP", "");
		intent.putExtras(b);
		this.startActivity(intent);
	}

}
