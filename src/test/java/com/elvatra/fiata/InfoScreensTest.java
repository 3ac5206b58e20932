/*
 * Opens each info screen from the menu and checks what it shows or loads. Floor plans and shuttle
 * places open pages under the event's base URL, and booths list their companies and people. The QR
 * screen shows the attendee and registers a check-in at the service. The venue page offers a map
 * only while the event has coordinates.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;

import org.junit.Test;

public class InfoScreensTest extends AppHarness {

	private static String loaded(WebviewActivity web) {
		return shadowOf(web.wv_main).getLastLoadedUrl();
	}

	@Test
	public void floorPlansOpenTheirPages() {
		FloorplanActivity floors = openFromMenu(2, FloorplanActivity.class);
		tap(rows(floors, R.id.lv_main, 2), 1);
		WebviewActivity web = next(floors, WebviewActivity.class);
		assertEquals("Hall 2", web.lb_title.getText().toString());
		assertEquals(service.base + "/101/floor2.html", loaded(web));
	}

	@Test
	public void boothsListTheirCompaniesAndAttendees() {
		BoothListActivity booths = openFromMenu(3, BoothListActivity.class);
		ListView list = rows(booths, R.id.lv_main, 2);
		View second = row(list, 1);
		assertEquals("Beta Shipping / Gamma Cargo", text(second, R.id.lb_company));
		assertEquals("B-02", text(second, R.id.lb_no));
		// Booth rows alternate their background, with row_booth at position 0 and row_booth_white
		// at position 1.
		assertEquals(R.drawable.row_booth, art(row(list, 0)));
		assertEquals(R.drawable.row_booth_white, art(second));

		tap(list, 1);
		BoothInfoActivity info = next(booths, BoothInfoActivity.class);
		View screen = info.getWindow().getDecorView();
		assertEquals("B-02", text(screen, R.id.lb_booth_no));
		ListView people = rows(info, R.id.lv_main, 2);
		assertEquals("Bruno Müller", text(row(people, 0), R.id.lb_attendee_name));
		assertEquals("Peru", text(row(people, 1), R.id.lb_country));
	}

	@Test
	public void qrCheckInShowsMyCode() {
		QRcodeActivity qr = openFromMenu(12, QRcodeActivity.class);
		View screen = qr.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.attendeeID).length() > 0);
		assertEquals("1001", text(screen, R.id.attendeeID));
		assertEquals("Alice Wong", text(screen, R.id.attendeeName));
		assertEquals("Alpha Freight", text(screen, R.id.companyName));
		assertTrue(service.checkedIn("101", "1001"));
	}

	@Test
	public void shuttlePlacesOpenWithoutAMapButton() {
		ShuttleBusActivity shuttle = openFromMenu(11, ShuttleBusActivity.class);
		tap(rows(shuttle, R.id.lv_main, 2), 0);
		WebviewActivity web = next(shuttle, WebviewActivity.class);
		assertEquals("Airport", web.lb_title.getText().toString());
		assertEquals(service.base + "/101/airport.html", loaded(web));
		// Shuttle pages open the web screen with its map button hidden.
		assertEquals(View.INVISIBLE, web.bt_map.getVisibility());
	}

	@Test
	public void theMapPageOffersAMapOfTheVenue() {
		WebviewActivity web = openFromMenu(6, WebviewActivity.class);
		assertEquals("Map", web.lb_title.getText().toString());
		assertEquals(service.base + "/101/venue.html", loaded(web));
		assertEquals(View.VISIBLE, web.bt_map.getVisibility());

		web.click_map(web.bt_map);
		ShowMapActivity map = next(web, ShowMapActivity.class);
		// The delta of 0 demands an exact match with the latitude in the session's login data.
		assertEquals(13.7563, map.getIntent().getDoubleExtra("latitude", 0), 0);
		String url = shadowOf((WebView) map.findViewById(R.id.wv_map)).getLastLoadedUrl();
		assertTrue(url, url.contains("13.7563") && url.contains("100.5018"));

		// Emptying the longitude alone and showing the same intent again hides the map button.
		AbzActivity.ss.authen.longitude = "";
		assertEquals(View.INVISIBLE, ((WebviewActivity) show(web.getIntent())).bt_map.getVisibility());
	}
}
