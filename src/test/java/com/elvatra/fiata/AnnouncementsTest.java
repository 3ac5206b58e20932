/*
 * Checks the announcements flow against the event service. It covers the list's row text, its
 * relative times and unread markers, and that opening an item marks it read both at the service
 * and, after a resume, on the list. It also calls the data classes directly to confirm they return
 * what the service holds. Finally it pins the ReadStatus parsing rule and the today boundary used
 * for row times.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.AnnounceNo;
import com.elvatra.data.Announcement;
import com.elvatra.data.AnnouncementUpdate;
import com.elvatra.data.AuthenObj;
import com.elvatra.data.NotificationObj;
import com.elvatra.data.SocialObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class AnnouncementsTest extends AppHarness {

	@Test
	public void listsAnnouncementsAndOpensOneWhichMarksItRead() {
		AnnouncementActivity list = openFromMenu(8, AnnouncementActivity.class);
		ListView rows = rows(list, R.id.lv_main, 3);
		assertEquals("Hall 2 is open", text(row(rows, 0), R.id.lb_title));
		// A row dated today shows only its time, and an older row shows day and month. Yesterday's
		// expected text is computed from the clock here, so the test holds on any day it runs.
		assertEquals("00:00", text(row(rows, 0), R.id.lb_time));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new SimpleDateFormat("d MMM", Locale.US).format(yesterday.getTime()), text(row(rows, 1), R.id.lb_time));
		// The marker shows only for unread items: row 1 starts unread and row 2 starts read.
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.im_noti).getVisibility());
		assertEquals(View.INVISIBLE, row(rows, 2).findViewById(R.id.im_noti).getVisibility());

		tap(rows, 1);
		AnnouncementDetailActivity detail = next(list, AnnouncementDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Gala dinner", text(screen, R.id.lb_title));
		assertEquals(new SimpleDateFormat("EEE d MMM", Locale.US).format(yesterday.getTime()) + " 18:30",
				text(screen, R.id.lb_date));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvAnnDetail)).getLastLoadDataWithBaseURL().data.contains("River Hall"));
		// Marking as read happens on the app's own thread after the detail screen opens, so the
		// test polls the service until its count drops from 2 to 1.
		waitFor(() -> unreadAtTheService() == 1);

		// Calling onResume directly makes the list reload from the service without taking the
		// activity through its lifecycle again.
		list.onResume();
		waitFor(() -> list.arr.size() == 3 && list.arr.get(1).ReadStatus);
		assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.im_noti).getVisibility());
	}

	/**
	 * Checked exceptions are rethrown unchecked so the call can sit inside a BooleanSupplier for
	 * waitFor.
	 */
	private int unreadAtTheService() {
		try {
			return new JSONObject(service.call("/101/announcement_number.php", params("SID", AbzActivity.ss.authen.SID)))
					.getInt("AnnouncementNo");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theCallsWithNoScreenReturnWhatTheServiceHolds() throws Exception {
		MenuActivity menu = login(0, "alice", "alice123");
		AuthenObj me = AbzActivity.ss.authen;
		// Two items are unread before announcement 502 is marked read and one after. The
		// notification total for event 101 follows the same count.
		assertEquals(2, AnnounceNo.updateAnnounce(me.SID, me.companyID, me.attendeeID, menu));
		Announcement gala = Announcement.getAnnouncementByID(me.SID, me.companyID, me.attendeeID, "502", "101", menu);
		assertEquals("Gala dinner", gala.AnnouncementTitle);
		assertFalse(gala.ReadStatus);

		AnnouncementUpdate.updateAnnounce(me.SID, me.companyID, "502", me.attendeeID, menu);
		assertTrue(Announcement.getAnnouncementByID(me.SID, me.companyID, me.attendeeID, "502", "101", menu).ReadStatus);
		assertEquals(1, AnnounceNo.updateAnnounce(me.SID, me.companyID, me.attendeeID, menu));
		assertEquals(1, NotificationObj.getNotification(me.SID, "event", "101", "ANN", menu).TotalNotification);

		ArrayList<SocialObj> social = new ArrayList<>();
		SocialObj.getSocial(me.SID, social, menu);
		assertEquals("News", social.get(0).SocialName);
		assertTrue(social.get(0).Enable);
		assertFalse(social.get(1).Enable);
	}

	@Test
	public void onlyTRUEIsReadAndOnlyTodaysDateIsToday() throws Exception {
		Announcement a = new Announcement();
		// Only the exact string "TRUE" counts as read. Lower case or a missing key both give
		// false, and the same object is reused to show that copyData overwrites the field each
		// time.
		Announcement.copyData(new JSONObject("{\"ReadStatus\":\"TRUE\"}"), a);
		assertTrue(a.ReadStatus);
		Announcement.copyData(new JSONObject("{\"ReadStatus\":\"true\"}"), a);
		assertFalse(a.ReadStatus);
		Announcement.copyData(new JSONObject("{}"), a);
		assertFalse(a.ReadStatus);

		AnnouncementActivity list = new AnnouncementActivity();
		Calendar c = Calendar.getInstance();
		// Only hour and minute are cleared. Midnight plus the current seconds is still today, and
		// one minute earlier falls on the previous day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		assertTrue(list.is_today(c.getTime()));
		c.add(Calendar.MINUTE, -1);
		assertFalse(list.is_today(c.getTime()));
		assertTrue(list.is_today(new Date()));
	}
}
