/*
 * Launches the list screen under Robolectric the way the launcher would. It checks that every tab
 * has a label, that the gallery lists the three sample videos, and that a row's thumbnail arrives.
 * Host.setUp runs before each test to prepare what the screen reads.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class AstiMediaPlayerListTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void launchShowsTabsAndTheGalleryWithTheSampleVideosAndTheirThumbnails() throws Exception {
		AstiMediaPlayerList list = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup().get();
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };
		for (int tab : tabs) {
			assertTrue(((TextView) list.findViewById(tab)).getText().length() > 0);
		}
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			// Each gallery item is a Cursor already moved to its row, so the title column is read
			// straight from it.
			Cursor row = (Cursor) gallery.getAdapter().getItem(i);
			titles.add(row.getString(row.getColumnIndexOrThrow("title")));
		}
		// Sorted so that only the set of titles is checked, not the gallery's order.
		Collections.sort(titles);
		assertEquals("[blue_sky, city_night, sunrise_walk]", titles.toString());
		// the thumbnail is made in the background and shown in place of the loading mark
		ImageView icon = (ImageView) gallery.getChildAt(0).findViewById(R.id.icon);
		// Waits for the icon to turn visible. Its drawable must then be a BitmapDrawable that
		// holds a bitmap.
		Host.await(() -> icon.getVisibility() == View.VISIBLE);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
	}
}
