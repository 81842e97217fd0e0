/*
 * Dialog button that opens the mail composer through sendFeedback, which swallows its own
 * failures.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;

class FeedbackClickListener implements DialogInterface.OnClickListener{
	
	final CleanerActivity activity;
	
	FeedbackClickListener(CleanerActivity parent){
		this.activity = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 AppHelper.sendFeedback(activity);
	}
}
