/*
 * Reopens the license dialog on demand by passing force, even after acceptance.
 */
package com.ixvavio.clean;

import android.view.View;

class WidgetEulaClickListener implements View.OnClickListener{
	
	final WidgetSettingActivity activity;
	
	WidgetEulaClickListener(WidgetSettingActivity parent){
		this.activity = parent;
	}
	
	@Override
	public void onClick(View v) {
		EulaHelper.showEulaIfNeeded(activity, true);	
	}
}
