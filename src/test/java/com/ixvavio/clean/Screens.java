/*
 * Shared helpers for the Robolectric tests: starting CleanerActivity as the launcher would,
 * writing boolean settings, running the main looper, and finding scheduled alarms and started
 * services. Background work is waited for by polling, because idling the main looper does not run
 * other threads.
 */
package com.ixvavio.clean;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts screens as the launcher does, and waits for work on other threads. */
final class Screens {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityController<CleanerActivity> start() {
		// Uses the package's launch intent, so the test goes through the same activity and intent
		// the launcher would resolve.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<CleanerActivity> controller = Robolectric.buildActivity(CleanerActivity.class, launch).setup();
		idle();
		return controller;
	}

	static CleanerActivity launch() {
		return start().get();
	}

	static void setting(String key, boolean value) {
		// commit writes synchronously, so an activity started next reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, while background threads do their part. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		boolean held = false;
		// Runs up to 500 rounds of 10ms, about five seconds in all. done is checked before each
		// round, and the loop stops as soon as it holds.
		for (int i = 0; i < 500 && !(held = done.getAsBoolean()); i++) {
			idle();
			Thread.sleep(10);
		}
		// A last idle runs main-thread work that the finished background step has posted.
		idle();
		assertTrue(held);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm with this action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** Starts ClearService with the intent the app last handed to startService, as the system would. */
	static ClearService runService() {
		// getNextStartedService removes the intent from the queue, so each call runs exactly one
		// start.
		Intent intent = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(ClearService.class, intent).create().startCommand(0, 1).get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
