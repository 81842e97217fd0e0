/*
 * Frees storage on a worker thread for the service. Looper.prepare gives that thread a looper, and
 * any exception is swallowed.
 */
package com.ixvavio.clean;

import android.os.Looper;

class ClearAllRunnable implements Runnable{
	
	final ClearService service;
	
	private final boolean clearAndUpdate;
	
	ClearAllRunnable(ClearService p, boolean clearAndUpdate){
		this.service = p;
		this.clearAndUpdate = clearAndUpdate;
	}
	
	@Override
	public void run() {
		try {
			Looper.prepare();
			CleanerActivity.freeStorage(service);
			// The done message is sent only when clearAndUpdate is false.
			if(!clearAndUpdate){
			   service.handler.sendEmptyMessage(1048576);
			}
		} catch (Exception e) {
			
		}
	}

}
