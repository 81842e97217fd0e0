package com.ixvavio.clean;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.util.Map;

/**
 * Observer for the package scan, adds packages with cache to the result list
 */
class SizeStatsObserver extends IPackageStatsObserver.Stub {
	
	final CleanerActivity activity;
	Context context;
	
	SizeStatsObserver ( CleanerActivity act, Context ctx ) {
		activity = act;
		context = ctx;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// Cancelling ends the chain. scanNext is not called, so no further package is queried.
		if ( activity.cancelled ) {
			// clear any work we already did
			activity.resultList = null;
			activity.scanning = false;
			// send this message because this is what normally would have come through
            activity.handler.sendEmptyMessage(1048584);
		} else {
			// The two-argument method counts every non-empty cache. The user id variant below also
			// drops caches of exactly 12288 bytes when hiding is on.
			if ( pStats.cacheSize > 0 && CleanerActivity.packageSizeMethod != null ) {
				activity.addCachedPackage(pStats.packageName);
        		// The total is raised before the entry is built, so a package that can't be
        		// resolved still counts toward it.
        		activity.totalCacheSize += pStats.cacheSize;
            	try {
        			Map map = activity.buildAppInfo(pStats.packageName);
            		map.put("AppSize", AppHelper.formatSize(pStats.cacheSize));
            		map.put("AppSizeValue", pStats.cacheSize);
        			activity.resultList.add(map);
        		} catch (PackageManager.NameNotFoundException e) {}
			} else if ( CleanerActivity.packageSizeMethodWithUser != null &&
					(( pStats.cacheSize > 0 && !SettingActivity.isHideSystemMinCacheSize(activity) ) 
						|| (SettingActivity.isHideSystemMinCacheSize(activity) && pStats.cacheSize > 0 && pStats.cacheSize != 12*1024 ))
				) {
				// with the user id variant, 12 KB caches are skipped when hiding them is enabled
					activity.addCachedPackage(pStats.packageName);
	        		activity.totalCacheSize += pStats.cacheSize;
	            	try {
	        			Map map = activity.buildAppInfo(pStats.packageName);
	            		map.put("AppSize", AppHelper.formatSize(pStats.cacheSize));
	            		map.put("AppSizeValue", pStats.cacheSize);
	        			activity.resultList.add(map);
	        		} catch (PackageManager.NameNotFoundException e) {}
			}
			// schedule the next...we want them all
			activity.scanNext();
		}
	}
}
