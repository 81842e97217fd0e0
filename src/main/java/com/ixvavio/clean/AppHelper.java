/*
 * Static helpers used across the app. Icon drawables are rendered to bitmaps and rescaled, byte
 * counts and decimals are formatted for display, and intents are built to uninstall, rate, share,
 * open settings for or switch to a package. Platform checks parse Build.VERSION.SDK, and
 * openAppSettings chooses its intent from them. The static notificationShown flag is set by
 * showNotification and cleared by cancelNotification, so repeated show calls post notification id
 * 0 once until it is cancelled. Storage figures come from StatFs on the data directory.
 */
package com.ixvavio.clean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

public class AppHelper {
	
	/**
	 * Renders the drawable at its intrinsic size. Drawables with any transparency get ARGB_4444 so
	 * alpha is kept, and opaque ones get RGB_565 with no alpha; both use two bytes per pixel. A
	 * drawable with no intrinsic size reports -1, which createBitmap rejects.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {	
	    Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
	    Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
	    Bitmap bitmap = Bitmap.createBitmap(
	    		drawable.getIntrinsicWidth(), 
	    		drawable.getIntrinsicHeight(), 
	    		config);
	    Canvas canvas = new Canvas(bitmap);
	    // Drawables paint only inside their bounds, so the bounds must be set before draw; this
	    // also changes the bounds of the drawable passed in.
	    drawable.setBounds(
	    		new Rect(
	    			0, 
	    			0, 
	    			drawable.getIntrinsicWidth(), 
	    			drawable.getIntrinsicHeight()));
	    drawable.draw(canvas);
	    
	    return bitmap;
	}
	
	/**
	 * Renders at intrinsic size first, then resamples with filtering to exactly width x height.
	 * Aspect ratio is not kept, so a 72x48 icon asked for at 48x48 is squeezed horizontally.
	 */
	public static Bitmap drawableToScaledBitmap(Drawable drawable, int width, int height) {
		Bitmap bmp = drawableToBitmap(drawable);
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
	
	/**
	 * Used for the 48x48 icon in the long-press dialog.
	 */
	public static Drawable scaleDrawable(Drawable drawable, int width, int height){
		Bitmap bmp = drawableToScaledBitmap(drawable, width, height);
		return new BitmapDrawable(bmp);
	}

	/**
	 * Unlike getSdkLevel, this maps an unparsable SDK string to 0 instead of throwing. The context
	 * argument is not read.
	 */
	public static int getSdkVersionCode(Context context) {
		int version;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			version = 0;
		}
		return version;
	}
	
	/**
	 * new BigDecimal(double) holds the exact binary value, so half-down rounding only applies to
	 * true ties. For example, 1.25 is exact and becomes 1.2, while 0.15 is stored slightly below
	 * and becomes 0.1. The result always shows scale digits, so 2 becomes 2.0 at scale 1.
	 */
	public static String formatDecimal(double value, int scale){
		BigDecimal bg = new BigDecimal(value);
		bg = bg.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
		return bg.toString();
	}
	
	/**
	 * Picks the largest binary unit the value reaches, dividing by 1024^3, 1024^2 or 1024 with no
	 * space before the unit. For example, 1,572,864 becomes 1.5MB and 512 becomes 0.5KB. Anything
	 * under 1 MB, including negative values, takes the KB branch.
	 */
	public static String formatSize(long value){
		String unitString = "";
		if(value >= 1073741824L){
			unitString = formatDecimal((double)value / 1073741824L, 1) + "GB";
		}
		else if(value >= 1048576L){
			unitString = formatDecimal((double)value / 1048576L, 1) + "MB";
		}
		else if(value < 1048576L){
			unitString = formatDecimal((double)value / 1024L, 1) + "KB";
		}
		return unitString;
	}
	
	/**
	 * Looks up this app's own package; any failure leaves the empty string.
	 */
	public static String getAppVersionName(Context context){
		PackageManager pManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName = "";
		try {
			PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			
		}
		return versionName;
	}
	
	public static void logDebug(String tag, String msg){
		Log.d(tag, msg);
	}
	
