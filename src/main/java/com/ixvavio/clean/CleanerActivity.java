package com.ixvavio.clean;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Main screen: lists the apps that have cached data and shows the storage usage.
*/
public class CleanerActivity extends Activity {
    /* static fields */
    static boolean removeCompleted = false;
    /**
     * These flags and stats are static so the observers can hand results back without an activity
     * reference. Only one request per flag pair may be pending at a time.
     */
    static volatile boolean statsCompleted = false;
    static PackageStats lastStats = null;
    static volatile boolean sizeCompleted = false;
    static PackageStats lastSizeStats = null;
    /**
     * findSizeMethods sets these once. At most one of the two is non-null after it runs, and
     * SizeStatsObserver filters sizes differently depending on which one it is.
     */
    static Method packageSizeMethod = null;
    static Method packageSizeMethodWithUser = null;
    /**
     * 60*24*3 = 4320 minutes, which is 259,200,000 ms between threshold checks.
     */
    private static long refreshIntervalMinutes = 60*24*3; // in minutes
	
	/* instance fields */
	private LinearColorBar colorBar;
	private TextView totalText, availText, loadingText;
	private Button clearAllButton;
	private ListView appList; 
	private ImageButton moreButton;
	EditText searchBox;
	private Button clearButton;
	public AppListAdapter adapter = null;

	List filteredList;
	boolean loading;
	boolean cancelled;
	boolean clearAllByButton = false;
	private Method fallbackMethod = null;
	private boolean paused = false;
	boolean lastHideSetting;
	long totalCacheSize = 0;
	long availBefore = 0;
	private String cachedPackageNames = null;

	// scanning
	int packageCount = 0;
	
    /*
     * Handler for the scan and clean messages.
     */
	public Handler handler = new CleanerHandler(this);

    /*
     * receiver to handle updates
     */
	public BroadcastReceiver packageReceiver = new PackageEventReceiver(this);
	
    /**
     * TextWatcher for the search bar
     */
	private TextWatcher searchWatcher = new SearchTextWatcher(this);
	
	// scanning
	List resultList = null;
	/**
	 * Names still to scan. They are kept across scans, so an unfinished list is resumed instead of
	 * rebuilt.
	 */
	List pendingPackages = null;
	boolean scanning = false;
	boolean cachedOnly = false;
	/**
	 * Set by requestRefresh. It makes the next scanPackages start a full load instead.
	 */
	boolean refreshPending = false;
	Map selectedApp;
	
