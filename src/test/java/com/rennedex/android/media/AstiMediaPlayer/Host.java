package com.rennedex.android.media.AstiMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import stub.media.MediaProviderStandIn;
import stub.youtube.YouTubeStandIn;

/**
 * The host's part of a run under Robolectric: mounted external storage holding the sample videos
 * of stubs/media, the media-provider stand-in, the YouTube stand-in server, and the media player told how long each file plays.
 */
public final class Host {

	private Host() {}

	/** Sets up the device and returns the external storage root. */
	public static File setUp() throws IOException {
		// a new device: the app's static database connection of an earlier test is not this one's
		if (AstiMediaPlayerList.db != null) {
			AstiMediaPlayerList.db.close();
		}
		AstiMediaPlayerList.db = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		copy(new File("stubs/media"), root);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(find(root, source)), 0));
		describe(root);
		Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
		YouTubeStandIn.start();
		return root;
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Lets the main looper run what falls due within the next second. */
	public static void idle() {
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	/** Waits up to 5 s for background work to make done() true, idling the main looper between looks. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The entries of the open context menu. */
	public static List<String> entries() {
		ListView menu = (ListView) dialog().findViewById(R.id.contextmenu);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			entries.add((String) menu.getAdapter().getItem(i));
		}
		return entries;
	}

	/** Taps the entry of the open context menu that reads label. */
	public static void choose(String label) {
		ListView menu = (ListView) dialog().findViewById(R.id.contextmenu);
		int at = entries().indexOf(label);
		menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, 0);
		idle();
	}

	/** Holds a finger on a button past the long-press time, then lifts it. */
	public static void hold(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** Long-presses a shown row of a list. */
	public static void longPress(AdapterView<?> view, View row) {
		int position = view.getPositionForView(row);
		view.getOnItemLongClickListener().onItemLongClick(view, row, position, view.getItemIdAtPosition(position));
		idle();
	}

	/** Tells the metadata retriever the length, size and middle frame (where thumbnails are taken) of every video under dir. */
	public static void describe(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				describe(f);
			} else if (f.getName().endsWith(".mp4")) {
				String path = f.getPath();
				ShadowMediaMetadataRetriever.addMetadata(path,
						MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationOf(f)));
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
				Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				frame.eraseColor(0xff336699);
				ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), durationOf(f) * 1000L / 2, frame);
			}
		}
	}

	/** The file under dir that a media player's data source names, or null. */
	private static File find(File dir, DataSource source) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].isDirectory() ? find(files[i], source)
					: DataSource.toDataSource(files[i].getPath()).equals(source) ? files[i] : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Reads the play time of an mp4 from its movie header (mvhd), in ms; 0 when it has none. */
	public static int durationOf(File f) {
		try {
			if (f == null) {
				return 0;
			}
			byte[] b = Files.readAllBytes(f.toPath());
			for (int i = 4; i + 32 < b.length; i++) {
				if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
					boolean v1 = b[i + 4] == 1;
					int at = i + 8 + (v1 ? 16 : 8);
					long scale = readInt(b, at);
					long length = v1 ? (readInt(b, at + 4) << 32) | readInt(b, at + 8) : readInt(b, at + 4);
					return (int) (length * 1000 / scale);
				}
			}
		} catch (IOException e) {
			// no such file: no length
		}
		return 0;
	}

	private static long readInt(byte[] b, int at) {
		return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
