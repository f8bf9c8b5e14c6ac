package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.nobot.libAdMaker.libAdMaker;

public class AstiMediaPlayerList extends Activity {

    // ボトムメニューアイテム
    private TextView menuSetting;
    private TextView menuRefresh;
    private TextView menuHelp;
    private TextView menuExit;
    private LinearLayout menu;
    private TextView fFileName;
    private TextView fFilePath;
    
    // 現在のディレクトリ
    private static String externalStorageDir = "";
    private static String dir = "";
    
    // 各タブの最終表示位置
    private static int explorerLastPosition = 0;
    private static int galleryLastPosition = 0;
    private static String bookmarkLastPosition[] = null;
    
    // DBアダプター
    public static SQLiteDatabase db;
    
    // AsyncTask/ThreadをonDestroyまでフックする
    private static ArrayList<AsyncYouTubeDownloadTask> taskHolder = new ArrayList<AsyncYouTubeDownloadTask>();

    private BookmarkCursorAdapter bAdapter = null;
    
    // 再読み込み・前回表示位置保持のための強制更新フラグ
    private boolean refreshHistory = false;
    private boolean tempExpand = false;
    
    private boolean youtubeClear = false;
    
    // 外部Intentにより起動済みか
    private boolean externalBootOn = false;

    public static int currentTabIndex = -1;
    
    // SharedPreferenceでリスト編集を許可するしないの設定値
    private static boolean PREF_FILE_DELETE = false;
    
    private static int galleryMode = 1;
    
    boolean isEditMode = false; // 編集ボタンを押して編集モード起動しているか
    private boolean dontFadeList = false;
    private int tempGroupPosition = 0;
   
    // AdMaker
    private libAdMaker adMakerView;
    
    private boolean isShownYouTube = false;
    private static String playMode = "";

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// 非同期タスク（サムネイル取得）開始
		CommonAdapter.startImageCacheTask();
		
		prepareDB(this);
		loadPref();
		setBackground();

		// Tab setup runs here only when the activity was not started by an external intent.
		if (!externalBootOn) { // 一旦終了して再起動した時のみ呼び出す
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				// YouTubeの特別処理
				String path = uri.toString();
				// A YouTube link handled from the intent skips tab setup and the ad restart.
				if (intentBootYouTube(path)) {
					return;
				}
			}
			// This is set before the tabs are rebuilt so the list comes back without a fade.
			dontFadeList = true;
			showTabInit();
			
