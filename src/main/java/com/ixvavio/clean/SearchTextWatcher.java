/*
 * Filters the activity's app list on every change, using the full current text; the other two
 * callbacks are empty.
 */
package com.ixvavio.clean;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher{
	final CleanerActivity activity;
	
	SearchTextWatcher(CleanerActivity p){
		this.activity = p;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		String search = s.toString();
		// Text typed before the adapter exists is not filtered, and this watcher does not reapply
		// it later.
		if(activity.adapter != null){
			// The hint text counts as an empty search
			if(search.equals(activity.getString(R.string.search_tip))){
				search = "";
			}
			activity.adapter.filter(search);
		}
		
	}	
}
