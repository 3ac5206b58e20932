/*
 * Robolectric tests of the one-to-one meeting scheduler. They cover the company and attendee
 * lists, the attendee's own slot list with its Block, Cancel, Like and NoShow actions, and booking
 * through the attendee picker and time picker. They also cover a refused booking and the helpers
 * that classify slots and insert date headers. The service keeps slots in memory, so an action is
 * seen by later calls to it.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.data.ScheduleResult;
import com.elvatra.data.SchedulerObj;
import com.elvatra.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SchedulerTest extends AppHarness {

	/**
	 * The entry at pos must be a SchedulerObj, not a date header.
	 */
	private static String status(ListSchedulerActivity list, int pos) {
		return ((SchedulerObj) list.arr.get(pos)).status;
	}

	private static void press(ListView list, int pos, int button) {
		row(list, pos).findViewById(button).performClick();
	}

	/**
	 * Finds a row by attendee name, so the test does not rest on sort order; fails with the name
	 * when absent.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.lb_attendee))) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** alice's slots: [yesterday, 14:00 meeting with Bruno, tomorrow, 09:00 free, 09:30 blocked, 10:00 Gina's meeting] */
	private ListSchedulerActivity openMySchedule() {
		// Menu slot 4 is the scheduler. The third person is greyed and refused for an unpaid fee,
		// and the first opens six rows: two date headers and four slots.
		SchedulerActivity company = openFromMenu(4, SchedulerActivity.class);
		ListView people = rows(company, R.id.lv_main, 3);
		assertEquals(Color.GRAY, ((TextView) row(people, 2).findViewById(R.id.lb_attendee_name)).getCurrentTextColor());
		tap(people, 2);
		assertEquals("The registration fee is not paid", alert());
		tap(people, 0);
		ListSchedulerActivity mine = next(company, ListSchedulerActivity.class);
		rows(mine, R.id.lv_main, 6);
		return mine;
	}

	@Test
	public void schedulesMeetingsAndActsOnSlots() throws Exception {
		ListSchedulerActivity mine = openMySchedule();
		ListView list = mine.findViewById(R.id.lv_main);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.bt_plus).getVisibility());
		assertEquals("Bruno Müller", text(row(list, 1), R.id.lb_attendee_name));

		// Row 3 is the free slot, so act blocks it; row 4 was blocked, so act frees it. Each wait
		// also needs isActing false, so the next press starts after the previous action ends.
		press(list, 3, R.id.bt_act);
		waitFor(() -> "Blocked".equals(status(mine, 3)) && !mine.isActing);
		press(list, 4, R.id.bt_act);
		waitFor(() -> "Available".equals(status(mine, 4)) && !mine.isActing);

		// Row 5 holds another attendee's meeting. Acting asks for confirmation, and the positive
		// button cancels it, which also frees that attendee's slot.
		press(list, 5, R.id.bt_act);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Available".equals(status(mine, 5)) && !mine.isActing);
		assertEquals("Available", slotAtTheService("3001", 3).getString("status"));

		// The like and noshow buttons turn grey once set, and a second noshow press sets NoShow
		// back to N.
		assertEquals(R.drawable.like, art(row(list, 1).findViewById(R.id.bt_like)));
		press(list, 1, R.id.bt_like);
		waitFor(() -> "Y".equals(((SchedulerObj) mine.arr.get(1)).Like));
		assertEquals(R.drawable.likegrey, art(row(list, 1).findViewById(R.id.bt_like)));
		press(list, 1, R.id.bt_noshow);
		waitFor(() -> "Y".equals(((SchedulerObj) mine.arr.get(1)).NoShow));
		assertEquals(R.drawable.noshowgrey, art(row(list, 1).findViewById(R.id.bt_noshow)));
		press(list, 1, R.id.bt_noshow);
		waitFor(() -> "N".equals(((SchedulerObj) mine.arr.get(1)).NoShow));

		mine.click_plus(null);
		AttendeeListActivity pick = next(mine, AttendeeListActivity.class);
		ListView people = rows(pick, R.id.lv_main, 5);
		View alice = row(people, rowOf(people, "Alice Wong"));
		// In the picker the current user carries a star and a network colour. Booking yourself, or
		// an unpaid attendee, is refused with an alert.
		assertEquals(View.VISIBLE, alice.findViewById(R.id.imgStar).getVisibility());
		assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) alice.findViewById(R.id.networkColor).getBackground()).getColor());
		tap(people, rowOf(people, "Alice Wong"));
		assertEquals("You cannot make appointment with yourself", alert());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		tap(people, rowOf(people, "Carl Berg"));
		assertEquals("The registration fee is not paid", alert(shown));
		tap(people, rowOf(people, "Bruno Müller"));
		SchedulerPlusActivity plus = next(pick, SchedulerPlusActivity.class);

		ListView slots = rows(plus, R.id.lv_main, 6);
		shown = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with no time ticked is refused. Row 3 is not available because one side is
		// busy, so row 4 is ticked.
		plus.click_submit(null);
		assertEquals("Please select time", alert(shown));
		assertEquals("Not available", text(row(slots, 3), R.id.lb_status));
		row(slots, 4).findViewById(R.id.bt_checkbox).performClick();
		plus.click_submit(null);
		ListSchedulerActivity back = next(plus, ListSchedulerActivity.class);
		ListView booked = rows(back, R.id.lv_main, 6);
		// The booking shows as Make on this side, and as Invited with memberID 1001 on the other
		// attendee's side.
		assertEquals("Make", status(back, 4));
		assertEquals("Bruno Müller", text(row(booked, 4), R.id.lb_attendee_name));
		JSONObject bruno = slotAtTheService("2001", 2);
		assertEquals("Invited", bruno.getString("status"));
		assertEquals("1001", bruno.getString("memberID"));
	}

	@Test
	public void aRefusedMakeShowsTheMessageAndKeepsTheList() throws Exception {
		ListSchedulerActivity mine = openMySchedule();
		mine.click_plus(null);
		AttendeeListActivity pick = next(mine, AttendeeListActivity.class);
		ListView people = rows(pick, R.id.lv_main, 5);
		tap(people, rowOf(people, "Bruno Müller"));
		SchedulerPlusActivity plus = next(pick, SchedulerPlusActivity.class);
		ListView slots = rows(plus, R.id.lv_main, 6);
		// The time is ticked while free, then blocked at the service for the other attendee, so
		// the Make is refused. The alert shows the service's message, and the list, the slot
		// status and the screen all stay as they were.
		row(slots, 3).findViewById(R.id.bt_checkbox).performClick();
		String time = Utility.prepareDateTimeForService(((SchedulerObj) plus.arr.get(3)).meetingTime);
		service.call("/101/scheduler.php", params("SID", AbzActivity.ss.authen.SID, "service", "Block",
				"attendeeID", "2001", "meetingTime", time));
		plus.click_submit(null);
		assertEquals("This time is no longer available", alert());
		assertEquals(6, slots.getAdapter().getCount());
		assertEquals("Available", ((SchedulerObj) plus.arr.get(3)).status);
		assertNull(shadowOf(plus).getNextStartedActivity());
	}

	/** An attendee's slot, in time order, as the stand-in holds it. */
	private JSONObject slotAtTheService(String attendeeID, int index) throws Exception {
		// Reply index 1 is the slot array; index 0 holds display_all.
		return new JSONArray(service.call("/101/myScheduler.php", params("SID", AbzActivity.ss.authen.SID,
				"attendeeID", attendeeID))).getJSONArray(1).getJSONObject(index);
	}

	@Test
	public void onlyTheThreeCompletionMessagesSucceed() {
		ScheduleResult r = new ScheduleResult();
		// Success is decided by MSG alone, and only these three texts count.
		for (String msg : new String[] {"Block Time Completed", "Cancel Completed", "Make Appointment Completed"}) {
			r.MSG = msg;
			assertTrue(r.isSuccess());
		}
		r.MSG = "This time is no longer available";
		assertFalse(r.isSuccess());
	}

	@Test
	public void slotsGetADateHeaderWhereTheDateChangesAndFreeOrBlockedOnesTheShortRow() {
		// The activity is created directly, not launched, to call its helpers without a screen.
		ListSchedulerActivity list = new ListSchedulerActivity();
		Date d1 = new Date(0);
		Date d2 = new Date(86400000L);
		SchedulerObj[] s = new SchedulerObj[4];
		Date[] days = {d1, d1, d2, d1};
		for (int i = 0; i < 4; i++) {
			s[i] = new SchedulerObj();
			s[i].meetDate = days[i];
		}
		ArrayList<Object> dest = new ArrayList<>();
		list.buildScheduleArray(new ArrayList<>(Arrays.asList(s)), dest);
		// A date header goes before each slot whose day differs from the previous slot's,
		// including a return to an earlier day, so d1 appears twice.
		assertArrayEquals(new Object[] {d1, s[0], s[1], d2, s[2], d1, s[3]}, dest.toArray());

		// Only free and blocked statuses use the short row; booked ones do not.
		assertTrue(list.isRow_B("Available"));
		assertTrue(list.isRow_B("Blocked"));
		assertFalse(list.isRow_B("Make"));
		assertFalse(list.isRow_B("Invited"));
	}
}
