/*
 * Checks the package's second launcher entry. It is labelled More apps, the package's own launch
 * intent still resolves to CleanerActivity, and creating the entry opens the publisher's store
 * search and finishes at once.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixvavio.clean.Screens.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMoreActivityTest {

	@Test
	public void launcherEntryOpensTheDeveloperPageAndFinishes() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		Intent entry = null;
		// Every launcher activity other than CleanerActivity must carry this label. The last one
		// found is the one run below.
		for (ResolveInfo info : app().getPackageManager().queryIntentActivities(launcher, 0)) {
			if (!info.activityInfo.name.equals(CleanerActivity.class.getName())) {
				assertEquals("More apps", info.loadLabel(app().getPackageManager()).toString());
				entry = new Intent(launcher).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
		}
		assertEquals(CleanerActivity.class.getName(), app().getPackageManager()
				.getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());

		// The class is loaded by name, so the test needs no compile-time reference to the entry's
		// activity.
		Class<? extends Activity> launched = Class.forName(entry.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launched, entry).create().get();
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://market.android.com/search?q=pub:%22Example%20Publisher%22", page.getDataString());
		assertTrue(activity.isFinishing());
	}
}
