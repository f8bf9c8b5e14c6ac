/*
 * Drives the AstiMediaPlayer activity and its background service under Robolectric in landscape.
 * The activity is started with the intent a gallery tap in the list produces, or with the download
 * action intent. start() builds the activity and then plays the decoder's part through prepared(),
 * so playback begins. Controller views sit in windows of their own and are looked up through the
 * shadow window manager. Resume points and A-B ranges live in the app's SharedPreferences file
 * keyed by path, and settings live in the default preferences. Player statics are reset before
 * each test, and A-B repeat is turned off after it.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

/** The player, started as the list and the download notification start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerTest {

	/**
	 * The Robolectric application, used for preferences, system services and the record of started
	 * services and activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** the gallery's files, in the order the tapped list sends them */
	private String[] paths;

	@Before
	public void setUp() throws Exception {
		// Host.setUp replaces the storage, the sample files, the media shadows and the database
		// connection before the statics below are reset.
		Host.setUp();
		// the app's statics live as long as the test run: start each test as a fresh process would
		PlayerState.isBackgroundMode = PlayerState.screenLock = PlayerState.nowService = PlayerState.wait = false;
		PlayerState.brightness = 100;
		// Zoom starts in FIX mode and gestures start off, so every test sees the same video box
		// and touch handling until it changes them.
		AstiMediaController.zoom_mode = AstiMediaController.FIX;
		AstiMediaController.gesture = false;
	}

	@After
	public void tearDown() {
		// A-B repeat is static on AsyncPlayerTask, so a range set in one test would otherwise
		// carry into the next.
		AsyncPlayerTask.abrepeatOff();
	}

	/** The intent the list sends when its first gallery row is tapped. */
	private Intent tapGallery() {
		// titles A to Z: blue_sky.mp4 (5 s), city_night.mp4, sunrise_walk.mp4
		setting(R.string.prefskey_gallery_sort1, "1");
		// The real list activity builds the intent, so the playlist order and extras are exactly
		// what a tap sends.
		AstiMediaPlayerList list = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup().get();
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		// Idling lets the gallery lay out its rows before row 0 is tapped.
		ShadowLooper.idleMainLooper();
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// the player shuffles the very array it is given (no parcel here): keep the list's order
		paths = intent.getStringArrayExtra("playlist").clone();
		// paths is filled only here, so a test must call this before reading it.
		return intent;
	}

	private ActivityController<AstiMediaPlayer> start(Intent intent) {
		// setup() runs create, start and resume. prepared() then fires the prepared callback by
		// hand, so the player starts.
		ActivityController<AstiMediaPlayer> c = Robolectric.buildActivity(AstiMediaPlayer.class, intent).setup();
		prepared(c.get());
		return c;
	}

	/** The decoder's part: the video is ready and has the file's length. */
	private static void prepared(AstiMediaPlayer p) {
		AstiVideoView v = video(p);
		// The shadow view has no decoder, so its duration is set from the mp4's movie header
		// through Host.durationOf before onPrepared reports the video ready.
		shadowOf(v).setDuration(Host.durationOf(new File(shadowOf(v).getVideoPath())));
		shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
		// Idling runs what the player posted from onPrepared before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private static AstiVideoView video(AstiMediaPlayer p) {
		return (AstiVideoView) p.findViewById(R.id.video);
	}

	private static String playing(AstiMediaPlayer p) {
		return shadowOf(video(p)).getVideoPath();
	}

	private static void touch(View v, int action, float x) {
		// One event at (x, 10) with down and event time 0, then an idle, so posted handlers have
		// run.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1);
		touch(v, MotionEvent.ACTION_UP, 1);
	}

	/** Touches the video, which shows the controller, and returns its view of that id. */
	private static View controller(AstiMediaPlayer p, int id) {
		// A down at x 200 on the decor view shows the controller before the lookup.
		touch(p.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 200);
		return find(p, id);
	}

	/** The controller's view of that id, as it is. */
	private static View find(AstiMediaPlayer p, int id) {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(p.getWindowManager())).getViews();
		// Controller, menu and lock views are shown through the window manager outside the
		// activity's own tree. Every added window is searched, newest first, so the latest window
		// holding the id wins.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no controller view " + id);
	}

	private static String text(AstiMediaPlayer p, int id) {
		// text() goes through controller(), so reading a text also touches the screen.
		return ((TextView) controller(p, id)).getText().toString();
	}

	private static String name(String path) {
		return new File(path).getName();
	}

	private SharedPreferences resumePoints() {
		// Ints in the Globals.SHARED_PREF file, keyed by file path, plus "a:" and "b:" keys for
		// the A-B range.
		return app.getSharedPreferences(Globals.SHARED_PREF, Context.MODE_PRIVATE);
	}

	private void setting(int key, String value) {
		// Keys are string resources, resolved to the preference names the app reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	@Test
	public void galleryTapPlaysTheVideoWithTitleTimePlayPauseSeekAndSkips() {
		// Fast-forward and rewind are set in seconds: from the middle, ffwd adds 1000 ms, then rew
		// takes 2000 ms away.
		setting(R.string.prefskey_ffwd_time, "1");
		setting(R.string.prefskey_rew_time, "2");
		AstiMediaPlayer p = start(tapGallery()).get();
		AstiVideoView v = video(p);
		int length = v.getDuration();
		assertEquals(paths[0], playing(p));
		assertTrue(v.isPlaying());
		assertEquals(name(paths[0]), text(p, R.id.media_controller_title));
		// "00:05" is the 5 s length of blue_sky.mp4, read from its header.
		assertEquals("00:05", text(p, R.id.time));

		tap(controller(p, R.id.pause));
		assertFalse(v.isPlaying());
		tap(controller(p, R.id.pause));
		assertTrue(v.isPlaying());

		SeekBar bar = (SeekBar) controller(p, R.id.mediacontroller_progress);
		// Progress 500 moves to half the length, so the bar runs to 1000. For 5000 ms that is 2500
		// ms, shown as "00:02" with the seconds cut down.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		assertEquals(length / 2, v.getCurrentPosition());
		assertEquals("00:02", text(p, R.id.time_current));
		tap(controller(p, R.id.ffwd));
		// 2500 + 1000 = 3500 after ffwd, and 3500 - 2000 = 1500 after rew, which is length / 2 -
		// 1000.
		assertEquals(length / 2 + 1000, v.getCurrentPosition());
		tap(controller(p, R.id.rew));
		assertEquals(length / 2 - 1000, v.getCurrentPosition());
	}

	@Test
	public void downloadNotificationPlaysTheDownloadedFile() throws Exception {
		String file = new File(android.os.Environment.getExternalStorageDirectory(), "Download/city_night.mp4").getPath();
		// The download notification's intent carries the ACTION_VIDEO_PLAY action and the file
		// path in the "fn" extra.
		Intent download = new Intent(app, AstiMediaPlayer.class).setAction("ACTION_VIDEO_PLAY").putExtra("fn", file);
		AstiMediaPlayer p = start(download).get();
		assertEquals(file, playing(p));
		assertEquals("city_night.mp4", text(p, R.id.media_controller_title));

		// over an open player: single-top, so the same player takes the file as its new list
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(new ComponentName(app, AstiMediaPlayer.class), 0).launchMode);
		// A second player is started from a gallery tap, and that same activity then receives the
		// download intent below.
		ActivityController<AstiMediaPlayer> c = start(tapGallery());
		// Moving off 0 lets the switch store a visible resume point for the old file.
		video(c.get()).seekTo(2000);
		// the platform pauses the player before it hands it the new intent
		c.pause().newIntent(download).resume();
		// The new file needs its own prepared callback before playing.
		prepared(c.get());
		assertEquals(file, playing(c.get()));
		// The old file's position of 2000 was stored when the player switched lists.
		assertEquals(2000, resumePoints().getInt(paths[0], 0));
		ListView list = (ListView) controller(c.get(), R.id.playlistview);
		// The new list holds the downloaded file alone.
		assertEquals(1, list.getCount());
		assertEquals(file, list.getAdapter().getItem(0));
	}

	@Test
	public void playlistNextPreviousAndTheInPlayerListWithThumbnails() throws Exception {
		AstiMediaPlayer p = start(tapGallery()).get();
		// next and prev move one step through the playlist in the list's order.
		tap(controller(p, R.id.next));
		assertEquals(paths[1], playing(p));
		tap(controller(p, R.id.prev));
		assertEquals(paths[0], playing(p));

		// Resume points are stored before the in-player list is built, so its rows can use them.
		resumePoints().edit().putInt(paths[2], 1200).putInt(paths[1], 900).commit();
		ListView list = (ListView) controller(p, R.id.playlistview);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(2, null, list);
		// Thumbnails load in the background. The loop waits up to 5 s, 50 ms at a time, idling so
		// the result can reach the row.
		for (int i = 0; i < 100 && row.findViewById(R.id.playlist_thumbnail).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, row.findViewById(R.id.playlist_thumbnail).getVisibility());
		// A long press plays that row's file from its stored resume point, 1200.
		row.performLongClick();
		assertEquals(paths[2], playing(p));
		assertEquals(1200, video(p).getCurrentPosition());
		// A plain click plays from the start, although 900 is stored for that file.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(paths[1], playing(p));
		assertEquals(0, video(p).getCurrentPosition());
	}

	@Test
	public void repeatAndShuffleButtonsAreSavedToTheSettings() {
		// The repeat mode starts at 4, the last mode endOfFilePlaysWhatTheRepeatModeSays uses.
		setting(R.string.prefskey_play_after, "4");
		AstiMediaPlayer p = start(tapGallery()).get();
		// One repeat tap moves mode 4 to 1, and the shuffle tap turns shuffle on. Both are written
		// to the default preferences.
		tap(controller(p, R.id.repeat));
		tap(controller(p, R.id.shuffle));
		// the faded-out notice stays hidden when the controller shows again
		Host.idle();
		assertEquals(View.GONE, controller(p, R.id.media_controller_notice_base).getVisibility());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("1", settings.getString(app.getString(R.string.prefskey_play_after), null));
		assertTrue(settings.getBoolean(app.getString(R.string.prefskey_playlist_shuffle), false));
	}

	@Test
	public void shuffleKeepsTheCurrentFileFirstAndAllFiles() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefskey_playlist_shuffle), true).commit();
		// targetposition 2 starts on the third file of the gallery order.
		Intent intent = tapGallery().putExtra("targetposition", 2);
		AstiMediaPlayer p = start(intent).get();
		assertEquals(paths[2], playing(p));
		String[] order = new String[paths.length];
		for (int i = 0; i < order.length; i++) {
			// pAdapter is the controller's static playlist adapter, read here in its shuffled
			// order.
			order[i] = (String) AstiMediaController.pAdapter.getItem(i);
		}
		assertEquals(paths[2], order[0]);
		// order is as long as paths, so equal sets mean it reorders the same files with none lost
		// or doubled.
		assertEquals(new HashSet<String>(Arrays.asList(paths)), new HashSet<String>(Arrays.asList(order)));
	}

	@Test
	public void endOfFilePlaysWhatTheRepeatModeSays() {
		// mode, start index, then the index played next (-1: the player stops and closes)
		int[][] cases = { { 1, 0, 1 }, { 1, 2, -1 }, { 2, 0, -1 }, { 3, 1, 1 }, { 4, 2, 0 } };
		Intent intent = tapGallery();
		for (int[] c : cases) {
			setting(R.string.prefskey_play_after, String.valueOf(c[0]));
			// A copy per case leaves the base intent from tapGallery as it was.
			AstiMediaPlayer p = start(new Intent(intent).putExtra("targetposition", c[1])).get();
			// Moving off 0 makes the later check that the next file starts at 0 meaningful.
			video(p).seekTo(1000);
			shadowOf(video(p)).getOnCompletionListener().onCompletion(null);
			String at = "mode " + c[0] + " at " + c[1];
			// Finishing is how a stop shows, so it must hold exactly when the expected index is
			// -1.
			assertEquals(at, c[2] < 0, p.isFinishing());
			if (c[2] >= 0) {
				assertEquals(at, paths[c[2]], playing(p));
				assertEquals(at, 0, video(p).getCurrentPosition());
			}
			// Each case's player is finished before the next case starts its own.
			p.finish();
		}
	}

	@Test
	public void leavingStoresTheResumePointAndABRangeAndPlayresumeRestoresThem() {
		// playresume asks the player to start at the stored resume point.
		Intent intent = tapGallery().putExtra("playposition", "playresume");
		ActivityController<AstiMediaPlayer> c = start(intent);
		video(c.get()).seekTo(1500);
		// Leaving through destroy stores position 1500 under the file's path.
		c.pause().stop().destroy();
		assertEquals(1500, resumePoints().getInt(paths[0], 0));

		c = start(intent);
		AstiMediaPlayer p = c.get();
		assertEquals(1500, video(p).getCurrentPosition());
		video(p).seekTo(1000);
		// The first abrepeat tap takes A at 1000, and the second takes B at 2000.
		tap(controller(p, R.id.abrepeat));
		video(p).seekTo(2000);
		tap(controller(p, R.id.abrepeat));
		c.pause().stop().destroy();
		// With a range set, the resume point is stored as -1, and the range is stored under the
		// "a:" and "b:" keys.
		assertEquals(-1, resumePoints().getInt(paths[0], 0));
		assertEquals(1000, resumePoints().getInt("a:" + paths[0], 0));
		assertEquals(2000, resumePoints().getInt("b:" + paths[0], 0));

		// Clearing the range in memory means the third start can only get it back from the stored
		// keys.
		AsyncPlayerTask.abrepeatOff();
		p = start(intent).get();
		assertTrue(AstiMediaController.getPlayerTask().repeatNow());
		assertEquals(1000, AstiMediaController.getPlayerTask().getA());
		assertEquals(2000, AstiMediaController.getPlayerTask().getB());
		// The range is shown as minutes, seconds and milliseconds for A and B.
		assertEquals("00:01.000 - 00:02.000", text(p, R.id.media_controller_abrepeat_info));
	}

	@Test
	public void playModeDecidesWhereAPlainTapStarts() {
		Intent intent = tapGallery();
		resumePoints().edit().putInt(paths[0], 1500).commit();
		// Play mode "2" ignores the stored point, "1" resumes from it, and "3" asks first.
		setting(R.string.prefskey_play_mode, "2");
		assertEquals(0, video(start(intent).get()).getCurrentPosition());
		setting(R.string.prefskey_play_mode, "1");
		assertEquals(1500, video(start(intent).get()).getCurrentPosition());
		setting(R.string.prefskey_play_mode, "3");
		// turned while asked: the resume point stays and the new screen asks again
		ActivityController<AstiMediaPlayer> c = Robolectric.buildActivity(AstiMediaPlayer.class, intent).setup();
		Configuration port = new Configuration(c.get().getResources().getConfiguration());
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The configuration change recreates the activity, so c.get() afterwards returns the new
		// one.
		c.configurationChange(port);
		assertEquals(1500, resumePoints().getInt(paths[0], 0));
		AstiMediaPlayer p = c.get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(app.getString(R.string.player_continue_confirm), ((TextView) ask.findViewById(R.id.custom_dialog_text)).getText().toString());
		// Confirming resumes at 1500 and plays.
		ask.findViewById(R.id.custom_dialog_ok).performClick();
		assertEquals(1500, video(p).getCurrentPosition());
		assertTrue(video(p).isPlaying());
	}

	@Test
	public void exitFromTheMenuStopsFinishesAndWritesTheHistoryRow() {
		// A history size of 1 keeps a single row.
		setting(R.string.prefskey_history_size, "1");
		AstiMediaPlayer p = start(tapGallery()).get();
		// A separate DBOpenHelper connection writes and reads the same history table the player
		// uses.
		SQLiteDatabase db = new DBOpenHelper(app).getWritableDatabase();
		// An older row for another file, which the trim to one row must remove.
		db.execSQL("insert into history (path, playtime, timestamp) values (?, '00:01', '20000101000000')", new Object[] { paths[1] });
		menuKey(p);
		find(p, R.id.media_controller_menu_exit).performClick();
		assertTrue(p.isFinishing());
		assertFalse(video(p).isPlaying());
		// history size 1: the older row is trimmed
		Cursor row = db.rawQuery("select playtime, timestamp, path from history", null);
		assertEquals(1, row.getCount());
		assertTrue(row.moveToFirst());
		assertEquals(paths[0], row.getString(2));
		assertEquals("00:05", row.getString(0));
		// Only the timestamp's shape is checked: 14 digits starting with "20".
		assertTrue(row.getString(1).matches("20\\d{12}"));
		row.close();
		db.close();
	}

	@Test
	public void gesturesChosenInTheMenuActOnTheVideo() {
		AstiMediaPlayer p = start(tapGallery()).get();
		menuKey(p);
		find(p, R.id.media_controller_menu_gesture).performClick();
		// gesture_check_all turns every gesture on, and the second Menu key closes the menu.
		find(p, R.id.gesture_check_all).performClick();
		menuKey(p);
		AstiVideoView v = video(p);
		// Sizes come from the video's parent, the area the touches below are placed in.
		int w = ((View) v.getParent()).getWidth();
		int h = ((View) v.getParent()).getHeight();
		View screen = p.getWindow().getDecorView();
		// A tap in the middle pauses.
		touch(screen, MotionEvent.ACTION_DOWN, w / 2);
		touch(screen, MotionEvent.ACTION_UP, w / 2);
		assertFalse(v.isPlaying());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
		// A drag across half the width seeks by half the length. For 5000 ms, (w - w/2) / w * 5000
		// = 2500 ms, shown as "00:02", and the seek view is up during the drag.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, w, h / 2, 0));
		TextView target = (TextView) p.findViewById(R.id.topleft_seek_current);
		assertEquals(View.VISIBLE, p.findViewById(R.id.topleft_seek_base).getVisibility());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, w, h / 2, 0));
		assertEquals("00:02", target.getText().toString());
		assertEquals((int) ((w - w / 2) / (float) w * v.getDuration()), v.getCurrentPosition());
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at 2, and a drag from the bottom to the top at three quarters of the
		// width raises it to the stream maximum.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 3 / 4, h - 1, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, w * 3 / 4, 0, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, w * 3 / 4, 0, 0));
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 3 / 4, h / 2, 0));
		// A quick swipe from three quarters to one quarter of the width, within 100 ms, skips to
		// the next file.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, w / 4, h / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, w / 4, h / 2, 0));
		assertEquals(paths[1], playing(p));

		// two fingers down: shuffle on, the playing file first in the shown order
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 3, 10, 0));
		// The second finger goes down. The pointer index 1 is packed into the action's
		// pointer-index bits.
		screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w, 10));
		screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, w, h - 10));
		screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w, h - 10));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, w / 3, h - 10, 0));
		// The preview lists every file, with the one playing, paths[1], first.
		assertTrue(AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE);
		ViewGroup shown = (ViewGroup) p.findViewById(R.id.shuffle_preview_listparent);
		assertEquals(View.VISIBLE, p.findViewById(R.id.shuffle_preview).getVisibility());
		assertEquals(name(paths[1]), ((TextView) shown.getChildAt(0).findViewById(R.id.shuffle_preview_title)).getText().toString());
		assertEquals(paths.length, shown.getChildCount());
	}

	/** two fingers: the first at a third of the width, the second at x; both at y */
	private static MotionEvent fingers(int action, float x, float y) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			// The first finger sits at x / 3, so with x = w it stays at w / 3, where the
			// single-finger down began.
			at[i].x = i == 0 ? x / 3 : x;
			at[i].y = y;
		}
		// Two pointers, meta state 0, x and y precision 1, and no device, edge or source flags.
		return MotionEvent.obtain(0, 500, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomModesFitMoveAndFull() {
		Intent intent = tapGallery();
		AstiMediaPlayer p = start(intent).get();
		View canvas = (View) video(p).getParent();
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		ViewGroup.LayoutParams lp = video(p).getLayoutParams();
		// Before the video size is known, the box is 4:3 fitted to the height, so its width is h /
		// 0.75.
		assertEquals((int) (h / 0.75f), lp.width);
		assertEquals(h, lp.height);
		// a 16:9 video gets the wide box
		shadowOf(video(p)).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public int getVideoWidth() {
				return 1280;
			}

			@Override
			public int getVideoHeight() {
				return 720;
			}
		});
		// 1280x720 fills the width, and its height is w * 0.5625, 9/16 of it.
		assertEquals(w, lp.width);
		assertEquals((int) (w * 0.5625f), lp.height);
		// The first move tap lets a drag shift the video: a drag from x 100 to 130 moves its left
		// edge by 30 px.
		tap(controller(p, R.id.move));
		int left = video(p).getLeft();
		touch(p.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100);
		touch(p.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 130);
		assertEquals(left + 30, video(p).getLeft());
		// The second tap fits the 16:9 box to the height: its width is h / (w * 0.5625) * w, that
		// is, h * 16/9.
		tap(controller(p, R.id.move));
		assertEquals((int) (h / (w * 0.5625f) * w), video(p).getLayoutParams().width);
		assertEquals(h, video(p).getLayoutParams().height);
		// The third tap goes back to full width.
		tap(controller(p, R.id.move));
		assertEquals(w, video(p).getLayoutParams().width);

		// portrait 320x470: the 4:3 box fitted to the height would be wider, so it fits the width, centred
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
		lp = video(start(intent).get()).getLayoutParams();
		assertEquals(320, lp.width);
		assertEquals(240, lp.height);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) lp).leftMargin);
		// 470 / 0.75 is about 626, wider than 320, so the box is 320 by 240 (320 * 0.75), centred
		// with (470 - 240) / 2 = 115 above it.
		assertEquals(115, ((ViewGroup.MarginLayoutParams) lp).topMargin);
	}

	private static void menuKey(AstiMediaPlayer p) {
		// Each Menu key down toggles the player's menu.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void menuBrightnessVolumeAndScreenLock() {
		AstiMediaPlayer p = start(tapGallery()).get();
		menuKey(p);
		assertEquals(View.VISIBLE, find(p, R.id.media_controller_menu_base).getVisibility());
		SeekBar bright = (SeekBar) find(p, R.id.media_controller_menu_bright_ctl_seek);
		// A down on the bar comes first, as a finger on it would.
		touch(bright, MotionEvent.ACTION_DOWN, 0);
		shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 40, true);
		// Progress 40 becomes a window brightness of 0.4, progress over 100.
		assertEquals(0.4f, p.getWindow().getAttributes().screenBrightness, 0.001f);
		SeekBar volume = (SeekBar) find(p, R.id.media_controller_menu_volume_ctl_seek);
		shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
		// The down lands at the bar's current progress position before the progress is set to 3.
		touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() * volume.getProgress() / (float) volume.getMax());
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
		// Progress 3 sets the music stream volume to 3.
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		find(p, R.id.media_controller_menu_screen_lock).performClick();
		assertTrue(PlayerState.screenLock);
		// Menu closes the menu; locked, Menu again shows only the lock view
		menuKey(p);
		menuKey(p);
		assertEquals(View.VISIBLE, find(p, R.id.media_controller_locknotice_base).getVisibility());
		assertEquals(View.INVISIBLE, find(p, R.id.media_controller_menu_base).getVisibility());
		assertEquals(View.INVISIBLE, find(p, R.id.media_controller_base).getVisibility());
		SeekBar unlock = (SeekBar) find(p, R.id.mediacontroller_locknotice_progress);
		// Dragging the lock bar to its end and releasing it turns the lock off.
		unlock.setProgress(unlock.getMax());
		shadowOf(unlock).getOnSeekBarChangeListener().onStopTrackingTouch(unlock);
		assertFalse(PlayerState.screenLock);
	}

	@Test
	public void screenshotCaptureSaveAndShare() {
		AstiMediaPlayer p = start(tapGallery()).get();
		tap(controller(p, R.id.sshot));
		// the decoder's frame at 1 s
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(paths[0]), 1000000L,
				android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
		// The frame added above is keyed in microseconds, so 1000000 is the position of 1000 ms
		// that the video is moved to here.
		video(p).seekTo(1000);
		// One capture adds one image to the pool, labelled with its time.
		tap(controller(p, R.id.media_controller_screenshot_capture));
		ViewGroup pool = (ViewGroup) controller(p, R.id.media_controller_screenshot_imagepool);
		assertEquals(1, pool.getChildCount());
		assertEquals("00:01.000", ((TextView) pool.getChildAt(0).findViewById(R.id.capture_text)).getText().toString());
		tap(pool.getChildAt(0).findViewById(R.id.capture));
		tap(controller(p, R.id.media_controller_capture_save));
		File[] saved = new File(AstiMediaController.captureSavePath).listFiles();
		assertEquals(1, saved.length);
		// Saving the selected capture writes one file whose name starts with the video's name,
		// with ".mp4" changed to "_".
		assertTrue(saved[0].getName().startsWith(name(paths[0]).replace(".mp4", "_")));
		tap(controller(p, R.id.media_controller_capture_share));
		Intent share = shadowOf(p).getNextStartedActivity();
		// Sharing sends ACTION_SEND with the image as EXTRA_STREAM.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		// the save's notice is hidden once it has faded out
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, find(p, R.id.media_controller_screenshot_notice_base).getVisibility());
	}

	@Test
	public void helpAndGestureGuideFromTheMenu() {
		AstiMediaPlayer p = start(tapGallery()).get();
		menuKey(p);
		find(p, R.id.media_controller_menu_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		// The help dialog must have some text.
		assertTrue(((TextView) help.findViewById(R.id.custom_dialog_text)).getText().length() > 0);
		help.findViewById(R.id.custom_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		menuKey(p);
		find(p, R.id.gesture_button).performClick();
		Dialog guide = ShadowDialog.getLatestDialog();
		// The gesture guide's volume button shows the volume explanation.
		guide.findViewById(R.id.gesture_guide_volume).performClick();
		assertEquals(app.getString(R.string.gesture_guide_volume), ((TextView) guide.findViewById(R.id.gesture_guide_explain)).getText().toString());
	}

	@Test
	public void backgroundPlayHandsOffToTheServiceMovesOnAndComesBackAtItsPosition() throws Exception {
		// The timer threads alive beforehand, so only the ones started in this test are checked at
		// the end.
		Set<Thread> timersBefore = timers();
		ActivityController<AstiMediaPlayer> c = start(tapGallery());
		AstiMediaPlayer p = c.get();
		tap(controller(p, R.id.background));
		video(p).seekTo(1500);
		// With background play chosen, leaving the activity starts AstiMediaService, and its
		// intent is recorded.
		c.userLeaving().pause().stop();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AstiMediaService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built and
		// given the intent here.
		Robolectric.buildService(AstiMediaService.class, started).create().startCommand(0, 1);
		AstiVideoView bg = AstiMediaService.getVideoView();
		assertEquals(paths[0], shadowOf(bg).getVideoPath());
		shadowOf(bg).getOnPreparedListener().onPrepared(new MediaPlayer());
		// The service's view resumes at 1500, where the activity left off.
		assertEquals(1500, bg.getCurrentPosition());
		assertTrue(bg.isPlaying());

		// the file ends in background: the next one plays, the finished one is in the history
		shadowOf(bg).getOnCompletionListener().onCompletion(null);
		// The background player moved on to the second file.
		bg = AstiMediaService.getVideoView();
		assertEquals(paths[1], shadowOf(bg).getVideoPath());
		// The finished file got its history row while playing in the background.
		SQLiteDatabase db = new DBOpenHelper(app).getReadableDatabase();
		Cursor row = db.rawQuery("select path from history where path = ?", new String[] { paths[0] });
		assertEquals(1, row.getCount());
		row.close();
		db.close();

		shadowOf(bg).getOnPreparedListener().onPrepared(new MediaPlayer());
		bg.seekTo(2200);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent leads back to the player and is delivered through
		// newIntent, then restart.
		Intent back = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		c.newIntent(back).restart().start().resume();
		// The activity takes over at the service's file and position, clears nowService and
		// removes the notification.
		assertEquals(paths[1], playing(p));
		assertEquals(2200, video(p).getCurrentPosition());
		assertFalse(PlayerState.nowService);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// no timer of the two files is left running
		for (Thread t : timers()) {
			// Each timer thread started during the test gets 2 s to end.
			if (!timersBefore.contains(t)) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
		}
	}

	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The timer thread class is not public, so it is found by class name.
			if (t.getClass().getName().equals("java.util.TimerThread")) {
				timers.add(t);
			}
		}
		return timers;
	}

	@Test
	public void theSystemStoppingTheBackgroundServiceTakesItsOverlayAway() {
		ActivityController<AstiMediaPlayer> c = start(tapGallery());
		tap(controller(c.get(), R.id.background));
		c.userLeaving().pause().stop();
		ServiceController<AstiMediaService> s = Robolectric.buildService(AstiMediaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The background view's root is the overlay window that the service added.
		View overlay = AstiMediaService.getVideoView().getRootView();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(wm.getViews().contains(overlay));
		// Destroying the service, as the system stopping it would, removes the overlay.
		s.destroy();
		assertFalse(wm.getViews().contains(overlay));
	}

	@Test
	public void aControllerMadeFromALayoutOrWithTheFastForwardFlagFirstLoadsItsSettingsAndInflates() throws Exception {
		AstiMediaPlayer p = start(tapGallery()).get();
		for (int seconds = 6; seconds <= 7; seconds++) {
			// as the first controller of the process
			ReflectionHelpers.setStaticField(AstiMediaController.class, "mContext", null);
			// Clearing mContext above makes the next controller act as the first of the process,
			// which loads its settings. The display time is set in seconds and returned in ms.
			setting(R.string.prefskey_mediactl_disptime, String.valueOf(seconds));
			// 6 uses the layout constructor with no attributes, and 7 the constructor with the
			// fast-forward flag. Both must give seconds * 1000.
			AstiMediaController mc = seconds == 6 ? new AstiMediaController(p, (AttributeSet) null) : new AstiMediaController(p, true);
			assertEquals(seconds * 1000, mc.getControllerDisplayTime());
			mc.setWindowManager(p.getWindowManager());
			mc.setAnchorView(p.findViewById(R.id.mainlayout));
			// Once its window manager and anchor are set, the controller holds its inflated views,
			// the title among them.
			assertNotNull(mc.findViewById(R.id.media_controller_title));
		}
	}
}
