/*
 * Long-running service that receives action intents from the widget, alarms and the app, and runs
 * clear or scan work on background threads named DoJob. On creation it looks up startForeground
 * and stopForeground by reflection, falling back to setForeground on platforms lacking them, and
 * enters the foreground. On destruction it leaves the foreground and unregisters any receiver.
 * showCacheNotification posts a notice when the cache exceeds 1 KB and then stops the service. The
 * ServiceHandler receives delayed messages for this instance.
 */
package com.ixvavio.clean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Cache Service to keep alive the widget and start the jobs
 */
public class ClearService extends Service {
	
	/**
	 * Parameter signatures for the reflective lookups in onCreate; they must match the platform's
	 * Service methods exactly or getMethod throws.
	 */
	private static final Class[] startForegroundParams = new Class[] {
        int.class, Notification.class
    };
    private static final Class[] stopForegroundParams = new Class[] {
        boolean.class
    };
    private static final Class[] setForegroundParams = new Class[] {
        boolean.class
    };
    
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    

	/**
	 * Reused argument arrays for Method.invoke; boolArgs is shared by enter and leave, so its
	 * value is set just before each call.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] trueArgs = new Object[1];
	private Object[] boolArgs = new Object[1];
	private BroadcastReceiver receiver;
	
    /**
     * Set only for ACTION_STARTWIDGETBYALARM and never reset in this class.
     */
    boolean startedByWidgetAlarm;
	
	/**
	 * stopService leads to onDestroy, which leaves the foreground and unregisters any receiver.
	 */
	public static void stopClearService(Context ctx) {
		Intent clearService = new Intent(ctx, ClearService.class);
		ctx.stopService(clearService);
	}

	/**
	 * Starting a service that is already running only delivers the intent again to onStart.
	 */
	public static void startWithAction(Context ctx, String action) {
		Intent clearService = new Intent(ctx, ClearService.class);
		clearService.setAction(action);
		ctx.startService(clearService);
	}
	
	@Override
    public IBinder onBind(Intent intent) {
        // not used
        return null;
    }
	
    /**
     * Handler bound to this service; onStart posts it a delayed message after a widget clear.
     */
    final Handler handler = new ServiceHandler(this);
    
    /**
     * Brings the service into the foreground to keep it alive.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        try {
            // Both lookups share one try, so if either is absent both are nulled and setForeground
            // is used instead.
            startForegroundMethod = getClass().getMethod("startForeground", 
                            startForegroundParams);
            stopForegroundMethod = getClass().getMethod("stopForeground",
                            stopForegroundParams);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
                    setForegroundParams);
        } catch (NoSuchMethodException e) {
            setForegroundMethod = null;
        }
        
        enterForeground();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        if (receiver != null) {
        	unregisterReceiver(receiver);
        }
        leaveForeground();
    }
    
    
	private void runClearJob(boolean clearAndUpdate){
		// Each call starts a new thread, so repeated intents can run jobs concurrently.
		new Thread(null, new ClearAllRunnable(this, clearAndUpdate), "DoJob").start();
	}
	
  /**
   * Threshold alarm checks pass true and widget triggers pass false.
   */
  void runScanJob(boolean sendNotification) {
      new Thread(null, new WidgetClearRunnable(this, sendNotification), "DoJob").start();
  }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // a restarted sticky service may be handed a null intent
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Log.d("ClearService", intent.getAction());
        
        
        // ClearAllCache only runs when an auto clear time above 0 is set, while BACKGROUND_CLEAR
        // runs unconditionally.
        if (intent.getAction().equals("ClearAllCache")) {
            if (SettingActivity.getAutoClearTime(this) > 0) {
                runClearJob(false);
            }
        }else if (intent.getAction().equals("com.ixvavio.clean.BACKGROUND_CLEAR")){
            runClearJob(false);
        }else if (intent.getAction().equals("AlarmThresholdCheck")){
            runScanJob(true);
        }else if (intent.getAction().equals(WidgetMain.ACTION_STARTWIDGETSERVICE)) {
            //update the widget by starting up the service from the widget
            runScanJob(false);
        }else if (intent.getAction().equals(WidgetMain.ACTION_STARTWIDGETBYALARM)){
            startedByWidgetAlarm = true;
            runScanJob(false);
        }else if (intent.getAction().equals(WidgetMain.ACTION_WIDGET_CLEAR)){
        	//clear from the widget and update it
            runClearJob(true);
        	// ServiceHandler receives message 1048577 after 2000 ms.
        	handler.sendEmptyMessageDelayed(1048577, 2000l);
        	// A negative total puts the widget into its clearing animation.
        	WidgetMain.clearAndUpdate(this, -1);
        }
    }

    
    void showCacheNotification(long totalSize) {
        // Only totals above 1024 bytes post a notification; either way the service stops itself
        // afterwards.
        if (totalSize > 1024) {
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            notification.icon = R.drawable.icon;
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            Intent cleanIntent = new Intent(this, NotificationProxyActivity.class);
            // Tapping opens NotificationProxyActivity; request code 1 with flags 0 reuses a
            // matching existing PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 1, cleanIntent, 0);
            notification.setLatestEventInfo(this, getString(R.string.app_name), 
                    getString(R.string.notification_clear_cache1) + " " + AppHelper.formatSize(totalSize) + 
                    " " + getString(R.string.notification_clear_cache2),
                    pIntent);
            // Id 2: 0 is AppHelper's ongoing notification, 1 the foreground one that
            // stopForeground(true) removes.
            nm.notify(2, notification);
        }
        stopClearService(this);
    }
      

    
    
    void enterForeground() {
        if (startForegroundMethod != null) {
            Notification notification = new Notification();
            
        	startForegroundArgs[0] = Integer.valueOf(1);
           	startForegroundArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, startForegroundArgs);
            } catch (Exception e) {
                
            }
        } else {
            boolArgs[0] = Boolean.TRUE;
            try {
                setForegroundMethod.invoke(this, boolArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
       	}
    }
    
    
    void leaveForeground() {
        if (stopForegroundMethod != null) {
        	// Passing true to stopForeground also removes the foreground notification.
        	trueArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(this, trueArgs);
            } catch (Exception e) {
                
            }
        } else {
            // Falls back to setForeground(false) when stopForeground was not found.
            boolArgs[0] = Boolean.FALSE;
            try {
                setForegroundMethod.invoke(this, boolArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
