package com.ixvavio.clean;

import android.content.Intent;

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
	public void opensTheDeveloperPageAndFinishes() {
		ViewMoreActivity activity = Robolectric.buildActivity(ViewMoreActivity.class).create().get();
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://market.android.com/search?q=pub:%22Example%20Publisher%22", page.getDataString());
		assertTrue(activity.isFinishing());
	}
}
