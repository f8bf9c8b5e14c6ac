package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This is an excerpt of the AstiMediaPlayerList class. It covers the explorer history dialog,
// the gallery listing and folder views, and the gallery delete dialog.
// Members used here but declared elsewhere in the class:
//   public void createContextMenu(AdapterView<?> parent, View view, int position)
//   private void kickPlayer(AdapterView<?> parent, View v, int position)
//   private void commonPreProcess()
//   public void showExplorer()
//   private void recordGalleryHistory(String keyword)
//   private long sqlDeleteBookmark(String path)
//   private long sqlDeleteHistory(String path)
//   public static Cursor sqlQueryExplorerHistory(Context context)
//   private long sqlDeleteExplorerHistory(String path)
//   private void atjustEdit()
public class AstiMediaPlayerList extends Activity {

	//==================================//
	//   String(dir) list	             //
	//==================================//
	// ファイルエクスプローラ機能の保存用。
	private static String dir = "";
	// ファイルエクスプローラ機能の前回選択位置を保持。
	private static int explorerLastPosition = 0;

	//---------------------------------+
	//  ファイルエクスプローラ機能
	//---------------------------------+
	private TextView fFileName;
	private TextView fFilePath;

	//==================================//
	//  field(view) list               //
	//==================================//

	// ギャラリー機能のリスト表示
	private ListView gView = null;
	private GalleryCursorAdapter gAdapter = null;

	// ギャラリー機能のソート
	private static int PREF_GALLERY_SORT1 = -1;
	/**
	 * Codes 1 to 8 pick a sort column in getOrderByString. -1 adds none.
	 */
	private static int PREF_GALLERY_SORT2 = -1;

	// ギャラリー機能のモード保持用
	//  1=動画一覧
	//  2=動画検索
	//  3=フォルダ一覧
	//  4=フォルダ内動画一覧(フォルダ選択結果)
	private static int galleryMode = 1;

	// ギャラリー機能の補助状態保持用。
	// ギャラリーモードが2の場合のキーワード。
	private static String galleryKeyword = "";
	// ギャラリーモードが3,4の場合のSQLコンディション用文字列。
	private static String galleryCondition = "";
	// ギャラリーモードが4の場合のSQLコンディション用文字列2。
	private static String galleryConditionOption = "";
	// ギャラリーモードが4の場合のタイトル文字列。
	private static String galleryFolderTitle = "";
	// ギャラリーモードが3のときのファイル数。
	public static int galleryTotal = 0;

	// ギャラリー機能の前回選択位置を保持。
	private static int galleryLastPosition = 0;

	// 検索画面における入力項目。
	private EditText gallerySearchInput;

	// アプリ編集モード。
	// trueの間、項目タップでチェックボックスを切り替える。
	boolean isEditMode = false;

	// 動画一覧がない場合に相変わらずフェードしてしまうのを制御する用。
	private boolean dontFadeList = false;

	// String of subtitle.
	private String gallerySubtitle = "";

	//==========================//
	//  各リスト表示機能関数  //
	//==========================//

