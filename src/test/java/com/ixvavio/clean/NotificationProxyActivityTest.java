/*
 * Exercises the screen opened from the cache notification: its clean button, its close button, and
 * its checkbox for the notification bar setting.
 */
package com.ixvavio.clean;

import com.ixvavio.clean.stubs.DevicePackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvavio.clean.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationProxyActivityTest {

	private static NotificationProxyActivity open() {
		// setup takes the screen through create, start and resume before the test touches it.
		return Robolectric.buildActivity(NotificationProxyActivity.class).setup().get();
	}

	@Test
	public void cleanClearsInTheBackgroundAndCloses() throws Exception {
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		DevicePackageManager.installApp("com.example.browser", "Browser", 384L << 20);
		NotificationProxyActivity activity = open();
		activity.findViewById(R.id.positive_button).performClick();
		// The screen closes before any clearing happens. The clear waits in the started-service
		// queue until runService runs ClearService with the BACKGROUND_CLEAR action.
		assertTrue(activity.isFinishing());
		assertEquals("com.ixvavio.clean.BACKGROUND_CLEAR", shadowOf(app()).peekNextStartedService().getAction());
		runService();
		idleUntil(() -> ShadowToast.showedToast("Cleared All Cache!"));
		assertEquals(0, DevicePackageManager.getCacheBytes("com.example.browser"));
	}

	@Test
	public void closeCloses() {
		NotificationProxyActivity activity = open();
		activity.findViewById(R.id.negative_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkBoxTurnsTheNotificationBarOffAndOn() {
		NotificationProxyActivity activity = open();
		activity.findViewById(R.id.save_checkbox).performClick();
		// Unchecking turns the setting off and cancels the AlarmThresholdClean alarm, and checking
		// again restores both.
		assertFalse(SettingActivity.isNotificationBar(activity));
		assertNull(alarm("AlarmThresholdClean"));
		activity.findViewById(R.id.save_checkbox).performClick();
		assertTrue(SettingActivity.isNotificationBar(activity));
		assertNotNull(alarm("AlarmThresholdClean"));
	}
}
