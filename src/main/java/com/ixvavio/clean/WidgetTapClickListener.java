/*
 * When the one-tap preference is clicked, starts ClearService with the widget-service action,
 * which makes the service run a scan job without a notification.
 */
package com.ixvavio.clean;

import android.content.Intent;
import android.preference.Preference;

/**
 * Widget Tap Preference
 *
 */
class WidgetTapClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;

	WidgetTapClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent clearService = new Intent(WidgetMain.ACTION_STARTWIDGETSERVICE);
		clearService.setClass(activity, ClearService.class);
		activity.startService(clearService);
		return false;
	}
}
