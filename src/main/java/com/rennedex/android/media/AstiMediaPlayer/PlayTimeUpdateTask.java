/*
 * On each timer tick, while the service's video is playing, formats the position and length as
 * "current / total". The result is stored in AstiMediaService.duration and the background
 * notification is refreshed.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import java.util.TimerTask;

/**
 * 動画時間更新タスク
 *
 */
class PlayTimeUpdateTask extends TimerTask {

    /** 最初だけ */
    private volatile boolean isFirst = true;

    /**
     * 動画時間更新処理
     */
    @Override
    public void run() {
        // 再生中なら再生時間を更新
        if (AstiMediaService.video != null && true == AstiMediaService.video.isPlaying()) {
            // 再生時間を取得
            int currentPos = AstiMediaService.video.getCurrentPosition();
            int duration = AstiMediaService.video.getDuration();
            // 動画時間を更新
            AstiMediaService.duration = new StringBuffer().append(Utility.stringForTime(currentPos)).append(" / ").append(Utility.stringForTime(duration)).toString();
            // ステータスバー更新
            AstiMediaService.notifyBackground();
        }
        // 最初だけスリープ
        if (isFirst) {
            // Only the first run sleeps 500 ms. A Timer runs its tasks on one thread, so this
            // sleep also delays the ticks that follow it.
            isFirst = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }
}
