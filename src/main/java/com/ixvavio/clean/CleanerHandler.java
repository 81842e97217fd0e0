package com.ixvavio.clean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

/**
 * Handler for Cleaner App
 */
class CleanerHandler extends Handler
{
	final CleanerActivity activity;
	
	CleanerHandler(CleanerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// The sort type is persisted only when saving it is enabled.
			case 1048577:
			{
				Bundle bundle = msg.getData();
				int viewId = bundle.getInt("SORT_TYPE");
				if (SettingActivity.isSaveDefaultSortType(activity)) {
					SettingActivity.saveDefaultSortType(activity, viewId);
				}
				if (activity.appAdapter != null) {
					activity.appAdapter.sortBy(viewId);
				}
				break;
			}
			case 1048581:
			{
				Bundle bundle = msg.getData();
				AppHelper.logDebug("CleanerActivity", "--installed: " + bundle.getString("PackageName"));
				break;
			}
			case 1048582:
			{
				Bundle bundle = msg.getData();
				String packageName = bundle.getString("PackageName");
				AppHelper.logDebug("CleanerActivity", "--uninstalled: " + packageName);
				if (activity.appAdapter != null) {
					activity.appAdapter.removePackage(packageName);
				}
				activity.removeApp(packageName);
				break;
			}
			// The list is shown even when empty. The summary is only updated for a non-empty list.
			case 1048583: {
				activity.appList = (List) msg.obj;
				activity.showAppList();
				if (activity.appList == null || activity.appList.size() == 0) break;
				activity.updateCacheSummary();
				break;
			}
			case 1048584: {
				activity.setProgressBarIndeterminateVisibility(false);
				if (activity.appList != null && activity.appList.size() != 0) {
					activity.updateCacheSummary();
				}
				// Marks size loading as finished after the progress spinner is hidden.
				activity.sizeLoading = false;
				break;
			}
			case 1048585: {
				if (activity.appAdapter != null) {
					activity.appAdapter.refresh();
				}
				activity.updateCacheSummary();
				activity.updateTotalSize();
				break;
			}
			case 1048586: {
				// Bytes freed = free space now minus free space before the clear. For example, 130
				// MB now and 100 MB before gives 30 MB. Negative results are clamped to 0.
				long freeSize = AppHelper.getAvailableStorageBytes(activity) - activity.availableBeforeClear;
				if (freeSize < 0) {
					freeSize = 0;
				}
				Toast.makeText(activity, activity.getString(R.string.toast_total_free) + " " + AppHelper.formatSize(freeSize) + " " + activity.getString(R.string.toast_cache_file), Toast.LENGTH_SHORT).show();
				activity.totalCacheSize = 0;

				// After an auto clear with exit enabled, the activity finishes instead of
				// reloading.
				if (activity.autoClear && SettingActivity.isExitAfterClearAll(activity)) {
					activity.finish();
				} else {
					activity.reloadApps();
				}
				activity.updateCacheSummary();
				activity.updateTotalSize();
				
				// A size of 0 makes the widget show "0 KB" in green.
				WidgetMain.clearAndUpdate(activity, 0l);

				break;
			}
			case 1048587:
			{
				// Resets autoClear before reloading, so later clears are not treated as automatic.
				activity.autoClear = false;

				activity.loadApps();
				break;
			}
			case 1048588:
			{
				activity.updateProgress(msg.arg1);
				break;
			}
			case 1048589:
			{
				// EULA errors are only printed, so the handler keeps running.
				try {
					EulaHelper.showEulaIfNeeded(activity, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