	/**
	 * The subject is the app name, " v", the version name, "#", the level from getSdkVersionCode,
	 * "@" and the device model, for example name v1.2#8@model. A missing mail app or any other
	 * exception is swallowed, so the user sees nothing.
	 */
	public static void sendFeedback(Context context){
		try {
			Intent sendMailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
			sendMailIntent.setData(Uri.parse("mailto:support@cleaner.example"));
			sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " v"+getAppVersionName(context)+"#" +getSdkVersionCode(context)  +"@" + android.os.Build.MODEL);
			context.startActivity(sendMailIntent);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Unlike the launchers around it, this has no try block, so ActivityNotFoundException reaches
	 * the caller.
	 */
	public static void openDeveloperPage(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:%22Example%20Publisher%22"));  
		context.startActivity(intent);
	}
	
	/**
	 * Opens this app's own listing using the prefix from getMarketUrlPrefix; failures are ignored.
	 */
	public static void rateApp(Context context){
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrlPrefix() + context.getPackageName())));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation for
	 * that package.
	 */
	public static void uninstallApp(Context context, final String appPackageName){	
		try {
			Uri uri = Uri.parse("package:" + appPackageName);
			context.startActivity(new Intent(Intent.ACTION_DELETE, uri));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same store link form as rateApp, but for any package.
	 */
	public static void openMarketPage(Context context, String packageName){
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrlPrefix() + packageName)));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reads MarketFlags.useAmazonMarket on every call, so changing the flag affects later calls.
	 * Both prefixes expect the package name appended directly.
	 */
	public static String getMarketUrlPrefix(){
		String storeUrlPrefix;
		if(MarketFlags.useAmazonMarket){
			storeUrlPrefix = "http://www.amazon.com/gp/mas/dl/android/";
		}
		else{
			storeUrlPrefix = "market://details?id=";
		}
		return storeUrlPrefix;
	}
	
	/**
	 * content is joined to the store search link with nothing between them, so any separator must
	 * come from content itself.
	 */
	public static void shareApp(Context context, String title, String content, String appPackageName){
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, content + "http://market.android.com/search?q=pname:" + appPackageName);
		share.setType("text/plain");
		context.startActivity(share);
	}
	
	/**
	 * Posts only when the user setting allows it and notificationShown is false. The ongoing and
	 * no-clear flags keep it in the tray, and tapping it opens CleanerActivity. Id 0 pairs with
	 * cancelNotification.
	 */
	public static void showNotification(Context context){
		if(SettingActivity.isShowNotification(context) && !notificationShown){
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.when = System.currentTimeMillis();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
	        Intent intent = new Intent(context, CleanerActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        notification.setLatestEventInfo(context, context.getText(R.string.app_name), context.getString(R.string.notification_disable), contentIntent);
	        mNotificationManager.notify(0, notification);
	        notificationShown = true;
		}
	}
	
	/**
	 * Cancels id 0 and resets the flag even if nothing was posted, so the next showNotification
	 * posts again.
	 */
	public static void cancelNotification(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		notificationShown = false;
	}
	
	/**
	 * Scans every launcher activity and returns the first one in packageName. It returns the empty
	 * string when there is none, and switchToApp passes that string on as a class name.
	 */
	public static String getLauncherActivityName(Context context, String packageName){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);   
		intent.addCategory(Intent.CATEGORY_LAUNCHER);    
		PackageManager mPackageManager = context.getPackageManager();  
	 	List<ResolveInfo> apps = mPackageManager.queryIntentActivities(intent, 0);    
	 	for ( ResolveInfo resolveInfo : apps ) {    
	 			if(resolveInfo.activityInfo.packageName.equals(packageName)){
	 				return resolveInfo.activityInfo.name;   
	 			}
	    }
	 	return "";
	}
	
	// The app details screen is reached differently depending on the platform level
	public static void openAppSettings(Context context, final String appPackageName){
		// Level 9 and above use the public details action with a package: URI. Older levels name
		// the settings class directly: level 8 passes the "pkg" extra and lower levels pass
		// "com.android.settings.ApplicationPkgName". The second if tests level 8 first, so the
		// else-branch intent gets the pkg extra.
		Intent i = null;
		if(isGingerbreadOrLater()){
			i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		}
		else{
    		i = new Intent(Intent.ACTION_VIEW);
    		i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
    	}
		if(isSdkFroyo()){
			i.putExtra("pkg", appPackageName);
		}
		else if(isGingerbreadOrLater()){	
			i.setData(Uri.parse("package:" + appPackageName));
		}
		else{
			i.putExtra("com.android.settings.ApplicationPkgName", appPackageName);
		}
		context.startActivity(i);
	}
	public static boolean isSdkFroyo(){
		return getSdkLevel() == 8;
	}
	
	/**
	 * Throws NumberFormatException on an unparsable SDK string, unlike getSdkVersionCode.
	 */
	public static int getSdkLevel() {
		return Integer.parseInt(Build.VERSION.SDK);
	}
	
	public static boolean isGingerbreadOrLater(){
		return getSdkLevel() >= 9;
	}
	
	/**
	 * Measures the data partition. The product is a long, so
	 * 1,000,000 blocks of 4096 bytes (4,096,000,000) does not overflow.
	 */
	public static long getTotalStorageBytes(Context context){
		// Both storage methods measure the filesystem holding the data directory.
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath()); 
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	public static long getAvailableStorageBytes(Context context){
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath()); 
		long blockSize = statFs.getBlockSize();
		// getAvailableBlocks counts only blocks usable by apps, which can be fewer than the free
		// blocks.
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	/**
	 * Returns 1 when the launcher activity starts and 0 when it is not found. REORDER_TO_FRONT
	 * brings an existing instance of that activity forward instead of creating another.
	 */
	public static int switchToApp(Context context, String appPackageName){
		int retVal = 0;
		Intent i = new Intent();
		i.setClassName(appPackageName, getLauncherActivityName(context, appPackageName));
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			context.startActivity(i);
			retVal = 1;
		} catch (ActivityNotFoundException e) {
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Lives only in the process, so a new process starts with false.
	 */
	public static boolean notificationShown = false;
}
