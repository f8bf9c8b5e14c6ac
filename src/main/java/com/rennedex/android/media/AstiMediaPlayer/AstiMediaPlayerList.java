package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;

import jp.co.nobot.libAdMaker.libAdMaker;

public class AstiMediaPlayerList extends Activity {
	//AdLib
	private libAdMaker adMakerView = null;
	//コネクションプール
	public static SQLiteDatabase db = null;
	/**
	 * These are SQL ORDER BY clauses; each DESC variant sorts the same column in reverse.
	 */
	private static final String CURSOR_POOL_KEY_PLAYLER = "AstiMediaPlayer";
	private static final String CURSOR_POOL_KEY_PLAYLIST = "AstiMediaPlayerList";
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
	private static final int ADAPTER_TYPE_EXPLORER = 1;
	private static final int ADAPTER_TYPE_GALLERY = 2;
	private static final int ADAPTER_TYPE_BOOKMARK = 3;
	private static final int ADAPTER_TYPE_HISTORY = 4;
	//カレントディレクトリ
	private static String externalStorageDir = "";
	private static String dir = "";
	//格納ディレクトリ
	private static final String BOOT_DIR = "BootDir";
	//カレントタブ
	private static final String CURRENT_TAB = "CurrentTab";
	//ディレクトリの前回位置
	private static int explorerLastPosition = 0;
	private static int galleryLastPosition = 0;
	private static String[] bookmarkLastPosition = null;
	//ディレクトリの履歴最大数
	private static final int EXPLORER_HISTORY_SIZE = 1000;
	//ギャラリーの履歴最大数
	private static final int GALLERY_HISTORY_SIZE = 100;
	//現在のギャラリーモード
	private static final int GALLERY_MODE_FILE = 1;
	private static final int GALLERY_MODE_FILE_SEARCH = 2;
	private static final int GALLERY_MODE_FOLDER_PARENT = 3;
	private static final int GALLERY_MODE_FOLDER_CHILD = 4;
	//オリジナルのファイルフィルタ
	private static FileFilter fFilter = null;
	//各リストのView
	private ListView eView = null;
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
	private int taskId = 0;
	//ダウンロード数の制限
	private static final int MAX_DOWNLOAD_TASK = 5;
	/**
	 * This list is static, so the download limit is shared by every instance of this activity, not
	 * kept per screen.
	 */
	private static ArrayList<AsyncYouTubeDownloadTask> taskHolder = new ArrayList<AsyncYouTubeDownloadTask>();
	//タブの現在位置
	public static int currentTabIndex = -1;
	//TabVariable
	private static final int TAB_EXPLORER_IDX = 0;
	/**
	 * Tab indexes run from 0 to 4 in display order, and currentTabIndex holds one of them, or -1
	 * before any tab is chosen.
	 */
	private static final int TAB_GALLERY_IDX = 1;
	private static final int TAB_BOOKMARK_IDX = 2;
	private static final int TAB_HISTORY_IDX = 3;
	private static final int TAB_YOUTUBE_IDX = 4;
	//Tab,MenuView
	private LinearLayout menu;
	private LinearLayout submenuExplorer;
	private LinearLayout submenuGallery;
	private LinearLayout submenuBookmark;
	private LinearLayout submenuHistory;
	private LinearLayout submenuYouTube;
	private HorizontalScrollView hScrollViewTab;
	private HorizontalScrollView hScrollViewList;
	private ScrollView yScrollView;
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
	private static boolean PREF_FILE_DELETE = false;
	private static boolean PREF_EXPLORER_NOMEDIA_SHOW = false;
	private static String PREF_HOME_DIR = "";
	private static int PREF_BOOT_DIR = 1;
	private static int PREF_GALLERY_SORT1 = -1;
	private static int PREF_GALLERY_SORT2 = -1;
	private static int PREF_BOOKMARK_TAG_STATE = -1;
	/**
	 * Tag state values start at 1, so the initial -1 in PREF_BOOKMARK_TAG_STATE matches none of
	 * them.
	 */
	private static final int PREF_BOOKMARK_TAG_STATE_CLOSE = 1;
	private static final int PREF_BOOKMARK_TAG_STATE_OPEN = 2;
	private static final int PREF_BOOKMARK_TAG_STATE_MEMORY = 3;
	private static String PREF_YOUTUBE_DL_DIR = "";
	private static int PREF_YOUTUBE_HISTORY_SIZE = -1;
	private static int galleryMode = GALLERY_MODE_FILE;
	private static String galleryKeyword = "";
	private static String galleryCondition = "";
	private static String galleryConditionOption = "";
	private static String galleryFolderTitle = "";
	private static String playMode = "";
	private static boolean mediaHidden = false;
	//ギャラリーの表示件数
	public static int galleryTotal = 0;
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
	private int pageCount = 0;
	private boolean scrollFlg = false;
	private int slideState = 0;
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_RIGHT = 1;
	private static final int SCROLL_LEFT = 2;
	protected int threatholdMoveX = 30;
	// 画面幅に対する割合(%)。これ以下の移動の場合には判定しない。
	protected int xyRate = 2;
	// 横方向での判定x/yの割合。縦に流す場合もあるので高めに設定
	protected float downX = 0;
	protected float downY = 0;
	protected float upX = 0;
	protected float upY = 0;
	protected float moveX = 0;
	protected float moveY = 0;
	protected float velocityX = 0;
	protected float velocityY = 0;
	protected long startTime = 0;
	protected long preTime = 0;
	protected long currentTime = 0;
	protected long currentInterval = 0;
	//カレントのEdit状態を判別するフラグ
	boolean isEditMode = false;
	//ブックマークを登録したときに一時的にEditModeにするが、
	//その際に一時的にリスト更新しないようにするためのフラグ
	private boolean dontFadeList = false;
	//プレイリストの再生列 or ブックマークの登録をするときにTrueになる
	private boolean addBookmark = false;
	//プレイリストを検索するとき、ブックマークに追加後、再度ドロップダウンするときに一時的にグループ位置を保持する変数。
	private int tempGroupPosition = 0;
	//ギャラリーのサブタイトル
	private String gallerySubtitle = "";
	private String addBookmarkFileName;
	//アコーディオンリストのexpand状態を一時的に保持するための変数。
	private boolean[] groupExpandable = null;
	//画面サイズ（スワイプ判定用）
	private int displayWidth;
	private int displayHeight;
	//一時的なYouTube再生リスト表示のフラグ
	private boolean isShownYouTube = false;
	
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
			final ArrayList<String> menuItems = new ArrayList<String>();
			// Play always lands at index 0 and share at index 1; download entries follow from
			// index 2.
			menuItems.add(pos++, getString(R.string.context_youtube_play));
			menuItems.add(pos++, getString(R.string.context_share));
			
