package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AstiMediaPlayerList extends Activity {
	private static FileFilter fFilter;
	private static String dir = "";

	private static int explorerLastPosition = 0;
	private static int galleryLastPosition = 0;
	private static String[] bookmarkLastPosition = null;

	public static int currentTabIndex = -1;
	private static boolean PREF_EXPLORER_NOMEDIA_SHOW = false;
	private static String playMode = "";
	private static boolean mediaHidden = false;

	private Comparator<Object> comparator;

	private TextView fFileName;
	private TextView fFilePath;

	private ListView eView = null;
	private ExplorerListAdapter eAdapter = null;
	private BookmarkCursorAdapter bAdapter = null;

	private boolean refreshHistory = false;
	private boolean initExplorerOn = false;
	private boolean externalBootOn = false;

	boolean isEditMode = false;

	private boolean dontFadeList = false;
	private int tempGroupPosition = 0;
	private String gallerySubtitle = "";
	/**
	 * Builds a playlist from every row of the tapped list and starts the internal player at the
	 * tapped item.
	 */
	private void kickPlayer(AdapterView<?> parent, View v, int position) {
		int i = 0;
		int playListCount;

		String[] playList;
		Cursor cursor = null;
		ArrayList<String> fileList = new ArrayList<String>();

		playListCount = ((Adapter)parent.getAdapter()).getCount();

		playList = new String[playListCount];

		// create playlist
		for (i = 0; i < playList.length; i++) {
			// The Explorer list mixes folders and files, and only files go into the playlist.
			if(parent.getAdapter() instanceof ExplorerListAdapter) {
				File file = ((ExplorerListAdapter)parent.getAdapter()).getFile(i);
				if(file.isFile()) {
					fileList.add(file.getPath());
				}
			} else {
				int ci_path = 0;
				if(parent.getAdapter() instanceof GalleryCursorAdapter) {
					cursor = ((GalleryCursorAdapter)parent.getAdapter()).getCursor();
					cursor.moveToPosition(i);
					ci_path = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				} else if (parent.getAdapter() instanceof HistoryCursorAdapter) {
					cursor = ((HistoryCursorAdapter)parent.getAdapter()).getCursor();
					cursor.moveToPosition(i);
					ci_path = cursor.getColumnIndex("path");
				}
				// The cursor is only set for Gallery and History adapters; any other adapter gives
				// empty paths.
				if(cursor == null) {
					playList[i] = "";
				} else {
					playList[i] = cursor.getString(ci_path);
				}
			}
		}

		if(parent.getAdapter() instanceof ExplorerListAdapter) {
			// Saved before the shift below, so the list scroll position is restored by list row,
			// not by playlist index.
			explorerLastPosition = position;

			// Moves the tapped row into the files-only playlist by subtracting the non-file row
			// count. With 3 folders and 5 files, row 4 becomes index 1. This holds only when every
			// non-file row comes before the tapped one.
			position -= (playList.length - fileList.size());
			playList = new String[fileList.size()];
			for (i = 0; i < playList.length; i++) {
				playList[i] = fileList.get(i);
			}
			// While eAdapter is null the Explorer click listener ignores taps, until showExplorer2
			// makes a new adapter.
			eAdapter = null;
		} else if(parent.getAdapter() instanceof GalleryCursorAdapter) {
			galleryLastPosition = position;
		} else if (parent.getAdapter() instanceof HistoryCursorAdapter) {
		}

		kickPlayer(playList, v, position);
	}

	/**
	 * The title and subtitle follow the current tab (0 to 3). Any other tab index sends both as
	 * empty strings.
	 */
	private void kickPlayer(String[] playList, View v, int position) {
		// play
		externalBootOn = false;
		Intent i = new Intent(this, AstiMediaPlayer.class);
		i.putExtra("playlist", playList);
		i.putExtra("targetposition", position);

		String title = "";
		String subtitle = "";

		switch (currentTabIndex) {
		case 0:
			title = "Explorer";
			subtitle = dir;
			break;
		case 1:
			title = "Gallery";
			subtitle = gallerySubtitle;
			break;
		case 2:
			title = "Bookmark";

			String[] tags = bAdapter.getTags();
			if(tags != null && tags.length > 0) {
				// tempGroupPosition must be a valid index into the bookmark tags.
				subtitle = tags[tempGroupPosition];
			}
			break;
		case 3:
			title = "History";
			subtitle = "";
			break;
		}

		i.putExtra("videoseek_title", title);
		i.putExtra("videoseek_subtitle", subtitle);

		// The play position is sent only when a mode is set, so the player sees no extra when the
		// mode is empty.
		if(playMode != null && playMode.length() > 0) {
			i.putExtra("playposition", playMode);
		}

		i.setAction("ACTION_VIDEO_PLAY");
		startActivity(i);
		// Set after the player starts, so the History tab knows to reload when the user comes
		// back.
		refreshHistory = true;
	}

	private void kickAnotherPlayer(AdapterView<?> parent, View v, int groupPosition, int childPosition) {
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.check);
		String temp = (String)checkBox.getTag();
		// The check box tag is a comma-separated string. Its second field is the row in this
		// group's child cursor, and parsing fails if that field is not a number.
		String[] temparray = temp.split(",");

		int position = Integer.parseInt(temparray[1]);
		bookmarkLastPosition = temparray;

		Cursor cursor = bAdapter.getChildrenCursor(bAdapter.getGroup(groupPosition));
		CursorPool.managingCursor("AstiMediaPlayerList", "bookmark_child", cursor);
		cursor.moveToPosition(position);

		int ci_path = cursor.getColumnIndex("path");
		String path = cursor.getString(ci_path);

		kickAnotherPlayer(path);
	}
	/**
	 * Resolves one path and hands it to an external app. An Explorer folder row leaves the path
	 * empty.
	 */
	private void kickAnotherPlayer(AdapterView<?> parent, View v, int position) {
		String path = "";
		int ci_path = 0;
		Cursor cursor = null;

		if(parent.getAdapter() instanceof ExplorerListAdapter) {
			explorerLastPosition = position;
			File file = ((ExplorerListAdapter)parent.getAdapter()).getFile(position);
			if(file.isFile()) {
				path = file.getPath();
			}
		} else if(parent.getAdapter() instanceof GalleryCursorAdapter) {
			galleryLastPosition = position;
			cursor = ((GalleryCursorAdapter)parent.getAdapter()).getCursor();
			CursorPool.managingCursor("AstiMediaPlayerList", "gallery_adapter", cursor);
			cursor.moveToPosition(position);
			ci_path = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		} else if (parent.getAdapter() instanceof HistoryCursorAdapter) {
			cursor = ((HistoryCursorAdapter)parent.getAdapter()).getCursor();
			CursorPool.managingCursor("AstiMediaPlayerList", "history_adapter", cursor);
			cursor.moveToPosition(position);
			ci_path = cursor.getColumnIndex("path");
		}

		if(cursor != null) {
			path = cursor.getString(ci_path);
		}

		kickAnotherPlayer(path);
	}

	private void kickAnotherPlayer(String path) {
		// play
		externalBootOn = false;
		Uri uri = Uri.parse("file://" + path);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// setDataAndType sets both values together, because setType alone would clear the data URI
		// just set.
		i.setDataAndType(uri, "video/*");
		startActivity(i);
	}

	private void share(View v) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");

		String fileFullName = "";
		switch (currentTabIndex) {
		case 0:
			fFileName = (TextView)v.findViewById(R.id.file_name);
			fileFullName = dir + "/" + fFileName.getText();
			break;
		case 1:
		case 2:
		case 3:
			fFileName = (TextView)v.findViewById(R.id.file_name);
			fFilePath = (TextView)v.findViewById(R.id.dir_path);
			fileFullName = fFilePath.getText() + "/" + fFileName.getText();
			break;
		}

		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileFullName));
		startActivity(intent);
	}
	private void showMediaInfo(String filePath) {
		String[] projection = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.ALBUM,
				MediaStore.Video.Media.ARTIST,
				MediaStore.Video.Media.BOOKMARK,
				MediaStore.Video.Media.CATEGORY,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DESCRIPTION,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.RESOLUTION,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.TAGS,
		};
		ContentResolver resolver = getContentResolver();
		// Looks the file up in the media store by its exact path. With no matching row, the dialog
		// falls back to what the file system provides.
		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
		CursorPool.managingCursor("AstiMediaPlayerList", "media_info", cursor);

		final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
		dialog.setContentView(R.layout.media_info);

		int ci_album = -1;
		int ci_artist = -1;
		int ci_bookmark = -1;
		int ci_category = -1;
		int ci_date_taken = -1;
		int ci_description = -1;
		int ci_display_name = -1;
		int ci_duration = -1;
		int ci_mime_type = -1;
		int ci_resolution = -1;
		int ci_size = -1;
		int ci_tags = -1;

		TextView fDisplayName = (TextView)dialog.findViewById(R.id.media_display_name);
		ImageView fThumnail = (ImageView)dialog.findViewById(R.id.media_thumnail);
		TextView fDuration = (TextView)dialog.findViewById(R.id.media_duration);
		TextView fResolution = (TextView)dialog.findViewById(R.id.media_resolution);
		TextView fSize = (TextView)dialog.findViewById(R.id.media_size);
		TextView fMimeType = (TextView)dialog.findViewById(R.id.media_mimetype);
		TextView fDirPath = (TextView)dialog.findViewById(R.id.media_dirpath);
		TextView fDateTaken = (TextView)dialog.findViewById(R.id.media_date_taken);
		TextView fAlbum = (TextView)dialog.findViewById(R.id.media_album);
		TextView fArtist = (TextView)dialog.findViewById(R.id.media_artist);
		TextView fCategory = (TextView)dialog.findViewById(R.id.media_category);
		TextView fBookmark = (TextView)dialog.findViewById(R.id.media_bookmark);
		TextView fTags = (TextView)dialog.findViewById(R.id.media_tags);
		TextView fDescription = (TextView)dialog.findViewById(R.id.media_description);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		String UNKNOWN = "<unknown>";

		String displayName = UNKNOWN;
		String playTime = UNKNOWN;
		String resolution = UNKNOWN;
		String fileSize = UNKNOWN;
		String mimeType = UNKNOWN;
		String dirPath = UNKNOWN;
		String dateTakenStr = UNKNOWN;
		String album = UNKNOWN;
		String artist = UNKNOWN;
		String category = UNKNOWN;
		String bookmark = UNKNOWN;
		String tags = UNKNOWN;
		String description = UNKNOWN;

		// Only the first matching row is shown.
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();

			ci_album = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
			ci_artist = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
			ci_bookmark = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BOOKMARK);
			ci_category = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.CATEGORY);
			ci_date_taken = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
			ci_description = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION);
			ci_display_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			ci_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			ci_mime_type = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
			ci_resolution = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);
			ci_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			ci_tags = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TAGS);

			Bitmap tempImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if(tempImage != null) {
				// Scales the mini thumbnail down to 120x90. The source bitmap is recycled only
				// after the scaled copy exists.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempImage, 120, 90);
				tempImage.recycle();

				fThumnail.setImageBitmap(bitmap);
				fThumnail.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.media_info_thumbnail));
			}
			displayName = cursor.getString(ci_display_name);
			playTime = Utility.stringForTime(cursor.getInt(ci_duration));
			resolution = cursor.getString(ci_resolution);
			fileSize = Utility.getFileSize(cursor.getDouble(ci_size));
			mimeType = cursor.getString(ci_mime_type);
			// The path must contain "/". For "/sdcard/a.mp4" this gives "/sdcard".
			dirPath = filePath.substring(0, filePath.lastIndexOf("/"));

			// DATE_TAKEN is read as epoch milliseconds, the same unit File.lastModified() uses
			// below.
			Long dateTaken = cursor.getLong(ci_date_taken);
			dateTakenStr = sdf.format(new Date(dateTaken));

			album = cursor.getString(ci_album);
			artist = cursor.getString(ci_artist);
			category = cursor.getString(ci_category);
			bookmark = cursor.getString(ci_bookmark);
			tags = cursor.getString(ci_tags);
			description = cursor.getString(ci_description);
		} else {
			File file = new File(filePath);

			Bitmap tempImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

			Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempImage, 120, 90);
			if(tempImage != null) {
				tempImage.recycle();
				fThumnail.setImageBitmap(bitmap);
				fThumnail.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.media_info_thumbnail));
			}

			// Duration, resolution and MIME type keep the "<unknown>" default on this path.
			displayName = file.getName();
			fileSize = Utility.getFileSize(file.length());
			dirPath = filePath.substring(0, filePath.lastIndexOf("/"));

			dateTakenStr = sdf.format(new Date(file.lastModified()));

			album = UNKNOWN;
			artist = UNKNOWN;
			category = UNKNOWN;
			bookmark = UNKNOWN;
			tags = UNKNOWN;
			description = UNKNOWN;
		}

		fDisplayName.setText(displayName);
		fDuration.setText(playTime);
		fResolution.setText(resolution);
		fSize.setText(fileSize);
		fMimeType.setText(mimeType);
		fDirPath.setText(dirPath);
		fDateTaken.setText(dateTakenStr);
		fAlbum.setText(album);
		fArtist.setText(artist);
		fCategory.setText(category);
		fBookmark.setText(bookmark);
		fTags.setText(tags);
		fDescription.setText(description);

		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		Button buttonClose = (Button)dialog.findViewById(R.id.button_close);

		fTitle.setText(R.string.media_info_title);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	////////////////////////////////////////
	// Help
	////////////////////////////////////////
	private void showHelp() {
		int resId = 0;
		// The tab index must be 0 to 4. Otherwise resId stays 0 and opening the raw resource
		// fails.
		switch(currentTabIndex) {
		case 0:
			resId = R.raw.help_explorer;
			break;
		case 1:
			resId = R.raw.help_gallery;
			break;
		case 2:
			resId = R.raw.help_bookmark;
			break;
		case 3:
			resId = R.raw.help_history;
			break;
		case 4:
			resId = R.raw.help_youtube;
			break;
		}

		Resources resource = getResources();
		InputStreamReader ir = new InputStreamReader(resource.openRawResource(resId));
		BufferedReader reader = new BufferedReader(ir);
		StringBuilder buf = new StringBuilder();

		try{
			String line;
			while((line = reader.readLine()) != null) {
				// Each line ends with <br> because the text goes through Html.fromHtml, which
				// would otherwise join the lines.
				buf.append(line).append("<br>");
			}
			reader.close();
		}catch(Exception e){
			try{
				reader.close();
			}catch(Exception ignore){
			}
		}

		// An empty help file shows no dialog.
		if(buf == null || buf.length() == 0) {
			return;
		}

		final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
		dialog.setContentView(R.layout.custom_dialog_help);

		// Only the section for the current tab is made visible in the shared help layout.
		switch(currentTabIndex) {
		case 0:
			LinearLayout view = (LinearLayout)dialog.findViewById(R.id.help_explorer_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view = (LinearLayout)dialog.findViewById(R.id.help_gallery_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case 2:
			view = (LinearLayout)dialog.findViewById(R.id.help_bookmark_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case 3:
			view = (LinearLayout)dialog.findViewById(R.id.help_history_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case 4:
			view = (LinearLayout)dialog.findViewById(R.id.help_youtube_parent);
			view.setVisibility(View.VISIBLE);
			break;
		}

		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);

		fTitle.setText(R.string.menu_help);
		fMessage.setText(Html.fromHtml(buf.toString()));

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	////////////////////////////////////////
	// Finish
	////////////////////////////////////////
	private void forceFinish() {
		final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
		dialog.setContentView(R.layout.custom_dialog);

		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonFinish = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);

		fTitle.setText(R.string.app_name);
		fMessage.setText(R.string.exit_unavailable);

		buttonFinish.setText("exit");
		buttonFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				AstiMediaPlayerList.this.finish();
			}
		});

		buttonCancel.setVisibility(View.GONE);

		dialog.show();
	}

	////////////////////////////////////////
	// Common
	////////////////////////////////////////
	private void commonPreProcess() {
	}
	private void commonPostProcess() {
		atjustEdit();
	}

	////////////////////////////////////////
	// Explorer
	////////////////////////////////////////
	public void showExplorer() {
		TextView explorerTitle = (TextView)findViewById(R.id.explorer_title);
		eView = (ListView)findViewById(R.id.list1);

		Animation animation;
		// After an empty folder the list is already gone. The 0 to 0 animation adds no visible
		// flash but still fires the end callback that rebuilds the list.
		if(dontFadeList) {
			dontFadeList = false;
			Utility.fadeAnimation(explorerTitle, 0, false);
			animation = new AlphaAnimation(0.0f, 0.0f);
		} else {
			Utility.fadeAnimation(explorerTitle, 200, false);
			animation = new AlphaAnimation(1.0f, 0.0f);
		}
		animation.setDuration(200L);
		// Keeps the list transparent after the fade until showExplorer2 fades it back in.
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				showExplorer2();
			}
		});
		eView.startAnimation(animation);
	}

	public void showExplorer2() {
		commonPreProcess();
		// initExplorer runs only while initExplorerOn is false.
		if(!initExplorerOn) {
			initExplorer();
		}

		File file = new File(dir);

		// Unless the preference says to show them, a .nomedia file in the current folder marks its
		// media as hidden.
		if(PREF_EXPLORER_NOMEDIA_SHOW) {
			mediaHidden = false;
		} else {
			String nomedia = dir + "/.nomedia";
			File nomediaFile = new File(nomedia);
			if(nomediaFile.exists()) {
				mediaHidden = true;
			} else {
				mediaHidden = false;
			}
		}

		TextView explorerTitle = (TextView)findViewById(R.id.explorer_title);
		TextView explorerZeroHits = (TextView)findViewById(R.id.empty1);

		explorerTitle.setText(dir);

		Utility.fadeAnimation(explorerTitle, 150);

		eView = (ListView)findViewById(R.id.list1);
		File[] fc = file.listFiles(fFilter);

		int i;
		if (fc != null && fc.length > 0) {
			// A folder is recorded in history once, and only if it holds at least one file.
			for(i = 0; i < fc.length; i++) {
				if(fc[i].isFile()) {
					recordExplorerHistory(file.getPath());
					break;
				}
			}

			eAdapter = new ExplorerListAdapter(AstiMediaPlayerList.this, fc);
			// Sorted before it is attached, so row positions match the order on screen.
			eAdapter.sort(comparator);
			eView.setAdapter(eAdapter);
			eView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			try {
				// The saved scroll position is restored only when it is inside the new list.
				// Errors here are ignored so the list still shows.
				if(explorerLastPosition > 0) {
					if(fc.length > explorerLastPosition) {
						eView.setSelection(explorerLastPosition);
						eView.setSelectionFromTop(explorerLastPosition, 20);
					}
				}
			} catch(Exception e) {}

			eView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(eAdapter != null) {
						if(eAdapter.getItem(position) == null) {
							return;
						}

						// Entering a folder resets the saved position, so the new folder opens at
						// the top.
						if(((File)eAdapter.getItem(position)).isDirectory()) {
							dir = ((File)eAdapter.getItem(position)).getPath();
							explorerLastPosition = 0;
							showExplorer();
						} else if(isEditMode) {
							CheckBox check = (CheckBox)v.findViewById(R.id.check);
							check.setChecked(!check.isChecked());
						} else {
							// The list is hidden before the player starts.
							eView.setVisibility(View.INVISIBLE);
							kickPlayer(parent, v, position);
						}
					}
				}
			});

			eView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					createContextMenu(parent, view, position);
					// Returning true consumes the long press, so the normal click does not also
					// fire.
					return true;
				}
			});

			eView.setVisibility(View.VISIBLE);
			Utility.fadeAnimation(eView, 200);

			explorerZeroHits.setVisibility(View.INVISIBLE);
			explorerZeroHits.setText("");
		} else {
			eView.setVisibility(View.GONE);

			explorerZeroHits.setText(R.string.mediafile_empty);
			explorerZeroHits.setVisibility(View.VISIBLE);
			Utility.fadeAnimation(explorerZeroHits, 300);

			// The next showExplorer skips the fade-out, because the list is already hidden.
			dontFadeList = true;
		}

		commonPostProcess();
	}

	/**
	 * Returns the paths of the files directly inside path, leaving out folders. It gives null for
	 * a null path, an unreadable or empty folder, or an error. It gives an empty array when the
	 * folder holds only subfolders.
	 */
	public static String[] getExplorerList(String path) {
		String[] list = null;
		int i;
		if(path != null) {
			try {
				File file = new File(path);
				File[] fc = file.listFiles(fFilter);

				if (fc != null && fc.length > 0) {
					ArrayList<String> workList = new ArrayList<String>();
					for(i = 0; i < fc.length; i++) {
						if(fc[i].isFile()) {
							workList.add(fc[i].getPath());
						}
					}
					list = workList.toArray(new String[0]);
				}
			} catch (Exception e) {
				list = null;
			}
		}

		return list;
	}

}
