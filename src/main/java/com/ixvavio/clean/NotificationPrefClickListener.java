/*
 * Syncs the ongoing notification with the show-notification setting after its checkbox is clicked,
 * showing it when on and cancelling it when off.
 */
package com.ixvavio.clean;

import android.preference.Preference;

/**
 * Shows or cancels the notification
 *
 */
class NotificationPrefClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;

	NotificationPrefClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
        if (SettingActivity.isShowNotification(activity)) {
                AppHelper.showNotification(activity);
        } else {
                // Turning notifications off also unchecks auto startup.
                activity.autoStartupPref.setChecked(false);
                AppHelper.cancelNotification(activity);
        }
                
		return false;
	}
}
