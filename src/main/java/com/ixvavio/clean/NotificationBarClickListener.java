/*
 * On a click, copies the notification bar checkbox state into preferences through
 * setNotificationBar, which also schedules or cancels the threshold alarm.
 */
package com.ixvavio.clean;

import android.preference.Preference;

/**
 * Add the cache left notification to the status bar
 *
 */
class NotificationBarClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;

	NotificationBarClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean checked = activity.notificationBarPref.isChecked();
		SettingActivity.setNotificationBar(activity, checked);
		return true;
	}
}
