/*
 * Confirms widget setup by returning RESULT_OK with the widget id, which the launcher requires
 * before it keeps the widget. It starts ClearService with the widget action only when selected was
 * set by a toggle, then closes the screen.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class WidgetConfirmClickListener implements View.OnClickListener{
	
	final WidgetSettingActivity activity;
	
	WidgetConfirmClickListener(WidgetSettingActivity parent){
		this.activity = parent;
	}
	
	@Override
	public void onClick(View v) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
		activity.setResult(Activity.RESULT_OK, resultValue);
		if(activity.selected){
			Intent i = new Intent(WidgetMain.ACTION_STARTWIDGETSERVICE);
			i.setClass(activity, ClearService.class);
			activity.startService(i);
		}
		activity.finish();
	}
}
