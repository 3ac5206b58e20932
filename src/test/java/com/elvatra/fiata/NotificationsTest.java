/*
 * Robolectric tests of push handling and unread counts. Broadcasts shaped like the push service's
 * either register a token or deliver a message. The app then posts a notification whose tap leads
 * through login and the menu to the announcement, and it updates the launcher badge with the total
 * unread count. Read marks are kept per attendee, so counts fall as announcements are marked read.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.AbzApplication;
import com.elvatra.data.Announcement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationsTest extends AppHarness {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the push service sends to the app. */
	private void push(String action, String... extras) {
		Intent intent = new Intent(action).addCategory("com.elvatra.fiata");
		// Extras are read as key, value pairs, so they must come in an even number.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		waitFor(() -> true);
	}

	private void register(String id) {
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", id);
	}

	@Test
	public void theLauncherBadgeShowsTheUnreadCountAndGoesAtZero() throws Exception {
		List<Integer> badges = new ArrayList<>();
		// A home launcher that also resolves BADGE_COUNT_UPDATE, so the app has a target for its
		// badge broadcast. The receiver records each badge_count, or -1 when it is absent.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				badges.add(intent.getIntExtra("badge_count", -1));
			}
		}, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), Context.RECEIVER_EXPORTED);

		// The registration broadcast sets the device token, which the login then carries.
		register("reg-7");
		MenuActivity menu = login(0, "alice", "alice123");
		menu.updateBadgeLvApp();
		waitFor(() -> badges.size() == 1);
		// The attendee starts with two unread announcements, so the first badge broadcast carries
		// 2.
		assertEquals(2, (int) badges.get(0));

		for (String id : new String[] {"502", "503"}) {
			service.call("/101/announcement_update.php", params("SID", AbzActivity.ss.authen.SID, "AnnouncementID", id));
		}
		menu.updateBadgeLvApp();
		// Each updateBadgeLvApp call sends one broadcast. After both announcements are read, the
		// third carries 0, so a zero count is still sent.
		waitFor(() -> badges.size() == 3);
		assertEquals(0, (int) badges.get(2));
	}

	@Test
	public void aPushOpensItsAnnouncementThroughLoginAndMenu() {
		register("reg-9");
		assertEquals("reg-9", AbzApplication.getDeviceToken());
		MenuActivity menu = login(0, "alice", "alice123");
		MainActivity main = launch();
		View first = row(rows(main, R.id.lv_event, 2), 0);
		assertEquals("2", text(first, R.id.lbBadge));

		// A push for event 101 with announcement 503 must post exactly one notification on
		// GcmReceiver's channel, showing the message text.
		push("com.google.android.c2dm.intent.RECEIVE", "EventID", "101", "AnnouncementID", "503", "message", "Hall 2 is open");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(GcmReceiver.CHANNEL_ID, n.getChannelId());
		assertEquals("Hall 2 is open", shadowOf(n).getContentText().toString());

		// The tap intent carries gcm=Y and opens login, which is expected to go on by itself to a
		// new menu, the announcement list and the detail of 503.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("Y", tap.getStringExtra("gcm"));
		LoginActivity login = (LoginActivity) show(tap);
		MenuActivity opened = next(login, MenuActivity.class);
		AnnouncementActivity list = next(opened, AnnouncementActivity.class);
		AnnouncementDetailActivity detail = next(list, AnnouncementDetailActivity.class);
		assertEquals("503", ((Announcement) detail.getIntent().getSerializableExtra("ANNOUNCE")).AnnouncementID);
		// A fresh menu is opened rather than the earlier one being reused.
		assertTrue(menu != opened);
	}

	@Test
	public void aPushForAnotherEventLogsInThereWithTheSavedCredentials() {
		// The second event's user logs in with save password on, then the first event's user logs
		// in. The push for event 102 must therefore log in there with the saved credentials.
		LoginActivity first = openLogin(1);
		first.tbUsername.setText("dora");
		first.tbPassword.setText("dora123");
		first.tgSavePassword.setChecked(true);
		first.click_login(null);
		next(first, MenuActivity.class);
		login(0, "alice", "alice123");

		push("com.google.android.c2dm.intent.RECEIVE", "EventID", "102", "AnnouncementID", "601", "message", "Dates");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		LoginActivity login = (LoginActivity) show(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		MenuActivity menu = next(login, MenuActivity.class);
		// attendeeID 5001 shows that the session now belongs to the saved second-event user.
		assertEquals("5001", AbzActivity.ss.authen.attendeeID);
		AnnouncementActivity list = next(menu, AnnouncementActivity.class);
		AnnouncementDetailActivity detail = next(list, AnnouncementDetailActivity.class);
		assertEquals("Summit dates", ((Announcement) detail.getIntent().getSerializableExtra("ANNOUNCE")).AnnouncementTitle);
	}
}
