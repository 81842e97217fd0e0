/*
 * Forwards package broadcasts to the activity's handler as messages. An added package becomes code
 * 1048581 and a removed one 1048582, each carrying the package name under "PackageName". The
 * "ClearAllCacheByServiceDone" broadcast that ServiceHandler sends becomes an empty 1048585.
 */
package com.ixvavio.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

class PackageEventReceiver extends BroadcastReceiver{
	final CleanerActivity activity;
	PackageEventReceiver(CleanerActivity p){
		this.activity = p;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// getEncodedSchemeSpecificPart takes the name from a package: URI, so
			// package:com.example.app gives com.example.app.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			Message msg = activity.handler.obtainMessage(1048581);
			Bundle bundle = new Bundle();
			bundle.putString("PackageName", packageName);
			msg.setData(bundle);
			msg.sendToTarget();
		}
		else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			Message msg = activity.handler.obtainMessage(1048582);
			Bundle bundle = new Bundle();
			bundle.putString("PackageName", packageName);
			msg.setData(bundle);
			msg.sendToTarget();
		}
		else if(intent.getAction().equals("ClearAllCacheByServiceDone")){
			activity.handler.sendEmptyMessage(1048585);
		}
	}
}
