/*
 * Robolectric tests that drive AstiMediaPlayerList through its explorer tab and the work the list
 * screen shares with the other tabs. They check tabs, folder navigation, the folder history, file
 * and folder edits, playback intents, filtering, sorting and the back key. Each test starts with
 * launch, which saves tab 0 and a BootDir under root to Globals.SHARED_PREF and then builds the
 * activity. The private helpers then find views in the latest activity, click them and call
 * idle(). Assertions read the explorer title, the listed names, the next started intent, user
 * settings in the default preferences and row counts from the static AstiMediaPlayerList.db, which
 * every launched activity shares.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rennedex.android.media.AstiMediaPlayer.Host.dialog;
import static com.rennedex.android.media.AstiMediaPlayer.Host.entries;
import static com.rennedex.android.media.AstiMediaPlayer.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The explorer tab and the list screen's common jobs, through the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	/**
	 * Folder returned by Host.setUp for each test; path() builds every path from it, and the
	 * assertions expect Movies with blue_sky.mp4 and sunrise_walk.mp4 and Download with
	 * city_night.mp4 inside it.
	 */
	private File root;
	/**
	 * Controller of the latest launched activity, replaced by each launch; the lifecycle tests
	 * pause, stop and restart it.
	 */
	private ActivityController<AstiMediaPlayerList> ctl;
	/**
	 * Activity of ctl; every view helper searches it, so after a relaunch the helpers act on the
	 * new screen.
	 */
	private AstiMediaPlayerList list;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own root, so files made by one test don't show up in the next.
		root = Host.setUp();
	}

	// ---- helpers ----

	private SharedPreferences settings() {
		// User settings ("prefskey_*") live in the default preferences, apart from
		// Globals.SHARED_PREF, which keeps the tab, BootDir and resume positions.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private String path(String name) {
		// path("Movies") gives root + "/Movies", and path("") gives root with no trailing slash,
		// which matches the title shown at the root.
		return root.getPath() + (name.isEmpty() ? "" : "/" + name);
	}

	/** Starts the list on the explorer tab in the given folder (the saved "BootDir"). */
	private void launch(String name) {
		// Written before the activity is built so that it opens on tab 0 in that folder; commit()
		// writes at once rather than in the background.
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.SHARED_PREF,
				Context.MODE_PRIVATE).edit().putInt("CurrentTab", 0).putString("BootDir", path(name)).commit();
		// setup() takes the activity through create, start and resume, so the list is already on
		// screen when launch returns.
		ctl = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup();
		list = ctl.get();
		idle();
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.list1);
	}

	private String title() {
		return ((TextView) list.findViewById(R.id.explorer_title)).getText().toString();
	}

	/** The names the explorer lists, in order. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter a = rows().getAdapter();
		// While the list is not visible the loop stops at once and the result is empty; the
		// adapter items are File objects, so only their names are kept.
		for (int i = 0; rows().getVisibility() == View.VISIBLE && i < a.getCount(); i++) {
			names.add(((File) a.getItem(i)).getName());
		}
		return names;
	}

	private View row(String name) {
		// getChildAt counts only the rows that are laid out, so the adapter index is shifted by
		// the first visible position; a name that is off screen or missing gives no view.
		return rows().getChildAt(names().indexOf(name) - rows().getFirstVisiblePosition());
	}

	private void tap(String name) {
		// The adapter index is passed as the position and 0 as the row id.
		rows().performItemClick(row(name), names().indexOf(name), 0);
		idle();
	}

	private void tap(int id) {
		list.findViewById(id).performClick();
		idle();
	}

	private void hold(int id) {
		Host.hold(list.findViewById(id));
	}

	private void longPress(String name) {
		Host.longPress(rows(), row(name));
	}

	/**
	 * The label is a string resource id, and its text is what gets passed to Host.choose.
	 */
	private void choose(int label) {
		Host.choose(list.getString(label));
	}

	/**
	 * Static because it acts on the shown dialog, not on the activity.
	 */
	private static void press(int button) {
		dialog().findViewById(button).performClick();
		idle();
	}

	private Intent started() {
		// Takes the next started intent off the queue and returns null when nothing was started;
		// the edit-mode test relies on that null.
		return shadowOf(list).getNextStartedActivity();
	}

	private void key(int code) {
		// Only the ACTION_DOWN event is sent.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	/**
	 * Assumes the query returns at least one row, as count(*) does, and reads its first column.
	 */
	private static int count(String sql, String... args) {
		Cursor c = AstiMediaPlayerList.db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void swipe(float fromX, float toX) {
		View hsv = list.findViewById(R.id.hsv_list);
		// A move at fromX followed by an up at toX, both at y 100 and 10 ms apart; going from 50
		// to 300 drags right, to the page before.
		hsv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, fromX, 100, 0));
		hsv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	private void copy(String from, String to) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if the target exists, so each copy needs a
		// new name.
		Files.copy(new File(path(from)).toPath(), new File(path(to)).toPath());
	}

	// ---- jobs ----

	@Test
	public void tabsSwitchByTapAndSwipeTheShownTabIsKeptAndOnRestartRebuildsTheList() throws Exception {
		launch("Movies");
		// text2 is the second tab header; tapping it sets both the static tab index and the page
		// to 1.
		tap(R.id.text2);
		assertEquals(1, AstiMediaPlayerList.currentTabIndex);
		assertEquals(1, list.getPage());
		swipe(50, 300); // finger to the right: the page before
		assertEquals(0, AstiMediaPlayerList.currentTabIndex);
		swipe(300, 50);
		assertEquals(1, AstiMediaPlayerList.currentTabIndex);
		// Stopping writes the shown tab and the explorer folder to SHARED_PREF.
		ctl.pause().stop();
		SharedPreferences state = list.getSharedPreferences(Globals.SHARED_PREF, Context.MODE_PRIVATE);
		assertEquals(1, state.getInt("CurrentTab", -1));
		assertEquals(path("Movies"), state.getString("BootDir", null));
		// A second activity reads the saved tab and opens on page 1.
		AstiMediaPlayerList again = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup().get();
		idle();
		assertEquals(1, AstiMediaPlayerList.currentTabIndex);
		assertEquals(1, again.getPage());

		tap(R.id.text1);
		// The file is added while the activity is stopped; restart() has to rebuild the list for
		// added.mp4 to show, sorted ahead of blue_sky.mp4.
		ctl.stop();
		copy("Movies/blue_sky.mp4", "Movies/added.mp4");
		ctl.restart().resume();
		idle();
		assertEquals(0, AstiMediaPlayerList.currentTabIndex);
		assertEquals("[added.mp4, blue_sky.mp4, sunrise_walk.mp4]", names().toString());
	}

	@Test
	public void explorerListsAFolderOpensFoldersAndGoesUpHomeAndToTheDownloadFolder() {
		// The YouTube button opens the folder saved in this setting, so it is pointed at Download.
		settings().edit().putString("prefskey_youtube_dldir", path("Download")).commit();
		launch("");
		assertEquals(path(""), title());
		assertEquals("[Download, Movies]", names().toString());
		tap("Movies");
		assertEquals(path("Movies"), title());
		assertEquals("[blue_sky.mp4, sunrise_walk.mp4]", names().toString());
		// The play_time view shows the length as mm:ss, "00:05" for blue_sky.mp4.
		assertEquals("00:05", ((TextView) row("blue_sky.mp4").findViewById(R.id.play_time)).getText().toString());
		tap(R.id.sub_explorer_up);
		assertEquals("[Download, Movies]", names().toString());
		tap("Movies");
		tap(R.id.sub_explorer_home);
		assertEquals(path(""), title());
		tap(R.id.sub_explorer_youtube);
		assertEquals(path("Download"), title());
		assertEquals("[city_night.mp4]", names().toString());
	}

	@Test
	public void longPressOnHomeAndYouTubeSetsThoseFoldersAfterConfirming() {
		launch("Movies");
		// Holding the button only opens a confirm dialog; the folder stays the same until OK
		// stores it as prefskey_homedir.
		hold(R.id.sub_explorer_home);
		assertEquals(path("Movies"), title());
		press(R.id.custom_dialog_ok);
		assertEquals(path("Movies"), settings().getString("prefskey_homedir", null));
		tap(R.id.sub_explorer_up);
		tap("Download");
		// The YouTube folder is set the same way, from the folder shown at that moment, Download.
		hold(R.id.sub_explorer_youtube);
		assertEquals(path("Download"), title());
		press(R.id.custom_dialog_ok);
		assertEquals(path("Download"), settings().getString("prefskey_youtube_dldir", null));
		// From here on the two buttons open the folders just stored.
		tap(R.id.sub_explorer_home);
		assertEquals(path("Movies"), title());
		tap(R.id.sub_explorer_youtube);
		assertEquals(path("Download"), title());
	}

	/** The paths the open folder history dialog lists, in order. */
	private static List<String> historyRows() {
		// Builds each row with a fresh getView call, so rows that are not laid out are read too;
		// the path text is in R.id.keyword.
		ListView history = (ListView) dialog().findViewById(R.id.historylist);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			shown.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.keyword)).getText().toString());
		}
		return shown;
	}

	@Test
	public void folderHistoryDialogOpensChecksDeletesAndSelectsAll() {
		launch("");
		tap("Movies");
		tap(R.id.sub_explorer_up);
		tap("Download");
		// Visiting Movies and then Download leaves exactly these two rows in the dialog.
		tap(R.id.sub_explorer_history);
		assertEquals(2, historyRows().size());
		// The test does not rely on the row order, so the index is looked up by path.
		int movies = historyRows().indexOf(path("Movies"));
		ListView history = (ListView) dialog().findViewById(R.id.historylist);
		// Tapping a history row opens that folder and closes the dialog.
		history.performItemClick(history.getChildAt(movies), movies, 0);
		idle();
		assertEquals(path("Movies"), title());
		assertFalse(dialog().isShowing());

		tap(R.id.sub_explorer_history);
		history = (ListView) dialog().findViewById(R.id.historylist);
		movies = historyRows().indexOf(path("Movies"));
		((CheckBox) history.getChildAt(movies).findViewById(R.id.check)).setChecked(true);
		press(R.id.button2);
		assertEquals(0, count("select count(*) from explorer_history where path = ?", path("Movies")));
		assertEquals("[" + path("Download") + "]", historyRows().toString());
		((CheckBox) dialog().findViewById(R.id.checkBox1)).setChecked(true);
		history = (ListView) dialog().findViewById(R.id.historylist);
		assertEquals(1, ((ExplorerHistoryCursorAdapter) history.getAdapter()).getCheckedItemIndexes().size());
	}

	/** Back in the app, the shown folder is recorded anew; the history dialog left open still deletes the checked row. */
	@Test
	public void folderHistoryDialogLeftOpenDeletesTheCheckedRowOnceTheAppIsBack() {
		launch("Movies");
		tap(R.id.sub_explorer_history);
		ListView history = (ListView) dialog().findViewById(R.id.historylist);
		((CheckBox) history.getChildAt(0).findViewById(R.id.check)).setChecked(true);
		ctl.pause().stop();
		// After the return the dialog is still open, and its delete still removes the checked row,
		// so the table ends empty even though Movies was recorded again.
		ctl.restart().resume();
		idle();
		press(R.id.button2);
		assertEquals(0, count("select count(*) from explorer_history"));
	}

	@Test
	public void newFolderIsMadeInTheShownFolderAndListedFirst() {
		launch("Movies");
		// The add button opens a name dialog; OK makes the folder inside the shown folder.
		tap(R.id.sub_explorer_add);
		((EditText) dialog().findViewById(R.id.editText1)).setText("clips");
		press(R.id.custom_dialog_ok);
		assertTrue(new File(path("Movies/clips")).isDirectory());
		// Folders sort ahead of files, so clips comes first.
		assertEquals("[clips, blue_sky.mp4, sunrise_walk.mp4]", names().toString());
	}

	@Test
	public void tappingAFileStartsThePlayerWithTheFolderFilesAsPlaylist() {
		// The clips folder is left out of the playlist, which holds only the two video files.
		new File(path("Movies/clips")).mkdir();
		launch("Movies");
		tap("sunrise_walk.mp4");
		Intent play = started();
		assertEquals(AstiMediaPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("ACTION_VIDEO_PLAY", play.getAction());
		assertArrayEquals(new String[] { path("Movies/blue_sky.mp4"), path("Movies/sunrise_walk.mp4") },
				play.getStringArrayExtra("playlist"));
		// targetposition is the tapped file's index in the playlist: sunrise_walk.mp4 is second,
		// so 1.
		assertEquals(1, play.getIntExtra("targetposition", -1));
		assertEquals("Explorer", play.getStringExtra("videoseek_title"));
		assertEquals(path("Movies"), play.getStringExtra("videoseek_subtitle"));
		// A plain tap sends no playposition.
		assertNull(play.getStringExtra("playposition"));
	}

	@Test
	public void longPressMenuPlaysResumesAndHandsTheFileToAnotherApp() {
		// A resume position is kept under the file's full path in SHARED_PREF, so only
		// sunrise_walk.mp4 has one (1500).
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.SHARED_PREF,
				Context.MODE_PRIVATE).edit().putInt(path("Movies/sunrise_walk.mp4"), 1500).commit();
		launch("Movies");
		longPress("blue_sky.mp4");
		// blue_sky.mp4 has no saved position, so its menu offers play first and no resume entry.
		assertEquals(list.getString(R.string.context_play), entries().get(0));
		assertFalse(entries().contains(list.getString(R.string.context_play_resume)));
		choose(R.string.context_play);
		assertEquals("play", started().getStringExtra("playposition"));

		// Each relaunch gives a new activity, whose started-intent queue starts empty.
		launch("Movies");
		longPress("sunrise_walk.mp4");
		choose(R.string.context_play_resume);
		Intent resume = started();
		assertEquals("playresume", resume.getStringExtra("playposition"));
		assertEquals(1, resume.getIntExtra("targetposition", -1));
		launch("Movies");
		tap("sunrise_walk.mp4"); // a later tap follows the play-mode setting again
		assertNull(started().getStringExtra("playposition"));

		launch("Movies");
		longPress("sunrise_walk.mp4");
		choose(R.string.context_play_another);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("file://" + path("Movies/sunrise_walk.mp4")), view.getData());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void longPressMenuSharesShowsMediaInfoAndOffersTheBookmarkTags() {
		launch("Movies");
		longPress("blue_sky.mp4");
		// Share sends one file as EXTRA_STREAM with ACTION_SEND.
		choose(R.string.context_share);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file://" + path("Movies/blue_sky.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress("blue_sky.mp4");
		// The media info dialog shows the name, the length and the parent folder.
		choose(R.string.media_info);
		assertEquals("blue_sky.mp4", ((TextView) dialog().findViewById(R.id.media_display_name)).getText().toString());
		assertEquals("00:05", ((TextView) dialog().findViewById(R.id.media_duration)).getText().toString());
		assertEquals(path("Movies"), ((TextView) dialog().findViewById(R.id.media_dirpath)).getText().toString());

		longPress("blue_sky.mp4");
		// Adding a bookmark opens the tag selection dialog.
		choose(R.string.context_bookmark_add);
		assertEquals(list.getString(R.string.tag_sel), ((TextView) dialog().findViewById(R.id.custom_dialog_title)).getText().toString());
	}

	@Test
	public void longPressMenuInEditModeRenamesAndDeletesFilesWithTheirHistoryAndBookmarks() {
		// prefskey_fileedit adds rename and delete for files to the long-press menu.
		settings().edit().putBoolean("prefskey_fileedit", true).commit();
		launch("Movies");
		// History and bookmark rows for the file are seeded so the test can check that rename and
		// delete carry over to the database.
		ContentValues row = new ContentValues();
		row.put("path", path("Movies/blue_sky.mp4"));
		row.put("playtime", "00:05");
		AstiMediaPlayerList.db.insert("history", null, row);
		row.put("tag", "fav");
		row.remove("timestamp");
		AstiMediaPlayerList.db.insert("bookmark", null, row);
		tap(R.id.sub_explorer_edit);
		longPress("blue_sky.mp4");
		// Renaming moves the file on disk and rewrites the path in both tables, leaving one row in
		// each under the new name.
		choose(R.string.context_file_rename);
		((EditText) dialog().findViewById(R.id.editText1)).setText("sky.mp4");
		press(R.id.custom_dialog_ok);
		assertFalse(new File(path("Movies/blue_sky.mp4")).exists());
		assertTrue(new File(path("Movies/sky.mp4")).exists());
		assertEquals("[sky.mp4, sunrise_walk.mp4]", names().toString());
		assertEquals(1, count("select count(*) from history where path = ?", path("Movies/sky.mp4")));
		assertEquals(1, count("select count(*) from bookmark where path = ?", path("Movies/sky.mp4")));

		longPress("sky.mp4");
		// Deleting removes the file together with its history and bookmark rows.
		choose(R.string.file_delete);
		press(R.id.custom_dialog_ok);
		assertFalse(new File(path("Movies/sky.mp4")).exists());
		assertEquals("[sunrise_walk.mp4]", names().toString());
		assertEquals(0, count("select count(*) from history"));
		assertEquals(0, count("select count(*) from bookmark"));
	}

	@Test
	public void longPressMenuOnAFolderRenamesAndDeletesItInEditModeOnly() {
		new File(path("Movies/clips")).mkdir();
		launch("Movies");
		// Outside edit mode a folder gets no menu entries.
		longPress("clips");
		assertTrue(entries().isEmpty());
		// In edit mode a folder gets exactly rename and delete, even though prefskey_fileedit is
		// not set here.
		tap(R.id.sub_explorer_edit);
		longPress("clips");
		assertEquals("[" + list.getString(R.string.context_folder_rename) + ", "
				+ list.getString(R.string.context_folder_delete) + "]", entries().toString());
		choose(R.string.context_folder_rename);
		((EditText) dialog().findViewById(R.id.editText1)).setText("shorts");
		press(R.id.custom_dialog_ok);
		assertTrue(new File(path("Movies/shorts")).isDirectory());
		File inside = new File(path("Movies/shorts/keep"));
		// The new folder is given a child so that deleting it fails and shows the failure toast.
		inside.mkdir();
		longPress("shorts");
		choose(R.string.context_folder_delete);
		press(R.id.custom_dialog_ok);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.common_folder_delete_fail)));
		// Once it is empty, the same delete removes it.
		inside.delete();
		longPress("shorts");
		choose(R.string.context_folder_delete);
		press(R.id.custom_dialog_ok);
		assertFalse(new File(path("Movies/shorts")).exists());
		assertEquals("[blue_sky.mp4, sunrise_walk.mp4]", names().toString());
	}

	@Test
	public void editModeBottomMenuChecksAllSharesAndDeletesTheCheckedFiles() {
		settings().edit().putBoolean("prefskey_fileedit", true).commit();
		launch("Movies");
		tap(R.id.sub_explorer_edit);
		// Edit mode shows the bottom menu and a check box on each row.
		assertEquals(View.VISIBLE, list.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, row("blue_sky.mp4").findViewById(R.id.check).getVisibility());
		// Check-all checks every file, and share then sends every checked file with
		// ACTION_SEND_MULTIPLE, in list order.
		tap(R.id.menu_allcheck);
		assertTrue(((CheckBox) row("sunrise_walk.mp4").findViewById(R.id.check)).isChecked());
		tap(R.id.menu_share);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("[file://" + path("Movies/blue_sky.mp4") + ", file://" + path("Movies/sunrise_walk.mp4") + "]",
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		// A second check-all unchecks everything; in edit mode a tap on a row toggles its check
		// box instead of starting the player.
		tap(R.id.menu_allcheck);
		tap("blue_sky.mp4"); // checks the row instead of playing it
		assertNull(started());
		// Delete removes only the checked file, blue_sky.mp4.
		tap(R.id.menu_delete);
		press(R.id.custom_dialog_ok);
		assertFalse(new File(path("Movies/blue_sky.mp4")).exists());
		assertTrue(new File(path("Movies/sunrise_walk.mp4")).exists());
		assertEquals("[sunrise_walk.mp4]", names().toString());
		// with the files below the first screen, the second press still unchecks them
		for (int i = 0; i < 8; i++) {
			new File(path("Movies/f" + i)).mkdir();
		}
		launch("Movies");
		tap(R.id.sub_explorer_edit);
		tap(R.id.menu_allcheck);
		// Check-all checks only the one file and none of the eight folders, and the second press
		// clears it even though that row is not laid out.
		assertEquals(1, ((ExplorerListAdapter) rows().getAdapter()).getCheckedItemIndexes().size());
		tap(R.id.menu_allcheck);
		assertTrue(((ExplorerListAdapter) rows().getAdapter()).getCheckedItemIndexes().isEmpty());
	}

	/** A file whose thumbnail is still to come (the history listed it while it was gone) is checked like the others. */
	@Test
	public void aFileWaitingForItsThumbnailIsCheckedAndShared() throws Exception {
		settings().edit().putBoolean("prefskey_fileedit", true).commit();
		launch("Movies");
		ContentValues row = new ContentValues();
		// History row for a file that does not exist yet.
		row.put("path", path("Movies/back.mp4"));
		row.put("playtime", "00:05");
		row.put("timestamp", "20240101000000");
		AstiMediaPlayerList.db.insert("history", null, row);
		// text4 is the fourth tab, which lists this history row.
		tap(R.id.text4);
		Thread.sleep(300); // the thumbnail task has passed over the missing file
		// The file appears only after the wait, so its thumbnail is still to come.
		copy("Movies/blue_sky.mp4", "Movies/back.mp4");
		tap(R.id.text1);
		tap(R.id.sub_explorer_up);
		// Going up and back into Movies rereads the folder, so back.mp4 is listed.
		tap("Movies");
		tap(R.id.sub_explorer_edit);
		((CheckBox) row("back.mp4").findViewById(R.id.check)).performClick();
		tap(R.id.menu_share);
		assertEquals("[file://" + path("Movies/back.mp4") + "]", started().getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
	}

	/** The thumbnail task ends when the list pauses, and a new one makes the thumbnails once it resumes. */
	@Test
	public void thumbnailTaskEndsOnPauseAndANewOneRunsOnResume() throws Exception {
		launch("Movies");
		// The thumbnail task is read from CommonAdapter's static field "task" through reflection.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getStaticField(CommonAdapter.class, "task");
		ctl.pause();
		// Waits until pausing has moved the task to FINISHED.
		Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		ctl.resume();
		copy("Movies/blue_sky.mp4", "Movies/added.mp4");
		Host.describe(root);
		// Reopening Movies lists added.mp4, and its icon shows once the task started after resume
		// has made the thumbnail.
		tap(R.id.sub_explorer_up);
		tap("Movies");
		ImageView icon = (ImageView) row("added.mp4").findViewById(R.id.icon);
		Host.await(() -> icon.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, icon.getVisibility());
	}

	@Test
	public void backLeavesEditModeGoesUpAndAsksToExitAtTheRoot() {
		launch("Movies");
		tap(R.id.sub_explorer_edit);
		// The first back leaves edit mode: the menu is hidden and the folder stays the same.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, list.findViewById(R.id.menu).getVisibility());
		assertEquals(path("Movies"), title());
		// The next back goes up to the parent folder.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(path(""), title());
		// At the root, back asks whether to exit.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(list.getString(R.string.exit_message),
				((TextView) dialog().findViewById(R.id.custom_dialog_text)).getText().toString());
		press(R.id.custom_dialog_ok);
		assertTrue(list.isFinishing());
		// Confirming finishes the activity with result code 9.
		assertEquals(9, shadowOf(list).getResultCode());
	}

	@Test
	public void withoutMountedStorageTheScreenSaysSoAndFinishes() {
		// With external storage removed, the list shows an exit message instead of the explorer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity a = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup().get();
		idle();
		assertEquals(a.getString(R.string.exit_unavailable),
				((TextView) dialog().findViewById(R.id.custom_dialog_text)).getText().toString());
		// Back does not dismiss this dialog; only OK closes it, and that finishes the activity.
		dialog().onBackPressed();
		assertTrue(dialog().isShowing());
		press(R.id.custom_dialog_ok);
		assertTrue(a.isFinishing());
	}

	// ---- rules ----

	@Test
	public void fileFilterShowsVisibleFoldersAndVideosAndNomediaHidesFilesUnlessSet() throws Exception {
		// The extension check ignores case, so LOUD.AVI is listed.
		copy("Movies/blue_sky.mp4", "Movies/LOUD.AVI");
		// Names starting with a dot are hidden, whether file (.secret.mp4, .mp4) or folder
		// (.thumbs); notes.txt is hidden because it is not a video.
		copy("Movies/blue_sky.mp4", "Movies/.secret.mp4");
		copy("Movies/blue_sky.mp4", "Movies/.mp4");
		Files.write(new File(path("Movies/notes.txt")).toPath(), new byte[1]);
		new File(path("Movies/.thumbs")).mkdir();
		launch("Movies");
		assertEquals("[blue_sky.mp4, LOUD.AVI, sunrise_walk.mp4]", names().toString());

		new File(path("Movies/.thumbs")).delete();
		// A .nomedia file hides the files in its folder, but subfolders stay listed.
		new File(path("Movies/.nomedia")).createNewFile();
		new File(path("Movies/sub")).mkdir();
		launch("Movies");
		assertEquals("[sub]", names().toString());
		// prefskey_explorer_nomedia shows those files again, still after the folders.
		settings().edit().putBoolean("prefskey_explorer_nomedia", true).commit();
		launch("Movies");
		assertEquals("[sub, blue_sky.mp4, LOUD.AVI, sunrise_walk.mp4]", names().toString());
	}

	@Test
	public void foldersComeFirstThenFilesEachByNameIgnoringCase() throws Exception {
		new File(path("Movies/zoo")).mkdir();
		new File(path("Movies/Alpha")).mkdir();
		copy("Movies/blue_sky.mp4", "Movies/A.mp4");
		copy("Movies/blue_sky.mp4", "Movies/Zed.mp4");
		launch("Movies");
		// Folders come before files, and each group is sorted by name ignoring case: zoo follows
		// Alpha, and Zed follows sunrise_walk.mp4.
		assertEquals("[Alpha, zoo, A.mp4, blue_sky.mp4, sunrise_walk.mp4, Zed.mp4]", names().toString());
	}

	@Test
	public void fileEditSettingGatesRenameAndDeleteAndTheOldDeleteSettingOpensIt() {
		// With prefskey_fileedit unset, edit mode still opens, but a file's menu has no rename or
		// delete.
		launch("Movies");
		tap(R.id.sub_explorer_edit);
		longPress("blue_sky.mp4");
		assertFalse(entries().contains(list.getString(R.string.context_file_rename)));
		assertFalse(entries().contains(list.getString(R.string.file_delete)));
		dialog().dismiss();
		((CheckBox) row("blue_sky.mp4").findViewById(R.id.check)).setChecked(true);
		// The delete button then only shows the cant_delete_file toast, and the file stays.
		tap(R.id.menu_delete);
		assertEquals(list.getString(R.string.cant_delete_file), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path("Movies/blue_sky.mp4")).exists());

		// The older prefskey_filedelete setting is carried over at launch: fileedit becomes true
		// and filedelete becomes false.
		settings().edit().putBoolean("prefskey_filedelete", true).commit();
		launch("Movies");
		assertTrue(settings().getBoolean("prefskey_fileedit", false));
		assertFalse(settings().getBoolean("prefskey_filedelete", true));
		tap(R.id.sub_explorer_edit);
		longPress("blue_sky.mp4");
		assertTrue(entries().contains(list.getString(R.string.file_delete)));
	}

	@Test
	public void openingAFolderUpdatesItsHistoryRowAndKeepsTheNewestThousand() {
		launch("");
		ContentValues old = new ContentValues();
		// Seeds 999 rows with timestamps "2000" plus i padded to 10 digits, e.g. i = 1 gives
		// "20000000000001".
		for (int i = 0; i < 999; i++) {
			old.put("path", "/old/" + i);
			old.put("timestamp", String.format("2000%010d", i));
			AstiMediaPlayerList.db.insert("explorer_history", null, old);
		}
		old.put("path", path("Movies"));
		// Movies gets the oldest timestamp, 1999, which brings the table to exactly 1000 rows.
		old.put("timestamp", "19990101000000");
		AstiMediaPlayerList.db.insert("explorer_history", null, old);
		// Opening Movies updates its existing row rather than adding one, so there are still 1000
		// rows.
		tap("Movies"); // its row becomes the newest: still 1000 rows
		tap(R.id.sub_explorer_up);
		// Download adds row 1001, and the oldest row is trimmed; Movies is newest now, so /old/0
		// goes.
		tap("Download"); // one row too many: the oldest goes
		assertEquals(1000, count("select count(*) from explorer_history"));
		// Its new timestamp compares greater than '2001' as a string, which puts it above every
		// seeded value.
		assertEquals(1, count("select count(*) from explorer_history where path = ? and timestamp > '2001'", path("Movies")));
		assertEquals(0, count("select count(*) from explorer_history where path = '/old/0'"));
		assertEquals(1, count("select count(*) from explorer_history where path = '/old/1'"));
	}
}
