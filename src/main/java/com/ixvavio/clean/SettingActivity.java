/*
 * Holds static accessors for the app's default SharedPreferences, callable from other classes
 * without an activity instance, and a preference screen built from R.xml.setting. onCreate looks
 * up checkbox and list preferences by key, hides the system minimum cache option unless its show
 * flag is set, and attaches the listener classes that react to clicks and changes. Each setter
 * commits synchronously; getters supply their own defaults when a key is missing.
 */
package com.ixvavio.clean;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

/**
 * Settings Page
 *
 */
public class SettingActivity extends PreferenceActivity {
	
	/**
	 * Package-visible fields so the listener classes can read or change their checked state.
	 */
	CheckBoxPreference autoStartupPref;
	private CheckBoxPreference showNotificationPref;
	private CheckBoxPreference hideSystemMinCachePref;
	private ListPreference autoClearTimePref;
	CheckBoxPreference notificationBarPref;
	private CheckBoxPreference oneTapClearPref;
	
	public static void saveDefaultSortType(Context ctx, int type) {
		// commit writes synchronously before returning, so a read right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("setting_default_sort_type", type).commit();
	}
	
	public static void setAlive(Context ctx, boolean alive) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("setting_i_am_alive", alive).commit();
	}
	
	public static boolean isAutoStartup(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_auto_startup", false);
	}
	
	public static void setHideSystemMinCacheSize(Context ctx, boolean hidden) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_setting_hide_system_min_cache_size", hidden).commit();
	}
	
	public static boolean isShowNotification(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_show_notification", false);
	}
	
	/**
	 * Besides storing the flag, turning it on schedules the threshold alarm and turning it off
	 * cancels it.
	 */
	public static void setNotificationBar(Context ctx, boolean show) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("setting_notification_bar", show).commit();
		if (show) {
			CleanerActivity.scheduleThresholdAlarm(ctx, true);
		} else {
			CleanerActivity.cancelThresholdAlarm(ctx);
		}
	}
	
	public static boolean isExitAfterClearAll(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_exit_after_clear_all", false);
	}
	
	public static boolean isClearAllOnOpen(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_clear_all_on_open", false);
	}
	
	public static boolean isSaveDefaultSortType(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_save_default_sort_type", false);
	}
	
	/**
	 * Returns 0 when no sort type was saved.
	 */
	public static int getDefaultSortType(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("setting_default_sort_type", 0);
	}
	
	public static boolean isAlive(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_i_am_alive", false);
	}
	
	public static boolean isShowSystemMinCacheSize(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("show_setting_hide_system_min_cache_size", false);
	}
	
	public static int getAutoClearTime(Context ctx) {
		// Stored as a string by the list preference; a missing key yields 0, while a non-numeric
		// value makes parseInt throw NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("setting_auto_clear_time", "0"));
	}
	
	public static boolean isHideSystemMinCacheSize(Context ctx) {
		// Unlike most flags here, this one and isNotificationBar default to true when unset.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_hide_system_min_cache_size", true);
	}
	
	public static boolean isNotificationBar(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("setting_notification_bar", true);
	}
	
	public static boolean isOneTapClear(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("widget_setting_one_tap_clear", false);
	}
	
	/**
	 * Reads, flips and stores the one-tap flag, returning the new value; e.g. false becomes true.
	 */
	public static boolean toggleOneTapClear(Context ctx) {
		boolean res = !isOneTapClear(ctx);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("widget_setting_one_tap_clear", res).commit();
		return res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		autoStartupPref = (CheckBoxPreference) findPreference("setting_auto_startup");
		// This checkbox has its own key, setting_auto_notification_bar, so its shown state is
		// loaded from setting_notification_bar further down.
		notificationBarPref = (CheckBoxPreference) findPreference("setting_auto_notification_bar");
		showNotificationPref = (CheckBoxPreference) findPreference("setting_show_notification");
		hideSystemMinCachePref = (CheckBoxPreference) findPreference("setting_hide_system_min_cache_size");
		// The hide-minimum-cache option is removed from its category unless the show_ flag is
		// stored true.
		if (!isShowSystemMinCacheSize(this)) {
			((PreferenceCategory)findPreference("setting_cache_cleaner_category")).removePreference(hideSystemMinCachePref);
		}
		
		showNotificationPref.setOnPreferenceClickListener(new NotificationPrefClickListener(this));
		
		autoClearTimePref = (ListPreference) findPreference("setting_auto_clear_time");
		// The change listener reschedules the repeating clear alarm with the new value.
		autoClearTimePref.setOnPreferenceChangeListener(new AutoClearTimeChangeListener(this));
		
		notificationBarPref.setChecked(isNotificationBar(this));
		notificationBarPref.setOnPreferenceClickListener(new NotificationBarClickListener(this));
		
        oneTapClearPref = (CheckBoxPreference) findPreference("widget_setting_one_tap_clear");
        // A click starts ClearService with the widget-service action, which runs a scan job
        // without notification.
        oneTapClearPref.setOnPreferenceClickListener(new WidgetTapClickListener(this));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	


}
