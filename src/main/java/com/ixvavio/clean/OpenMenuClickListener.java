/*
 * Opens the activity's options menu from an on-screen view instead of a menu key.
 */
package com.ixvavio.clean;

import android.view.View;

class OpenMenuClickListener implements View.OnClickListener{

	final CleanerActivity activity;
	
	OpenMenuClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(View v) {
		activity.openOptionsMenu();	
	}
}