			final YouTubeDownloadList dlList = new YouTubeDownloadList((String) targetView.getTag());
			final ArrayList<YouTubeDownloadList.YouTubeDownloadItem> list = dlList.getList();
			int size = list.size();
			//ダウンロード候補の数だけメニューを追加
			for(int i=0;i<size;i++){
				// One download entry is added per candidate in the list. The adapter gets the same
				// list, so row order and candidate order must match.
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
			// The canvas draws into the bitmap just created, so the dialog icon is a snapshot of
			// the thumbnail as it is now rendered. The thumbnail must already have a nonzero width
			// and height, or createBitmap throws.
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
					// Menu rows are told apart by their displayed text, so the play, share and
					// download labels must stay distinct strings. All download rows share one
					// label and carry their own name and URL in the hidden dummy view.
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
								// Removing at i and then decrementing i keeps the loop on the
								// element that slid into this slot. Without the decrement, the
								// entry after each removed task would be skipped.
								taskHolder.remove(i--);
							}
							else if(status == AsyncTask.Status.PENDING){
								// A task that was created but never started is also dropped from
								// the holder. After this loop only RUNNING tasks count toward the
								// limit.
								taskHolder.remove(i--);
							}
						}
						//キューに上限以下ならばダウンロード作成
						if(taskHolder.size() < MAX_DOWNLOAD_TASK){
							// At most MAX_DOWNLOAD_TASK (5) downloads run at once. A sixth request
							// is not queued; it only shows a toast and must be retried by hand.
							AsyncYouTubeDownloadTask task = new AsyncYouTubeDownloadTask(
									AstiMediaPlayerList.this,
									nameAndUrl,
									PREF_YOUTUBE_DL_DIR,
									fTitle.getText().toString());
							// Ids come from a per-instance counter that only goes up, one for each
							// download that is actually started.
							task.setId(taskId++);
							task.execute();
							taskHolder.add(task);
						}
						else{
							Toast.makeText(AstiMediaPlayerList.this, R.string.youtube_download_wait, Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}
				}
			});
			
			dialog.show();
		}
	};
	private View.OnLongClickListener youtubeItemLongClickListener
		= new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			//関連動画のリストを取得して表示
			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);
			fadeRelPlayList(playList, v);
			String videoId = (String) v.getTag();
			// The related-video URL is read from the current task before it is replaced, so
			// playListTask must already be set when a long click arrives.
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
	int counter = -1;
	boolean hScrollCancel = false;
	private View.OnTouchListener tabChangeListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				//ページ指定スクロールを行う
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					
					// A start point of (0, 0) means no swipe is in progress. ACTION_DOWN is not
					// handled here, so the first MOVE records the start and consumes the event.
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
						// Once horizontal movement outweighs vertical, the cancel flag stays false
						// for the rest of the gesture, and later MOVE events are passed on instead
						// of consumed.
						hScrollCancel = false;
					}
					//スクロールキャンセルはtrueで行う。
					boolean result = hScrollCancel;
					currentTime = System.currentTimeMillis();
					currentInterval = currentTime - preTime;
					preTime = currentTime;
					// moveX is a float, so a zero interval between two events gives Infinity or
					// NaN here rather than throwing.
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
					velocityX = moveX / startTime;
					velocityY = moveY / startTime;
					float aMoveX = Math.abs(moveX);
					float aMoveY = Math.abs(moveY);
					// The threshold is a percentage of the screen width. For example, with a 480
					// px width and threatholdMoveX 30, it is 144 px. The swipe must also be more
					// than xyRate (2) times as wide as it is tall: moveX 200 and moveY 50 give a
					// ratio of 4, which counts as a right swipe. When moveY is 0 the ratio is
					// Infinity and passes; when both are 0 it is NaN and fails.
					float xThreathold = displayWidth * threatholdMoveX / 100.0f;
					//移動率が多い方向で判定する。横方向への移動率が多い場合には、横方向のイベントとして処理
					if(moveX > xThreathold && xyRate < aMoveX / aMoveY){
						//+方向参照
						slideState = SCROLL_RIGHT;
					}else
					if(moveX < -1.0f * xThreathold && xyRate < aMoveX / aMoveY){
						//-方向参照
						slideState = SCROLL_LEFT;
					}else{
						slideState = SCROLL_NONE;
					}
					//タブのスクロールが有効な場合のみ実行。
					if(scrollFlg){
						switch(slideState){
							case SCROLL_NONE:
								break;
							case SCROLL_RIGHT:
								// A rightward swipe calls setPage(false) and a leftward swipe
								// calls setPage(true).
								setPage(false);
								break;
							case SCROLL_LEFT:
								setPage(true);
								break;
							default:
								break;
						}
						// The tab index is copied from page only after setPage has run, so showTab
						// sees the new page.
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
	private View.OnTouchListener scrollViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves every touch to the scroll view's own handling.
			return false;
		}
	};
	
	boolean isScrolled = false;
	View.OnClickListener commonEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is flipped after startEdit or stopEdit returns, so those methods still see
			// the previous mode while they run.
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
}
