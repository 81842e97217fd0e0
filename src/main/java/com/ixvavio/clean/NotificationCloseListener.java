/*
 * Closes the NotificationProxyActivity when its negative button is tapped, leaving every setting
 * unchanged.
 */
package com.ixvavio.clean;

import android.view.View;

/**
 * Listener for closing the Notification Proxy
 *
 */
class NotificationCloseListener implements View.OnClickListener {
	final NotificationProxyActivity activity;

	NotificationCloseListener(NotificationProxyActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) { 
    	activity.finish();
	}
}
