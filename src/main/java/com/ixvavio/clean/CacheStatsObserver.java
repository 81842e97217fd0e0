package com.ixvavio.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Stores the statistics of the last call
 */
class CacheStatsObserver extends IPackageStatsObserver.Stub {

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// Keeps the stats, then raises the shared flag that a waiting loop polls.
		CleanerActivity.lastStats = pStats;
		CleanerActivity.statsCompleted = true;
	}
}
