/*
 * Static helpers that bind media rows for several list adapters and keep the shared thumbnail
 * cache. Each row is bound in two steps: a setBindInfo overload fills static per-row strings
 * (path, name, folder, duration, size, resume marker), then a bind method copies them into the
 * ViewHolder stored as the row's tag, so both calls must run back to back for the same row on one
 * thread. Thumbnails not yet in imageCollection are queued once per path as ImageCache entries,
 * with queueJudgeList guarding against duplicates; the queue is handed out by getQueue and bitmaps
 * come back through setImageCache. Color, font size, thumbnail and edit-mode settings are static
 * and so apply to every list at once, with loadPref reading the first three from the default
 * shared preferences.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommonAdapter {

	/**
	 * Views looked up once by initializeView or initializeGroupView and kept as the row's tag;
	 * group rows fill only fTag, fTagCount and fCheck, so file-row fields stay null there.
	 */
	public static class ViewHolder {

		boolean[] checked;

		TextView fFileName;

		TextView fPlayTime;

		/**
		 * Shows the resume marker from getPlayTimeTemp; the bind methods hide it when the marker
		 * is empty.
		 */
		TextView fPlayTimeTemp;

		TextView fFileSize;

		TextView fFilePath;

		ImageView fIcon;

		ImageView fFolderIcon;

		CheckBox fCheck;

		/**
		 * Placeholder shown while a row's thumbnail is not yet in imageCollection.
		 */
		LinearLayout fLoading;

		TextView fTag;

		TextView fTagCount;

	}

	/**
	 * The one ImageCacheTask started by startImageCacheTask, or null when none is running.
	 */
	private static ImageCacheTask task = null;

	/**
	 * Thumbnail bitmaps keyed by file path; the bind methods read it and setImageCache fills it,
	 * and a hit shows the bitmap instead of queuing a request.
	 */
	public static HashMap<String, Bitmap> imageCollection = null;

	/**
	 * Pending thumbnail requests, filled by the bind methods and entryThumbnail and returned by
	 * getQueue.
	 */
	public static ConcurrentLinkedQueue<ImageCache> queue = null;

	/**
	 * Paths that have been queued, so each path is added to queue at most once while it stays
	 * listed; contains is a linear scan over the whole list.
	 */
	public static ArrayList<String> queueJudgeList = new ArrayList<String>();

	/**
	 * Whether row checkboxes are shown; displayCheckBox sets it, hideCheckBox and switchFontSize
	 * clear it, and the bind methods read it so rows bound later follow the current mode.
	 */
	private static boolean isEditMode = false;

	/**
	 * When true the bind methods show a cached thumbnail or queue one; otherwise the generic media
	 * icon is used. Set by loadPref.
	 */
	public static boolean PREF_THUMNAIL = false;

	/**
	 * -1 until loadPref runs; setBackGroundDrawable treats it as no change.
	 */
	public static int PREF_COLOR = -1;

	/**
	 * -1 until loadPref or switchFontSize sets it; values other than 1, 2 or 3 leave text sizes as
	 * they are in setFontSize, setFontSizeOnTag and setFontSizeOnYouTube.
	 */
	public static int PREF_FONTSIZE = -1;

	/**
	 * Color ids 1 to 16 are the integers parsed from the color preference string; each id picks
	 * one drawable for even rows and one for odd rows in setBackGroundDrawable.
	 */
	private static final int PREF_COLOR_PEARL_WHITE = 1;

	private static final int PREF_COLOR_IVORY_BLACK = 2;

	private static final int PREF_COLOR_COFFEE_BROWN = 3;

	private static final int PREF_COLOR_APRICOT = 4;

	private static final int PREF_COLOR_RUBY_RED = 5;

	private static final int PREF_COLOR_CORAL_RED = 6;

	private static final int PREF_COLOR_ROYAL_BLUE = 7;

	private static final int PREF_COLOR_FORGET_ME_NOT = 8;

	private static final int PREF_COLOR_EVERGREEN = 9;

	private static final int PREF_COLOR_ICE_GREEN = 10;

	private static final int PREF_COLOR_AZALEA_PINK = 11;

	private static final int PREF_COLOR_BABY_PINK = 12;

	private static final int PREF_COLOR_AMETHYST_PURPLE = 13;

	private static final int PREF_COLOR_ORCHID_PURPLE = 14;

	private static final int PREF_COLOR_MARIGOLD = 15;

	private static final int PREF_COLOR_AMAIRO = 16;

	/**
	 * Font size ids 1 to 3 parsed from the font size preference; S, M and L give 14, 16 and 18 sp
	 * for the name and 10, 12 and 14 sp for the other fields.
	 */
	private static final int PREF_FONTSIZE_S = 1;

	private static final int PREF_FONTSIZE_M = 2;

	private static final int PREF_FONTSIZE_L = 3;

	/**
	 * Preferences read by getPlayTimeTemp for saved play positions; while null every resume marker
	 * is empty. Set only through setPref, not by loadPref.
	 */
	private static SharedPreferences pref = null;

	/**
	 * The next seven fields are scratch values for the row being bound: a setBindInfo overload
	 * writes them and the following bind call reads them, so binding two rows at once would mix
	 * their data.
	 */
	private static String filePath = null;

	private static String dirPath = null;

	private static String duration = null;

	private static String fileName = null;

	private static String fileSize = null;

	private static String playTimeTemp = null;

	/**
	 * Group name written by setBindGroupInfo and read by the following bindGroupView.
	 */
	private static String tagName = null;

	static {
		// The cache and request queue are created once when the class loads; the other assignments
		// repeat the declared initial values.
		imageCollection = new HashMap<String, Bitmap>();
		queue = new ConcurrentLinkedQueue<ImageCache> ();
		PREF_THUMNAIL = false;
		PREF_COLOR = -1;
		PREF_FONTSIZE = -1;
	}

	/**
	 * Must run once for each newly inflated row before any bind method, since those read the
	 * holder from the tag; the current font size is applied here, so later size changes reach this
	 * row only through switchFontSize.
	 */
	public static View initializeView(View view) {
		setFontSize(view, PREF_FONTSIZE);
		ViewHolder holder = new ViewHolder();
		holder.fIcon = (ImageView) view.findViewById(R.id.icon);
		holder.fFolderIcon = (ImageView) view.findViewById(R.id.foldericon);
		holder.fFileName = (TextView) view.findViewById(R.id.file_name);
		holder.fPlayTime = (TextView) view.findViewById(R.id.play_time);
		holder.fPlayTimeTemp = (TextView) view.findViewById(R.id.play_time_temp);
		holder.fFileSize = (TextView) view.findViewById(R.id.file_size);
		holder.fFilePath = (TextView) view.findViewById(R.id.dir_path);
		holder.fCheck = (CheckBox) view.findViewById(R.id.check);
		holder.fLoading = (LinearLayout) view.findViewById(R.id.loading);
		view.setTag(holder);
		return view;
	}

	/**
	 * At most one task runs: later calls do nothing until stopImageCacheTask has cancelled it.
	 */
	public static void startImageCacheTask() {
		if (task == null) {
			task = new ImageCacheTask();
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// waiting behind them on the default serial executor.
			task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * cancel(true) requests cancellation and may interrupt the task's thread; clearing task lets
	 * startImageCacheTask create a new one. Queue and queueJudgeList are left as they are, so
	 * paths listed earlier are still treated as queued.
	 */
	public static void stopImageCacheTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Passing null makes every later resume marker empty.
	 */
	public static void setPref(SharedPreferences _pref) {
		pref = _pref;
	}

	/**
	 * Prepares a group header row: font size comes from setFontSizeOnTag and only the tag, count
	 * and checkbox views are looked up.
	 */
	public static View initializeGroupView(View groupView) {
		setFontSizeOnTag(groupView);
		ViewHolder holder = new ViewHolder();
		holder.fTag = (TextView) groupView.findViewById(R.id.tag_name);
		holder.fTagCount = (TextView) groupView.findViewById(R.id.tag_count);
		holder.fCheck = (CheckBox) groupView.findViewById(R.id.check);
		groupView.setTag(holder);
		return groupView;
	}

	/**
	 * object must be an ExplorerListAdapter or the cast throws ClassCastException. Duration comes
	 * from a MediaStore query per call through getPlayTime, and dirPath is everything before the
	 * last "/", e.g. "/sdcard/v/a.mp4" gives "/sdcard/v"; a path with no "/" makes substring
	 * throw.
	 */
	public static void setBindInfo(Object object, File file) {
		Context context = ((ExplorerListAdapter) object).getContext();
		filePath = file.getPath();
		duration = CommonAdapter.getPlayTime(context, filePath);
		fileSize = Utility.getFileSize(file.length());
		fileName = file.getName();
		dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
		playTimeTemp = getPlayTimeTemp();
	}

	/**
	 * Gallery cursors supply MediaStore path, size and duration (milliseconds, formatted by
	 * stringForTime); history and bookmark cursors supply "path" and a ready-formatted "playtime"
	 * string, with size read from disk. For any other adapter type the path, duration and size
	 * fields keep the previous row's values.
	 */
	public static void setBindInfo(Object object, Cursor cursor) {

		if (object instanceof GalleryCursorAdapter) {
			int ci_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int ci_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int ci_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			filePath = cursor.getString(ci_path);
			duration = Utility.stringForTime(cursor.getInt(ci_duration));
			fileSize = Utility.getFileSize(cursor.getDouble(ci_size));
		} else if (object instanceof HistoryCursorAdapter || object instanceof BookmarkCursorAdapter) {
			int ci_path = cursor.getColumnIndex("path");
			int ci_playtime = cursor.getColumnIndex("playtime");
			filePath = cursor.getString(ci_path);
			duration = cursor.getString(ci_playtime);
			// File.length returns 0 for a missing file, so this catch is reached when the stored
			// path is null and new File throws, leaving an empty size.
			try {
				File file = new File(filePath);
				fileSize = Utility.getFileSize(file.length());
			} catch (Exception e) {
				fileSize = "";
			}
		}

		// Example: "/sdcard/v/a.mp4" gives fileName "a.mp4" and dirPath "/sdcard/v"; without a "/"
		// both keep the previous row's values.
		if (filePath.lastIndexOf("/") >= 0 ) {
			fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
		}
		playTimeTemp = getPlayTimeTemp();
	}

	/**
	 * Folder rows reuse the per-row fields: the folder's thumbnail path becomes filePath, so
	 * thumbnail lookup and queuing use that path, and the name gains the item count, e.g. title
	 * "Movies" with count 12 shows "Movies (12)". Duration, size and marker are blank.
	 */
	public static void setBindInfo(GalleryFolderItem item) {
		filePath = item.thumbnailPath;
		fileName = item.title + " (" + item.count +")";
		dirPath = item.subpath;
		duration = "";
		fileSize = "";
		playTimeTemp = "";
	}

	/**
	 * Builds the resume marker from the int saved under the file path: a positive value gives "["
	 * + stringForTime(value) + "]", 0 or no entry gives an empty string, and a negative value
	 * switches to a range built from the "a:" and "b:" keys.
	 */
	private static String getPlayTimeTemp() {

		StringBuilder buf = new StringBuilder();

		if (pref != null) {
			int pre = pref.getInt(filePath, 0);
			if (pre > 0) {
				buf.append("[");
				buf.append(Utility.stringForTime(pre));
				buf.append("]");
			} else if (pre == 0) {
				buf.append("");
			} else {
				// A negative saved value only selects this branch; the range ends come from the
				// separate "a:" and "b:" keys, each defaulting to 0 when absent.
				int a = pref.getInt("a:" + filePath, 0);
				int b = pref.getInt("b:" + filePath, 0);
				buf.append("[");
				buf.append(Utility.stringForTime(a, true));
				buf.append(" - ");
				buf.append(Utility.stringForTime(b, true));
				buf.append("]");
			}
		} else {
			buf.append("");
		}

		return buf.toString();

	}

	/**
	 * Explorer row binding. Unlike the bind methods below it checks that the path is a regular
	 * file, so directories get neither a thumbnail nor a loading placeholder, and it hides
	 * fFolderIcon, which bindFolder shows again for directories when called afterwards.
	 */
	public static void bindExplorerView(ListView lv,
							View convertView, Context context, int currentPosition, boolean[] checked,
							CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		// Any exception, such as a view without a holder tag or a position outside checked, is
		// printed and leaves the row partly bound.
		try {

			setBackGroundDrawable(lv, context.getResources(), convertView, currentPosition, PREF_COLOR);

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.fFileName.setText(fileName);
			holder.fPlayTime.setText(duration);
			holder.fFileSize.setText(fileSize);
			holder.fFilePath.setText(dirPath);

			if(playTimeTemp != null && playTimeTemp.length() != 0) {
				holder.fPlayTimeTemp.setVisibility(View.VISIBLE);
				holder.fPlayTimeTemp.setText(playTimeTemp);
			} else {
				holder.fPlayTimeTemp.setVisibility(View.GONE);
			}

			// Rows are recycled, so icon, folder icon and placeholder are hidden first; without
			// this a reused view could keep a previous row's thumbnail.
			holder.fIcon.setVisibility(View.GONE);
			holder.fFolderIcon.setVisibility(View.GONE);
			holder.fLoading.setVisibility(View.GONE);

			if (PREF_THUMNAIL) {

				if (new File(filePath).isFile()) {

					if (imageCollection.containsKey(filePath)) {

						holder.fIcon.setImageBitmap(imageCollection.get(filePath));
						holder.fIcon.setVisibility(View.VISIBLE);

					} else {

						// The placeholder stays until a later bind of this row finds the bitmap in
						// imageCollection.
						holder.fLoading.setVisibility(View.VISIBLE);

						// A path already queued is not queued again; the rest of the row, its
						// checkbox included, is still bound for this position.
						if (!queueJudgeList.contains(filePath)) {

							queueJudgeList.add(filePath);
							ImageCache cache = new ImageCache(filePath, holder);
							queue.add(cache);

						}

					}

				}

				// The thumbnail frame is set as the icon background both on a cache hit and on a
				// miss.
				holder.fIcon.setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.thumbnail));

			} else {
				// The generic icon is set but fIcon stays hidden from the reset above.
				holder.fIcon.setImageResource(R.drawable.mediafile);
			}

			// チェックボックスの切り替えイベントをセット
			holder.fCheck.setTag(currentPosition);
			// The tag is set to this position before setChecked, so any listener that setChecked
			// triggers and that reads the tag sees this row's position rather than the recycled
			// view's old one.
			holder.fCheck.setChecked(checked[currentPosition]);
			holder.fCheck.setOnCheckedChangeListener(checkedChangeListener);

			// Follows isEditMode on every bind so recycled rows match the mode set by
			// displayCheckBox or hideCheckBox.
			if(isEditMode) {
				holder.fCheck.setVisibility(View.VISIBLE);
			} else {
				holder.fCheck.setVisibility(View.GONE);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Same row binding as bindExplorerView but without the regular-file check and without touching
	 * fFolderIcon, so any path, folder thumbnail paths included, is looked up and queued.
	 */
	public static void bindView(ListView lv,
							View convertView, Context context, int currentPosition, boolean[] checked,
							CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		try {

			setBackGroundDrawable(lv, context.getResources(), convertView, currentPosition, PREF_COLOR);

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.fFileName.setText(fileName);
			holder.fPlayTime.setText(duration);
			holder.fFileSize.setText(fileSize);
			holder.fFilePath.setText(dirPath);

			if(playTimeTemp != null && playTimeTemp.length() != 0) {
				holder.fPlayTimeTemp.setVisibility(View.VISIBLE);
				holder.fPlayTimeTemp.setText(playTimeTemp);
			} else {
				holder.fPlayTimeTemp.setVisibility(View.GONE);
			}

			holder.fIcon.setVisibility(View.GONE);
			holder.fLoading.setVisibility(View.GONE);

			if(PREF_THUMNAIL) {

				if (imageCollection.containsKey(filePath)) {

					holder.fIcon.setImageBitmap(imageCollection.get(filePath));
					holder.fIcon.setVisibility(View.VISIBLE);

				} else {

					holder.fLoading.setVisibility(View.VISIBLE);

					// A path already queued is not queued again; the checkbox is still bound.
					if (!queueJudgeList.contains(filePath)) {

						queueJudgeList.add(filePath);
						ImageCache cache = new ImageCache(filePath, holder);
						queue.add(cache);

					}

				}

				holder.fIcon.setBackgroundDrawable(
					context.getResources().getDrawable(R.drawable.thumbnail));

			} else {
				holder.fIcon.setImageResource(R.drawable.mediafile);
			}

			// チェックボックスの切り替えイベントをセット
			holder.fCheck.setTag(currentPosition);
			holder.fCheck.setChecked(checked[currentPosition]);
			holder.fCheck.setOnCheckedChangeListener(checkedChangeListener);

			if(isEditMode) {
				holder.fCheck.setVisibility(View.VISIBLE);
			} else {
				holder.fCheck.setVisibility(View.GONE);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Binding for rows without selection: no position tag or listener is set and the checkbox is
	 * hidden.
	 */
	public static void bindView(ListView lv, View convertView, Context context, int currentPosition) {
		try {

			setBackGroundDrawable(lv, context.getResources(), convertView, currentPosition, PREF_COLOR);

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.fFileName.setText(fileName);
			holder.fPlayTime.setText(duration);
			holder.fFileSize.setText(fileSize);
			holder.fFilePath.setText(dirPath);

			if(playTimeTemp != null && playTimeTemp.length() != 0) {
				holder.fPlayTimeTemp.setVisibility(View.VISIBLE);
				holder.fPlayTimeTemp.setText(playTimeTemp);
			} else {
				holder.fPlayTimeTemp.setVisibility(View.GONE);
			}

			holder.fIcon.setVisibility(View.GONE);
			holder.fLoading.setVisibility(View.GONE);

			if(PREF_THUMNAIL) {

				if(imageCollection.containsKey(filePath)) {

					holder.fIcon.setImageBitmap(imageCollection.get(filePath));
					holder.fIcon.setVisibility(View.VISIBLE);

				} else {

					holder.fLoading.setVisibility(View.VISIBLE);

					// When the path is already queued the method returns here, so for this row the
					// thumbnail frame background and the checkbox hiding below are skipped.
					if (queueJudgeList.contains(filePath)) {

						return;

					} else {

						queueJudgeList.add(filePath);
						ImageCache cache = new ImageCache(filePath, holder);
						queue.add(cache);

					}

				}

				holder.fIcon.setBackgroundDrawable(
					context.getResources().getDrawable(R.drawable.thumbnail));

			} else {
				holder.fIcon.setImageResource(R.drawable.mediafile);
			}

			holder.fCheck.setVisibility(View.GONE);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Reads the "tag" column of the current cursor row for the following bindGroupView.
	 */
	public static void setBindGroupInfo(Cursor cursor) {
		int ci_tag = cursor.getColumnIndex("tag");
		tagName = cursor.getString(ci_tag);
	}

	/**
	 * Binds a group header; tags and groupChecked must each have more than currentGroupPosition
	 * entries. The group name is also written into tags at that position, so the array keeps the
	 * name shown for each bound group.
	 */
	public static void bindGroupView(View convertView,
			Context context, String[] tags, int childCount,
			int currentGroupPosition, boolean[] groupChecked,
			CompoundButton.OnCheckedChangeListener groupCheckedChangeListener) {

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.fCheck.setTag(currentGroupPosition);
		holder.fCheck.setChecked(groupChecked[currentGroupPosition]);
		holder.fCheck.setOnCheckedChangeListener(groupCheckedChangeListener);
		holder.fTag.setText(tagName);
		holder.fTagCount.setText("(" + childCount + ")");

		tags[currentGroupPosition] = tagName;

		if (isEditMode) {
			holder.fCheck.setVisibility(View.VISIBLE);
		} else {
			holder.fCheck.setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces the position tag with a "group,child," string, e.g. group 2 child 5 gives "2,5,";
	 * appending "" adds nothing. Because the bind methods set an Integer tag, whichever call runs
	 * last decides the tag.
	 */
	public static void bindChildTag(View convertView, int currentGroupPosition, int currentChildPosition) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		StringBuilder buf = new StringBuilder();
		buf.append(currentGroupPosition).append(",");
		buf.append(currentChildPosition).append(",");
		buf.append("");
		holder.fCheck.setTag(buf.toString());
	}

	/**
	 * Adjusts a row already bound by bindExplorerView: directories show the folder icon and hide
	 * play time, size, marker and checkbox, while files show play time and size and take the
	 * checkbox from isEditMode. The path line is hidden in both cases.
	 */
	public static void bindFolder(View convertView, File file) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (file.isDirectory()) {
			holder.fFolderIcon.setVisibility(View.VISIBLE);
			holder.fPlayTime.setVisibility(View.GONE);
			holder.fPlayTime.setText("");
			holder.fFileSize.setVisibility(View.GONE);
			holder.fCheck.setVisibility(View.GONE);
			holder.fFolderIcon.setImageResource(R.drawable.folder);
			holder.fPlayTimeTemp.setVisibility(View.GONE);
		} else {
			holder.fPlayTime.setVisibility(View.VISIBLE);
			holder.fFileSize.setVisibility(View.VISIBLE);
			if(isEditMode) {
				holder.fCheck.setVisibility(View.VISIBLE);
			} else {
				holder.fCheck.setVisibility(View.GONE);
			}
		}
		holder.fFilePath.setVisibility(View.GONE);
	}

	/**
	 * Collects the indexes of true entries as boxed Integers in ascending order, e.g. {true,
	 * false, true} gives [0, 2]; an empty array gives an empty list.
	 */
	public static ArrayList<Object> getCheckedItemIndexes(boolean[] checked) {
		ArrayList<Object> checkedList = new ArrayList<Object>();
		final int checkedLength = checked.length;
		for(int i = 0; i < checkedLength; i ++) {
			if(checked[i]) {checkedList.add(i);}
		}
		return checkedList;
	}

	/**
	 * Marks every entry of checked, then checks only the rows currently on screen; rows scrolled
	 * in later take their state from checked when bound. Each child view is expected to contain
	 * R.id.check, or findViewById returns null and setChecked throws.
	 */
	public static void setAllCheck(ListView lv, boolean[] checked, int count) {

		for (int i = 0; i < checked.length; i++) {
			checked[i] = true;
		}

		if (lv != null) {
			View v = null;
			int childCount = lv.getChildCount();
			for(int j=0; j<childCount; j++) {
				v = lv.getChildAt(j);
				CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
				fCheck.setChecked(true);
			}
		}
	}

	/**
	 * Only the on-screen checkboxes are set false; no array is changed here, so rows bound later
	 * take their state from whatever array the caller passes to the bind methods.
	 */
	public static void setAllUnCheck(ListView lv) {
		if (lv != null) {
			View v = null;
			int childCount = lv.getChildCount();
			for(int j=0; j<childCount; j++) {
				v = lv.getChildAt(j);
				CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
				fCheck.setChecked(false);
			}
		}
	}

	/**
	 * isEditMode is set only when lv is non-null. A checkbox is shown only where the play time
	 * view is shown, so directory rows, whose play time bindFolder hid, stay without one; isShown
	 * is also false when an ancestor is hidden.
	 */
	public static void displayCheckBox(ListView lv) {
		if (lv != null) {
			isEditMode = true;
			View v = null;
			int childCount = lv.getChildCount();
			for(int j=0; j<childCount; j++) {
				v = lv.getChildAt(j);
				CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
				TextView fPlayTime = (TextView) v.findViewById(R.id.play_time);
				if(fPlayTime != null && fPlayTime.isShown()) {
					fCheck.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides the checkbox of every on-screen row and clears isEditMode, so rows bound later hide
	 * theirs too.
	 */
	public static void hideCheckBox(ListView lv) {
		if (lv != null) {
			isEditMode = false;
			View v = null;
			int childCount = lv.getChildCount();
			for(int j=0; j<childCount; j++) {
				v = lv.getChildAt(j);
				CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
				fCheck.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cycles the size L to M to S to L, with -1 or any other value going to L; e.g. 2 (M) becomes
	 * 1 (S). Only on-screen rows are resized here, edit mode is cleared for rows bound later, and
	 * the new size is not saved to preferences.
	 */
	public static void switchFontSize(ListView lv) {
		if (lv != null) {
			if (PREF_FONTSIZE < 0) {
				PREF_FONTSIZE = PREF_FONTSIZE_L;
			} else if(PREF_FONTSIZE == PREF_FONTSIZE_L) {
				PREF_FONTSIZE = PREF_FONTSIZE_M;
			} else if(PREF_FONTSIZE == PREF_FONTSIZE_M) {
				PREF_FONTSIZE = PREF_FONTSIZE_S;
			} else if(PREF_FONTSIZE == PREF_FONTSIZE_S) {
				PREF_FONTSIZE = PREF_FONTSIZE_L;
			} else {
				PREF_FONTSIZE = PREF_FONTSIZE_L;
			}
			isEditMode = false;
			View v = null;
			int childCount = lv.getChildCount();
			for(int j=0; j<childCount; j++) {
				v = lv.getChildAt(j);
				TextView fFileName = (TextView) v.findViewById(R.id.file_name);
				TextView fPlayTime = (TextView) v.findViewById(R.id.play_time);
				TextView fPlayTimeTemp = (TextView) v.findViewById(R.id.play_time_temp);
				TextView fFileSize = (TextView) v.findViewById(R.id.file_size);
				TextView fFilePath = (TextView) v.findViewById(R.id.dir_path);
				// Same sizes as setFontSize; each row must contain all five ids or setTextSize
				// throws on a null view.
				switch(PREF_FONTSIZE) {
					case PREF_FONTSIZE_S:
						fFileName.setTextSize(14);
						fPlayTime.setTextSize(10);
						fPlayTimeTemp.setTextSize(10);
						fFileSize.setTextSize(10);
						fFilePath.setTextSize(10);
						break;
					case PREF_FONTSIZE_M:
						fFileName.setTextSize(16);
						fPlayTime.setTextSize(12);
						fPlayTimeTemp.setTextSize(12);
						fFileSize.setTextSize(12);
						fFilePath.setTextSize(12);
						break;
					case PREF_FONTSIZE_L:
						fFileName.setTextSize(18);
						fPlayTime.setTextSize(14);
						fPlayTimeTemp.setTextSize(14);
						fFileSize.setTextSize(14);
						fFilePath.setTextSize(14);
						break;
				}
			}
		}
	}

	/**
	 * Binds a playlist row through PlayListAdapter's holder, labelled position and path, e.g. 3
	 * and "/a.mp4" give "3:/a.mp4". Thumbnails are shown or queued here whatever PREF_THUMNAIL
	 * says, and any exception is printed and leaves the row partly bound.
	 */
	public static void bindPlayList(View convertView, Context context, String filePath, int currentPosition) {
		try {
			PlayListAdapter.ViewHolder holder = (PlayListAdapter.ViewHolder) convertView.getTag();
			holder.playListPath.setText(currentPosition + ":" + filePath);

			holder.playListThumbnail.setVisibility(View.GONE);
			holder.loading.setVisibility(View.GONE);

			if (imageCollection.containsKey(filePath)) {

				holder.playListThumbnail.setImageBitmap(imageCollection.get(filePath));
				holder.playListThumbnail.setVisibility(View.VISIBLE);

			} else {

				holder.loading.setVisibility(View.VISIBLE);

				if (!queueJudgeList.contains(filePath)) {
					queueJudgeList.add(filePath);
					ImageCache cache = new ImageCache(filePath, holder);
					queue.add(cache);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads color, font size and thumbnail settings, with defaults from string resources. Color
	 * and size are stored as strings and parsed, so a non-numeric value throws
	 * NumberFormatException. The local pref hides the static field, which this method leaves
	 * unchanged.
	 */
	public static void loadPref(Context context) {

		SharedPreferences pref =
			PreferenceManager.getDefaultSharedPreferences(context);

		String prefsColor =
			pref.getString(context.getString(R.string.prefskey_color),
				context.getString(R.string.pref_init_color));

		String prefsFontSize =
			pref.getString(context.getString(R.string.prefskey_fontsize),
				context.getString(R.string.pref_init_fontsize));

		PREF_THUMNAIL =
			pref.getBoolean(context.getString(R.string.prefskey_thumnail),
				Boolean.parseBoolean(context.getString(R.string.pref_init_thumnail)));

		PREF_COLOR = Integer.parseInt(prefsColor);
		PREF_FONTSIZE = Integer.parseInt(prefsFontSize);

	}

	/**
	 * Alternates row backgrounds by position parity: even rows use the drawables ending in 1, odd
	 * rows those ending in 2. Ids 1, 4, 6, 8, 10, 12, 14 and 16 also set the text color of all
	 * five fields; the others keep the current text colors. Any id outside 1 to 16, such as -1,
	 * changes nothing. Example: position 3 with color 6 uses coral_red2 and red text.
	 */
	public static void setBackGroundDrawable(ListView lv, Resources res, View v, int position, int color) {

		TextView fFileName = (TextView) v.findViewById(R.id.file_name);
		TextView fPlayTime = (TextView) v.findViewById(R.id.play_time);
		TextView fPlayTimeTemp = (TextView) v.findViewById(R.id.play_time_temp);
		TextView fFileSize = (TextView) v.findViewById(R.id.file_size);
		TextView fFilePath = (TextView) v.findViewById(R.id.dir_path);

		if (position % 2 == 0) {

			switch(color) {
				case PREF_COLOR_PEARL_WHITE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_pearl_white1));
					fFileName.setTextColor(res.getColor(R.color.black2));
					fPlayTime.setTextColor(res.getColor(R.color.black2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.black2));
					fFileSize.setTextColor(res.getColor(R.color.black2));
					fFilePath.setTextColor(res.getColor(R.color.black2));
					break;
				case PREF_COLOR_IVORY_BLACK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ivory_black1));
					break;
				case PREF_COLOR_COFFEE_BROWN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coffee_brown1));
					break;
				case PREF_COLOR_APRICOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_apricot1));
					fFileName.setTextColor(res.getColor(R.color.brown2));
					fPlayTime.setTextColor(res.getColor(R.color.brown2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.brown2));
					fFileSize.setTextColor(res.getColor(R.color.brown2));
					fFilePath.setTextColor(res.getColor(R.color.brown2));
					break;
				case PREF_COLOR_RUBY_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ruby_red1));
					break;
				case PREF_COLOR_CORAL_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coral_red1));
					fFileName.setTextColor(res.getColor(R.color.red));
					fPlayTime.setTextColor(res.getColor(R.color.red));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.red));
					fFileSize.setTextColor(res.getColor(R.color.red));
					fFilePath.setTextColor(res.getColor(R.color.red));
					break;
				case PREF_COLOR_ROYAL_BLUE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_royal_blue1));
					break;
				case PREF_COLOR_FORGET_ME_NOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_forgetmenot1));
					fFileName.setTextColor(res.getColor(R.color.blue));
					fPlayTime.setTextColor(res.getColor(R.color.blue));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.blue));
					fFileSize.setTextColor(res.getColor(R.color.blue));
					fFilePath.setTextColor(res.getColor(R.color.blue));
					break;
				case PREF_COLOR_EVERGREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_evergreen1));
					break;
				case PREF_COLOR_ICE_GREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ice_green1));
					fFileName.setTextColor(res.getColor(R.color.green));
					fPlayTime.setTextColor(res.getColor(R.color.green));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.green));
					fFileSize.setTextColor(res.getColor(R.color.green));
					fFilePath.setTextColor(res.getColor(R.color.green));
					break;
				case PREF_COLOR_AZALEA_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_azalea_pink1));
					break;
				case PREF_COLOR_BABY_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_baby_pink1));
					fFileName.setTextColor(res.getColor(R.color.pink2));
					fPlayTime.setTextColor(res.getColor(R.color.pink2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.pink2));
					fFileSize.setTextColor(res.getColor(R.color.pink2));
					fFilePath.setTextColor(res.getColor(R.color.pink2));
					break;
				case PREF_COLOR_AMETHYST_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amethyst_purple1));
					break;
				case PREF_COLOR_ORCHID_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_orchid_purple1));
					fFileName.setTextColor(res.getColor(R.color.purple));
					fPlayTime.setTextColor(res.getColor(R.color.purple));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.purple));
					fFileSize.setTextColor(res.getColor(R.color.purple));
					fFilePath.setTextColor(res.getColor(R.color.purple));
					break;
				case PREF_COLOR_MARIGOLD:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_marigold1));
					break;
				case PREF_COLOR_AMAIRO:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amairo1));
					fFileName.setTextColor(res.getColor(R.color.orange));
					fPlayTime.setTextColor(res.getColor(R.color.orange));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.orange));
					fFileSize.setTextColor(res.getColor(R.color.orange));
					fFilePath.setTextColor(res.getColor(R.color.orange));
					break;
			}

		} else {

			switch(color) {
				case PREF_COLOR_PEARL_WHITE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_pearl_white2));
					fFileName.setTextColor(res.getColor(R.color.black2));
					fPlayTime.setTextColor(res.getColor(R.color.black2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.black2));
					fFileSize.setTextColor(res.getColor(R.color.black2));
					fFilePath.setTextColor(res.getColor(R.color.black2));
					break;
				case PREF_COLOR_IVORY_BLACK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ivory_black2));
					break;
				case PREF_COLOR_COFFEE_BROWN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coffee_brown2));
					break;
				case PREF_COLOR_APRICOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_apricot2));
					fFileName.setTextColor(res.getColor(R.color.brown2));
					fPlayTime.setTextColor(res.getColor(R.color.brown2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.brown2));
					fFileSize.setTextColor(res.getColor(R.color.brown2));
					fFilePath.setTextColor(res.getColor(R.color.brown2));
					break;
				case PREF_COLOR_RUBY_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ruby_red2));
					break;
				case PREF_COLOR_CORAL_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coral_red2));
					fFileName.setTextColor(res.getColor(R.color.red));
					fPlayTime.setTextColor(res.getColor(R.color.red));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.red));
					fFileSize.setTextColor(res.getColor(R.color.red));
					fFilePath.setTextColor(res.getColor(R.color.red));
					break;
				case PREF_COLOR_ROYAL_BLUE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_royal_blue2));
					break;
				case PREF_COLOR_FORGET_ME_NOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_forgetmenot2));
					fFileName.setTextColor(res.getColor(R.color.blue));
					fPlayTime.setTextColor(res.getColor(R.color.blue));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.blue));
					fFileSize.setTextColor(res.getColor(R.color.blue));
					fFilePath.setTextColor(res.getColor(R.color.blue));
					break;
				case PREF_COLOR_EVERGREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_evergreen2));
					break;
				case PREF_COLOR_ICE_GREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ice_green2));
					fFileName.setTextColor(res.getColor(R.color.green));
					fPlayTime.setTextColor(res.getColor(R.color.green));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.green));
					fFileSize.setTextColor(res.getColor(R.color.green));
					fFilePath.setTextColor(res.getColor(R.color.green));
					break;
				case PREF_COLOR_AZALEA_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_azalea_pink2));
					break;
				case PREF_COLOR_BABY_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_baby_pink2));
					fFileName.setTextColor(res.getColor(R.color.pink2));
					fPlayTime.setTextColor(res.getColor(R.color.pink2));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.pink2));
					fFileSize.setTextColor(res.getColor(R.color.pink2));
					fFilePath.setTextColor(res.getColor(R.color.pink2));
					break;
				case PREF_COLOR_AMETHYST_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amethyst_purple2));
					break;
				case PREF_COLOR_ORCHID_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_orchid_purple2));
					fFileName.setTextColor(res.getColor(R.color.purple));
					fPlayTime.setTextColor(res.getColor(R.color.purple));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.purple));
					fFileSize.setTextColor(res.getColor(R.color.purple));
					fFilePath.setTextColor(res.getColor(R.color.purple));
					break;
				case PREF_COLOR_MARIGOLD:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_marigold2));
					break;
				case PREF_COLOR_AMAIRO:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amairo2));
					fFileName.setTextColor(res.getColor(R.color.orange));
					fPlayTime.setTextColor(res.getColor(R.color.orange));
					fPlayTimeTemp.setTextColor(res.getColor(R.color.orange));
					fFileSize.setTextColor(res.getColor(R.color.orange));
					fFilePath.setTextColor(res.getColor(R.color.orange));
					break;
			}

		}

	}

	/**
	 * Uses the current PREF_COLOR, so rows keep their look until loadPref runs.
	 */
	public static void setBackGroundDrawableOnYouTube(View v, Resources res, int position) {
		setBackGroundDrawableOnYouTube(v, res, position, PREF_COLOR);
	}

	/**
	 * Same striping and color rules as setBackGroundDrawable, for rows holding the title, author,
	 * view count and duration ids.
	 */
	public static void setBackGroundDrawableOnYouTube(View v, Resources res, int position, int color) {

		TextView fTitle = (TextView) v.findViewById(R.id.title);
		TextView fAuthor = (TextView) v.findViewById(R.id.author);
		TextView fViewCount = (TextView) v.findViewById(R.id.viewcount);
		TextView fDuration = (TextView) v.findViewById(R.id.duration);

		// Same parity rule as setBackGroundDrawable: position 0 uses the drawables ending in 1 and
		// position 1 those ending in 2.
		if (position % 2 == 0) {

			switch(color) {
				case PREF_COLOR_PEARL_WHITE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_pearl_white1));
					fTitle.setTextColor(res.getColor(R.color.black2));
					fAuthor.setTextColor(res.getColor(R.color.black2));
					fViewCount.setTextColor(res.getColor(R.color.black2));
					fDuration.setTextColor(res.getColor(R.color.black2));
					break;
				case PREF_COLOR_IVORY_BLACK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ivory_black1));
					break;
				case PREF_COLOR_COFFEE_BROWN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coffee_brown1));
					break;
				case PREF_COLOR_APRICOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_apricot1));
					fTitle.setTextColor(res.getColor(R.color.brown2));
					fAuthor.setTextColor(res.getColor(R.color.brown2));
					fViewCount.setTextColor(res.getColor(R.color.brown2));
					fDuration.setTextColor(res.getColor(R.color.brown2));
					break;
				case PREF_COLOR_RUBY_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ruby_red1));
					break;
				case PREF_COLOR_CORAL_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coral_red1));
					fTitle.setTextColor(res.getColor(R.color.red));
					fAuthor.setTextColor(res.getColor(R.color.red));
					fViewCount.setTextColor(res.getColor(R.color.red));
					fDuration.setTextColor(res.getColor(R.color.red));
					break;
				case PREF_COLOR_ROYAL_BLUE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_royal_blue1));
					break;
				case PREF_COLOR_FORGET_ME_NOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_forgetmenot1));
					fTitle.setTextColor(res.getColor(R.color.blue));
					fAuthor.setTextColor(res.getColor(R.color.blue));
					fViewCount.setTextColor(res.getColor(R.color.blue));
					fDuration.setTextColor(res.getColor(R.color.blue));
					break;
				case PREF_COLOR_EVERGREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_evergreen1));
					break;
				case PREF_COLOR_ICE_GREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ice_green1));
					fTitle.setTextColor(res.getColor(R.color.green));
					fAuthor.setTextColor(res.getColor(R.color.green));
					fViewCount.setTextColor(res.getColor(R.color.green));
					fDuration.setTextColor(res.getColor(R.color.green));
					break;
				case PREF_COLOR_AZALEA_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_azalea_pink1));
					break;
				case PREF_COLOR_BABY_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_baby_pink1));
					fTitle.setTextColor(res.getColor(R.color.pink2));
					fAuthor.setTextColor(res.getColor(R.color.pink2));
					fViewCount.setTextColor(res.getColor(R.color.pink2));
					fDuration.setTextColor(res.getColor(R.color.pink2));
					break;
				case PREF_COLOR_AMETHYST_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amethyst_purple1));
					break;
				case PREF_COLOR_ORCHID_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_orchid_purple1));
					fTitle.setTextColor(res.getColor(R.color.purple));
					fAuthor.setTextColor(res.getColor(R.color.purple));
					fViewCount.setTextColor(res.getColor(R.color.purple));
					fDuration.setTextColor(res.getColor(R.color.purple));
					break;
				case PREF_COLOR_MARIGOLD:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_marigold1));
					break;
				case PREF_COLOR_AMAIRO:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amairo1));
					fTitle.setTextColor(res.getColor(R.color.orange));
					fAuthor.setTextColor(res.getColor(R.color.orange));
					fViewCount.setTextColor(res.getColor(R.color.orange));
					fDuration.setTextColor(res.getColor(R.color.orange));
					break;
			}

		} else {

			switch(color) {
				case PREF_COLOR_PEARL_WHITE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_pearl_white2));
					fTitle.setTextColor(res.getColor(R.color.black2));
					fAuthor.setTextColor(res.getColor(R.color.black2));
					fViewCount.setTextColor(res.getColor(R.color.black2));
					fDuration.setTextColor(res.getColor(R.color.black2));
					break;
				case PREF_COLOR_IVORY_BLACK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ivory_black2));
					break;
				case PREF_COLOR_COFFEE_BROWN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coffee_brown2));
					break;
				case PREF_COLOR_APRICOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_apricot2));
					fTitle.setTextColor(res.getColor(R.color.brown2));
					fAuthor.setTextColor(res.getColor(R.color.brown2));
					fViewCount.setTextColor(res.getColor(R.color.brown2));
					fDuration.setTextColor(res.getColor(R.color.brown2));
					break;
				case PREF_COLOR_RUBY_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ruby_red2));
					break;
				case PREF_COLOR_CORAL_RED:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_coral_red2));
					fTitle.setTextColor(res.getColor(R.color.red));
					fAuthor.setTextColor(res.getColor(R.color.red));
					fViewCount.setTextColor(res.getColor(R.color.red));
					fDuration.setTextColor(res.getColor(R.color.red));
					break;
				case PREF_COLOR_ROYAL_BLUE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_royal_blue2));
					break;
				case PREF_COLOR_FORGET_ME_NOT:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_forgetmenot2));
					fTitle.setTextColor(res.getColor(R.color.blue));
					fAuthor.setTextColor(res.getColor(R.color.blue));
					fViewCount.setTextColor(res.getColor(R.color.blue));
					fDuration.setTextColor(res.getColor(R.color.blue));
					break;
				case PREF_COLOR_EVERGREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_evergreen2));
					break;
				case PREF_COLOR_ICE_GREEN:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_ice_green2));
					fTitle.setTextColor(res.getColor(R.color.green));
					fAuthor.setTextColor(res.getColor(R.color.green));
					fViewCount.setTextColor(res.getColor(R.color.green));
					fDuration.setTextColor(res.getColor(R.color.green));
					break;
				case PREF_COLOR_AZALEA_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_azalea_pink2));
					break;
				case PREF_COLOR_BABY_PINK:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_baby_pink2));
					fTitle.setTextColor(res.getColor(R.color.pink2));
					fAuthor.setTextColor(res.getColor(R.color.pink2));
					fViewCount.setTextColor(res.getColor(R.color.pink2));
					fDuration.setTextColor(res.getColor(R.color.pink2));
					break;
				case PREF_COLOR_AMETHYST_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amethyst_purple2));
					break;
				case PREF_COLOR_ORCHID_PURPLE:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_orchid_purple2));
					fTitle.setTextColor(res.getColor(R.color.purple));
					fAuthor.setTextColor(res.getColor(R.color.purple));
					fViewCount.setTextColor(res.getColor(R.color.purple));
					fDuration.setTextColor(res.getColor(R.color.purple));
					break;
				case PREF_COLOR_MARIGOLD:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_marigold2));
					break;
				case PREF_COLOR_AMAIRO:
					v.setBackgroundDrawable(res.getDrawable(R.drawable.filelist_bgcolor_amairo2));
					fTitle.setTextColor(res.getColor(R.color.orange));
					fAuthor.setTextColor(res.getColor(R.color.orange));
					fViewCount.setTextColor(res.getColor(R.color.orange));
					fDuration.setTextColor(res.getColor(R.color.orange));
					break;
			}

		}

	}

	/**
	 * Sets the name 4 sp larger than the other four fields; setTextSize with a bare number uses
	 * sp. Values other than 1, 2 or 3 leave the sizes from the layout.
	 */
	public static void setFontSize(View v, int fontSize) {

		TextView fFileName = (TextView) v.findViewById(R.id.file_name);
		TextView fPlayTime = (TextView) v.findViewById(R.id.play_time);
		TextView fPlayTimeTemp = (TextView) v.findViewById(R.id.play_time_temp);
		TextView fFileSize = (TextView) v.findViewById(R.id.file_size);
		TextView fFilePath = (TextView) v.findViewById(R.id.dir_path);

		switch(fontSize) {

			case PREF_FONTSIZE_S:
				fFileName.setTextSize(14);
				fPlayTime.setTextSize(10);
				fPlayTimeTemp.setTextSize(10);
				fFileSize.setTextSize(10);
				fFilePath.setTextSize(10);
				break;

			case PREF_FONTSIZE_M:
				fFileName.setTextSize(16);
				fPlayTime.setTextSize(12);
				fPlayTimeTemp.setTextSize(12);
				fFileSize.setTextSize(12);
				fFilePath.setTextSize(12);
				break;

			case PREF_FONTSIZE_L:
				fFileName.setTextSize(18);
				fPlayTime.setTextSize(14);
				fPlayTimeTemp.setTextSize(14);
				fFileSize.setTextSize(14);
				fFilePath.setTextSize(14);
				break;

		}

	}

	/**
	 * Both the tag name and its count get the same size, 14, 16 or 18 sp by PREF_FONTSIZE; other
	 * values change nothing.
	 */
	public static void setFontSizeOnTag(View groupView) {

		TextView fTag = (TextView) groupView.findViewById(R.id.tag_name);
		TextView fTagCount = (TextView) groupView.findViewById(R.id.tag_count);

		switch(PREF_FONTSIZE) {

			case PREF_FONTSIZE_S:
				fTag.setTextSize(14);
				fTagCount.setTextSize(14);
				break;

			case PREF_FONTSIZE_M:
				fTag.setTextSize(16);
				fTagCount.setTextSize(16);
				break;

			case PREF_FONTSIZE_L:
				fTag.setTextSize(18);
				fTagCount.setTextSize(18);
				break;

		}

	}

	/**
	 * Title 4 sp larger than author, view count and duration, following PREF_FONTSIZE; other
	 * values change nothing.
	 */
	public static void setFontSizeOnYouTube(View v) {

		TextView fTitle = (TextView) v.findViewById(R.id.title);
		TextView fAuthor = (TextView) v.findViewById(R.id.author);
		TextView fViewCount = (TextView) v.findViewById(R.id.viewcount);
		TextView fDuration = (TextView) v.findViewById(R.id.duration);

		switch(PREF_FONTSIZE) {

			case PREF_FONTSIZE_S:
				fTitle.setTextSize(14);
				fAuthor.setTextSize(10);
				fViewCount.setTextSize(10);
				fDuration.setTextSize(10);
				break;

			case PREF_FONTSIZE_M:
				fTitle.setTextSize(16);
				fAuthor.setTextSize(12);
				fViewCount.setTextSize(12);
				fDuration.setTextSize(12);
				break;

			case PREF_FONTSIZE_L:
				fTitle.setTextSize(18);
				fAuthor.setTextSize(14);
				fViewCount.setTextSize(14);
				fDuration.setTextSize(14);
				break;

		}

	}

	/**
	 * Returns the shared request queue that the bind methods and entryThumbnail add to.
	 */
	public static ConcurrentLinkedQueue<ImageCache> getQueue() {
		return queue;
	}

	/**
	 * A bitmap stored here is shown by the next bind of a row with that path; an existing entry
	 * for the path is replaced, and queueJudgeList is not touched.
	 */
	public static void setImageCache(String filePath, Bitmap bitmap) {
		if (imageCollection != null) {
			imageCollection.put(filePath, bitmap) ;
		}
	}

	/**
	 * Queues a request with no view holder attached, used for preloading; a path already listed is
	 * ignored.
	 */
	public static void entryThumbnail(String filePath) {
		if (!queueJudgeList.contains(filePath )) {
			queueJudgeList.add(filePath );
			ImageCache cache = new ImageCache(filePath );
			queue.add(cache);
		}
	}

	/**
	 * Queues at most the first 50 paths (indexes 0 to 49), skipping those already cached; null or
	 * empty input does nothing.
	 */
	public static void preloadThumbnail(String[] playlist) {
		if (playlist == null || playlist.length == 0)
			return;

		for (int i = 0; i < playlist.length; i++) {
			if (i == 50) { break; }

			String path = playlist[i];
			if (!imageCollection.containsKey(path)) {
				entryThumbnail(path);
			}
		}
	}

	/**
	 * Queues thumbnails for up to 100 rows of a MediaStore video cursor, then blocks the calling
	 * thread until some of them are cached.
	 */
	public static void preloadThumbnail(Cursor cursor) {

		if (cursor == null || cursor.getCount() == 0)
			return;

		String path = "";
		int count = 0;

		if (!cursor.moveToFirst())
			return;

		do {

			// After 100 rows the cursor is moved back to the first row; a shorter cursor is left
			// past its last row, and count holds the number of rows visited.
			if (count >= 100) {
				cursor.moveToFirst();
				break;
			}

			// getColumnIndexOrThrow throws when the cursor has no DATA column.
			int ci_path = cursor.getColumnIndexOrThrow(
				MediaStore.Video.Media.DATA);
			path = cursor.getString(ci_path);

			if (!imageCollection.containsKey(path)) {
				entryThumbnail(path);
			}

			count++;

		} while (cursor.moveToNext());

		// Wait until about a tenth of the requested thumbnails are cached
		while (imageCollection.size() <= (int)(count * 0.1)) {
			// With count 100 the bound is (int) 10.0 = 10, so the loop waits for 11 cached
			// bitmaps; with count 5 it is 0, so one is enough. The size counts every cached
			// bitmap, not only these, there is no timeout, and interrupts are swallowed.
			try { Thread.sleep(100); } catch (Exception e) {}
		}

	}

	/**
	 * Looks up the MediaStore duration of the video whose DATA equals filePath exactly and formats
	 * it with stringForTime. With no match or a null cursor the duration is 0; with several
	 * matches the first row is used. Called once per explorer row from setBindInfo, so each row
	 * costs one query.
	 */
	public static String getPlayTime(Context context, String filePath) {
		String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION };
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + "=?", new String[] {filePath}, null);
		int duration = 0;
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				int ci_duration = cursor.getColumnIndexOrThrow(
					MediaStore.Video.Media.DURATION);
				duration = cursor.getInt(ci_duration);
			}
			// The cursor is closed whenever the query returned one, whether or not a row matched.
			cursor.close();
		}
		return Utility.stringForTime(duration);
	}

}
