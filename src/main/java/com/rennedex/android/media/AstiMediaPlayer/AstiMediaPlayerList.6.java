package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * File operations for the explorer. Each one confirms through a CustomDialog, reports with a
 * toast, then reloads the list.
 */
public class AstiMediaPlayerList extends Activity {

	private static String externalStorageDir = ""; // sdcard path

	// explorer work
	private static String dir = ""; // current dir.

	/**
	 * Every file operation below resets this to 0 before reloading the list.
	 */
	private static int explorerLastPosition = 0;

	/* Preferences */
	private static String PREF_HOME_DIR = "";

	/**
	 * 1 reopens the last folder saved under "BootDir", 2 opens PREF_HOME_DIR. Any other value
	 * leaves dir as it is.
	 */
	private static int PREF_BOOT_DIR = 1;
	private static String PREF_YOUTUBE_DL_DIR = "";

	/* Explorer */
	private TextView fFileName; // file view name

	/**
	 * Must be set before the bulk-delete OK button is pressed, since that handler reads it with no
	 * null check.
	 */
	private ExplorerListAdapter eAdapter = null;

	private boolean initExplorerOn = false;
	
	/**
	 * Sets the flag, builds the filter and comparator, then chooses the starting dir.
	 * externalStorageDir is the last fallback, and it is not itself checked for existence.
	 */
	private void initExplorer() {
		initExplorerOn = true;
		File file;

		makeFileFilter();
		makeComparator();

		// Checked before the boot-directory switch, so a dir that already equals the download
		// folder is kept and never replaced by the saved or home folder; only a missing folder
		// sends it to externalStorageDir.
		if (dir.equals(PREF_YOUTUBE_DL_DIR)) {
			// パラメータファイルやSDcardの状況を問わず、youtube-dlで動画が
			// ダウンロードされたディレクトリを開く
			file = new File(dir);
			if (!file.exists()) {
				// ディレクトリが存在しなければ、カード直下を開く
				dir = externalStorageDir;
				file = new File(dir);
			}
		} else {
			// ディレクトリ遷移中でないならば、parameterのデータをもとにexplorerOnの準備
			switch (PREF_BOOT_DIR) {
			case 1:
				// 前回開いたフォルダ
				SharedPreferences pref = getSharedPreferences(
						"com.rennedex.android.media.AstiMediaPlayer", MODE_PRIVATE);
				// PREF_HOME_DIR is used when "BootDir" was never written.
				dir = pref.getString("BootDir", PREF_HOME_DIR);
				file = new File(dir);
				if (!file.exists()) {
					// ディレクトリが存在しなければ、カード直下を開く
					dir = externalStorageDir;
					file = new File(dir);
				}

				break;
			case 2:
				// ホームフォルダ
				dir = PREF_HOME_DIR;
				file = new File(dir);
				if (!file.exists()) {
					// ディレクトリが存在しなければ、カード直下を開く
					dir = externalStorageDir;
					file = new File(dir);
				}
				break;
			// dir is left unchanged here, and no existence check is made.
			default:
				break;
			}
		}
	}

