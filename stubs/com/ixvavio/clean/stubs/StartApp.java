/*
 * The start: installs a few sample apps with cache on the device stand-in, launches the app
 * through its launcher intent under Robolectric and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.ixvavio.clean.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavio.clean.CleanerActivity;
import com.ixvavio.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		DevicePackageManager.newDevice(32L << 30, 6L << 30);
		DevicePackageManager.installApp("com.example.browser", "Browser", 48L << 20);
		DevicePackageManager.installApp("com.example.maps", "Maps", 12L << 20);
		DevicePackageManager.installApp("com.example.notes", "Notes", 0);
		DevicePackageManager.installApp("com.example.music", "Music", 300L << 10);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(CleanerActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title:   " + activity.getTitle());
		System.out.println("storage: " + text(activity, R.id.total_on_phone_textview) + "  "
				+ text(activity, R.id.avail_on_phone_textview));
		if (activity.findViewById(R.id.loading_msg_textview).getVisibility() == View.VISIBLE) {
			System.out.println("loading: " + text(activity, R.id.loading_msg_textview));
		}
		ListView list = (ListView) activity.findViewById(R.id.installed_apps_listview);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Map row = (Map) list.getAdapter().getItem(i);
			System.out.println("row:     " + row.get("AppName") + "  " + row.get("AppSize"));
		}
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
