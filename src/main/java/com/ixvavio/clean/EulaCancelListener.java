/*
 * Treats closing the license dialog without a button, such as with Back, as a refusal: acceptance
 * is cleared and the activity is finished.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.content.DialogInterface;

class EulaCancelListener implements DialogInterface.OnCancelListener{
	private final Activity activity;
	
	EulaCancelListener(Activity activity){
		this.activity = activity;
	}	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		EulaHelper.declineEula(activity);
	}
}
