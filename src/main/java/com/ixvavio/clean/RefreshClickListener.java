package com.ixvavio.clean;

import android.view.View;

/**
 * Sets forceRefresh before reloading so refreshApps does not reuse cached results.
 */
class RefreshClickListener implements View.OnClickListener{
	final CleanerActivity activity;
	
	RefreshClickListener(CleanerActivity p){
		this.activity = p;
	}
	@Override
	public void onClick(View v) {
			activity.forceRefresh  = true;
            activity.refreshApps();			
	}
}
