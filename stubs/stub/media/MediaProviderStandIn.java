/*
 * Stand-in for the device's media provider (authority "media", android.provider.MediaStore),
 * which the Robolectric host does not have. It answers MediaStore.Video queries, updates and
 * deletes from the video files really present in external storage: each call first brings its
 * table in line with the files on disk, then runs the caller's selection and sort order as SQL.
 * Durations and sizes come from MediaMetadataRetriever and the file itself.
 * Registered by the start and the tests (Robolectric.setupContentProvider), not by the manifest.
 */
package stub.media;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

/**
 * Unlike the platform provider, a URI that names one row by id (such as video/media/5) is not
 * narrowed to that row: query, update and delete apply only the caller's selection, to the whole
 * table. Deleting a row leaves its file on disk, so the next video query's scan adds it back under
 * a new _id.
 */
public class MediaProviderStandIn extends ContentProvider {

	private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".3gp", ".3g2", ".m4v", ".flv", ".webm", ".mkv", ".avi", ".mov", ".wmv", ".mpg", ".mpeg", ".ts" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
				+ " _display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, date_added INTEGER,"
				+ " date_modified INTEGER, datetaken INTEGER, album TEXT, artist TEXT, bookmark INTEGER,"
				+ " category TEXT, description TEXT, resolution TEXT, tags TEXT, width INTEGER, height INTEGER)");
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " _display_name TEXT, datetaken INTEGER, mime_type TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().contains("images") ? "images" : "video";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (table(uri).equals("video")) {
			scan();
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This is always a directory type, also for a single-row URI, where the platform gives a
		// vnd.android.cursor.item type.
		return table(uri).equals("images") ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
	}

	/** Adds a row for each video file on external storage that has none, and drops rows whose file is gone. */
	private void scan() {
		Set<String> onDisk = new HashSet<String>();
		collect(Environment.getExternalStorageDirectory(), onDisk);
		Cursor c = db.query("video", new String[] { "_data" }, null, null, null, null, null);
		Set<String> known = new HashSet<String>();
		while (c.moveToNext()) {
			known.add(c.getString(0));
		}
		c.close();
		for (String path : known) {
			if (!onDisk.contains(path)) {
				db.delete("video", "_data=?", new String[] { path });
			}
		}
		for (String path : onDisk) {
			if (!known.contains(path)) {
				db.insert("video", null, describe(new File(path)));
			}
		}
	}

	private static void collect(File dir, Set<String> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, out);
			} else if (extension(f.getName()) != null) {
				out.add(f.getPath());
			}
		}
	}

	private static String extension(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		for (String ext : VIDEO_EXTENSIONS) {
			if (lower.endsWith(ext)) {
				return ext.substring(1);
			}
		}
		return null;
	}

	private static ContentValues describe(File f) {
		String name = f.getName();
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("_display_name", name);
		v.put("title", name.substring(0, name.lastIndexOf('.')));
		v.put("_size", f.length());
		v.put("mime_type", "video/" + extension(name));
		v.put("date_added", f.lastModified() / 1000);
		v.put("date_modified", f.lastModified() / 1000);
		v.put("datetaken", f.lastModified());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(f.getPath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			v.put("duration", duration == null ? 0 : Long.parseLong(duration));
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (width != null && height != null) {
				v.put("width", Integer.parseInt(width));
				v.put("height", Integer.parseInt(height));
				v.put("resolution", width + "x" + height);
			}
		} catch (RuntimeException e) {
			v.put("duration", 0);
		} finally {
			try { retriever.release(); } catch (Exception e) {}
		}
		return v;
	}
}
