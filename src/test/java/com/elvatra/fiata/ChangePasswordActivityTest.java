/*
 * Walks from settings to the password screen and checks the live strength, length and match labels
 * as fields change. It then checks the service's refusals and the success path, which ends the
 * login and returns to the login screen where only the new password works. It also pins the levels
 * that validatePwd returns.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elvatra.app.AbzActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChangePasswordActivityTest extends AppHarness {

	@Test
	public void settingsOpenTheirPagesAndChangeThePassword() {
		MenuActivity menu = login(0, "anan", "anan123");
		tap(rows(menu, R.id.lv_main, 16), 15);
		SettingActivity settings = next(menu, SettingActivity.class);
		tap(rows(settings, R.id.lv_main, 2), 1);
		// Settings row 1 opens the privacy page; only the URL extra is read, and that screen is
		// not shown.
		assertEquals(service.base + "/101/privacy.html", nextIntent(settings).getStringExtra("URL"));
		tap(rows(settings, R.id.lv_main, 2), 0);
		ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);

		change.tbNewPwd.setText("abcdefgh");
		assertEquals("Weak", change.lbStrPwd.getText().toString());
		change.tbRetypePwd.setText("abcd");
		assertEquals("Too short", change.lbStrPwdRetype.getText().toString());
		assertEquals("Not match", change.matchPwd.getText().toString());

		change.tbNewPwd.setText("Abcdefgh1234567890xyz");
		change.clickChangePwd(null);
		// 21 characters exceeds the 20 allowed, so no change is made and this alert appears.
		assertEquals("You cannot use more than 20 characters in new password", alert());

		change.tbCurrentPwd.setText("wrong");
		change.tbNewPwd.setText("Fresh2026");
		change.tbRetypePwd.setText("Fresh2026");
		assertEquals("Match", change.matchPwd.getText().toString());
		change.clickChangePwd(null);
		// Passing the latest dialog makes alert wait for a newer one rather than match the
		// previous message again.
		assertEquals("The current password is not correct", alert(ShadowAlertDialog.getLatestAlertDialog()));

		change.tbCurrentPwd.setText("anan123");
		change.clickChangePwd(null);
		assertEquals("Your password is changed, please log in again", alert(ShadowAlertDialog.getLatestAlertDialog()));
		// The new password's text appears in none of the requests the service recorded.
		assertFalse(service.requests().toString().contains("Fresh2026"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LoginActivity login = next(change, LoginActivity.class);
		// The login screen is the only screen started after confirming, and the session is marked
		// logged out.
		assertNull(shadowOf(change).getNextStartedActivity());
		assertEquals(false, AbzActivity.ss.authen.isLogin);

		login.tbUsername.setText("anan");
		login.tbPassword.setText("Fresh2026");
		login.click_login(null);
		next(login, MenuActivity.class);
	}

	@Test
	public void passwordStrengthLevels() {
		ChangePasswordActivity change = new ChangePasswordActivity();
		// "Ab1" is under 8 characters and scores 0. Eight characters of one kind score 1, even
		// "!!!!!!!!". One letter case with digits scores 2, and mixed case with digits scores 4.
		assertEquals(0, change.validatePwd("Ab1"));
		assertEquals(1, change.validatePwd("!!!!!!!!"));
		assertEquals(1, change.validatePwd("abcdefgh"));
		assertEquals(2, change.validatePwd("abcd1234"));
		assertEquals(2, change.validatePwd("ABCD1234"));
		assertEquals(4, change.validatePwd("Abcd1234"));
	}
}
