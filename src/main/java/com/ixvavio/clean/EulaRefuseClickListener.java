/*
 * Handles Refuse in the license dialog: it marks the license as not accepted and finishes the
 * activity through declineEula.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.content.DialogInterface;

class EulaRefuseClickListener implements DialogInterface.OnClickListener{
	private final Activity activity;
	
	EulaRefuseClickListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.declineEula(activity);
	}
}
