package com.ixvavio.clean;

import android.view.View;

/**
 * The Clear All button: sets clearAllByButton, then startCleanTask clears all cache.
 */
class RefreshClickListener implements View.OnClickListener{
	final CleanerActivity activity;
	
	RefreshClickListener(CleanerActivity p){
		this.activity = p;
	}
	@Override
	public void onClick(View v) {
			activity.clearAllByButton = true;
            activity.startCleanTask();			
	}
}
