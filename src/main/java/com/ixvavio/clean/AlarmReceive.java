/*
 * Forwards alarm broadcasts to ClearService, turning each of three alarm actions into a service
 * action and ignoring any other action.
 */
package com.ixvavio.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		if (intent.getAction().equals("AlarmRepeating"))
		{
			ClearService.startWithAction(context, "ClearAllCache");
		}
		else
		if (intent.getAction().equals("AlarmThresholdClean"))
		{
			// A threshold alarm only asks the service for a check, whereas the repeating alarm
			// clears all cache outright.
			ClearService.startWithAction(context, "AlarmThresholdCheck");
		}
		else
		if (intent.getAction().equals("AlarmRefreshWidget"))
		{
			ClearService.startWithAction(context, WidgetMain.ACTION_STARTWIDGETBYALARM);
		}
    }
}
