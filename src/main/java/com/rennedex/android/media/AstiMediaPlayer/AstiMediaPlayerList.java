/*
 * Shows local and online videos in five horizontally scrolled pages: a folder explorer, a gallery
 * queried from MediaStore, tagged bookmarks and play history kept in an app SQLite database, and a
 * YouTube search page. The explorer and gallery fade their list out before rebuilding it, and the
 * explorer, gallery, bookmark and history rebuilds end in adjustEdit so checkboxes follow the
 * single edit-mode flag. Static state is shared across instances: db, opened on demand by
 * prepareDB for every sql helper, the explorer folder, the gallery mode with its keyword and SQL
 * conditions, and the download tasks. Outside edit mode, a row tap builds a path array and starts
 * AstiMediaPlayer at an index.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import jp.co.nobot.libAdMaker.libAdMaker;

/**
 * Activity with four tabs numbered by currentTabIndex: 0 Explorer, 1 Gallery, 2 Bookmark, 3
 * History. The bottom menu (share, add, delete, check all) acts on whatever rows are checked in
 * the current tab's adapter.
 * Gallery state, the download directory and the task list are static, so they outlive a recreated
 * activity as long as the process lives.
 * File operations for the explorer. Each one confirms through a CustomDialog, reports with a
 * toast, then reloads the list.
 */
public class AstiMediaPlayerList extends Activity {
	//AdLib
	private libAdMaker adMakerView = null;
	//コネクションプール
	public static SQLiteDatabase db = null;
	/**
	 * Keys for CursorPool. onCreate passes CURSOR_POOL_KEY_PLAYER to releaseCursor, and nearly
	 * every cursor opened here is registered under CURSOR_POOL_KEY_PLAYLIST, which onDestroy
	 * releases. The playlist key equals AstiMediaPlayerList.class.getSimpleName(), so the onCreate
	 * release by simple name acts on that same group.
	 */
	private static final String CURSOR_POOL_KEY_PLAYER = "AstiMediaPlayer";
	private static final String CURSOR_POOL_KEY_PLAYLIST = "AstiMediaPlayerList";
	/**
	 * ORDER BY terms for MediaStore video queries. getOrderByString(int) maps sort values 1 to 8
	 * onto them, and the two chosen terms are joined with a comma, so sort values 2 and 5 give
	 * "TITLE DESC,_SIZE".
	 */
	private static final String ORDER_BY_FILENAME_ASC = "_DATA";
	private static final String ORDER_BY_FILENAME_DESC = "_DATA DESC";
	private static final String ORDER_BY_TITLE_ASC = "TITLE";
	private static final String ORDER_BY_TITLE_DESC = "TITLE DESC";
	private static final String ORDER_BY_FILESIZE_ASC = "_SIZE";
	private static final String ORDER_BY_FILESIZE_DESC = "_SIZE DESC";
	private static final String ORDER_BY_DATEADDED_ASC = "DATE_ADDED";
	private static final String ORDER_BY_DATEADDED_DESC = "DATE_ADDED DESC";
	//アダプタの種類
	private static final int ADAPTER_TYPE_NONE = 0;
	/**
	 * Which list selectTag and addBookmark read checked rows from. ADAPTER_TYPE_NONE is passed
	 * when a single row view is given instead, and ADAPTER_TYPE_BOOKMARK has no branch in
	 * addBookmark.
	 */
	private static final int ADAPTER_TYPE_EXPLORER = 1;
	private static final int ADAPTER_TYPE_GALLERY = 2;
	private static final int ADAPTER_TYPE_BOOKMARK = 3;
	private static final int ADAPTER_TYPE_HISTORY = 4;
	//カレントディレクトリ
	private static String externalStorageDir = "";
	/**
	 * Absolute path of the folder the explorer shows. The up, home and download-folder buttons, a
	 * tap on a folder row, the explorer history and initExplorer all change it, and onStop saves
	 * it under BOOT_DIR. Explorer file paths are built as dir + "/" + row name.
	 */
	private static String dir = "";
	//格納ディレクトリ
	private static final String BOOT_DIR = "BootDir";
	//カレントタブ
	private static final String CURRENT_TAB = "CurrentTab";
	//ディレクトリの前回位置
	private static int explorerLastPosition = 0;
	/**
	 * Row indexes restored by showExplorer2 and showGallery2 through setSelectionFromTop. They are
	 * set when a row is played and reset to 0 whenever the list content changes, since an old
	 * index could point past the new list.
	 */
	private static int galleryLastPosition = 0;
	/**
	 * Group and child indexes as two strings split from a bookmark row's "group,child" checkbox
	 * tag, for example {"1","3"}. showBookmark turns them into a flat list position; null means
	 * nothing to restore.
	 */
	private static String[] bookmarkLastPosition = null;
	//ディレクトリの履歴最大数
	private static final int EXPLORER_HISTORY_SIZE = 1000;
	//ギャラリーの履歴最大数
	private static final int GALLERY_HISTORY_SIZE = 100;
	//現在のギャラリーモード
	private static final int GALLERY_MODE_FILE = 1;
	/**
	 * Values of galleryMode. galleryCursor filters by keyword in mode 2 and by galleryCondition
	 * otherwise; mode 3 lists folders from getGalleryFolderList, and mode 4 lists the files of one
	 * folder chosen in mode 3.
	 */
	private static final int GALLERY_MODE_FILE_SEARCH = 2;
	private static final int GALLERY_MODE_FOLDER_PARENT = 3;
	private static final int GALLERY_MODE_FOLDER_CHILD = 4;
	//オリジナルのファイルフィルタ
	private static FileFilter fFilter = null;
	//各リストのView
	private ListView eView = null;
	/**
	 * The list views are looked up again inside each show method, so these references follow the
	 * views of the current layout.
	 */
	private ListView gView = null;
	private ExpandableListView bView = null;
	private ListView hView = null;
	//Explorer
	private ExplorerListAdapter eAdapter = null;
	//History
	private HistoryCursorAdapter hAdapter = null;
	//Bookmark
	private BookmarkCursorAdapter bAdapter = null;
	//Gallery
	private GalleryCursorAdapter gAdapter = null;
	//ソート処理
	private Comparator<Object> comparator;
	//YouTubePlayListの取得
	private AsyncGetYouTubePlayListTask playListTask = null;
	/**
	 * Id given to each new download task, counting up from 0 per activity instance. initYouTube
	 * matches a "download_abort" extra against these ids.
	 */
	private int taskId = 0;
	//ダウンロード数の制限
	private static final int MAX_DOWNLOAD_TASK = 5;
    /**
     * Download tasks kept here so a later launch carrying "download_abort" can find and stop them
     * by id.
     */
    // AsyncTask/ThreadをonDestroyまでフックする
	private static ArrayList<AsyncYouTubeDownloadTask> taskHolder = new ArrayList<AsyncYouTubeDownloadTask>();
	//タブの現在位置
	public static int currentTabIndex = -1;
	//TabVariable
	private static final int TAB_EXPLORER_IDX = 0;
	/**
	 * Tab indexes double as page indexes in hScrollViewList: page i starts at x = displayWidth *
	 * i, and setTabScroll and scrollToTab use the same number for the tab strip.
	 */
	private static final int TAB_GALLERY_IDX = 1;
	private static final int TAB_BOOKMARK_IDX = 2;
	private static final int TAB_HISTORY_IDX = 3;
	private static final int TAB_YOUTUBE_IDX = 4;
	//Tab,MenuView
	private LinearLayout menu;
	/**
	 * Per-tab submenus. showTabInit and forceFocusReset request focus on the current tab's submenu
	 * before its list.
	 */
	private LinearLayout submenuExplorer;
	private LinearLayout submenuGallery;
	private LinearLayout submenuBookmark;
	private LinearLayout submenuHistory;
	private LinearLayout submenuYouTube;
	private HorizontalScrollView hScrollViewTab;
	private HorizontalScrollView hScrollViewList;
	private ScrollView yScrollView;
	/**
	 * Bottom menu buttons shown in edit mode. Their click listeners act on the checked rows of the
	 * current tab; their touch listeners only swap icons.
	 */
	private ImageButton menuAdd;
	private ImageButton menuDelete;
	private ImageButton menuAllCheck;
	private ImageButton menuShare;
	private TextView menuSetting;
	private TextView menuHelp;
	private TextView menuExit;
	private TextView menuRefresh;
	private ImageButton explorerUp;
	private ImageButton explorerHome;
	private ImageButton explorerAdd;
	private ImageButton explorerEdit;
	private ImageButton explorerYouTube;
	private ImageButton explorerHistory;
	private ImageButton galleryEdit;
	private ImageButton gallerySort;
	private ImageButton gallerySearch;
	// 検索画面における入力項目。
	private EditText gallerySearchInput;
	private ImageButton galleryViewSwitch;
	private ImageButton bookmarkEdit;
	private ImageButton bookmarkTagEdit;
	private ImageButton bookmarkTagOpen;
	private ImageButton historyEdit;
	TextView t1;
	TextView t2;
	TextView t3;
	TextView t4;
	TextView t5;
	TextView t6;
	private TextView fFileName;
	private TextView fPlayTime;
	private TextView fFilePath;
	//設定値
	private static int PREF_BACKGROUND = -1;
    // SharedPreferenceでリスト編集を許可するしないの設定値
	private static boolean PREF_FILE_DELETE = false;
	/**
	 * Settings read by loadPref. PREF_FILE_DELETE gates file rename and delete in the explorer and
	 * gallery; PREF_EXPLORER_NOMEDIA_SHOW, when true, stops a ".nomedia" file from hiding a
	 * folder's videos.
	 */
	private static boolean PREF_EXPLORER_NOMEDIA_SHOW = false;
	/**
	 * Defaults to the storage root in loadPref. The home button opens it, and a long press on that
	 * button stores the current dir here.
	 */
	private static String PREF_HOME_DIR = "";
	/**
	 * How initExplorer picks the first folder: 1 opens the folder saved under BOOT_DIR, 2 opens
	 * PREF_HOME_DIR, and either falls back to the storage root when the folder is gone. Any other
	 * value leaves dir unchanged.
	 */
	private static int PREF_BOOT_DIR = 1;
	// ギャラリー機能のソート
	private static int PREF_GALLERY_SORT1 = -1;
	/**
	 * Primary and secondary gallery sort values. Sort1 runs 1 to 8; sort2 also allows 0, which
	 * getOrderByString turns into no second term. Both stay -1 until loadPref runs.
	 */
	private static int PREF_GALLERY_SORT2 = -1;
	/**
	 * Tag-state setting, applied only on the first showBookmark of an instance: 1 collapses every
	 * tag group, 2 expands every group, and 3 restores the status saved per tag by
	 * updateTagStatus.
	 */
	private static int PREF_BOOKMARK_TAG_STATE = -1;
	private static final int PREF_BOOKMARK_TAG_STATE_CLOSE = 1;
	private static final int PREF_BOOKMARK_TAG_STATE_OPEN = 2;
	private static final int PREF_BOOKMARK_TAG_STATE_MEMORY = 3;
	/**
	 * Download folder. loadPref defaults it to the storage root plus a path from resources; the
	 * YouTube button opens it and a long press on that button replaces it with the current dir.
	 */
	private static String PREF_YOUTUBE_DL_DIR = "";
	/**
	 * Most YouTube search keywords kept by updateYouTubeHistory.
	 */
	private static int PREF_YOUTUBE_HISTORY_SIZE = -1;
    // 1: all files, 2: search result, 3/4: folder view
	// ギャラリー機能のモード保持用
	//  1=動画一覧
	//  2=動画検索
	//  3=フォルダ一覧
	//  4=フォルダ内動画一覧(フォルダ選択結果)
	private static int galleryMode = GALLERY_MODE_FILE;
	// ギャラリー機能の補助状態保持用。
	// ギャラリーモードが2の場合のキーワード。
	private static String galleryKeyword = "";
	// ギャラリーモードが3,4の場合のSQLコンディション用文字列。
	private static String galleryCondition = "";
	// ギャラリーモードが4の場合のSQLコンディション用文字列2。
	private static String galleryConditionOption = "";
	// ギャラリーモードが4の場合のタイトル文字列。
	private static String galleryFolderTitle = "";
	/**
	 * One-shot play mode set by contextItemSelected, either "play" or "playresume". kickPlayer
	 * sends it as the "playposition" extra and then empties it.
	 */
	private static String playMode = "";
	/**
	 * Set by showExplorer2 before a folder is listed and read by the file filter on every accept
	 * call: while true, only subfolders are listed.
	 */
	private static boolean mediaHidden = false;
	//ギャラリーの表示件数
	// ギャラリーモードが3のときのファイル数。
	public static int galleryTotal = 0;
	/**
	 * Spinner choices held by sortGallery until OK copies them into PREF_GALLERY_SORT1 and
	 * PREF_GALLERY_SORT2. Being static, they keep the last choice between dialogs.
	 */
	private static int tempSort1 = -1;
	private static int tempSort2 = -1;
	//設定のonResume時の表示更新フラグ
	private boolean changePreference = false;
	//履歴のonResume時の表示更新フラグ
	private boolean refreshHistory = false;
	//ブックマークのタグを開くフラグ
	private boolean initExpand = true;
	//Explorerから外部OPENでロードするフラグ
	private boolean initExplorerOn = false;
	//ブックマークに追加ダイアログオープン時の一時的なフォルダの開閉状態保持変数
	private boolean tempExpand = false;
	//YouTubeを消すフラグ
	private boolean youtubeClear = false;
	//外部ファイルからの起動の場合のフラグ
	private boolean externalBootOn = false;
	//TabScroll用パラメータ
	private int page = 0;
	/**
	 * Number of pages, taken from the child count of ll_main in setViewSize; setPage keeps page
	 * between 0 and pageCount - 1.
	 */
	private int pageCount = 0;
	private boolean scrollFlg = false;
	/**
	 * Result of the last swipe test in tabChangeListener: SCROLL_RIGHT moves to the previous page,
	 * SCROLL_LEFT to the next.
	 */
	private int slideState = 0;
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_RIGHT = 1;
	private static final int SCROLL_LEFT = 2;
	protected int thresholdMoveX = 30;
	// 画面幅に対する割合(%)。これ以下の移動の場合には判定しない。
	protected int xyRate = 2;
	// 横方向での判定x/yの割合。縦に流す場合もあるので高めに設定
	protected float downX = 0;
	/**
	 * Gesture state for tabChangeListener. downX and downY both 0 mean no drag is in progress;
	 * onSetPage zeroes them after each page change, so the next ACTION_MOVE records a new start
	 * point.
	 */
	protected float downY = 0;
	protected float upX = 0;
	protected float upY = 0;
	protected float moveX = 0;
	protected float moveY = 0;
	protected float velocityX = 0;
	protected float velocityY = 0;
	/**
	 * startTime is the time of a drag's first move and gives the flick speed on release; preTime
	 * is the time of the previous event.
	 */
	protected long startTime = 0;
	protected long preTime = 0;
	protected long currentTime = 0;
	protected long currentInterval = 0;
	//カレントのEdit状態を判別するフラグ
	// アプリ編集モード。
	// trueの間、項目タップでチェックボックスを切り替える。
	boolean isEditMode = false;
	//ブックマークを登録したときに一時的にEditModeにするが、
	//その際に一時的にリスト更新しないようにするためのフラグ
	// 動画一覧がない場合に相変わらずフェードしてしまうのを制御する用。
	private boolean dontFadeList = false;
	//プレイリストの再生列 or ブックマークの登録をするときにTrueになる
	private boolean addBookmark = false;
	//プレイリストを検索するとき、ブックマークに追加後、再度ドロップダウンするときに一時的にグループ位置を保持する変数。
	private int tempGroupPosition = 0;
	//ギャラリーのサブタイトル
	private String gallerySubtitle = "";
	/**
	 * File name of the row last handed to addBookmark(String, View, boolean), read back by the
	 * multi-select addBookmark to list each result.
	 */
	private String addBookmarkFileName;
	//アコーディオンリストのexpand状態を一時的に保持するための変数。
	private boolean[] groupExpandable = null;
	//画面サイズ（スワイプ判定用）
	private int displayWidth;
	/**
	 * Screen size from setViewSize. The width is both the page width for scrollToPage and the base
	 * of the swipe threshold.
	 */
	private int displayHeight;
	//一時的なYouTube再生リスト表示のフラグ
	private boolean isShownYouTube = false;
	
	/**
	 * A tap on a YouTube result row opens a dialog with play and share entries and one download
	 * entry per candidate in the YouTubeDownloadList built from the row's tag string. Entries are
	 * told apart by their shown text, so the labels must stay distinct.
	 */
	private View.OnClickListener youtubeItemClickListener
		= new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			//再生・共有・ダウンロードのメニューをダイアログで出す
			final View targetView = v;
			TextView fYouTubeTitle = (TextView) targetView.findViewById(R.id.title);
			final ImageView fThumbnail = (ImageView) targetView.findViewById(R.id.thumbnail);
			
			//When you show a context menu with Dialog.
			int pos = 0;
			// pos counts up so the entries keep this order: play, share, then the downloads.
			final ArrayList<String> menuItems = new ArrayList<String>();
			menuItems.add(pos++, getString(R.string.context_youtube_play));
			menuItems.add(pos++, getString(R.string.context_share));
			
			final YouTubeDownloadList dlList = new YouTubeDownloadList((String) targetView.getTag());
			final ArrayList<YouTubeDownloadList.YouTubeDownloadItem> list = dlList.getList();
			int size = list.size();
			//ダウンロード候補の数だけメニューを追加
			for(int i=0;i<size;i++){
				// All download entries share one label; which candidate a tap means comes from the
				// tapped row's hidden dummy text, not from this list.
				menuItems.add(pos++, getString(R.string.context_youtube_download));
			}
			
			//リストの作成
			final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
			
