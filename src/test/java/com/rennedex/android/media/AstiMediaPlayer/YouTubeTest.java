/*
 * Exercises the YouTube tab of the list activity: search, paging, keyword history, related videos,
 * the row menu, downloads and links shared from other apps. setUp stores test values for the
 * download folder and history size, starts the list, and replaces the AsyncTask executor, so
 * background parts of tasks collect in held instead of running. It then taps the tab. Tests
 * release that work with answer, which runs held tasks in rounds and idles the main looper between
 * them, so UI updates and the tasks they start follow in order. History is seeded and read through
 * the activity's database.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rennedex.android.media.AstiMediaPlayer.Host.dialog;
import static com.rennedex.android.media.AstiMediaPlayer.Host.idle;
import static com.rennedex.android.media.AstiMediaPlayer.Host.text;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/** The YouTube tab against the stand-in service (stubs/stub/youtube, catalogue stubs/youtube/catalogue.tsv). */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

	private File root;
	private File dlDir;
	/**
	 * Kept so a test can destroy the activity; list is the same activity, reached directly.
	 */
	private ActivityController<AstiMediaPlayerList> ctl;
	private AstiMediaPlayerList list;
	/** The background parts of the tasks started, held until a test lets them run. */
	private final List<Runnable> held = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		root = Host.setUp();
		// Set as the download folder, so saved files are looked for here.
		dlDir = new File(root, "YouTubeDL");
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.prefskey_youtube_dldir), dlDir.getPath())
				.putString(app.getString(R.string.prefskey_youtube_history_size), "10").commit();
		ctl = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup();
		list = ctl.get();
		// With held::add as executor, execute() only queues the background runnable; tests can
		// then count running downloads and order answers against animations.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The click on text5 comes after the executor swap, so any task it starts is held too.
		list.findViewById(R.id.text5).performClick();
	}

	/**
	 * Lets the held tasks and those they start run: a fast answer comes before the 500 ms fades of
	 * the list end, a slow one after them. (Robolectric runs a fade that two views share only while
	 * the first view keeps it, so answers to fadeRelPlayList are given slowly.)
	 */
	private void answer(boolean fast) {
		while (!held.isEmpty()) {
			if (!fast) {
				idle();
			}
			// Each round copies and clears held before running, because a task may queue more work
			// into held; that work runs in the next round, and the loop ends only when a round
			// adds nothing.
			List<Runnable> now = new ArrayList<Runnable>(held);
			held.clear();
			now.forEach(Runnable::run);
			idle();
		}
	}

	private LinearLayout search(String keyword) {
		((EditText) list.findViewById(R.id.youtube_search_input)).setText(keyword);
		list.findViewById(R.id.search_button).performClick();
		// A fast answer, so results arrive before any fades of the list end.
		answer(true);
		return (LinearLayout) list.findViewById(R.id.playlist);
	}

	private static List<Object> tags(LinearLayout rows) {
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Tags identify rows: a video id for result rows, "nextview" for the next-page row.
			tags.add(rows.getChildAt(i).getTag());
		}
		return tags;
	}

	/** Taps a result row: its menu dialog. */
	private Dialog menu(String videoId) {
		list.findViewById(R.id.playlist).findViewWithTag(videoId).performClick();
		idle();
		return dialog();
	}

	private static void choose(Dialog dialog, int listId, int position) {
		ListView rows = (ListView) dialog.findViewById(listId);
		// The row view comes from the adapter, so the click handler gets a real row as it would on
		// a tap.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		idle();
	}

	/** The notification of the download task with this id (R.string.app_name: the task's private AddNumber). */
	private Notification notification(int taskId) {
		NotificationManager manager = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// Example: task 2 posts under R.string.app_name + 2.
		return shadowOf(manager).getNotification(R.string.app_name + taskId);
	}

	private String notice(int taskId) {
		return notification(taskId).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private List<String> history() {
		List<String> keywords = new ArrayList<String>();
		Cursor c = AstiMediaPlayerList.sqlQueryYouTubeHistory(list);
		while (c.moveToNext()) {
			// Column 1 holds the keyword, and the cursor gives newest first: after cats, train and
			// rain are stored and train is rerun, it reads train, rain, cats.
			keywords.add(c.getString(1));
		}
		c.close();
		return keywords;
	}

	/** Earlier searches, oldest first. */
	private static void remember(String... keywords) {
		// prepareDB sets up the static db before any insert.
		AstiMediaPlayerList.prepareDB(RuntimeEnvironment.getApplication());
		for (int i = 0; i < keywords.length; i++) {
			AstiMediaPlayerList.db.execSQL("insert into youtube_history (keyword, timestamp) values (?, ?)",
					new Object[] { keywords[i], "201101010000" + (10 + i) });
		}
	}

	@Test
	public void searchListsAPageAndScrollingToTheBottomLoadsTheNext() {
		LinearLayout rows = search("sample");
		// A page is 20 result rows plus the next-page row at index 20.
		assertEquals(21, rows.getChildCount());
		View first = rows.getChildAt(0);
		assertEquals("b4Rk7sEaW01", first.getTag());
		assertEquals("Sea waves at dusk", text(first, R.id.title));
		assertEquals("By: coastcam", text(first, R.id.author));
		assertEquals("Views: 15,234", text(first, R.id.viewcount));
		assertEquals("Length: 01:35", text(first, R.id.duration));
		assertEquals("nextview", rows.getChildAt(20).getTag());
		((ScrollView) rows.getParent()).scrollTo(0, rows.getHeight());
		answer(true);
		assertEquals(21, rows.getChildCount());
		assertEquals("reelSamp021", rows.getChildAt(20).getTag());
		// The searched keyword becomes the newest history entry.
		assertEquals("sample", history().get(0));
	}

	@Test
	public void historyDialogRerunsAKeywordDeletesCheckedOnesAndSelectsAll() {
		remember("cats", "train", "rain");
		// A long press on the search button opens the history dialog.
		list.findViewById(R.id.search_button).performLongClick();
		Dialog dialog = dialog();
		// The dialog lists rain, train, cats, newest first, so entry 1 reruns "train" and closes
		// the dialog.
		choose(dialog, R.id.youtubehistorylist, 1);
		answer(true);
		assertFalse(dialog.isShowing());
		assertEquals("train", ((EditText) list.findViewById(R.id.youtube_search_input)).getText().toString());
		assertEquals(List.of("c9Lm2TrAiN2"), tags((LinearLayout) list.findViewById(R.id.playlist)));
		// Rerunning a keyword moves it to the top rather than adding a copy.
		assertEquals(List.of("train", "rain", "cats"), history());

		list.findViewById(R.id.search_button).performLongClick();
		dialog = dialog();
		ListView keys = (ListView) dialog.findViewById(R.id.youtubehistorylist);
		// Checking rows 0 and 2 (train and cats) and pressing button2 deletes just those, leaving
		// rain.
		for (int i : new int[] { 0, 2 }) {
			((CheckBox) keys.getAdapter().getView(i, null, keys).findViewById(R.id.check)).setChecked(true);
		}
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(List.of("rain"), history());
		((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
		assertEquals(1, ((YouTubeHistoryCursorAdapter) keys.getAdapter()).getCheckedItemIndexes().size());
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(List.of(), history());
	}

	@Test
	public void longPressListsTheRelatedVideos() {
		LinearLayout rows = search("train");
		rows.getChildAt(0).performLongClick();
		// A slow answer lets the fades finish first; the chosen video becomes the relview header
		// tagged with its id, and the rows list its two related videos.
		answer(false);
		LinearLayout chosen = (LinearLayout) list.findViewById(R.id.relview);
		assertEquals("c9Lm2TrAiN2", chosen.getTag());
		assertEquals("Steam train crossing a bridge", text(chosen, R.id.title));
		assertEquals(List.of("b4Rk7sEaW01", "h8Yb4SpAcE7"), tags(rows));
	}

	@Test
	public void tapShowsPlayShareAndOneDownloadPerFormat() {
		search("cats");
		Dialog dialog = menu("d1Qx8CaTs03");
		ListView items = (ListView) dialog.findViewById(R.id.contextmenu);
		// Play and share come first, then one download per format; here three formats, the last
		// being the small flv.
		assertEquals(5, items.getCount());
		assertEquals("small video/x-flv", text(items.getAdapter().getView(4, null, items), R.id.context_item_sub));
		choose(dialog, R.id.contextmenu, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://m.youtube.com/watch?v=d1Qx8CaTs03", play.getDataString());
		choose(menu("d1Qx8CaTs03"), R.id.contextmenu, 1);
		// The share intent is wrapped in another intent under EXTRA_INTENT, and it carries the
		// desktop watch link while play uses the mobile one.
		Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.youtube.com/watch?v=d1Qx8CaTs03", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadSavesTheFormatIntoTheDownloadFolder() throws Exception {
		search("cats");
		// Entry 3 is the mp4 download; the file is named from the video title plus the format's
		// extension.
		choose(menu("d1Qx8CaTs03"), R.id.contextmenu, 3);
		File saved = new File(dlDir, "Two cats and a cardboard box.mp4");
		// Before the held task runs, the notification already reads as started and its content
		// intent carries the target path under "fn".
		assertEquals(list.getString(R.string.youtube_download_start), notice(0));
		assertEquals(saved.getPath(), shadowOf(notification(0).contentIntent).getSavedIntent().getStringExtra("fn"));
		answer(true);
		// The saved file must match the sample served for this format byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/youtube/sample.mp4")), Files.readAllBytes(saved.toPath()));
		assertTrue(notice(0).endsWith("download complete"));
		// The finished file is passed to the media scanner with its path and mime type.
		assertEquals(List.of(saved.getPath()), new ArrayList<String>(ShadowMediaScannerConnection.getSavedPaths()));
		assertEquals(List.of("video/mp4"), new ArrayList<String>(ShadowMediaScannerConnection.getSavedMimeTypes()));
		// closing the app stops only downloads still running
		ctl.destroy();
		assertTrue(notice(0).endsWith("download complete"));
	}

	@Test
	public void externalLinkOpensTheRelatedListOfItsVideo() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=c9Lm2TrAiN2&feature=share"));
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "See http://www.youtube.com/watch?v=c9Lm2TrAiN2");
		// Both a view intent with a watch link and shared text containing one open tab 4 on the
		// related list of that video; extra query parameters and surrounding words are ignored.
		for (Intent intent : new Intent[] { view, send }) {
			AstiMediaPlayerList boot = Robolectric.buildActivity(AstiMediaPlayerList.class, intent).setup().get();
			answer(false);
			assertEquals(4, AstiMediaPlayerList.currentTabIndex);
			assertEquals("c9Lm2TrAiN2", boot.findViewById(R.id.relview).getTag());
			assertEquals(List.of("b4Rk7sEaW01", "h8Yb4SpAcE7"), tags((LinearLayout) boot.findViewById(R.id.playlist)));
		}
	}

	@Test
	public void externalTextSearchesItsSubjectAndAnUnusableLinkFinishes() {
		// Shared text without a link is searched by its subject, not its body.
		Intent text = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "train").putExtra(Intent.EXTRA_TEXT, "a steam train");
		AstiMediaPlayerList boot = Robolectric.buildActivity(AstiMediaPlayerList.class, text).setup().get();
		answer(true);
		assertEquals(List.of("c9Lm2TrAiN2"), tags((LinearLayout) boot.findViewById(R.id.playlist)));
		Intent noId = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://www.youtube.com/watch?feature=share");
		// A link without v= and a VIEW intent with no data both make the activity finish during
		// create.
		for (Intent intent : new Intent[] { noId, new Intent(Intent.ACTION_VIEW) }) {
			assertTrue(Robolectric.buildActivity(AstiMediaPlayerList.class, intent).create().get().isFinishing());
		}
	}

	@Test
	public void feedParsingReadsRelatedLinkNextPageAndMissingStatistics() throws Exception {
		String entry = "<entry><title>One</title><link rel='http://gdata.youtube.com/schemas/2007/#video.related' href='http://r/1'/>"
				+ "<author><name>me</name></author><media:group><yt:duration seconds='5'/><yt:videoid>v1</yt:videoid></media:group></entry>";
		String head = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'><link rel='self' href='http://s/'/>";
		// Only a feed with a rel='next' link reports a next page, as the final check without one
		// shows.
		YouTubePlayList page = new YouTubePlayList(new ByteArrayInputStream((head + "<link rel='next' href='http://n/'/>" + entry + "</feed>").getBytes("UTF-8")));
		assertTrue(page.parseResult() && page.existsNext());
		YouTubePlayList.YouTubeItem item = page.getItem(0);
		// The related link comes from the #video.related rel, duration from the seconds attribute,
		// and the view count is "0" when the entry has no statistics.
		assertEquals(List.of("v1", "One", "me", "5", "http://r/1", "0"),
				List.of(item.getVideoId(), item.getTitle(), item.getAuthor(), item.getDuration(), item.getRelUrl(), item.getViewCount()));
		assertFalse(new YouTubePlayList(new ByteArrayInputStream((head + entry + "</feed>").getBytes("UTF-8"))).existsNext());
	}

	@Test
	public void atMostFiveDownloadsRunAtOnce() {
		search("cats");
		// Six requests for the same download: five background parts are held and the sixth gets
		// the wait toast.
		for (int i = 0; i < 6; i++) {
			choose(menu("d1Qx8CaTs03"), R.id.contextmenu, 3);
		}
		assertEquals(5, held.size());
		assertEquals(list.getString(R.string.youtube_download_wait), ShadowToast.getTextOfLatestToast());
		// Running one to its end frees a slot; after another request, five parts are held again,
		// never six.
		held.remove(0).run();
		idle();
		choose(menu("d1Qx8CaTs03"), R.id.contextmenu, 2);
		assertEquals(5, held.size());
		answer(true);
	}

	@Test
	public void aFailedOrStoppedDownloadLeavesNoFile() {
		// The 3gpp stream of reelSamp008 redirects to a file the service lacks.
		AsyncYouTubeDownloadTask missing = new AsyncYouTubeDownloadTask(list,
				"part8.3gpp\n\t.3gpp\n\thttp://www.youtube.com/videoplayback?id=reelSamp008&itag=17", dlDir.getPath(), "part 8");
		// The id sets the notification offset that notice(1) reads.
		missing.setId(1);
		missing.execute();
		answer(true);
		assertFalse(new File(dlDir, "part8.3gpp").exists());
		assertEquals(list.getString(R.string.youtube_download_fail), notice(1));

		AsyncYouTubeDownloadTask stopped = new AsyncYouTubeDownloadTask(list, "waves.mp4\n\t.mp4\n\thttp://www.youtube.com/videoplayback?id=b4Rk7sEaW01&itag=18", dlDir.getPath(), "waves");
		stopped.setId(2);
		stopped.execute();
		// Stopped before its background part runs: no file remains, the notice reads cancelled,
		// and nothing is sent to the scanner.
		stopped.stopTask();
		answer(true);
		assertFalse(new File(dlDir, "waves.mp4").exists());
		assertEquals(list.getString(R.string.youtube_download_cancel), notice(2));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void historyKeepsTheNewestKeywordsUpToTheSetting() {
		remember("old1", "old2", "old3", "old4", "old5", "old6", "old7", "old8", "old9", "old10");
		search("train");
		search("old5");
		// Ten stored keywords plus train makes 11; old5 is moved to the top rather than added, and
		// trimming to 10 drops only old1, leaving old5 and train newest, then old10 and old9.
		List<String> kept = history();
		assertEquals(10, kept.size());
		assertEquals(Set.of("old5", "train"), new HashSet<String>(kept.subList(0, 2)));
		assertEquals(List.of("old10", "old9"), kept.subList(2, 4));
		assertFalse(kept.contains("old1"));
		// a new process started by a shared text while storage is removed loads no settings: nothing is trimmed
		ReflectionHelpers.setStaticField(AstiMediaPlayerList.class, "PREF_YOUTUBE_HISTORY_SIZE", -1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(AstiMediaPlayerList.class, new Intent(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_SUBJECT, "river").putExtra(Intent.EXTRA_TEXT, "a river")).setup();
		// The shared text search still adds "river" without trimming, so the count goes from 10 to
		// 11.
		assertEquals(11, history().size());
	}
}
