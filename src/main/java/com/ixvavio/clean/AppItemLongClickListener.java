/*
 * On a long press, stores the pressed row in activity.selectedApp and shows a dialog titled with
 * the app name, its icon scaled to 48x48, and the options from R.array.long_click_item_list.
 * AppOptionsClickListener reads selectedApp back through this listener's activity field, so the
 * row must be stored before the dialog can be answered.
 */
package com.ixvavio.clean;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemLongClickListener implements AdapterView.OnItemLongClickListener{
    
	final CleanerActivity activity;
	
	AppItemLongClickListener(CleanerActivity activity){
		this.activity = activity;
	}
	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		activity.selectedApp = (Map<String, Object>)activity.adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(AppHelper.scaleDrawable((Drawable) activity.selectedApp.get("AppIcon"), 48, 48));
		builder.setTitle((String)activity.selectedApp.get("AppName"));
		builder.setItems(R.array.long_click_item_list, new AppOptionsClickListener(this));
	    AlertDialog dialog = builder.create();
	    dialog.show();	
		// True consumes the long click, so no item click follows it.
		return true;
	}  
}
