/*
 * Carries out the option picked in the long-press dialog for the app in selectedApp: uninstall it,
 * open its details, share it, open its store page or switch to it.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;
import android.widget.Toast;

class AppOptionsClickListener implements DialogInterface.OnClickListener{

	final AppItemLongClickListener parent;
	
	AppOptionsClickListener(AppItemLongClickListener p){
		this.parent = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// selectedApp is the row saved by AppItemLongClickListener just before the dialog opened.
		String appPackageName = (String)parent.activity.selectedApp.get("AppPackageName");
		String appName = (String)parent.activity.selectedApp.get("AppName");
		// Positions follow R.array.long_click_item_list
		switch(which){
			case 0:
				AppHelper.uninstallApp(parent.activity, appPackageName);
				break;
			case 1:
				AppHelper.openAppSettings(parent.activity, appPackageName);
				break;
			case 2:
				AppHelper.shareApp(parent.activity, appName, parent.activity.getString(R.string.share_app_msg), appPackageName);
				break;
			case 3:
				AppHelper.openMarketPage(parent.activity, appPackageName);
				break;
			case 4:
				   // switchToApp returns 0 when the launcher activity could not be started, and
				   // that shows a short toast naming the package.
				   if(AppHelper.switchToApp(parent.activity, appPackageName) == 0){
					   Toast.makeText(parent.activity, "Swith To " + appPackageName + " failed!" , Toast.LENGTH_SHORT).show();
				   }
			break;
			default:
			break;
		}
	}
}
