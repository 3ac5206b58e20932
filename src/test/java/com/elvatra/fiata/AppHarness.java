/*
 * Base class for the screen tests. Before each test it starts a fresh event service, points
 * GeneralConfig at it and replaces the shared session so that login state does not carry between
 * tests, and it stops the service afterwards. Helpers drive screens as a user would: launch, pick
 * an event, log in, tap rows. Because the app calls the service on its own threads, every step
 * that needs an answer polls through waitFor, which also runs the main looper. next and nextIntent
 * consume started intents one at a time, so tests take them in the order the app starts them.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatra.app.AbzActivity;
import com.elvatra.app.AbzApplication;
import com.elvatra.app.AbzSession;
import com.elvatra.app.GeneralConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.EventService;

/**
 * Runs the app under Robolectric against a fresh stand-in event service for each test, and walks
 * its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected EventService service;

	@Before
	public void startService() throws Exception {
		service = EventService.start();
		GeneralConfig.EVENT_URL = service.eventUrl();
		GeneralConfig.NOTIFICATION_URL = service.notificationUrl();
		GeneralConfig.APP_VERSION = "4.51";
		// Both references get the same new session. Screens read AbzActivity.ss, while
		// AbzApplication.session was created at class load, and the two must not diverge.
		AbzActivity.ss = AbzApplication.session = new AbzSession();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds; the app calls the service on its own threads. */
	public static void waitFor(BooleanSupplier condition) {
		// Allows 15 seconds in all. Each round idles the main looper first, so UI work that
		// background threads posted with runOnUiThread runs before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Starts the activity that the launcher intent of the manifest names, and takes its permission
	 * request, made in onCreate, off the started intents: it is not a screen of the app, and the
	 * started intents are taken newest first, so a later wait could leave it behind.
	 */
	public static MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elvatra.fiata");
		MainActivity main = (MainActivity) show(intent);
		// The assertion also consumes that permission intent, leaving the next started intent to
		// be the app's first real screen.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		return main;
	}

	public static Activity show(Intent intent) {
		try {
			// Needs an explicit intent, since the class comes from its component. setup drives
			// create, start and resume before the activity is returned.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the next screen that the app starts and shows it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = nextIntent(from);
		assertNotNull(started.getComponent());
		if (!started.getComponent().getClassName().equals(screen.getName())) {
			fail("started " + started.getComponent().getClassName() + ", not " + screen.getName());
		}
		return (T) show(started);
	}

	public static Intent nextIntent(Activity from) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep what it found. getNextStartedActivity removes
		// the intent it returns, so each started screen is seen once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	public static ListView rows(Activity a, int listId, int count) {
		ListView list = a.findViewById(listId);
		// Waits for the exact row count, not just an adapter, because lists fill from service
		// answers on other threads. For example, the first event's menu after alice's login has 16
		// rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	public static View row(ListView list, int pos) {
		// Passing no convertView builds a fresh row from the adapter's current data, whatever the
		// list has laid out on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the view's background was made from. */
	public static int art(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	public static void tap(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** Waits for a new alert and returns its message. */
	public static String alert(AlertDialog before) {
		// Progress dialogs are skipped, and so is the dialog passed in. A test that has seen one
		// alert can wait for the next by passing the latest dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static String alert() {
		return alert(null);
	}

	/** Taps the event, signs in and returns the menu that opens. */
	public static MenuActivity login(int event, String username, String password) {
		LoginActivity login = openLogin(event);
		login.tbUsername.setText(username);
		login.tbPassword.setText(password);
		login.click_login(null);
		return next(login, MenuActivity.class);
	}

	/** Signs in to the first event as alice and opens the screen of that menu slot. */
	public static <T extends Activity> T openFromMenu(int slot, Class<T> screen) {
		MenuActivity menu = login(0, "alice", "alice123");
		// 16 is the full menu that this event's login shows, so slot and row position coincide
		// here.
		tap(rows(menu, R.id.lv_main, 16), slot);
		return next(menu, screen);
	}

	public static LoginActivity openLogin(int event) {
		MainActivity main = launch();
		tap(rows(main, R.id.lv_event, 2), event);
		return next(main, LoginActivity.class);
	}

	public static Map<String, String> params(String... keysAndValues) {
		Map<String, String> p = new HashMap<>();
		// Reads pairs two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
		// params("SID", "x") gives {SID=x}.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return p;
	}
}
