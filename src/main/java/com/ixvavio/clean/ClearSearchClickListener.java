/*
 * Empties the activity's search box when clicked, so any text watcher on it sees an empty string.
 */
package com.ixvavio.clean;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener{

	final CleanerActivity activity;
	
	ClearSearchClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(View v) {
		activity.searchBox.setText("");	
	} 
}
