/*
 * Robolectric tests of the event menu reached after login: which slots it lists for each event,
 * what each slot opens and with which extras, the announcement badge, and the rotating banner.
 * Each test logs in first. ALL is the full menu of the first event, while the second event shows a
 * shorter list with an About slot and no questionnaire.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenuActivityTest extends AppHarness {

	/**
	 * Slot names in list order; a name's index here is also the position tapped and the TITLE
	 * expected for web slots.
	 */
	private static final List<String> ALL = Arrays.asList("Agenda", "Attendee List", "Floor Plan", "Booths", "Scheduler",
			"Sponsors", "Map", "Questionnaire", "Announcement", "Social", "Contact", "Shuttle Bus", "QR Code", "FAQ",
			"Events", "Setting");

	/**
	 * Collects the lb_name text of every row the adapter holds, in order.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.lb_name));
		}
		return out;
	}

	@Test
	public void listsTheAllowedSlotsWithTheUnreadCountAndOpensThem() throws Exception {
		MenuActivity menu = login(0, "alice", "alice123");
		ListView list = rows(menu, R.id.lv_main, 16);
		assertEquals(ALL, names(list));
		View announcement = row(list, 8);
		assertEquals("2", text(announcement, R.id.lb_badge));

		// Marking one announcement read at the service and calling onResume should refetch the
		// count, so the badge on the Announcement slot falls from 2 to 1.
		service.call("/101/announcement_update.php", params("SID", AbzActivity.ss.authen.SID, "AnnouncementID", "502"));
		menu.onResume();
		waitFor(() -> "1".equals(text(row(list, 8), R.id.lb_badge)));

		tap(list, 2);
		FloorplanActivity floors = next(menu, FloorplanActivity.class);
		// The home button must return to the existing menu: the intent targets MenuActivity with
		// only FLAG_ACTIVITY_CLEAR_TOP set.
		floors.click_home(null);
		Intent home = nextIntent(floors);
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void eachSlotOpensItsScreen() {
		MenuActivity menu = login(0, "alice", "alice123");
		ListView list = rows(menu, R.id.lv_main, 16);
		String base = service.base + "/101/";
		// One row per slot: the activity it starts and, for web slots, the URL and SHOWMAP extras.
		// Only the Map slot passes Y; the other web slots pass an empty string.
		Object[][] expected = {
				{WebviewActivity.class, base + "agenda.html", ""}, {AttendeeListActivity.class}, {FloorplanActivity.class},
				{BoothListActivity.class}, {SchedulerActivity.class}, {WebviewActivity.class, base + "sponsors.html", ""},
				{WebviewActivity.class, base + "venue.html", "Y"}, {QuestionnaireActivity.class}, {AnnouncementActivity.class},
				{WebviewActivity.class, base + "social.html", ""}, {WebviewActivity.class, base + "contact.html", ""},
				{ShuttleBusActivity.class}, {QRcodeActivity.class}, {WebviewActivity.class, base + "/faq.php", ""},
				{MainActivity.class}, {SettingActivity.class}};
		for (int pos = 0; pos < 16; pos++) {
			tap(list, pos);
			Intent opened = nextIntent(menu);
			assertEquals(((Class<?>) expected[pos][0]).getName(), opened.getComponent().getClassName());
			if (expected[pos].length > 1) {
				assertEquals(ALL.get(pos), opened.getStringExtra("TITLE"));
				assertEquals(expected[pos][1], opened.getStringExtra("URL"));
				assertEquals(expected[pos][2], opened.getStringExtra("SHOWMAP"));
			}
		}

		// Logging in to the second event gives ten slots: seven of the first event's slots are
		// absent, and About is added and opens that event's about page.
		MenuActivity other = login(1, "dora", "dora123");
		ListView slots = rows(other, R.id.lv_main, 10);
		assertEquals(Arrays.asList("Agenda", "Attendee List", "Map", "Questionnaire", "Announcement", "About", "QR Code",
				"FAQ", "Events", "Setting"), names(slots));
		tap(slots, 5);
		assertEquals(service.base + "/102/about.html", nextIntent(other).getStringExtra("URL"));
		// Questionnaire sits at position 3 here, and with no questions for this event it shows an
		// alert instead of opening a screen.
		tap(slots, 3);
		assertEquals("There is no questionnaire for this summit", alert());
	}

	@Test
	public void theBannersRotateOnTheScreenOnTopAndOpenTheirLinks() {
		MenuActivity menu = login(0, "alice", "alice123");
		ImageView banner = menu.findViewById(R.id.bt_banner);
		// each wait ends right after a tick of the rotation, so the banner stays for the next 7 seconds
		waitFor(() -> "https://beta.example".equals(AbzActivity.ss.cur_banner_link));
		assertEquals(menu, AbzActivity.current_top);
		banner.performClick();
		assertEquals("https://beta.example", nextIntent(menu).getDataString());

		waitFor(() -> "alpha.example/offer".equals(AbzActivity.ss.cur_banner_link));
		assertEquals(0, AbzActivity.ss.cur_banner);
		banner.performClick();
		Intent opened = nextIntent(menu);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://alpha.example/offer", opened.getDataString());
	}

	@Test
	public void withNoBannersTheBannerCollapses() {
		MenuActivity menu = login(1, "dora", "dora123");
		ImageView banner = menu.findViewById(R.id.bt_banner);
		// With no banners the banner image gets zero height, and a click starts nothing.
		assertEquals(0, banner.getLayoutParams().height);
		banner.performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