	private void deleteFileOnExplorer(final View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		final TextView fTitle = (TextView) dialog
				.findViewById(R.id.custom_dialog_title);
		final TextView fMessage = (TextView) dialog
				.findViewById(R.id.custom_dialog_text);
		final Button buttonOK = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);
		final Button buttonCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.common_delete_title);
		fMessage.setText(R.string.common_delete_confirm);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				File deleteFile;

				fFileName = (TextView) v.findViewById(R.id.file_name);
				// MediaStore rows are matched on this raw string. dir must therefore carry no
				// trailing slash, or the path gets "//" and no row matches.
				String fileFullName = dir + "/" + fFileName.getText();
				String fileName = fFileName.getText().toString();
				StringBuilder buf = new StringBuilder();

				deleteFile = new File(fileFullName);

				if (deleteFile.exists()) {
					// MediaStoreから削除
					ContentResolver cr = AstiMediaPlayerList.this
							.getContentResolver();
					Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					String where = MediaStore.Video.Media.DATA + "=?";
					String[] selectionArgs = new String[] { fileFullName };

					cr.delete(uri, where, selectionArgs);

					// ファイル削除
					try {
						// Any exception from delete is swallowed. The success text and the history
						// and bookmark removal follow whenever the file existed beforehand.
						if (deleteFile.exists())
							deleteFile.delete();
					} catch (Exception e) {
					}

					buf.append((String) getResources().getText(
							R.string.common_delete));
					buf.append("\n\n");
					buf.append("* ").append(fileName).append("\n");

					// 削除された場合は履歴、ブックマークからも削除
					sqlDeleteHistory(fileFullName);
					sqlDeleteBookmark(fileFullName);

				} else {
					buf.append((String) getResources().getText(
							R.string.common_delete_fail));
					buf.append("\n\n");
					buf.append("* ").append(fileName).append("\n");
				}

				if (buf.length() > 0) {
					Toast.makeText(getApplicationContext(), buf.toString(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getText(R.string.common_delete_fail_all),
							Toast.LENGTH_LONG).show();
				}

				// 本当は差分だけでいい
				explorerLastPosition = 0;
				showExplorer();

				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void deleteFilesOnExplorer() {

		// When external storage is not mounted, only a toast is shown and no dialog opens.
		if (!isSdCardWriteable()) {
			Toast.makeText(getApplicationContext(),
					getText(R.string.sdcard_access_deny), Toast.LENGTH_LONG)
					.show();

		}

		else {
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setContentView(R.layout.custom_dialog);
			final TextView fTitle = (TextView) dialog
					.findViewById(R.id.custom_dialog_title);
			final TextView fMessage = (TextView) dialog
					.findViewById(R.id.custom_dialog_text);
			final Button buttonOK = (Button) dialog
					.findViewById(R.id.custom_dialog_ok);
			final Button buttonCancel = (Button) dialog
					.findViewById(R.id.custom_dialog_cancel);
			fTitle.setText(R.string.common_delete_title);
			fMessage.setText(R.string.common_delete_confirm);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					File deleteFile;

					ListView lv = eAdapter.getListView();
					ArrayList<?> list = eAdapter.getCheckedItemIndexes();
					StringBuilder exists = new StringBuilder();
					StringBuilder noexists = new StringBuilder();
					String existTemp;
					String noexistTemp;
					int existCount = 0;
					int noexistCount = 0;

					int listSize = list.size();
					for (int i = 0; i < listSize; i++) {
						// Each checked entry is read through toString and parseInt, so its string
						// form must be an integer row index.
						int checked = Integer.parseInt(list.get(i).toString());
						// A fresh row view is built for each index only to read its file name.
						// Every checked file is resolved against the current dir.
						View v = eAdapter.getView(checked, null, lv);

						fFileName = (TextView) v.findViewById(R.id.file_name);
						String fileFullName = dir + "/" + fFileName.getText();
						String fileName = fFileName.getText().toString();

						deleteFile = new File(fileFullName);

						if (deleteFile.exists()) {
							// MediaStoreから削除
							ContentResolver cr = AstiMediaPlayerList.this
									.getContentResolver();
							Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							String where = MediaStore.Video.Media.DATA + "=?";
							String[] selectionArgs = new String[] { fileFullName };

							cr.delete(uri, where, selectionArgs);

							// ファイル削除
							try {
								if (deleteFile.exists())
									deleteFile.delete();
							} catch (Exception e) {
							}

							exists.append("* ").append(fileName).append("\n");
							existCount++;

							// 削除された場合は履歴、ブックマークからも削除
							sqlDeleteHistory(fileFullName);
							sqlDeleteBookmark(fileFullName);

						} else {
							noexists.append("* ").append(fileName)
									.append("\n");
							noexistCount++;
						}
					}

					StringBuilder buf = new StringBuilder();

					// For two deleted files and one missing, the toast reads
					// "<common_delete>\n\ndelete:2\n* a\n* b\n", then "\n\n", then
					// "<common_delete_fail>\n\nfail:1\n* c\n". The separator is added only when
					// both parts are present.
					if (existCount > 0) {
						existTemp = exists.toString();
						exists = new StringBuilder();
						exists.append(
								(String) getResources().getText(
										R.string.common_delete)).append("\n\n");
						exists.append("delete:" + existCount).append("\n");
						exists.append(existTemp);

						buf.append(exists);
					}

					if (noexistCount > 0) {
						noexistTemp = noexists.toString();
						noexists = new StringBuilder();
						noexists.append(
								(String) getResources().getText(
										R.string.common_delete_fail)).append(
								"\n\n");
						noexists.append("fail:" + noexistCount).append("\n");
						noexists.append(noexistTemp);

						if (existCount > 0)
							buf.append("\n\n");

						buf.append(noexists);
					}

					if (buf.length() > 0) {
						Toast.makeText(getApplicationContext(), buf.toString(),
								Toast.LENGTH_LONG).show();
					} else {

						Toast.makeText(
								getApplicationContext(),
								getResources().getText(
										R.string.common_delete_fail_all),
								Toast.LENGTH_LONG).show();
					}

					// 本当は差分だけでいい
					explorerLastPosition = 0;
					showExplorer();
					eAdapter.setAllUnCheck();

					dialog.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private void renameFileOnExplorer(final View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_edittext);
		final TextView fTitle = (TextView) dialog
				.findViewById(R.id.custom_dialog_title);
		final EditText fEdit = (EditText) dialog
				.findViewById(R.id.editText1);
		final Button buttonOK = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);
		final Button buttonCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.context_file_rename);

		// The source path is fixed when the dialog opens, while the target path takes dir at the
		// moment OK is pressed.
		fFileName = (TextView) v.findViewById(R.id.file_name);
		final String fileFullName = dir + "/" + fFileName.getText();
		final String fileName = fFileName.getText().toString();

		fEdit.setText(fileName);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StringBuilder buf = new StringBuilder();
				String rename = fEdit.getText().toString();
				File targetFile = new File(fileFullName);
				File renameFile = new File(dir + "/" + rename);

				// MediaStoreとファイル名リネーム
				try {
					// Renames only when nothing exists under the new name. The MediaStore row is
					// matched by its exact old DATA string, so "/sdcard/Movies/a.mp4" becomes
					// "/sdcard/Movies/b.mp4" there before the file itself is renamed.
					if (!renameFile.exists()) {
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Video.Media.DATA, dir + "/"
								+ rename);
						ContentResolver cr = AstiMediaPlayerList.this
								.getContentResolver();
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						String where = MediaStore.Video.Media.DATA + "=?";
						String[] selectionArgs = new String[] { fileFullName };

						cr.update(uri, cv, where, selectionArgs);

						// ファイル名リネーム
						targetFile.renameTo(renameFile);

						buf.append((String) getResources().getText(
								R.string.common_file_rename));
						buf.append("\n\n");
						buf.append("* from: ").append(fileName).append("\n");
						buf.append("* to: ").append(rename).append("\n");

						// 履歴やブックマークに存在する場合は、名前を変更する
						ContentValues cv2 = new ContentValues();
						// History and bookmarks store the full path in a "path" column. The old
						// full path selects the rows and the new one replaces it.
						cv2.put("path", dir + "/" + rename);
						sqlUpdateHistory(cv2, fileFullName);
						sqlUpdateBookmarkForPath(cv2, fileFullName);
						
					} else {
						buf.append((String) getResources().getText(
								R.string.common_file_rename_fail));
						buf.append("\n\n");
						buf.append("* from: ").append(fileName).append("\n");
						buf.append("* to: ").append(rename).append("\n");
					}
				} catch (Exception e) {
					// Any exception throws away the partly built text and shows only the failure
					// message.
					buf = new StringBuilder();
					buf.append((String) getResources().getText(
							R.string.common_file_rename_fail));
					buf.append("\n\n");
					buf.append("* from: ").append(fileName).append("\n");
					buf.append("* to: ").append(rename).append("\n");
				}

				Toast.makeText(getApplicationContext(), buf.toString(),
						Toast.LENGTH_LONG).show();

				// 本当は差分だけでいい
				explorerLastPosition = 0;
				showExplorer();

				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// フォルダ削除の処理
	private void deleteFolderOnExplorer(final View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		final TextView fTitle = (TextView) dialog
				.findViewById(R.id.custom_dialog_title);
		final TextView fMessage = (TextView) dialog
				.findViewById(R.id.custom_dialog_text);
		final Button buttonOK = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);
		final Button buttonCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.context_folder_delete);
		fMessage.setText(R.string.common_folder_delete_confirm);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				File deleteFolder;

				fFileName = (TextView) v.findViewById(R.id.file_name);
				String fullPath = dir + "/" + fFileName.getText();
				String dirName = fFileName.getText().toString();
				StringBuilder buf = new StringBuilder();

				deleteFolder = new File(fullPath);

				// File.delete removes a directory only when it is empty. The MediaStore delete
				// matches only a row whose DATA is the folder path itself, not the files inside
				// it.
				if (deleteFolder.exists()) {
					// フォルダはMediaStore上に存在しない？
					ContentResolver cr = AstiMediaPlayerList.this
							.getContentResolver();
					Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					final String where = MediaStore.Video.Media.DATA + "=?";
					String[] selectionArgs = new String[] { fullPath };

					cr.delete(uri, where, selectionArgs);

					// フォルダ削除
					try {
						if (deleteFolder.exists())
							deleteFolder.delete();
					} catch (Exception e) {
					}

					buf.append((String) getResources().getText(
							R.string.common_folder_delete));
					buf.append("\n\n");
					buf.append("* ").append(dirName).append("\n");
				} else {
					buf.append((String) getResources().getText(
							R.string.common_folder_delete_fail));
					buf.append("\n\n");
					buf.append("* ").append(dirName).append("\n");
				}

				if (buf.length() > 0) {
					Toast.makeText(getApplicationContext(), buf.toString(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getText(R.string.common_delete_fail_all),
							Toast.LENGTH_LONG).show();
				}

				// 本当は差分だけでいい
				explorerLastPosition = 0;
				showExplorer();

				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void renameFolderOnExplorer(final View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_edittext);
		final TextView fTitle = (TextView) dialog
				.findViewById(R.id.custom_dialog_title);
		final EditText fEdit = (EditText) dialog
				.findViewById(R.id.editText1);
		final Button buttonOK = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);
		final Button buttonCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.context_file_rename);

		fFileName = (TextView) v.findViewById(R.id.file_name);
		final String fullPath = dir + "/" + fFileName.getText();
		final String dirName = fFileName.getText().toString();

		fEdit.setText(dirName);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StringBuilder buf = new StringBuilder();
				String rename = fEdit.getText().toString();
				File targetDir = new File(fullPath);
				File renameDir = new File(dir + "/" + rename);

				try {
					// Only the row whose DATA equals the folder path is updated. Rows for files
					// inside the folder keep their old paths.
					if (!renameDir.exists()) {
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Video.Media.DATA, dir + "/"
								+ rename);
						ContentResolver cr = AstiMediaPlayerList.this
								.getContentResolver();
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						String where = MediaStore.Video.Media.DATA + "=?";
						String[] selectionArgs = new String[] { fullPath };

						cr.update(uri, cv, where, selectionArgs);

						// フォルダ名リネーム
						targetDir.renameTo(renameDir);

						buf.append((String) getResources().getText(
								R.string.common_folder_rename));
						buf.append("\n\n");
						buf.append("* from: ").append(dirName).append("\n");
						buf.append("* to: ").append(rename).append("\n");
					} else {
						buf.append((String) getResources().getText(
								R.string.common_folder_rename_fail));
						buf.append("\n\n");
						buf.append("* from: ").append(dirName).append("\n");
						buf.append("* to: ").append(rename).append("\n");
					}
				} catch (Exception e) {
					buf = new StringBuilder();
					buf.append((String) getResources().getText(
							R.string.common_folder_rename_fail));
					buf.append("\n\n");
					buf.append("* from: ").append(dirName).append("\n");
					buf.append("* to: ").append(rename).append("\n");
				}

				Toast.makeText(getApplicationContext(), buf.toString(),
						Toast.LENGTH_LONG).show();

				// 本当は差分だけでいい
				explorerLastPosition = 0;
				showExplorer();

				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void addFolderOnExplorer() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_edittext);
		final TextView fTitle = (TextView) dialog
				.findViewById(R.id.custom_dialog_title);
		final EditText fEdit = (EditText) dialog
				.findViewById(R.id.editText1);
		final Button buttonOK = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);
		final Button buttonCancel = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);

		fTitle.setText(R.string.common_folder_add);
		fEdit.setHint(R.string.common_folder_add_hint);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StringBuilder buf = new StringBuilder();
				String add = fEdit.getText().toString();
				File addDir = new File(dir + "/" + add);

				try {
					// mkdir makes a single level, so a name with "/" needs its parent to exist. An
					// empty name gives dir + "/", which already exists and so takes the failure
					// branch.
					if (!addDir.exists()) {
						addDir.mkdir();

						buf.append((String) getResources().getText(
								R.string.common_folder_add_message));
						buf.append("\n\n");
						buf.append("* ").append(addDir).append("\n");
					} else {
						buf.append((String) getResources().getText(
								R.string.common_folder_add_fail));
						buf.append("\n\n");
						buf.append("* ").append(addDir).append("\n");
					}
				} catch (Exception e) {
					buf = new StringBuilder();
					buf.append((String) getResources().getText(
							R.string.common_folder_add_fail));
					buf.append("\n\n");
					buf.append("* ").append(addDir).append("\n");
				}

				Toast.makeText(getApplicationContext(), buf.toString(),
						Toast.LENGTH_LONG).show();

				// 本当は差分だけでいい
				explorerLastPosition = 0;
				showExplorer();

				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// エクスプローラーの履歴を残す
	private void recordExplorerHistory(String path) {
		ContentValues cv = new ContentValues();
		cv.put("path", path);

		// Gives 14 digits, year first, so string order matches time order. SimpleDateFormat uses
		// the default locale and time zone.
		final String DATE_PATTERN = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		cv.put("timestamp", sdf.format(new Date()));

		updateExplorerHistory(cv);
	}

	/**
	 * True only for MEDIA_MOUNTED. A read-only mount reports a different state and returns false.
	 */
	private static boolean isSdCardWriteable() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}
}
