/*
 * Dialog button that opens this app's store listing via rateApp; a missing store app is ignored.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;

class RateAppClickListener implements DialogInterface.OnClickListener{
	
	final CleanerActivity activity;
	
	RateAppClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppHelper.rateApp(activity);	
	}
}
