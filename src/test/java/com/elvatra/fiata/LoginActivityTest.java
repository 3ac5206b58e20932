/*
 * Covers login. A good login fills the session, starts the banner thread, loads the local attendee
 * table, records the sync and, when asked, keeps the user name and password for the next visit.
 * Other cases cover refusals, forgotten passwords, a session ended at the service, the slot list a
 * login answer yields and the once-per-day sync check.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.GeneralConfig;
import com.elvatra.data.AttendeeObj;
import com.elvatra.data.AuthenObj;
import com.elvatra.db.Attendee;
import com.elvatra.db.AttendeeDataSource;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppHarness {

	@Test
	public void aGoodLoginLoadsTheEventAndOpensTheMenu() {
		LoginActivity login = openLogin(0);
		assertEquals(service.base + "/101/", GeneralConfig.BASE_URL);
		assertEquals(service.base + "/img/101-bg.png", GeneralConfig.IMAGE_BACKGROUND);
		login.tbUsername.setText("alice");
		// The trailing space is trimmed: after login the field holds the name without it.
		login.tbUsername.append(" ");
		login.tbPassword.setText("alice123");
		login.tgSavePassword.setChecked(true);
		login.click_login(null);
		next(login, MenuActivity.class);
		// The password's text appears in none of the recorded requests.
		assertFalse(service.requests().toString().contains("alice123"));

		assertEquals("alice", login.tbUsername.getText().toString());
		assertEquals(2, AbzActivity.ss.floors.size());
		assertEquals("Change Password", AbzActivity.ss.setting.get(0).titleName);
		assertEquals(2, AbzActivity.ss.shuttles.size());
		assertEquals("Alice Wong", AbzActivity.ss.my_attendee_obj.attendeeName);
		assertEquals(4, AbzActivity.ss.arr_quesetion.size());
		assertEquals(2, AbzActivity.ss.arr_banner.size());
		assertTrue(AbzActivity.bannerThread.isAlive());

		AttendeeDataSource ds = new AttendeeDataSource(login);
		ds.open();
		ArrayList<Attendee> local = new ArrayList<>();
		ds.query("attendeename", "101", local);
		ds.close();
		assertEquals(5, local.size());
		assertEquals("Alpha Freight", local.get(0).companyName);
		// The login recorded the sync for event 101 at version 3, so no second sync is needed the
		// same day.
		assertFalse(AttendeeObj.needSync(login, "101", "3"));

		LoginActivity again = openLogin(0);
		// With save password checked, a fresh login screen for the same event restores both fields
		// and the toggle.
		assertEquals("alice", again.tbUsername.getText().toString());
		assertEquals("alice123", again.tbPassword.getText().toString());
		assertTrue(again.tgSavePassword.isChecked());
	}

	@Test
	public void aRefusedLoginShowsTheServiceMessage() {
		LoginActivity login = openLogin(0);
		login.tbUsername.setText("alice");
		login.tbPassword.setText("wrong");
		login.click_login(null);
		assertEquals("Username or password is not correct", alert());
		assertFalse(AbzActivity.ss.authen.isLogin);
	}

	@Test
	public void forgotPasswordShowsTheServiceMessage() {
		LoginActivity login = openLogin(0);
		login.tbUsername.setText("gina");
		login.click_forget_password(null);
		String sent = alert();
		assertEquals("Your password has been sent to gina@gamma.example", sent);

		login.tbUsername.setText("nobody");
		login.click_forget_password(null);
		assertEquals("Username nobody is not found", alert(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void anEndedSessionShowsSessionTimeoutAndGoesBackToLogin() throws Exception {
		MenuActivity menu = login(0, "bruno", "bruno123");
		// the menu's own refresh is answered before the session ends, so the Booths screen meets it
		waitFor(() -> service.requests().toString().contains("announcement_number.php"));
		// Changing the password through the service ends the current session, so the Booths
		// screen's first service call is answered as expired.
		service.call("/101/change_pwd.php", params("SID", AbzActivity.ss.authen.SID, "currentpwd", "bruno123",
				"newpwd", "bruno456", "retypepwd", "bruno456"));
		tap(rows(menu, R.id.lv_main, 16), 3);
		BoothListActivity booths = next(menu, BoothListActivity.class);

		assertEquals("Please login again", alert());
		assertEquals("Session timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Intent back = shadowOf(booths).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP is the only flag, so an existing login screen is reused and the screens above
		// it are finished.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void showmArrHoldsSlotZeroTheShownMenusAndAboutInSlotEleven() throws Exception {
		AuthenObj authen = new AuthenObj();
		GeneralConfig.BASE_URL = service.base + "/101/";
		// requestAuthen builds its request from BASE_URL, which is why it is set before each call.
		assertTrue(authen.requestAuthen("alice", "alice123", "101", ""));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), authen.showmArr);

		GeneralConfig.BASE_URL = service.base + "/102/";
		assertTrue(authen.requestAuthen("dora", "dora123", "102", ""));
		// Event 102 shows a subset that still includes slot 11. isAboutSlot then labels it About
		// when the shuttle bus is hidden.
		assertEquals(Arrays.asList(0, 1, 6, 7, 8, 11, 12, 13, 14, 15), authen.showmArr);
		assertFalse(authen.QNenable);

		// A refused login returns false and leaves the service's message in loginMSG.
		assertFalse(authen.requestAuthen("dora", "nope", "102", ""));
		assertEquals("Username or password is not correct", authen.loginMSG);
	}

	@Test
	public void theAttendeeListIsSyncedOncePerDayAndMeetingVersion() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AttendeeObj.needSync(context, "101", "3"));
		AttendeeObj.updateSyncVersion(context, "101", "3");
		assertFalse(AttendeeObj.needSync(context, "101", "3"));
		assertTrue(AttendeeObj.needSync(context, "101", "4"));
		// An older stored date for the event forces a sync again, even when the version matches.
		context.getSharedPreferences("WCA", 0).edit().putString("SYNC_DATE_101", "01/01/2020").commit();
		assertTrue(AttendeeObj.needSync(context, "101", "3"));
	}
}
