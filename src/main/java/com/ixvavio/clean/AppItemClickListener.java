/*
 * Opens the system app details screen for the tapped row, taking the package name from that row's
 * adapter map under "AppPackageName".
 */
package com.ixvavio.clean;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemClickListener implements AdapterView.OnItemClickListener{

	final CleanerActivity activity;
	
	AppItemClickListener(CleanerActivity activity){
		this.activity = activity;
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Map<String, Object> map = (Map<String, Object>)activity.adapter.getItem(position);
		AppHelper.openAppSettings(activity, (String)map.get("AppPackageName"));
	}
}