	//--------------------------------//
	//   エクスプローラ履歴表示処理   //
	//--------------------------------//
	/**
	 * エクスプローラ履歴の表示処理。
	 */
	private void showExplorerHistory() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_history);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		fTitle.setText(R.string.explorer_history_title);

		final ListView ehView = (ListView)dialog.findViewById(R.id.historylist);

		Cursor cursor = sqlQueryExplorerHistory(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "explorer_history" ,cursor);

		TextView fTagZero = (TextView)dialog.findViewById(R.id.nodata);
		// If the layout has no nodata view, visibility and the select-all box are left untouched.
		if (fTagZero != null) {
			if (cursor.getCount() > 0) {
				ehView.setVisibility(View.VISIBLE);
				fTagZero.setVisibility(View.GONE);
			} else {
				ehView.setVisibility(View.GONE);
				fTagZero.setVisibility(View.VISIBLE);
			}
			CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
			check.setChecked(false);
		}

		ehView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ehView.setAdapter(
				new ExplorerHistoryCursorAdapter(
						this, cursor));

		ehView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					TextView text = (TextView)view.findViewById(R.id.keyword);
					// The row's keyword text is used as the directory. The saved explorer position
					// is reset so the new directory opens at the top.
					dir = text.getText().toString();
					explorerLastPosition = 0;
					showExplorer();
					dialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		Button del = (Button)dialog.findViewById(R.id.button2);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExplorerHistoryCursorAdapter ehAdapter
				= (ExplorerHistoryCursorAdapter)ehView.getAdapter();
				ArrayList<?> list = ehAdapter.getCheckedItemIndexes();
				int listSize = list.size();
				// With nothing checked the button does nothing.
				if (listSize > 0) {
					StringBuilder buf = new StringBuilder();
					buf.append(getString(R.string.explorer_history_delete))
					.append("\n\n");
					buf.append("delete:" + listSize).append("\n");
					for (int i = 0; i < listSize; i++) {
						int position = Integer.parseInt(list.get(i).toString());
						// Each checked index gets a freshly built row view, so the path is read
						// from the adapter's data rather than from a recycled on-screen row.
						View view = ehAdapter.getView(position, null, null);
						TextView text
						= (TextView)view.findViewById(R.id.keyword);
						String path = text.getText().toString();
						sqlDeleteExplorerHistory(path);
						buf.append("* ")
						.append(path).append("\n");
					}

					// Requery after deleting. The old adapter's cursor still holds the deleted
					// rows, so a new adapter replaces it.
					Cursor cursor = sqlQueryExplorerHistory(AstiMediaPlayerList.this);
					CursorPool.managingCursor("AstiMediaPlayerList", "explorer_history" ,cursor);

					TextView fTagZero = (TextView)dialog.findViewById(R.id.nodata);
					if (fTagZero != null) {
						if (cursor.getCount() > 0) {
							ehView.setVisibility(View.VISIBLE);
							fTagZero.setVisibility(View.GONE);
						} else {
							ehView.setVisibility(View.GONE);
							fTagZero.setVisibility(View.VISIBLE);
						}
						// Select-all is cleared to match the new adapter, which starts with
						// nothing checked.
						CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
						check.setChecked(false);
					}

					ehView.setAdapter(
							new ExplorerHistoryCursorAdapter(
									getApplicationContext(), cursor));
					ehView.getRootView().requestFocus();
					Toast.makeText(getApplicationContext(),
							buf.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});

		final CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ExplorerHistoryCursorAdapter ehAdapter
				= (ExplorerHistoryCursorAdapter)ehView.getAdapter();
				if (ehAdapter.getCursor().getCount() > 0) {
					// Select-all toggles. When every row is checked it clears them all, otherwise
					// it checks them all. An empty list is left as is.
					if (ehAdapter.getCursor().getCount()
							== ehAdapter.getCheckedItemIndexes().size()) {
						ehAdapter.setAllUnCheck();
					} else {
						ehAdapter.setAllCheck();
					}
				}
			}
		});

		dialog.show();
	}

	//---------------------------------------------------//
	// ソート条件をもとにSQLのOrder by節用文字列を錬成。 //
	//---------------------------------------------------//
	public static String getOrderByString() {
		StringBuilder buf = new StringBuilder();
		String val1 = getOrderByString(PREF_GALLERY_SORT1);
		String val2 = getOrderByString(PREF_GALLERY_SORT2);
		buf.append(val1);
		if (val2.length() > 0) {
			buf.append(",").append(val2);
		}
		// null means no ORDER BY, so the provider picks its own order. Example: SORT1=4 and
		// SORT2=1 give "DATE_ADDED DESC,TITLE".
		return (buf.length() == 0) ? null : buf.toString();
	}

	// 内部処理。SQLのorder by句の文字列を返す。
	private static String getOrderByString(int pos) {
		String val = "";
		// Odd codes sort ascending and even codes descending. Any other value, including -1, gives
		// an empty string.
		switch(pos) {
		case 1:
			val = "TITLE";
			break;
		case 2:
			val = "TITLE DESC";
			break;
		case 3:
			val = "DATE_ADDED";
			break;
		case 4:
			val = "DATE_ADDED DESC";
			break;
		case 5:
			val = "_SIZE";
			break;
		case 6:
			val = "_SIZE DESC";
			break;
		case 7:
			val = "_DATA";
			break;
		case 8:
			val = "_DATA DESC";
			break;
		}
		return val;
	}

	//-----------------------------------//
	//   出力モードによる出力切替関数
	//-----------------------------------//
	public void showGalleryDispatch() {
		// Modes 3 and 4 both go to showGalleryFolder. Any other mode does nothing here.
		switch(galleryMode) {
		case 1: // 動画一覧
			showGallery();
			break;
		case 3: // フォルダ一覧
		case 4:
			showGalleryFolder();
			break;
		}
	}

	//-----------------------------------//
	//   ギャラリー動画一覧（簡易）処理
	//-----------------------------------//
	/**
	 * ギャラリー動画表示処理。<br>
	 * リストをフェードアウトさせた後にshowGallery2を呼ぶ。
	 */
	public void showGallery() {
		TextView galleryTitle = (TextView) findViewById(R.id.gallery_title);
		gView = (ListView) findViewById(R.id.list2);
		AlphaAnimation alpha = null;
		if (dontFadeList) {
			dontFadeList = false;
			Utility.fadeAnimation(galleryTitle, 0, false);
			// After an empty result the list is already hidden. A 0-to-0 alpha skips the visible
			// fade but still fires onAnimationEnd, which loads the data.
			alpha = new AlphaAnimation(0.0f, 0.0f);
		} else {
			Utility.fadeAnimation(galleryTitle, 200, false);
			alpha = new AlphaAnimation(1.0f, 0.0f);
		}
		alpha.setDuration(200L);
		// Fill-after keeps the list transparent until showGallery2 fades it back in. Without it
		// the old rows would reappear at full alpha before the reload.
		alpha.setFillAfter(true);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				showGallery2();
			}
		});
		gView.startAnimation(alpha);

	}

	/**
	 * ギャラリー動画表示処理2。<br>
	 * 実際にCursorからデータを引っ張る。
	 */
	public void showGallery2() {

		commonPreProcess();

		ContentResolver resolver = getContentResolver();

		Cursor cursor = galleryCursor(resolver);
		CursorPool.managingCursor("AstiMediaPlayerList", "gallery" ,cursor);

		//-------------------------------------------------------------//
		// 該当データがなかった場合のメッセージ出力機能を構築。 //
		//-------------------------------------------------------------//
		TextView galleryZerohit = (TextView)findViewById(R.id.empty2);
		TextView galleryTitle = (TextView) findViewById(R.id.gallery_title);
		gView = (ListView) findViewById(R.id.list2);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			gAdapter = new GalleryCursorAdapter(this, cursor);
			gallerySearchInput.clearFocus();
			gallerySearchInput.setText("");

			// タイトルセット。
			String title = "";
			switch (galleryMode) {
			case 1: // 通常モード（全部表示）
				title = String.format(
						getResources().getString(R.string.gallery_all_results),
						cursor.getCount());
				gallerySubtitle = "All";
				break;
			case 2: // 検索についての件数タイトル。
				// The keyword is recorded only when the search found at least one video.
				recordGalleryHistory(galleryKeyword);
				title = String.format(
						getResources().getString(R.string.gallery_search_results),
						galleryKeyword, cursor.getCount());
				gallerySubtitle = title;
				break;
			case 4: // フォルダ内動画一覧
				title = galleryFolderTitle;

				gallerySubtitle = title;
				break;
			}
			galleryTitle.setText(title);
			Utility.fadeAnimation(galleryTitle, 150);

			//-------------------------------------------------------------//
			// 該当データがあった場合の出力機能を構築。                    //
			//-------------------------------------------------------------//
			gView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			gView.setVisibility(View.VISIBLE);
			gView.setAdapter(gAdapter);

			// 前回位置を復元。
			try {
				// Only a saved position above 0 that still lies inside the list is restored. Any
				// exception is ignored, so a stale position never blocks the display.
				if ((galleryLastPosition > 0)
						&& (gView.getCount() > galleryLastPosition)) {
					gView.setSelection(galleryLastPosition);
					// Puts the restored row 20 pixels below the top edge.
					gView.setSelectionFromTop(galleryLastPosition, 20);
				}
			} catch (Exception e) {}

			gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// In edit mode a tap only toggles the row's checkbox and never starts
					// playback.
					if (isEditMode) {
						// 編集モードの場合にはチェックボックスの状態を反転。
						CheckBox check = (CheckBox)v.findViewById(R.id.check);
						check.setChecked(!check.isChecked());
					} else {
						gView.setVisibility(View.INVISIBLE);
						kickPlayer(parent, v, position);
					}
				}
			});

			gView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					createContextMenu(parent, view, position);
					return true;
				}
			});

			Utility.fadeAnimation(gView, 200);

			galleryZerohit.setVisibility(View.INVISIBLE);
			galleryZerohit.setText("");
		} else {
			String results
			= String.format(getResources().getString(R.string.gallery_search_results),
					galleryKeyword, (cursor == null) ? 0 : cursor.getCount());
			galleryTitle.setText(results);
			if (gView != null) {
				gView.setVisibility(View.GONE);
			}
			galleryZerohit.setVisibility(View.VISIBLE);
			galleryZerohit.setText(R.string.mediafile_empty);
			Utility.fadeAnimation(galleryZerohit, 300);
			// Tells the next showGallery or showGalleryFolder to skip the fade-out, since the list
			// is already gone.
			dontFadeList = true;
		}

		//--------------------------------------//
		// 編集者モードで表示する場合の処理。    //
		//--------------------------------------//
		atjustEdit();
	}

	//---------------------------------------------------//
	// ギャラリー用Cursor取得
	//---------------------------------------------------//
	/**
	 * ギャラリー用Cursor取得。モードに応じて検索キーワードまたはフォルダ条件で絞り込む。
	 */
	public static Cursor galleryCursor(ContentResolver resolver) {
		String[] projection = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE,
		};
		String selection = null;
		Cursor cursor = null;
		String orderby = getOrderByString();
		if (galleryMode == 2) {
			// Single quotes are doubled so the keyword stays inside the SQL literal, e.g. it's
			// becomes it''s. The keyword matches anywhere in the title.
			String work = galleryKeyword.replace("'", "''");
			selection = "title like '%" + work + "%'";
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
		} else {
			if ((galleryCondition != null) && (galleryCondition.length() > 0)) {
				String work = galleryCondition.replace("'", "''");
				selection = "_data like '" + work + "%'" + galleryConditionOption;
				cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
			} else {
				// With no folder condition the query returns every external video.
				cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderby);
			}
		}
		return cursor;
	}

	/**
	 * ギャラリー用Cursor取得。<br>
	 * 検索キーワードは用いず、フォルダ条件のみで絞り込む。
	 */
	public static Cursor galleryCursor2(ContentResolver resolver) {
		String[] projection = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE,
		};
		String selection = null;
		Cursor cursor = null;
		String orderby = getOrderByString();
		// Same as galleryCursor except that it ignores galleryMode and the keyword.
		if ((galleryCondition != null) && (galleryCondition.length() > 0)) {
			String work = galleryCondition.replace("'", "''");
			selection = "_data like '" + work + "%'" + galleryConditionOption;
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
		} else {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderby);
		}
		return cursor;
	}

	/**
	 * 指定パスの動画一覧を取得する。
	 */
	public static Cursor getGalleryCursor(
			ContentResolver resolver, String path,
			List<GalleryFolderItem> list) {
		// Stores the path and its subfolder exclusions in the static gallery fields, so later
		// calls to galleryCursor and galleryCursor2 reuse this filter until it is replaced.
		GalleryFolderItem item;

		// SQL生成用コンディションを記憶。
		galleryCondition = path;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			item = list.get(i);
			// Only files directly in the chosen folder match. Any folder whose path contains the
			// condition plus "/" adds a "not like" term. For example, condition "/sdcard/Movies"
			// with folder "/sdcard/Movies/A" adds " and _data not like '/sdcard/Movies/A/%'".
			if (item.path.contains(galleryCondition + "/")) {
				buf.append(" and _data not like '"
						+ item.path.replace("'", "''"));
				buf.append("/%'");
			}
		}
		galleryConditionOption = buf.toString();

		Cursor cursor = null;
		cursor = galleryCursor2(resolver);
		CursorPool.managingCursor("AstiMediaPlayerList", "galleryCursor2" ,cursor);
		return cursor;
	}

	//-----------------------------------//
	//   ギャラリーフォルダ一覧表示処理
	//-----------------------------------//
	/**
	 * ギャラリーフォルダ一覧表示処理
	 */
	public void showGalleryFolder() {
		TextView galleryTitle = (TextView) findViewById(R.id.gallery_title);
		gView = (ListView) findViewById(R.id.list2);
		AlphaAnimation alpha = null;
		if (dontFadeList) {
			dontFadeList = false;
			Utility.fadeAnimation(galleryTitle, 0, false);
			alpha = new AlphaAnimation(0.0f, 0.0f);
		} else {
			Utility.fadeAnimation(galleryTitle, 200, false);
			alpha = new AlphaAnimation(1.0f, 0.0f);
		}
		alpha.setDuration(200L);
		alpha.setFillAfter(true);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				showGalleryFolder2();
			}
		});
		gView.startAnimation(alpha);
	}

	/**
	 * ギャラリーフォルダ表示処理。<br>
	 * 実際にCursorからデータを引っ張る。
	 */
	public void showGalleryFolder2() {
		ContentResolver resolver = getContentResolver();

		final List<GalleryFolderItem> list = getGalleryFolderList(resolver);

		//-------------------------------------------------------------//
		// 該当データがなかった場合のメッセージ出力機能を構築。 //
		//-------------------------------------------------------------//
		TextView galleryZerohit = (TextView)findViewById(R.id.empty2);
		// The title uses galleryTotal, so getGalleryFolderList must run before this point.
		TextView galleryTitle = (TextView) findViewById(R.id.gallery_title);
		// 総フォルダ数、総ファイル数をセット
		galleryTitle.setText(
				"Folder:" + list.size()
				+ "  File:" + galleryTotal);
		Utility.fadeAnimation(galleryTitle, 150);

		gView = (ListView) findViewById(R.id.list2);
		if ((list != null) && (list.size() > 0)) {
			GalleryFolderListAdapter gfAdapter = new GalleryFolderListAdapter(
					this, list);

			//-------------------------------------------------------------//
			// 該当データがあった場合の出力機能を構築。                    //
			//-------------------------------------------------------------//
			gView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			gView.setVisibility(View.VISIBLE);
			gView.setAdapter(gfAdapter);

			gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					TextView dirPath = (TextView)v.findViewById(R.id.dir_path);
					TextView titleTemp = (TextView)v.findViewById(R.id.file_name);
					String title = titleTemp.getText().toString();

					// 各種情報を設定
					galleryMode = 4;
					galleryFolderTitle = titleTemp.getText().toString();
					// Folder labels read "name (count)". The text before the last "(" is trimmed
					// to get the folder name, so "Movies (12)" under dir_path "/sdcard" gives
					// "/sdcard/Movies". A label without "(" makes substring throw.
					title = title.substring(0, title.lastIndexOf("(")).trim();
					galleryCondition = dirPath.getText() + "/" + title;

					StringBuilder buf = new StringBuilder();
					GalleryFolderItem item;
					for (int i = 0; i < list.size(); i++) {
						item = list.get(i);
						// Same subfolder exclusion as in getGalleryCursor. It must be built before
						// showGallery, because the query reads these static fields.
						if (item.path.contains(galleryCondition + "/")) {
							buf.append(" and _data not like '"
									+ item.path.replace("'", "''"));
							buf.append("/%'");
						}
					}
					galleryConditionOption = buf.toString();
					showGallery();
				}
			});

			// Returning true consumes the long press, so folder rows open no context menu.
			gView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					// 長押しは無効。
					return true;
				}
			});

			Utility.fadeAnimation(gView, 200);

			galleryZerohit.setVisibility(View.INVISIBLE);
			galleryZerohit.setText("");
		} else {
			if (gView != null) {
				gView.setVisibility(View.GONE);
			}
			galleryZerohit.setVisibility(View.VISIBLE);
			galleryZerohit.setText(R.string.mediafile_empty);
			Utility.fadeAnimation(galleryZerohit, 300);
		}
	}

	/**
	 * ギャラリー用フォルダリストを取得する。
	 */
	public static List<GalleryFolderItem> getGalleryFolderList(
			ContentResolver resolver) {
		String[] projection = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE,
		};
		String selection = null;
		Cursor cursor = null;
		String orderby = "_DATA";
		cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
		CursorPool.managingCursor("AstiMediaPlayerList", "gallery_folder" ,cursor);


		// galleryTotal is set here as a side effect. showGalleryFolder2 reads it for the "File:"
		// count.
		galleryTotal = cursor.getCount();


		List<GalleryFolderItem> list = new ArrayList<GalleryFolderItem>();
		GalleryFolderItem workItem = null;
		GalleryFolderItem item = null;
		int ci_path = 0;

		String path = "";
		String dirPath = "";
		boolean contains = false;
		// Rows arrive sorted by _DATA. The first file seen in each folder becomes its thumbnail,
		// and later files only raise that folder's count.
		if (cursor.moveToFirst()) {
			do {
				ci_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				path = cursor.getString(ci_path);
				if (path.lastIndexOf("/") >= 0) {
					dirPath = path.substring(0, path.lastIndexOf("/"));
				}
				if (list.size() != 0) {
					contains = false;
					// Linear search over the folders collected so far, so the cost grows with
					// files times folders.
					for (int i = 0; i < list.size(); i++) {
						workItem = list.get(i);
						if (dirPath.equals(workItem.path)) {
							workItem.count++;
							contains = true;
							break;
						}
					}
					if (!contains) {
						item = new GalleryFolderItem();
						item.setPath(dirPath);
						item.setCount(1);
						item.setThumbnailPath(path);
						list.add(item);
					}
				} else {
					item = new GalleryFolderItem();
					item.setPath(dirPath);
					item.setCount(1);
					item.setThumbnailPath(path);
					list.add(item);
				}
			} while(cursor.moveToNext());
		}
		return list;
	}

	////////////////////////////////////////////////////////////////////////////
	//                       アクション処理（その他）                         //
	////////////////////////////////////////////////////////////////////////////

	//------------------------//
	// ギャラリー下の削除処理 //
	//------------------------//
	private void deleteFileOnGallery(final View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);

		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);

		fTitle.setText(R.string.common_delete_title);
		fMessage.setText(R.string.common_delete_confirm);

		//----------------------//
		// 削除実行処理。 //
		//----------------------//
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fFileName = (TextView)v.findViewById(R.id.file_name);
				fFilePath = (TextView)v.findViewById(R.id.dir_path);
				// The full path is joined from the row's directory text and file name text.
				String fileFullName = fFilePath.getText()
						+ "/" + fFileName.getText();
				String fileName = fFileName.getText().toString();
				StringBuilder buf = new StringBuilder();
				File deleteFile = new File(fileFullName);
				if (deleteFile.exists()) {
					// The MediaStore row is removed first, using a bound argument so quotes in the
					// path need no escaping. The file goes next, then the history and bookmark
					// rows for the same path.
					getContentResolver().delete(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { fileFullName });
					try {
						if (deleteFile.exists()) {
							deleteFile.delete();
						}
					} catch (Exception e) {}
					buf.append(
							(String)getResources().getText(R.string.common_delete))
							.append("\n\n");
					buf.append("* ")
					.append(fileName).append("\n");
					sqlDeleteHistory(fileFullName);
					sqlDeleteBookmark(fileFullName);
				} else {
					// If the file does not exist, nothing is deleted and a failure message is
					// shown.
					buf.append(
							(String)getResources().getText(R.string.common_delete_fail))
							.append("\n\n");
					buf.append("* ")
					.append(fileName).append("\n");
				}
				if (buf.length() > 0) {
					Toast.makeText(getApplicationContext(),
							buf.toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getText(R.string.common_delete_fail_all),
							Toast.LENGTH_LONG).show();
				}
				// Deleting shifts the rows, so the list reopens at the top.
				galleryLastPosition = 0;
				showGallery();
				dialog.dismiss();
			}
		});

		//------------------//
		// 削除キャンセル。 //
		//------------------//
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}


}
