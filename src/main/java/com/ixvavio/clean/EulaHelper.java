/*
 * Shows the license dialog and keeps the answer as the boolean "eula.accepted" in the private
 * "eula" preferences. showEulaIfNeeded returns true without a dialog when the license is already
 * accepted and not forced. Otherwise it shows a dialog built from the "EULA" asset and returns
 * false, and the Agree, Refuse and cancel listeners record the answer.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaHelper{
	
	private static void closeQuietly(Closeable closeable) 
	{
	    try 
	    {
	        if (closeable != null) 
	        {
	            closeable.close();
	        }
	    } 
	    catch (IOException e) 
	    {
	    	
	    }
	}
	
	static boolean showEulaIfNeeded(Activity activity, boolean force) {
		SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		boolean result;
		// force reopens the dialog even after acceptance; WidgetEulaClickListener passes true.
		if (preferences.getBoolean("eula.accepted", false) && !force) {
			result = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("License");
			builder.setCancelable(true);
			builder.setPositiveButton("Agree", new EulaAgreeClickListener(preferences, activity));
			builder.setNegativeButton("Refuse", new EulaRefuseClickListener(activity));
			builder.setOnCancelListener(new EulaCancelListener(activity));

			builder.setMessage(readEulaText(activity));

			builder.create().show();
			result = false;
		}
		return result;
	}
	
	static void declineEula(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		// commit writes synchronously, so the refusal is saved before the activity finishes.
		preferences.edit().putBoolean("eula.accepted", false).commit();
		activity.finish();
	}

	static void acceptEula(SharedPreferences preferences) {
		preferences.edit().putBoolean("eula.accepted", true).commit();
	}

	private static CharSequence readEulaText(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}
}
