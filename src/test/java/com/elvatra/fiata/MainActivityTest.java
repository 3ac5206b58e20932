/*
 * Robolectric tests of the event list screen. With a device token saved and a login recorded
 * against it, the list shows each event with its unread count. An app version below the accepted
 * one gets the update alert and an empty list.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppHarness {

	@Test
	public void listsTheEventsWithTheirUnreadBadges() throws Exception {
		// The same token is saved on the device and sent with the login, so the event list can
		// count this device's unread announcements.
		RuntimeEnvironment.getApplication().getSharedPreferences("WCA", 0).edit().putString("DEVICE_TOKEN", "dev-1").commit();
		service.call("/101/login.php", params("username", "alice", "password", "alice123", "devicetoken", "dev-1"));

		MainActivity main = launch();
		assertArrayEquals(main.permission_arr, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		ListView list = rows(main, R.id.lv_event, 2);

		assertEquals("Autumn Freight Forum", AbzActivity.ss.list_eventobj.get(0).Eventname);
		View first = row(list, 0);
		assertEquals("2", text(first, R.id.lbBadge));
		assertEquals(View.VISIBLE, first.findViewById(R.id.vBadge).getVisibility());
		View second = row(list, 1);
		assertEquals(View.INVISIBLE, second.findViewById(R.id.vBadge).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.lbBadge).getVisibility());
		// Binding row 0 into the recycled view of row 1 must make both badge views visible again,
		// not keep the hidden state.
		View reused = list.getAdapter().getView(0, second, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.vBadge).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.lbBadge).getVisibility());
	}

	@Test
	public void anOldVersionShowsTheUpdateDialogAndNoEvents() {
		GeneralConfig.APP_VERSION = "3.9";
		MainActivity main = launch();
		assertEquals("Version is not update", alert());
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_event)).getAdapter().getCount());
	}
}
