/*
 * Builds the menu from the login's slot list. The adapter maps each visible position to a fixed
 * slot number, and that number picks both the row label from the menu_names array and the screen a
 * tap opens. Web-backed slots go through openWeb with a URL from the session's login data. Slot 11
 * becomes the About entry, label index 16, when the shuttle bus is hidden. Each resume refreshes
 * the unread announcement count on a worker thread and redraws the rows so the Announcement badge
 * follows it.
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
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.data.AnnounceNo;

import java.util.ArrayList;

/**
 * Lists the menu slots that the login allowed (ss.authen.showmArr) and opens the screen of the
 * tapped one. Launched with "gcm" "Y", it opens AnnouncementActivity once for the pushed
 * announcement.
 */
public class MenuActivity extends AbzActivity implements AdapterView.OnItemClickListener {

	public ListView lv_main;
	public MyArrayAdapter adapter;
	public String[] menu_names;
	/**
	 * Starts from the login answer and is replaced by each refresh in onResume. It is written on a
	 * worker thread and read by getView on the UI thread.
	 */
	public int unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		ImageView im_background = (ImageView) findViewById(R.id.im_background);
		loadBackground(im_background);

		// The array needs at least 17 entries, because getMenuName reads index 16 for the About
		// label.
		menu_names = getResources().getStringArray(R.array.menu_names);
		unread = ss.authen.AnnouncementNo;

		adapter = new MyArrayAdapter(this, ss.authen.showmArr);
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setAdapter(adapter);
		lv_main.setClickable(true);
		lv_main.setOnItemClickListener(this);

		Intent intent = getIntent();
		if ("Y".equals(intent.getStringExtra("gcm"))) {
			Intent i = new Intent(this, AnnouncementActivity.class);
			i.putExtra("gcm", "Y");
			i.putExtra("EventID", intent.getStringExtra("EventID"));
			i.putExtra("AnnouncementID", intent.getStringExtra("AnnouncementID"));
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service call runs off the main thread, and only notifyDataSetChanged is posted back,
		// because adapter views may be touched only on the UI thread. On failure an alert is shown
		// and the previous count is kept.
		new Thread() {
			public void run() {
				try {
					unread = AnnounceNo.updateAnnounce(ss.authen.SID, ss.authen.companyID, ss.authen.attendeeID, MenuActivity.this);
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					alertExceptionInUiThread(e);
				}
			}
		}.start();
	}

	/**
	 * Slot 11 opens the shuttle bus only when it is shown; otherwise it stands for About.
	 */
	public boolean isAboutSlot(int slot) {
		return slot == 11 && !"Show".equals(ss.authen.MenuShuttleBus);
	}

	public String getMenuName(int slot) {
		// With MenuShuttleBus "Show", slot 11 reads menu_names[11]. With any other value,
		// including null, it reads menu_names[16].
		return menu_names[isAboutSlot(slot) ? 16 : slot];
	}

	public void openWeb(int slot, String url, String showMap) {
		Intent intent = new Intent(this, WebviewActivity.class);
		Bundle b = new Bundle();
		b.putString("TITLE", getMenuName(slot));
		b.putString("URL", url);
		b.putString("SHOWMAP", showMap);
		intent.putExtras(b);
		startActivity(intent);
	}

	public void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos counts visible rows while slot is the fixed numbering. For example, if showmArr is
		// [0, 1, 6, ...], tapping the third row gives slot 6, the venue page, the only page opened
		// with SHOWMAP "Y". A slot outside 0 to 15 matches no case and the tap does nothing.
		int slot = ss.authen.showmArr.get(pos);
		switch (slot) {
		case 0: openWeb(slot, ss.authen.AgendaURL, ""); break;
		case 1: open(AttendeeListActivity.class); break;
		case 2: open(FloorplanActivity.class); break;
		case 3: open(BoothListActivity.class); break;
		case 4: open(SchedulerActivity.class); break;
		case 5: openWeb(slot, ss.authen.SponsorURL, ""); break;
		case 6: openWeb(slot, ss.authen.VenuesURL, "Y"); break;
		case 7:
			// The questionnaire opens only when it is enabled and questions were loaded. Otherwise
			// the service's QNmessage is shown with an empty title.
			if (ss.authen.QNenable && ss.arr_quesetion.size() > 0) {
				open(QuestionnaireActivity.class);
			} else {
				simpleAlert("", ss.authen.QNmessage);
			}
			break;
		case 8: open(AnnouncementActivity.class); break;
		case 9: openWeb(slot, ss.authen.SocialURL, ""); break;
		case 10: openWeb(slot, ss.authen.ContactURL, ""); break;
		case 11:
			if (isAboutSlot(slot)) {
				openWeb(slot, ss.authen.AboutURL, "");
			} else {
				open(ShuttleBusActivity.class);
			}
			break;
		case 12: open(QRcodeActivity.class); break;
		case 13: openWeb(slot, GeneralConfig.BASE_URL + "/faq.php", ""); break;
		case 14:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes the screens above an existing MainActivity in the task instead of
			// stacking a second copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 15: open(SettingActivity.class); break;
		}
	}

	public class MyArrayAdapter extends ArrayAdapter<Integer> {
		private LayoutInflater vi;

		public MyArrayAdapter(Context context, ArrayList<Integer> items) {
			super(context, 0, items);
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Rows are recycled through convertView, so the code below sets both the label and
				// the badge visibility every time. Otherwise a recycled Announcement row could
				// carry its badge onto another slot.
				v = vi.inflate(R.layout.row_menu, null);
			}
			int slot = getItem(position);

			TextView lb_name = (TextView) v.findViewById(R.id.lb_name);
			TextView lb_badge = (TextView) v.findViewById(R.id.lb_badge);
			lb_name.setText(getMenuName(slot));

			// Only the Announcement row shows a count, and only while something is unread.
			if (slot == 8 && unread > 0) {
				lb_badge.setText(unread + "");
				lb_badge.setVisibility(View.VISIBLE);
			} else {
				lb_badge.setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}
}
