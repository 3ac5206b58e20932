/*
 * Lists the entries of ss.setting as image rows and opens the tapped one: row 0 goes to
 * ChangePasswordActivity, and every other row opens WebviewActivity with that entry's title and
 * url. The adapter wraps the same ss.setting list that onItemClick indexes, so a list position is
 * also an index into it.
 */
package com.elvatra.fiata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.Setting;
import com.elvatra.util.AbzCache;

import java.util.ArrayList;

public class SettingActivity extends AbzActivity implements AdapterView.OnItemClickListener{
	
	public ListView lv_main;
	public MyArrayAdapter adapter;

	public class MyArrayAdapter extends ArrayAdapter<Setting> {

		private LayoutInflater vi;

		public MyArrayAdapter(Context context, ArrayList<Setting> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// Reuses a recycled row when one is given; every row has the same layout, so only the
			// size and the image need setting again.
			if (v == null) {
				v = vi.inflate(R.layout.row_setting, null);
			}
			
			Setting obj = getItem(position);
		
			ImageView imgTitle = (ImageView)v.findViewById(R.id.imgTitle);
			// The size comes from the ImgHeightIpad and ImgWidthIpad strings parsed as floats and
			// cut to whole pixels, e.g. "120.7" gives 120; a string that is not a number throws
			// NumberFormatException.
			imgTitle.getLayoutParams().height = (int)Float.parseFloat(obj.ImgHeightIpad);
			imgTitle.getLayoutParams().width = (int)Float.parseFloat(obj.ImgWidthIpad);
			AbzCache.displayImageFromCacheOrDownload(obj.imgIpad, imgTitle);
			return v;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		ImageView im_background = (ImageView)findViewById(R.id.im_background);
		this.loadBackground(im_background);
		
		adapter = new MyArrayAdapter(this,ss.setting);
		lv_main = (ListView)findViewById(R.id.lv_main);
		 lv_main.setAdapter(adapter);
		 lv_main.setClickable(true);
		  lv_main.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Position 0 always opens the password screen, whatever entry 0 of ss.setting holds; that
		// entry's title and url are not used.
		if(pos == 0)
		{
			Intent intent = new Intent(this,ChangePasswordActivity.class);
			this.startActivity(intent);
		}
		else
		{
			Setting st = ss.setting.get(pos);
			Intent intent = new Intent(this,WebviewActivity.class);
			Bundle b = new Bundle();
			b.putString("TITLE", st.titleName);
			// No SHOWMAP extra is put, so WebviewActivity keeps its map button hidden.
			b.putString("URL", st.url);
			intent.putExtras(b);
			this.startActivity(intent);
		}
	}
}
