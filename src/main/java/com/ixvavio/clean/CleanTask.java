/*
 * Clears storage on a background thread while a progress dialog covers the screen. The dialog
 * opens on the UI thread first, doInBackground waits for the activity's loading and then calls
 * freeStorage, and completion posts code 1048586 to the activity handler. The returned 0 is not
 * read.
 */
package com.ixvavio.clean;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class CleanTask extends AsyncTask<Void, Void, Long>  {
	
	final CleanerActivity activity;
	
	private ProgressDialog progressDialog;
	
	CleanTask(CleanerActivity activity){
		this.activity = activity;
	}
	
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait_title),activity.getString(R.string.wait_msg));
	}
	
	@Override
	protected Long  doInBackground(Void... arg0) {
		activity.waitForLoading();
		CleanerActivity.freeStorage(activity);
		return 0L;
	}
	
	@Override
    protected void onPostExecute(Long  result) {
        onCleanFinished(result);
    }

    protected void onCleanFinished(Long  result) {
    	try{
    		// Dismissal errors are swallowed so the handler message is still sent.
    		if (progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	}
    	catch(Exception e){
    		
    	}
    	activity.handler.sendEmptyMessage(1048586);
    }
}
