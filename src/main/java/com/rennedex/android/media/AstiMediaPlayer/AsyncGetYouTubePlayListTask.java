/*
 * Fetches a YouTube video feed over HTTP on a background thread, parses it into a YouTubePlayList
 * and inflates one row per item into a LinearLayout on the UI thread. A task made with the public
 * constructor runs a keyword search, or loads a given feed URL once setRelUrl has been called.
 * When the feed has more results, the listing step builds a follow-up task with the next start
 * index and hands it to the parent YouTubeScrollView, which runs it later. The static relMap is
 * shared by all tasks and maps each shown video id to its related-feed URL. It is emptied when a
 * first task starts. After setExternalBoot, a loaded list is passed to fadeRelPlayList, and a new
 * task loads the related feed of its first row.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncGetYouTubePlayListTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Set true once onPreExecute runs, so getExecStatus tells whether this task has started.
	 */
	private boolean execStatus;
	
	private Context context;
	private LinearLayout layout;
	private ProgressBar progress;
	private String searchKey;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private String relUrl;
	private YouTubePlayList playList;
	
	/**
	 * The 1-based index of the first feed entry to request. listYouTubePlayList advances it once
	 * per row, so after 20 rows starting at 1 it holds 21, the start of the next page.
	 */
	private int startIndex;
	
	/**
	 * True for a task from the public constructor and false for a follow-up page; it picks which
	 * progress indicator is shown and then hidden.
	 */
	private boolean init;
	private boolean doAnimation;
	/**
	 * Set together with videoId by setExternalBoot; rows are then hidden and tagged with that id
	 * instead of their own.
	 */
	private boolean externalBoot;
	private String videoId;
	
	/**
	 * Static, so entries added by every task stay readable through getRelUrl until relMapClear; a
	 * repeated id keeps the URL of its latest row.
	 */
	private static HashMap< String, String > relMap = new HashMap< String, String >();
	
	
	public AsyncGetYouTubePlayListTask(Context context,
									   LinearLayout layout,
									   ProgressBar progress,
									   String searchKey,
									   View.OnClickListener clickListener,
									   View.OnLongClickListener longClickListener ) {
		execStatus = false;
		
		this.startIndex = 1;
		
		this.context = context;
		this.layout = layout;
		this.progress = progress;
		this.searchKey = searchKey;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		
		this.init = true;
		doAnimation = true;
		
		videoId = "";
		
	}
	
	
	/**
	 * Used for follow-up pages: starts paging at the given index and marks the task as not
	 * initial.
	 */
	private AsyncGetYouTubePlayListTask(Context context,
										LinearLayout layout,
										ProgressBar progress,
										String searchKey,
										View.OnClickListener clickListener,
									 	View.OnLongClickListener longClickListener,
									 	int startIndex ) {
		this(context, layout, progress, searchKey, clickListener, longClickListener);
		this.startIndex = startIndex;
		
		init = false;
		
		
	}
	
	
	@Override
	protected void onPreExecute() {
		
		execStatus = true;
		
		super.onPreExecute();
		
		// A first task clears the shared map and shows the supplied progress bar; a follow-up page
		// shows the progress bar inside the nextview row that the previous page appended.
		if( init ) {
			
			relMapClear();
			progress.setVisibility(View.VISIBLE);
		
		} else {
			
			ProgressBar progress = (ProgressBar)layout.findViewById(R.id.nextview_progress);
			progress.setVisibility(View.VISIBLE);
			
		}
		
		
	}


	/**
	 * Returns true only when a response stream was obtained and parsed into at least one item;
	 * rows are built through publishProgress so that views are touched only on the UI thread.
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {

		InputStream input = null;
		boolean returnVal = true;
		
		try {
		
			input = getYouTubeResponse();
			
			if( input != null ) {
				
				playList = new YouTubePlayList(input);
				
				if( playList.list.size() == 0 ) {
					
					returnVal = false;
					
				} else {
					
					publishProgress();
					
				}
			
			} else {
				
				returnVal = false;
			
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// a search that ended in an exception has failed
			returnVal = false;
			
		} finally {
			
			try {
				
				input.close();
			
			} catch (Exception e) {
				
			}
			
		}
		
		return returnVal;
	
	}
	
	
	@Override
	protected void onProgressUpdate(Void... values) {
	
		try {
		
			// Exceptions while building rows, such as a view count that does not parse, are only
			// logged, so rows already added stay in the layout.
			listYouTubePlayList();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		
		if( result ) {
			
			if( externalBoot ) {
				
				// The first row is tagged with the id given to setExternalBoot, so its related URL
				// is looked up in relMap and loaded by a new task with no search key.
				View view = layout.getChildAt(0);
				
				if( view != null ) {
					
					AstiMediaPlayerList root = (AstiMediaPlayerList)context;
					root.fadeRelPlayList(layout, view);
					
					// 次の関連動画一覧を出す
					final String videoId = (String)view.getTag();
					final String relPlayListURL = getRelUrl(videoId);
					
					AsyncGetYouTubePlayListTask task = new AsyncGetYouTubePlayListTask( context, layout, progress, null, clickListener, longClickListener );
					task.setRelUrl(relPlayListURL);
					task.execute();
					
					
				}
				
			}
			
		} else {
			
			showSearchError();
			
		}
		
		// Mirrors onPreExecute: a first task hides its progress bar, and a follow-up page removes
		// the nextview row it showed.
		if( init ) {
			
			// プログレスバーは消す
			progress.setVisibility(View.INVISIBLE);
			
		} else {
			
			// nextview レイアウトは削除する
			View view = layout.findViewById(R.id.nextview);
			layout.removeView(view);
			
		}
		
	}
	
	
	private InputStream getYouTubeResponse() {
		
		InputStream content = null;
		
		try {
			
			String playListURL;
			StringBuilder builder;
			
			// Without a feed URL, a keyword search is built; for example, key "cat" at index 21
			// gives ...?q=cat&start-index=21&max-results=20&v=2.
			if( relUrl == null || relUrl.length() == 0 ) {	// リクエストURIが指定されていない場合はまず検索キーワードからリストを求める
				
				String searchKeyword = URLEncoder.encode(searchKey, "UTF-8");
				
				builder = new StringBuilder("http://gdata.youtube.com/feeds/api/videos?q=");
				builder.append( searchKeyword );
				builder.append( "&start-index=" + startIndex );
				builder.append( "&max-results=" + 20 );
				builder.append( "&v=2" );
				playListURL = builder.toString();
				
			} else {
				
				builder = new StringBuilder(relUrl);
				
				// An external boot uses the URL as given. Otherwise "?v=2" is appended when
				// neither "&v=2" nor "?v=2" is present, and then paging of 10 results from
				// startIndex is added.
				if( !externalBoot ) {
					
					// バージョンを指定
					if( -1 < builder.indexOf("&v=2") || -1  < builder.indexOf("?v=2")  ) {
						
					} else {
					
						builder.append( "?v=2" );
					
					}
					
					// APIリクエスト時の追加パラメータを付加
					builder.append( "&start-index=" + startIndex );
					builder.append( "&max-results=" + 10 );
				
				}
				
				
				playListURL = builder.toString();
				
			}
			
			
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(playListURL);
			
			// Only a 200 response yields a stream; any other status or an exception leaves null,
			// which doInBackground treats as failure.
			HttpResponse response = client.execute(get);
			
			// クエリの結果を処理
			if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
				
				content = response.getEntity().getContent();
				
			} else {
				
				client.getConnectionManager().shutdown();
				
			}
			
		
		} catch (IllegalStateException e) {
			
		} catch (Exception e) {
			
		}
		
		return content;
		
	}
	
	
	/**
	 * Runs on the UI thread through onProgressUpdate and needs playList to have been set by
	 * doInBackground.
	 */
	private void listYouTubePlayList() {
		
		int size = playList.list.size();
		
		for( int i = 0; i < size; i++ ) {
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.youtubelist, null);
			
			LinearLayout playListDetail = (LinearLayout)view;
			LinearLayout.LayoutParams playListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			playListLayoutParams.setMargins(0, 0, 0, 5);
			playListDetail.setLayoutParams(playListLayoutParams);
			
			final ImageView fThumbnail = (ImageView)playListDetail.findViewById(R.id.thumbnail);
			final TextView fTitle = (TextView)playListDetail.findViewById(R.id.title);
			final TextView fAuthor = (TextView)playListDetail.findViewById(R.id.author);
			final TextView fViewCount = (TextView)playListDetail.findViewById(R.id.viewcount);
			final TextView fDuration = (TextView)playListDetail.findViewById(R.id.duration);
			
			// リスト項目の背景色をリソースから取得
			CommonAdapter.setBackGroundDrawableOnYouTube(playListDetail, context.getResources(), startIndex++);
			
			// フォントサイズを設定
			CommonAdapter.setFontSizeOnYouTube(playListDetail);
			
			YouTubePlayList.YouTubeItem item = playList.getItem(i);

			String videoId = item.getVideoId();
			
			// With an external boot the row is hidden and tagged with the supplied id, which
			// onPostExecute then reads from child 0.
			if( externalBoot ) {
				
				playListDetail.setVisibility(View.INVISIBLE);
				
				videoId = this.videoId;
				
			}
			
			playListDetail.setTag(videoId);
			relMap.put(videoId, item.getRelUrl());
			
			fThumbnail.setImageBitmap(item.getThumbnail());
			
			fTitle.setText(item.getTitle());
			
			fAuthor.setText( context.getString(R.string.youtube_author) + item.getAuthor() );
			
			// 再生回数のカンマ区切り
			String viewCount = NumberFormat.getNumberInstance( Locale.getDefault() ).format(Integer.parseInt( item.getViewCount() ));
			fViewCount.setText( context.getString( R.string.youtube_viewcount ) + viewCount );
			
			// The duration is parsed as whole seconds and turned into milliseconds; for example,
			// 95 becomes 95000.
			int millsec = Integer.parseInt( item.getDuration() ) * 1000;
			fDuration.setText(  context.getString( R.string.youtube_duration ) + Utility.stringForTime( millsec ) );
			
			// 表示領域に実際に貼る
			layout.addView(playListDetail);
			
			layout.invalidateChild(playListDetail, null);
			
			// リストのクリックイベント
			playListDetail.setOnClickListener(clickListener);
			playListDetail.setOnLongClickListener(longClickListener);
		
		}
		
		// A next page is offered only while the feed reports one and startIndex is below 500. The
		// follow-up task is not executed here. It is given to the scroll view, carries the same
		// feed URL and skips the fade-in.
		if( playList.existsNext() && startIndex < 500 ) {
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View nextList = inflater.inflate(R.layout.youtube_nextview, null);
			nextList.setTag("nextview");
			layout.addView(nextList);
			
			YouTubeScrollView fScrollView = (YouTubeScrollView)layout.getParent();
			AsyncGetYouTubePlayListTask task = new AsyncGetYouTubePlayListTask(context, layout, progress, searchKey, clickListener, longClickListener, startIndex);
			task.setRelUrl(relUrl);
			task.cancelAnimation();
			fScrollView.setTask(task);
			
		}
		
		// フェードイン表示を始める
		if( doAnimation ) {
			
			// Fades the whole layout in over 800 ms and keeps it fully opaque afterwards.
			AlphaAnimation alpha = new AlphaAnimation( 0.0f, 1.0f );
			alpha.setDuration(800);
			alpha.setFillAfter(true);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					layout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			layout.invalidate();
			layout.requestFocus();
			layout.startAnimation(alpha);
			
		}
		
		
	}
	
	
	/**
	 * Shows a dialog with only a close button; any exception from show is ignored.
	 */
	private void showSearchError() {
		
		// カスタムダイアログの生成
		final CustomDialog dialog = new CustomDialog( context );
		dialog.setContentView( R.layout.custom_dialog );
		
		TextView fTitle = (TextView)dialog.findViewById( R.id.custom_dialog_title );
		TextView fMessage = (TextView)dialog.findViewById( R.id.custom_dialog_text );
		
		Button buttonClose = (Button)dialog.findViewById( R.id.custom_dialog_ok );
		Button buttonCancel = (Button)dialog.findViewById( R.id.custom_dialog_cancel );
		buttonClose.setText( R.string.button_close );
		
		buttonCancel.setVisibility(View.GONE);
		
		fTitle.setText( R.string.youtube_search_fail_title );
		fMessage.setText( R.string.youtube_search_fail_message );
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				dialog.dismiss();
				
			}
		});
		
		try {
			
			dialog.show();
		
		} catch (Exception e) {
			
			// 無視
			
		}		
	}
	
	
	/**
	 * Returns null for an id that no task has listed since the last clear.
	 */
	public String getRelUrl(String videoId) {
		
		return relMap.get(videoId);
		
	}
	
	
	public void setRelUrl(String url) {
		
		relUrl = url;
		
	}
	
	
	/**
	 * Must be called before execute, because the background and listing steps read these fields.
	 */
	public void setExternalBoot(String videoId) {
		
		this.videoId = videoId;
		externalBoot = true;
		
	}
	
	
	public void cancelAnimation() {
		
		doAnimation = false;
		
	}
	
	
	public boolean getExecStatus() {
		
		return execStatus;
		
	}
	
	
	public static void relMapClear() {
		
		relMap.clear();
		
	}
	
}