	/**
	 * Schedule a repeating alarm
	 * @param context
	 * @param intervalHours
	 */
	public static void scheduleRefreshAlarm(Context context, double intervalHours) {
		// The alarms share request code 0. Each one is told apart only by its action.
		Intent refreshIntent = new Intent(context, AlarmReceive.class);
		refreshIntent.setAction("AlarmRefreshWidget");
		// FLAG_NO_CREATE only looks up an existing sender and returns null when none is scheduled.
		PendingIntent refreshSender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_NO_CREATE);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// An alarm is set only when none exists yet, so an interval already scheduled is never
		// replaced here.
		if ( refreshSender == null ) {
			Log.d("CacheCleaner","cancel alarm");
			if ( intervalHours > 0 ) {
				// interval in ms
				long ms = (long) (3600000 * intervalHours);
		    	// Schedule the alarm with the new interval
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		        // The first alarm fires one interval from now. For example, 1.5 hours gives
		        // 5,400,000 ms. ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the
		        // device.
		        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+ms, ms, sender);
			}
		}
	}

	/**
	 * Schedule repeating alarm
	 * @param context
	 * @param intervalHours
	 */
	public static void scheduleRepeatingAlarm(Context context, long intervalHours) {
		Intent refreshIntent = new Intent(context, AlarmReceive.class);
		refreshIntent.setAction("AlarmRepeating");
		PendingIntent refreshSender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_NO_CREATE);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// Any existing alarm is cancelled first, so a new interval replaces the old one. An
		// interval of 0 or less leaves no alarm at all.
		if ( refreshSender != null ) {
			am.cancel(refreshSender);
		}
		
		if ( intervalHours > 0 ) {
			// interval in ms
			long ms = intervalHours*60*60*1000;
	    	// Schedule the alarm with the new interval
	        PendingIntent sender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        // For example, 24 hours gives 86,400,000 ms.
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+ms, ms, sender);
		}
	}

	public static void scheduleThresholdAlarm(Context context, boolean reset) {
		Intent refreshIntent = new Intent(context, AlarmReceive.class);
		refreshIntent.setAction("AlarmThresholdClean");
		PendingIntent refreshSender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// An alarm that is already running is kept unless reset is true.
		if ( refreshSender == null || reset) {
			if (refreshSender != null) {
				am.cancel(refreshSender);
			}

			long firstTime = SystemClock.elapsedRealtime();

			// how often should check memory level
			if ( refreshIntervalMinutes > 0 ) {
				// interval in ms
				long ms = refreshIntervalMinutes*60*1000;
				// Schedule the alarm with the new interval time
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				// With the default 4320 minutes, this repeats every 259,200,000 ms.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+ms, ms, sender);
			}
		}
	}

	public static void cancelThresholdAlarm(Context context) {
		Intent refreshIntent = new Intent(context, AlarmReceive.class);
		refreshIntent.setAction("AlarmThresholdClean");
		PendingIntent refreshSender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_NO_CREATE);
		// Nothing is cancelled when no matching sender exists.
		if ( refreshSender != null ) {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(refreshSender);
		}
	}
	
	/**
	 * free all possible storage from the data cache
	 * @return true once all requests have been made
	 */
	static boolean freeStorage ( Context context ) {
        if (context == null) {
            return (false);
        }
        // This blocks the calling thread, sleep-polling until each request is acknowledged.
        try {
        	// get reflection info
			Class[] freeStorageArgTypes= new Class[2];
			freeStorageArgTypes[0] = Long.TYPE;
			freeStorageArgTypes[1] = Class.forName("android.content.pm.IPackageDataObserver");
			// The method and its observer interface are looked up by name through reflection.
			Method freeStorageMethod = Class.forName("android.content.pm.PackageManager").getDeclaredMethod("freeStorageAndNotify", freeStorageArgTypes);
			freeStorageMethod.setAccessible(true);
	    	boolean retval = true;
			// Integer.MAX_VALUE bytes, about 2 GiB, requested as free space.
			long arg1 = Integer.MAX_VALUE;
	    	// first try to clear
			removeCompleted = false;
    		// One observer is reused for all three requests. All it does is raise removeCompleted.
    		RemoveObserver observer = new RemoveObserver();
    		try {
       			freeStorageMethod.invoke(context.getPackageManager(), arg1, observer);
    		} catch ( Exception e ) {
    			// A failed invoke raises the flag itself, so the wait loop below ends.
    			removeCompleted = true;
    		}
    		while ( !removeCompleted ) Thread.sleep(10);
			// second try to clear
			removeCompleted = false;
    		// The next request is larger: 2147483647*20 = 42,949,672,940 bytes, about 40 GiB.
    		arg1 = Integer.MAX_VALUE * 20L;
    		try {
       			freeStorageMethod.invoke(context.getPackageManager(), arg1, observer);
    		} catch ( Exception e ) {
    			removeCompleted = true;
    		}
    		while ( !removeCompleted ) Thread.sleep(10);
			// third try to clear
			removeCompleted = false;
    		// 2147483647*200 = 429,496,729,400 bytes, about 400 GiB.
    		arg1 = Integer.MAX_VALUE * 200L;
    		try {
       			freeStorageMethod.invoke(context.getPackageManager(), arg1, observer);
    		} catch ( Exception e ) {
    			removeCompleted = true;
    		}
    		while ( !removeCompleted ) Thread.sleep(10);
			
			// Returns true once the lookup has succeeded, whatever each request reported.
			return ( retval );
        } catch ( Exception e ) {
            // A failed lookup or an interrupted sleep ends here with false.
            return ( false );
        }
	}

	
	/**
	 * Sums the cache sizes of all installed packages, one package at a time, by polling the static
	 * sizeCompleted and lastSizeStats. Only one such call may run at once.
	 */
	public static long getTotalCacheSize(Context context) {
		long total = 0;

		final PackageManager packageManager = context.getPackageManager();
		// get all packages, including hidden
		List<PackageInfo> appList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		Method sizeMethod = null;
		boolean withUser = false;
		Class<?> packageManagerClazz = packageManager.getClass();
        try {
			Class[] sizeParams = new Class[2];
			sizeParams[0] = String.class;
			sizeParams[1] = Class.forName("android.content.pm.IPackageStatsObserver");
			// The two-argument form is tried first. The form with a user id is tried only if this
			// one is missing.
			sizeMethod = packageManagerClazz.getMethod("getPackageSizeInfo", sizeParams);
			sizeMethod.setAccessible(true);
        } catch ( Exception e1 ) {
        }
		// if the above size method failed, then try another
        if ( sizeMethod == null ) {
	        try {
				Class[] sizeParams = new Class[3];
				sizeParams[0] = String.class;
				sizeParams[1] = Integer.TYPE;
				sizeParams[2] = Class.forName("android.content.pm.IPackageStatsObserver");
				sizeMethod = packageManagerClazz.getDeclaredMethod("getPackageSizeInfo", sizeParams);
				sizeMethod.setAccessible(true);
				// Marks that user id 0 has to be passed.
				withUser = true;
	        } catch ( Exception e1 ) {
	        }
        }

        // create the statistics observer for this call
		PackageSizeObserver observer = new PackageSizeObserver();

		// loop through the packages, getting the cache size
        for (PackageInfo pkg: appList) {
            // Reset before each call, so the loop waits for this package's own callback.
            sizeCompleted = false;
            // call the method through reflection
        	try {
            	if ( withUser ) {
	        		sizeMethod.invoke(packageManager, pkg.packageName, 0, observer);
            	} else {
            		sizeMethod.invoke(packageManager, pkg.packageName, observer);
            	}

            } catch ( Exception ex ) {
            	// A failed call, including one with no method found, counts as done with no stats
            	// and adds nothing.
            	sizeCompleted = true;
            	lastSizeStats = null;
            }
            // now loop until completed
            while ( !sizeCompleted ) {
            	try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
            // count the total after each completed call
	        if (lastSizeStats != null && lastSizeStats.cacheSize > 0 &&
	        		// with the user id variant, 12 KB caches are skipped when hiding them is enabled
	        		( !withUser || !SettingActivity.isHideSystemMinCacheSize(context)
	        		|| lastSizeStats.cacheSize != 12*1024 ) ) {
	        	total+=lastSizeStats.cacheSize;
	        }
        }

		// 0 when no package reports any cache.
		return ( total );
	}

	/**
	 * Helper, to be sure that the size method has been found by reflection.
	 */
    void findSizeMethods() {
		// The lookup happens once per process, and later scans reuse the static result.
		if (packageSizeMethod == null) {
			// first try original method
			Class<?> packageManagerClazz = this.getPackageManager().getClass();
	        try {
				Class[] sizeParams = new Class[2];
				sizeParams[0] = String.class;
				sizeParams[1] = Class.forName("android.content.pm.IPackageStatsObserver");
				Method method = packageManagerClazz.getMethod("getPackageSizeInfo", sizeParams);
				method.setAccessible(true);
				packageSizeMethod = method;
				// remember whether 12288 byte caches can be hidden
				SettingActivity.setHideSystemMinCacheSize(this, false);
			} catch ( Exception e1 ) {
			}
		}

		if (packageSizeMethod == null) {
			// then try the variant with a user id argument
			Class<?> packageManagerClazz = this.getPackageManager().getClass();
	        try {
				Class[] sizeParams = new Class[3];
				sizeParams[0] = String.class;
				sizeParams[1] = Integer.TYPE;
				sizeParams[2] = Class.forName("android.content.pm.IPackageStatsObserver");
				Method method = packageManagerClazz.getDeclaredMethod("getPackageSizeInfo", sizeParams);
				method.setAccessible(true);
				packageSizeMethodWithUser = method;
				// remember whether 12288 byte caches can be hidden
				SettingActivity.setHideSystemMinCacheSize(this, true);
			} catch ( Exception e1 ) {
			}
		} else {
			// The user id variant is used only when the two-argument form is unavailable, so both
			// are never set together.
			packageSizeMethodWithUser = null;
		}

    }

	public void requestRefresh() {
		// flag this so we redo the list on the next scan
		refreshPending = true;
	}

    /**
     * build the list of packages to scan and start scanning
     */
	void scanPackages() {
		// The total and the results restart with every scan, even one that resumes leftover
		// pending packages.
		totalCacheSize = 0;
		resultList = new ArrayList();
		if ( refreshPending ) {
			// The flag is cleared before startLoading, so the scan it starts takes the normal path
			// instead of coming back here.
			refreshPending = false;
			startLoading();
			return;
		} else if ( pendingPackages == null || pendingPackages.size() == 0 ) {
			pendingPackages = new ArrayList();
			// A quick scan covers only the packages that had cache before, taken from the stored
			// comma-separated list.
			if ( cachedOnly && cachedPackageNames != null) {
				String[] cachedNames = cachedPackageNames.split(",");
				// If splitting yields nothing, the whole stored string is kept as a single name.
				if ( cachedNames == null || cachedNames.length == 0 ) {
					cachedNames = new String[1];
					cachedNames[0] = cachedPackageNames;
				}
				
				for ( int i=0; i<cachedNames.length; i++ ) {
					if ( cachedNames[i] != null ) {
						pendingPackages.add(cachedNames[i]);
					}
				}
			} else {
		        final PackageManager pm = getPackageManager();
		        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (PackageInfo packageInfo: packages) {
					pendingPackages.add(packageInfo.packageName);
		        }
			}
		}
		// Progress is measured against this count, which also covers leftovers from an earlier
		// scan.
		packageCount = pendingPackages.size();
		// An empty list starts nothing, so scanning stays false and no completion message is sent.
		if ( pendingPackages != null && pendingPackages.size() > 0) {
			scanning = true;
			scanNext();
		}
				
	}
	
	/**
	 * scan the next pending package, or report the results when none are left
	 */
	void scanNext() {
		// Called once at the start and then from SizeStatsObserver after each result, or from
		// fetchPackageSize when a size call fails. Packages are therefore scanned one at a time.
		if ( pendingPackages != null && pendingPackages.size() > 0 ) {
			String pname = (String)pendingPackages.get(0);
			pendingPackages.remove(0);
			// 1-based position of the package just taken. With 250 packages and 240 left, it is 10,
			// which triggers a progress update.
			int position = packageCount - pendingPackages.size();
			if ( !this.cachedOnly && position%10 == 0 ) {
				// update the progress text every N items
				handler.sendMessage(handler.obtainMessage(1048588, position, 0));
			}
			// get the size
	        if (pname != null) {
	        	this.fetchPackageSize(pname);
	        }
		} else {
			// complete
			Message msg = handler.obtainMessage(1048583, resultList);
			handler.sendMessage(msg);
			// The message now carries the list. scanPackages creates a fresh one for the next
			// scan.
			resultList = null;
			scanning = false;
			// send message to hide progress
			handler.sendEmptyMessage(1048584);			
			
		}
	}

	/**
	 * Append a package name to the stored list of packages known to have cache.
	 * @param pname name to append
	 */
	void addCachedPackage(String pname) {
		if ( pname != null ) {
			SharedPreferences sPrefs = this.getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
			// The first name is stored as is, and later ones are appended with a leading comma.
			// For example, "a.b" then becomes "a.b,c.d".
			if (cachedPackageNames == null) {
				cachedPackageNames = pname;
			} else {
				// prevent adding twice
				if ( isCached(pname) ) return;
				pname = ","+pname;
				cachedPackageNames+=pname;
			}
			SharedPreferences.Editor ed = sPrefs.edit();
			ed.putString("pNameList", cachedPackageNames);
			// commit writes synchronously, so the stored list matches the field when this returns.
			ed.commit();
		}
	}
	
	/**
	 * is this package name known to have cache?
	 * @param pname
	 * @return
	 */
	private boolean isCached(String pname) {
		// Matches whole entries only: the single entry, or the first, last or a middle one. For
		// example, "a.b" does not match inside "a.bc,x".
		if ( pname != null && cachedPackageNames != null ) {
			String p1 = ","+pname;
			String p2 = pname + ",";
			return ( ( cachedPackageNames.endsWith(p1) || cachedPackageNames.startsWith(p2) ||
					cachedPackageNames.equals(pname) || cachedPackageNames.contains(p1+",")
					) );
		} else {
			return ( false );
		}
	}

	/**
	 * Indicate whether storage is low
	 * @param context
	 * @return
	 */
	public static boolean isLowMemory ( Context context ) {
		long tTotal = AppHelper.getTotalStorageBytes(context);
		long tAvail = AppHelper.getAvailableStorageBytes(context);
		// Storage counts as low when at least 85% is used. 100 GB total with 10 GB free gives
		// 0.90, so this returns true. A total of 0 makes the ratio infinite or NaN, which returns
		// false.
		return ( (1.d - (double)tAvail/tTotal) >= 0.85 );
	}

	/**
	 * Remove a cached package name from the list.
	 * @param pname
	 */
	final void removeCachedPackage(String pname) {
		// Only the field is updated. The stored preference is left as it was.
		if ( this.cachedPackageNames != null && isCached(pname) ) {
			String[] names = this.cachedPackageNames.split(",");
			StringBuilder sb = new StringBuilder();
			for ( int i=0; i<names.length; i++ ) {
				if ( !names[i].equals(pname) ) {
					sb.append(names[i]).append(',');
				}
			}
			// The trailing comma is dropped. Removing the last name leaves null, the same as an
			// empty list.
			if ( sb.length() > 0 ) {
				sb.deleteCharAt(sb.length()-1);
				this.cachedPackageNames = sb.toString();
			} else {
				this.cachedPackageNames = null;
			}
		}
	}
	
	/**
	 * Load the stored list of package names known to have cache.
	 */
	private void loadCachedPackages() {
		SharedPreferences sPrefs = this.getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
		this.cachedPackageNames = sPrefs.getString("pNameList", null);
	}
	
	
	/**
	 * put the number of packages and the total in the title
	 */
	final void updateTitle() {
		if ( adapter != null ) {
			// Shows the app name, then the total cache size and item count as "<size>/<count>"
			// between the two strings.
			setTitle ( getString(R.string.app_name) +" - "+getString(R.string.app_count_before)+" "+AppHelper.formatSize(totalCacheSize)+"/"+adapter.getCount()+" "+getString(R.string.app_count_after));
		}
		// Runs even when no adapter exists, so the loading text is always hidden.
		loadingText.setVisibility(View.GONE);
	}
	
	/**
	 * Each time the memory bar needs updating make the call here
	 */
	final void updateMemoryBar() {
		// Any failure leaves the bar and the texts as they were.
		try {
			long tTotal = AppHelper.getTotalStorageBytes(this);
			long tAvail = AppHelper.getAvailableStorageBytes(this);
			// The left part is the used fraction. 32 GB total with 8 GB free gives 0.75. The right
			// fraction is 0.
			colorBar.setFractions(((float)tTotal-(float)tAvail)/tTotal,0);
			totalText.setText(getString(R.string.total)+AppHelper.formatSize(tTotal));
			totalText.setTextSize(12);
			totalText.setTextColor(Color.BLACK);
			availText.setText(getString(R.string.avail)+AppHelper.formatSize(tAvail));
			availText.setTextSize(12);
			availText.setTextColor(Color.BLACK);
		} catch ( Exception ex ) {};
	}
	
	/**
	 * return the number of digits of a number
	 * @param num
	 * @return
	 */
	int countDigits(int num) {
		int cnt = 0;
		// 0 and negative numbers give 0 digits. 250 gives 3.
		while ( num >= 1 ) {
			num = num / 10;
			cnt++;
		}
		return ( cnt );
	}
	
	
	/**
	 * Build the map to be added to the list adapter.
	 * @param pkgName
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public Map buildAppInfo(String pkgName) throws PackageManager.NameNotFoundException {
		Map map = new HashMap();
        final PackageManager pm = getPackageManager();
        // Throws NameNotFoundException when the package is no longer installed.
        PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
        map.put("AppName", packageInfo.applicationInfo.loadLabel(pm).toString().trim());
		map.put("AppPackageName", pkgName );
		map.put("AppIcon", packageInfo.applicationInfo.loadIcon(pm));
		return ( map );
	}
	
	void showNoCache() {
		appList.setVisibility(View.GONE);
		loadingText.setVisibility(View.VISIBLE);
		// inform the user
		loadingText.setText(getString(R.string.toast_no_cache_to_free));
	}

	public void setAppList(List pl) {
        // Create new adapter (with filtering)
        adapter = new AppListAdapter(this, pl, R.layout.appsd_app_list_item);
        appList.setVisibility(View.VISIBLE);
        appList.setAdapter(adapter);
	}
	
	/**
	 * Start scanning unless a scan is already running
	 * @param cachedOnly
	 */
	void startScan(boolean cachedOnly) {
		// A scan that is already running is left alone. The cachedOnly choice applies only to a
		// new scan.
		if ( !scanning ) {
			this.cachedOnly = cachedOnly;
			findSizeMethods();
	        
			// make the call to scan packages
			scanPackages();
		}
	}
	
	public void showFeedbackDialog() {
		// Build a dialogue for the feedback text
		AlertDialog.Builder feedback = new AlertDialog.Builder(this);
		feedback.setTitle(R.string.setting_feedback);
		feedback.setMessage(R.string.feedback_message);
		feedback.setPositiveButton(R.string.app_rating, new ReviewAppClickListener(this));
		feedback.setNegativeButton(R.string.app_feedback_ignore, new FeedbackClickListener(this));
		feedback.show();
	}
	
	/**
	 * set the progress text for scanning
	 * @param count
	 */
	void updateProgressText(int count) {
		String txt = getString(R.string.loading_msg)+" ";
		// Left-pads with two spaces per missing digit so the counter keeps its width. With 250
		// packages, count 30 gives "  30/250". Count 0 counts as 0 digits.
		int padding = countDigits(packageCount) - countDigits(count);
		if ( padding>= 0 ) {
			String pre = ""+count;
			while ( padding>0 ) {
				padding--;
				pre = "  "+pre;
			}
			loadingText.setText(txt+pre+"/"+packageCount);
		}
	}
	
	

	void fetchPackageSize(String pname) {
        // One observer is created per package, and its callback drives the next step of the scan.
        SizeStatsObserver observer = new SizeStatsObserver(this, this);
        // The two-argument form wins. The user id variant, with user 0, is used only when it is
        // absent. A failed call, or no method at all, goes on with the next package.
        if ( packageSizeMethod != null ) {
	        try {
	        	PackageManager pm = this.getPackageManager();
	        	packageSizeMethod.invoke(pm, pname, observer);
	        } catch ( Exception e ) { scanNext(); }
        } else if ( packageSizeMethodWithUser != null ) {
	        try {
	        	PackageManager pm = this.getPackageManager();
	        	packageSizeMethodWithUser.invoke(pm, pname, 0, observer);
	        } catch ( Exception e ) { scanNext(); }
        } else {
        	scanNext();
        }
	}
	
	/**
	 * show initial loading message and start scanning
	 */
	public void startLoading() {
		// Calls made while loading are ignored. The loading flag is set before the scan starts.
		if ( !loading ) {
			if ( adapter != null ) {
				adapter.clearItems();
			}
			// inform the user and allocate 7 spaces for the counter
			setTitle(getString(R.string.app_name));
			appList.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(getString(R.string.loading_msg)+"       ");
			loading = true;
			setProgressBarIndeterminateVisibility(true);
			startScan(false);
		}
	}

	/**
	 * Start the cleanup, which attempts to free as much memory as possible
	 */
    public void startCleanTask() {
		// Free space before cleaning, kept for comparison afterwards.
		availBefore = AppHelper.getAvailableStorageBytes(this);
    	// call free storage task
		CleanTask cleaner = new CleanTask(this);
		cleaner.execute();
    }
    
	/**
	 * refresh the list contents
	 */
	public void refreshList() {
		
		// A cancelled scan shows nothing and resets the flag for the next scan.
		if ( cancelled ) {
			// the scan was cancelled, so just clear the list
			if ( adapter != null ) {
				adapter.clearItems();
			}
			cancelled = false;
		} else {
			// set the title
			updateTitle();
			// let the widget know the amount cleared so it does not have to query twice
			WidgetMain.clearAndUpdate(this, totalCacheSize);
			// Missing or empty results switch to the no-cache message instead of showing an empty
			// list.
			if ( filteredList == null || filteredList.size() == 0 ) {
				if ( adapter != null ) {
					adapter.clearItems();
				}
				Toast.makeText(this, getString(R.string.toast_no_cache_to_free), Toast.LENGTH_SHORT).show();		
				this.showNoCache();
			} else {
				// Create new adapter (with filtering)
				this.setAppList(filteredList);
		        
		        // Set previous search keyword
		        String searchKeyword = searchBox.getText().toString();
		        // The search hint text counts as no keyword.
		        if ( !searchKeyword.equals("") && !searchKeyword.equals(getString(R.string.search_tip)) ) 
		        	adapter.filter(searchKeyword);
		        // Sort the data by the default sort type
		        adapter.sort(SettingActivity.getDefaultSortType(CleanerActivity.this));
			}
		}
	}
	
	/**
	 * Wait or cancel for an in progress loading operation
	 */
	public void waitForLoading() {
		// Setting cancelled makes SizeStatsObserver end the scan chain. This method then spins,
		// blocking the calling thread until loading is cleared.
		if ( loading ) {
			cancelled = true;
			try {
				while ( loading ) {
					Thread.sleep(2);
				}
			} catch ( Exception e ) {} // ignore
			cancelled = false;
		} else {
			// if this is called when nothing to do do a refresh
			handler.sendEmptyMessage(1048585);
			cancelled = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    SettingActivity.setAlive(this,true);
	    
	    // This must come before setContentView, otherwise requestWindowFeature throws.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main);
		if ( SettingActivity.isShowNotification(this) ) {
			AppHelper.showNotification(this);
		}
		
		// Loaded before any scan, so the cached-only scan and the duplicate check both see the
		// stored names.
		loadCachedPackages();
		
		colorBar = (LinearColorBar)findViewById(R.id.on_phone_color_bar);
		totalText = (TextView)findViewById(R.id.total_on_phone_textview);
		availText = (TextView)findViewById(R.id.avail_on_phone_textview);
		loadingText = (TextView)findViewById(R.id.loading_msg_textview);
		clearAllButton = (Button)findViewById(R.id.uninstall_selected_apps_button);
		appList = (ListView)findViewById(R.id.installed_apps_listview);
		searchBox = (EditText)findViewById(R.id.search_keyword);
		clearButton = (Button)findViewById(R.id.clear_keyword);
		moreButton = (ImageButton)findViewById(R.id.moreOptionsImageButton);

		// Set button on-click listener
		clearButton.setOnClickListener(new ClearSearchClickListener(this));
        clearAllButton.setOnClickListener(new RefreshClickListener(this));
        
		// Register item click listener
		appList.setOnItemClickListener(new AppItemClickListener(this));
		appList.setOnItemLongClickListener(new AppItemLongClickListener(this));
        
        // Set TextWatcher for search box
        searchBox.addTextChangedListener(searchWatcher);
        
        moreButton.setOnClickListener(new OpenMenuClickListener(this));
        
		filteredList = null;
		loading = false;

        // register the extra filters
        IntentFilter intentF = new IntentFilter();
        intentF.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentF.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentF.addAction("ClearAllCacheByServiceDone");
        // Because a data scheme is set, only intents carrying a package: URI match, and that
        // includes the custom action.
        intentF.addDataScheme("package");
        // Register broadcast receiver
        this.registerReceiver(packageReceiver, intentF);
        
        // The threshold alarm runs only when the notification bar setting is on and storage is
        // already low. Otherwise any existing one is cancelled.
        if ( SettingActivity.isNotificationBar(this) && isLowMemory(this) ) {
        	scheduleThresholdAlarm(this,false);
        } else {
        	cancelThresholdAlarm(this);
        }

        // On open, the activity either clears everything or loads the list, never both here.
        if ( SettingActivity.isClearAllOnOpen(this) ) {
        	// free the cache first
        	handler.sendEmptyMessage(1048587);
        } else {
        	startLoading();
        }
        
        updateMemoryBar();
        int autoClearTime = SettingActivity.getAutoClearTime(this);
        // 0 cancels any repeating alarm without setting a new one. A negative value leaves the
        // alarms untouched.
        if ( autoClearTime >= 0 ) {
        	scheduleRepeatingAlarm(this,autoClearTime);
        }
        // 1/2 second after startup, send a delayed message to the handler
        handler.sendEmptyMessageDelayed(1048589, 1000/2);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 9, 3, getString(R.string.refresh)).setIcon(android.R.drawable.arrow_down_float);
		menu.add(0, 2, 0, getString(R.string.menu_sort));
		menu.add(0, 3, 0, getString(R.string.menu_about)).setIcon(17301940);
		menu.add(0, 7, 0, getString(R.string.setting_feedback));
		menu.add(0, 4, 0, getString(R.string.menu_exit));
		return true;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
        // Unregister change receiver
        unregisterReceiver(packageReceiver);
        SettingActivity.setAlive(this,false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:		// Settings button
		        Intent preIntent = new Intent(this, SettingActivity.class);
		        this.startActivity(preIntent);
			break;
			
			case 2:		// Sort application by...
				// Get current settings on sort type
		        int sortBy = -1;
		        if (adapter != null) {
		        	sortBy = adapter.getSortType();
		        }
				AlertDialog.Builder sortDialog = new AlertDialog.Builder(CleanerActivity.this);
				sortDialog.setTitle(R.string.menu_sort);
				sortDialog.setSingleChoiceItems(R.array.sort_list, sortBy, new SortOptionClickListener(this));
				sortDialog.show();
			break;
			
			case 3:		// About button
				AlertDialog.Builder about = new AlertDialog.Builder(CleanerActivity.this);
				about.setTitle(R.string.menu_about);
				String aboutText = getString(R.string.app_name) + " v" + AppHelper.getAppVersionName(CleanerActivity.this) + getString(R.string.about_content);
				about.setMessage(aboutText);
				about.setPositiveButton(getString(R.string.app_rating), new RateAppClickListener(this));
				about.setNegativeButton(getString(R.string.ok), new NoOpClickListener(this));
				about.show();
			break;
			
			case 4:
				finish();
			break;
			case 7:
				this.showFeedbackDialog();
			break;
			case 9:
				this.startLoading();
			break;
			default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
		// The hide setting matters only for the user id variant, so it is remembered only then.
		if ( packageSizeMethodWithUser != null ) {
			// used to remember the setting
			lastHideSetting = SettingActivity.isHideSystemMinCacheSize(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the first resume after onCreate, which has already started loading.
		if ( paused ) {
			if ( packageSizeMethodWithUser != null ) {
				// when the setting changes we have to reload the data
				if ( SettingActivity.isHideSystemMinCacheSize(this) != lastHideSetting ) {
					lastHideSetting = SettingActivity.isHideSystemMinCacheSize(this);
					requestRefresh();
				}
			}
			// A quick rescan of the known cached packages, or a full one when a refresh is
			// pending.
			startScan(true);
		}
		this.updateMemoryBar();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * present a basic color bar indicator of total used memory as a percentage.
	 */
	public static class LinearColorBar extends LinearLayout {
		
		private float leftFraction;
		private float rightFraction;
		final Rect rect = new Rect();
		final Paint paint = new Paint();
		
		public LinearColorBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			// LinearLayout skips onDraw by default, and this turns drawing on.
			setWillNotDraw(false);
			paint.setStyle(Paint.Style.FILL);
		}

		public void setFractions(float left, float right) {
			leftFraction = left;
			rightFraction = right;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int left = 0;
			int right = getWidth();
			rect.top = 0;
			rect.bottom = getHeight();
			// The used part is drawn in red. A width of 400 and a fraction of 0.75 give 0 to 300.
			int leftBound = left + (int) (right*leftFraction);
			if (left < leftBound) {
				rect.left = left;
				rect.right = leftBound;
				paint.setColor(0xffff8080);
				canvas.drawRect(rect, paint);
				// After the red part, left is 300 and right is the remaining width, 100.
				right -= leftBound - left;
				left += leftBound - left;
			}
			
			// the rest of the bar shows the free part
			int rightBound = left + right;
			// The free part fills from left to the full width, 300 to 400 in that example.
			if (left < rightBound) {
				rect.left = left;
				rect.right = rightBound;
				paint.setColor(0xff80ff80);
				canvas.drawRect(rect, paint);
			}

		}		
	}

}
