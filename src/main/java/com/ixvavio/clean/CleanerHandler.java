/*
 * Runs on the handler's thread and turns numbered messages into updates of the owning
 * CleanerActivity: sorting, package removal, list and title refreshes, the post-clear toast and
 * reload, and progress text. It reads and writes the activity's fields adapter, filteredList,
 * loading, availBefore, totalCacheSize and clearAllByButton directly, so senders must fill the
 * message's data, obj or arg1 as each case expects. Unknown codes are ignored.
 */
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
			case 1048577:
			{
				Bundle bundle = msg.getData();
				// A missing SORT_TYPE reads as 0 from the Bundle; the choice is persisted only
				// when the save-default setting is on.
				int sortType = bundle.getInt("SORT_TYPE");
				if (SettingActivity.isSaveDefaultSortType(activity)) {
					SettingActivity.saveDefaultSortType(activity, sortType);
				}
				if (activity.adapter != null) {
					activity.adapter.sort(sortType);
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
				if (activity.adapter != null) {
					activity.adapter.removePackage(packageName);
				}
				activity.removeCachedPackage(packageName);
				break;
			}
			case 1048583: {
				// msg.obj must be a List or null; updateTitle is skipped when it is empty.
				activity.filteredList = (List) msg.obj;
				activity.refreshList();
				if (activity.filteredList == null || activity.filteredList.size() == 0) break;
				activity.updateTitle();
				break;
			}
			case 1048584: {
				activity.setProgressBarIndeterminateVisibility(false);
				if (activity.filteredList != null && activity.filteredList.size() != 0) {
					activity.updateTitle();
				}
				activity.loading = false;
				break;
			}
			case 1048585: {
				if (activity.adapter != null) {
					activity.adapter.refresh();
				}
				activity.updateTitle();
				activity.updateMemoryBar();
				break;
			}
			case 1048586: {
				// Freed space is the storage gain since availBefore, clamped at 0; e.g. 500 MB
				// before and 520 MB after reports 20 MB.
				long freeSize = AppHelper.getAvailableStorageBytes(activity) - activity.availBefore;
				if (freeSize < 0) {
					freeSize = 0;
				}
				Toast.makeText(activity, activity.getString(R.string.toast_total_free) + " " + AppHelper.formatSize(freeSize) + " " + activity.getString(R.string.toast_cache_file), Toast.LENGTH_SHORT).show();
				activity.totalCacheSize = 0;

				// After a Clear All from the button with exit enabled, the activity
				// finishes instead of reloading.
				if (activity.clearAllByButton && SettingActivity.isExitAfterClearAll(activity)) {
					activity.finish();
				} else {
					activity.startLoading();
				}
				activity.updateTitle();
				activity.updateMemoryBar();
				
				// A total of 0 shows the widget's empty state and stops ClearService.
				WidgetMain.clearAndUpdate(activity, 0l);

				break;
			}
			case 1048587:
			{
				// Resets clearAllByButton before clearing, so a clear on open never exits.
				activity.clearAllByButton = false;

				activity.startCleanTask();
				break;
			}
			case 1048588:
			{
				// arg1 carries the progress value.
				activity.updateProgressText(msg.arg1);
				break;
			}
			case 1048589:
			{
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
