package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AstiMediaPlayerList extends Activity {

	public static SQLiteDatabase db;
	public static int currentTabIndex = -1;

	private static int PREF_YOUTUBE_HISTORY_SIZE = -1;

	private AsyncGetYouTubePlayListTask playListTask = null;

	  public void fadeRelPlayList(final View info, final View item) {

		  final LinearLayout relView = (LinearLayout) findViewById(R.id.relview);
	        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnim.setDuration(500);
	        // Without fill-after the views snap back to full opacity once emptied, so the later
	        // fade-in starts from a clean state.
	        alphaAnim.setFillAfter(false);
	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	        {

	            public void onAnimationStart(Animation animation){}
	            public void onAnimationRepeat(Animation animation){}
	            // Order matters here: both containers are cleared first, then relView fades back
	            // in holding a copy of the chosen item.
	            public void onAnimationEnd(Animation animation)
	            {
	            	((LinearLayout)info).removeAllViews();
	            	relView.removeAllViews();

	                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
	    	        alphaAnim.setDuration(500);
	    	        // Fill-after keeps relView fully visible once the fade-in ends instead of
	    	        // reverting.
	    	        alphaAnim.setFillAfter(true);
	    	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	    	        {

	    	            // The detail row is built when the fade-in starts rather than when it
	    	            // ends, so the content is visible while it fades in.
	    	            public void onAnimationStart(Animation animation)
	    	            {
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

	    			    	ImageView tempThumbnail = (ImageView) item.findViewById(R.id.thumbnail);
	    			    	// copy the selected item's thumbnail by drawing it into a new bitmap
	    			    	Bitmap image = Bitmap.createBitmap(tempThumbnail.getWidth(),tempThumbnail.getHeight(),Bitmap.Config.ARGB_8888);
	    			    	Canvas canvas = new Canvas(image);
	    			    	tempThumbnail.draw(canvas);
	    			    	fThumbnail.setImageBitmap(image);
	    			    	fThumbnail.setBackgroundDrawable(getResources().getDrawable(R.drawable.contextmenu_thumbnail));
	    			    	fTitle.setText(((TextView) item.findViewById(R.id.title)).getText().toString());
	    			    	fAuthor.setText(((TextView) item.findViewById(R.id.author)).getText().toString());
	    			    	fViewCount.setText(((TextView) item.findViewById(R.id.viewcount)).getText().toString());
	    			    	fDuration.setText(((TextView) item.findViewById(R.id.duration)).getText().toString());


	    			    	relView.addView(playListDetail);
	    			    	// relView takes the item's tag so the shared click listener sees the
	    			    	// same tag as the original row.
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

	        // The same fade-out instance runs on both views, so both finish together and one end
	        // callback clears both.
	        info.startAnimation(alphaAnim);
	        relView.startAnimation(alphaAnim);

	  }


	  /**
	   * Fades out and clears both the play list and relView, with no fade-in, ready for a new
	   * search to fill them.
	   */
	  private void fadePlayList(final View info) {

		  final LinearLayout relView = (LinearLayout) findViewById(R.id.relview);
	        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnim.setDuration(500);
	        alphaAnim.setFillAfter(false);
	        alphaAnim.setAnimationListener(new Animation.AnimationListener()
	        {

	            public void onAnimationStart(Animation animation){}
	            public void onAnimationRepeat(Animation animation){}
	            public void onAnimationEnd(Animation animation)
	            {
	            	((LinearLayout)info).removeAllViews();
	            	relView.removeAllViews();

	            }
	        });

	        relView.startAnimation(alphaAnim);
	        info.startAnimation(alphaAnim);

	  }

	  private void showYouTubeHistory() {

		    final CustomDialog dialog = new CustomDialog(this);
		    dialog.setContentView(R.layout.youtube_history);
		    TextView tView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		    tView.setText(R.string.youtube_history_title);

			final ListView yView = (ListView) dialog.findViewById(R.id.youtubehistorylist);

			Cursor cursor = sqlQueryYouTubeHistory(this);
			CursorPool.managingCursor("AstiMediaPlayerList", "youtube_history", cursor);

			TextView fTagZero = (TextView) dialog.findViewById(R.id.nodata);
			// The no-data label decides the visibility of both the label and the list; a layout
			// without it leaves the list as is.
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
						// A failure anywhere here is only printed, and the dialog stays open
						// because dismiss is the last step.
						try {
							LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);

							fadePlayList(playList);

							TextView text = (TextView) view.findViewById(R.id.keyword);
							String searchKey = text.getText().toString();
							ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
							playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, searchKey, youtubeItemClickListener, youtubeItemLongClickListener);
							playListTask.execute();

							// Recording after the search starts moves a reused keyword to the top
							// of the history.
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
					// Checked positions come back as objects and are parsed from their text, so
					// each must print as a plain integer.
					ArrayList<?> list = yAdapter.getCheckedItemIndexes();
					int listSize = list.size();
					if (listSize > 0) {
						StringBuilder buf = new StringBuilder();
						buf.append(getString(R.string.youtube_history_delete));
						buf.append("\n\n");
						// For two checked rows the message reads "delete:2" followed by one "*
						// keyword" line each.
						buf.append("delete:" + listSize);
						buf.append("\n");
						for (int i = 0; i < listSize; i++) {
							int position = Integer.parseInt(list.get(i).toString());
							// The row view is rebuilt from its position only to read its keyword
							// text; deletion goes by keyword, not by id.
							View item = yAdapter.getView(position, null, null);
							TextView text = (TextView)item.findViewById(R.id.keyword);
							String keyword = text.getText().toString();
							sqlDeleteYouTubeHistory(keyword);
							buf.append("* ");
							buf.append(keyword);
							buf.append("\n");
						}
						// Rows are deleted one at a time first, then the list is requeried and
						// given a new adapter so removed keywords disappear.
						Cursor cursor = sqlQueryYouTubeHistory(AstiMediaPlayerList.this);
						CursorPool.managingCursor("AstiMediaPlayerList", "youtube_history", cursor);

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
					// With an empty list the box does nothing; when every row is already checked
					// it unchecks all, otherwise it checks all.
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

	  private void recordYouTubeHistory(String keyword) {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			// The fixed 14-digit form sorts as text in time order, which the "order by timestamp
			// desc" history queries depend on.
			final String DATE_PATTERN = "yyyyMMddHHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			values.put("timestamp", sdf.format(new Date()));

			updateYouTubeHistory(values);
	  }

	  /**
	   * Returns false when the path has no "v=", but the tab switch, hidden list and cleared input
	   * have already happened by then.
	   */
	  private boolean intentBootYouTube(String path) {

			currentTabIndex = 4;
			scrollToPage(4);
			scrollToTab(4);

			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);
			playList.setVisibility(View.INVISIBLE);

			EditText fSearchInput = (EditText) findViewById(R.id.youtube_search_input);
			fSearchInput.setText("");
			InputMethodManager mgr = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (mgr != null && getCurrentFocus() != null) {
				mgr.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}

			int temp1, temp2;
			String relUrl, videoId;
			relUrl = videoId = "";
			String temp;
			temp1 = path.indexOf("v=");
			if (0 > temp1) {
				return false;
			} else {
				// the video id is the value of the "v" parameter, up to the next '&'
				temp = path.substring(temp1 + 2);
				temp2 = temp.indexOf("&");
				if (0 < temp2) {
					videoId = temp.substring(0, temp.indexOf("&"));
				} else {
					videoId = temp;
				}

				relUrl = "http://gdata.youtube.com/feeds/api/videos?q="
							+ videoId
							+ "&amp;v=2";

				ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
				playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, null, youtubeItemClickListener, youtubeItemLongClickListener);
				playListTask.setRelUrl(relUrl);
				playListTask.setExternalBoot(videoId);
				playListTask.execute();

			}

			return true;

	  }

	  private void intentBootYouTubeFromUnspecified(String searchKey) {
			currentTabIndex = 4;
			scrollToPage(4);
			scrollToTab(4);

			LinearLayout playList = (LinearLayout) findViewById(R.id.playlist);

			EditText fSearchInput = (EditText) findViewById(R.id.youtube_search_input);
			fSearchInput.setText(searchKey);

			ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
			playListTask = new AsyncGetYouTubePlayListTask(AstiMediaPlayerList.this, playList, progress, searchKey, youtubeItemClickListener, youtubeItemLongClickListener);
			playListTask.execute();
			recordYouTubeHistory(searchKey);

	  }

	/**
	 * All queries share this one static database, reopened when it is missing or has been closed.
	 */
	public static void prepareDB(Context context) {

		if (null == db || false == db.isOpen()) {
			DBOpenHelper helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
		}

	}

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
		// A failed insert falls back to an update, and the method still reports false in that
		// case.
		if (bookmarkId < 0) {
			res = false;
			String path = "";
			db.update("bookmark", values, "path = ?", new String[] { path });
		} else {
			res = true;
		}

		return res;
	}

	private boolean sqlUpdateBookmark(ContentValues values, String tag) {

		prepareDB(this);

		// Always reports true, whatever the update changed.
		long result = db.update("bookmark", values, "tag = ?", new String[] { tag });
		return true;
	}

	private boolean sqlUpdateBookmarkForPath(ContentValues values, String selPath ) {

		prepareDB(this);

		long result = db.update("bookmark", values, "path = ?", new String[] { selPath });
		// Update gives an affected-row count, so a path that matches nothing still yields true.
		return 0 <= result ? true : false;
	}

	private long sqlDeleteBookmark(String path) {

		prepareDB(this);

		long ret;
		// A null or empty path deletes every bookmark row.
		if (null != path && 0 < path.length()) {
			ret = db.delete("bookmark", "path" + " = ?", new String[] { path });
		}
		else {
			ret = db.delete("bookmark", null, null);
		}

		return ret;
	}

	private long sqlDeleteBookmark(String tag, String path) {

		prepareDB(this);

		long ret;
		// With a null or empty path, every row carrying the tag is deleted.
		if (null != path && 0 < path.length()) {
			ret = db.delete("bookmark", "tag" + " = ? and " + "path" + " = ?", new String[] { tag, path });
		}
		else {
			ret = db.delete("bookmark", "tag" + " = ?", new String[] { tag });
		}

		return ret;
	}

	public static Cursor sqlQueryHistory(Context context) {

		prepareDB(context);

		String sql = "select _id, path, playtime from history order by timestamp desc";
		Cursor cursor = db.rawQuery(sql, null);

		return cursor;
	}

	private boolean sqlUpdateHistory(ContentValues values, String target) {

		prepareDB(this);

		long result = db.update("history", values, "path = ?", new String[] { target });
		return 0 <= result ? true : false;
	}

	private long sqlDeleteHistory(String path) {

		prepareDB(this);

		long ret;
		// A null or empty path clears the whole history table.
		if (null != path && 0 < path.length()) {
			ret = db.delete("history", "path" + " = ?", new String[] { path });
		}
		else {
			ret = db.delete("history", null, null);
		}

		return ret;
	}

	/**
	 * Besides querying, this resets the dialog's no-data label and clears its select-all box.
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

	private Cursor sqlQueryTag(String tag) {
		prepareDB(this);

		// Single quotes are doubled for the SQL literal, so "it's" is sent as 'it''s'.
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

		// Always reports true, whatever the update changed.
		db.update("tag", values, "tag = ?", new String[] { cond });
		return true;
	}

	private boolean sqlUpdateTag(ContentValues values) {

		prepareDB(this);

		boolean res;
		long tagId = db.insert("tag", null, values);
		if (tagId < 0) {
			res = false;
			String tag = "";
			db.update("tag", values, "tag = ?", new String[] { tag });
		} else {
			res = true;
		}
		return res;
	}

	private long sqlDeleteTag(String tag) {

		prepareDB(this);

		long ret;
		// A null or empty tag deletes every tag row.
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

	private void updateExplorerHistory(ContentValues values) {

		prepareDB(this);

		// A failed insert, such as one for a path already stored, turns into an update that
		// refreshes that row's timestamp.
		long explorerId = db.insert("explorer_history", null, values);
		if (explorerId < 0) {
			String path = values.getAsString("path");
			long result = db.update("explorer_history", values, "path = ?", new String[] { path });
		}

		Cursor cursor = sqlQueryExplorerHistory(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "explorer_history", cursor);
        int HISTORY_MAX = 1000;
		// The cursor is newest first, so walking back from the last row removes the oldest: 1003
		// rows delete the 3 oldest paths.
		if (HISTORY_MAX < cursor.getCount()) {
			int deleteNum = cursor.getCount() - HISTORY_MAX;
			cursor.moveToLast();
			for (int i = 0; i < deleteNum; i++) {
				int ci_keyword = cursor.getColumnIndex("path");
				String keyword = cursor.getString(ci_keyword);
				// Deleting by path removes every row holding that path, not just the one under the
				// cursor.
				sqlDeleteExplorerHistory(keyword);
		        cursor.moveToPrevious();
			}
		}
	}

	private long sqlDeleteExplorerHistory(String path) {

		prepareDB(this);

		long ret;
		// A null or empty path clears the whole explorer history.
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

	private void updateGalleryHistory(ContentValues values) {

		prepareDB(this);

		// A failed insert, such as one for a keyword already stored, turns into an update that
		// refreshes its timestamp.
		long galleryId = db.insert("gallery_history", null, values);
		if (galleryId < 0) {
			String keyword = values.getAsString("keyword");
			long result = db.update("gallery_history", values, "keyword = ?", new String[] { keyword });
		}

		Cursor cursor = sqlQueryGalleryHistory(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "gallery_history", cursor);
        int HISTORY_MAX = 100;
		// Keeps the newest 100 keywords: with 104 rows, the 4 oldest are deleted, walking back
		// from the end.
		if (HISTORY_MAX < cursor.getCount()) {
			int deleteNum = cursor.getCount() - HISTORY_MAX;
			cursor.moveToLast();
			for (int i = 0; i < deleteNum; i++) {
				int ci_keyword = cursor.getColumnIndex("keyword");
				String keyword = cursor.getString(ci_keyword);
				sqlDeleteGalleryHistory(keyword);
		        cursor.moveToPrevious();
			}
		}
	}

	private long sqlDeleteGalleryHistory(String keyword) {

		prepareDB(this);

		long ret;
		// A null or empty keyword clears the whole gallery history.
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

		// A failed insert, such as one for a keyword already stored, turns into an update that
		// moves it to the top by timestamp.
		long youTubeId = db.insert("youtube_history", null, values);
		if (youTubeId < 0) {
			String keyword = values.getAsString("keyword");
			long result = db.update("youtube_history", values, "keyword = ?", new String[] { keyword });
		}

		Cursor cursor = sqlQueryYouTubeHistory(this);
		CursorPool.managingCursor("AstiMediaPlayerList", "youtube_history", cursor);

		// Rows past PREF_YOUTUBE_HISTORY_SIZE are deleted oldest first, walking back from the last
		// row of the newest-first cursor.
		if (PREF_YOUTUBE_HISTORY_SIZE < cursor.getCount()) {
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

	private long sqlDeleteYouTubeHistory(String keyword) {

		prepareDB(this);

		long ret;
		// A null or empty keyword clears the whole YouTube history.
		if (null != keyword && 0 < keyword.length()) {
			ret = db.delete("youtube_history", "keyword" + " = ?", new String[] { keyword });
		}
		else {
			ret = db.delete("youtube_history", null, null);
		}

		return ret;
	}



}
