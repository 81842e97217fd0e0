/*
 * Checks what the main screen shows after a launch on a device with 32GB total. It covers the app
 * list with its sizes and title totals, the loading and empty texts, the search filter, and the
 * licence dialog that must be agreed to once. The licence tests let half a second of main-looper
 * time pass, so the dialog is showing before they press its buttons.
 */
package com.ixvavio.clean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavio.clean.stubs.DevicePackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Map;

import static com.ixvavio.clean.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void device() {
		// 6GB free, and each test installs its own apps.
		DevicePackageManager.newDevice(32L << 30, 6L << 30);
	}

	private static ListAdapter list(CleanerActivity activity) {
		return ((ListView) activity.findViewById(R.id.installed_apps_listview)).getAdapter();
	}

	private static String name(CleanerActivity activity, int row) {
		return (String) ((Map) list(activity).getItem(row)).get("AppName");
	}

	@Test
	public void openingListsTheAppsWithCache() {
		DevicePackageManager.installApp("com.example.browser", "Browser", 48L << 20);
		DevicePackageManager.installApp("com.example.maps", "Maps", 12L << 20);
		DevicePackageManager.installApp("com.example.notes", "Notes", 0);
		CleanerActivity activity = launch();

		// Notes holds no cache and is left out, so the title counts 48 + 12 = 60MB over 2 apps.
		assertEquals("Cache Cleaner - Cache 60.0MB/2 apps", activity.getTitle().toString());
		assertEquals(2, list(activity).getCount());
		assertEquals("Browser", name(activity, 0));
		// Row 1 is Maps, because Browser's 48MB sorts first.
		View row = list(activity).getView(1, null, (ListView) activity.findViewById(R.id.installed_apps_listview));
		assertEquals("Maps", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals("12.0MB", ((TextView) row.findViewById(R.id.app_size)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
		assertEquals("Total: 32.0GB", text(activity, R.id.total_on_phone_textview));
		assertEquals("Available: 6.0GB", text(activity, R.id.avail_on_phone_textview));
	}

	@Test
	public void loadingTextCountsEveryTenthPackage() {
		for (int i = 0; i < 24; i++) {
			DevicePackageManager.installApp("com.example.app" + i, "App " + i, 4096);
		}
		CleanerActivity activity = launch();
		// packageCount is 25 for the 24 apps installed here. The loading text was last set at 20,
		// the last multiple of ten reached.
		assertEquals(activity.packageCount, 25);
		assertEquals("Loading… 20/25", text(activity, R.id.loading_msg_textview));
	}

	@Test
	public void noCacheShowsTheNoCacheText() {
		DevicePackageManager.installApp("com.example.notes", "Notes", 0);
		CleanerActivity activity = launch();
		assertEquals("No cache to free.", text(activity, R.id.loading_msg_textview));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_msg_textview).getVisibility());
		// With no app holding cache, the list is hidden, the message shows in its place, and the
		// same text is shown as a toast.
		assertEquals(View.GONE, activity.findViewById(R.id.installed_apps_listview).getVisibility());
		assertEquals("No cache to free.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFiltersByNameAndClearShowsAll() {
		DevicePackageManager.installApp("com.example.browser", "Browser", 48L << 20);
		DevicePackageManager.installApp("com.example.maps", "Maps", 12L << 20);
		DevicePackageManager.installApp("com.example.mail", "Mail", 8L << 20);
		CleanerActivity activity = launch();
		EditText search = (EditText) activity.findViewById(R.id.search_keyword);

		// Case is ignored, so "mA" matches Maps and Mail.
		search.setText("mA");
		assertEquals(2, list(activity).getCount());
		// This text shows all three rows, as an empty filter does.
		search.setText("Search apps");
		assertEquals(3, list(activity).getCount());
		search.setText("brow");
		assertEquals("Browser", name(activity, 0));
		assertEquals(1, list(activity).getCount());

		// The clear button empties the field, and the empty text brings back every row.
		activity.findViewById(R.id.clear_keyword).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, list(activity).getCount());
	}

	private static AlertDialog eula() {
		// Half a second of looper time lets the delayed licence dialog appear.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void licenceAgreeIsStoredAndNotAskedAgain() {
		CleanerActivity activity = launch();
		AlertDialog dialog = eula();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().startsWith("End-User Licence Agreement"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(activity.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));

		// Resetting the last shown dialog means the null check below proves the second launch
		// showed none.
		ShadowAlertDialog.reset();
		launch();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void licenceRefuseOrBackFinishes() {
		CleanerActivity activity = launch();
		eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		activity = launch();
		// Cancelling, as the back key does, also finishes the screen.
		eula().cancel();
		idle();
		assertTrue(activity.isFinishing());
		// The default is true, so this passes only when false has actually been stored.
		assertFalse(activity.getSharedPreferences("eula", 0).getBoolean("eula.accepted", true));
	}
}
