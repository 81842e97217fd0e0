/*
 * Flips the one-tap clear setting, then redraws the button image and both text colours from the
 * stored value: highlighted when on, grey when off. It also sets selected, which
 * WidgetConfirmClickListener checks before starting the service.
 */
package com.ixvavio.clean;

import android.view.View;

class WidgetToggleClickListener implements View.OnClickListener{
	
	final WidgetSettingActivity activity;
	
	WidgetToggleClickListener(WidgetSettingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		SettingActivity.toggleOneTapClear(activity);
		if(SettingActivity.isOneTapClear(activity)){
			activity.selectButton.setImageResource(R.drawable.app_manager_selected);
			activity.oneTapDescText.setTextColor(0xFFEA8D1E);
			activity.oneTapTitleText.setTextColor(0xFFFFFFFF);
		}
		else{
			activity.selectButton.setImageResource(R.drawable.app_manager_unselected);
			activity.oneTapDescText.setTextColor(0xFF656565);
			activity.oneTapTitleText.setTextColor(0xFF656565);
		}
		// Set on every tap, so toggling twice still counts as a change.
		activity.selected = true;
	}	
	
}
