/*
 * Covers the attendee directory: its three sort buttons and the section index built from the
 * service's attendees, and the detail screen. It also covers the local table under them:
 * per-column sorting, booth lookup by a comma-separated company id list, the single-row lookup,
 * and the upgrade that empties the table.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;
import com.elvatra.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AttendeeListActivityTest extends AppHarness {

	@Test
	public void listsSortsAndOpensTheAttendees() {
		AttendeeListActivity list = openFromMenu(1, AttendeeListActivity.class);
		ListView rows = rows(list, R.id.lv_main, 5);
		assertEquals("Alpha Freight", text(row(rows, 0), R.id.lb_company_name));
		assertEquals("Gamma Cargo", text(row(rows, 4), R.id.lb_company_name));
		// Company sort is the default. The active sort button shows the _act art and the others
		// the _inact art.
		assertEquals(R.drawable.companyname_act, art(list.bt_company));

		list.click_attendee(null);
		assertEquals("Bruno Müller", text(row(rows, 2), R.id.lb_attendee));
		assertEquals(R.drawable.attendee_act, art(list.bt_attendee));
		assertEquals(R.drawable.companyname_inact, art(list.bt_company));
		// Sections are the distinct first letters in sort order. Section 2 is "C", whose first row
		// is position 3.
		assertArrayEquals(new String[] {"A", "B", "C", "G"}, list.adapter.getSections());
		assertEquals(3, list.adapter.getPositionForSection(2));

		list.click_address(null);
		assertEquals("Germany, Hamburg", text(row(rows, 0), R.id.lb_address));
		// Address rows show country first, and the sections switch to the letters of that sort
		// key.
		assertArrayEquals(new String[] {"G", "P", "T"}, list.adapter.getSections());

		// Name sort is restored before the tap so that row 0 is a known attendee.
		list.click_attendee(null);
		tap(rows, 0);
		AttendeeDetailActivity detail = next(list, AttendeeDetailActivity.class);
		// The detail text arrives in a later service answer, so the test waits until it is
		// non-empty before reading the other fields.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.lb_detail).length() > 0);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Air and sea freight across Asia.", text(screen, R.id.lb_detail));
		assertEquals("Alice Wong", text(screen, R.id.lb_attendee_name));
		assertEquals("Bangkok,Thailand", text(screen, R.id.lb_address));
		assertEquals("Tel : +66 81 555 0101", text(screen, R.id.lb_tel));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_tel).getVisibility());
	}

	/**
	 * Every row built here has eventID "9", which all the queries below filter on.
	 */
	private static Attendee person(String id, String name, String compid, String company, String country) {
		Attendee a = new Attendee();
		a.eventID = "9";
		a.attendeeID = id;
		a.attendeeName = name;
		a.compid = compid;
		a.companyName = company;
		a.repCountry = country;
		return a;
	}

	private static List<String> ids(List<Attendee> list) {
		List<String> out = new ArrayList<>();
		for (Attendee a : list) {
			out.add(a.attendeeID);
		}
		return out;
	}

	@Test
	public void theLocalTableSortsPerColumnAndFindsBoothAndSingleAttendees() {
		AttendeeDataSource ds = new AttendeeDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		ds.insert(person("1", "bea", "10", "Zeta", "Chile"));
		ds.insert(person("2", "Al", "20", "alpha", "Spain"));
		ds.insert(person("3", "Cy", "30", "Mid", "austria"));
		ArrayList<Attendee> arr = new ArrayList<>();
		ds.query("companyname", "9", arr);
		// Sorting ignores case. "alpha", "Mid", "Zeta" give ids 2, 3, 1; names "Al", "bea", "Cy"
		// give 2, 1, 3; countries "austria", "Chile", "Spain" give 3, 1, 2.
		assertEquals(List.of("2", "3", "1"), ids(arr));
		ds.query("attendeename", "9", arr);
		assertEquals(List.of("2", "1", "3"), ids(arr));
		ds.query("repcountry", "9", arr);
		assertEquals(List.of("3", "1", "2"), ids(arr));

		// The same list is reused, so each query replaces its contents. After two matches, an
		// empty id list leaves it with size 0.
		ds.query_booth("9", "20", arr);
		assertEquals(List.of("2"), ids(arr));
		ds.query_booth("9", "30,10", arr);
		assertEquals(List.of("3", "1"), ids(arr));
		ds.query_booth("9", "", arr);
		assertEquals(0, arr.size());

		assertEquals("Cy", ds.query("9", "3").attendeeName);
		// A missing attendee id yields null instead of an exception.
		assertNull(ds.query("9", "4"));
		ds.close();
	}

	@Test
	public void anUpgradeDropsTheCachedAttendees() {
		Context context = RuntimeEnvironment.getApplication();
		AttendeeDataSource ds = new AttendeeDataSource(context);
		ds.open();
		ds.insert(person("1", "bea", "10", "Zeta", "Chile"));
		ds.close();
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Calling onUpgrade directly, from 4 to 5, drops the cached rows. The data source opened
		// afterwards finds nothing for event 9.
		helper.onUpgrade(db, 4, 5);
		helper.close();
		ds.open();
		ArrayList<Attendee> arr = new ArrayList<>();
		ds.query("attendeename", "9", arr);
		ds.close();
		assertEquals(0, arr.size());
	}
}
