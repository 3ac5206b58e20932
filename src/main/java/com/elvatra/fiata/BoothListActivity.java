/*
 * Lists booths in a clickable list with a letter index. onCreate shows a wait view and loads
 * booths on a worker thread into a separate list. Back on the UI thread it copies them into arr,
 * rebuilds the index and refreshes the adapter, which wraps arr. Tapping a row sends that BoothObj
 * to BoothInfoActivity under "BOOTH". The adapter's SectionIndexer methods answer from the map and
 * array that rebuildIndex builds from each company's first letter.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.BoothObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class BoothListActivity extends AbzActivity implements AdapterView.OnItemClickListener {

	public ListView lv_main;
	public MyArrayAdapter adapter;
	public ArrayList<BoothObj> arr = new ArrayList<BoothObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booth_list);

		ImageView im_background = (ImageView) findViewById(R.id.im_background);
		loadBackground(im_background);

		adapter = new MyArrayAdapter(this, arr);
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		lv_main.setClickable(true);
		lv_main.setOnItemClickListener(this);

		startWaitView();
		// The load runs off the UI thread into a new list; arr, which the adapter wraps, is only
		// filled from inside runOnUiThread.
		Thread t = new Thread() {
			@Override
			public void run() {

				try {

					final ArrayList<BoothObj> fresh = new ArrayList<BoothObj>();
					// getBooth fills fresh for the session SID. If it throws, the UI update is
					// never scheduled and the error is shown through alertExceptionInUiThread
					// instead.
					BoothObj.getBooth(ss.authen.SID, fresh, BoothListActivity.this);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							arr.addAll(fresh);
							stopWaitView();

							// The index stores positions in arr, so it is rebuilt after arr is
							// filled and before the list is told to redraw.
							adapter.rebuildIndex(arr);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					stopWaitView();
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		};
		t.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.booth_list, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes arr directly, which matches the rows because the adapter wraps the same
		// list.
		BoothObj b = arr.get(pos);
		Intent intent = new Intent(this, BoothInfoActivity.class);
		
		Bundle extras = new Bundle();
		extras.putSerializable("BOOTH", b);
		intent.putExtras(extras);
		
		startActivity(intent);
	}

	public class MyArrayAdapter extends ArrayAdapter<BoothObj> implements SectionIndexer {

		private LayoutInflater vi;
		public HashMap<String, Integer> alphaIndexer;
		public String[] sections;

		public MyArrayAdapter(Context context, ArrayList<BoothObj> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = vi.inflate(R.layout.row_booth_list, null);
			}

			final BoothObj obj = this.getItem(position);

			TextView lb_company = (TextView) v.findViewById(R.id.lb_company);
			TextView lb_no = (TextView) v.findViewById(R.id.lb_no);

			lb_company.setText(obj.CompanyName);
			lb_no.setText(obj.BoothName);

			// alternate row backgrounds
			if(position % 2 == 0)
				setBackground(v, getResources().getDrawable(R.drawable.row_booth));
			else
				setBackground(v, getResources().getDrawable(R.drawable.row_booth_white));

			return v;
		}

		/**
		 * * Called when rebuilding the index *
		 */
		public void rebuildIndex(ArrayList<BoothObj> items) {
			alphaIndexer = new HashMap<String, Integer>();

			int size = items.size();

			// Records, for each first letter, the position of the first booth that has it, so the
			// first occurrence wins; e.g. "Acme", "apex", "Beta" give A->0 and B->2, because
			// "apex" maps to the existing key A.
			for (int x = 0; x < size; x++) {
				BoothObj s = items.get(x);
				// get the first letter of the company name
				String ch = s.CompanyName;

				// A one-character name is used whole and is not uppercased, so "a" and "Apple"
				// land in separate sections "a" and "A".
				if (ch.length() > 1) {
					ch = ch.substring(0, 1).toUpperCase();
				}

				// put only if the key does not exist
				if (!alphaIndexer.containsKey(ch)) {
					alphaIndexer.put(ch, x);
				}
			}

			Set<String> sectionLetters = alphaIndexer.keySet();

			// create a list from the set to sort
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

			// String natural order puts digits before uppercase and uppercase before lowercase.
			Collections.sort(sectionList);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
		}

		@Override
		public int getPositionForSection(int section) {
			// A section past the end maps to the last row; e.g. with 3 sections, asking for
			// section 5 returns getCount() - 1.
			if (section >= sections.length) {
				return getCount() - 1;
			}


			// Otherwise returns the first position stored for that section's letter.
			return alphaIndexer.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}
}
