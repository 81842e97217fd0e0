/*
 * Hands the clear to ClearService by action and finishes the screen at once, so clearing goes on
 * after the screen is gone.
 */
package com.ixvavio.clean;

import android.view.View;

/**
 * Clean button of the Notification Proxy: clears all cache in the background, then closes.
 */
class PositiveClickListener implements View.OnClickListener {
	final NotificationProxyActivity activity;

	PositiveClickListener(NotificationProxyActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
    	ClearService.startWithAction(activity, "com.ixvavio.clean.BACKGROUND_CLEAR");
    	activity.finish();
	}
}
