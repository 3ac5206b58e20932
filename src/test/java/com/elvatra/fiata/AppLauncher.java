/*
 * Prints the service address, then one line per event row with the event's id, name and image and
 * whether the row's unread badge shows, with its count. Event details come from the session list
 * at the same index as the row, so both are expected to share one order.
 */
package com.elvatra.fiata;

import android.view.View;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.EventObj;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in event service on 127.0.0.1, launches the app's
 * launcher activity under Robolectric and prints what its event list shows. Not part of the tests.
 */
public class AppLauncher extends AppHarness {

	@Test
	public void start() {
		System.out.println("Stand-in event service at " + service.base);
		MainActivity main = launch();
		ListView list = main.findViewById(R.id.lv_event);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			EventObj event = AbzActivity.ss.list_eventobj.get(i);
			View row = row(list, i);
			boolean badge = row.findViewById(R.id.lbBadge).getVisibility() == View.VISIBLE;
			System.out.println("Event " + event.EventID + " " + event.Eventname + " (" + event.EventImg + "): "
					+ (badge ? text(row, R.id.lbBadge) + " unread" : "no badge"));
		}
	}
}