			if (adMakerView != null && adMakerView.getVisibility() == View.VISIBLE) {
				adMakerView.start();
			}
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	protected void onResume() {
        // DB接続
		prepareDB(this);
		
		// These flags force the history and YouTube tabs to reload on their next display rather
		// than keep the old list.
		refreshHistory = true;
		
		// YouTube再表示フラグ
		isShownYouTube = false;

		forceFocusReset(); // フォーカスリセット
		super.onResume();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    CommonAdapter.stopImageCacheTask();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    SharedPreferences pref = getSharedPreferences("com.rennedex.android.media.AstiMediaPlayer", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null directory falls back to the storage root so a path is always saved for the next
        // boot.
        if (dir == null) {
        	dir = externalStorageDir;
        }
        editor.putString("BootDir", dir);
        editor.putInt("CurrentTab", currentTabIndex);
        // The write is synchronous, so the directory and tab are stored before the activity can be
        // killed.
        editor.commit();
        
        updateTagStatus();
        
        // ブックマークの拡張状態保持
        tempExpand = true;
        
        if (adMakerView != null && adMakerView.getVisibility() == View.VISIBLE) {
            adMakerView.stop();
        }
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A negative tab index means tabs were never set up, so only the database is closed.
		// Downloads, cursors and the ad view are left untouched.
		if (currentTabIndex < 0) { // 外部起動によるエラー時に対処
			if (db != null) {db.close();}
		} else {
		
		// YouTube非同期タスクを止める
		boolean _isInterrupted = false;
		try {
			AsyncYouTubeDownloadTask task;
			for (int i=0;i < taskHolder.size();i++) {
				task = taskHolder.get(i);
				task.stopTask();
				task.forceShutdownTask();
				_isInterrupted = true;
			}
			// One notification is posted however many downloads were stopped. It reuses the same
			// id, so a later one replaces it.
			if (_isInterrupted) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, getString(R.string.youtube_download_forceshutdown), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.string.app_name, notification);	
			}
	    	
			CursorPool.releaseCursor("AstiMediaPlayerList");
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
				// Returning false lets the click listener still fire. The touch handler only swaps
				// the pressed and normal icons.
				return false;
			}
		});

        menuRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentTabIndex) {
				case 0:
					explorerLastPosition = 0;
					showExplorer();
					break;
				case 1:
					// Gallery modes 1 and 2 reload the file list and modes 3 and 4 reload the
					// folder list. Both return early because they have already dismissed the
					// dialog.
					switch (galleryMode) {
					case 1: case 2:
						galleryLastPosition = 0;
						showGallery();
						dialog.dismiss();
						return;
					case 3: case 4:
						galleryLastPosition = 0;
						showGalleryFolder();
						dialog.dismiss();
						return;
					}
					break;
				case 2:
					// Clearing the saved group and child makes the bookmark tab reopen from the
					// top.
					bookmarkLastPosition = null;
					showBookmark();
					break;
				case 3:
					showHistory();
					break;
				case 4:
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
        SharedPreferences pref = getSharedPreferences("com.rennedex.android.media.AstiMediaPlayer", MODE_PRIVATE);
        // The resume entry appears only when a nonzero resume point is stored under this file's
        // full path.
        int pre = pref.getInt(filePath,0);
        if (pre != 0) {
        	menu.add(id++, getString(R.string.context_play_resume));
        }
        menu.add(id++, getString(R.string.context_play_another));
		
		switch (currentTabIndex) {
		case 0:
            TextView tv = (TextView)view
    				.findViewById(R.id.play_time);
            // A non-empty play time marks the row as a video. Other rows are folders, which get
            // only rename and delete in edit mode, or nothing outside it.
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
		case 1:
			menu.add(id++, getString(R.string.context_bookmark_add));
    		if (isEditMode && PREF_FILE_DELETE) {
    			menu.add(id++, getString(R.string.context_file_rename));
    			menu.add(id++, getString(R.string.file_delete));
    		}
    		menu.add(id++, getString(R.string.context_share));
        	menu.add(id++, getString(R.string.media_info));
        	break;
		case 2:
            TextView tv2 = (TextView)view
    				.findViewById(R.id.file_name);
            // A bookmark row without a file name opens no dialog at all.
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
		case 3:
			menu.add(id++, getString(R.string.context_bookmark_add));
			menu.add(id++, getString(R.string.context_history_delete));
			menu.add(id++, getString(R.string.context_share));
        	menu.add(id++, getString(R.string.media_info));
        	break;
		case 4:
			// The YouTube tab replaces the shared play entries with its own pair.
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
      if (currentTabIndex == 4) {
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
    	  // The icon is set only when a video thumbnail could be made. The full-size frame is
    	  // recycled once the 100x75 copy exists.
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
		// The mode is cleared on every selection and set only for the two play entries, so other
		// actions never inherit a stale play or resume mode.
		playMode = "";
		int gIndex = 0;
		int cIndex = 0;
		
		// Bookmark rows carry their place as a "group,child" tag on the check box, e.g. "2,5"
		// gives group 2 and child 5. A missing or malformed tag leaves both at 0.
		if (currentTabIndex == 2) {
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
        // Entries are matched by their displayed text, not by id, so each menu string must stay
        // unique across all tabs.
        if (tv.getText().equals(getText(R.string.context_play))) {
        	playMode = "play";
        	if (currentTabIndex == 2) {
        		kickPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_play_resume))) {
        	playMode = "playresume";
        	if (currentTabIndex == 2) {
        		kickPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_play_another))) {
        	if (currentTabIndex == 2) {
        		kickAnotherPlayer(adapterView,targetView,gIndex,cIndex);
        	} else {
        		kickAnotherPlayer(adapterView,targetView,targetPosition);
        	}
        } else if (tv.getText().equals(getText(R.string.context_bookmark_add))) {
        	selectTag(targetView);
        } else if (tv.getText().equals(getText(R.string.file_delete))) {
        	 switch (currentTabIndex) {
        	 case 0:
        		 deleteFileOnExplorer(targetView);
		         break;
        	 case 1:
        		 deleteFileOnGallery(targetView);
        		 break;
        	 }
        } else if (tv.getText().equals(getText(R.string.context_file_rename))) {
        	 switch (currentTabIndex) {
        	 case 0:
        		 renameFileOnExplorer(targetView);
		         break;
        	 case 1:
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
        	 case 0: case 1: case 2: case 3:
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
		boolean result = false;
		// Menu and Back are acted on at key down and not passed on. Their key up events and all
		// other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
	            dispMenu();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (isEditMode) {
	        	// YouTube タブは例外処理
	        	if (currentTabIndex == 4) {
	            	applicationFinish();
	            } else {
		        	stopEdit();
		        	isEditMode = false;
		        	forceFocusReset();
	            }
            } else if (currentTabIndex == 1) {
         		// Gallery mode 4 is entered from the folder view, so Back returns to mode 3. Any
         		// other mode asks to exit.
         		if (galleryMode == 4) {
         			galleryMode = 3;
         			showGalleryFolder();
         		} else {
         			applicationFinish();
         		}
            } else if (currentTabIndex == 0) {
            	// On the explorer tab, Back climbs one folder until the storage root is reached.
            	// For example, "/root/Movies/a" becomes "/root/Movies". A path shorter than the
            	// root jumps straight back to the root. Back at the root asks to exit.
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
				// Result code 9 is set before finishing so the starting activity can tell a
				// deliberate exit.
				setResult(9);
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
	 * Bookmark overload: it builds a playlist of every child path in the group and starts at the
	 * child index taken from the check box tag. For example, a group with 3 children and tag "1,2"
	 * gives a 3-entry list starting at index 2.
	 */
	private void kickPlayer(AdapterView<?> parent, View v, int groupPosition, int childPosition) {
		int cp = bAdapter
				.getChildrenCount(groupPosition);
		String playList[] = new String[cp];
		CheckBox fCheck = (CheckBox)v.findViewById(R.id.check);
		String[] temparray = ((String) fCheck.getTag()).split(",");
		int position = Integer.parseInt(temparray[1]);
		// The split tag is kept so the bookmark list can come back to this group and child later.
		bookmarkLastPosition = temparray;
		tempGroupPosition = groupPosition;
        for(int count=0;count < cp;count++){
        	// Each pass fetches a fresh children cursor and registers it with the pool under
        	// "bookmark_child", so the pool owns it and releases it.
        	Cursor cursor = bAdapter
        			.getChildrenCursor(bAdapter.getGroup(groupPosition));
        	CursorPool.managingCursor("AstiMediaPlayerList","bookmark_child",cursor);
            cursor.moveToPosition(count);
            int ci_path = cursor.getColumnIndex("path");
            playList[count] = cursor.getString(ci_path);
        }
        kickPlayer(playList,v,position);
    }

}
