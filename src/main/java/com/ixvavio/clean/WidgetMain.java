/*
 * App widget provider that shows the cached total and reacts to taps. A tap broadcast either opens
 * CleanerActivity or, in one-tap mode, starts ClearService with the widget clear action. Updates
 * start ClearService for a scan and schedule a refresh alarm, and deleting a widget stops the
 * service. refreshWidget builds the RemoteViews, picking the tap target from the one-tap setting,
 * fills them through updateViews and pushes them to every instance of this widget.
 */
package com.ixvavio.clean;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Widget to show Cache Size and clear it with a single tap
 *
 */
public class WidgetMain extends AppWidgetProvider {
	/**
	 * Action strings shared with ClearService, which branches on the same values in onStart.
	 */
	static final String ACTION_WIDGET_CLEAR = "com.ixvavio.clean.WIDGET_CLEAR";
	static final String ACTION_STARTAPP = "com.ixvavio.clean.ACTION_STARTAPP";
	static final String ACTION_STARTWIDGETSERVICE = "com.ixvavio.clean.ACTION_STARTWIDGETSERVICE";
    static final String ACTION_STARTWIDGETBYALARM = "com.ixvavio.clean.ACTION_STARTWIDGET_BY_ALARM";

	@Override 
	public void onReceive(Context ctx, Intent intent) {
		super.onReceive(ctx, intent);
		if (intent == null) return;
		String action = intent.getAction();
		Log.d("WidgetMain", "onReceive: " + action);
		if (action == null) return;

		if (action.equals(ACTION_STARTAPP)) {
	        try {
	        	Intent intent1 = new Intent();        
	        	// The activity is addressed by package name plus .CleanerActivity, so it must live
	        	// in the package root; NEW_TASK is required when starting from a non-activity
	        	// context.
	        	ComponentName comp = new ComponentName(ctx.getPackageName(), ctx.getPackageName() + ".CleanerActivity");      
	        	intent1.setComponent(comp);
	        	intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	        	ctx.startActivity(intent1);
	        } catch (Exception e) {
	        	
	        }
			return;
		}else if (action.equals(ACTION_WIDGET_CLEAR)){
			// The tap broadcast is forwarded to ClearService with the same action, where it starts
			// the clear job.
			Intent service = new Intent(ACTION_WIDGET_CLEAR);
			service.setClass(ctx, ClearService.class);
			ctx.startService(service);
		}
	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("WidgetMain", this+":onDeleted");
        ClearService.stopClearService(context);
    	super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
		Log.d("WidgetMain", "onDisabled");
    	super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
		Log.d("WidgetMain", "onEnabled");
    	super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	Log.d("WidgetMain",this + ":onUpdate");
    	

		// Each update triggers a scan in ClearService, then asks CleanerActivity to schedule the
		// refresh alarm.
		ClearService.startWithAction(context, ACTION_STARTWIDGETSERVICE);
    	
    	CleanerActivity.scheduleRefreshAlarm(context, 2.0);
    	
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    

    
    static void clearAndUpdate(Context context, long totalSize) {
    	try {
    		// Stops the service first; any exception from either step is printed rather than
    		// thrown.
    		ClearService.stopClearService(context);
        	refreshWidget(context, totalSize);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    
    static RemoteViews updateViews(Context context, RemoteViews rv, long totalSize) {
		// A negative total shows the clearing animation and leaves texts and images as they were;
		// 0 shows 0 KB with the green level.
		if (totalSize < 0) {
        	rv.setViewVisibility(R.id.layout_clear_anim, View.VISIBLE);
        	rv.setViewVisibility(R.id.widget_cache_arrow_img_static, View.GONE);
		} else if (totalSize == 0){
        	rv.setViewVisibility(R.id.layout_clear_anim, View.GONE);
        	rv.setViewVisibility(R.id.widget_cache_arrow_img_static, View.VISIBLE);
        	rv.setTextViewText(R.id.total_on_phone_textview, "0");
        	rv.setTextViewText(R.id.total_signal, "KB");
    		rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l1);
    		rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_green);
    	} else {
    		long totalSizeFormat;
    		String totalSizeText;
    		String totalSizeWord;
    		// Units are binary powers of 1024; e.g. 1,610,612,736 bytes gives 1.5 with one decimal
    		// requested and GB.
    		if (totalSize >= 1024 * 1024 * 1024){
    			totalSizeFormat = 1024 * 1024 * 1024;
    			totalSizeText = AppHelper.formatDecimal(totalSize / (double)totalSizeFormat,1);
    			totalSizeWord = "GB";
    		}else if (totalSize >= 1024 * 1024){
				totalSizeFormat = 1024 * 1024;
				// From 100 units up, zero decimals are requested; e.g. 157,286,400 bytes gives 150
				// MB, while 52,428,800 bytes gives 50 with one decimal.
				if (totalSize >= totalSizeFormat * 100){//do not display the floating point
	    			totalSizeText = AppHelper.formatDecimal(totalSize  / (double)totalSizeFormat,0);
				}else{
	    			totalSizeText = AppHelper.formatDecimal(totalSize  / (double)totalSizeFormat,1);
				}
    			totalSizeWord = "MB";
    		}else if (totalSize < 1024 * 1024){
				totalSizeFormat = 1024;
				if (totalSize >= totalSizeFormat * 100){//do not display the floating point
	    			totalSizeText = AppHelper.formatDecimal(totalSize / (double)totalSizeFormat,0);
				}else{
	    			totalSizeText = AppHelper.formatDecimal(totalSize / (double)totalSizeFormat,1);
				}
    			totalSizeWord = "KB";
    		}else{
    			totalSizeText="";
    			totalSizeWord="";
    		}
    		rv.setTextViewText(R.id.total_on_phone_textview, totalSizeText);
			rv.setTextViewText(R.id.total_signal, totalSizeWord);
			
			// The level image turns red from 25 MB, yellow from 5 MB and stays green below, e.g.
			// 10 MB is yellow.
			if (totalSize >= 25 * 1024 * 1024) {
				rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l3);
				rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_red);
			}else if (totalSize >= 5 * 1024 * 1024){
				rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l2);
				rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_yellow);
			}else {
				rv.setImageViewResource(R.id.widget_cache_level_img_little, R.drawable.subcircle_l1);
				rv.setImageViewResource(R.id.widget_cache_level_img, R.drawable.widget_green);
			}
    	}
    	return rv;
    }
    
    

    static RemoteViews refreshWidget(Context ctx, long totalSize) {
    	Log.d("WidgetMain", "updateAppWidget");
        // Built anew on each call, so anything updateViews leaves unset comes from the layout's
        // defaults.
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget);
        Intent intent = new Intent(ACTION_WIDGET_CLEAR);
        // The tap sends ACTION_WIDGET_CLEAR in one-tap mode and ACTION_STARTAPP otherwise, both
        // actions that onReceive handles.
        rv.setOnClickPendingIntent(R.id.total_widget_layout, PendingIntent.getBroadcast(ctx, 0, SettingActivity.isOneTapClear(ctx) ? intent : new Intent(ACTION_STARTAPP), PendingIntent.FLAG_UPDATE_CURRENT));
        
    	rv = updateViews(ctx, rv, totalSize);
        
        
        ComponentName widgetComponent = new ComponentName(ctx, WidgetMain.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
    	widgetManager.updateAppWidget(widgetIds, rv);
    	return rv;
    }
}
