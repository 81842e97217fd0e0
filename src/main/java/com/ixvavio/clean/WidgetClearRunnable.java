/*
 * On a worker thread, measures the total cache size, then either shows a notification with it or
 * passes it to WidgetMain.clearAndUpdate.
 */
package com.ixvavio.clean;

import android.os.Looper;

class WidgetClearRunnable implements Runnable{
	
	final ClearService service;
	
	private final boolean sendNotification;
	
	WidgetClearRunnable(ClearService p, boolean sendNotification){
		this.service = p;
		this.sendNotification = sendNotification;
	}
	
	@Override
	public void run() {
		try{
    		Looper.prepare();
    		long total = CleanerActivity.getTotalCacheSize(service);
    		// sendNotification only shows a notification and leaves the widget as it is.
    		if(sendNotification){
    			service.showCacheNotification(total);
    		}
    		else{
    			WidgetMain.clearAndUpdate(service, total);
	    			// The alarm flag is reset after one use. When the run came from the widget
	    			// alarm and SettingActivity.isAlive reports false, the process exits right
	    			// after the update.
	    			if(service.startedByWidgetAlarm){
	    				service.startedByWidgetAlarm = false;
	    				if(!SettingActivity.isAlive(service)){
	    					System.exit(0);
	    				}
	    			}
        	}
    	}
    	catch(Exception e){
    		
    	}
	}
}
