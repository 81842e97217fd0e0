/*
 * Stand-in for the phone's package manager and storage, which are a device and are not rebuilt
 * here: a Robolectric shadow of android.app.ApplicationPackageManager, active for every run
 * through robolectric.properties. It holds each installed app's cache size and the data
 * partition's total and free bytes (through ShadowStatFs), answers package sizes and frees cache
 * on the calling thread.
 */
package com.ixvavio.clean.stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

	private static final Map<String, Long> caches = new LinkedHashMap<String, Long>();
	private static long totalBytes;
	private static long freeBytes;
	/** The size requests waiting on a thread that is delivering an answer. */
	private static final ThreadLocal<Deque<Object[]>> answering = new ThreadLocal<Deque<Object[]>>();

	/** Starts an empty device: no cache anywhere, a data partition of the given size. */
	public static void newDevice(long total, long free) {
		caches.clear();
		totalBytes = total;
		setFreeBytes(free);
	}

	/** Installs an app with the given label and cache size. */
	public static void installApp(String packageName, String label, long cacheBytes) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		caches.put(packageName, cacheBytes);
	}

	public static long getCacheBytes(String packageName) {
		Long bytes = caches.get(packageName);
		return bytes == null ? 0 : bytes;
	}

	private static void setFreeBytes(long free) {
		freeBytes = free;
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (totalBytes / block),
				(int) (free / block), (int) (free / block));
	}

	/**
	 * Answers on the calling thread. A request made from inside an answer waits in this thread's
	 * queue until that answer returns, as a phone that answers from another thread nests none.
	 */
	@Implementation
	protected void getPackageSizeInfoAsUser(String packageName, int userId,
			@ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
		// Answers on the calling thread and ignores userId, and the stats carry only cacheSize, so
		// code and data sizes stay zero, unlike the platform, which answers through its package
		// service and fills every size.
		Deque<Object[]> queue = answering.get();
		if (queue != null) {
			queue.add(new Object[] { packageName, observer });
			return;
		}
		answering.set(queue = new ArrayDeque<Object[]>());
		try {
			for (Object[] request = { packageName, observer }; request != null; request = queue.poll()) {
				PackageStats stats = new PackageStats((String) request[0]);
				stats.cacheSize = getCacheBytes(stats.packageName);
				((IPackageStatsObserver) request[1]).onGetStatsCompleted(stats, true);
			}
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} finally {
			answering.remove();
		}
	}

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	/**
	 * As the platform documents it: when free space is below the request, deletes cache until it
	 * is not, or none is left; then tells the observer.
	 */
	@Implementation
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		// Frees on the calling thread, ignores volumeUuid and always reports success to the
		// observer; caches are emptied whole in install order, and each emptied cache adds its
		// bytes to the partition's free space.
		for (Map.Entry<String, Long> cache : caches.entrySet()) {
			if (freeBytes >= freeStorageSize) {
				break;
			}
			setFreeBytes(freeBytes + cache.getValue());
			cache.setValue(0L);
		}
		if (observer != null) {
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
