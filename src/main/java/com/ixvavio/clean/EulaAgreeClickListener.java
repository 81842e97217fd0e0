/*
 * Handles Agree in the license dialog. It stores acceptance in the given preferences, then calls
 * onEulaAccepted only when the activity implements EulaAcceptedCallback. Because saving comes
 * first, the callback already sees the accepted state.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAgreeClickListener implements DialogInterface.OnClickListener{
	private final SharedPreferences preferences;
	private final Activity activity;
	
	EulaAgreeClickListener(SharedPreferences preferences, Activity activity){
		this.preferences = preferences;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.acceptEula(preferences);
		if (activity instanceof EulaAcceptedCallback) {
			((EulaAcceptedCallback)activity).onEulaAccepted();
		}
	}
}
