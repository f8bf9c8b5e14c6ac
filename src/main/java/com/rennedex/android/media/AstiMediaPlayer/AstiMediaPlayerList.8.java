package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AstiMediaPlayerList extends Activity
{
	/**
	 * These fields are static, so gallery state such as mode, keyword and sort order outlives this
	 * activity instance.
	 */
	private static int galleryLastPosition = 0;
	/**
	 * sort1 holds spinner position + 1 and sort2 holds the plain position; -1 means no order has
	 * been chosen yet.
	 */
	private static int PREF_GALLERY_SORT1 = -1;
	private static int PREF_GALLERY_SORT2 = -1;
	private static int galleryMode = 1;
	private static String galleryKeyword = "";
	private static String galleryCondition = "";
	private static int tempSort1 = -1;
	private static int tempSort2 = -1;
	private TextView fFileName;
	private TextView fFilePath;
	private ListView gView = null;
	private GalleryCursorAdapter gAdapter = null;
	private ImageButton galleryViewSwitch;
	private EditText gallerySearchInput;
	private ImageButton gallerySearch;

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
				ArrayList<?> list = gAdapter.getCheckedItemIndexes();
				StringBuilder exists = new StringBuilder();
				StringBuilder noexists = new StringBuilder();
				int existCount = 0;
				int noexistCount = 0;

				int listSize = list.size();
				for(int i = 0; i < listSize; i++ ) {
					int checked = Integer.parseInt(list.get(i).toString());
					// A fresh row view is built for each checked index only to read its name and
					// directory; this also overwrites the fFileName and fFilePath fields.
					View view = gAdapter.getView(checked, null, lv);
					
					fFileName = (TextView)view.findViewById(R.id.file_name);
					fFilePath = (TextView)view.findViewById(R.id.dir_path);
					// The full path is directory + "/" + name, the same form used as the key in
					// MediaStore, history and bookmarks.
					String fileFullName = fFilePath.getText() + "/" + fFileName.getText();
					String fileName = fFileName.getText().toString();
					
					File deleteFile = new File(fileFullName);
					// Existence at this point decides whether a row goes to the deleted or the
					// failed list; the MediaStore row, history and bookmarks are removed only for
					// files that exist.
					if (deleteFile.exists()){
						// The MediaStore row is matched on its DATA column, which must equal the
						// full path built above.
						getContentResolver().delete(
								android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Video.Media.DATA + "=?",
                                new String[] { fileFullName });
						try {
							if (deleteFile.exists())
								deleteFile.delete();
						} catch (Exception e){
						}
						exists.append("* ").append(fileName).append("\n");
						existCount++;
						sqlDeleteHistory(fileFullName);
						sqlDeleteBookmark(fileFullName);
					}else{
						noexists.append("* ").append(fileName).append("\n");
						noexistCount++;
					}
				}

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
					// A blank line separates the two parts only when both are present.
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

				// The gallery is rebuilt from the top before clearing the check marks.
				galleryLastPosition = 0;
				showGallery();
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
					// When the new name equals the old one, the target already exists, so an
					// unchanged name is reported as a failure.
					if (!renameFile.exists()){
						ContentValues values = new ContentValues();
						values.put(MediaStore.Video.Media.DATA,
								new StringBuilder(path).append("/").append(rename)
								.toString());

						// The MediaStore path is updated before the file is renamed, and both are
						// keyed on the old full path.
						getContentResolver().update(
								android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								values,
								MediaStore.Video.Media.DATA + "=?",
								new String[] { fileFullName });
						targetFile.renameTo(renameFile);
						
						buf .append((String) getResources().getText(R.string.common_file_rename))
							.append("\n") .append("\n");
				        buf.append("* from: ").append(fileName)
							.append("\n");
				        buf.append("* to: ").append(rename).append("\n");
				        
				        ContentValues values2 = new ContentValues();
						// History and bookmark rows store the full path in their "path" column, so
						// they are rewritten to the new path.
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
					// Any exception replaces whatever success text was built so far with the
					// failure text.
					buf = new StringBuilder();
					buf.append((String) getResources().getText(R.string.common_file_rename_fail))
						.append("\n") .append("\n");
		        	buf.append("* from: ").append(fileName).append("\n");
		        	buf.append("* to: ").append(rename).append("\n");
				}

				// print message
				Toast.makeText(getApplicationContext(), buf.toString(), Toast.LENGTH_LONG).show();
				// The renamed path can appear in the explorer, gallery, bookmark and history
				// lists, so all four are reloaded.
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
				// The chosen order is held here and applied only when OK is pressed; Cancel leaves
				// the current order alone.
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
		// sort2 values are stored as spinner positions, with no offset, unlike sort1.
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
				
				// The new order applies for the rest of this session even when the checkbox is
				// unchecked; the checkbox only decides whether it is also saved.
				PREF_GALLERY_SORT1 = tempSort1;
				PREF_GALLERY_SORT2 = tempSort2;
				if (check.isChecked()){
					SharedPreferences.Editor editor = pref.edit();
					// Both values are saved as strings.
					editor.putString(getString(R.string.prefskey_gallery_sort1), String.valueOf(tempSort1));
					editor.putString(getString(R.string.prefskey_gallery_sort2), String.valueOf(tempSort2));
					editor.commit();
				}
				galleryLastPosition = 0;
				// Modes 3 and 4 use the folder view. Modes 1 and 2, and any other value, use the
				// file view.
				switch (galleryMode){
				case 1:
				case 2:
					showGallery();
					break;
				case 3:
				case 4:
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
	
	private void recordGalleryHistory(String keyword){
		ContentValues values = new ContentValues();
		
		values.put("keyword", keyword);
		
    	// The timestamp is a fixed-width 14-digit string, so sorting it as text matches time
    	// order. It is formatted in the default time zone.
    	String DATE_PATTERN = "yyyyMMddHHmmss";
      	SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
      	values.put("timestamp", sdf.format(new Date()));

      	updateGalleryHistory(values);
	}
	
	private void showGalleryHistory(){
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.custom_dialog_history);
		TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
		fTitle.setText(R.string.gallery_history_title);
		final ListView ghView = (ListView)dialog.findViewById(R.id.historylist);
		
		Cursor cursor = sqlQueryGalleryHistory(this);
		// The new cursor is registered under the same name pair as any cursor registered before
		// it.
		CursorPool.managingCursor("AstiMediaPlayerList", "gallery_history", cursor);

		final TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
		// When the layout has no "nodata" view, the visibility switch and the checkbox reset are
		// both skipped.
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
					
					// An empty keyword only restores the plain search icon. The mode and condition
					// stay as they are, and the dialog still closes.
					if (galleryKeyword == null || galleryKeyword.length() == 0){
						gallerySearch.setImageResource(R.drawable.ic_submenu_search);
					}else{
						galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
						// Mode 2 is the file view filtered by galleryKeyword, with no extra
						// condition.
						galleryMode = 2;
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
				// Nothing happens, and no message appears, when no entry is checked.
				if (listSize > 0 ) {
					StringBuilder buf = new StringBuilder();
					buf.append(getString(R.string.gallery_history_delete)).append("\n");
					buf.append("\n").append("delete:" + listSize).append("\n");
					for(int i = 0; i < listSize; i++ ) {
						int position = Integer.parseInt(list.get(i).toString());
						// Each row is rebuilt to read its keyword text, and that text is the key
						// passed to the delete.
						TextView fTitle = (TextView)ghAdapter.getView(
								position, null, null).findViewById(R.id.keyword);
						String path = fTitle.getText().toString();
						sqlDeleteGalleryHistory(path);
						buf.append("* ").append(path).append("\n");
					}

					Cursor cursor = sqlQueryGalleryHistory(AstiMediaPlayerList.this);
					CursorPool.managingCursor("AstiMediaPlayerList", "gallery_history", cursor);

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
					
					// A new adapter on the re-queried cursor also drops every check mark.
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
				// The new checkbox state is ignored: the toggle depends only on whether every row
				// is already checked. An empty history does nothing.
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

}
