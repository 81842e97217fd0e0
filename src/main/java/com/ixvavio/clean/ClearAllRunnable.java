package com.ixvavio.clean;

import android.os.Looper;

/**
 * Clears all cache on a worker thread. Any exception is swallowed.
 */
class ClearAllRunnable implements Runnable{
	
	final ClearService service;
	
	private final boolean notifyDone;
	
	ClearAllRunnable(ClearService p, boolean notifyDone){
		this.service = p;
		this.notifyDone = notifyDone;
	}
	
	@Override
	public void run() {
		try {
			// Throws if this thread already has a looper, which silently skips the clear.
			Looper.prepare();
			CleanerActivity.freeStorage(service);
			// The done message is sent only when notifyDone is false.
			if(!notifyDone){
			   service.handler.sendEmptyMessage(1048576);
			}
		} catch (Exception e) {
			
		}
	}

}
