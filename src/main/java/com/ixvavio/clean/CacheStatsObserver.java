package com.ixvavio.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Stores the statistics of the last call
 */
class CacheStatsObserver extends IPackageStatsObserver.Stub {

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// Raises the shared flag that a waiting loop polls, then keeps the stats.
		CleanerActivity.statsCompleted = true;
		CleanerActivity.lastStats = pStats;
	}
}
