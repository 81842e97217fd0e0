package com.ixvavio.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Stores the size statistics of the last call
 */
class PackageSizeObserver extends IPackageStatsObserver.Stub {

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// Hands the result to getTotalCacheSize: the stats feed its sum, and the flag, raised
		// after them, ends its wait loop.
		CleanerActivity.lastSizeStats = pStats;
		CleanerActivity.sizeCompleted = true;
	}
}
