/*
 * Sends the picked sort index to the activity handler as code 1048577 under "SORT_TYPE", closes
 * the dialog, then saves the index as the default.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class SortOptionClickListener implements DialogInterface.OnClickListener{
	
	final CleanerActivity activity;
	
	SortOptionClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// obtainMessage binds the message to the handler, so sendToTarget needs no target
		// argument.
		Message msg = activity.handler.obtainMessage(1048577);
		Bundle bundle = new Bundle();
		bundle.putInt("SORT_TYPE", which);
		msg.setData(bundle);
		msg.sendToTarget();
		dialog.dismiss();
		SettingActivity.saveDefaultSortType(activity, which);
	}
}
