/*
 * Runs a background loop that drains thumbnail requests from CommonAdapter's shared queue and
 * builds a small video thumbnail for each file. Each thumbnail is stored with
 * CommonAdapter.setImageCache. When the request carries a row holder that still shows that file,
 * the bitmap is published so the UI thread can put it in the row. Idle polling backs off from 3 ms
 * to 50 ms waits after a run of empty polls and returns to 3 ms as soon as a request arrives.
 * suspend and restart toggle a volatile flag that pauses polling without ending the task.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 動画キャッシュ作成タスク
 *
 */
public class ImageCacheTask extends AsyncTask<Void, Object, Boolean> {

    /** パスの区切り文字 */
    private static final String SLASH = "/";

    /** スリープ時間（短） */
    private static long SLEEP_SHORT = 3;
    /** スリープ時間（長） */
    private static long SLEEP_LONG = 50;

    /** ストップ判定 */
    private volatile boolean wait = false;

    /** スリープ時間（初期値はスリープ時間（短）） */
    private long sleepTime = SLEEP_SHORT;
    /** スリープを切り替えるカウント */
    private long sleepSwitchCount = 0;

    /**
     * ストップ処理
     *
     */
    public void suspend() {
        // Takes effect at the next loop pass; a request already being processed is finished first.
        wait = true;
    }

    /**
     * ストップ処理を解除
     *
     */
    public void restart() {
        wait = false;
    }

    /**
     * 初期処理<br>
     *
     * タスクの実行前処理
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 動画キャッシュの更新<br>
     *
     * バックグランドスレッドで実行されるメソッド<br>
     * スレッドの処理はここで実行される
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        // The loop ends once the task is cancelled (cancel(true) also cuts a sleep short).
        // suspend() only pauses the loop.
        while (!isCancelled()) {

            // After more than 100 empty polls in a row the wait grows. On the pass after the 101st
            // empty poll, each idle wait becomes 50 ms instead of 3 ms.
            if (sleepSwitchCount > 100) {
                sleepTime = SLEEP_LONG;
            }
            // While suspended, the queue is left untouched and the loop sleeps SLEEP_LONG on each
            // pass.
            if(wait) {
                try {
                    Thread.sleep(SLEEP_LONG);
                } catch (Exception e) {
                }
                continue;
            }

            ConcurrentLinkedQueue<ImageCache> queue = CommonAdapter.getQueue();
            if (queue == null || queue.isEmpty()) {
                // The count is capped at 1000 so it stops growing during long idle periods.
                if ( sleepSwitchCount < 1000 ) {
                    sleepSwitchCount = sleepSwitchCount + 1;
                }
                try {
                    Thread.sleep(sleepTime);
                }
                catch(Exception e){
                }
                continue;
            }
            ImageCache cache = queue.poll();

            String shownPath = null;
            Object[] objects = new Object[2];

            // A null from poll means the queue emptied between the isEmpty check and here, and it
            // is handled like an empty queue.
            if (cache == null) {
                if ( sleepSwitchCount < 1000 ) {
                    sleepSwitchCount = sleepSwitchCount + 1;
                }
                try {
                    Thread.sleep(sleepTime);
                }
                catch(Exception e){
                }

                continue;

            } else {
                sleepTime = SLEEP_SHORT;
                sleepSwitchCount = 0;
            }

            String filePath = cache.getFilePath();

            try {
                File file = new File(filePath);
                // Requests whose path is neither an existing file nor a directory are dropped. A
                // null path makes new File throw, and the catch drops that request too.
                if(file == null || !(file.isFile() || file.isDirectory())) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            // 動画のサムネイル（MINI_KIND）を取得して縮小する
            Bitmap tempImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            // The MINI_KIND frame is reduced to a 100 by 75 thumbnail before it is cached and
            // shown.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempImage, 100, 75);
            if (tempImage != null) {
                try {
                    tempImage.recycle();
                } catch(Exception e) {
                }
            }

            if (cache.getViewHolder() != null) {
                CommonAdapter.ViewHolder holder = cache.getViewHolder();
                CommonAdapter.setImageCache(filePath, bitmap);
                objects[0] = bitmap;
                objects[1] = holder;
                // shownPath is the path the row shows right now. Holders are reused by recycled rows,
                // so a row rebound to another file will not match filePath.
                shownPath = holder.fFilePath.getText() + SLASH + holder.fFileName.getText();

            } else if (cache.getViewHolderByPlayer() != null) {
                PlayListAdapter.ViewHolder holder = cache.getViewHolderByPlayer();
                CommonAdapter.setImageCache(filePath, bitmap);
                objects[0] = bitmap;
                objects[1] = holder;
                // The playlist row text is read as an index, a colon and a path. Cutting through
                // the first colon leaves the path, so "2:/movies/a.mp4" compares as
                // "/movies/a.mp4".
                shownPath = holder.playListPath.getText().toString();

                // 要素番号を除去
                int index = shownPath.indexOf(":");
                if (index >= 0) {
                    shownPath = shownPath.substring(index + 1);
                }

            } else {
                // 表示先がない場合はキャッシュのみ作成
                CommonAdapter.setImageCache(filePath, bitmap);
            }

            // When no holder is set, shownPath stays null and nothing is published. A mismatch means
            // the row now shows another file, so its icon is left alone.
            if (filePath.equals(shownPath)) {
                // 表示処理へ
                this.publishProgress(objects);
            }
        } // end of while
        // This is reached only once the task is cancelled, so AsyncTask calls onCancelled rather
        // than onPostExecute.
        return false;
    }

    /**
     * 動画キャッシュの表示<br>
     *
     * UIスレッドで実行される<br>
     * 動画を表示する
     */
    @Override
    protected void onProgressUpdate(Object... object){
        // Runs on the UI thread with the bitmap and holder from publishProgress. The holder's type
        // decides which image view gets the thumbnail and which loading indicator is hidden.
        Bitmap bitmap = (Bitmap)object[0];
        if (object[1] instanceof CommonAdapter.ViewHolder) {
            CommonAdapter.ViewHolder holder = (CommonAdapter.ViewHolder)object[1];
            holder.fIcon.setImageBitmap(bitmap);
            holder.fIcon.setVisibility(View.VISIBLE);
            holder.fLoading.setVisibility(View.GONE);
        } else if (object[1] instanceof PlayListAdapter.ViewHolder) {
            PlayListAdapter.ViewHolder holder = (PlayListAdapter.ViewHolder)object[1];
            holder.playListThumbnail.setImageBitmap(bitmap);
            holder.playListThumbnail.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
        }
    }

    /**
     * タスク終了後の処理
     */
    @Override
    protected void onPostExecute(Boolean success){
    }
}
