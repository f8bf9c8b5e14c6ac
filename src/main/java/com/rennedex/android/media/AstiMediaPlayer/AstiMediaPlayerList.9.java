package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AstiMediaPlayerList extends Activity {
	
	/******** db *********/
	public static SQLiteDatabase db; 
	
	private static String[] bookmarkLastPosition = null; 
	
	public static int currentTabIndex = -1;
	
	private static int PREF_BOOKMARK_TAG_STATE = -1;
	
	private static String galleryKeyword = "";
	
	private TextView fFileName;
	private TextView fFilePath;
	private TextView fPlayTime;
	private ListView gView = null;
	private ExpandableListView bView = null;
	private ListView hView = null;
	private ExplorerListAdapter eAdapter = null;
	private HistoryCursorAdapter hAdapter = null;
	private BookmarkCursorAdapter bAdapter = null;
	private GalleryCursorAdapter gAdapter = null;
	private boolean initExpand = true;
	private boolean tempExpand = false;
	boolean isEditMode = false;
	private boolean addBookmark = false;
	private boolean[] groupExpandable = null;
	
	/*********************************************************************
	 *                               Bookmark 
	 *********************************************************************/
	
	public void showBookmark() {
		
		commonPreProcess();
		
		Cursor cursor = sqlQueryBookmark(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "bookmark", cursor);
		
		bAdapter = new BookmarkCursorAdapter (this, cursor, db);
		bView = (ExpandableListView) findViewById(R.id.list3);
		bView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		bView.setVisibility (View.VISIBLE);
		bView.setAdapter (bAdapter);
		
		// Rebuilt with every call and sized to the current group count. Only the expand and
		// collapse listeners below change its entries.
		groupExpandable = new boolean [bView.getExpandableListAdapter().getGroupCount()];

		TextView tv = (TextView) findViewById(R.id.empty3);
		if(cursor.getCount() > 0)
		{
			// Runs once per activity instance. 1 collapses every tag, 2 expands every tag, and 3
			// restores each tag's stored status. Any other value, including the initial -1, leaves
			// the groups untouched.
			if (initExpand) {
				initExpand = false;
				switch(PREF_BOOKMARK_TAG_STATE) {
				case 1:
					initExpandBookmark (false);
					break;
				case 2:
					initExpandBookmark (true);
					break;
				case 3:
					initExpandBookmark();
				}
			}
			else {
				// tempExpand is set after bookmarks are added or deleted. The next display then
				// restores the stored per-tag status once.
				if (tempExpand) {
					initExpandBookmark();
					tempExpand = false;
				}
			}
			
			// bookmarkLastPosition must hold two numeric strings, group first and child second. A
			// parse or index error only skips the scroll.
			try {
				if (bookmarkLastPosition != null) {
					// Flattens the saved (group, child) pair into a row index of the expandable
					// list. Each group header counts as one row, and each expanded group before
					// the target adds its child count. Example: group 0 expanded with 3 children,
					// group 1 collapsed, target group 2 child 1: 1+3, then 5, then 6, plus 1 gives
					// row 7.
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
					// Scrolls only when the computed row exists in the list. Otherwise the list
					// keeps its default position.
					if (bView.getCount() > 0) {
						if (bView.getCount() > position) {
							bView.setSelection (position);
							// The row is placed 20 pixels below the top of the list.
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
		            // In edit mode a child click only toggles its checkbox and never starts
		            // playback.
		            if (isEditMode == true) {
		                CheckBox check = (CheckBox) v.findViewById (R.id.check);
		                check.setChecked (!check.isChecked());        
		            }
		            else {
		            	bView.setVisibility (View.INVISIBLE);
		            	kickPlayer (parent, v, groupPosition, childPosition);
		            }
		            // Returning true consumes the click.
		            return true;
		        }           
		    });        
		    
			bView.setOnGroupClickListener (new ExpandableListView.OnGroupClickListener() {
			    @Override
			    public boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id) {
			        // Returning false lets the list expand or collapse the group itself.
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
			// With no bookmarks the list is removed from layout and the empty text fades in.
			bView.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.bookmark_empty);
			Utility.fadeAnimation (tv, 300);
		}
		
		commonPostProcess();
	}
	
	// bookmark for specific tags
	public static Cursor getBookmarkCursor (Context context, String tag) {
		// Single quotes are doubled so the tag stays inside the SQL literal, e.g. Tom's becomes
		// 'Tom''s'.
		String sql = "select _id, tag, path, playtime from bookmark where tag = '" + tag.replace("'", "''") + "' order by path, playtime";
		Cursor cursor = db.rawQuery (sql, null);
		CursorPool.managingCursor ("AstiMediaPlayerList", "bookmark_child", cursor);
		return cursor;
	}
	
	// add bookmark for single item
	private void addBookmark (String tag, View v) {
		addBookmark (tag, v, true);
	}
	
	// add bookmark for one item, optionally showing a toast
	private boolean addBookmark (String tag, View v, boolean showToast) {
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
		
		// Kept so the multi-select caller can list each file name after the call.
		addBookmarkFileName = fFileName.getText().toString();
		
		// tempExpand makes the next bookmark display restore stored tag states.
		updateTagStatus();
		tempExpand = true;
		return insert;
	}
	
	private String addBookmarkFileName;  
	private String getAddBookmarkFileName() {
		return addBookmarkFileName;
	}
	
	// add bookmark for multi-select
	private void addBookmark (String tag, int adapterType) {
		ArrayList<?> list = null;
		ListView lv = null;
		addBookmark = true;
		BaseAdapter bAdapter = null;

		switch (adapterType) {
		case 1:
			lv = eAdapter.getListView();
			list = eAdapter.getCheckedItemIndexes();
			bAdapter = eAdapter;
			break;
		case 2:
			lv = gView;
			list = gAdapter.getCheckedItemIndexes();
			bAdapter = gAdapter;
			break;
		case 4:
			lv = hView;
			list = hAdapter.getCheckedItemIndexes();
			bAdapter = hAdapter;
			break;
		}
		
		StringBuilder buf = new StringBuilder();
		StringBuilder buf1 = new StringBuilder();
		StringBuilder buf2 = new StringBuilder();
		
		String message1 = (String) getResources().getText (R.string.bookmark_add);
		String message2 = (String) getResources().getText (R.string.bookmark_add_fail);
		int ret1 = 0, ret2 = 0;
		if (list != null) {
			int listSize = list.size();
			for (int i=0; i<listSize; i++) {
				// Checked indexes are parsed from their string form.
				int checked = Integer.parseInt (list.get(i).toString());
				// A fresh row view is built for each index so its text fields can be read by the
				// single-item add.
				View v = bAdapter.getView (checked, null, lv);
				boolean ret = addBookmark (tag, v, false);
				String fileName = getAddBookmarkFileName();
				if (ret) {
					ret1++;
					buf1.append ("* ");
					buf1.append (fileName);
				    buf1.append ("\n");
				}
				else {
					ret2++;
					buf2.append ("* ");
					buf2.append (fileName);
				    buf2.append ("\n");
				}
			}
			
			// The toast lists successes first, then failures, each with a count. Example: 2 added
			// and 1 failed gives "add:2" with two names, then "cancel:1" with one name.
			if (buf1.length() > 0) {
				buf.append (message1);
				buf.append ("\n\n");
				buf.append (tag);
				buf.append ("\n");
		        buf.append ("add:" + ret1);
		        buf.append ("\n");
		        buf.append (buf1);
			}
			
			if (buf2.length() > 0) {
				if (buf1.length() > 0) {
					buf.append ("\n\n");
				}
				buf.append (message2);
				buf.append ("\n\n");
				buf.append (tag);
				buf.append ("\n");
		        buf.append ("cancel:" + ret2);
		        buf.append ("\n");
				buf.append (buf2);
			}

			Toast.makeText (getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
		}

		if (bAdapter instanceof ExplorerListAdapter) {
			((ExplorerListAdapter)bAdapter).setAllUnCheck();
		}
		else if (bAdapter instanceof GalleryCursorAdapter) {
			((GalleryCursorAdapter)bAdapter).setAllUnCheck (gView);
		}
		else if (bAdapter instanceof HistoryCursorAdapter) {
			((HistoryCursorAdapter)bAdapter).setAllUnCheck (hView);
		}

		updateTagStatus();
		tempExpand = true;
	}
 
	// delete bookmark for single item
	private void delBookmark (View v) {
		fFileName = (TextView) v.findViewById (R.id.file_name);
		fFilePath = (TextView) v.findViewById (R.id.dir_path);
		final CheckBox fCheck = (CheckBox) v.findViewById (R.id.check);
		// The checkbox tag holds "group,child". Only the group index is used here, e.g. "2,0"
		// gives 2.
		final int groupPosition = Integer.parseInt (fCheck.getTag().toString().split (",")[0]);
		
		final CustomDialog dialog = new CustomDialog (this);
		dialog.setContentView (R.layout.custom_dialog);
		TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
		Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		fTitle.setText (R.string.bookmark_title);
		// A null file name means the view is a tag row. The tag-level message is shown and the
		// delete passes a null path.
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
				String f = null;
				String message;
				if (fFileName != null) {
					f = fFilePath.getText() + "/" + fFileName.getText();
					sqlDeleteBookmark (tag, f);
					message = (String) getResources().getText (R.string.bookmark_delete);
				}
				else {
					sqlDeleteBookmark (tag, f);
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
				// Deletion shifts rows, so the saved scroll position is dropped before the list is
				// rebuilt.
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
				// Checked child indexes come per group, in group order. The group index also
				// selects the tag name.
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
					// Rows are deleted by walking the adapter's checked flags. The per-tag count
					// above comes from the index list.
					boolean [] c = bAdapter.getChildChecked (i);
					for (int k=0; k<c.length; k++) {
						if (c[k] == true) {
							// A fresh child view is built only to read its file name and
							// directory.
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
		for (int i=0; i<bAdapterGroupCount; i++)
		{
			// The tag name is read from a freshly built group view. A stored status of 1 expands
			// the group and any other value collapses it. A tag with no row keeps its current
			// state.
			TextView fTag = (TextView)bAdapter.getGroupView(i, false, null, bView).findViewById (R.id.tag_name);
			String tag = fTag.getText().toString();
			Cursor cursor = sqlQueryTag (tag); 
			CursorPool.managingCursor ("AstiMediaPlayerList", "bookmark_tag", cursor);
			if(cursor.moveToFirst()) {
				int ci_status = cursor.getColumnIndex("status");
				if (cursor.getInt (ci_status) == 1)
					bView.expandGroup(i);
				else
					bView.collapseGroup(i);
			}
		}
	}
	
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
		selectTag (adapterType, null);
	}
	
	// select tags for single item
	private void selectTag (View v) {
		// adapterType 0 is unused because a non-null view takes the single-item path.
		selectTag (0, v);
	}
	
	// select tags for single item and multi-select
	private void selectTag (final int adapterType, final View v) {
		final CustomDialog dialog = new CustomDialog (this);
		dialog.setContentView (R.layout.select_tag);
		TextView fTitle = (TextView) dialog.findViewById (R.id.custom_dialog_title);
		Button addSelect = (Button) dialog.findViewById (R.id.button1);
		fTitle.setText (R.string.tag_sel);
		
		Cursor cursor = sqlQueryTag (dialog);
		// Guarantees at least one tag to choose from by inserting the default tag. Its timestamp
		// is formatted as 14 digits, year through second.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put ("tag", getString (R.string.tag_default));
			String DATE_PATTERN = "yyyyMMddHHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat (DATE_PATTERN);
			values.put ("timestamp", sdf.format (new Date()));
			sqlUpdateTag (values);
			cursor = sqlQueryTag (dialog);
		}

		CursorPool.managingCursor ("AstiMediaPlayerList", "bookmark_tag", cursor);
		
		EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		// On tab 1 the new-tag field is prefilled with the gallery keyword.
		if (currentTabIndex == 1)
			editText.setText (galleryKeyword);
		final ListView tView = (ListView) dialog.findViewById (R.id.taglist);
		tView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		tView.setAdapter(new TagCursorAdapter (this, cursor, false));
		// Selection and click both add to the chosen tag and close the dialog, covering keyboard
		// and touch.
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
				String tag = editText.getText().toString().trim(); 
				// The input is trimmed, and a blank entry is ignored, leaving the dialog open.
				if (tag != null && tag.length() > 0) {
					ContentValues values = new ContentValues();
					values.put ("tag", tag);
					String DATE_PATTERN = "yyyyMMddHHmmss";
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
					values.put ("timestamp", sdf.format (new Date()));
					sqlUpdateTag (values);
					// Clear contents and hide virtual keyboard after entering
					editText.setText ("");
					// The keyboard is hidden once the field loses focus. requestFocus on the root
					// view below moves focus away from it.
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
					// A null view means multi-select, which uses adapterType.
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
}