			dialog.setContentView(R.layout.contextmenu_youtube);
			TextView fMenuTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
			TextView fDlPath = (TextView) dialog.findViewById(R.id.dlpath);
			TextView fTitle = (TextView) dialog.findViewById(R.id.youtubetitle);
			TextView fMessage = (TextView) dialog.findViewById(R.id.message);
			ImageView fIcon = (ImageView) dialog.findViewById(R.id.thumnail);
			fMenuTitle.setText(R.string.contextmenu_title);
			fDlPath.setText(PREF_YOUTUBE_DL_DIR);
			fTitle.setText(fYouTubeTitle.getText());
			fMessage.setText(R.string.youtube_menu_message);
			//よくある、Bitmapとして保持しないDrawableを取り出す場合
			Bitmap image = Bitmap.createBitmap(fThumbnail.getWidth(), fThumbnail.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			fThumbnail.draw(canvas);
			fIcon.setImageBitmap(image);
			//枠の表示
			fIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.contextmenu_thumbnail));
			
			ListView mView = (ListView) dialog.findViewById(R.id.contextmenu);
			ContextMenuAdapter mAdapter = new ContextMenuAdapter(AstiMediaPlayerList.this, menuItems, list);
			mView.setAdapter(mAdapter);
			mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TextView tv = (TextView) view.findViewById(R.id.context_item);
					//ここでコンテキストメニュー
					if(tv.getText().equals(getText(R.string.context_youtube_play))){
						//タイトルとURLを取って起動
						startYouTube(targetView);
					}
					else if(tv.getText().equals(getText(R.string.context_share))){
						//タイトルとURLを取って共有
						shareYouTube(targetView);
					}
					else if(tv.getText().equals(getText(R.string.context_youtube_download))){
						TextView dummy = (TextView) view.findViewById(R.id.dummy);
						String nameAndUrl = dummy.getText().toString();
						//終了済み・未開始のタスクを取り除く
						for(int i=0;i<taskHolder.size();i++){
							AsyncYouTubeDownloadTask poolTask = taskHolder.get(i);
							AsyncTask.Status status = poolTask.getStatus();
							if(status == AsyncTask.Status.FINISHED){
								taskHolder.remove(i--);
							}
							else if(status == AsyncTask.Status.PENDING){
								taskHolder.remove(i--);
							}
						}
						//キューに上限以下ならばダウンロード作成
						if(taskHolder.size() < MAX_DOWNLOAD_TASK){
							AsyncYouTubeDownloadTask task = new AsyncYouTubeDownloadTask(
									AstiMediaPlayerList.this,
									nameAndUrl,
									PREF_YOUTUBE_DL_DIR,
									fTitle.getText().toString());
							// The id is set before execute, and the task is kept in the static
							// taskHolder so a later launch carrying "download_abort", and
							// onDestroy, can both reach it.
							task.setId(taskId++);
							task.execute();
							taskHolder.add(task);
						}
						else{
							Toast.makeText(AstiMediaPlayerList.this, R.string.youtube_download_wait, Toast.LENGTH_LONG).show();
						}
						// Only a download entry closes the dialog here; the play and share
						// branches leave it open.
						dialog.dismiss();
					}
				}
			});
			
			dialog.show();
		}
	};
	/**
	 * A long press replaces the result list with items related to the pressed video. The
	 * related-items address is asked of the current playListTask before a new task replaces it, so
	 * this order has to stay.
	 */
	private View.OnLongClickListener youtubeItemLongClickListener
		= new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			//関連動画のリストを取得して表示
			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);
			// The fade runs on the old rows while the new task fills the same playList.
			fadeRelPlayList(playList, v);
			String videoId = (String) v.getTag();
			String relUrl = playListTask.getRelUrl(videoId);
			ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
			playListTask = new AsyncGetYouTubePlayListTask(
					AstiMediaPlayerList.this,
					playList,
					progress,
					null,
					youtubeItemClickListener,
					youtubeItemLongClickListener);
			playListTask.setRelUrl(relUrl);
			playListTask.execute();
			return true;
		}
	};
	/**
	 * counter counts ACTION_MOVE events in a drag; hScrollCancel, while true, makes
	 * tabChangeListener consume moves so the pages do not scroll.
	 */
	int counter = -1;
	boolean hScrollCancel = false;
	/**
	 * Swipe handling on hScrollViewList. A drag is recorded on its first ACTION_MOVE, since
	 * ACTION_DOWN is not looked at. While the drag is more vertical than horizontal its moves are
	 * consumed; on ACTION_UP the distance decides whether to change page, and the view is snapped
	 * back to a whole page.
	 */
	private View.OnTouchListener tabChangeListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				//ページ指定スクロールを行う
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					
					// First move of a drag: the start point and times are recorded and the event
					// consumed.
					if(downX == 0 && downY == 0){
						counter = 0;
						hScrollCancel = true;
						scrollFlg = true;
						//downX,downYはスクロール開始位置を取得するので、この時点で取得。
						downX = event.getX();
						downY = event.getY();
						preTime = System.currentTimeMillis();
						startTime = preTime; 
						return true;
					}
					
					counter++;
					moveX = event.getX() - downX;
					moveY = event.getY() - downY;
					float absX = Math.abs(moveX);
					float absY = Math.abs(moveY);
					//横方向の移動が優位ならスクロールのキャンセルを解除する
					if(absY - absX < 0){
						hScrollCancel = false;
					}
					//スクロールキャンセルはtrueで行う。
					boolean result = hScrollCancel;
					currentTime = System.currentTimeMillis();
					currentInterval = currentTime - preTime;
					preTime = currentTime;
					// Float division: a zero interval gives Infinity or NaN rather than an
					// exception.
					velocityX = moveX / currentInterval;
					velocityY = moveY / currentInterval;
					
					return result;
				}
				//フリックで主に使用
				else if(event.getAction() == MotionEvent.ACTION_UP){
					//ACTION_UPではtrueを返す。
					yScroll = false;
					upX = event.getX();
					upY = event.getY();
					//単純にdXをとる
					moveX = upX - downX;
					moveY = upY - downY;
					currentTime = System.currentTimeMillis();
					currentInterval = currentTime - preTime;
					preTime = currentTime;
					// Flick speed over the whole drag, measured from startTime.
					velocityX = moveX / (currentTime - startTime);
					velocityY = moveY / (currentTime - startTime);
					float aMoveX = Math.abs(moveX);
					float aMoveY = Math.abs(moveY);
					// The threshold is a percentage of the screen width. For example, with a 480
					// px width and thresholdMoveX 30, it is 144 px. The swipe must also be more
					// than xyRate (2) times as wide as it is tall: moveX 200 and moveY 50 give a
					// ratio of 4, which counts as a right swipe. When moveY is 0 the ratio is
					// Infinity and passes; when both are 0 it is NaN and fails.
					float xThreshold = displayWidth * thresholdMoveX / 100.0f;
					//移動率が多い方向で判定する。横方向への移動率が多い場合には、横方向のイベントとして処理
					if(moveX > xThreshold && xyRate < aMoveX / aMoveY){
						//+方向参照
						slideState = SCROLL_RIGHT;
					}else
					if(moveX < -1.0f * xThreshold && xyRate < aMoveX / aMoveY){
						//-方向参照
						slideState = SCROLL_LEFT;
					}else{
						slideState = SCROLL_NONE;
					}
					//タブのスクロールが有効な場合のみ実行。
					if(scrollFlg){
						// A right swipe, the finger moving right, goes to the previous page and a
						// left swipe to the next; setPage clamps at the first and last page.
						switch(slideState){
							case SCROLL_NONE:
								break;
							case SCROLL_RIGHT:
								setPage(false);
								break;
							case SCROLL_LEFT:
								setPage(true);
								break;
							default:
								break;
						}
						// This also runs for SCROLL_NONE, so a short drag springs back to the
						// current page; showTab reloads the page's list if it is empty and scrolls
						// both strips there, which also resets the gesture origin.
						currentTabIndex = page;
						focusReset();
						showTab();
					}
				}
			}catch(Exception e){}
			//横方向に移動中の場合以外はイベントを消費する
			return true;
		}
	};
	
	boolean yScroll = false;
	/**
	 * Returns false so the vertical scroll view handles its touches as usual.
	 */
	private View.OnTouchListener scrollViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	/**
	 * Set on the first window focus, so onWindowFocusChanged calls showTab only once per instance.
	 */
	boolean isScrolled = false;
	/**
	 * One edit toggle shared by all four tabs. startEdit runs while isEditMode is still false and
	 * stopEdit while it is still true; both read the flag, so the calls must stay before the
	 * assignments.
	 */
	View.OnClickListener commonEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isEditMode){
				//EditModeだったら閉じる。
				stopEdit();
				isEditMode = false;
			}
			else{
				//EditMode開始
				startEdit();
				isEditMode = true;
			}
			forceFocusReset();
		}
	};

        OnClickListener menuShareListener = new OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("video/*");
                ArrayList<Uri> uris = new ArrayList<Uri>();

                ListView lv;
                ArrayList checked;
                int checkSize;
                int index;
                View view;
                String fPath;


                switch (currentTabIndex) {
                        case TAB_EXPLORER_IDX: //Explorer
                                lv = eAdapter.getListView();
                                checked = eAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                // Checked indexes come back as objects; their string
                                                // form is parsed as the row position.
                                                index = Integer.parseInt(checked.get(i).toString());
                                                view = eAdapter.getView(index, null, lv);
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fPath = dir + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }
                                break;

                        case TAB_GALLERY_IDX: //Gallery
                                lv = gView;
                                checked = gAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                index = Integer.parseInt(checked.get(i).toString());
                                                view = gAdapter.getView(index, null, lv);
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fFilePath = (TextView) view.findViewById(R.id.dir_path);
                                                fPath = fFilePath.getText() + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }
                                break;

                        case TAB_BOOKMARK_IDX: //Bookmark

                                // One list of checked child positions per tag group, in group
                                // order.
                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();;
                                int grAL_size = grAL.size();
                                // A group can have an empty list, so the flag records whether any
                                // child was checked at all.
                                boolean noItemFlag = true;
                                if (grAL_size > 0) {
                                        for (int i = 0; i < grAL_size; i++) {

                                                ArrayList childIndex = grAL.get(i);
                                                checkSize = childIndex.size();
                                                for (int j = 0; j < checkSize; j++) {
                                                        noItemFlag = false;
                                                        // Each checked child is rebuilt with getChildView
                                                        // for its group to read the name and folder.
                                                        view = bAdapter.getChildView(i, (Integer) childIndex.get(j), false, null, bView);
                                                        TextView pN = (TextView) view.findViewById(R.id.file_name);
                                                        TextView pP = (TextView) view.findViewById(R.id.dir_path);
                                                        String path = pP.getText() + "/" + pN.getText();
                                                        uris.add(Uri.parse("file://" + path));
                                                }
                                        }
                                        if (noItemFlag) {
                                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                        } else {
                                                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                                startActivity(share);
                                        }
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }

                                break;
                        case TAB_HISTORY_IDX: //History
                                lv = hView;
                                checked = hAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                index = Integer.parseInt(checked.get(i).toString());
                                                view = hAdapter.getView(index, null, lv);
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fFilePath = (TextView) view.findViewById(R.id.dir_path);
                                                fPath = fFilePath.getText() + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }

                        default:
                                break;
                }
            }
        };

        /**
         * Each touch listener of this kind swaps a button to its pressed icon on ACTION_DOWN and
         * back on ACTION_UP.
         */
        OnTouchListener menuShareTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuShare.setImageResource(R.drawable.ic_bottommenu_share_pressed);

                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon is restored only on down and up.
                    menuShare.setImageResource(R.drawable.ic_bottommenu_share);
                    }
                // Returning false leaves the event to the button, so its click and long-click
                // listeners still fire.
                return false;
            }
        };

        /**
         * Bookmarks the checked rows of the current tab under a tag picked in a dialog; a list
         * with nothing checked gets a toast. When checkedIndex stays null (bookmark or YouTube
         * tab, or no gallery adapter yet), the empty test is skipped and the second switch
         * decides, which has no bookmark or YouTube branch.
         */
        OnClickListener menuAddListener = new OnClickListener() {
            public void onClick(View v) {
                ArrayList checkedIndex = null;
                switch (currentTabIndex) {
                    case TAB_EXPLORER_IDX: //Explorer
                        checkedIndex = eAdapter.getCheckedItemIndexes();
                        break;
                    case TAB_GALLERY_IDX: //Gallery
                        if (gAdapter != null) {
                            checkedIndex = gAdapter.getCheckedItemIndexes();
                        }
                        break;
                    case TAB_HISTORY_IDX: //History
                        checkedIndex = hAdapter.getCheckedItemIndexes();
                        break;
                    default:
                        break;
                }
                if ((checkedIndex != null) && (checkedIndex.size() == 0)) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                } else {
                    switch (currentTabIndex) {
                        case TAB_EXPLORER_IDX: //Explorer
                            selectTag(ADAPTER_TYPE_EXPLORER); break;
                        case TAB_GALLERY_IDX: //Gallery
                            selectTag(ADAPTER_TYPE_GALLERY); break;
                        case TAB_HISTORY_IDX: //History
                            selectTag(ADAPTER_TYPE_HISTORY); break;
                        default: break;
                    }
                }
            }
        };

        OnTouchListener menuAddTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuAdd.setImageResource(R.drawable.ic_bottommenu_add_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuAdd.setImageResource(R.drawable.ic_bottommenu_add);
                }
                return false;
            }
        };


        /**
         * Deletes the checked rows of the current tab after a confirm dialog. The explorer and
         * gallery delete files, so they need the file-edit setting; bookmark and history only
         * remove database rows and are not gated.
         */
        OnClickListener menuDeleteListener = new OnClickListener() {
            public void onClick(View v) {

                ArrayList checkedIndex = null;

                switch (currentTabIndex) {
                        case TAB_EXPLORER_IDX: //Explorer
                                if (PREF_FILE_DELETE) {
                                        checkedIndex = eAdapter.getCheckedItemIndexes();
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.cant_delete_file), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case TAB_GALLERY_IDX: //Gallery
                                if (PREF_FILE_DELETE) {
                                        checkedIndex = gAdapter.getCheckedItemIndexes();
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.cant_delete_file), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case TAB_BOOKMARK_IDX: //Bookmark
                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();;
                                int grAL_size = grAL.size();
                                boolean noItemFlag = true;
                                if (grAL_size > 0) {
                                        for (int i = 0; i < grAL_size; i++) {
                                                checkedIndex = grAL.get(i);
                                                int checkSize = checkedIndex.size();
                                                // The inner loop only records whether any child in
                                                // any group is checked.
                                                for (int j = 0; j < checkSize; j++) {
                                                        noItemFlag = false;
                                                }
                                        }
                                        if (noItemFlag) {
                                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                                return;
                                        }
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case TAB_HISTORY_IDX: //History
                                checkedIndex = hAdapter.getCheckedItemIndexes();
                                break;

                        default:
                                break;
                }


                // The bookmark tab is left out of this test because checkedIndex there holds only
                // the last group's list; its emptiness was checked above across all groups.
                if ((currentTabIndex != TAB_BOOKMARK_IDX) && (checkedIndex != null) && (checkedIndex.size() == 0)) {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                } else {
                        switch (currentTabIndex) {
                                case TAB_EXPLORER_IDX: //Explorer
                                        deleteFilesOnExplorer(); break;
                                case TAB_GALLERY_IDX: //Gallery
                                        deleteFilesOnGallery(); break;
                                case TAB_BOOKMARK_IDX: //Bookmark
                                        delBookmark(); break;
                                case TAB_HISTORY_IDX: //History
                                        delHistory(); break;
                                default: break;
                        }
                }
            }
        };

        OnTouchListener menuDeleteTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuDelete.setImageResource(R.drawable.ic_bottommenu_delete_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuDelete.setImageResource(R.drawable.ic_bottommenu_delete);
                }
                return false;
            }
        };

        /**
         * Toggles the current tab between all checked and all unchecked: when every item is
         * checked they are unchecked, otherwise all are checked.
         */
        OnClickListener menuAllCheckListener = new OnClickListener() {
            public void onClick(View v) {

                switch(currentTabIndex) {
                        case TAB_EXPLORER_IDX: //Explorer
                                if ((eAdapter != null) && (eAdapter.getCount() > 0)) {
                                        // Compares the checked count with getFileCount() rather
                                        // than with getCount(), the row count.
                                        if (eAdapter.getFileCount() == eAdapter.getCheckedItemIndexes().size()) {
                                                eAdapter.setAllUnCheck();
                                        } else {
                                                eAdapter.setAllCheck();
                                        }
                                }
                                break;
                        case TAB_GALLERY_IDX: //Gallery
                                if ((gAdapter != null) && (gAdapter.getCursor().getCount() > 0)) {
                                        if (gAdapter.getCursor().getCount() == gAdapter.getCheckedItemIndexes().size()) {
                                                gAdapter.setAllUnCheck(gView);
                                        } else {
                                                gAdapter.setAllCheck(gView);
                                        }
                                }
                                break;
                        case TAB_BOOKMARK_IDX: //Bookmark
                                if ((bAdapter != null) && (bAdapter.getCursor().getCount() > 0)) {
                                        // For bookmarks the group-level count is compared first,
                                        // then each group's child flags; everything is unchecked
                                        // only when every child of every group is checked.
                                        if (bAdapter.getCursor().getCount() == bAdapter.getCheckedItemIndexes().size()) {
                                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();
                                                boolean allCheck = true;
                                                int size = grAL.size();
                                                for (int i = 0; i < size; i++) {

                                                        boolean c[] = bAdapter.getChildChecked(i);
                                                        for (int j = 0; j < c.length; j++) {
                                                                if (!c[j]) {
                                                                        allCheck = false;
                                                                        break;
                                                                }
                                                        }
                                                        if (!allCheck) { break; }
                                                }
                                                if (allCheck) {
                                                        bAdapter.setAllUnCheck(bView);
                                                } else {
                                                        bAdapter.setAllCheck(bView);
                                                }
                                        } else {
                                                bAdapter.setAllCheck(bView);
                                        }
                                }
                                break;
                        case TAB_HISTORY_IDX: //History
                                if ((hAdapter != null) && (hAdapter.getCursor().getCount() > 0)) {
                                        if (hAdapter.getCursor().getCount() == hAdapter.getCheckedItemIndexes().size()) {
                                                hAdapter.setAllUnCheck(hView);
                                        } else {
                                                hAdapter.setAllCheck(hView);
                                        }
                                }
                                break;
                        default:
                                break;
                }
            }
        };

        OnTouchListener menuAllCheckTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuAllCheck.setImageResource(R.drawable.ic_bottommenu_check_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuAllCheck.setImageResource(R.drawable.ic_bottommenu_check);
                }
                return false;
            }
        };

        /**
         * Opens PREF_HOME_DIR from the top of the list.
         */
        OnClickListener explorerHomeListener = new OnClickListener() {
            public void onClick(View v) {
                dir = PREF_HOME_DIR;
                explorerLastPosition = 0;
                showExplorer();
            }
        };

        /**
         * A long press on home asks to make the current folder the home folder, storing it both in
         * PREF_HOME_DIR and in the default shared preferences. The dialog is built on the
         * application context and given the activity window's token, which a dialog needs in order
         * to attach to the screen.
         */
        OnLongClickListener explorerHomeLongClickListener = new OnLongClickListener() {
            public boolean onLongClick(View v) {
                final CustomDialog dialog = new CustomDialog(getApplicationContext());
                dialog.getWindow().getAttributes().token = getWindow().getAttributes().token;
                dialog.setContentView(R.layout.custom_dialog);

                TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
                TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
                Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
                Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);

                fTitle.setText(R.string.set_homedir_title);
                fMessage.setText(R.string.set_homedir_message);

                buttonOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            PREF_HOME_DIR = dir;
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(getString(R.string.prefskey_homedir), dir);
                            editor.commit();
                            dialog.dismiss();
                    }
                });

                buttonCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                    }
                });
                dialog.show();
                // Consumed, so releasing the button does not also run explorerHomeListener.
                return true;
            }
        };

        OnTouchListener explorerHomeTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerHome.setImageResource(R.drawable.ic_submenu_home_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    explorerHome.setImageResource(R.drawable.ic_submenu_home);
                }
                return false;
            }
        };

        /**
         * At the storage root this asks to quit. A dir shorter than the root jumps to the root;
         * otherwise the last path segment is dropped, so "/sdcard/Movies/Trips" becomes
         * "/sdcard/Movies". The back key in dispatchKeyEvent walks up the same way.
         */
        OnClickListener explorerUpListener = new OnClickListener() {
            public void onClick(View v) {
                if (!dir.equals(externalStorageDir)) {
                        if (dir.length() < externalStorageDir.length()) {
                                dir = externalStorageDir;
                        } else {
                                dir = dir.substring(0, dir.lastIndexOf("/"));
                        }

                        explorerLastPosition = 0;
                        showExplorer();

                } else {
                        applicationFinish();
                }
            }
        };

        OnTouchListener explorerUpTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerUp.setImageResource(R.drawable.ic_submenu_up_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    explorerUp.setImageResource(R.drawable.ic_submenu_up);
                }
                return false;
            }
        };

        /**
         * Opens the dialog of folders visited before.
         */
        OnClickListener explorerHistoryListener = new OnClickListener() {
            public void onClick(View v) {
                showExplorerHistory();
            }
        };

        OnTouchListener explorerHistoryTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerHistory.setImageResource(R.drawable.ic_submenu_history_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    explorerHistory.setImageResource(R.drawable.ic_submenu_history);
                }
                return false;
            }
        };

        /**
         * Opens the download folder in the explorer.
         */
        OnClickListener explorerYouTubeListener = new OnClickListener() {
            public void onClick(View v) {
                dir = PREF_YOUTUBE_DL_DIR;
                explorerLastPosition = 0;
                showExplorer();
            }
        };

    /**
     * A long press makes the current folder the download folder, in PREF_YOUTUBE_DL_DIR and in the
     * default shared preferences.
     */
    View.OnLongClickListener explorerYouTubeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CustomDialog dialog = new CustomDialog(getApplicationContext());
            dialog.getWindow().getAttributes().token = getWindow().getAttributes().token;
            dialog.setContentView(R.layout.custom_dialog);
            TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
            Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
            Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
            fTitle.setText(R.string.set_youtubedir_title);
            fMessage.setText(R.string.set_youtubedir_message);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    PREF_YOUTUBE_DL_DIR = dir;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.prefskey_youtube_dldir), dir);
                    editor.commit();
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Consumed, so releasing the button does not also run explorerYouTubeListener.
            return true;
        }
    };

    View.OnTouchListener explorerYouTubeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                explorerYouTube.setImageResource(R.drawable.ic_submenu_youtube_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                explorerYouTube.setImageResource(R.drawable.ic_submenu_youtube);
            }
            return false;
        }
    };

    View.OnClickListener explorerAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFolderOnExplorer();
        }
    };
    View.OnTouchListener explorerAddTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                explorerAdd.setImageResource(R.drawable.ic_submenu_folder_add_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                explorerAdd.setImageResource(R.drawable.ic_submenu_folder_add);
            }
            return false;
        }
    };
    /**
     * Returns false only, leaving the edit button's click to commonEditListener.
     */
    View.OnTouchListener explorerEditTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Gallery search. The keyboard is hidden and the box read: an empty keyword returns to the
     * full list in mode 1, any other text switches to mode 2. galleryCondition is cleared in both
     * cases so no folder filter is left over.
     */
    View.OnClickListener gallerySearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            gallerySearchInput.clearFocus();
            galleryLastPosition = 0;
            gallerySearch.setImageResource(R.drawable.ic_submenu_search_selected);
            galleryKeyword = gallerySearchInput.getText().toString();
            if (galleryKeyword == null || galleryKeyword.length() == 0) {
                galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                galleryMode = GALLERY_MODE_FILE;
                galleryKeyword = "";
                galleryCondition = "";
                showGallery();
            } else {
                galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                galleryMode = GALLERY_MODE_FILE_SEARCH;
                galleryCondition = "";
                showGallery();
            }
        }
    };

    /**
     * A long press opens the dialog of earlier gallery searches.
     */
    View.OnLongClickListener gallerySearchLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showGalleryHistory();
            // Consumed, so releasing the button does not also run the search.
            return true;
        }
    };

    /**
     * Hides the keyboard when the gallery search box loses focus.
     */
    View.OnFocusChangeListener gallerySearchInputOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    /**
     * Switches the gallery between the file view and the folder view, dropping any keyword and
     * folder condition, and sets both icons to match.
     */
    View.OnClickListener galleryViewSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (galleryMode) {
                case GALLERY_MODE_FILE:
                case GALLERY_MODE_FILE_SEARCH:
                    galleryMode = GALLERY_MODE_FOLDER_PARENT;
                    galleryKeyword = "";
                    galleryCondition = "";
                    gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                    galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_folder);
                    showGalleryFolder();
                    break;
                case GALLERY_MODE_FOLDER_PARENT:
                case GALLERY_MODE_FOLDER_CHILD:
                    galleryMode = GALLERY_MODE_FILE;
                    galleryKeyword = "";
                    galleryCondition = "";
                    gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                    galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                    showGallery();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnTouchListener galleryViewSwitchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Opens the sort dialog.
     */
    View.OnClickListener gallerySortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortGallery();
        }
    };

    View.OnTouchListener gallerySortTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                gallerySort.setImageResource(R.drawable.ic_submenu_sort_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                gallerySort.setImageResource(R.drawable.ic_submenu_sort);
            }
            return false;
        }
    };

    /**
     * Opens or closes every bookmark group, remembering the state in the button's tag. A null tag,
     * before the first press, counts as closed, so the first press expands every group.
     */
    View.OnClickListener bookmarkTagOpenListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bookmarkTagOpen.getTag() != null && (!bookmarkTagOpen.getTag().equals("close"))) {
                bookmarkTagOpen.setTag("close");
                bookmarkTagOpen.setImageResource(R.drawable.ic_submenu_tag_close);
                collapseTag();
            } else {
                bookmarkTagOpen.setTag("open");
                bookmarkTagOpen.setImageResource(R.drawable.ic_submenu_tag_open);
                expandTag();
            }
        }
    };
    View.OnClickListener bookmarkTagEditListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editTag();
        }
    };
    View.OnTouchListener bookmarkTagEditTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bookmarkTagEdit.setImageResource(R.drawable.ic_submenu_tagedit_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                bookmarkTagEdit.setImageResource(R.drawable.ic_submenu_tagedit);
            }
            return false;
        }
    };

    /**
     * Tab tap. The chosen tab's list is rebuilt only if settings changed, the view is missing or
     * empty, or, for bookmarks and history, a flag says their data changed. changePreference is
     * cleared after any tap, so it causes one reload, on whichever tab is tapped first.
     */
    View.OnClickListener changeTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));

            focusReset();

            switch (v.getId()) {
                case R.id.text1:
                    currentTabIndex = TAB_EXPLORER_IDX;
                    scrollToPage(TAB_EXPLORER_IDX);
                    scrollToTab(TAB_EXPLORER_IDX);
                    if (changePreference || eView == null || eView.getChildCount() == 0) {
                        showExplorer();
                    }
                    break;
                case R.id.text2:
                    currentTabIndex = TAB_GALLERY_IDX;
                    scrollToPage(TAB_GALLERY_IDX);
                    scrollToTab(TAB_GALLERY_IDX);
                    if (changePreference || gView == null || gView.getChildCount() == 0) {
                        showGallery();
                    }
                    break;
                case R.id.text3:
                    currentTabIndex = TAB_BOOKMARK_IDX;
                    scrollToPage(TAB_BOOKMARK_IDX);
                    scrollToTab(TAB_BOOKMARK_IDX);
                    if (changePreference || addBookmark || tempExpand || bView == null || bView.getChildCount() == 0) {
                        addBookmark = false;
                        showBookmark();
                    }
                    break;
                case R.id.text4:
                    currentTabIndex = TAB_HISTORY_IDX;
                    scrollToPage(TAB_HISTORY_IDX);
                    scrollToTab(TAB_HISTORY_IDX);
                    if (changePreference || refreshHistory || hView == null || hView.getChildCount() == 0) {
                        refreshHistory = false;
                        showHistory();
                    }
                    break;
                case R.id.text5:
                    currentTabIndex = TAB_YOUTUBE_IDX;
                    scrollToPage(TAB_YOUTUBE_IDX);
                    scrollToTab(TAB_YOUTUBE_IDX);
                    showYouTube();
                    break;
            }
            changePreference = false;
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));

        }
    };

    /**
     * Setup order matters: loadPref finds the storage root and reads settings before the layout;
     * requestWindowFeature must precede setContentView; findViews fills the fields that
     * setViewSize, setListeners and setBackground use. The launching intent then picks the first
     * page: MAIN opens the saved tab, VIEW and SEND open the YouTube page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPref();
        // Two preference stores are used: this private one for app state (boot folder, current
        // tab, resume positions read by file path) and the default one for settings.
        SharedPreferences pref = this.getSharedPreferences(Globals.SHARED_PREF, Context.MODE_PRIVATE);
        CommonAdapter.setPref(pref);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.filelist);
        findViews();

        setViewSize();
        setListeners();
        setBackground();

        gallerySearchInput.clearFocus();

        // Tab saved by the last onStop; the gallery is the default.
        currentTabIndex = pref.getInt(CURRENT_TAB, TAB_GALLERY_IDX);

        hScrollViewTab = (HorizontalScrollView)findViewById(R.id.hsv_tab);
        hScrollViewTab.setSmoothScrollingEnabled(true);
        hScrollViewList = (HorizontalScrollView)findViewById(R.id.hsv_list);
        hScrollViewList.setSmoothScrollingEnabled(true);
        // Swipes on the page strip go through tabChangeListener.
        hScrollViewList.setOnTouchListener(tabChangeListener);

        yScrollView = (ScrollView)findViewById(R.id.scrollview);
        yScrollView.setOnTouchListener(scrollViewListener);
        yScrollView.setSmoothScrollingEnabled(true);

        prepareDB(this);
        // Cursors left registered under the player key and under this screen's key are released
        // before new ones are registered.
        CursorPool.releaseCursor(CURSOR_POOL_KEY_PLAYER);
        CursorPool.releaseCursor(AstiMediaPlayerList.class.getSimpleName());
        CommonAdapter.startImageCacheTask();
        ContentResolver resolver = this.getContentResolver();
        // The full gallery cursor is opened early so CommonAdapter can preload its thumbnails; it
        // follows whatever static gallery mode is current.
        Cursor cursor = galleryCursor(resolver);
        // The simple class name equals CURSOR_POOL_KEY_PLAYLIST, so this cursor joins that group
        // and is released with the rest in onDestroy.
        CursorPool.managingCursor(AstiMediaPlayerList.class.getSimpleName(), "gallery", cursor);
        CommonAdapter.preloadThumbnail(cursor);

        // A "download_abort" extra only stops a task; the screen is still built below.
        initYouTube();

        showAdMob();

        Intent intent = getIntent();
        // A VIEW intent must carry data with a "v=" parameter or the activity finishes. SEND text
        // holding the watch prefix is handled the same way, and other SEND text searches for the
        // subject.
        if (android.content.Intent.ACTION_MAIN.equals(intent.getAction())) {
            showTabInit();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String path = intent.getDataString();
            if (path == null) {
                finish();
                return;
            }
            if (!intentBootYouTube(path)) {
                finish();
                return;
            }
            // externalBootOn keeps onRestart from rebuilding the tab over the YouTube result;
            // kickPlayer and kickAnotherPlayer clear it.
            externalBootOn = true;
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
            String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
            String YOUTUBE_URL_PREFIX = "http://www.youtube.com/watch?";
            if (text != null && text.indexOf(YOUTUBE_URL_PREFIX) >= 0) {
                if (!intentBootYouTube(text)) {
                    finish();
                    return;
                }
                externalBootOn = true;
            } else {
                intentBootYouTubeFromUnspecified(subject);
            }
        }
        // Reached on every path that builds the screen fully; the early finish paths return before
        // it.
        AstiMediaService.notifyCancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Recomputes the page width after a configuration change so page i again starts at i times the
     * new width, then scrolls both strips back to the current tab.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setViewSize();
        if (currentTabIndex >= 0) {
            scrollToPage(currentTabIndex);
            scrollToTab(currentTabIndex);
        }
    }

    /**
     * Stops the download whose id matches a "download_abort" extra. Bundle.getInt returns 0 when
     * the key is missing, so only positive ids act. Because taskHolder is static, tasks started by
     * an earlier instance are found too.
     */
    private void initYouTube() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int abortTaskId = bundle.getInt("download_abort");
            if (abortTaskId > 0) {
                for (int i=0; i<taskHolder.size(); i++) {
                    AsyncYouTubeDownloadTask task = taskHolder.get(i);
                    int id = task.getId();
                    if (id == abortTaskId) {
                        task.stopTask();
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows the saved tab after launch. An index outside 0 to 4, such as -1, loads all five pages.
     * The gallery search icon is then set from the static keyword, which may survive from an
     * earlier instance.
     */
    private void showTabInit() {
        switch (currentTabIndex) {
        case TAB_EXPLORER_IDX:
            submenuExplorer.requestFocus();
            showExplorer();
            break;
        case TAB_GALLERY_IDX:
            submenuGallery.requestFocus();
            showGallery();
            break;
        case TAB_BOOKMARK_IDX:
            submenuBookmark.requestFocus();
            showBookmark();
            break;
        case TAB_HISTORY_IDX:
            submenuHistory.requestFocus();
            showHistory();
            break;
        case TAB_YOUTUBE_IDX:
            submenuYouTube.requestFocus();
            showYouTube();
            break;
        default:
            showExplorer();
            showGallery();
            showBookmark();
            showHistory();
            showYouTube();
            break;
        }
        scrollToPage(currentTabIndex);
        scrollToTab(currentTabIndex);
        if (galleryKeyword != null && galleryKeyword.length() > 0) {
            gallerySearch.setImageResource(R.drawable.ic_submenu_search_selected);
        } else {
            gallerySearch.setImageResource(R.drawable.ic_submenu_search);
        }
    }

    /**
     * Shows the current tab after a swipe or the first focus, reloading its list only when the
     * view or adapter is missing or the list is empty. The YouTube page runs its setup only on the
     * first showYouTube call after a reset.
     */
    private void showTab() {
        switch (currentTabIndex) {
        case TAB_EXPLORER_IDX:
            if (eView == null || eAdapter == null || eAdapter.getFileCount() == 0) {
                showExplorer();
            }
            break;
        case TAB_GALLERY_IDX:
            if (gView == null || gAdapter == null || gAdapter.getCursor().getCount() == 0) {
                showGallery();
            }
            break;
        case TAB_BOOKMARK_IDX:
            if (bView == null || bAdapter == null || bAdapter.getCursor().getCount() == 0) {
                showBookmark();
            }
            break;
        case TAB_HISTORY_IDX:
            if (hView == null || hAdapter == null || hAdapter.getCursor().getCount() == 0) {
                showHistory();
            }
            break;
        case TAB_YOUTUBE_IDX:
            showYouTube();
            break;
        }
        scrollToPage(currentTabIndex);
        scrollToTab(currentTabIndex);
    }

    /**
     * Loads a banner ad into the admob layout. When the banner fails to load, it is hidden and the
     * libAdMaker view is configured, shown and started in its place.
     */
    private void showAdMob() {

        AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publishid));
        LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
        layout.addView(adView);

        AdRequest request = new AdRequest();
        adView.loadAd(request);

        //admaker
        adMakerView = (libAdMaker)findViewById(R.id.admakerview);

        //Set listener for admob
        adView.setAdListener(new AdListener() {
            @Override
            public void onDismissScreen(Ad arg0) {

            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                adView.setVisibility(View.GONE);
                adMakerView.setVisibility(View.VISIBLE);
                adMakerView.siteId = "YOUR_ADMAKER_SITE_ID";
                adMakerView.zoneId = "YOUR_ADMAKER_ZONE_ID";
                adMakerView.setUrl("http://images.ad-maker.info/apps/YOUR_ADMAKER_APP_ID.html");
                adMakerView.startView();
            }

            @Override
            public void onLeaveApplication(Ad arg0) {

            }

            @Override
            public void onPresentScreen(Ad arg0) {

            }

            @Override
            public void onReceiveAd(Ad arg0) {

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
    }

	/**
	 * Coming back from the player or another app: the thumbnail task and database are restarted
	 * and settings re-read. Unless the screen was opened by an outside link, an intent whose data
	 * holds a "v=" parameter shows that video's results; otherwise the current tab is reloaded.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// 非同期タスク（サムネイル取得）開始
		CommonAdapter.startImageCacheTask();
		
		prepareDB(this);
		loadPref();
		setBackground();

		if (!externalBootOn) { // 一旦終了して再起動した時のみ呼び出す
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				// YouTubeの特別処理
				String path = uri.toString();
				if (intentBootYouTube(path)) {
					return;
				}
			}
			// The next show method hides the list at once rather than fading it over 200 ms, and
			// clears the flag.
			dontFadeList = true;
			showTabInit();
			
			// The ad view is restarted only when it is the one showing.
			if (adMakerView != null && adMakerView.getVisibility() == View.VISIBLE) {
				adMakerView.start();
			}
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}

	/**
	 * Marks history for reload on the next History tab tap and lets showYouTube run its setup
	 * again, which refills the YouTube search box from the newest history entry.
	 */
	@Override
	protected void onResume() {
        // DB接続
		prepareDB(this);
		
		refreshHistory = true;
		
		// YouTube再表示フラグ
		isShownYouTube = false;

		// The thumbnail task stopped in onPause starts again.
		CommonAdapter.startImageCacheTask();

		forceFocusReset(); // フォーカスリセット
		// super.onResume comes after the screen's own setup.
		super.onResume();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Thumbnail caching stops while the screen is not in front; onResume and onRestart start
	    // it again.
	    CommonAdapter.stopImageCacheTask();
	}

	/**
	 * Saves the folder and tab to the private store, read back by onCreate and initExplorer.
	 * updateTagStatus writes each bookmark group's open state to the tag table, and tempExpand
	 * makes the next showBookmark reapply it.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    SharedPreferences pref = getSharedPreferences(Globals.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null folder is stored as the storage root.
        if (dir == null) {
        	dir = externalStorageDir;
        }
        editor.putString(BOOT_DIR, dir);
        editor.putInt(CURRENT_TAB, currentTabIndex);
        editor.commit();
        
        updateTagStatus();
        
        // ブックマークの拡張状態保持
        tempExpand = true;
        
        if (adMakerView != null && adMakerView.getVisibility() == View.VISIBLE) {
            adMakerView.stop();
        }
        
	}
	
	/**
	 * A negative tab index takes the short path: only the database is closed. Otherwise running
	 * downloads are stopped, one notification reports them if any were stopped, the playlist
	 * cursors are released and the shared database is closed; prepareDB reopens it on the next use
	 * since it checks isOpen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentTabIndex < 0) { // 外部起動によるエラー時に対処
			if (db != null) {db.close();}
		} else {
		
		// YouTube非同期タスクを止める
		boolean _isInterrupted = false;
		try {
			AsyncYouTubeDownloadTask task;
			for (int i=0;i < taskHolder.size();i++) {
				task = taskHolder.get(i);
				// A finished download keeps its notification; only running ones are stopped.
				if (task.getStatus() != AsyncTask.Status.RUNNING) continue;
				task.stopTask();
				task.forceShutdownTask();
				_isInterrupted = true;
			}
			if (_isInterrupted) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// FLAG_AUTO_CANCEL removes the notification when it is tapped; the app_name
				// resource id serves as its id, so a later notice with that id replaces it.
				Notification notification = new Notification(R.drawable.icon, getString(R.string.youtube_download_forceshutdown), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.string.app_name, notification);	
			}
	    	
			// Any exception in the stop loop or here is dropped, so the ad view below is still
			// destroyed.
			CursorPool.releaseCursor(CURSOR_POOL_KEY_PLAYLIST);
	    	db.close();
    	} catch (Exception e) {}
		
		// AdMakerのスレッドを停止する。
        if (adMakerView != null && adMakerView.getVisibility() == View.VISIBLE) {
            adMakerView.destroy();
        }
		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	//オプションメニュー
	private void dispMenu() {
		// Bottom-anchored dialog used in place of the options menu; dispatchKeyEvent opens it on
		// the MENU key. The menu fields are re-bound to this dialog's views on every call.
		final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(R.layout.custom_dialog_menu);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.BOTTOM;
        
        dialog.getWindow().setAttributes(wmlp);
        
        
        menuSetting = (TextView)dialog.findViewById(R.id.menu_setting);
        menuRefresh = (TextView)dialog.findViewById(R.id.menu_refresh);
        menuHelp = (TextView)dialog.findViewById(R.id.menu_help);
        menuExit = (TextView)dialog.findViewById(R.id.menu_exit);
        
        menuSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AstiMediaPlayerPreference.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
        
        menuSetting.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					menuSetting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_setting_pressed, 0, 0, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					menuSetting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_setting, 0, 0, 0);
				}
				return false;
			}
		});

        menuRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh reloads the current tab from the top. The gallery branch dismisses the
				// dialog and returns itself; the other tabs break and dismiss below. A YouTube
				// refresh clears the result rows and lets showYouTube run its setup again.
				switch (currentTabIndex) {
				case TAB_EXPLORER_IDX:
					explorerLastPosition = 0;
					showExplorer();
					break;
				case TAB_GALLERY_IDX:
					switch (galleryMode) {
					case GALLERY_MODE_FILE: case GALLERY_MODE_FILE_SEARCH:
						galleryLastPosition = 0;
						showGallery();
						dialog.dismiss();
						return;
					case GALLERY_MODE_FOLDER_PARENT: case GALLERY_MODE_FOLDER_CHILD:
						galleryLastPosition = 0;
						showGalleryFolder();
						dialog.dismiss();
						return;
					}
					break;
				case TAB_BOOKMARK_IDX:
					bookmarkLastPosition = null;
					showBookmark();
					break;
				case TAB_HISTORY_IDX:
					showHistory();
					break;
				case TAB_YOUTUBE_IDX:
					youtubeClear = true;
					isShownYouTube = false;
					showYouTube();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
        
         menuRefresh.setOnTouchListener(new OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				if (event.getAction() == MotionEvent.ACTION_DOWN) {
 					menuRefresh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_refresh_pressed, 0, 0, 0);
 				} else if (event.getAction() == MotionEvent.ACTION_UP){
 					menuRefresh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_refresh, 0, 0, 0);
 				}
 				return false;
 			}
 		});
         
         menuHelp.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				showHelp();
 				dialog.dismiss();
 			}
 		});
         
         menuHelp.setOnTouchListener(new OnTouchListener() {
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				if (event.getAction() == MotionEvent.ACTION_DOWN) {
  					menuHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_help_pressed, 0, 0, 0);
  				} else if (event.getAction() == MotionEvent.ACTION_UP){
  					menuHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_help, 0, 0, 0);
  				}
  				return false;
  			}
  		});
         
         menuExit.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				applicationFinish();
  				dialog.dismiss();
  			}
  		});
         
         menuExit.setOnTouchListener(new OnTouchListener() {
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				if (event.getAction() == MotionEvent.ACTION_DOWN) {
  					menuExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_exit_pressed, 0, 0, 0);
  				} else if (event.getAction() == MotionEvent.ACTION_UP){
  					menuExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottommenu_exit, 0, 0, 0);
  				}
  				return false;
  			}
  		});
         
        dialog.show();
	}
 
	@Override 
	public boolean onMenuOpened(int featureId, Menu menu) {
		// オプションメニューを展開させない
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    return super.onMenuItemSelected(featureId, item);
	}
	
	// コンテキストメニュー
	public void createContextMenu (
			final AdapterView<?> parent,
			final View view, 
			final int position) {
		// Builds the long-press menu for a row: play, resume (only when a saved position exists),
		// play in another app, then entries for the current tab. A row without both file_name and
		// dir_path views gets no menu. The labels are matched back by text in contextItemSelected.
		final AdapterView<?> adapterView = parent;
		final View targetView = view;
		final int targetPosition = position;
		ArrayList<String> menu;
		menu = new ArrayList<String>();
		int id = 0;
		TextView fFileName = (TextView)view
        		.findViewById(R.id.file_name);
        TextView fFilePath  = (TextView)view
        		.findViewById(R.id.dir_path);
        if (fFileName == null  || fFilePath == null) {return;}
        String filePath =  fFilePath.getText() + "/" + fFileName.getText();

        // どのタブでも共通
        menu.add(id++, getString(R.string.context_play));
        SharedPreferences pref = getSharedPreferences(Globals.SHARED_PREF, MODE_PRIVATE);
        // Resume positions live in the private store as an int under the file's full path; 0 or a
        // missing key means none.
        int pre = pref.getInt(filePath,0);
        if (pre != 0) {
        	menu.add(id++, getString(R.string.context_play_resume));
        }
        menu.add(id++, getString(R.string.context_play_another));
		
		switch (currentTabIndex) {
		case TAB_EXPLORER_IDX:
            TextView tv = (TextView)view
    				.findViewById(R.id.play_time);
            // An explorer row with play-time text counts as a video. Any other row gets only
            // folder rename and delete, and only in edit mode; outside edit mode its list is
            // emptied, and the dialog still opens without entries.
            if (tv != null && tv.getText() != null && tv.getText().length() != 0) {
            	// 動画
            	menu.add(id++, getString(R.string.context_bookmark_add));
            	
            	if (isEditMode && PREF_FILE_DELETE) {
            		menu.add(id++, getString(R.string.context_file_rename));
            		menu.add(id++, getString(R.string.file_delete));
            	}
            	menu.add(id++, getString(R.string.context_share));
            	menu.add(id++, getString(R.string.media_info));
            } else if (isEditMode) {
            	// フォルダ
            	menu.clear();
            	id = 0;
        		menu.add(id++, getString(R.string.context_folder_rename));
        		menu.add(id++, getString(R.string.context_folder_delete));
            } else {
            	// 画像ファイルなどは表示しない
            	menu.clear();
            }
            break;
		case TAB_GALLERY_IDX:
			menu.add(id++, getString(R.string.context_bookmark_add));
    		if (isEditMode && PREF_FILE_DELETE) {
    			menu.add(id++, getString(R.string.context_file_rename));
    			menu.add(id++, getString(R.string.file_delete));
    		}
    		menu.add(id++, getString(R.string.context_share));
        	menu.add(id++, getString(R.string.media_info));
        	break;
		case TAB_BOOKMARK_IDX:
            TextView tv2 = (TextView)view
    				.findViewById(R.id.file_name);
            // Rows without file-name text return before any dialog is built.
            if (tv2 == null || tv2.getText() == null || tv2.getText().length() == 0) {
            	// 画像ファイル以外の対策
            	menu.clear();
            	return;
            } else {
            	menu.add(id++, getString(R.string.context_bookmark_delete));
        		menu.add(id++, getString(R.string.context_share));
            	menu.add(id++, getString(R.string.media_info));
            }
            break;
		case TAB_HISTORY_IDX:
			menu.add(id++, getString(R.string.context_bookmark_add));
			menu.add(id++, getString(R.string.context_history_delete));
			menu.add(id++, getString(R.string.context_share));
        	menu.add(id++, getString(R.string.media_info));
        	break;
		case TAB_YOUTUBE_IDX:
			menu.clear();
			id = 0;
			menu.add(id++, getString(R.string.context_youtube_play));
			menu.add(id++, getString(R.string.context_youtube_download));
			break;
		default:
			break;
		}
	    
      final CustomDialog dialog = new CustomDialog(this);
      dialog.setContentView(R.layout.contextmenu);
	  TextView fTitle = (TextView)dialog
    				.findViewById(R.id.custom_dialog_title);
	  TextView fDialogFileName = (TextView)dialog
				.findViewById(R.id.file_name);
	  ImageView fIcon = (ImageView) dialog
				.findViewById(R.id.thumnail);
      fTitle.setText(R.string.contextmenu_title);
      // The YouTube page takes its icon from the thumbnail's drawing cache; other tabs make a 100
      // x 75 thumbnail from the file itself.
      if (currentTabIndex == TAB_YOUTUBE_IDX) {
      	TextView fYouTubeTitle = (TextView)view
				.findViewById(R.id.title);
      	ImageView fThumbnail = (ImageView)view
				.findViewById(R.id.thumbnail);
    	  fDialogFileName.setText(fYouTubeTitle.getText());
    	  fIcon.setImageBitmap(fThumbnail.getDrawingCache());
      } else {
    	  fDialogFileName.setText(fFileName.getText());
    	  Bitmap tempImage = ThumbnailUtils.createVideoThumbnail(filePath,
 	                 MediaStore.Images.Thumbnails.MINI_KIND);
    	  Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempImage, 100, 75);
    	  // The full frame is recycled once the small copy exists, and the icon is filled only
    	  // when a frame was produced.
    	  if(tempImage != null) {
    		 tempImage.recycle();
    		 fIcon.setImageBitmap(bitmap);
    		 fIcon.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.contextmenu_thumbnail));
    	  }
      }
	  
      ListView mView = (ListView) dialog
			.findViewById(R.id.contextmenu);
      ContextMenuAdapter mAdapter = new ContextMenuAdapter(this,menu);
      mView.setAdapter(mAdapter);
      
      // The menu tap is forwarded with the long-pressed row and position captured above, not the
      // menu row's own position.
      mView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					contextItemSelected(adapterView,targetView,targetPosition,view);
					dialog.dismiss();
			}
		});
  	  
      dialog.show();
	}
	
	// メニューの選択時のイベント
	public void contextItemSelected(
			final AdapterView<?> adapterView,
            final View targetView,
            final int targetPosition,
			View view) {
		// Runs the chosen menu entry. For bookmark rows the group and child indexes are parsed
		// from the "group,child" checkbox tag; a missing or malformed tag leaves both at 0.
		// playMode is set before kickPlayer, which passes it on to the player once.
		playMode = "";
		int gIndex = 0;
		int cIndex = 0;
		
		if (currentTabIndex == TAB_BOOKMARK_IDX) {
			// ブックマークのみの抜き出し処理
			try {
		        CheckBox fCheck = (CheckBox)targetView
		        		.findViewById(R.id.check);
		        if (fCheck.getTag() != null) {
		            String pos[] = fCheck.getTag().toString().split(",");
		            if (pos.length == 2) {
		            	gIndex = Integer.parseInt(pos[0]);
		            	cIndex = Integer.parseInt(pos[1]);
		            }
		        }
			} catch (Exception e) {
				// 本当はこの処理を防ぐべき？
			}
		}

        TextView tv = (TextView)view
				.findViewById(R.id.context_item);
        if (tv.getText().equals(getText(R.string.context_play))) {
        	playMode = "play";
        	if (currentTabIndex == TAB_BOOKMARK_IDX) {
        		kickPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_play_resume))) {
        	playMode = "playresume";
        	if (currentTabIndex == TAB_BOOKMARK_IDX) {
        		kickPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_play_another))) {
        	if (currentTabIndex == TAB_BOOKMARK_IDX) {
        		kickAnotherPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickAnotherPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_bookmark_add))) {
        	// selectTag with a view adds only this row, whatever else is checked.
        	selectTag(targetView);
        } else if (tv.getText().equals(getText(R.string.file_delete))) {
        	 switch (currentTabIndex) {
        	 case TAB_EXPLORER_IDX:
        		 deleteFileOnExplorer(targetView);
		         break;
        	 case TAB_GALLERY_IDX:
        		 deleteFileOnGallery(targetView);
        		 break;
        	 }
        } else if (tv.getText().equals(getText(R.string.context_file_rename))) {
        	 switch (currentTabIndex) {
        	 case TAB_EXPLORER_IDX:
        		 renameFileOnExplorer(targetView);
		         break;
        	 case TAB_GALLERY_IDX:
        		 renameFileOnGallery(targetView);
        		 break;
        	 }
        } else if (tv.getText().equals(getText(R.string.context_folder_delete))) {
        	deleteFolderOnExplorer(targetView);
        } else if (tv.getText().equals(getText(R.string.context_folder_rename))) {
        	renameFolderOnExplorer(targetView);
        } else if (tv.getText().equals(getText(R.string.context_bookmark_delete))) {
        	delBookmark(targetView);
        } else if (tv.getText().equals(getText(R.string.context_history_delete))) {
        	delHistory(targetView);
        } else if (tv.getText().equals(getText(R.string.context_share))) {
        	 switch (currentTabIndex) {
        	 // The YouTube page has no share entry here; its rows share through
        	 // youtubeItemClickListener.
        	 case TAB_EXPLORER_IDX: case TAB_GALLERY_IDX: case TAB_BOOKMARK_IDX: case TAB_HISTORY_IDX:
        		 share(targetView);
		         break;
        	 }
        } else if (tv.getText().equals(getText(R.string.media_info))) {
        	TextView fFileName = (TextView)targetView
            		.findViewById(R.id.file_name);
            TextView fFilePath  = (TextView)targetView
            		.findViewById(R.id.dir_path);
            String filePath =  fFilePath.getText() + "/" + fFileName.getText();
            showMediaInfo(filePath);
        }
	}
	
	/*
	 * KeyEvent を受け取り、作用させる
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of MENU and BACK is handled here; every other event, their ACTION_UP
		// included, goes to super. BACK first leaves edit mode (except on the YouTube page, where
		// it asks to quit), then steps the gallery from one folder back to the folder list or the
		// explorer up a folder; elsewhere it asks to quit.
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
	            dispMenu();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (isEditMode) {
	        	// YouTube タブは例外処理
	        	if (currentTabIndex == TAB_YOUTUBE_IDX) {
	            	applicationFinish();
	            } else {
		        	stopEdit();
		        	isEditMode = false;
		        	forceFocusReset();
	            }
            } else if (currentTabIndex == TAB_GALLERY_IDX) {
         		if (galleryMode == GALLERY_MODE_FOLDER_CHILD) {
         			galleryMode = GALLERY_MODE_FOLDER_PARENT;
         			showGalleryFolder();
         		} else {
         			applicationFinish();
         		}
            } else if (currentTabIndex == TAB_EXPLORER_IDX) {
            	if (!dir.equals(externalStorageDir)) {
            		if (dir.length() < externalStorageDir.length()) {
            			dir = externalStorageDir;
            		} else {
            			dir = dir.substring(0,dir.lastIndexOf("/"));
            		}
            		explorerLastPosition = 0;
            		showExplorer();
            	} else {
            		applicationFinish();
            	}
            } else {
                applicationFinish();
            }
        } else {
        	result = super.dispatchKeyEvent(event);
	    }
	    return result;
	}
	
	/**
	 * Confirms quitting. OK sets Globals.RESULT_CLOSE as the result before finishing.
	 */
	private void applicationFinish() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		TextView fTitle = (TextView)dialog
				.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog
				.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog
				.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button)dialog
				.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.exit_title);
		fMessage.setText(R.string.exit_message);
		
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Globals.RESULT_CLOSE);
				finish();
				dialog.dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Plays a bookmark: every path in the tapped tag group becomes the playlist, starting at the
	 * child index from the row's checkbox tag. The group index goes to tempGroupPosition so
	 * kickPlayer can send the tag as subtitle, and the tag pair to bookmarkLastPosition for
	 * restoring the list.
	 */
	private void kickPlayer(AdapterView<?> parent, View v, int groupPosition, int childPosition) {
		int cp = bAdapter
				.getChildrenCount(groupPosition);
		String playList[] = new String[cp];
		CheckBox fCheck = (CheckBox)v.findViewById(R.id.check);
		String[] groupAndChild = ((String) fCheck.getTag()).split(",");
		int position = Integer.parseInt(groupAndChild[1]);
		bookmarkLastPosition = groupAndChild;
		tempGroupPosition = groupPosition;
        for(int count=0;count < cp;count++){
        	Cursor cursor = bAdapter
        			.getChildrenCursor(bAdapter.getGroup(groupPosition));
        	// Each child cursor is registered with the pool so onDestroy releases it.
        	CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST,"bookmark_child",cursor);
            cursor.moveToPosition(count);
            int ci_path = cursor.getColumnIndex("path");
            playList[count] = cursor.getString(ci_path);
        }
        kickPlayer(playList,v,position);
    }

	/**
	 * Plays from the explorer, gallery or history list, starting at the tapped row. Gallery and
	 * history give one path per cursor row; the explorer list also holds folders, so only files
	 * are kept and the start index is shifted by the number of non-file rows.
	 */
	private void kickPlayer(AdapterView<?> parent, View v, int position) {
		int i = 0;
		int playListCount;

		String[] playList;
		Cursor cursor = null;
		ArrayList<String> fileList = new ArrayList<String>();

		// One slot per list row; explorer slots are replaced by the file-only list below.
		playListCount = parent.getAdapter().getCount();

		playList = new String[playListCount];

		// create playlist
		for (i = 0; i < playList.length; i++) {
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
				// A list whose adapter is none of these types gets empty paths.
				if(cursor == null) {
					playList[i] = "";
				} else {
					playList[i] = cursor.getString(ci_path);
				}
			}
		}

		if(parent.getAdapter() instanceof ExplorerListAdapter) {
			// explorerLastPosition keeps the unshifted row index, since it restores the list, not
			// the playlist.
			explorerLastPosition = position;

			// Folders sort first, so they are the rows before the files. With 3 folders and 5
			// files, a tap on row 4 (the second file) gives 4 - (8 - 5) = 1.
			position -= (playList.length - fileList.size());
			playList = new String[fileList.size()];
			for (i = 0; i < playList.length; i++) {
				playList[i] = fileList.get(i);
			}
			// Dropping eAdapter makes showTab rebuild the explorer list on return.
			eAdapter = null;
		} else if(parent.getAdapter() instanceof GalleryCursorAdapter) {
			galleryLastPosition = position;
		} else if (parent.getAdapter() instanceof HistoryCursorAdapter) {
		}

		kickPlayer(playList, v, position);
	}

	/**
	 * Starts AstiMediaPlayer with the paths, the start index, a title naming the tab and a
	 * subtitle: the folder for the explorer, the gallery subtitle, or the tag of the played group.
	 * refreshHistory is set so the History tab reloads on its next visit.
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
		case TAB_EXPLORER_IDX:
			title = "Explorer";
			subtitle = dir;
			break;
		case TAB_GALLERY_IDX:
			title = "Gallery";
			subtitle = gallerySubtitle;
			break;
		case TAB_BOOKMARK_IDX:
			title = "Bookmark";

			// tempGroupPosition was set by the bookmark kickPlayer just before this call.
			String[] tags = bAdapter.getTags();
			if(tags != null && tags.length > 0) {
				subtitle = tags[tempGroupPosition];
			}
			break;
		case TAB_HISTORY_IDX:
			title = "History";
			subtitle = "";
			break;
		}

		i.putExtra("videoseek_title", title);
		i.putExtra("videoseek_subtitle", subtitle);

		// The play position is sent only when a mode is set, so the player sees no extra when the
		// mode is empty; it is used once, so a later tap follows the play-mode setting again.
		if(playMode != null && playMode.length() > 0) {
			i.putExtra("playposition", playMode);
			playMode = "";
		}

		i.setAction(Globals.ACTION_VIDEO_PLAY);
		startActivity(i);
		refreshHistory = true;
	}

	/**
	 * Opens one bookmark in another app through an ACTION_VIEW intent.
	 */
	private void kickAnotherPlayer(AdapterView<?> parent, View v, int groupPosition, int childPosition) {
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.check);
		String tag = (String)checkBox.getTag();
		String[] groupAndChild = tag.split(",");

		int position = Integer.parseInt(groupAndChild[1]);
		bookmarkLastPosition = groupAndChild;

		Cursor cursor = bAdapter.getChildrenCursor(bAdapter.getGroup(groupPosition));
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark_child", cursor);
		cursor.moveToPosition(position);

		int ci_path = cursor.getColumnIndex("path");
		String path = cursor.getString(ci_path);

		kickAnotherPlayer(path);
	}
	/**
	 * Opens one row in another app. Explorer rows without play-time text get no play entries from
	 * createContextMenu, so they do not reach here.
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
			CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery_adapter", cursor);
			cursor.moveToPosition(position);
			ci_path = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		} else if (parent.getAdapter() instanceof HistoryCursorAdapter) {
			cursor = ((HistoryCursorAdapter)parent.getAdapter()).getCursor();
			CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "history_adapter", cursor);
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
		// setDataAndType sets data and type together; setting the type alone would clear the data.
		i.setDataAndType(uri, "video/*");
		startActivity(i);
	}

	/**
	 * Shares one row's file as a video stream; explorer rows take their folder from dir, the
	 * others from their dir_path text.
	 */
	private void share(View v) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");

		String fileFullName = "";
		switch (currentTabIndex) {
		case TAB_EXPLORER_IDX:
			fFileName = (TextView)v.findViewById(R.id.file_name);
			fileFullName = dir + "/" + fFileName.getText();
			break;
		case TAB_GALLERY_IDX:
		case TAB_BOOKMARK_IDX:
		case TAB_HISTORY_IDX:
			fFileName = (TextView)v.findViewById(R.id.file_name);
			fFilePath = (TextView)v.findViewById(R.id.dir_path);
			fileFullName = fFilePath.getText() + "/" + fFileName.getText();
			break;
		}

		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileFullName));
		startActivity(intent);
	}
	/**
	 * Shows a media-info dialog. When MediaStore has a row whose DATA equals the path exactly, its
	 * columns fill the fields; otherwise name, size, folder and modified time come from the file
	 * itself and the rest stay "<unknown>".
	 */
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
		// The path is a bound argument, so quotes in it need no escaping.
		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "media_info", cursor);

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
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempImage, 120, 90);
				tempImage.recycle();

				fThumnail.setImageBitmap(bitmap);
				fThumnail.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.media_info_thumbnail));
			}
			displayName = cursor.getString(ci_display_name);
			// Duration and size go through Utility helpers; the date taken is read as milliseconds
			// since the epoch and formatted with the pattern above.
			playTime = Utility.stringForTime(cursor.getInt(ci_duration));
			resolution = cursor.getString(ci_resolution);
			fileSize = Utility.getFileSize(cursor.getDouble(ci_size));
			mimeType = cursor.getString(ci_mime_type);
			// The folder is the path before its last slash: "/sdcard/Movies/a.mp4" gives
			// "/sdcard/Movies".
			dirPath = filePath.substring(0, filePath.lastIndexOf("/"));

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

			displayName = file.getName();
			fileSize = Utility.getFileSize(file.length());
			dirPath = filePath.substring(0, filePath.lastIndexOf("/"));

			// Without a MediaStore row, the file's last-modified time is shown in the date-taken
			// field.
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
		// Help for the current tab: its raw text file is read line by line, each line followed by
		// "<br>", rendered as HTML, and the tab's own section of the dialog layout is made
		// visible.
		int resId = 0;
		switch(currentTabIndex) {
		case TAB_EXPLORER_IDX:
			resId = R.raw.help_explorer;
			break;
		case TAB_GALLERY_IDX:
			resId = R.raw.help_gallery;
			break;
		case TAB_BOOKMARK_IDX:
			resId = R.raw.help_bookmark;
			break;
		case TAB_HISTORY_IDX:
			resId = R.raw.help_history;
			break;
		case TAB_YOUTUBE_IDX:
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
				buf.append(line).append("<br>");
			}
			reader.close();
		}catch(Exception e){
			try{
				reader.close();
			}catch(Exception ignore){
			}
		}

		// An empty or unreadable file shows nothing; buf itself is never null.
		if(buf == null || buf.length() == 0) {
			return;
		}

		final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
		dialog.setContentView(R.layout.custom_dialog_help);

		switch(currentTabIndex) {
		case TAB_EXPLORER_IDX:
			LinearLayout view = (LinearLayout)dialog.findViewById(R.id.help_explorer_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case TAB_GALLERY_IDX:
			view = (LinearLayout)dialog.findViewById(R.id.help_gallery_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case TAB_BOOKMARK_IDX:
			view = (LinearLayout)dialog.findViewById(R.id.help_bookmark_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case TAB_HISTORY_IDX:
			view = (LinearLayout)dialog.findViewById(R.id.help_history_parent);
			view.setVisibility(View.VISIBLE);
			break;
		case TAB_YOUTUBE_IDX:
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
		// Shown by loadPref when external storage is not mounted: a single button closes the
		// screen.
		final CustomDialog dialog = new CustomDialog(AstiMediaPlayerList.this);
		dialog.setContentView(R.layout.custom_dialog);

		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonFinish = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);

		fTitle.setText(R.string.app_name);
		fMessage.setText(R.string.exit_unavailable);

		// The button label is set in code rather than from resources.
		buttonFinish.setText("exit");
		buttonFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				AstiMediaPlayerList.this.finish();
			}
		});

		buttonCancel.setVisibility(View.GONE);

		// Back or a touch outside must not leave the screen running without storage.
		dialog.setCancelable(false);
		dialog.show();
	}

	////////////////////////////////////////
	// Common
	////////////////////////////////////////
	private void commonPreProcess() {
	}
	/**
	 * List rebuilds end here so the new rows show or hide checkboxes according to isEditMode.
	 */
	private void commonPostProcess() {
		adjustEdit();
	}

	////////////////////////////////////////
	// Explorer
	////////////////////////////////////////
	public void showExplorer() {
		// Starts the explorer reload: the list fades out over 200 ms and showExplorer2 runs when
		// the animation ends. setFillAfter keeps the list transparent until showExplorer2 fades it
		// back in. With dontFadeList set, the list goes transparent at once and the flag is
		// cleared.
		TextView explorerTitle = (TextView)findViewById(R.id.explorer_title);
		eView = (ListView)findViewById(R.id.list1);

		Animation animation;
		if(dontFadeList) {
			dontFadeList = false;
			Utility.fadeAnimation(explorerTitle, 0, false);
			animation = new AlphaAnimation(0.0f, 0.0f);
		} else {
			Utility.fadeAnimation(explorerTitle, 200, false);
			animation = new AlphaAnimation(1.0f, 0.0f);
		}
		animation.setDuration(200L);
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

	/**
	 * Rebuilds the explorer list for dir. initExplorer runs once per instance and may change dir
	 * first. mediaHidden must be set before listFiles because the filter reads it. A folder with
	 * at least one listed file is recorded in the explorer history.
	 */
	public void showExplorer2() {
		commonPreProcess();
		if(!initExplorerOn) {
			initExplorer();
		}

		File file = new File(dir);

		if(PREF_EXPLORER_NOMEDIA_SHOW) {
			mediaHidden = false;
		} else {
			// With ".nomedia" in the folder and the setting off, only subfolders are listed.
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
		// listFiles returns null when dir is not a readable folder, which takes the empty branch
		// below.
		File[] fc = file.listFiles(fFilter);

		int i;
		if (fc != null && fc.length > 0) {
			for(i = 0; i < fc.length; i++) {
				if(fc[i].isFile()) {
					// One history record per listing, however many files the folder holds.
					recordExplorerHistory(file.getPath());
					break;
				}
			}

			// Sorted with folders first, which the index shift in kickPlayer depends on.
			eAdapter = new ExplorerListAdapter(AstiMediaPlayerList.this, fc);
			eAdapter.sort(comparator);
			eView.setAdapter(eAdapter);
			eView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			try {
				if(explorerLastPosition > 0) {
					if(fc.length > explorerLastPosition) {
						// The restore runs only while the saved row still exists;
						// setSelectionFromTop leaves it 20 px below the top.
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

						// A folder opens in place; in edit mode a file row toggles its checkbox;
						// otherwise the list is hidden and the folder's files are played from the
						// tapped one.
						if(((File)eAdapter.getItem(position)).isDirectory()) {
							dir = ((File)eAdapter.getItem(position)).getPath();
							explorerLastPosition = 0;
							showExplorer();
						} else if(isEditMode) {
							CheckBox check = (CheckBox)v.findViewById(R.id.check);
							check.setChecked(!check.isChecked());
						} else {
							eView.setVisibility(View.INVISIBLE);
							kickPlayer(parent, v, position);
						}
					}
				}
			});

			eView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					createContextMenu(parent, view, position);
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

			// The next reload then hides the empty list at once instead of fading it.
			dontFadeList = true;
		}

		commonPostProcess();
	}

	/**
	 * Returns the paths of the listed files in a folder, subfolders dropped, in listing order, for
	 * callers outside this screen. It returns null for a null path, an empty or unreadable folder,
	 * or any exception, and an empty array when the folder holds only subfolders. Until
	 * makeFileFilter has run, fFilter is null and listFiles then accepts every entry.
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

	/**
	 * Runs once per instance before the first listing. It builds the filter and sort order, then
	 * picks the start folder: a dir already equal to the download folder is kept, otherwise
	 * PREF_BOOT_DIR decides. A missing folder falls back to the storage root.
	 */
	private void initExplorer() {
		initExplorerOn = true;
		File file;

		makeFileFilter();
		makeComparator();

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
						Globals.SHARED_PREF, MODE_PRIVATE);
				// BOOT_DIR is written by onStop; before any save, the home folder is used.
				dir = pref.getString(BOOT_DIR, PREF_HOME_DIR);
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
			default:
				break;
			}
		}
	}

	/**
	 * Deletes one explorer file after confirmation, reading the row's name when OK is pressed, and
	 * reloads the list from the top.
	 */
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
				String fileFullName = dir + "/" + fFileName.getText();
				String fileName = fFileName.getText().toString();
				StringBuilder buf = new StringBuilder();

				deleteFile = new File(fileFullName);

				// The file is deleted first. The MediaStore row, the success text and the history
				// and bookmark removal follow only when it is gone.
				if (deleteFile.exists() && deleteFile.delete()) {
					// MediaStoreから削除
					ContentResolver cr = AstiMediaPlayerList.this
							.getContentResolver();
					Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					String where = MediaStore.Video.Media.DATA + "=?";
					String[] selectionArgs = new String[] { fileFullName };

					// The MediaStore row is removed by exact path so the gallery no longer lists
					// the file.
					cr.delete(uri, where, selectionArgs);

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

	/**
	 * Deletes every checked explorer file after a mounted-storage check and confirmation. Each
	 * success also removes the MediaStore, history and bookmark rows for its path. The toast lists
	 * successes under a "delete:N" count and failures under "fail:M", separated by a blank line
	 * when both exist.
	 */
	private void deleteFilesOnExplorer() {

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
						int checked = Integer.parseInt(list.get(i).toString());
						// Each checked row is rebuilt from the adapter to read its file name.
						View v = eAdapter.getView(checked, null, lv);

						fFileName = (TextView) v.findViewById(R.id.file_name);
						String fileFullName = dir + "/" + fFileName.getText();
						String fileName = fFileName.getText().toString();

						deleteFile = new File(fileFullName);

						// Only a file that is gone counts as deleted.
						if (deleteFile.exists() && deleteFile.delete()) {
							// MediaStoreから削除
							ContentResolver cr = AstiMediaPlayerList.this
									.getContentResolver();
							Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							String where = MediaStore.Video.Media.DATA + "=?";
							String[] selectionArgs = new String[] { fileFullName };

							cr.delete(uri, where, selectionArgs);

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

					if (existCount > 0) {
						existTemp = exists.toString();
						exists = new StringBuilder();
						exists.append(
								(String) getResources().getText(
										R.string.common_delete)).append("\n\n");
						// The count line sits between the heading and the names, for example
						// "delete:2" followed by two "* name" lines.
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
					// showExplorer only starts the fade and the new adapter is built when it ends,
					// so this call acts on the adapter of the list being replaced.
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

	/**
	 * Renames one explorer file to the typed name in the same folder, then points the history and
	 * bookmark rows that held the old path at the new one. The list reloads afterwards whether or
	 * not it worked.
	 */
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
					// "/sdcard/Movies/b.mp4" there once the file itself is renamed. A failed
					// rename changes no row and reports failure.
					if (!renameFile.exists() && targetFile.renameTo(renameFile)) {
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Video.Media.DATA, dir + "/"
								+ rename);
						ContentResolver cr = AstiMediaPlayerList.this
								.getContentResolver();
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						String where = MediaStore.Video.Media.DATA + "=?";
						String[] selectionArgs = new String[] { fileFullName };

						cr.update(uri, cv, where, selectionArgs);

						buf.append((String) getResources().getText(
								R.string.common_file_rename));
						buf.append("\n\n");
						buf.append("* from: ").append(fileName).append("\n");
						buf.append("* to: ").append(rename).append("\n");

						// 履歴やブックマークに存在する場合は、名前を変更する
						ContentValues cv2 = new ContentValues();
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
					// An exception discards any partial text and reports failure.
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
		// Deletes one folder after confirmation. File.delete removes only an empty folder, so a
		// folder with contents stays, and the toast reports failure by checking whether it still
		// exists afterwards.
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

				if (deleteFolder.exists()) {
					// フォルダはMediaStore上に存在しない？
					ContentResolver cr = AstiMediaPlayerList.this
							.getContentResolver();
					Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					final String where = MediaStore.Video.Media.DATA + "=?";
					String[] selectionArgs = new String[] { fullPath };

					// This matches only a row whose DATA is the folder path itself, not the files
					// inside it.
					cr.delete(uri, where, selectionArgs);

					// フォルダ削除
					try {
						if (deleteFolder.exists())
							deleteFolder.delete();
					} catch (Exception e) {
					}

					buf.append((String) getResources().getText(deleteFolder.exists()
							? R.string.common_folder_delete_fail : R.string.common_folder_delete));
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

	/**
	 * Renames a folder inside dir to the typed name and reloads the explorer list either way.
	 */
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
					// Only the row whose DATA equals the folder path is updated, and only once the
					// folder is renamed. Rows for files inside the folder keep their old paths.
					if (!renameDir.exists() && targetDir.renameTo(renameDir)) {
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Video.Media.DATA, dir + "/"
								+ rename);
						ContentResolver cr = AstiMediaPlayerList.this
								.getContentResolver();
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						String where = MediaStore.Video.Media.DATA + "=?";
						String[] selectionArgs = new String[] { fullPath };

						cr.update(uri, cv, where, selectionArgs);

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

	/**
	 * Makes a subfolder of dir with the typed name; the toast shows the full path.
	 */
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
					// mkdir makes a single level, so a name with "/" needs its parent to exist, or
					// mkdir fails and takes the failure branch. An empty name gives dir + "/", which
					// already exists and so takes the failure branch too.
					if (!addDir.exists() && addDir.mkdir()) {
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
		// Stores a visit with a 14-digit yyyyMMddHHmmss timestamp, whose text order is time order,
		// so the newest-first queries can sort on it.
		ContentValues cv = new ContentValues();
		cv.put("path", path);

		final String DATE_PATTERN = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		cv.put("timestamp", sdf.format(new Date()));

		updateExplorerHistory(cv);
	}

	/**
	 * True only for MEDIA_MOUNTED, the read-write state; a read-only card reports its own state
	 * and fails this test.
	 */
	private static boolean isSdCardWriteable() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	//==================================//
	//  field(view) list               //
	//==================================//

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
		// Dialog of visited folders, newest first. A tap opens that folder; the delete button
		// removes the checked entries, re-queries and replaces the adapter; the checkbox toggles
		// all rows.
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_history);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		fTitle.setText(R.string.explorer_history_title);

		final ListView ehView = (ListView)dialog.findViewById(R.id.historylist);

		Cursor cursor = sqlQueryExplorerHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "explorer_history" ,cursor);

		TextView fTagZero = (TextView)dialog.findViewById(R.id.nodata);
		// The nodata view may be absent from the layout, so its handling is guarded.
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
				if (listSize > 0) {
					StringBuilder buf = new StringBuilder();
					buf.append(getString(R.string.explorer_history_delete))
					.append("\n\n");
					buf.append("delete:" + listSize).append("\n");
					for (int i = 0; i < listSize; i++) {
						int position = Integer.parseInt(list.get(i).toString());
						// Rows are rebuilt with getView to read the stored path.
						View view = ehAdapter.getView(position, null, null);
						TextView text
						= (TextView)view.findViewById(R.id.keyword);
						String path = text.getText().toString();
						sqlDeleteExplorerHistory(path);
						buf.append("* ")
						.append(path).append("\n");
					}

					Cursor cursor = sqlQueryExplorerHistory(AstiMediaPlayerList.this);
					CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "explorer_history" ,cursor);

					TextView fTagZero = (TextView)dialog.findViewById(R.id.nodata);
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

					ehView.setAdapter(
							new ExplorerHistoryCursorAdapter(
									getApplicationContext(), cursor));
					// Focus moves to the dialog root so no row keeps it after the list is
					// replaced.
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
		// Builds the ORDER BY text from both sort settings. Sort1 2 and sort2 5 give "TITLE
		// DESC,_SIZE"; sort2 0 adds nothing; when both give "", the result is null and the
		// provider uses its own default order.
		StringBuilder buf = new StringBuilder();
		String val1 = getOrderByString(PREF_GALLERY_SORT1);
		String val2 = getOrderByString(PREF_GALLERY_SORT2);
		buf.append(val1);
		if (val2.length() > 0) {
			buf.append(",").append(val2);
		}
		return (buf.length() == 0) ? null : buf.toString();
	}

	// 内部処理。SQLのorder by句の文字列を返す。
	private static String getOrderByString(int pos) {
		// Values outside 1 to 8, 0 and -1 included, give "".
		String val = "";
		switch(pos) {
		case 1:
			val = ORDER_BY_TITLE_ASC;
			break;
		case 2:
			val = ORDER_BY_TITLE_DESC;
			break;
		case 3:
			val = ORDER_BY_DATEADDED_ASC;
			break;
		case 4:
			val = ORDER_BY_DATEADDED_DESC;
			break;
		case 5:
			val = ORDER_BY_FILESIZE_ASC;
			break;
		case 6:
			val = ORDER_BY_FILESIZE_DESC;
			break;
		case 7:
			val = ORDER_BY_FILENAME_ASC;
			break;
		case 8:
			val = ORDER_BY_FILENAME_DESC;
			break;
		}
		return val;
	}

	//-----------------------------------//
	//   出力モードによる出力切替関数
	//-----------------------------------//
	public void showGalleryDispatch() {
		// Mode 2 has no case, so a call in search mode leaves the list as it is.
		switch(galleryMode) {
		case GALLERY_MODE_FILE: // 動画一覧
			showGallery();
			break;
		case GALLERY_MODE_FOLDER_PARENT: // フォルダ一覧
		case GALLERY_MODE_FOLDER_CHILD:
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
		// Same fade-then-load pattern as showExplorer; showGallery2 runs at the end of the 200 ms
		// animation.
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

		// Queries the gallery for the current mode and rebuilds the list. The title shows the
		// count in mode 1, keyword and count in mode 2, and the folder label in mode 4, and
		// gallerySubtitle carries it to the player; mode 3 has no title case here.
		commonPreProcess();

		ContentResolver resolver = getContentResolver();

		Cursor cursor = galleryCursor(resolver);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery" ,cursor);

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
			case GALLERY_MODE_FILE: // 通常モード（全部表示）
				title = String.format(
						getResources().getString(R.string.gallery_all_results),
						cursor.getCount());
				gallerySubtitle = "All";
				break;
			case GALLERY_MODE_FILE_SEARCH: // 検索についての件数タイトル。
				// A search keyword is added to the gallery history only when it found something.
				recordGalleryHistory(galleryKeyword);
				title = String.format(
						getResources().getString(R.string.gallery_search_results),
						galleryKeyword, cursor.getCount());
				gallerySubtitle = title;
				break;
			case GALLERY_MODE_FOLDER_CHILD: // フォルダ内動画一覧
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
				// The restore runs only while the saved row still exists in the new list.
				if ((galleryLastPosition > 0)
						&& (gView.getCount() > galleryLastPosition)) {
					gView.setSelection(galleryLastPosition);
					gView.setSelectionFromTop(galleryLastPosition, 20);
				}
			} catch (Exception e) {}

			gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (isEditMode) {
						// 編集モードの場合にはチェックボックスの状態を反転。
						CheckBox check = (CheckBox)v.findViewById(R.id.check);
						check.setChecked(!check.isChecked());
					} else {
						// The list is hidden before the player starts.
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
			// With no results the title uses the search-results format even outside search mode,
			// with the current keyword, which may be empty.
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
			dontFadeList = true;
		}

		//--------------------------------------//
		// 編集者モードで表示する場合の処理。    //
		//--------------------------------------//
		adjustEdit();
	}

	//---------------------------------------------------//
	// ギャラリー用Cursor取得
	//---------------------------------------------------//
	/**
	 * ギャラリー用Cursor取得。モードに応じて検索キーワードまたはフォルダ条件で絞り込む。
	 */
	public static Cursor galleryCursor(ContentResolver resolver) {
		// Gallery query for the current mode. A search matches the keyword anywhere in the title
		// with LIKE, quotes doubled, so "Bob's" becomes "title like '%Bob''s%'"; "%" and "_" in a
		// keyword act as wildcards. Otherwise galleryCondition limits results to files under that
		// folder and galleryConditionOption removes its subfolders.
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
		if (galleryMode == GALLERY_MODE_FILE_SEARCH) {
			String work = galleryKeyword.replace("'", "''");
			selection = "title like '%" + work + "%'";
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
		} else {
			if ((galleryCondition != null) && (galleryCondition.length() > 0)) {
				String work = galleryCondition.replace("'", "''");
				// For condition "/sdcard/Movies" this gives "_data like '/sdcard/Movies/%'"
				// followed by the exclusions.
				selection = "_data like '" + work + "/%'" + galleryConditionOption;
				cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
			} else {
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
		// Same query as galleryCursor without the keyword, using only the folder condition.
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
		if ((galleryCondition != null) && (galleryCondition.length() > 0)) {
			String work = galleryCondition.replace("'", "''");
			selection = "_data like '" + work + "/%'" + galleryConditionOption;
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
		// Sets the folder condition to path and excludes every listed folder whose path contains
		// path + "/". For "/sdcard/Movies" with a folder "/sdcard/Movies/Trips", the option is "
		// and _data not like '/sdcard/Movies/Trips/%'", leaving only files directly in Movies.
		// Both values stay in the static fields for later gallery queries.
		GalleryFolderItem item;

		// SQL生成用コンディションを記憶。
		galleryCondition = path;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			item = list.get(i);
			if (item.path.contains(galleryCondition + "/")) {
				buf.append(" and _data not like '"
						+ item.path.replace("'", "''"));
				buf.append("/%'");
			}
		}
		galleryConditionOption = buf.toString();

		Cursor cursor = null;
		cursor = galleryCursor2(resolver);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "galleryCursor2" ,cursor);
		return cursor;
	}

	//-----------------------------------//
	//   ギャラリーフォルダ一覧表示処理
	//-----------------------------------//
	/**
	 * ギャラリーフォルダ一覧表示処理
	 */
	public void showGalleryFolder() {
		// Same fade pattern; showGalleryFolder2 runs when the fade ends.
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
		// Lists video folders with their counts under a title "Folder:N  File:M", M being set as a
		// side effect of getGalleryFolderList. Tapping a folder switches to mode 4 and shows its
		// files.
		ContentResolver resolver = getContentResolver();

		final List<GalleryFolderItem> list = getGalleryFolderList(resolver);

		//-------------------------------------------------------------//
		// 該当データがなかった場合のメッセージ出力機能を構築。 //
		//-------------------------------------------------------------//
		TextView galleryZerohit = (TextView)findViewById(R.id.empty2);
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
					TextView titleView = (TextView)v.findViewById(R.id.file_name);
					String title = titleView.getText().toString();

					// 各種情報を設定
					galleryMode = GALLERY_MODE_FOLDER_CHILD;
					galleryFolderTitle = titleView.getText().toString();
					// The row title must hold a "(" or substring throws; the part before the last
					// "(" is the folder name, so "Trips (12)" gives "Trips".
					title = title.substring(0, title.lastIndexOf("(")).trim();
					galleryCondition = dirPath.getText() + "/" + title;

					StringBuilder buf = new StringBuilder();
					GalleryFolderItem item;
					// Same subfolder exclusion as getGalleryCursor, so only the folder's own files
					// are listed.
					for (int i = 0; i < list.size(); i++) {
						item = list.get(i);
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

			// Consuming long presses leaves folder rows without a context menu.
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
		// Groups every MediaStore video by its parent folder. Rows come sorted by path; each
		// file's folder is looked up in the list so far, adding 1 to a match or appending a new
		// item whose thumbnail is that file. "/a/x.mp4", "/a/y.mp4", "/b/z.mp4" give "/a" with
		// count 2 and "/b" with count 1.
		String[] projection = {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE,
		};
		String selection = null;
		Cursor cursor = null;
		String orderby = ORDER_BY_FILENAME_ASC;
		cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, orderby);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery_folder" ,cursor);


		// galleryTotal is the number of videos, shown in the folder view's title.
		galleryTotal = cursor.getCount();


		List<GalleryFolderItem> list = new ArrayList<GalleryFolderItem>();
		GalleryFolderItem workItem = null;
		GalleryFolderItem item = null;
		int ci_path = 0;

		String path = "";
		String dirPath = "";
		boolean contains = false;
		if (cursor.moveToFirst()) {
			do {
				ci_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				path = cursor.getString(ci_path);
				// A path without "/" keeps the previous row's folder.
				if (path.lastIndexOf("/") >= 0) {
					dirPath = path.substring(0, path.lastIndexOf("/"));
				}
				if (list.size() != 0) {
					contains = false;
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
		// Deletes one gallery file after confirmation and reloads the gallery from the top.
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
				// The row's text is read when OK is pressed, from the row captured at the long
				// press.
				fFileName = (TextView)v.findViewById(R.id.file_name);
				fFilePath = (TextView)v.findViewById(R.id.dir_path);
				String fileFullName = fFilePath.getText()
						+ "/" + fFileName.getText();
				String fileName = fFileName.getText().toString();
				StringBuilder buf = new StringBuilder();
				File deleteFile = new File(fileFullName);
				if (deleteFile.exists() && deleteFile.delete()) {
					// The file goes first. Once it is gone, the MediaStore row is removed, using a
					// bound argument so quotes in the path need no escaping, then the history and
					// bookmark rows for the same path.
					getContentResolver().delete(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { fileFullName });
					buf.append(
							(String)getResources().getText(R.string.common_delete))
							.append("\n\n");
					buf.append("* ")
					.append(fileName).append("\n");
					sqlDeleteHistory(fileFullName);
					sqlDeleteBookmark(fileFullName);
				} else {
					// If the file does not exist or cannot be deleted, nothing is deleted and a
					// failure message is shown.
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

	/**
	 * Asks for confirmation and deletes the files checked in the gallery list.
	 */
	private void deleteFilesOnGallery() {
		if (! isSdCardWriteable()){
			Toast.makeText(this.getApplicationContext(),
					getText(R.string.sdcard_access_deny), Toast.LENGTH_LONG).show();
			return;
		}

		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);

		fTitle.setText(R.string.common_delete_title);
		fMessage.setText(R.string.common_delete_confirm);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView lv = gView;
				// Checked positions refer to the cursor rows of the current gallery adapter.
				ArrayList<?> list = gAdapter.getCheckedItemIndexes();
				StringBuilder exists = new StringBuilder();
				StringBuilder noexists = new StringBuilder();
				int existCount = 0;
				int noexistCount = 0;

				int listSize = list.size();
				for(int i = 0; i < listSize; i++ ) {
					int checked = Integer.parseInt(list.get(i).toString());
					View view = gAdapter.getView(checked, null, lv);
					
					fFileName = (TextView)view.findViewById(R.id.file_name);
					fFilePath = (TextView)view.findViewById(R.id.dir_path);
					String fileFullName = fFilePath.getText() + "/" + fFileName.getText();
					String fileName = fFileName.getText().toString();
					
					File deleteFile = new File(fileFullName);
					// Whether the file exists and is deleted decides whether a row goes to the
					// deleted or the failed list; the MediaStore row, history and bookmarks are
					// removed only for files deleted.
					if (deleteFile.exists() && deleteFile.delete()){
						getContentResolver().delete(
								android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Video.Media.DATA + "=?",
                                new String[] { fileFullName });
						exists.append("* ").append(fileName).append("\n");
						existCount++;
						sqlDeleteHistory(fileFullName);
						sqlDeleteBookmark(fileFullName);
					}else{
						noexists.append("* ").append(fileName).append("\n");
						noexistCount++;
					}
				}

				// Summary text: a "delete:N" block and a "fail:M" block, separated by a blank line
				// when both exist.
				StringBuilder buf = new StringBuilder();
				if (existCount > 0){
					exists = new StringBuilder()
					.append((String) getResources().getText(R.string.common_delete))
					.append("\n") .append("\n") .append("delete:" + existCount)
					.append("\n") .append(exists);
					buf.append(exists);
				}
				if (noexistCount > 0){
					noexists = new StringBuilder()
					.append((String) getResources().getText(R.string.common_delete_fail))
					.append("\n") .append("\n") .append("fail:" + noexistCount)
					.append("\n") .append(noexists);
					if (existCount > 0){
						buf.append("\n") .append("\n");
					}
					buf.append(noexists);
				}

				// print message
				if (buf.length() > 0){
					Toast.makeText( getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(
							getApplicationContext(),
							getResources().getText(R.string.common_delete_fail_all),
							Toast.LENGTH_LONG).show();
				}

				galleryLastPosition = 0;
				showGallery();
				// As in the explorer, this runs before the faded reload builds a new adapter, so
				// it acts on the old one.
				gAdapter.setAllUnCheck(gView);
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Renames the file shown in the given gallery row and refreshes all lists.
	 * @param v the gallery row view
	 */
	private void renameFileOnGallery(View v) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_edittext);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		final EditText fEdit = (EditText)dialog.findViewById(R.id.editText1);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		
		fTitle.setText(R.string.context_file_rename);
		fFileName = (TextView)v.findViewById(R.id.file_name);
		fFilePath = (TextView)v.findViewById(R.id.dir_path);
		
		final String path = fFilePath.getText().toString();
		final String fileName = fFileName.getText().toString();
		final String fileFullName = new StringBuilder(path).append("/").append(fileName).toString();
		
		fEdit.setText(fileName);
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder buf = new StringBuilder();
				String rename = fEdit.getText().toString();
				File targetFile = new File(fileFullName);
				File renameFile = new File(new StringBuilder(path)
												.append("/")
												.append(rename)
												.toString());
				try {
					if (!renameFile.exists() && targetFile.renameTo(renameFile)){
						ContentValues values = new ContentValues();
						values.put(MediaStore.Video.Media.DATA,
								new StringBuilder(path).append("/").append(rename)
								.toString());

						// The MediaStore path is updated once the file is renamed, keyed on the old
						// full path.
						getContentResolver().update(
								android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								values,
								MediaStore.Video.Media.DATA + "=?",
								new String[] { fileFullName });
						
						buf .append((String) getResources().getText(R.string.common_file_rename))
							.append("\n") .append("\n");
				        buf.append("* from: ").append(fileName)
							.append("\n");
				        buf.append("* to: ").append(rename).append("\n");
				        
				        ContentValues values2 = new ContentValues();
						values2.put("path",
								new StringBuilder(path).append("/").append(rename)
									.toString());
						sqlUpdateHistory(values2, fileFullName);
						sqlUpdateBookmarkForPath(values2, fileFullName);
					}else{
						buf.append((String) getResources().getText(R.string.common_file_rename_fail))
							.append("\n") .append("\n");
			        	buf.append("* from: ").append(fileName).append("\n");
			        	buf.append("* to: ").append(rename).append("\n");
					}
				} catch (Exception e) {
					buf = new StringBuilder();
					buf.append((String) getResources().getText(R.string.common_file_rename_fail))
						.append("\n") .append("\n");
		        	buf.append("* from: ").append(fileName).append("\n");
		        	buf.append("* to: ").append(rename).append("\n");
				}

				// print message
				Toast.makeText(getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				// All four lists reload because the renamed path may show in any of them.
				galleryLastPosition = 0;
				showExplorer();
				showGallery();
				showBookmark();
				showHistory();
				dialog.dismiss();
			}});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Lets the user choose the gallery sort order, optionally saving it as preference.
	 */
	private void sortGallery() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_gallerysort);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		fTitle.setText(R.string.gallery_sort_title);
		
		final CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
		
		ArrayAdapter<CharSequence> adapterSort1 =
				ArrayAdapter.createFromResource(this,
                R.array.pref_gallery_sort1_entries, android.R.layout.simple_spinner_item);
		adapterSort1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerSort1 = (Spinner)dialog.findViewById(R.id.sort1);
		spinnerSort1.setAdapter(adapterSort1);
		// sort1 values start at 1, spinner positions at 0
		spinnerSort1.setSelection(PREF_GALLERY_SORT1 - 1);
		spinnerSort1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner 1 positions start at 0, sort1 values at 1.
				tempSort1 =  position + 1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ArrayAdapter<CharSequence> adapterSort2 =
				ArrayAdapter.createFromResource(this,
                R.array.pref_gallery_sort2_entries, android.R.layout.simple_spinner_item);
		adapterSort2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerSort2 = (Spinner)dialog.findViewById(R.id.sort2);
		spinnerSort2.setAdapter(adapterSort2);
		// Spinner 2 positions equal the sort2 values, 0 meaning no second term.
		spinnerSort2.setSelection(PREF_GALLERY_SORT2);
		spinnerSort2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tempSort2 =  position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref =
						PreferenceManager.getDefaultSharedPreferences(
								AstiMediaPlayerList.this.getApplicationContext());
				
				// tempSort1 and tempSort2 keep an earlier dialog's choice until a selection
				// callback runs in this one; -1 maps to no sort term.
				PREF_GALLERY_SORT1 = tempSort1;
				PREF_GALLERY_SORT2 = tempSort2;
				// Stored as strings because loadPref reads the sort settings as strings and parses
				// them.
				if (check.isChecked()){
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(getString(R.string.prefskey_gallery_sort1), String.valueOf(tempSort1));
					editor.putString(getString(R.string.prefskey_gallery_sort2), String.valueOf(tempSort2));
					editor.commit();
				}
				galleryLastPosition = 0;
				// The reload follows the current mode, so folder views stay folder views.
				switch (galleryMode){
				case GALLERY_MODE_FILE:
				case GALLERY_MODE_FILE_SEARCH:
					showGallery();
					break;
				case GALLERY_MODE_FOLDER_PARENT:
				case GALLERY_MODE_FOLDER_CHILD:
					showGalleryFolder();
					break;
				default:
					showGallery();
				}

				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Records a keyword with a sortable 14-digit timestamp; updateGalleryHistory inserts it or
	 * refreshes an existing row, then trims the table to GALLERY_HISTORY_SIZE.
	 */
	private void recordGalleryHistory(String keyword){
		ContentValues values = new ContentValues();
		
		values.put("keyword", keyword);
		
    	String DATE_PATTERN = "yyyyMMddHHmmss";
      	SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
      	values.put("timestamp", sdf.format(new Date()));

      	updateGalleryHistory(values);
	}
	
	/**
	 * Dialog of earlier gallery searches: a tap repeats one in mode 2, the delete button removes
	 * checked keywords and re-queries, and the checkbox toggles all rows.
	 */
	private void showGalleryHistory(){
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_history);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		fTitle.setText(R.string.gallery_history_title);
		final ListView ghView = (ListView)dialog.findViewById(R.id.historylist);
		
		Cursor cursor = sqlQueryGalleryHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery_history", cursor);

		final TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
		if (fTagZero != null){
			if(cursor.getCount() > 0) {
				ghView.setVisibility(View.VISIBLE);
				fTagZero.setVisibility(View.GONE);
			} else {
				ghView.setVisibility(View.GONE);
				fTagZero.setVisibility(View.VISIBLE);
			}
			CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
			check.setChecked(false);
		}
		
		ghView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ghView.setAdapter(new GalleryHistoryCursorAdapter(this, cursor));
		
		// selecting a keyword repeats that gallery search
		ghView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					gallerySearchInput.clearFocus();
					galleryLastPosition = 0;
					gallerySearch.setImageResource(R.drawable.ic_submenu_search_selected);
					TextView fName = (TextView) view.findViewById(R.id.keyword);
					galleryKeyword = fName.getText().toString();
					
					// An empty keyword only resets the icon and closes the dialog.
					if (galleryKeyword == null || galleryKeyword.length() == 0){
						gallerySearch.setImageResource(R.drawable.ic_submenu_search);
					}else{
						galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
						galleryMode = GALLERY_MODE_FILE_SEARCH;
						galleryCondition = "";
						showGallery();
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Button del = (Button)dialog.findViewById(R.id.button2);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryHistoryCursorAdapter ghAdapter =
					(GalleryHistoryCursorAdapter)ghView.getAdapter();
				ArrayList<?> list = ghAdapter.getCheckedItemIndexes();

				int listSize = list.size();
				if (listSize > 0 ) {
					StringBuilder buf = new StringBuilder();
					buf.append(getString(R.string.gallery_history_delete)).append("\n");
					buf.append("\n").append("delete:" + listSize).append("\n");
					for(int i = 0; i < listSize; i++ ) {
						int position = Integer.parseInt(list.get(i).toString());
						TextView fKeyword = (TextView)ghAdapter.getView(
								position, null, null).findViewById(R.id.keyword);
						String keyword = fKeyword.getText().toString();
						sqlDeleteGalleryHistory(keyword);
						buf.append("* ").append(keyword).append("\n");
					}

					Cursor cursor = sqlQueryGalleryHistory(AstiMediaPlayerList.this);
					CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery_history", cursor);

					final TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
					if (fTagZero != null){
						if(cursor.getCount() > 0) {
							ghView.setVisibility(View.VISIBLE);
							fTagZero.setVisibility(View.GONE);
						} else {
							ghView.setVisibility(View.GONE);
							fTagZero.setVisibility(View.VISIBLE);
						}
						CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
						check.setChecked(false);
					}
					
					ghView.setAdapter(
							new GalleryHistoryCursorAdapter(getApplicationContext(), cursor));
					ghView.getRootView().requestFocus();
					
					Toast.makeText( AstiMediaPlayerList.this.getApplicationContext(),
							buf.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				GalleryHistoryCursorAdapter ghAdapter =
					(GalleryHistoryCursorAdapter)ghView.getAdapter();
				if (ghAdapter.getCursor().getCount() > 0){
					// uncheck all when every item is checked, otherwise check all
					if (ghAdapter.getCursor().getCount() == ghAdapter.getCheckedItemIndexes().size()){
						ghAdapter.setAllUnCheck();
					}else{
						ghAdapter.setAllCheck();
					}
				}
			}
		});
		dialog.show();
	}

	/*********************************************************************
	 *                               Bookmark 
	 *********************************************************************/
	
	public void showBookmark() {
		
		// Rebuilds the bookmark list: one group per distinct tag, with children loaded by the
		// adapter. Group open states follow the tag setting on the first call and the saved
		// statuses after a change marked by tempExpand. The last played row is then brought into
		// view.
		commonPreProcess();
		
		Cursor cursor = sqlQueryBookmark(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark", cursor);
		
		bAdapter = new BookmarkCursorAdapter (this, cursor, db);
		bView = (ExpandableListView) findViewById(R.id.list3);
		bView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		bView.setVisibility (View.VISIBLE);
		bView.setAdapter (bAdapter);
		
		// Fresh flags, all closed, sized to the group count; the expand and collapse listeners
		// keep them current.
		groupExpandable = new boolean [bView.getExpandableListAdapter().getGroupCount()];

		TextView tv = (TextView) findViewById(R.id.empty3);
		if(cursor.getCount() > 0)
		{
			if (initExpand) {
				initExpand = false;
				switch(PREF_BOOKMARK_TAG_STATE) {
				case PREF_BOOKMARK_TAG_STATE_CLOSE:
					initExpandBookmark (false);
					break;
				case PREF_BOOKMARK_TAG_STATE_OPEN:
					initExpandBookmark (true);
					break;
				case PREF_BOOKMARK_TAG_STATE_MEMORY:
					initExpandBookmark();
				}
			}
			else {
				if (tempExpand) {
					initExpandBookmark();
					tempExpand = false;
				}
			}
			
			try {
				if (bookmarkLastPosition != null) {
					// The flat row of a child counts one header per group up to the target plus
					// the children of open groups before it, plus the child index. With flags
					// {true,false,true}, 3 children in group 0 and saved "2,1": 3 headers + 3
					// children + 1 gives row 7.
					int lastGroupPosition = Integer.parseInt (bookmarkLastPosition[0]);
					int lastChildPosition = Integer.parseInt (bookmarkLastPosition[1]);
					int position = 0;
					for (int i=0; i<groupExpandable.length; i++) {
						position++;
						if (i == lastGroupPosition) {
							break;
						}
						if (groupExpandable [i])
							position += bAdapter.getChildrenCount (i);
					}
					position += lastChildPosition;
					if (bView.getCount() > 0) {
						if (bView.getCount() > position) {
							bView.setSelection (position);
							bView.setSelectionFromTop (position, 20);
						}
					}
				}
			}
			catch (Exception e) {
				System.out.println ("lastposition detection error");
			}
			
			bView.setOnChildClickListener (new ExpandableListView.OnChildClickListener() {
		        @Override
		        public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		            // In edit mode a tap toggles the checkbox; otherwise the list is hidden and
		            // the tag's bookmarks are played from this one.
		            if (isEditMode == true) {
		                CheckBox check = (CheckBox) v.findViewById (R.id.check);
		                check.setChecked (!check.isChecked());        
		            }
		            else {
		            	bView.setVisibility (View.INVISIBLE);
		            	kickPlayer (parent, v, groupPosition, childPosition);
		            }
		            return true;
		        }           
		    });        
		    
			bView.setOnGroupClickListener (new ExpandableListView.OnGroupClickListener() {
			    @Override
			    public boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id) {
			        // Returning false leaves group taps to the default expand and collapse.
			        return false;
			    }
			});
			
			bView.setOnGroupExpandListener (new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand (int groupPosition) {
					groupExpandable [groupPosition] = true;
				}
			});
			
			bView.setOnGroupCollapseListener (new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse (int groupPosition) {
			        groupExpandable[groupPosition] = false;
			    }
			});
			
			bView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
					createContextMenu (parent, view, position);
					return true;
				}
			});
			
			tv.setVisibility (View.INVISIBLE);
			tv.setText("");
		}
		else
		{
			bView.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.bookmark_empty);
			Utility.fadeAnimation (tv, 300);
		}
		
		commonPostProcess();
	}
	
	// bookmark for specific tags
	public static Cursor getBookmarkCursor (Context context, String tag) {
		// Bookmarks of one tag ordered by path, then play time; quotes in the tag are doubled, so
		// "Kid's" becomes 'Kid''s'.
		String sql = "select _id, tag, path, playtime from bookmark where tag = '" + tag.replace("'", "''") + "' order by path, playtime";
		Cursor cursor = db.rawQuery (sql, null);
		CursorPool.managingCursor (CURSOR_POOL_KEY_PLAYLIST, "bookmark_child", cursor);
		return cursor;
	}
	
	// add bookmark for single item
	private void addBookmark (String tag, View v) {
		// Adds one row and shows a toast.
		addBookmark (tag, v, true);
	}
	
	// add bookmark for one item, optionally showing a toast
	private boolean addBookmark (String tag, View v, boolean showToast) {
		// Adds one row under a tag: the path is joined from its dir_path and file_name texts and
		// the play time is stored as shown. It returns true only for a new row. The addBookmark
		// flag makes the bookmark tab reload, and the group states are saved and marked for
		// reapplying.
		addBookmark = true;
		fFileName = (TextView) v.findViewById (R.id.file_name);
		fFilePath = (TextView) v.findViewById (R.id.dir_path);
		fPlayTime = (TextView) v.findViewById (R.id.play_time);
		
		String fileFullName = fFilePath.getText() + "/" + fFileName.getText();
		ContentValues values = new ContentValues();
		
		values.put ("tag", tag);
		values.put ("path", fileFullName);
		values.put ("playtime", (String) fPlayTime.getText());
		
		boolean insert = sqlUpdateBookmark (values);
		
		if (showToast) {
			StringBuilder buf = new StringBuilder();
			
			if (insert) {
			        	String message = (String) getResources().getText (R.string.bookmark_add);
			        	buf.append (message);
			}
			else {
				String message = (String) getResources().getText (R.string.bookmark_add_fail);
				buf.append (message);		
			}
			
			buf.append ("\n\n ");
			buf.append (tag);
			buf.append ("\n");
			buf.append ("* ");
			buf.append (fFileName.getText());
	
			Toast.makeText (getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
		}
		
		// Kept for the multi-select caller, which lists each added name.
		addBookmarkFileName = fFileName.getText().toString();
		
		updateTagStatus();
		tempExpand = true;
		return insert;
	}
	
	private String getAddBookmarkFileName() {
		return addBookmarkFileName;
	}
	
	// add bookmark for multi-select
	private void addBookmark (String tag, int adapterType) {
		// Adds every checked row of the given list to the tag with one summary toast ("add:N",
		// "cancel:M"), then unchecks that list. With ADAPTER_TYPE_NONE or ADAPTER_TYPE_BOOKMARK no
		// list is read and no toast shows.
		ArrayList<?> list = null;
		ListView lv = null;
		addBookmark = true;
		BaseAdapter adapter = null;

		switch (adapterType) {
		case ADAPTER_TYPE_EXPLORER:
			lv = eAdapter.getListView();
			list = eAdapter.getCheckedItemIndexes();
			adapter = eAdapter;
			break;
		case ADAPTER_TYPE_GALLERY:
			lv = gView;
			list = gAdapter.getCheckedItemIndexes();
			adapter = gAdapter;
			break;
		case ADAPTER_TYPE_HISTORY:
			lv = hView;
			list = hAdapter.getCheckedItemIndexes();
			adapter = hAdapter;
			break;
		}
		
		StringBuilder buf = new StringBuilder();
		StringBuilder addedList = new StringBuilder();
		StringBuilder failedList = new StringBuilder();
		
		String addMessage = (String) getResources().getText (R.string.bookmark_add);
		String failMessage = (String) getResources().getText (R.string.bookmark_add_fail);
		int addCount = 0, failCount = 0;
		if (list != null) {
			int listSize = list.size();
			for (int i=0; i<listSize; i++) {
				int checked = Integer.parseInt (list.get(i).toString());
				// Each checked row is rebuilt with getView so the single-row add can read its
				// text.
				View v = adapter.getView (checked, null, lv);
				boolean ret = addBookmark (tag, v, false);
				String fileName = getAddBookmarkFileName();
				if (ret) {
					addCount++;
					addedList.append ("* ");
					addedList.append (fileName);
				    addedList.append ("\n");
				}
				else {
					failCount++;
					failedList.append ("* ");
					failedList.append (fileName);
				    failedList.append ("\n");
				}
			}
			
			if (addedList.length() > 0) {
				buf.append (addMessage);
				buf.append ("\n\n");
				buf.append (tag);
				buf.append ("\n");
		        buf.append ("add:" + addCount);
		        buf.append ("\n");
		        buf.append (addedList);
			}
			
			if (failedList.length() > 0) {
				if (addedList.length() > 0) {
					buf.append ("\n\n");
				}
				buf.append (failMessage);
				buf.append ("\n\n");
				buf.append (tag);
				buf.append ("\n");
		        buf.append ("cancel:" + failCount);
		        buf.append ("\n");
				buf.append (failedList);
			}

			Toast.makeText (getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
		}

		if (adapter instanceof ExplorerListAdapter) {
			((ExplorerListAdapter)adapter).setAllUnCheck();
		}
		else if (adapter instanceof GalleryCursorAdapter) {
			((GalleryCursorAdapter)adapter).setAllUnCheck (gView);
		}
		else if (adapter instanceof HistoryCursorAdapter) {
			((HistoryCursorAdapter)adapter).setAllUnCheck (hView);
		}

		updateTagStatus();
		tempExpand = true;
	}
 
	// delete bookmark for single item
	private void delBookmark (View v) {
		// Deletes one bookmark, or a whole tag when the row has no file_name view. The group index
		// is the first part of the checkbox tag.
		fFileName = (TextView) v.findViewById (R.id.file_name);
		fFilePath = (TextView) v.findViewById (R.id.dir_path);
		final CheckBox fCheck = (CheckBox) v.findViewById (R.id.check);
		final int groupPosition = Integer.parseInt (fCheck.getTag().toString().split (",")[0]);
		
		final CustomDialog dialog = new CustomDialog (this);
		dialog.setContentView (R.layout.custom_dialog);
		TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText (R.string.bookmark_title);
		if (fFileName != null) {
			fMessage.setText (R.string.bookmark_delete_confirm);
		}
		else {
			fMessage.setText (R.string.bookmark_delete_tag_confirm);
		}

		buttonOK.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = bAdapter.getTag (groupPosition);
				String path = null;
				String message;
				if (fFileName != null) {
					path = fFilePath.getText() + "/" + fFileName.getText();
					sqlDeleteBookmark (tag, path);
					message = (String) getResources().getText (R.string.bookmark_delete);
				}
				else {
					// A null path makes sqlDeleteBookmark remove every row of the tag.
					sqlDeleteBookmark (tag, path);
					message = (String) getResources().getText (R.string.bookmark_delete);
				}
				
				StringBuilder buf = new StringBuilder();
				buf.append (message);
				buf.append ("\n\n ");
				buf.append (tag);
				buf.append ("\n");
				buf.append ("* ");
				if (fFileName != null) {
					buf.append (fFileName.getText());
				}
				else
					buf.append (tag);
				Toast.makeText (getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				updateTagStatus();
				tempExpand = true;
				// The list is rebuilt from the top, since the saved position may no longer exist.
				bookmarkLastPosition = null;
				showBookmark();
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();		
	}
	
	// delete bookmark for multi-select
	private void delBookmark() {
		// Deletes every checked bookmark across all tags, listing "tag:count" and then the names
		// for each group.
		final CustomDialog dialog = new CustomDialog (this);
		dialog.setContentView (R.layout.custom_dialog);
		TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText (R.string.bookmark_title);
		fMessage.setText (R.string.bookmark_delete_sel_confirm);

		buttonOK.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				StringBuilder buf = new StringBuilder();
				String message = (String) getResources().getText (R.string.bookmark_delete);
				buf.append (message);
				buf.append ("\n\n");
				ArrayList<ArrayList<Integer>> lists = bAdapter.getChildCheckedItemIndexes();
				int listsSize = lists.size();
				for (int i=0; i<listsSize; i++) {
					String tag = bAdapter.getTag (i);
					ArrayList<?> list = lists.get (i);
					int listSize = list.size();
					if (listSize > 0) {
						buf.append (tag + ":" + listSize);
						buf.append ("\n");
					}
					boolean [] c = bAdapter.getChildChecked (i);
					for (int k=0; k<c.length; k++) {
						if (c[k] == true) {
							// Rows are rebuilt from the adapter, which showBookmark replaces only
							// after this loop.
							View v = bAdapter.getChildView (i, k, false, null, bView);
							TextView fFileName = (TextView) v.findViewById (R.id.file_name);
							TextView fFilePath = (TextView) v.findViewById (R.id.dir_path);
							String fileName = fFilePath.getText() + "/" + fFileName.getText();
							
							buf.append ("* ");
							buf.append (fFileName.getText());
							buf.append ("\n");
							sqlDeleteBookmark (tag, fileName);
						}
					}
			        buf.append ("\n");
				}
				Toast.makeText (getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				updateTagStatus();
				tempExpand = true;
				bookmarkLastPosition = null;
				showBookmark();
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	// expand and collapse according to specified status 
	private void initExpandBookmark (boolean doExpand) {
		// Opens or closes every group.
		int bAdapterGroupCount = bAdapter.getGroupCount();
		for (int i=0; i<bAdapterGroupCount; i++) {
			if (doExpand)
				bView.expandGroup (i);
			else
				bView.collapseGroup (i);
		}
	}
	
	// keep current status
	private void initExpandBookmark() {
		// Check tags status and expand tags
		int bAdapterGroupCount = bAdapter.getGroupCount();
		// Reapplies each group's saved status from the tag table: 1 opens, anything else closes,
		// and a tag with no row there stays as it is. The tag name is read from a freshly built
		// group view.
		for (int i=0; i<bAdapterGroupCount; i++)
		{
			TextView fTag = (TextView)bAdapter.getGroupView(i, false, null, bView).findViewById (R.id.tag_name);
			String tag = fTag.getText().toString();
			Cursor cursor = sqlQueryTag (tag); 
			CursorPool.managingCursor (CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
			if(cursor.moveToFirst()) {
				int ci_status = cursor.getColumnIndex("status");
				if (cursor.getInt (ci_status) == 1)
					bView.expandGroup(i);
				else
					bView.collapseGroup(i);
			}
		}
	}
	
	/**
	 * Used by the tag open button; with no adapter yet there is nothing to open.
	 */
	private void expandTag() {
		if (bAdapter != null) {
			int bAdapterGroupCount = bAdapter.getGroupCount();
			for (int i=0; i<bAdapterGroupCount; i++) {
				bView.expandGroup (i);
			}
		}
	}
	
	private void collapseTag() {
		if (bAdapter != null) {
			int bAdapterGroupCount = bAdapter.getGroupCount();
			for (int i=0; i<bAdapterGroupCount; i++)
				bView.collapseGroup (i);
		}
	}
	
	// select tags for multi-select
	private void selectTag (int adapterType) {
		// Adds the checked rows of one list to a tag picked in the dialog.
		selectTag (adapterType, null);
	}
	
	// select tags for single item
	private void selectTag (View v) {
		// Adds a single row to a tag picked in the dialog.
		selectTag (ADAPTER_TYPE_NONE, v);
	}
	
	// select tags for single item and multi-select
	private void selectTag (final int adapterType, final View v) {
		// Tag picker. When no tag exists, a default one is created so the list is never empty.
		// Selecting or tapping a tag adds the bookmarks and closes; the add button creates the
		// typed tag and adds to it. v == null means the checked rows of adapterType, otherwise the
		// single row v.
		final CustomDialog dialog = new CustomDialog (this);
		dialog.setContentView (R.layout.select_tag);
		TextView fTitle = (TextView) dialog.findViewById (R.id.custom_dialog_title);
		Button addSelect = (Button) dialog.findViewById (R.id.button1);
		fTitle.setText (R.string.tag_sel);
		
		Cursor cursor = sqlQueryTag (dialog);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put ("tag", getString (R.string.tag_default));
			String DATE_PATTERN = "yyyyMMddHHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat (DATE_PATTERN);
			values.put ("timestamp", sdf.format (new Date()));
			sqlUpdateTag (values);
			cursor = sqlQueryTag (dialog);
		}

		CursorPool.managingCursor (CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
		
		EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		// On the gallery page the box is prefilled with the search keyword.
		if (currentTabIndex == TAB_GALLERY_IDX)
			editText.setText (galleryKeyword);
		final ListView tView = (ListView) dialog.findViewById (R.id.taglist);
		tView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		tView.setAdapter(new TagCursorAdapter (this, cursor, false));
		// Selection by key or trackball adds just as a tap does.
		tView.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
				TextView text = (TextView) view.findViewById (R.id.tag);
				if (v == null)
					addBookmark (text.getText().toString(), adapterType);
				else
					addBookmark (text.getText().toString(), v);
				dialog.dismiss();
			}
			@Override
			public void onNothingSelected (AdapterView<?> parent) {
			}
		});
		
		tView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				TextView text = (TextView) view.findViewById (R.id.tag);
				if (v == null)
					addBookmark (text.getText().toString(), adapterType);
				else
					addBookmark (text.getText().toString(), v);
				dialog.dismiss();
			}
		});
		
		addSelect.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				EditText editText = (EditText) tView.getRootView().findViewById (R.id.editText1);
				// Text that is blank after trimming does nothing.
				String tag = editText.getText().toString().trim(); 
				if (tag != null && tag.length() > 0) {
					ContentValues values = new ContentValues();
					values.put ("tag", tag);
					String DATE_PATTERN = "yyyyMMddHHmmss";
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
					values.put ("timestamp", sdf.format (new Date()));
					sqlUpdateTag (values);
					// Clear contents and hide virtual keyboard after entering
					editText.setText ("");
					editText.setOnFocusChangeListener (new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange (View v, boolean hasFocus) {
							if (!hasFocus) {
								InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow (v.getWindowToken(), 0); 
							}
						}
					});
					tView.getRootView().requestFocus();
					if (v == null)
						addBookmark (tag, adapterType);
					else
						addBookmark (tag, v);
					dialog.dismiss();						
				}
	        }
	    });
		
		dialog.show();
	}

	//*******************************************************
	// tag
	//*******************************************************
	
	private void editTag()
	{
		// Tag manager: a long press renames a tag in both tables, the add button creates a tag,
		// the delete button removes checked tags from the tag table, and the checkbox toggles all
		// rows.
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.edit_tag);
		((TextView)dialog.findViewById(R.id.custom_dialog_title)).setText(R.string.bookmark_tag_add);
		
		
		//***************************************************
		// closing
		//***************************************************
		final Button buttonClose = (Button)dialog.findViewById(R.id.custom_dialog_close);
		
		//*****************************************************************
		// list
		//*****************************************************************
		final ListView tView = (ListView)dialog.findViewById(R.id.taglist);
		Cursor cursor = sqlQueryTag(dialog);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
		tView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//複数選択できるようにする
		tView.setAdapter(new TagCursorAdapter(this,cursor));
		
		
		tView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Built on the application context with the activity window token, like the
					// home-folder dialog.
					final CustomDialog dialog2 = new CustomDialog(getApplicationContext());
					dialog2.getWindow().getAttributes().token = getWindow().getAttributes().token;
					dialog2.setContentView(R.layout.tag_rename);
					TextView fTitle = (TextView)dialog2.findViewById(R.id.custom_dialog_title);
					Button buttonOK = (Button)dialog2.findViewById(R.id.custom_dialog_ok);
					Button buttonCancel = (Button)dialog2.findViewById(R.id.custom_dialog_cancel);
					
					fTitle.setText(R.string.tag_rename_title);
					final EditText et = (EditText) dialog2.findViewById(R.id.editText1);
					final TextView text = (TextView) view.findViewById(R.id.tag);
					final String currentTag = text.getText().toString();
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				    et.setText(text.getText().toString());
				    et.requestFocus();
				    
				    buttonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A blank name is ignored, leaving the dialog open, as when a tag is added.
							if (et.getText().toString().trim().length() == 0)
								return;
							
							ContentValues values = new ContentValues();
						    values.put("tag", et.getText().toString());
						    String DATE_PATTERN = "yyyyMMddHHmmss";
						    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
						    values.put("timestamp", sdf.format(new Date()));
						    
						    // Each group's expanded state is saved to the tag table under the old
						    // names, before the tag is renamed and the bookmark list is rebuilt.
						    updateTagStatus();
						    sqlUpdateTag(values,currentTag);
						    // Bookmark rows get only the new tag name, not the timestamp.
						    values.remove("timestamp");
						    sqlUpdateBookmark(values,currentTag);
						    
						    tempExpand = true;
						    bookmarkLastPosition = null;
				    		showBookmark();
				    		
				    		// The tag list is re-queried so it shows the new name.
				    		Cursor cursor = sqlQueryTag(dialog);
				    		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
				    		tView.setAdapter(new TagCursorAdapter(getApplicationContext(),cursor));
				    		tView.getRootView().requestFocus();
				    		
				    		String message = getString(R.string.tag_rename);
				    		String oldLine = "old * " + currentTag + "\n";
				    		String newLine = "new * " + et.getText().toString();
				    		
				    		Toast.makeText(getApplicationContext(), message + "\n\n" + oldLine+newLine, Toast.LENGTH_LONG).show();
						    
							dialog2.dismiss();
						}
					});
				    buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
						}
					});
					dialog2.show();

				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				
				return true;
			}
		});
		
		//*****************************************************************
		// Add button
		//*****************************************************************
		Button add = (Button)dialog.findViewById(R.id.button1);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) tView.getRootView().findViewById(R.id.editText1);
				String tag = editText.getText().toString().trim();
				if( tag !=null && tag.length() > 0){
					ContentValues values = new ContentValues();
				    values.put("tag", tag);
				    String DATE_PATTERN = "yyyyMMddHHmmss";
				    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
				    values.put("timestamp", sdf.format(new Date()));
				    
				    // Insert-or-refresh: an existing tag of that name only gets a new timestamp.
				    sqlUpdateTag(values);
				    Cursor cursor = sqlQueryTag(dialog);
				    CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
					tView.setAdapter(new TagCursorAdapter(getApplicationContext(),cursor));
					editText.setText("");
				    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus==false)
							{
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					        }
						}
					});
				    tView.getRootView().requestFocus();
				    
				    String message = getString(R.string.tag_add);
				    Toast.makeText(getApplicationContext(), message + "\n\n* " + tag, Toast.LENGTH_LONG).show();
				    
				}
			}

			
		});
		
		
		//*****************************************************************
		// Delete button
		//*****************************************************************
		Button del = (Button)dialog.findViewById(R.id.button2);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TagCursorAdapter tAdapter = (TagCursorAdapter) tView.getAdapter();
				final ArrayList<?> list = tAdapter.getCheckedItemIndexes();
				final int listSize = list.size();
				if(listSize > 0){
					StringBuilder buf = new StringBuilder();
					buf.append(getString(R.string.tag_del));
					buf.append("\n\n");
					buf.append("delete:" + listSize);
					buf.append("\n");
					for(int i = 0;i < listSize;i++)
					{
						int position = Integer.parseInt(list.get(i).toString());
						TextView text = (TextView) tAdapter.getView(position, null, null)
								.findViewById(R.id.tag);
						
						String tag = text.getText().toString();
						// sqlDeleteTag touches only the tag table.
						sqlDeleteTag(tag);
						buf.append("* ");
						buf.append(tag);
						buf.append("\n");
					}
					Cursor cursor = sqlQueryTag(dialog);
					CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "bookmark_tag", cursor);
					tView.setAdapter(new TagCursorAdapter(getApplicationContext(),cursor));
					tView.getRootView().requestFocus();
					Toast.makeText(getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		CheckBox check = (CheckBox)dialog.findViewById(R.id.checkBox1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TagCursorAdapter tAdapter = (TagCursorAdapter) tView.getAdapter();
				if(tAdapter.getCursor().getCount() > 0){
					if(tAdapter.getCursor().getCount() == tAdapter.getCheckedItemIndexes().size())
					{
						tAdapter.setAllUnCheck();
					}else{
						tAdapter.setAllCheck();
					}
				}
			}
		});
		//***************************************************
		// closing
		//***************************************************
	    buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * Saves each bookmark group's open state as status 1 or 0 in the tag table, keyed by the group
	 * header text. Nothing happens before the bookmark list exists.
	 */
	private void updateTagStatus()
	{
		if(bView == null || bAdapter == null)
		{
			return;
		}
		final int bAdapterGroupCount = bAdapter.getGroupCount();
		for(int i = 0; i < bAdapterGroupCount;i++)
		{
			View v = bAdapter.getGroupView(i,false,null,bView);
			TextView fTag = (TextView)v.findViewById(R.id.tag_name);
			String tag = fTag.getText().toString();
			ContentValues values = new ContentValues();
			// save whether this tag's group is expanded
			if(bView.isGroupExpanded(i)==true)
			{
				values.put("status", 1);
			}else{
				values.put("status", 0);
			}
			sqlUpdateTag(values,tag);
		}
	}
	
	//*******************************************************
	// history
	//*******************************************************
	public void showHistory()
		{
			// Rebuilds the history list, newest first. A tap plays from the tapped row outside
			// edit mode and toggles its checkbox inside it; a long press opens the context menu.
			commonPreProcess();
			Cursor cursor = sqlQueryHistory(this);
			CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "history", cursor);
			hAdapter = new HistoryCursorAdapter(this,cursor);
			hView = (ListView) findViewById(R.id.list4);
			hView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			hView.setVisibility(View.VISIBLE);
			hView.setAdapter(hAdapter);
			final TextView tv = (TextView)findViewById(R.id.empty4);
			if(cursor.getCount() > 0)
			{
				hView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if(isEditMode){
							CheckBox check = (CheckBox)v.findViewById(R.id.check);
							check.setChecked(!check.isChecked());
						}else{
							hView.setVisibility(View.INVISIBLE);
							kickPlayer(parent, v, position);
						}
					}
				});
				hView.setOnItemLongClickListener(
						new AdapterView.OnItemLongClickListener() {
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								createContextMenu(parent,view,position);
								return true;
							}
						}
					);
				tv.setVisibility(View.INVISIBLE);
				tv.setText("");
			}else{
				hView.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(R.string.history_empty);
				Utility.fadeAnimation(tv, 300);
			}
			commonPostProcess();
		}
	
	/**
	 * Deletes one history entry. The row's text views are kept in fields when the dialog opens and
	 * read on OK.
	 */
	private void delHistory(View v)
	{
		fFileName = (TextView)v.findViewById(R.id.file_name);
		fFilePath = (TextView)v.findViewById(R.id.dir_path);
		
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		
		Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText(R.string.history_title);
		fMessage.setText(R.string.history_delete_confirm);
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileFullName = fFilePath.getText() + "/" + fFileName.getText();
				sqlDeleteHistory(fileFullName);

				StringBuilder buf = new StringBuilder();
				String message = (String) getResources().getText(R.string.history_delete);
				buf.append(message);
				buf.append("\n\n ");
				buf.append("* ");
				buf.append(fFileName.getText());
				
				Toast.makeText(getApplicationContext(),buf.toString(), Toast.LENGTH_LONG).show();
				
				showHistory();
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Deletes every checked history entry with one summary toast.
	 */
	private void delHistory()
	{
		
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
		
		Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);
		
		fTitle.setText(R.string.history_title);
		fMessage.setText(R.string.history_delete_confirm);
		
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				ListView lv = hView;
				final ArrayList<?> list = hAdapter.getCheckedItemIndexes();
				final int listSize = list.size();
				
				String message = (String) getResources().getText(R.string.history_delete);
				StringBuilder buf = new StringBuilder();
				buf.append(message);
				buf.append("\n\n");
				buf.append("delete:" + listSize);
				buf.append("\n");
				for(int i = 0;i < listSize;i++)
				{
					int checked = Integer.parseInt(list.get(i).toString());
					View v = hAdapter.getView(checked, null, lv);
					
					fFileName = (TextView)v.findViewById(R.id.file_name);
					fFilePath = (TextView)v.findViewById(R.id.dir_path);
					String fileFullName = fFilePath.getText() + "/" + fFileName.getText();
					String fileName = fFileName.getText().toString();
					sqlDeleteHistory(fileFullName);
					buf.append("* ");
					buf.append(fileName);
					buf.append("\n");
				}
				Toast.makeText(getApplicationContext(),buf.toString(), Toast.LENGTH_LONG).show();
				showHistory();
				// showHistory rebuilds synchronously, so hAdapter is already the new adapter here.
				hAdapter.setAllUnCheck(lv);
				
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	//*******************************************************
	// YouTube
	//*******************************************************
	public void showYouTube()
	{
		// set up only once
		if (isShownYouTube == false)
		{ 
			// onResume and the refresh menu clear isShownYouTube, so setup runs again after them.
			isShownYouTube = true;
		} 
		else
		{
			return;
		}
	
		// Setup of the YouTube page: the newest keyword fills the search box, a refresh clears old
		// rows, and the search button starts an AsyncGetYouTubePlayListTask and records the
		// keyword; a long press on it opens the search history.
		CommonAdapter.loadPref(this);
			
		final LinearLayout playList = (LinearLayout)findViewById(R.id.playlist);
		final EditText fSearchInput = (EditText)findViewById(R.id.youtube_search_input);
		
		Cursor cursor = sqlQueryYouTubeHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "youtube_history", cursor);
		if ( cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			int ci_keyword = cursor.getColumnIndex("keyword");
			fSearchInput.setText(cursor.getString(ci_keyword));
		}
		
		if (youtubeClear) {
			playList.removeAllViews();
			youtubeClear = false;
		}
		
		fSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
				// findViewById on a view returns that view when its own id matches, so adView is
				// the admob layout itself; it is hidden while the box has focus.
				View adView = layout.findViewById(R.id.admob);
				if(adView == null) { 
					
				} else {
			        
					if ( hasFocus ) {
						adView.setVisibility(View.GONE);
					} else {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    	    adView.setVisibility(View.VISIBLE);
					}
			    }
			}
		});
		
		ImageButton search = (ImageButton)findViewById(R.id.search_button);
		
		search.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				try {
					
					// Old rows fade out while the new task fills the list.
					fadePlayList(playList);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String searchKey = fSearchInput.getText().toString();
					ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
					playListTask = new AsyncGetYouTubePlayListTask(
							AstiMediaPlayerList.this,playList,progress,
							searchKey,
							youtubeItemClickListener, youtubeItemLongClickListener);
					playListTask.execute();

					recordYouTubeHistory(searchKey);

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					((ImageButton) v).setImageResource(R.drawable.ic_submenu_search_selected);
				}	
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					((ImageButton) v).setImageResource(R.drawable.ic_submenu_search);
				}
				return false;
			}
		});
	    
		search.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showYouTubeHistory();
				return true;
			}
		});
		
		playList.requestFocus();
		
	}
	
	/**
	 * Tries the YouTube app's watch screen first; if starting it throws, any app able to view the
	 * address is used.
	 */
	private void startYouTube(View v)
	{
		String videoId = (String)v.getTag();
		
		try {
			
			// Try Google YouTube App
	    	Intent videoClient = new Intent(Intent.ACTION_VIEW);
	    	videoClient.setData(Uri.parse("http://m.youtube.com/watch?v=" + videoId));
	    	videoClient.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
			startActivity(videoClient);
			
		} catch (Exception e) {
			
			// Fall back to any app that can view the URL
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.youtube.com/watch?v=" + videoId)));
			
		}
		
	}
	/**
	 * Shares the video address as plain text through a chooser; with no target the exception is
	 * ignored.
	 */
	private void shareYouTube(View v) {
		String videoId = (String)v.getTag();
		
		TextView fYouTubeTitle = (TextView)v.findViewById(R.id.title);
		String title = fYouTubeTitle.getText().toString();
		
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.youtube.com/watch?v=" + videoId);
        try {
        	startActivity(Intent.createChooser(intent, getString(R.string.context_share)));
        } catch (ActivityNotFoundException e) {
        	
        }
	}

	  /**
	   * Replaces the results with a header for the pressed item: the current rows and relView fade
	   * out over 500 ms, then relView fades in with a copy of the item's thumbnail and texts.
	   */
	  public void fadeRelPlayList(final View info, final View item) {

		  final LinearLayout relView = (LinearLayout) findViewById(R.id.relview);
		  // Only the rows shown now are removed when the fade ends: an answer that came sooner stays.
		  final View[] fadedRows = new View[((LinearLayout)info).getChildCount()];
		  for (int i = 0; i < fadedRows.length; i++) fadedRows[i] = ((LinearLayout)info).getChildAt(i);
	        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnim.setDuration(500);
	        alphaAnim.setFillAfter(false);
	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	        {

	            public void onAnimationStart(Animation animation){}
	            public void onAnimationRepeat(Animation animation){}
	            public void onAnimationEnd(Animation animation)
	            {
	            	for (View row : fadedRows) ((LinearLayout)info).removeView(row);
	            	relView.removeAllViews();

	                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
	    	        alphaAnim.setDuration(500);
	    	        alphaAnim.setFillAfter(true);
	    	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	    	        {

	    	            public void onAnimationStart(Animation animation)
	    	            {
	    	            	// The header is built as the fade-in starts, so it is in place while
	    	            	// it appears.
	    	            	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    			    	LinearLayout playListDetail = (LinearLayout) inflater.inflate(R.layout.youtubelist_relview, null);
        				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
	    			    	playListDetail.setLayoutParams(params);

	    			    	ImageView fThumbnail = (ImageView) playListDetail.findViewById(R.id.thumbnail);
	    			    	TextView fTitle = (TextView) playListDetail.findViewById(R.id.title);
	    			    	TextView fAuthor = (TextView) playListDetail.findViewById(R.id.author);
	    			    	TextView fViewCount = (TextView) playListDetail.findViewById(R.id.viewcount);
	    			    	TextView fDuration = (TextView) playListDetail.findViewById(R.id.duration);

	    			    	ImageView itemThumbnail = (ImageView) item.findViewById(R.id.thumbnail);
	    			    	// copy the selected item's thumbnail by drawing it into a new bitmap
	    			    	Bitmap image = Bitmap.createBitmap(itemThumbnail.getWidth(),itemThumbnail.getHeight(),Bitmap.Config.ARGB_8888);
	    			    	Canvas canvas = new Canvas(image);
	    			    	itemThumbnail.draw(canvas);
	    			    	fThumbnail.setImageBitmap(image);
	    			    	fThumbnail.setBackgroundDrawable(getResources().getDrawable(R.drawable.contextmenu_thumbnail));
	    			    	fTitle.setText(((TextView) item.findViewById(R.id.title)).getText().toString());
	    			    	fAuthor.setText(((TextView) item.findViewById(R.id.author)).getText().toString());
	    			    	fViewCount.setText(((TextView) item.findViewById(R.id.viewcount)).getText().toString());
	    			    	fDuration.setText(((TextView) item.findViewById(R.id.duration)).getText().toString());


	    			    	relView.addView(playListDetail);
	    			    	// relView takes the item's tag and the item click listener, so tapping
	    			    	// the header opens the same menu.
	    			    	relView.setTag(item.getTag().toString());
	    			    	relView.setOnClickListener(youtubeItemClickListener);
	    	            }
	    	            public void onAnimationRepeat(Animation animation){}
	    	            public void onAnimationEnd(Animation animation)
	    	            {
	    	            }
	    	        });
	    	        relView.startAnimation(alphaAnim);

               }
	        });

	        // One animation runs on both views; its end listener clears the rows and starts the
	        // fade-in.
	        info.startAnimation(alphaAnim);
	        relView.startAnimation(alphaAnim);

	  }


	  /**
	   * Fades out and clears both the play list's present rows and relView, with no fade-in, ready
	   * for a new search to fill them.
	   */
	  private void fadePlayList(final View info) {

		  final LinearLayout relView = (LinearLayout) findViewById(R.id.relview);
		  final View[] fadedRows = new View[((LinearLayout)info).getChildCount()];
		  for (int i = 0; i < fadedRows.length; i++) fadedRows[i] = ((LinearLayout)info).getChildAt(i);
	        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnim.setDuration(500);
	        alphaAnim.setFillAfter(false);
	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	        {

	            public void onAnimationStart(Animation animation){}
	            public void onAnimationRepeat(Animation animation){}
	            public void onAnimationEnd(Animation animation)
	            {
	            	for (View row : fadedRows) ((LinearLayout)info).removeView(row);
	            	relView.removeAllViews();

	            }
	        });

	        relView.startAnimation(alphaAnim);
	        info.startAnimation(alphaAnim);

	  }

	  /**
	   * Dialog of earlier YouTube searches: a tap reruns that search and puts it in the box, the
	   * delete button removes checked keywords, and the checkbox toggles all rows.
	   */
	  private void showYouTubeHistory() {

		    final CustomDialog dialog = new CustomDialog(this);
		    dialog.setContentView(R.layout.youtube_history);
		    TextView tView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		    tView.setText(R.string.youtube_history_title);

			final ListView yView = (ListView) dialog.findViewById(R.id.youtubehistorylist);

			Cursor cursor = sqlQueryYouTubeHistory(this);
			CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "youtube_history", cursor);

			TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
			if (null != fTagZero) {
				if (cursor.getCount() > 0) {
					fTagZero.setVisibility(View.INVISIBLE);
					yView.setVisibility(View.VISIBLE);
				} else {
					fTagZero.setVisibility(View.VISIBLE);
					yView.setVisibility(View.GONE);
				}
				CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox1);
				check.setChecked(false);
			}


			yView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			yView.setAdapter(new YouTubeHistoryCursorAdapter(this, cursor));

		    yView
			    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						try {
							LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);

							fadePlayList(playList);

							TextView text = (TextView) view.findViewById(R.id.keyword);
							String searchKey = text.getText().toString();
							ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
							playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, searchKey, youtubeItemClickListener, youtubeItemLongClickListener);
							playListTask.execute();

							recordYouTubeHistory(searchKey);

							EditText fSearchInput = (EditText) findViewById(R.id.youtube_search_input);
							fSearchInput.setText(searchKey);

							dialog.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		    Button del = (Button)dialog.findViewById(R.id.button2);
		    del.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	YouTubeHistoryCursorAdapter yAdapter = (YouTubeHistoryCursorAdapter)yView.getAdapter();
					ArrayList<?> list = yAdapter.getCheckedItemIndexes();
					int listSize = list.size();
					if (listSize > 0) {
						StringBuilder buf = new StringBuilder();
						buf.append(getString(R.string.youtube_history_delete));
						buf.append("\n\n");
						buf.append("delete:" + listSize);
						buf.append("\n");
						for (int i = 0; i < listSize; i++) {
							int position = Integer.parseInt(list.get(i).toString());
							View item = yAdapter.getView(position, null, null);
							TextView text = (TextView)item.findViewById(R.id.keyword);
							String keyword = text.getText().toString();
							sqlDeleteYouTubeHistory(keyword);
							buf.append("* ");
							buf.append(keyword);
							buf.append("\n");
						}
						Cursor cursor = sqlQueryYouTubeHistory(AstiMediaPlayerList.this);
						CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "youtube_history", cursor);

						TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
						if (null != fTagZero) {
							if (cursor.getCount() > 0) {
								fTagZero.setVisibility(View.INVISIBLE);
							} else {
								fTagZero.setVisibility(View.VISIBLE);
							}

							CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox1);
							check.setChecked(false);
						}

						yView.setAdapter(new YouTubeHistoryCursorAdapter(getApplicationContext(), cursor));
						yView.getRootView().requestFocus();
				        Toast.makeText(
				        		getApplicationContext(), buf.toString(),
				        		Toast.LENGTH_LONG).show();
					}
		        }
		    });
		    CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox1);
		    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    	// toggles between checking and unchecking all history entries
		    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					YouTubeHistoryCursorAdapter yAdapter = (YouTubeHistoryCursorAdapter)yView.getAdapter();
					if (yAdapter.getCursor().getCount() > 0)
					{
						if (yAdapter.getCursor().getCount() == yAdapter.getCheckedItemIndexes().size())
							yAdapter.setAllUnCheck();
						else
							yAdapter.setAllCheck();
					}
		        }
		    });

		    dialog.show();
	  }

	  /**
	   * Records a keyword with a 14-digit timestamp; updateYouTubeHistory inserts or refreshes it
	   * and trims the table.
	   */
	  private void recordYouTubeHistory(String keyword) {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			final String DATE_PATTERN = "yyyyMMddHHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			values.put("timestamp", sdf.format(new Date()));

			updateYouTubeHistory(values);
	  }

	  /**
	   * Opens the YouTube page for an outside link and returns false when the text has no "v=".
	   * Otherwise the id is the text after "v=" up to the next "&", so "watch?v=abc123&t=5" gives
	   * "abc123"; a related-videos query on that id runs, with the id passed to setExternalBoot.
	   */
	  private boolean intentBootYouTube(String path) {

			currentTabIndex = TAB_YOUTUBE_IDX;
			scrollToPage(TAB_YOUTUBE_IDX);
			scrollToTab(TAB_YOUTUBE_IDX);

			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);
			playList.setVisibility(View.INVISIBLE);

			EditText fSearchInput = (EditText) findViewById(R.id.youtube_search_input);
			fSearchInput.setText("");
			InputMethodManager mgr = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (mgr != null && getCurrentFocus() != null) {
				mgr.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}

			int vIndex, ampIndex;
			String relUrl, videoId;
			relUrl = videoId = "";
			String fromId;
			vIndex = path.indexOf("v=");
			if (0 > vIndex) {
				return false;
			} else {
				// the video id is the value of the "v" parameter, up to the next '&'
				fromId = path.substring(vIndex + 2);
				ampIndex = fromId.indexOf("&");
				// An "&" right after "v=" (index 0) does not cut the id, so the whole rest is
				// used.
				if (0 < ampIndex) {
					videoId = fromId.substring(0, fromId.indexOf("&"));
				} else {
					videoId = fromId;
				}

				relUrl = "http://gdata.youtube.com/feeds/api/videos?q="
							+ videoId
							+ "&v=2";

				ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
				playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, null, youtubeItemClickListener, youtubeItemLongClickListener);
				playListTask.setRelUrl(relUrl);
				playListTask.setExternalBoot(videoId);
				playListTask.execute();

			}

			return true;

	  }

	  /**
	   * Opens the YouTube page, searches the shared subject text and records it in the history.
	   */
	  private void intentBootYouTubeFromUnspecified(String searchKey) {
			currentTabIndex = TAB_YOUTUBE_IDX;
			scrollToPage(TAB_YOUTUBE_IDX);
			scrollToTab(TAB_YOUTUBE_IDX);

			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);

			EditText fSearchInput = (EditText) findViewById(R.id.youtube_search_input);
			fSearchInput.setText(searchKey);

			ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
			playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, searchKey, youtubeItemClickListener, youtubeItemLongClickListener);
			playListTask.execute();
			recordYouTubeHistory(searchKey);

	  }

	/**
	 * Opens the database when it was never opened or has been closed, as after onDestroy; every
	 * sql helper calls this first.
	 */
	public static void prepareDB(Context context) {

		if (null == db || false == db.isOpen()) {
			DBOpenHelper helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
		}

	}

	/**
	 * Distinct tag names from the bookmark table, sorted; each one becomes a group in the bookmark
	 * list.
	 */
	public static Cursor sqlQueryBookmark(Context context) {

		prepareDB(context);

		String sql = "select distinct tag from bookmark order by tag";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	private boolean sqlUpdateBookmark(ContentValues values) {

		prepareDB(this);

		boolean res;
		long bookmarkId = db.insert("bookmark", null, values);
		// A failed insert falls back to an update of the same tag and path, and the method still
		// reports false in that case.
		if (bookmarkId < 0) {
			res = false;
			String path = values.getAsString("path");
			db.update("bookmark", values, "tag = ? and path = ?", new String[] { values.getAsString("tag"), path });
		} else {
			res = true;
		}

		return res;
	}

	private boolean sqlUpdateBookmark(ContentValues values, String tag) {

		prepareDB(this);

		// Always reports true, whatever the update changed. A tag name already in use merges into it.
		db.updateWithOnConflict("bookmark", values, "tag = ?", new String[] { tag }, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
	}

	/**
	 * update returns a row count, never negative, so this reports true even when no bookmark held
	 * the old path.
	 */
	private boolean sqlUpdateBookmarkForPath(ContentValues values, String selPath ) {

		prepareDB(this);

		long result = db.update("bookmark", values, "path = ?", new String[] { selPath });
		return 0 <= result ? true : false;
	}

	/**
	 * A null or empty path deletes every bookmark row.
	 */
	private long sqlDeleteBookmark(String path) {

		prepareDB(this);

		long ret;
		if (null != path && 0 < path.length()) {
			ret = db.delete("bookmark", "path" + " = ?", new String[] { path });
		}
		else {
			ret = db.delete("bookmark", null, null);
		}

		return ret;
	}

	/**
	 * A null or empty path deletes every bookmark of the tag.
	 */
	private long sqlDeleteBookmark(String tag, String path) {

		prepareDB(this);

		long ret;
		if (null != path && 0 < path.length()) {
			ret = db.delete("bookmark", "tag" + " = ? and " + "path" + " = ?", new String[] { tag, path });
		}
		else {
			ret = db.delete("bookmark", "tag" + " = ?", new String[] { tag });
		}

		return ret;
	}

	/**
	 * Newest first, as the History tab shows it.
	 */
	public static Cursor sqlQueryHistory(Context context) {

		prepareDB(context);

		String sql = "select _id, path, playtime from history order by timestamp desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	/**
	 * update returns a row count, never negative, so this reports true even when nothing matched.
	 */
	private boolean sqlUpdateHistory(ContentValues values, String target) {

		prepareDB(this);

		long result = db.update("history", values, "path = ?", new String[] { target });
		return 0 <= result ? true : false;
	}

	/**
	 * A null or empty path deletes every history row.
	 */
	private long sqlDeleteHistory(String path) {

		prepareDB(this);

		long ret;
		if (null != path && 0 < path.length()) {
			ret = db.delete("history", "path" + " = ?", new String[] { path });
		}
		else {
			ret = db.delete("history", null, null);
		}

		return ret;
	}

	/**
	 * Runs the tag query and, when the dialog has a nodata view, shows it for an empty result and
	 * unchecks the dialog's select-all box.
	 */
	private Cursor sqlQueryTag(CustomDialog dialog) {

		prepareDB(this);

		String sql = "select _id, tag, status from tag order by tag";
		Cursor cursor = db.rawQuery(sql, null);

		TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
		if (null != fTagZero) {
			if (cursor.getCount() > 0) {
				fTagZero.setVisibility(View.INVISIBLE);
			} else {
				fTagZero.setVisibility(View.VISIBLE);
			}

			CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox1);
			check.setChecked(false);
		}


		return cursor;
	}

	/**
	 * One tag's row; quotes in the name are doubled.
	 */
	private Cursor sqlQueryTag(String tag) {
		prepareDB(this);

		String sql = "select _id, tag, status from tag where tag = '" + tag.replace("'", "''") + "' order by tag";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	public static Cursor sqlQueryTag(Context context) {

		prepareDB(context);

		String sql = "select _id, tag, status from tag order by tag";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	private boolean sqlUpdateTag(ContentValues values, String cond) {

		prepareDB(this);

		// Always reports true, whatever the update changed. A tag name already in use merges into it.
		db.updateWithOnConflict("tag", values, "tag = ?", new String[] { cond }, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
	}

	/**
	 * Inserts a tag, or on a failed insert updates the row with that name, refreshing its
	 * timestamp; it returns true only for a new row.
	 */
	private boolean sqlUpdateTag(ContentValues values) {

		prepareDB(this);

		boolean res;
		long tagId = db.insert("tag", null, values);
		if (tagId < 0) {
			res = false;
			String tag = values.getAsString("tag");
			db.update("tag", values, "tag = ?", new String[] { tag });
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * A null or empty name deletes every tag row.
	 */
	private long sqlDeleteTag(String tag) {

		prepareDB(this);

		long ret;
		if (null != tag && 0 < tag.length()) {
			ret = db.delete("tag", "tag" + " = ?", new String[] { tag });
		}
		else {
			ret = db.delete("tag", null, null);
		}

		return ret;
	}

	public static Cursor sqlQueryExplorerHistory(Context context) {

		prepareDB(context);

		String sql = "select _id, path from explorer_history order by timestamp desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	/**
	 * Inserts a visited folder or refreshes its timestamp, then trims to the newest
	 * EXPLORER_HISTORY_SIZE rows, walking back from the oldest: with 1003 rows, the last 3 of the
	 * newest-first cursor are deleted.
	 */
	private void updateExplorerHistory(ContentValues values) {

		prepareDB(this);

		long explorerId = db.insert("explorer_history", null, values);
		if (explorerId < 0) {
			String path = values.getAsString("path");
			db.update("explorer_history", values, "path = ?", new String[] { path });
		}

		Cursor cursor = sqlQueryExplorerHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "explorer_history", cursor);
		if (EXPLORER_HISTORY_SIZE < cursor.getCount()) {
			int deleteNum = cursor.getCount() - EXPLORER_HISTORY_SIZE;
			cursor.moveToLast();
			for (int i = 0; i < deleteNum; i++) {
				int ci_keyword = cursor.getColumnIndex("path");
				String keyword = cursor.getString(ci_keyword);
				sqlDeleteExplorerHistory(keyword);
		        cursor.moveToPrevious();
			}
		}
	}

	private long sqlDeleteExplorerHistory(String path) {

		prepareDB(this);

		long ret;
		if (null != path && 0 < path.length()) {
			ret = db.delete("explorer_history", "path" + " = ?", new String[] { path });
		}
		else {
			ret = db.delete("explorer_history", null, null);
		}

		return ret;
	}


	public static Cursor sqlQueryGalleryHistory(Context context) {

		prepareDB(context);

		String sql = "select _id, keyword from gallery_history order by timestamp desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	/**
	 * Same insert-or-refresh and trim as the explorer history, capped at GALLERY_HISTORY_SIZE.
	 */
	private void updateGalleryHistory(ContentValues values) {

		prepareDB(this);

		long galleryId = db.insert("gallery_history", null, values);
		if (galleryId < 0) {
			String keyword = values.getAsString("keyword");
			db.update("gallery_history", values, "keyword = ?", new String[] { keyword });
		}

		Cursor cursor = sqlQueryGalleryHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "gallery_history", cursor);
		if (GALLERY_HISTORY_SIZE < cursor.getCount()) {
			int deleteNum = cursor.getCount() - GALLERY_HISTORY_SIZE;
			cursor.moveToLast();
			for (int i = 0; i < deleteNum; i++) {
				int ci_keyword = cursor.getColumnIndex("keyword");
				String keyword = cursor.getString(ci_keyword);
				sqlDeleteGalleryHistory(keyword);
		        cursor.moveToPrevious();
			}
		}
	}

	/**
	 * A null or empty keyword deletes every gallery history row.
	 */
	private long sqlDeleteGalleryHistory(String keyword) {

		prepareDB(this);

		long ret;
		if (null != keyword && 0 < keyword.length()) {
			ret = db.delete("gallery_history", "keyword" + " = ?", new String[] { keyword });
		}
		else {
			ret = db.delete("gallery_history", null, null);
		}

		return ret;
	}

	public static Cursor sqlQueryYouTubeHistory(Context context) {

		prepareDB(context);

		String sql = "select _id, keyword from youtube_history order by timestamp desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	private void updateYouTubeHistory(ContentValues values) {

		prepareDB(this);

		long youTubeId = db.insert("youtube_history", null, values);
		if (youTubeId < 0) {
			String keyword = values.getAsString("keyword");
			db.update("youtube_history", values, "keyword = ?", new String[] { keyword });
		}

		Cursor cursor = sqlQueryYouTubeHistory(this);
		CursorPool.managingCursor(CURSOR_POOL_KEY_PLAYLIST, "youtube_history", cursor);

		// Rows past PREF_YOUTUBE_HISTORY_SIZE are deleted oldest first, walking back from the last
		// row of the newest-first cursor. While no settings are loaded (-1), nothing is deleted.
		if (0 <= PREF_YOUTUBE_HISTORY_SIZE && PREF_YOUTUBE_HISTORY_SIZE < cursor.getCount()) {
			int deleteNum = cursor.getCount() - PREF_YOUTUBE_HISTORY_SIZE;
			cursor.moveToLast();
			for (int i = 0; i < deleteNum; i++) {
				int ci_keyword = cursor.getColumnIndex("keyword");
				String keyword = cursor.getString(ci_keyword);
				sqlDeleteYouTubeHistory(keyword);
		        cursor.moveToPrevious();
			}
		}
	}

	/**
	 * A null or empty keyword deletes every YouTube history row.
	 */
	private long sqlDeleteYouTubeHistory(String keyword) {

		prepareDB(this);

		long ret;
		if (null != keyword && 0 < keyword.length()) {
			ret = db.delete("youtube_history", "keyword" + " = ?", new String[] { keyword });
		}
		else {
			ret = db.delete("youtube_history", null, null);
		}

		return ret;
	}

    /**
     * Reads the settings into the static fields. Without mounted storage it only opens the
     * forced-exit dialog and leaves them as they were. Numeric settings are stored as strings and
     * parsed, so a non-number throws NumberFormatException. It ends by setting changePreference so
     * the next tab tap reloads its list.
     */
    private void loadPref() {
		if (!availableSdCard()) {
			forceFinish();
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			String prefsBackground = pref.getString(
					getString(R.string.prefskey_background),
					getString(R.string.pref_init_background));
			String prefsBootDir = pref.getString(
					getString(R.string.prefskey_bootdir),
					getString(R.string.pref_init_bootdir));
			String prefsGallerySort1 = pref.getString(
			        getString(R.string.prefskey_gallery_sort1),
			        getString(R.string.pref_init_gallery_sort1));
			String prefsGallerySort2 = pref.getString(
			        getString(R.string.prefskey_gallery_sort2),
			        getString(R.string.pref_init_gallery_sort2));
			String prefsBookmarkTagState = pref.getString(
			        getString(R.string.prefskey_bookmark_tagstate),
			        getString(R.string.pref_init_bookmark_tagstate));
	        String prefsLocale = pref.getString(
                    getString(R.string.prefskey_locale), "");
            String prefsYouTubeHistorySize = pref.getString(
                    getString(R.string.prefskey_youtube_history_size),
                    getString(R.string.pref_init_youtube_history_size));

            // Migrate the old file-delete preference to the file-edit preference
			boolean PREF_FILE_DELETE_OLD = pref.getBoolean(getString(R.string.prefskey_filedelete), Boolean.parseBoolean(getString(R.string.pref_init_filedelete)));
			if (PREF_FILE_DELETE_OLD) {
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putBoolean(getString(R.string.prefskey_filedelete), false);
                editor.putBoolean(getString(R.string.prefskey_fileedit), true);
                editor.commit();
			}

			// The old delete setting, once true, is moved to the edit setting and cleared, so the
			// move happens only once.
			PREF_FILE_DELETE = pref.getBoolean(getString(R.string.prefskey_fileedit), Boolean.parseBoolean(getString(R.string.pref_init_fileedit)));
			PREF_EXPLORER_NOMEDIA_SHOW = pref.getBoolean(getString(R.string.prefskey_explorer_nomedia), Boolean.parseBoolean(getString(R.string.pref_init_explorer_nomedia)));
			// These defaults depend on externalStorageDir, which availableSdCard set at the start
			// of this method.
			PREF_HOME_DIR = pref.getString(getString(R.string.prefskey_homedir), externalStorageDir);
            PREF_YOUTUBE_DL_DIR = pref.getString(getString(R.string.prefskey_youtube_dldir),
                    externalStorageDir + getString(R.string.pref_init_youtube_dldir));

			PREF_BACKGROUND = Integer.parseInt(prefsBackground);
			PREF_BOOT_DIR = Integer.parseInt(prefsBootDir);
			PREF_GALLERY_SORT1 = Integer.parseInt(prefsGallerySort1);
			PREF_GALLERY_SORT2 = Integer.parseInt(prefsGallerySort2);
			PREF_BOOKMARK_TAG_STATE = Integer.parseInt(prefsBookmarkTagState);
            PREF_YOUTUBE_HISTORY_SIZE = Integer.parseInt(prefsYouTubeHistorySize);

            // Applies the chosen locale to the base context's resources.
            Utility.setLocale(pref, prefsLocale,
                    this.getBaseContext().getResources());
			changePreference = true;
		}
	}

	/**
	 * Builds the explorer filter. mediaHidden is read on every call, not captured. Otherwise names
	 * are matched case-insensitively at the end, so "Clip.MP4" passes and "a.mp4.txt" fails, and
	 * hidden entries such as ".x.mp4" are dropped.
	 */
	private void makeFileFilter() {
		fFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				boolean shown = false;

				if (mediaHidden) {
					if (f.isDirectory()) {
						shown = true;
					}
				} else {
					// Show visible directories and visible video files
					Pattern p = Pattern.compile(".+\\.(MP4|mp4|AVI|avi|FLV|flv|WMV|wmv|OGM|ogm|3GP|3gp|MPEG|mpeg|MOV|mov|ASF|asf)$", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(f.getName());

					if (m.find() || f.isDirectory()) {
						if (f.isHidden()) {
							shown = false;
						} else {
							shown = true;
						}
					} else {
						shown = false;
					}
				}

				return shown;
			}
		};
	}

	/**
	 * Sort for the explorer list by name, ignoring case. -65536 outweighs the character or length
	 * difference that compareToIgnoreCase gives for real file names, so a folder comes before a
	 * file: folder "zoo" against file "alpha.mp4" gives -65536 + 25 = -65511.
	 */
	private void makeComparator() {
		comparator = new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				int pad1 = 0;
				int pad2 = 0;
				File file1 = (File)object1;
				File file2 = (File)object2;

				// Directories sort before files
				if (file1.isDirectory())
					pad1 = -65536;
				if (file2.isDirectory())
					pad2 = -65536;

				return pad1 - pad2 + file1.getName().compareToIgnoreCase(file2.getName());
			}
		};
	}

	/**
	 * Reports whether storage is mounted read-write and, as a side effect, stores its root path in
	 * externalStorageDir, which loadPref and the explorer rely on.
	 */
	private static boolean availableSdCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			if (f != null) {
				externalStorageDir = Environment.getExternalStorageDirectory().getPath();

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * By the first window focus the layout has sizes, so showTab can scroll both strips correctly;
	 * isScrolled keeps this to once per instance.
	 */
	@Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!isScrolled) {
            showTab();

            isScrolled = true;
        }
	}

	public int getPage() {
		return page;
	}

	/**
	 * Value 1 and any unknown value use the same background.
	 */
	private void setBackground() {
		final LinearLayout listBackground = (LinearLayout)findViewById(R.id.list_background);

		switch (PREF_BACKGROUND) {
			case 1 :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_shepherd_check));
				break;
			case 2 :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_dot_and_heart));
				break;
			default :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_shepherd_check));
		}
	}

	/**
	 * Gives every page, each child of ll_main, the full screen width so the horizontal scroll view
	 * shows one page at a time.
	 */
	public void setViewSize() {
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.FILL_PARENT);
		final ViewGroup layout = (ViewGroup)findViewById(R.id.ll_main);

		pageCount = layout.getChildCount();

		for (int i = 0; i < pageCount; i++) {
			layout.getChildAt(i).setLayoutParams(layoutParam);
		}
	}

	/**
	 * Zeroing the gesture origin makes the next drag start fresh.
	 */
	protected void onSetPage(int page) {
		downX = 0;
		downY = 0;
		moveX = 0;
		moveY = 0;
	}

	/**
	 * Width 480 and page 2 scroll to x = 960; the tab highlight is updated to match.
	 */
	public void scrollToPage(int page) {
		this.page = page;
		hScrollViewList.smoothScrollTo(displayWidth * page, displayHeight);

		onSetPage(page);
		setTabScroll(page);
	}

	/**
	 * Scrolls the tab strip so the chosen tab sits near the left edge with 85% of the previous tab
	 * visible: t1's width 100 and page 3 give 300 - 85 = 215. Page 0 gives -85, which the scroll
	 * view clamps to 0. Nothing happens before t1 exists.
	 */
	public void scrollToTab(int page) {
        if (t1 != null) {
            final int scrollWidth = (t1.getWidth() * page) -
                    ((int)(t1.getWidth() * 0.85));

            hScrollViewTab.smoothScrollTo(scrollWidth, 0);
        }
    }

	/**
	 * true moves forward and false back, clamped: on the last page a forward swipe leaves page
	 * unchanged.
	 */
	private void setPage(boolean check) {
        if (check) {
        	if (this.page < this.pageCount - 1) {
        		this.page += 1;
        	}
        } else {
        	if (this.page > 0) {
        		this.page -= 1;
        	}
        }
	}

	protected void findViews() {
		t1 = (TextView)findViewById(R.id.text1);
		t2 = (TextView)findViewById(R.id.text2);
		t3 = (TextView)findViewById(R.id.text3);
		t4 = (TextView)findViewById(R.id.text4);
		t5 = (TextView)findViewById(R.id.text5);

		menu = (LinearLayout)findViewById(R.id.menu);
		menuShare = (ImageButton)findViewById(R.id.menu_share);
		menuAdd = (ImageButton)findViewById(R.id.menu_add);
		menuDelete = (ImageButton)findViewById(R.id.menu_delete);
		menuAllCheck = (ImageButton)findViewById(R.id.menu_allcheck);

		submenuExplorer =(LinearLayout)findViewById(R.id.submenu_explorer);
		explorerHome = (ImageButton)findViewById(R.id.sub_explorer_home);
		explorerUp = (ImageButton)findViewById(R.id.sub_explorer_up);
		explorerHistory = (ImageButton)findViewById(R.id.sub_explorer_history);
        explorerYouTube = (ImageButton)findViewById(R.id.sub_explorer_youtube);
		explorerAdd = (ImageButton)findViewById(R.id.sub_explorer_add);
		explorerEdit = (ImageButton)findViewById(R.id.sub_explorer_edit);

		submenuGallery = (LinearLayout)findViewById(R.id.submenu_gallery);
		galleryViewSwitch = (ImageButton)findViewById(R.id.sub_gallery_viewswitch);
		gallerySort = (ImageButton)findViewById(R.id.sub_gallery_sort);
        gallerySearch = (ImageButton)findViewById(R.id.sub_gallery_search);
		galleryEdit = (ImageButton)findViewById(R.id.sub_gallery_edit);
		gallerySearchInput = (EditText)findViewById(R.id.gallery_search_input);

		submenuBookmark = (LinearLayout)findViewById(R.id.submenu_bookmark);
        bookmarkTagOpen = (ImageButton)findViewById(R.id.sub_bookmark_tagopen);
		bookmarkTagEdit = (ImageButton)findViewById(R.id.sub_bookmark_tagedit);
		bookmarkEdit = (ImageButton)findViewById(R.id.sub_bookmark_edit);

		submenuHistory = (LinearLayout)findViewById(R.id.submenu_history);
		historyEdit = (ImageButton)findViewById(R.id.sub_history_edit);

		submenuYouTube = (LinearLayout)findViewById(R.id.submenu_youtube);
	}

	/**
	 * All four edit buttons share commonEditListener, so edit mode is one flag for every tab.
	 */
	protected void setListeners() {
	    t1.setOnClickListener(changeTabClickListener);
        t2.setOnClickListener(changeTabClickListener);
        t3.setOnClickListener(changeTabClickListener);
        t4.setOnClickListener(changeTabClickListener);
        t5.setOnClickListener(changeTabClickListener);

	    menuShare.setOnClickListener(menuShareListener);
        menuShare.setOnTouchListener(menuShareTouchListener);

        menuAdd.setOnClickListener(menuAddListener);
        menuAdd.setOnTouchListener(menuAddTouchListener);

        menuDelete.setOnClickListener(menuDeleteListener);
        menuDelete.setOnTouchListener(menuDeleteTouchListener);

        menuAllCheck.setOnClickListener(menuAllCheckListener);
        menuAllCheck.setOnTouchListener(menuAllCheckTouchListener);

        explorerHome.setOnClickListener(explorerHomeListener);
        explorerHome.setOnLongClickListener(explorerHomeLongClickListener);
        explorerHome.setOnTouchListener(explorerHomeTouchListener);

        explorerUp.setOnClickListener(explorerUpListener);
        explorerUp.setOnTouchListener(explorerUpTouchListener);

        explorerHistory.setOnClickListener(explorerHistoryListener);
        explorerHistory.setOnTouchListener(explorerHistoryTouchListener);

        explorerYouTube.setOnClickListener(explorerYouTubeListener);
        explorerYouTube.setOnLongClickListener(explorerYouTubeLongClickListener);
        explorerYouTube.setOnTouchListener(explorerYouTubeTouchListener);

        explorerAdd.setOnClickListener(explorerAddListener);
        explorerAdd.setOnTouchListener(explorerAddTouchListener);

        explorerEdit.setOnClickListener(commonEditListener);
        explorerEdit.setOnTouchListener(explorerEditTouchListener);

        galleryViewSwitch.setOnClickListener(galleryViewSwitchListener);
		galleryViewSwitch.setOnTouchListener(galleryViewSwitchTouchListener);

		gallerySort.setOnClickListener(gallerySortListener);
		gallerySort.setOnTouchListener(gallerySortTouchListener);

		gallerySearch.setOnClickListener(gallerySearchListener);
		gallerySearch.setOnLongClickListener(gallerySearchLongClickListener);

		galleryEdit.setOnClickListener(commonEditListener);

		gallerySearchInput.setOnFocusChangeListener(gallerySearchInputOnFocusChangeListener);

        bookmarkTagOpen.setOnClickListener(bookmarkTagOpenListener);
        bookmarkTagEdit.setOnClickListener(bookmarkTagEditListener);
        bookmarkTagEdit.setOnTouchListener(bookmarkTagEditTouchListener);
		bookmarkEdit.setOnClickListener(commonEditListener);

		historyEdit.setOnClickListener(commonEditListener);
	}

	/**
	 * Edit mode is refused only when the current tab's list is missing or empty; the YouTube page
	 * always passes.
	 */
	private boolean canEdit() {
		switch (this.currentTabIndex) {
            case TAB_EXPLORER_IDX :
                if (eAdapter == null || eAdapter.getCount() == 0) {
                    return false;
                }
                break;
            case TAB_GALLERY_IDX :
                if (gAdapter == null || gAdapter.getCount() == 0) {
                    return false;
                }
                break;
            case TAB_BOOKMARK_IDX :
                if (bAdapter == null || bAdapter.getGroupCount() == 0) {
                    return false;
                }
                break;
            case TAB_HISTORY_IDX :
                if (hAdapter == null || hAdapter.getCount() == 0) {
                    return false;
                }
                break;
		}
		return true;
	}

	/**
	 * Shows checkboxes in all four lists, each in its own try so a missing adapter does not stop
	 * the others. The menu bar replaces the ad only when edit mode is being entered.
	 */
	private void startEdit() {
		if (canEdit()) {
            explorerEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            galleryEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            bookmarkEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            historyEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
			try { eAdapter.displayCheckBox(); } catch (Exception e){}
            try { gAdapter.displayCheckBox(gView); } catch (Exception e){}
            try { bAdapter.displayCheckBox(bView); } catch (Exception e){}
            try { hAdapter.displayCheckBox(hView); } catch (Exception e){}

            if (!this.isEditMode) {
                LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
                layout.setVisibility(View.GONE);

    			menu.setVisibility(View.VISIBLE);
                Utility.fadeAnimation(menu, 150);
            }
        }
	}

	private void stopEdit() {
		// Outside edit mode, when the current list is empty, nothing is changed: the icons,
		// checkboxes and menu stay as they are.
		if (isEditMode || canEdit()) {
            explorerEdit.setImageResource(R.drawable.ic_submenu_edit);
            galleryEdit.setImageResource(R.drawable.ic_submenu_edit);
            bookmarkEdit.setImageResource(R.drawable.ic_submenu_edit);
            historyEdit.setImageResource(R.drawable.ic_submenu_edit);
			try { eAdapter.hideCheckBox(); } catch (Exception e){}
            try { gAdapter.hideCheckBox(gView); } catch (Exception e){}
            try { bAdapter.hideCheckBox(bView); } catch (Exception e){}
            try { hAdapter.hideCheckBox(hView); } catch (Exception e){}

            // The ad returns and the edit menu fades out.
            LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
            layout.setVisibility(View.VISIBLE);

            Utility.fadeAnimation(menu, 150, false);
            menu.setVisibility(View.GONE);
		}
	}

	/**
	 * Reapplies the edit state after a list rebuild, then refocuses the current list.
	 */
	private void adjustEdit() {
		if (isEditMode) {
			startEdit();
		} else {
			stopEdit();
		}

        forceFocusReset();
	}

	/**
	 * Resets every tab to the plain background and highlights the one at columnIndex.
	 */
	public void setTabScroll(int columnIndex) {
		t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));

		switch (columnIndex) {
			case TAB_EXPLORER_IDX:
				t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case TAB_GALLERY_IDX:
				t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case TAB_BOOKMARK_IDX:
				t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case TAB_HISTORY_IDX:
				t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case TAB_YOUTUBE_IDX:
				t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
		}
	}

	/**
	 * Moves focus to the current tab's submenu and then to its list; the bookmark and history
	 * submenus are made focusable first.
	 */
	private void forceFocusReset() {
		switch (this.currentTabIndex) {
			case TAB_EXPLORER_IDX :
                submenuExplorer.requestFocus();

                if (eView != null) {
                    eView.requestFocus();
                }
                break;
            case TAB_GALLERY_IDX :
                submenuGallery.requestFocus();

                if (gView != null) {
                    gView.requestFocus();
                }
                break;
            case TAB_BOOKMARK_IDX :
                submenuBookmark.setFocusable(true);
                submenuBookmark.requestFocus();

                if (bView != null) {
                    bView.requestFocus();
                }
                break;
            case TAB_HISTORY_IDX :
                submenuHistory.setFocusable(true);
                submenuHistory.requestFocus();

                if (hView != null) {
                    hView.requestFocus();
                }
                break;
            case TAB_YOUTUBE_IDX :
                submenuYouTube.requestFocus();
                break;
		}
	}

	/**
	 * Called on tab changes: clears focus from either search box and, only if one had it, gives
	 * focus to the current tab's list.
	 */
	private void focusReset() {
		EditText youtubeSearchInput = (EditText)findViewById(R.id.youtube_search_input);

        boolean listFocus = false;

		if (gallerySearchInput != null && gallerySearchInput.isFocused()) {
			gallerySearchInput.clearFocus();

			listFocus = true;
		}

		if (youtubeSearchInput != null && youtubeSearchInput.isFocused()) {
            youtubeSearchInput.clearFocus();

            listFocus = true;
        }

		// Move focus from a search input back to the current tab's list
		if (listFocus) {
		    switch (currentTabIndex) {
    	        case TAB_EXPLORER_IDX :
    	            if (eView != null) {
                        eView.requestFocus();
                    }
    	            break;
    	        case TAB_GALLERY_IDX :
                    if (gView != null) {
                        gView.requestFocus();
                    }
    	            break;
    	        case TAB_BOOKMARK_IDX :
                    if (bView != null) {
                        bView.requestFocus();
                    }
    	            break;
    	        case TAB_HISTORY_IDX :
                    if (hView != null) {
                        hView.requestFocus();
                    }
    	            break;
    	    }
		}
	}
}
