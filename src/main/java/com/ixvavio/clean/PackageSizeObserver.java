package com.ixvavio.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Stores the size statistics of the last call
 */
class PackageSizeObserver extends IPackageStatsObserver.Stub {

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// Hands the result to getTotalCacheSize: the flag ends its wait loop and the stats feed
		// its sum.
		CleanerActivity.sizeCompleted = true;
		CleanerActivity.lastSizeStats = pStats;
	}
}
