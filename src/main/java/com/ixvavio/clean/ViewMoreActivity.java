/*
 * Opens the developer page via AppHelper, then finishes immediately without a layout of its own.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.os.Bundle;

public class ViewMoreActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AppHelper.openDeveloperPage(this);
		finish();
	}
}
