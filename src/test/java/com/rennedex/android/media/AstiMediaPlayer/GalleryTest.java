/*
 * Drives the gallery tab of the list activity under Robolectric over the sample videos that
 * Host.setUp copies to external storage: two under Movies and one under Download. Each test
 * launches the activity through launch(), which can seed default preferences first. It then acts
 * through helpers that click views, type searches, and tap or long-press rows found by their text.
 * It checks the gallery title, the shown row names, the media provider and the gallery_history,
 * history and bookmark tables. Gallery state sits in static fields, so reset() restores it before
 * and after each test, and each helper idles the main looper before returning.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rennedex.android.media.AstiMediaPlayer.Host.dialog;
import static com.rennedex.android.media.AstiMediaPlayer.Host.idle;
import static com.rennedex.android.media.AstiMediaPlayer.Host.text;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/** The gallery tab: all videos, search and its history, folders, sort, play, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The external storage root that Host.setUp returns; tests build the sample files' paths under
	 * it.
	 */
	private File root;
	/**
	 * Kept so a test can drive the activity's lifecycle itself, as when it pauses and restarts the
	 * activity with a dialog open.
	 */
	private ActivityController<AstiMediaPlayerList> ctl;
	private AstiMediaPlayerList list;

	/**
	 * Host.setUp comes first because it replaces the device and drops the app's static database
	 * connection. reset() then clears gallery statics that an earlier test in the same run may
	 * have changed.
	 */
	@Before
	public void setUp() throws Exception {
		root = Host.setUp();
		reset();
	}

	/** The gallery's mode, keyword, folder condition, edit mode and database handle are static: each test starts afresh and leaves them so. */
	@After
	public void reset() throws Exception {
		set("galleryMode", 1);
		set("galleryKeyword", "");
		set("galleryCondition", "");
		set("galleryConditionOption", "");
		// isEditMode is declared on CommonAdapter, not on the activity, so it needs its own
		// reflective lookup. If it were left true, the next test's gallery would start in edit
		// mode.
		Field edit = CommonAdapter.class.getDeclaredField("isEditMode");
		edit.setAccessible(true);
		edit.set(null, false);
	}

	/**
	 * Writes a static field of AstiMediaPlayerList by name. The null receiver works only because
	 * each named field is static, and a misspelt name throws NoSuchFieldException.
	 */
	private static void set(String field, Object value) throws Exception {
		Field f = AstiMediaPlayerList.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Preferences come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
	 * on the missing value. setup() runs create, start and resume, and the idle lets the gallery
	 * fill before the test looks at it.
	 */
	private void launch(String... prefs) {
		for (int i = 0; i < prefs.length; i += 2) {
			// commit() stores synchronously, so the values are in place before the activity below
			// is built and reads them.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(prefs[i], prefs[i + 1]).commit();
		}
		ctl = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup();
		list = ctl.get();
		idle();
	}

	/**
	 * Idling after the click runs whatever the click posted to the main looper, so the caller's
	 * assertions see its outcome.
	 */
	private void click(int id) {
		list.findViewById(id).performClick();
		idle();
	}

	/**
	 * Types into the search field and presses the search button. An empty keyword brings back all
	 * videos, as searchShowsTitlesHoldingTheKeywordAndRecordsIt checks.
	 */
	private void search(String keyword) {
		((EditText) list.findViewById(R.id.gallery_search_input)).setText(keyword);
		click(R.id.sub_gallery_search);
	}

	private ListView gallery() {
		return (ListView) list.findViewById(R.id.list2);
	}

	/** The file names the gallery's rows show (folder rows: "name (count)"). */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListView view = gallery();
		// A hidden list yields no names rather than the adapter's stale rows. This matters when a
		// search finds nothing and the empty view replaces the list.
		if (view.getVisibility() != View.VISIBLE) {
			return names;
		}
		// Each row is built fresh through getView with a null convertView, so every adapter row is
		// read in adapter order, whether or not it is laid out on screen.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add(text(view.getAdapter().getView(i, null, view), R.id.file_name));
		}
		return names;
	}

	private String title() {
		return text(list.getWindow().getDecorView(), R.id.gallery_title);
	}

	private List<String> history() {
		List<String> keywords = new ArrayList<String>();
		// The keyword is read from column 1 of the app's own gallery-history query, in the order
		// that query returns. The cursor is closed here.
		Cursor c = AstiMediaPlayerList.sqlQueryGalleryHistory(list);
		while (c.moveToNext()) {
			keywords.add(c.getString(1));
		}
		c.close();
		return keywords;
	}

	/** Long-presses the gallery row that shows the file name. */
	private void longPress(String name) {
		// Host.longPress calls the list's long-click listener directly with that row, so the row
		// must be a laid-out child of the gallery.
		Host.longPress(gallery(), child(gallery(), name));
	}

	/** The shown row of a list that has a text view reading text. */
	private static View child(ListView view, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < view.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			view.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View v : found) {
				// findViewsWithText matches any text that contains the given text, ignoring case.
				// This exact comparison keeps "sky" from picking the row that reads
				// "blue_sky.mp4".
				if (((TextView) v).getText().toString().equals(text)) {
					return view.getChildAt(i);
				}
			}
		}
		// The message names the missing text, so a failing lookup reads plainly in the report.
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of a list that shows text. */
	private static void tap(ListView view, String text) {
		View row = child(view, text);
		// The adapter position comes from the row view and the item id from that position, so the
		// click listener gets what a real tap on that row passes.
		int position = view.getPositionForView(row);
		view.performItemClick(row, position, view.getItemIdAtPosition(position));
		idle();
	}

	/** Picks an entry of the context menu dialog by its text. */
	private void choose(int entry) {
		// Menu entries are matched by their shown label, so the string resource is resolved first.
		Host.choose(list.getString(entry));
	}

	@Test
	public void allVideosFollowTheTwoSortSettings() {
		// All three files get the same modification time, so the first sort key ties on every row
		// and the second key alone decides the order.
		for (String name : new String[] { "Movies/blue_sky.mp4", "Movies/sunrise_walk.mp4", "Download/city_night.mp4" }) {
			new File(root, name).setLastModified(1300000000000L);
		}
		// first key date added (all equal), second key title Z to A
		launch("prefskey_gallery_sort1", "3", "prefskey_gallery_sort2", "2");
		// Codes 3 and 2 map to the DATE_ADDED and TITLE DESC terms, as
		// orderByCodesForEachSortChoice shows. The title counts all three sample videos.
		assertEquals("All videos: 3", title());
		assertEquals(Arrays.asList("sunrise_walk.mp4", "city_night.mp4", "blue_sky.mp4"), rows());
	}

	@Test
	public void searchShowsTitlesHoldingTheKeywordAndRecordsIt() {
		launch();
		search("night");
		assertEquals("\"night\": 1 found", title());
		assertEquals(Arrays.asList("city_night.mp4"), rows());
		// "rain" matches no title, so the title reports 0 found and the empty view shows.
		search("rain");
		assertEquals("\"rain\": 0 found", title());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty2).getVisibility());
		// Only "night" is recorded, so the search that found nothing added no history row.
		assertEquals(Arrays.asList("night"), history());
		// An empty keyword goes back to all videos instead of searching for the empty string.
		search("");
		assertEquals("All videos: 3", title());
		assertEquals(3, rows().size());
	}

	@Test
	public void searchHistoryRerunsDeletesCheckedRowsAndSelectsAll() {
		launch();
		// Three searches put three keywords into the history, each of which matches exactly one
		// sample file.
		search("sky");
		search("walk");
		search("night");
		// holding the button opens the history without searching what is typed
		((EditText) list.findViewById(R.id.gallery_search_input)).setText("sun");
		Host.hold(list.findViewById(R.id.sub_gallery_search));
		// The title still shows the last search, which proves that the typed "sun" was not
		// searched.
		assertEquals("\"night\": 1 found", title());
		ListView rowsView = (ListView) dialog().findViewById(R.id.historylist);
		// Tapping a keyword row in the history dialog reruns that keyword's search.
		tap(rowsView, "sky");
		assertEquals("\"sky\": 1 found", title());
		assertEquals(Arrays.asList("blue_sky.mp4"), rows());
		// performLongClick opens the same history dialog without the touch events that hold()
		// sends.
		list.findViewById(R.id.sub_gallery_search).performLongClick();
		idle();
		rowsView = (ListView) dialog().findViewById(R.id.historylist);
		((CheckBox) child(rowsView, "walk").findViewById(R.id.check)).setChecked(true);
		dialog().findViewById(R.id.button2).performClick();
		idle();
		assertEquals(Arrays.asList("night", "sky"), sorted(history()));
		((CheckBox) dialog().findViewById(R.id.checkBox1)).setChecked(true);
		dialog().findViewById(R.id.button2).performClick();
		idle();
		assertEquals(0, history().size());
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.nodata).getVisibility());
	}

	/** Back in the app, the search is recorded anew; the history dialog left open still deletes the checked row. */
	@Test
	public void searchHistoryLeftOpenDeletesTheCheckedRowOnceTheAppIsBack() {
		launch();
		search("sky");
		list.findViewById(R.id.sub_gallery_search).performLongClick();
		idle();
		((CheckBox) child((ListView) dialog().findViewById(R.id.historylist), "sky").findViewById(R.id.check)).setChecked(true);
		ctl.pause().stop();
		ctl.restart().resume();
		idle();
		// The dialog from before the restart is still the latest one, and its delete button still
		// removes the checked keyword from the database.
		dialog().findViewById(R.id.button2).performClick();
		idle();
		assertEquals(0, history().size());
	}

	/**
	 * Sorts in place and returns the same list, for comparing contents whose order is not under
	 * test.
	 */
	private static List<String> sorted(List<String> l) {
		java.util.Collections.sort(l);
		return l;
	}

	@Test
	public void folderViewListsFoldersThenAFoldersVideosAndBackReturns() {
		launch();
		// The view switch shows folders: the title counts folders and files, and each row shows a
		// folder's name with its number of videos.
		click(R.id.sub_gallery_viewswitch);
		assertEquals("Folder:2  File:3", title());
		assertEquals(Arrays.asList("Download (1)", "Movies (2)"), rows());
		// Tapping a folder lists its videos, and the title takes that folder row's text.
		tap(gallery(), "Movies (2)");
		assertEquals("Movies (2)", title());
		assertEquals(2, rows().size());
		assertTrue(rows().containsAll(Arrays.asList("blue_sky.mp4", "sunrise_walk.mp4")));
		// The back key inside a folder brings back the folder list.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(Arrays.asList("Download (1)", "Movies (2)"), rows());
	}

	@Test
	public void sortDialogReordersAndSavesWhenAsked() {
		launch();
		// In the dialog set below, sort1's spinner position 1 is saved as code "2" (TITLE DESC)
		// and sort2's position 0 as "0" (no second key), as the preference asserts show. checkBox1
		// asks for the choice to be kept.
		click(R.id.sub_gallery_sort);
		((Spinner) dialog().findViewById(R.id.sort1)).setSelection(1);
		((Spinner) dialog().findViewById(R.id.sort2)).setSelection(0);
		((CheckBox) dialog().findViewById(R.id.checkBox1)).setChecked(true);
		// The idle lets selection and check callbacks run before OK reads the dialog.
		idle();
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		// Titles Z to A: sunrise_walk, then city_night, then blue_sky.
		assertEquals(Arrays.asList("sunrise_walk.mp4", "city_night.mp4", "blue_sky.mp4"), rows());
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
		assertEquals("2", prefs.getString("prefskey_gallery_sort1", null));
		assertEquals("0", prefs.getString("prefskey_gallery_sort2", null));
	}

	@Test
	public void tapPlaysWithTheGalleryAsPlaylist() {
		// Code 1 sorts by TITLE ascending, so the order is blue_sky, city_night, sunrise_walk, and
		// city_night sits at index 1.
		launch("prefskey_gallery_sort1", "1");
		tap(gallery(), "city_night.mp4");
		// The tap starts the player with the whole gallery in shown order as the playlist, the
		// tapped row's index as targetposition and "Gallery" as the title extra.
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(AstiMediaPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(Arrays.asList(new File(root, "Movies/blue_sky.mp4").getPath(), new File(root, "Download/city_night.mp4").getPath(),
				new File(root, "Movies/sunrise_walk.mp4").getPath()), Arrays.asList(play.getStringArrayExtra("playlist")));
		assertEquals(1, play.getIntExtra("targetposition", -1));
		assertEquals("Gallery", play.getStringExtra("videoseek_title"));
	}

	@Test
	public void longPressOpensTheFileMenu() {
		launch("prefskey_gallery_sort1", "1");
		// Outside edit mode the file menu shows the file name above the five entries listed below.
		longPress("blue_sky.mp4");
		assertEquals("blue_sky.mp4", text(dialog().findViewById(R.id.contextmenu).getRootView(), R.id.file_name));
		assertEquals(Arrays.asList(list.getString(R.string.context_play), list.getString(R.string.context_play_another),
				list.getString(R.string.context_bookmark_add), list.getString(R.string.context_share), list.getString(R.string.media_info)), Host.entries());
		// This entry hands the file to another app through an ACTION_VIEW intent whose data is a
		// file URI of the absolute path.
		choose(R.string.context_play_another);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + new File(root, "Movies/blue_sky.mp4").getPath(), view.getDataString());
	}

	/** A history row and a bookmark row for the file. */
	private static void remember(String path) throws Exception {
		// Inserts go straight through the app's static connection, so rename and delete can be
		// seen to update or remove the file's rows in both tables.
		AstiMediaPlayerList.db.execSQL("insert into history (path, playtime, timestamp) values (?, '00:01', '20240101000000')", new Object[] { path });
		AstiMediaPlayerList.db.execSQL("insert into bookmark (tag, path, playtime) values ('fav', ?, '00:01')", new Object[] { path });
	}

	private static List<String> paths(String table) throws Exception {
		List<String> paths = new ArrayList<String>();
		// Ordered by path so comparisons do not depend on insertion order.
		Cursor c = AstiMediaPlayerList.db.rawQuery("select path from " + table + " order by path", null);
		while (c.moveToNext()) {
			paths.add(c.getString(0));
		}
		c.close();
		return paths;
	}

	/** The paths the media provider lists, sorted. */
	private List<String> provider() {
		List<String> paths = new ArrayList<String>();
		Cursor c = list.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, "_data");
		while (c.moveToNext()) {
			paths.add(c.getString(0));
		}
		c.close();
		return paths;
	}

	private void launchEditable() {
		// This boolean is written here because launch() writes only strings. Clicking
		// sub_gallery_edit then turns on edit mode, in which the menu offers the rename and delete
		// entries these tests pick.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("prefskey_fileedit", true).commit();
		launch("prefskey_gallery_sort1", "1");
		click(R.id.sub_gallery_edit);
	}

	@Test
	public void renameUpdatesProviderFileHistoryAndBookmarks() throws Exception {
		launchEditable();
		String sky = new File(root, "Movies/blue_sky.mp4").getPath();
		String clear = new File(root, "Movies/clear_sky.mp4").getPath();
		remember(sky);
		longPress("blue_sky.mp4");
		choose(R.string.context_file_rename);
		((EditText) dialog().findViewById(R.id.editText1)).setText("clear_sky.mp4");
		// OK renames the file within its folder to the typed name.
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		assertTrue(new File(clear).exists());
		assertFalse(new File(sky).exists());
		// The provider row, the file on disk, the history and bookmark paths and the shown row all
		// move to the new name.
		assertTrue(provider().contains(clear));
		assertFalse(provider().contains(sky));
		assertEquals(Arrays.asList(clear), paths("history"));
		assertEquals(Arrays.asList(clear), paths("bookmark"));
		assertTrue(rows().contains("clear_sky.mp4"));
	}

	@Test
	public void deleteOneRowThenTheCheckedRows() throws Exception {
		launchEditable();
		String sky = new File(root, "Movies/blue_sky.mp4").getPath();
		String night = new File(root, "Download/city_night.mp4").getPath();
		remember(sky);
		remember(night);
		// Deleting one row through its menu removes that file and its rows in both tables, and
		// leaves the other file's rows alone.
		longPress("blue_sky.mp4");
		choose(R.string.file_delete);
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		assertFalse(new File(sky).exists());
		assertEquals(Arrays.asList(night), paths("history"));
		assertEquals(Arrays.asList(night), paths("bookmark"));
		assertEquals(Arrays.asList("city_night.mp4", "sunrise_walk.mp4"), rows());
		// In edit mode these taps mark rows instead of playing them, and menu_delete deletes the
		// marked rows once OK confirms.
		tap(gallery(), "city_night.mp4");
		tap(gallery(), "sunrise_walk.mp4");
		click(R.id.menu_delete);
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		assertFalse(new File(night).exists());
		// With all three files gone, the provider, both tables and the gallery are empty, and the
		// empty view shows.
		assertEquals(0, provider().size());
		assertEquals(0, paths("history").size() + paths("bookmark").size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty2).getVisibility());
		click(R.id.sub_gallery_edit); // edit mode ends on the emptied list too
		// Once edit mode is off, the edit menu is gone and R.id.admob shows again.
		assertEquals(View.GONE, list.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.admob).getVisibility());
	}

	@Test
	public void aFailedRenameOrDeleteSaysSoAndKeepsHistoryAndBookmarks() throws Exception {
		launchEditable();
		String sky = new File(root, "Movies/blue_sky.mp4").getPath();
		remember(sky);
		longPress("blue_sky.mp4");
		choose(R.string.context_file_rename);
		((EditText) dialog().findViewById(R.id.editText1)).setText("clips/clear_sky.mp4"); // there is no folder clips
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		// The rename fails, so its toast shows and the file and both rows stay under the old path.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.common_file_rename_fail)));
		assertTrue(new File(sky).exists());
		assertEquals(Arrays.asList(sky), paths("history"));
		assertEquals(Arrays.asList(sky), paths("bookmark"));

		longPress("blue_sky.mp4");
		choose(R.string.file_delete);
		// root deletes any file: a folder that is not empty, put in its place, stands for a file that cannot be deleted
		new File(sky).delete();
		new File(sky, "part").mkdirs();
		dialog().findViewById(R.id.custom_dialog_ok).performClick();
		idle();
		// The delete fails on the non-empty folder, so the failure toast shows and both rows are
		// kept.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.common_delete_fail)));
		assertEquals(Arrays.asList(sky), paths("history"));
		assertEquals(Arrays.asList(sky), paths("bookmark"));
	}

	@Test
	public void orderByCodesForEachSortChoice() throws Exception {
		// keys[code - 1] is the ORDER BY term for each sort code 1 to 8.
		String[] keys = { "TITLE", "TITLE DESC", "DATE_ADDED", "DATE_ADDED DESC", "_SIZE", "_SIZE DESC", "_DATA", "_DATA DESC" };
		for (int code = 1; code <= 8; code++) {
			// The second key is the next code, wrapping 8 to 1. For example, code 3 pairs with 4
			// to give "DATE_ADDED,DATE_ADDED DESC", and code 8 with 1 to give "_DATA DESC,TITLE".
			int second = code % 8 + 1;
			set("PREF_GALLERY_SORT1", code);
			set("PREF_GALLERY_SORT2", 0);
			// With no second key (0) only the first term is returned. With one, the two terms are
			// joined by a comma and no space.
			assertEquals(keys[code - 1], AstiMediaPlayerList.getOrderByString());
			set("PREF_GALLERY_SORT2", second);
			assertEquals(keys[code - 1] + "," + keys[second - 1], AstiMediaPlayerList.getOrderByString());
		}
		set("PREF_GALLERY_SORT1", 0);
		set("PREF_GALLERY_SORT2", 0);
		// Both codes 0 give null, so no ORDER BY is passed.
		assertEquals(null, AstiMediaPlayerList.getOrderByString());
	}

	@Test
	public void searchKeywordHoldingAQuoteOrPercent() throws Exception {
		// The copies of blue_sky.mp4 carry a quote and a percent sign in their names. Each keyword
		// must find only its own file and be recorded.
		copy("Movies/blue_sky.mp4", "Movies/it's me.mp4");
		copy("Movies/blue_sky.mp4", "Movies/100% pure.mp4");
		launch();
		search("it's");
		assertEquals(Arrays.asList("it's me.mp4"), rows());
		assertEquals("\"it's\": 1 found", title());
		search("100%");
		assertEquals(Arrays.asList("100% pure.mp4"), rows());
		assertEquals(Arrays.asList("100%", "it's"), sorted(history()));
	}

	private void copy(String from, String to) throws Exception {
		// The parent folder is made first. Files.copy without REPLACE_EXISTING throws
		// FileAlreadyExistsException if the target exists.
		File target = new File(root, to);
		target.getParentFile().mkdirs();
		java.nio.file.Files.copy(new File(root, from).toPath(), target.toPath());
	}

	@Test
	public void galleryHistoryKeepsTheNewest100() throws Exception {
		launch();
		// The rows get ascending timestamps, with k0 the smallest, so k0 is the oldest row.
		for (int i = 0; i < 100; i++) {
			AstiMediaPlayerList.db.execSQL("insert into gallery_history (keyword, timestamp) values (?, ?)", new Object[] { "k" + i, String.valueOf(20000101000000L + i) });
		}
		// The search adds a 101st row. The app keeps the newest 100, so only k0 goes, and its
		// query lists the newest keyword, sky, first.
		search("sky");
		List<String> kept = history();
		assertEquals(100, kept.size());
		assertEquals("sky", kept.get(0));
		assertFalse(kept.contains("k0"));
		assertTrue(kept.contains("k1"));
	}

	@Test
	public void foldersGroupTheirOwnVideosWithCounts() throws Exception {
		// With Movies/sub and Movies2 added, the counts become four folders and six files.
		copy("Movies/blue_sky.mp4", "Movies/sub/a.mp4");
		copy("Movies/blue_sky.mp4", "Movies/sub/b.mp4");
		copy("Movies/blue_sky.mp4", "Movies2/c.mp4");
		launch();
		click(R.id.sub_gallery_viewswitch);
		assertEquals("Folder:4  File:6", title());
		// Each folder counts only the videos directly in it, so Movies stays at 2 while sub has
		// its own 2. The rows follow the folders' full paths as strings, where '/' sorts before
		// '2'.
		assertEquals(Arrays.asList("Download (1)", "Movies (2)", "sub (2)", "Movies2 (1)"), rows());
		tap(gallery(), "Movies (2)");
		// sorted() is used because the order within a folder is not under test here.
		assertEquals(Arrays.asList("blue_sky.mp4", "sunrise_walk.mp4"), sorted(rows()));
	}
}
