/*
 * A ScrollView that loads the next page of results when the user scrolls to the bottom. It does
 * this only if the last row of its LinearLayout child is tagged "nextview". The task must first be
 * set with setTask, and it runs only while its getExecStatus returns false.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 動画一覧画面のスクロールビュークラス
 *
 */
public class YouTubeScrollView extends ScrollView {

	// データ取得タスク
	private AsyncGetYouTubePlayListTask task;

	public YouTubeScrollView (Context c) {
		super(c);
	}

	public YouTubeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YouTubeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * スクロールビューのスクロール時に呼ばれます。
	 * 画面の最下部に達した場合は、「次を見る」ボタンをタッチした場合と同じ動作をします。
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		try{
			// Child 0 must be a LinearLayout; otherwise the cast fails and the catch block prints
			// the error.
			LinearLayout layout = (LinearLayout)this.getChildAt(0);
			int contentsHeight = this.getChildAt(0).getHeight();
			int viewHeight = this.getHeight();
			// For content 2000 px tall in an 800 px view, limit is 1200, so scrollY ≥ 1200 means
			// the bottom has been reached.
			int limit = contentsHeight - viewHeight;

			if(getScrollY() >= limit){
				int childCount = layout.getChildCount();
				// A last row without a tag throws on toString and ends up in the catch block.
				View nextView = layout.getChildAt(childCount - 1);
				// 最終行が「次を見る」の場合
				if(nextView.getTag().toString().equals("nextview")){
					// データ取得タスクが実行中でなければ
					if(this.task != null && !this.task.getExecStatus()){
						// 次のデータを取得
						this.task.execute();
					}
				}
			}
		}catch(Exception e){
			// Errors are only printed, so scrolling continues unaffected.
			e.printStackTrace();
		}
	}

	/**
	 * データ取得タスクを設定します。
	 */
	public void setTask(AsyncGetYouTubePlayListTask in){
		this.task = in;
	}
}
