/*
 * Tests each option of SettingActivity on a device with 1GB free and one app holding 384MB of
 * cache. It checks which preferences exist and what toggling them schedules, starts, posts or
 * cancels. Preferences are clicked through the preference screen and list choices through the
 * latest dialog. Alarms are fired by hand, so the service they start can then be run with
 * runService.
 */
package com.ixvavio.clean;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;

import com.ixvavio.clean.stubs.DevicePackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static com.ixvavio.clean.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void device() {
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		DevicePackageManager.installApp("com.example.browser", "Browser", 384L << 20);
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void click(SettingActivity activity, String key) {
		// idle lets the change listeners run before the test reads the result.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		idle();
	}

	/** Picks an auto clear time in the list's dialog: 0 off, 1 six hours. */
	private static void chooseAutoClearTime(SettingActivity activity, int index) {
		click(activity, "setting_auto_clear_time");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void settingsHoldEveryKeyAndHideTheHideOptionForTheTwoArgumentMethod() {
		// The main screen runs before the settings screen opens. The hide option is then absent
		// until setHideSystemMinCacheSize turns it on for a newly opened screen.
		launch();
		SettingActivity activity = open();
		for (String key : new String[] { "setting_clear_all_on_open", "setting_exit_after_clear_all",
				"setting_save_default_sort_type", "setting_auto_clear_time", "setting_show_notification",
				"setting_auto_startup", "setting_auto_notification_bar", "widget_setting_one_tap_clear" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertNull(activity.findPreference("setting_hide_system_min_cache_size"));

		SettingActivity.setHideSystemMinCacheSize(app(), true);
		assertNotNull(open().findPreference("setting_hide_system_min_cache_size"));
	}

	@Test
	public void autoClearTimeSchedulesTheAlarmThatClearsAllCache() throws Exception {
		SettingActivity activity = open();
		chooseAutoClearTime(activity, 0);
		assertNull(alarm("AlarmRepeating"));
		// With auto clear off, a ClearAllCache start leaves the 384MB untouched. The sleep gives
		// any background thread time to act before the check.
		ClearService.startWithAction(app(), "ClearAllCache");
		runService();
		Thread.sleep(100);
		idle();
		assertEquals(384L << 20, DevicePackageManager.getCacheBytes("com.example.browser"));

		chooseAutoClearTime(activity, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarm("AlarmRepeating");
		// Choice 1 repeats every six hours, 6 × 3,600,000ms = 21,600,000ms.
		assertEquals(6 * 3600000L, alarm.interval);
		alarms().fireAlarm(alarm);
		idle();
		// Firing the alarm starts ClearService with ClearAllCache. The service clears, shows the
		// toast, broadcasts that it is done and stops itself.
		assertEquals("ClearAllCache", shadowOf(app()).peekNextStartedService().getAction());
		runService();
		idleUntil(() -> ShadowToast.showedToast("Cleared All Cache!"));
		assertEquals(0, DevicePackageManager.getCacheBytes("com.example.browser"));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("ClearAllCacheByServiceDone")));
		assertEquals(ClearService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		chooseAutoClearTime(activity, 0);
		// Choosing off again cancels the alarm.
		assertNull(alarm("AlarmRepeating"));
	}

	@Test
	public void notificationBarSchedulesTheCheckThatPostsTheCacheNotification() throws Exception {
		SettingActivity activity = open();
		// The option starts out checked.
		assertTrue(((CheckBoxPreference) activity.findPreference("setting_auto_notification_bar")).isChecked());
		click(activity, "setting_auto_notification_bar");
		assertFalse(SettingActivity.isNotificationBar(activity));
		assertNull(alarm("AlarmThresholdClean"));

		click(activity, "setting_auto_notification_bar");
		assertTrue(SettingActivity.isNotificationBar(activity));
		alarms().fireAlarm(alarm("AlarmThresholdClean"));
		idle();
		assertEquals("AlarmThresholdCheck", shadowOf(app()).peekNextStartedService().getAction());
		ClearService service = runService();
		// The test waits for the service to stop itself, then calls onDestroy by hand before
		// reading notification 2.
		idleUntil(() -> shadowOf(app()).getNextStoppedService() != null);
		service.onDestroy();
		Notification notification = notifications().getNotification(2);
		// 384.0MB is the single app's cache.
		assertEquals("Apps hold 384.0MB of cache. Tap to clean.",
				shadowOf(notification).getContentText().toString());
		assertEquals(NotificationProxyActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cacheNotificationOnlyAboveOneKilobyte() throws Exception {
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		// newDevice replaces the device from the @Before step, so Notes with 1024 bytes is the
		// only app.
		DevicePackageManager.installApp("com.example.notes", "Notes", 1024);
		ClearService.startWithAction(app(), "AlarmThresholdCheck");
		runService();
		idleUntil(() -> shadowOf(app()).getNextStoppedService() != null);
		// Exactly 1024 bytes posts nothing, so the cache must be above 1KB before the notification
		// appears.
		assertNull(notifications().getNotification(2));
	}

	@Test
	public void thresholdAlarmAtStartOnlyWhenStorageIsLow() {
		launch();
		// With 1GB free, launching sets the threshold alarm. With 16GB free, the relaunch leaves
		// none.
		assertNotNull(alarm("AlarmThresholdClean"));

		DevicePackageManager.newDevice(32L << 30, 16L << 30);
		launch();
		assertNull(alarm("AlarmThresholdClean"));
	}

	@Test
	public void oneTapOptionRefreshesTheWidget() {
		SettingActivity activity = open();
		click(activity, "widget_setting_one_tap_clear");
		assertTrue(SettingActivity.isOneTapClear(activity));
		// Toggling one-tap clear also starts the widget service, so the widget is redrawn.
		assertEquals(WidgetMain.ACTION_STARTWIDGETSERVICE, shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void showNotificationOptionPostsAndCancelsTheNotification() {
		AppHelper.notificationShown = false;
		SettingActivity activity = open();
		((CheckBoxPreference) activity.findPreference("setting_auto_startup")).setChecked(true);
		click(activity, "setting_show_notification");
		assertNotNull(notifications().getNotification(0));

		click(activity, "setting_show_notification");
		assertNull(notifications().getNotification(0));
		assertFalse(SettingActivity.isAutoStartup(activity));
	}
}
