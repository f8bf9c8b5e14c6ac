/*
 * Drives the list screen under Robolectric through bookmarks, tags and history. Tests insert rows
 * straight into AstiMediaPlayerList.db, launch the screen, then tap, long-press and check rows,
 * and compare the database and the visible rows with what is expected. Every step that acts on the
 * screen idles the main looper, so dialogs and list updates are in place before the next
 * assertion. Rows are found by their shown text among laid-out children only, which is why the
 * class runs on a tall screen where every row fits.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rennedex.android.media.AstiMediaPlayer.Host.dialog;
import static com.rennedex.android.media.AstiMediaPlayer.Host.entries;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

/** Bookmarks with tags, the tag editor and the history tab, through the list screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h960dp")
public class BookmarkHistoryTest {

	/**
	 * Path of the Movies folder under the directory that Host.setUp returns. The bookmark and
	 * history rows inserted here point into it.
	 */
	private String movies;
	/**
	 * Kept so that a test can pause, stop, restart and resume the same activity.
	 */
	private ActivityController<AstiMediaPlayerList> controller;
	private AstiMediaPlayerList list;

	@Before
	public void setUp() throws Exception {
		movies = new File(Host.setUp(), "Movies").getPath();
		// the user taps the screen: windows are in touch mode
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// The database is prepared before any test inserts rows, since bookmark() and history()
		// write to AstiMediaPlayerList.db before the screen is launched.
		AstiMediaPlayerList.prepareDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * Idles once after setup, so work the screen posts while starting has run before the test
	 * looks at it.
	 */
	private AstiMediaPlayerList launch() {
		controller = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup();
		list = controller.get();
		idle();
		return list;
	}

	/** Launches and opens a tab (text3 bookmarks, text4 history). */
	private void open(int tab) {
		// Each call launches a new activity and replaces list and controller. Calling it twice
		// therefore shows the tab on a fresh screen.
		launch();
		click(list.findViewById(tab));
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void click(View v) {
		v.performClick();
		idle();
	}

	/**
	 * Confirms the dialog that Host.dialog returns. Deletes and renames wait for this before
	 * touching the database.
	 */
	private static void ok() {
		click(dialog().findViewById(R.id.custom_dialog_ok));
	}

	/**
	 * Adds one bookmark row and also a tag row under the same name, so the tag shows as a group on
	 * the bookmarks tab.
	 */
	private void bookmark(String tag, String name) {
		ContentValues v = new ContentValues();
		v.put("tag", tag);
		v.put("path", movies + "/" + name);
		v.put("playtime", "00:03");
		AstiMediaPlayerList.db.insert("bookmark", null, v);
		v = new ContentValues();
		v.put("tag", tag);
		AstiMediaPlayerList.db.insert("tag", null, v);
	}

	/**
	 * The timestamp strings all have the same length of digits, so their text order is their order
	 * on the history tab, newest first.
	 */
	private void history(String name, String timestamp) {
		ContentValues v = new ContentValues();
		v.put("path", movies + "/" + name);
		v.put("playtime", "00:03");
		v.put("timestamp", timestamp);
		AstiMediaPlayerList.db.insert("history", null, v);
	}

	/**
	 * Joins rows with ";" and columns with "|". An empty result gives "", which the tag editor
	 * test uses to assert that no tag is left.
	 */
	private static String rows(String sql) {
		Cursor c = AstiMediaPlayerList.db.rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(b.length() == 0 ? "" : ";").append(c.getString(0));
			for (int i = 1; i < c.getColumnCount(); i++) {
				b.append("|").append(c.getString(i));
			}
		}
		c.close();
		// Within one field, removes everything from the first "/" to the last "/", so
		// "/base/Movies/blue_sky.mp4" becomes "blue_sky.mp4". Sorting still uses the full path.
		return b.toString().replaceAll("/[^|;]*/", "");
	}

	/** The visible rows' texts: "tag (n)" for a group, the file name for a file. */
	private static List<String> shown(AdapterView<?> view) {
		// Reads only the children that are laid out, so a row scrolled off screen would be missing
		// from the list.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView tag = (TextView) view.getChildAt(i).findViewById(R.id.tag_name);
			TextView name = (TextView) view.getChildAt(i).findViewById(R.id.file_name);
			// File rows carry file_name. Rows of the tag editor carry tag instead.
			name = name != null ? name : (TextView) view.getChildAt(i).findViewById(R.id.tag);
			// A group row joins tag_name and tag_count. For example, "Trip" and "(2)" give "Trip
			// (2)", as the assertions expect.
			texts.add(tag != null ? tag.getText() + " " + ((TextView) view.getChildAt(i).findViewById(R.id.tag_count)).getText()
					: name.getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the index among the laid-out children. The assertion message lists what was shown,
	 * so a missing row is easy to spot.
	 */
	private static int at(AdapterView<?> view, String text) {
		int i = shown(view).indexOf(text);
		assertTrue(text + " in " + shown(view), i >= 0);
		return i;
	}

	private static void tap(AdapterView<?> view, String text) {
		int i = at(view, text);
		// Adds the first visible position, turning the child index into the adapter position that
		// the item listener receives.
		view.performItemClick(view.getChildAt(i), view.getFirstVisiblePosition() + i, 0);
		idle();
	}

	private static void longPress(AdapterView<?> view, String text) {
		int i = at(view, text);
		// Calls the long-click listener directly with the row's view and adapter position, as a
		// long press would.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(i), view.getFirstVisiblePosition() + i, 0);
		idle();
	}

	private static void check(AdapterView<?> view, String text) {
		click(view.getChildAt(at(view, text)).findViewById(R.id.check));
	}

	/** The entries of the open context menu; picks the one reading pick, if given. */
	private static List<String> menu(String pick) {
		// Reads the entries before clicking, so the caller gets the whole menu even though the
		// pick may close it. The clicked row view is built through the adapter's getView.
		ListView menu = (ListView) dialog().findViewById(R.id.contextmenu);
		List<String> entries = entries();
		int i = entries.indexOf(pick);
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		idle();
		return entries;
	}

	private ExpandableListView bookmarks() {
		return (ExpandableListView) list.findViewById(R.id.list3);
	}

	private ListView tags() {
		return (ListView) dialog().findViewById(R.id.taglist);
	}

	/**
	 * The next started activity must be the player, and its intent is returned so the test can
	 * read the playlist extras.
	 */
	private Intent played() {
		Intent played = shadowOf(list).getNextStartedActivity();
		assertEquals(AstiMediaPlayer.class.getName(), played.getComponent().getClassName());
		return played;
	}

	@Test
	public void contextMenuAddsAFileToATypedTag() {
		// Long-pressing the first gallery file and typing a new tag name creates both the bookmark
		// and the tag. Default is already in the tag table.
		launch();
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		String name = shown(gallery).get(0);
		longPress(gallery, name);
		menu(list.getString(R.string.context_bookmark_add));
		((EditText) dialog().findViewById(R.id.editText1)).setText("Trip");
		click(dialog().findViewById(R.id.button1));
		assertEquals("Trip|" + name, rows("select tag, path from bookmark"));
		assertEquals("Default;Trip", rows("select tag from tag order by tag"));
		click(list.findViewById(R.id.text3));
		assertEquals(Arrays.asList("Trip (1)"), shown(bookmarks()));
	}

	@Test
	public void bottomMenuAddsCheckedRowsToAPickedTag() {
		bookmark("Trip", "blue_sky.mp4");
		launch();
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		// Edit mode shows check boxes. menu_add then offers the tag list, and picking Trip closes
		// the dialog and bookmarks both checked files.
		click(list.findViewById(R.id.sub_gallery_edit));
		check(gallery, "city_night.mp4");
		check(gallery, "sunrise_walk.mp4");
		click(list.findViewById(R.id.menu_add));
		tap(tags(), "Trip");
		assertFalse(dialog().isShowing());
		// Rows are ordered by full path before rows() strips the directories, so this order need
		// not follow the file names.
		assertEquals("city_night.mp4;blue_sky.mp4;sunrise_walk.mp4",
				rows("select path from bookmark where tag = 'Trip' order by path"));
	}

	@Test
	public void bookmarkTabGroupsByTagAndExpandsOrCollapsesAll() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Trip", "sunrise_walk.mp4");
		bookmark("Night", "blue_sky.mp4");
		open(R.id.text3);
		assertEquals(Arrays.asList("Night (1)", "Trip (2)"), shown(bookmarks()));
		// The tagopen button toggles between every group open and every group closed. Groups are
		// sorted by tag name.
		click(list.findViewById(R.id.sub_bookmark_tagopen));
		assertEquals(Arrays.asList("Night (1)", "blue_sky.mp4", "Trip (2)", "blue_sky.mp4", "sunrise_walk.mp4"),
				shown(bookmarks()));
		click(list.findViewById(R.id.sub_bookmark_tagopen));
		assertEquals(Arrays.asList("Night (1)", "Trip (2)"), shown(bookmarks()));
	}

	@Test
	public void tappingABookmarkPlaysItsTagAsPlaylist() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Trip", "sunrise_walk.mp4");
		bookmark("Night", "blue_sky.mp4");
		open(R.id.text3);
		// Tapping the group opens it. Tapping a file then plays that tag's files, starting at the
		// file's position in the group, with the tag name as the subtitle extra.
		tap(bookmarks(), "Trip (2)");
		tap(bookmarks(), "sunrise_walk.mp4");
		Intent played = played();
		assertEquals(Arrays.asList(movies + "/blue_sky.mp4", movies + "/sunrise_walk.mp4"),
				Arrays.asList(played.getStringArrayExtra("playlist")));
		assertEquals(1, played.getIntExtra("targetposition", -1));
		assertEquals("Trip", played.getStringExtra("videoseek_subtitle"));
	}

	@Test
	public void longPressOnABookmarkOffersItsEntriesAndRemovesIt() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Trip", "sunrise_walk.mp4");
		open(R.id.text3);
		tap(bookmarks(), "Trip (2)");
		longPress(bookmarks(), "sunrise_walk.mp4");
		// A bookmark's menu has exactly these five entries, in this order. Delete asks for
		// confirmation through ok().
		assertEquals(Arrays.asList(list.getString(R.string.context_play), list.getString(R.string.context_play_another),
				list.getString(R.string.context_bookmark_delete), list.getString(R.string.context_share),
				list.getString(R.string.media_info)), menu(list.getString(R.string.context_bookmark_delete)));
		ok();
		assertEquals("blue_sky.mp4", rows("select path from bookmark"));
		// The group's count drops to one and the group stays open.
		assertEquals(Arrays.asList("Trip (1)", "blue_sky.mp4"), shown(bookmarks()));
	}

	@Test
	public void tagEditorAddsSelectsAllAndDeletesTags() {
		bookmark("Trip", "blue_sky.mp4");
		open(R.id.text3);
		click(list.findViewById(R.id.sub_bookmark_tagedit));
		((EditText) dialog().findViewById(R.id.editText1)).setText(" Night ");
		click(dialog().findViewById(R.id.button1));
		idle();
		assertEquals(Arrays.asList("Night", "Trip"), shown(tags()));
		check(tags(), "Night");
		click(dialog().findViewById(R.id.button2));
		assertEquals("Trip", rows("select tag from tag"));
		assertEquals(Arrays.asList("Trip"), shown(tags()));
		click(dialog().findViewById(R.id.checkBox1));
		assertTrue(((CheckBox) tags().getChildAt(0).findViewById(R.id.check)).isChecked());
		click(dialog().findViewById(R.id.button2));
		assertEquals("", rows("select tag from tag"));
	}

	/** Back in the app, the bookmarks restore the tags' state; the tag editor left open still deletes the checked tag. */
	@Test
	public void tagEditorLeftOpenDeletesTheCheckedTagOnceTheAppIsBack() {
		// With the editor left open across stop and restart, the dialog and its checked row
		// survive, so button2 still deletes Night.
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Night", "city_night.mp4");
		open(R.id.text3);
		click(list.findViewById(R.id.sub_bookmark_tagedit));
		check(tags(), "Night");
		controller.pause().stop();
		controller.restart().resume();
		idle();
		click(dialog().findViewById(R.id.button2));
		assertEquals("Trip", rows("select tag from tag"));
	}

	/** Renamed onto a tag in use, the tag's bookmarks move into it. */
	@Test
	public void renamingATagMovesItsBookmarks() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Trip", "sunrise_walk.mp4");
		bookmark("Night", "blue_sky.mp4");
		open(R.id.text3);
		click(list.findViewById(R.id.sub_bookmark_tagedit));
		Dialog editor = dialog();
		// Long-pressing a tag in the editor opens the rename dialog. Renaming Trip to Night keeps
		// one Night|blue_sky.mp4 row, so the group counts two files, and the editor stays open.
		longPress(tags(), "Trip");
		((EditText) dialog().findViewById(R.id.editText1)).setText("Night");
		ok();
		assertEquals("Night", rows("select tag from tag"));
		assertEquals("Night|blue_sky.mp4;Night|sunrise_walk.mp4", rows("select tag, path from bookmark order by path"));
		assertEquals(Arrays.asList("Night (2)"), shown(bookmarks()));
		assertTrue(editor.isShowing());
	}

	@Test
	public void checkedBookmarksAreSharedAndDeletedInEditMode() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Trip", "sunrise_walk.mp4");
		bookmark("Night", "city_night.mp4");
		open(R.id.text3);
		// Groups are opened first so the files are laid out and can be checked. Share sends the
		// checked files as file URIs, and delete, once confirmed, removes only those rows.
		click(list.findViewById(R.id.sub_bookmark_tagopen));
		click(list.findViewById(R.id.sub_bookmark_edit));
		check(bookmarks(), "sunrise_walk.mp4");
		check(bookmarks(), "city_night.mp4");
		click(list.findViewById(R.id.menu_share));
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals("[file://" + movies + "/city_night.mp4, file://" + movies + "/sunrise_walk.mp4]",
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		click(list.findViewById(R.id.menu_delete));
		ok();
		assertEquals("Trip|blue_sky.mp4", rows("select tag, path from bookmark"));
	}

	@Test
	public void historyShowsNewestFirstAndPlaysAsPlaylist() {
		history("blue_sky.mp4", "20240101100000");
		history("sunrise_walk.mp4", "20240301100000");
		history("city_night.mp4", "20240201100000");
		open(R.id.text4);
		ListView history = (ListView) list.findViewById(R.id.list4);
		// The history tab lists rows newest first. Tapping a row plays the whole list in that
		// order, starting at the tapped row.
		assertEquals(Arrays.asList("sunrise_walk.mp4", "city_night.mp4", "blue_sky.mp4"), shown(history));
		tap(history, "city_night.mp4");
		Intent played = played();
		assertEquals(Arrays.asList(movies + "/sunrise_walk.mp4", movies + "/city_night.mp4", movies + "/blue_sky.mp4"),
				Arrays.asList(played.getStringArrayExtra("playlist")));
		assertEquals(1, played.getIntExtra("targetposition", -1));
	}

	@Test
	public void longPressOnHistoryAddsABookmarkOrDeletesTheRow() {
		history("blue_sky.mp4", "20240101100000");
		history("sunrise_walk.mp4", "20240301100000");
		open(R.id.text4);
		ListView history = (ListView) list.findViewById(R.id.list4);
		// Adding from history goes through the tag picker, and picking the default tag makes a
		// Default bookmark. Deleting removes the history row after confirmation.
		longPress(history, "blue_sky.mp4");
		List<String> entries = menu(list.getString(R.string.context_bookmark_add));
		assertTrue(entries.contains(list.getString(R.string.context_bookmark_add)));
		tap(tags(), list.getString(R.string.tag_default));
		assertEquals("Default|blue_sky.mp4", rows("select tag, path from bookmark"));
		longPress(history, "blue_sky.mp4");
		menu(list.getString(R.string.context_history_delete));
		ok();
		assertEquals("sunrise_walk.mp4", rows("select path from history"));
		assertEquals(Arrays.asList("sunrise_walk.mp4"), shown(history));
	}

	@Test
	public void checkedHistoryRowsAreBookmarkedAndDeletedInEditMode() {
		history("blue_sky.mp4", "20240101100000");
		history("sunrise_walk.mp4", "20240301100000");
		history("city_night.mp4", "20240201100000");
		open(R.id.text4);
		ListView history = (ListView) list.findViewById(R.id.list4);
		click(list.findViewById(R.id.sub_history_edit));
		check(history, "sunrise_walk.mp4");
		check(history, "blue_sky.mp4");
		click(list.findViewById(R.id.menu_add));
		// Adding clears the checks. The same two rows are checked again here before delete, which
		// then removes only those history rows.
		tap(tags(), list.getString(R.string.tag_default));
		assertEquals("blue_sky.mp4;sunrise_walk.mp4", rows("select path from bookmark order by path"));
		check(history, "sunrise_walk.mp4");
		check(history, "blue_sky.mp4");
		click(list.findViewById(R.id.menu_delete));
		ok();
		assertEquals("city_night.mp4", rows("select path from history"));
		assertEquals(Arrays.asList("city_night.mp4"), shown(history));
	}

	/** The row of a file that is gone, whose thumbnail never comes, is checked and deleted like the others. */
	@Test
	public void historyRowOfAGoneFileIsCheckedAndDeleted() {
		// The gone file sorts first as the newest row, and deleting it must still work while its
		// thumbnail never arrives.
		history("gone.mp4", "20240301100000");
		history("blue_sky.mp4", "20240101100000");
		open(R.id.text4);
		open(R.id.text4); // shown again: the gone file's thumbnail is still pending
		ListView history = (ListView) list.findViewById(R.id.list4);
		click(list.findViewById(R.id.sub_history_edit));
		check(history, "gone.mp4");
		click(list.findViewById(R.id.menu_delete));
		ok();
		assertEquals("blue_sky.mp4", rows("select path from history"));
	}

	@Test
	public void aBookmarkAlreadyInATagIsNotAddedTwice() {
		bookmark("Trip", "sunrise_walk.mp4");
		launch();
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		longPress(gallery, "sunrise_walk.mp4");
		menu(list.getString(R.string.context_bookmark_add));
		// The existing bookmark is left alone, and the toast starts with the bookmark_add_fail
		// text.
		tap(tags(), "Trip");
		assertEquals("Trip|sunrise_walk.mp4", rows("select tag, path from bookmark"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.bookmark_add_fail)));
	}

	/** 1 starts every tag closed, 2 open, 3 as each tag was left; the state is saved on stop. */
	@Test
	public void tagStateSettingClosesOpensOrRemembersTheGroups() {
		bookmark("Trip", "blue_sky.mp4");
		bookmark("Night", "city_night.mp4");
		// Night is stored open (status 1). Setting 1 then shows both groups closed, 2 shows both
		// open, and 3 opens Night only.
		ContentValues open = new ContentValues();
		open.put("status", 1);
		AstiMediaPlayerList.db.update("tag", open, "tag = 'Night'", null);
		String[] expected = { "Night (1);Trip (1)", "Night (1);city_night.mp4;Trip (1);blue_sky.mp4",
				"Night (1);city_night.mp4;Trip (1)" };
		for (int state = 1; state <= 3; state++) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("prefskey_bookmark_tagstate", String.valueOf(state)).commit();
			open(R.id.text3);
			assertEquals(expected[state - 1], String.join(";", shown(bookmarks())));
		}
		// Night is closed and Trip opened, and stopping the screen saves each group's status: 0
		// closed, 1 open.
		tap(bookmarks(), "Night (1)");
		tap(bookmarks(), "Trip (1)");
		controller.pause().stop();
		assertEquals("Night|0;Trip|1", rows("select tag, status from tag order by tag"));
	}
}
