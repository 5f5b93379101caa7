/*
 * Checks CommonMdl under Robolectric: debug logging under the tag ev, the screen size it reads,
 * parent paths and byte-size text, and the daily answer of appCheck, with and without the package
 * that LedFreeTest.installCompanion registers.
 */
package com.jalvotix.ledfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonMdlTest {
	private final CommonMdl cm = new CommonMdl(RuntimeEnvironment.getApplication());

	@Test
	public void logsByTagOnlyWhileDebug() {
		cm.i(50);
		// With DEBUG off the call logs nothing, so only the three calls after it are listed, at
		// indexes 0 to 2.
		assertTrue(ShadowLog.getLogsForTag("ev").isEmpty());
		cm.DEBUG = true;
		cm.i(50);
		cm.i(57, "OnTouch");
		cm.i("plain");
		assertEquals("MainPopWind:50:onCreate", ShadowLog.getLogsForTag("ev").get(0).msg);
		assertEquals("MainPopWind:57:touchListenerOnTouch", ShadowLog.getLogsForTag("ev").get(1).msg);
		assertEquals("plain", ShadowLog.getLogsForTag("ev").get(2).msg);
	}

	@Test
	public void readsScreenSize() {
		cm.getDspSize(RuntimeEnvironment.getApplication());
		assertEquals(320, cm.getScrWidth());
		assertEquals(470, cm.getScrHeight());
	}

	@Test
	public void pathParentAndSizeText() {
		assertEquals("/sdcard/Movies", cm.getParentPath("/sdcard/Movies/a.mp4"));
		assertNull(cm.getParentPath("a.mp4"));
		// Sizes step by 1024: 1536 / 1024 = 1.5 gives 1.50KB, and 3221225472 = 3 × 1024³ gives
		// 3.00GB, while 1023 stays in bytes.
		assertEquals("1023.00Byte", cm.formatSize("1023"));
		assertEquals("1.50KB", cm.formatSize("1536"));
		assertEquals("3.00GB", cm.formatSize("3221225472"));
	}

	@Test
	public void appCheckWithoutCompanion() {
		// Without the companion, argument 0 answers false; with 1 the answer follows the stored
		// DATE, false once on a changed day and true on later calls.
		assertFalse(cm.appCheck(0));
		assertTrue("first check of the day", cm.appCheck(1));
		assertTrue("same day", cm.appCheck(1));
		cm.DATE = "2000-01-01";
		assertFalse("day changed", cm.appCheck(1));
		assertTrue("checked today now", cm.appCheck(1));
	}

	@Test
	public void appCheckWithCompanion() {
		LedFreeTest.installCompanion();
		assertTrue(cm.appCheck(0));
		cm.DATE = "2000-01-01";
		assertTrue(cm.appCheck(1));
	}
}
