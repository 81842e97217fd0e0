/*
 * Reschedules the repeating clear alarm whenever the auto clear time preference changes.
 */
package com.ixvavio.clean;

import android.preference.Preference;

/**
 * Applies a changed auto clear time
 *
 */
class AutoClearTimeChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	AutoClearTimeChangeListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// If parsing fails, value stays 0 and is still passed to the scheduler; returning true
		// lets the new value be stored.
		int value = 0;
		try {
			value = Integer.valueOf(newValue + "");
		}catch (Exception e) {
			
		}
		CleanerActivity.scheduleRepeatingAlarm(activity, value);
		return true;
	}
}
