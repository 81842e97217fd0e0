/*
 * Dialog button that, like RateAppClickListener, opens this app's store listing through rateApp.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;

class ReviewAppClickListener implements DialogInterface.OnClickListener{

	final CleanerActivity activity;
	
	ReviewAppClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 AppHelper.rateApp(activity);
	}
}
