/*
 * Drives the main CleanerActivity screen under Robolectric on a device set up with 1GB free and
 * three apps holding 384MB, 128MB and 1MB of cache. Each test launches the screen through Screens
 * and acts through its buttons, menu, list rows or broadcasts. It then checks list order, texts,
 * toasts, started intents, the notification or the widget view. Work on background threads is
 * awaited with idleUntil, and main-thread work is run with idle.
 */
package com.ixvavio.clean;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavio.clean.stubs.DevicePackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.ixvavio.clean.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

	@Before
	public void device() {
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		DevicePackageManager.installApp("com.example.browser", "Browser", 384L << 20);
		DevicePackageManager.installApp("com.example.maps", "Maps", 128L << 20);
		DevicePackageManager.installApp("com.example.alarm", "Alarm", 1L << 20);
	}

	private static ListView list(CleanerActivity activity) {
		return (ListView) activity.findViewById(R.id.installed_apps_listview);
	}

	/**
	 * Joins the AppName of every adapter row in shown order, so each expected string checks both
	 * content and order.
	 */
	private static String names(CleanerActivity activity) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			names.append(((Map) list(activity).getAdapter().getItem(i)).get("AppName")).append(' ');
		}
		return names.toString().trim();
	}

	/**
	 * Clicks the more-options button first, then passes the menu item with this id straight to
	 * onOptionsItemSelected, as a menu tap would.
	 */
	private static void menu(CleanerActivity activity, int id) {
		activity.findViewById(R.id.moreOptionsImageButton).performClick();
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
	}

	/**
	 * Pops the next started activity intent, so each call consumes one. It returns null when none
	 * is left.
	 */
	private static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void clearAllFreesTheCacheReloadsAndZeroesTheWidget() throws Exception {
		// The widget is created before launch so that the clear's widget update has a view to
		// write to.
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetMain.class, R.layout.widget);
		CleanerActivity activity = launch();
		activity.findViewById(R.id.uninstall_selected_apps_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// 513.0MB is the sum of the three caches, 384 + 128 + 1.
		idleUntil(() -> ShadowToast.showedToast("Freed 513.0MB of cache files"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, DevicePackageManager.getCacheBytes("com.example.browser"));
		assertEquals("No cache to free.", text(activity, R.id.loading_msg_textview));
		// 1GB free plus the 513MB freed is 1024 + 513 = 1537MB, shown as 1.5GB.
		assertEquals("Available: 1.5GB", text(activity, R.id.avail_on_phone_textview));
		TextView size = (TextView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget)
				.findViewById(R.id.total_on_phone_textview);
		assertEquals("0", size.getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void clearAllWithExitSetFinishes() throws Exception {
		setting("setting_exit_after_clear_all", true);
		CleanerActivity activity = launch();
		activity.findViewById(R.id.uninstall_selected_apps_button).performClick();
		idleUntil(activity::isFinishing);
	}

	@Test
	public void clearAllOnOpenClearsFirstThenLoads() throws Exception {
		setting("setting_clear_all_on_open", true);
		setting("setting_exit_after_clear_all", true);
		CleanerActivity activity = launch();
		// With clear-on-open set, the launch clears first and the load that follows finds nothing.
		// Exit-after-clear is also set, yet the screen stays open.
		idleUntil(() -> ShadowToast.showedToast("No cache to free."));
		assertEquals(0, DevicePackageManager.getCacheBytes("com.example.maps"));
		assertTrue(ShadowToast.showedToast("Freed 513.0MB of cache files"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void menuOpensEachOfItsItems() {
		CleanerActivity activity = launch();
		menu(activity, 1);
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

		menu(activity, 3);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Cache Cleaner v1.0"));
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The about dialog's positive button opens the store page of this package.
		assertEquals("market://details?id=com.ixvavio.clean", started().getDataString());

		menu(activity, 7);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		// Negative on the feedback dialog builds a mail whose subject starts with the app name and
		// version. Positive then opens the store page.
		feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Cache Cleaner v1.0#35@"));
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.ixvavio.clean", started().getDataString());

		// Games with 2MB lands between Maps and Alarm after the reload, because the default order
		// is by cache size.
		DevicePackageManager.installApp("com.example.games", "Games", 2L << 20);
		menu(activity, 9);
		idle();
		assertEquals("Browser Maps Games Alarm", names(activity));

		// Item 4 closes the screen.
		menu(activity, 4);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sortChoiceReordersAndStaysTheDefault() {
		CleanerActivity activity = launch();
		assertEquals("Browser Maps Alarm", names(activity));
		menu(activity, 2);
		// Choice 1 sorts by name and is saved as the default sort type, which the reload at item 9
		// keeps.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Alarm Browser Maps", names(activity));
		assertEquals(1, SettingActivity.getDefaultSortType(activity));

		menu(activity, 9);
		idle();
		assertEquals("Alarm Browser Maps", names(activity));
	}

	@Test
	public void tapOpensTheAppDetails() {
		CleanerActivity activity = launch();
		// Position 1 is Maps, the second row in cache-size order.
		list(activity).performItemClick(null, 1, 1);
		Intent details = started();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());
	}

	@Test
	public void longPressOffersTheAppActions() {
		CleanerActivity activity = launch();
		View row = list(activity).getChildAt(0);
		// The centre of the first row, in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list(activity).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the press for one second of main-looper time passes the long-press timeout
		// before the up event arrives.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list(activity).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		// A long press must not also start the details screen that a tap opens.
		assertNull(started());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Browser", shadowOf(dialog).getTitle().toString());

		String[] actions = { Intent.ACTION_DELETE, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_SEND, Intent.ACTION_VIEW };
		// Items 0 to 3 start, in dialog order, delete, details, send and view intents. Item 4
		// launches the app itself.
		for (int i = 0; i < actions.length; i++) {
			shadowOf(dialog).clickOnItem(i);
			assertEquals(actions[i], started().getAction());
		}
		shadowOf(dialog).clickOnItem(4);
		assertEquals("com.example.browser", started().getComponent().getPackageName());
		// With checkActivities on, Robolectric throws when no activity resolves the launch, so the
		// second tap on item 4 takes the failure-toast path.
		shadowOf(app()).checkActivities(true);
		shadowOf(dialog).clickOnItem(4);
		assertEquals("Swith To com.example.browser failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageEventsUpdateTheScreen() {
		ActivityController<CleanerActivity> controller = start();
		CleanerActivity activity = controller.get();
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
		idle();
		// The removal broadcast drops Maps, and the pause and resume that follow do not bring it
		// back.
		assertEquals("Browser Alarm", names(activity));
		controller.pause().resume();
		idle();
		assertEquals("Browser Alarm", names(activity));

		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.games")));
		idle();
		// An added package is only logged here, and the list is not checked.
		assertTrue(ShadowLog.getLogsForTag("CleanerActivity").stream().anyMatch(l -> l.msg.equals("--installed: com.example.games")));

		// freeStorage frees the caches, and after the done broadcast the screen shows 1GB plus
		// 513MB as 1.5GB available.
		CleanerActivity.freeStorage(app());
		app().sendBroadcast(new Intent("ClearAllCacheByServiceDone", Uri.parse("package:com.ixvavio.clean")));
		idle();
		assertEquals("Available: 1.5GB", text(activity, R.id.avail_on_phone_textview));
	}

	@Test
	public void resumeRescansTheCachedAppsOrReloadsOnAHideChange() {
		ActivityController<CleanerActivity> controller = start();
		CleanerActivity activity = controller.get();
		// Games is new and Maps now holds 64MB. Resume rescans only the packages already listed,
		// so Games stays out while Maps shows its new size.
		DevicePackageManager.installApp("com.example.games", "Games", 2L << 20);
		DevicePackageManager.installApp("com.example.maps", "Maps", 64L << 20);
		controller.pause().resume();
		idle();
		assertEquals("Browser Maps Alarm", names(activity));
		View row = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals("64.0MB", ((TextView) row.findViewById(R.id.app_size)).getText().toString());
		// The listed package names are saved in list order, comma-separated, in the
		// CachedPackageName preferences.
		assertEquals("com.example.browser,com.example.maps,com.example.alarm",
				activity.getSharedPreferences("CachedPackageName", 0).getString("pNameList", null));

		// The two method fields are made equal and the hide setting is flipped while paused.
		// Resume then reloads everything, so Games appears in size order.
		CleanerActivity.packageSizeMethodWithUser = CleanerActivity.packageSizeMethod;
		controller.pause();
		setting("setting_hide_system_min_cache_size", false);
		controller.resume();
		idle();
		assertEquals("Browser Maps Games Alarm", names(activity));
	}

	@Test
	public void showNotificationSettingPostsTheOngoingNotification() {
		setting("setting_show_notification", true);
		// The static flag is cleared so that this launch posts notification 0.
		AppHelper.notificationShown = false;
		launch();
		Notification notification = shadowOf((NotificationManager) app().getSystemService(app().NOTIFICATION_SERVICE)).getNotification(0);
		// The posted notification is ongoing and opens CleanerActivity.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(CleanerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
