package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AstiMediaPlayerList extends Activity {
	
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static String[] bookmarkLastPosition = null;
	private ExpandableListView bView = null;
	private TextView fFileName;
	private TextView fFilePath;
	private ListView hView = null;
	private HistoryCursorAdapter hAdapter = null;
	private BookmarkCursorAdapter bAdapter = null;
	private AsyncGetYouTubePlayListTask playListTask = null;
	private boolean tempExpand = false;
	private boolean youtubeClear = false;
	boolean isEditMode = false;
	
	private boolean isShownYouTube = false;

	//*******************************************************
	// tag
	//*******************************************************
	
	private void editTag()
	{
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
		CursorPool.managingCursor("AstiMediaPlayerList", "bookmark_tag", cursor);
		tView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//複数選択できるようにする
		tView.setAdapter(new TagCursorAdapter(this,cursor));
		
		
		tView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					final CustomDialog dialog2 = new CustomDialog(getApplicationContext());
					// The dialog is built on the application context, which has no window of its
					// own, so it borrows this activity's window token to be shown; failures here
					// are caught below and only printed.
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
							
							ContentValues values = new ContentValues();
						    values.put("tag", et.getText().toString());
						    // This pattern gives 14 digits, largest unit first, so comparing the
						    // stored text orders the entries by time.
						    String DATE_PATTERN = "yyyyMMddHHmmss";
						    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
						    values.put("timestamp", sdf.format(new Date()));
						    
						    // The tag row is renamed first and the bookmarks second, both keyed by
						    // the old name read from the pressed row.
						    sqlUpdateTag(values,currentTag);
						    // The timestamp belongs only to the tag row, so it is removed before
						    // the same values rename the tag on every bookmark that still carries
						    // the old name.
						    values.remove("timestamp");
						    sqlUpdateBookmark(values,currentTag);
						    
						    // Each group's expanded state is saved to the tag table before the
						    // bookmark list is rebuilt.
						    updateTagStatus();
						    tempExpand = true;
						    bookmarkLastPosition = null;
				    		showBookmark();
				    		
				    		Cursor cursor = sqlQueryTag(dialog);
				    		CursorPool.managingCursor("AstiMediaPlayerList", "bookmark_tag", cursor);
				    		tView.setAdapter(new TagCursorAdapter(getApplicationContext(),cursor));
				    		tView.getRootView().requestFocus();
				    		
				    		String string = getString(R.string.tag_rename);
				    		String s = "old * " + currentTag + "\n";
				    		String s1 = "new * " + et.getText().toString();
				    		
				    		Toast.makeText(getApplicationContext(), string + "\n\n" + s+s1, Toast.LENGTH_LONG).show();
						    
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
				// The input field is found through the dialog's root view, which the tag list
				// shares.
				EditText editText = (EditText) tView.getRootView().findViewById(R.id.editText1);
				String tag = editText.getText().toString().trim();
				// The text is trimmed first, so input that is only spaces adds no tag.
				if( tag !=null && tag.length() > 0){
					ContentValues values = new ContentValues();
				    values.put("tag", tag);
				    String DATE_PATTERN = "yyyyMMddHHmmss";
				    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
				    values.put("timestamp", sdf.format(new Date()));
				    
				    sqlUpdateTag(values);
				    Cursor cursor = sqlQueryTag(dialog);
				    CursorPool.managingCursor("AstiMediaPlayerList", "bookmark_tag", cursor);
					tView.setAdapter(new TagCursorAdapter(getApplicationContext(),cursor));
					editText.setText("");
				    // Each add installs this listener again, replacing the previous one; it hides
				    // the soft keyboard once the field loses focus.
				    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus==false)
							{
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					        }
						}
					});
				    // Moving focus to the root takes it from the input field, which fires the
				    // listener above and closes the keyboard.
				    tView.getRootView().requestFocus();
				    
				    String string = getString(R.string.tag_add);
				    Toast.makeText(getApplicationContext(), string + "\n\n* " + tag, Toast.LENGTH_LONG).show();
				    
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
						// Checked indexes come back as objects and are turned into row positions
						// through their text; each row is built fresh to read its tag.
						int position = Integer.parseInt(list.get(i).toString());
						TextView text = (TextView) tAdapter.getView(position, null, null)
								.findViewById(R.id.tag);
						
						String tag = text.getText().toString();
						sqlDeleteTag(tag);
						buf.append("* ");
						buf.append(tag);
						buf.append("\n");
					}
					// The adapter read in the loop above is replaced only after every delete, so
					// each checked position refers to the same list throughout.
					Cursor cursor = sqlQueryTag(dialog);
					CursorPool.managingCursor("AstiMediaPlayerList", "bookmark_tag", cursor);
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
				// This toggles the whole list and ignores isChecked: if every row is ticked they
				// are all cleared, otherwise all are ticked; an empty list is left alone.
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
	
	private void updateTagStatus()
	{
		// The bookmark list may not be built yet, and then there is nothing to save.
		if(bView == null || bAdapter == null)
		{
			return;
		}
		final int bAdapterGroupCount = bAdapter.getGroupCount();
		for(int i = 0; i < bAdapterGroupCount;i++)
		{
			// With a null convertView a new group view is made just to read that group's tag text.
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
			commonPreProcess();
			Cursor cursor = sqlQueryHistory(this);
			CursorPool.managingCursor("AstiMediaPlayerList", "history", cursor);
			hAdapter = new HistoryCursorAdapter(this,cursor);
			hView = (ListView) findViewById(R.id.list4);
			hView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			hView.setVisibility(View.VISIBLE);
			hView.setAdapter(hAdapter);
			final TextView tv = (TextView)findViewById(R.id.empty4);
			// Click handlers are attached only when rows exist; an empty history shows the message
			// instead.
			if(cursor.getCount() > 0)
			{
				hView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if(isEditMode){
							CheckBox check = (CheckBox)v.findViewById(R.id.check);
							check.setChecked(!check.isChecked());
						}else{
							// The list is hidden before the player is started from the chosen row.
							hView.setVisibility(View.INVISIBLE);
							kickPlayer(parent, v, position);
						}
					}
				});
				hView.setOnItemLongClickListener(
						new AdapterView.OnItemLongClickListener() {
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								createContextMenu(parent,view,position);
								// Returning true consumes the long press, so the item click does
								// not fire as well.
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
	
	private void delHistory(View v)
	{
		// These fields are read when OK is pressed, not when the dialog opens; the bulk delete
		// also overwrites them.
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
				// The history key is the shown directory and file name joined with "/", so
				// "/sdcard/a" plus "b.mp4" gives "/sdcard/a/b.mp4".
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
					// The checked positions are read when OK is pressed, so rows ticked after the
					// dialog opened are included.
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
				// Calling showHistory assigns a new adapter to hAdapter, so the following uncheck
				// clears the new list's state, not the one the deletes were read from.
				showHistory();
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
			isShownYouTube = true;
		} 
		else
		{
			return;
		}
	
		CommonAdapter.loadPref(this);
			
		final LinearLayout playList = (LinearLayout)findViewById(R.id.playlist);
		final EditText fSearchInput = (EditText)findViewById(R.id.youtube_search_input);
		
		Cursor cursor = sqlQueryYouTubeHistory(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "youtube_history", cursor);
		// The search field is prefilled with the keyword in the first row the history query
		// returns.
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
				View adView = layout.findViewById(R.id.admob);
				// Without an ad view, focus changes do nothing, so the keyboard is not hidden here
				// either.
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
					
					fadePlayList(playList);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String searchKey = fSearchInput.getText().toString();
					ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
					// A new task is made on every search, because one task can run only once.
					playListTask = new AsyncGetYouTubePlayListTask(
							AstiMediaPlayerList.this,playList,progress,
							searchKey,
							youtubeItemClickListener, youtubeItemLongClickListener);
					playListTask.execute();

					// The keyword is stored only after the task starts; if anything above throws,
					// nothing is recorded.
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
				// Returning false lets the normal click and long-click handling still run after
				// the image swap.
				return false;
			}
		});
	    
		search.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showYouTubeHistory();
				// Returning true consumes the long press, so no search runs after the history is
				// shown.
				return true;
			}
		});
		
		playList.requestFocus();
		
	}
	
	private void startYouTube(View v)
	{
		// Each result row carries its video id as the view tag.
		String videoId = (String)v.getTag();
		
		try {
			
			// Try Google YouTube App
	    	Intent videoClient = new Intent(Intent.ACTION_VIEW);
	    	videoClient.setData(Uri.parse("http://m.youtube.com/watch?v=" + videoId));
	    	// Naming the class forces the YouTube app; if it is not installed, the exception falls
	    	// through to the plain view intent below, which is not itself caught.
	    	videoClient.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
			startActivity(videoClient);
			
		} catch (Exception e) {
			
			// Fall back to any app that can view the URL
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.youtube.com/watch?v=" + videoId)));
			
		}
		
	}
	private void shareYouTube(View v) {
		String videoId = (String)v.getTag();
		
		TextView fYouTubeTitle = (TextView)v.findViewById(R.id.title);
		String title = fYouTubeTitle.getText().toString();
		
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Sharing sends the www link, while playback above opens the m. link.
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.youtube.com/watch?v=" + videoId);
        try {
        	// If nothing can handle the share, the exception is dropped and nothing is shown.
        	startActivity(Intent.createChooser(intent, getString(R.string.context_share)));
        } catch (ActivityNotFoundException e) {
        	
        }
	}
}
