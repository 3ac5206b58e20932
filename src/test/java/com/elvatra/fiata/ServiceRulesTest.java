/*
 * Unit tests of the reply checks and request helpers shared by the app's screens, run under
 * Robolectric with no activity started.
 */
package com.elvatra.fiata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvatra.app.AbzActivity;
import com.elvatra.util.ParameterGet;
import com.elvatra.util.ServiceException;
import com.elvatra.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

	@Test
	public void onlyTimeOutFailsTheAuthenAndOnlyItsMessageOrNoneAsksForAnUpdate() {
		AbzActivity a = new AbzActivity();
		// Only an object whose MSG is exactly Time Out fails; a longer message, no MSG, or an
		// array passes. checkUpdate is true for the update message or an object without MSG.
		assertFalse(a.checkAuthen("{\"MSG\":\"Time Out\"}"));
		assertTrue(a.checkAuthen("{\"MSG\":\"Time out later\"}"));
		assertTrue(a.checkAuthen("{}"));
		assertTrue(a.checkAuthen("[{\"MSG\":\"Time Out\"}]"));

		assertTrue(a.checkUpdate("{\"MSG\":\"Version is not update\"}"));
		assertTrue(a.checkUpdate("{}"));
		assertFalse(a.checkUpdate("{\"MSG\":\"Login Success!\"}"));
		assertFalse(a.checkUpdate("[]"));
	}

	@Test
	public void parseJSONArrayReturnsArraysAndThrowsTheMessageOrInvalidData() throws Exception {
		assertEquals(2, Utility.parseJSONArray("[1,2]").length());
		try {
			// An object reply becomes a ServiceException carrying its MSG. Text that is not JSON
			// gives another exception naming the data.
			Utility.parseJSONArray("{\"MSG\":\"No data\"}");
			fail();
		} catch (ServiceException e) {
			assertEquals("No data", e.getMessage());
		}
		try {
			Utility.parseJSONArray("<html>");
			fail();
		} catch (ServiceException e) {
			fail("not a service message");
		} catch (Exception e) {
			assertEquals("Invalid data:<html>", e.getMessage());
		}
	}

	@Test
	public void parameterGetEncodesValuesAndJoinsWithAmpersands() {
		ParameterGet p = new ParameterGet();
		// Values are form encoded, so a space becomes + and & and = are escaped; numbers are
		// written as text.
		p.addParam("username", "a b&c=d");
		p.addParam("ID", 101);
		p.addParam("v", 1.5);
		assertEquals("username=a+b%26c%3Dd&ID=101&v=1.5", p.qs);
	}
}
