/*
 * Tests the home-screen widget WidgetMain on a device with one app holding 384MB of cache.
 * Creating the widget in the @Before step queues a start of the widget service. update runs that
 * start and waits until the widget shows the total, so later steps begin from a drawn widget.
 * Taps, alarms and deletion are checked by the service action they queue, which runService then
 * executes, and the configure screen is checked by its result intent.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavio.clean.stubs.DevicePackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ixvavio.clean.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private int widget;

	@Before
	public void device() {
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		DevicePackageManager.installApp("com.example.browser", "Browser", 384L << 20);
		// Creating the widget sends its update, which queues the ACTION_STARTWIDGETSERVICE start
		// that update checks.
		widget = widgets().createWidget(WidgetMain.class, R.layout.widget);
	}

	private static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	private View view() {
		return widgets().getViewFor(widget);
	}

	/** What the widget shows: size, unit and level drawable. */
	private String shown() {
		Drawable level = ((ImageView) view().findViewById(R.id.widget_cache_level_img)).getDrawable();
		// Joins size, unit and level drawable name with spaces, e.g. 384 MB widget_red. With no
		// drawable, the last part is empty.
		return ((TextView) view().findViewById(R.id.total_on_phone_textview)).getText() + " "
				+ ((TextView) view().findViewById(R.id.total_signal)).getText() + " "
				+ (level == null ? "" : app().getResources().getResourceEntryName(shadowOf(level).getCreatedFromResId()));
	}

	/** Placing the widget updates it: the service totals the cache for it. */
	private void update() throws Exception {
		assertEquals(WidgetMain.ACTION_STARTWIDGETSERVICE, shadowOf(app()).peekNextStartedService().getAction());
		runService();
		idleUntil(() -> shown().equals("384 MB widget_red"));
	}

	@Test
	public void updateShowsTheCacheAndSchedulesTheRefresh() throws Exception {
		update();
		// The refresh alarm repeats every two hours, 2 × 3,600,000ms.
		assertEquals(2 * 3600000L, alarm("AlarmRefreshWidget").interval);

		// The alive flag is set, and the new device's only cache is Maps at 6MB. The service
		// started by the refresh alarm then redraws the widget as 6.0 MB yellow.
		SettingActivity.setAlive(app(), true);
		DevicePackageManager.newDevice(32L << 30, 1L << 30);
		DevicePackageManager.installApp("com.example.maps", "Maps", 6L << 20);
		alarms().fireAlarm(alarm("AlarmRefreshWidget"));
		idle();
		assertEquals(WidgetMain.ACTION_STARTWIDGETBYALARM, shadowOf(app()).peekNextStartedService().getAction());
		runService();
		idleUntil(() -> shown().equals("6.0 MB widget_yellow"));
	}

	@Test
	public void sizesShowWithTheirUnitAndLevel() {
		// 101888 / 1024 = 99.5 KB, shown with one decimal, and 102400 / 1024 = 100 KB, shown
		// without one from 100 up. 5137039 bytes is about 4.9 MB and still green, 5MB and 6MB are
		// yellow, and 25MB and more are red. 3 << 29 bytes is 1.5 GB.
		String[] expected = { "99.5 KB widget_green", "100 KB widget_green", "4.9 MB widget_green", "5.0 MB widget_yellow",
				"25.0 MB widget_red", "150 MB widget_red", "1.5 GB widget_red" };
		long[] sizes = { 101888, 102400, 5137039, 5L << 20, 25L << 20, 150L << 20, 3L << 29 };
		for (int i = 0; i < sizes.length; i++) {
			// The view is read right after clearAndUpdate with no idle, so the given size is drawn
			// synchronously.
			WidgetMain.clearAndUpdate(app(), sizes[i]);
			assertEquals(expected[i], shown());
		}
	}

	@Test
	public void tapWithOneTapClearsTheCache() throws Exception {
		SettingActivity.toggleOneTapClear(app());
		update();
		view().performClick();
		idle();
		assertEquals(WidgetMain.ACTION_WIDGET_CLEAR, shadowOf(app()).peekNextStartedService().getAction());
		runService();
		// The clear animation layout shows while the clear runs.
		assertEquals(View.VISIBLE, view().findViewById(R.id.layout_clear_anim).getVisibility());

		idleUntil(() -> DevicePackageManager.getCacheBytes("com.example.browser") == 0);
		// Two seconds of main-looper time let the delayed hiding of the animation and the redraw
		// to 0 KB green run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0 KB widget_green", shown());
		assertEquals(View.GONE, view().findViewById(R.id.layout_clear_anim).getVisibility());
	}

	@Test
	public void tapWithoutOneTapOpensTheApp() throws Exception {
		update();
		view().performClick();
		idle();
		assertEquals(CleanerActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletingTheWidgetStopsTheService() {
		// A deleted broadcast aimed at WidgetMain with this widget's id stops ClearService.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app(), WidgetMain.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		idle();
		assertEquals(ClearService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	private static ActivityController<WidgetSettingActivity> configure() {
		while (shadowOf(app()).getNextStartedService() != null);
		// The licence is marked agreed, so a dialog showing later can only come from the licence
		// text tap.
		app().getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
		// 7 is the widget id that the screen must hand back in its result.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		return Robolectric.buildActivity(WidgetSettingActivity.class, intent).setup();
	}

	@Test
	public void configureScreenTogglesShowsTheLicenceAndSaves() {
		WidgetSettingActivity activity = configure().get();
		assertEquals(0xff656565, activity.oneTapDescText.getCurrentTextColor());
		// The select row and the description text both toggle one-tap clear. The selected state
		// also swaps the button drawable.
		activity.findViewById(R.id.select_layout).performClick();
		assertTrue(SettingActivity.isOneTapClear(activity));
		assertEquals(R.drawable.app_manager_selected,
				shadowOf(((ImageView) activity.findViewById(R.id.select_button)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.widget_setting_one_tap_desc_text).performClick();
		assertFalse(SettingActivity.isOneTapClear(activity));

		activity.findViewById(R.id.widget_setting_eula_text).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		activity.findViewById(R.id.save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(WidgetMain.ACTION_STARTWIDGETSERVICE, shadowOf(app()).getNextStartedService().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingTheConfigureScreenCancels() {
		WidgetSettingActivity activity = configure().get();
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Back cancels with the widget id and starts no service.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
