/*
 * Handles the clear service's messages on the handler's thread. Code 1048576 stops the service,
 * shows a toast and broadcasts "ClearAllCacheByServiceDone" with this package's URI, which
 * PackageEventReceiver turns into its own message. Code 1048577 calls WidgetMain.clearAndUpdate
 * with 0.
 */
package com.ixvavio.clean;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ServiceHandler extends Handler {

		final ClearService service;
		
		ServiceHandler(ClearService p){
			this.service = p;
		}
		
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what){
    		case 1048576:
    			ClearService.stopClearService(service);
           	 	Toast.makeText(service, "Cleared All Cache!", Toast.LENGTH_SHORT).show();
           	 	Intent intent = new Intent();
           	 	intent.setAction("ClearAllCacheByServiceDone");
           	 	intent.setData(Uri.parse("package:" + service.getPackageName()));
           	 	service.sendBroadcast(intent);
    		break;
    		case 1048577:
        		WidgetMain.clearAndUpdate(service, 0L);
        		break;
        	default:
    		break;
        	}
        }
    }
