/*
 * Writes the inverse of the proxy's save checkbox to the notification bar setting: checked turns
 * the bar off and cancels its threshold alarm, unchecked turns both back on.
 */
package com.ixvavio.clean;

import android.view.View;

/**
 * Save the check box preference
 *
 */
class SaveCheckListener implements View.OnClickListener {
	final NotificationProxyActivity activity;

	SaveCheckListener(NotificationProxyActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
            if (activity.saveCheckBox.isChecked()) {
                    SettingActivity.setNotificationBar(activity, false);
            } else {
                    SettingActivity.setNotificationBar(activity, true);
            }
	}
}
