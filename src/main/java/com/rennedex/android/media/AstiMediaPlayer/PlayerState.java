/*
 * Holds the player screen's state in public static fields that any class can read and write, with
 * no locking. Each value lasts for the whole process and starts at the default written here. Flags
 * track background playback transitions, audio focus loss, popups and screen lock. Several int
 * fields keep paused playback positions, one for each situation.
 */
package com.rennedex.android.media.AstiMediaPlayer;

/**
 * Player画面の状態を保持用クラス
 *
 */
public class PlayerState {

    /** ロックスクリーン状態フラグ */
    public static boolean screenLock = false;

    /** バックグラウンドモードかのフラグ */
    public static boolean isBackgroundMode = false;
    /** バックグラウンド中かのフラグ */
    public static boolean nowBackground = false;
    /** バックグラウンドを継続するかのフラグ */
    public static boolean continueBackground = false;
    /** バックグラウンド終了のフラグ */
    public static boolean endBackground = false;
    /** バックグラウンドでのエラーのフラグ */
    public static boolean bgError = false;

    /** プレイヤーからバックグラウンドに遷移の時のフラグ */
    public static boolean pl2bg = false;
    /** バックグラウンドからバックグラウンドに遷移の時のフラグ */
    public static boolean bg2bg = false;
    /** バックグラウンドからプレイヤーに遷移の時のフラグ */
    public static boolean bg2pl = false;

    /** オーディオフォーカスを失ったかのフラグ */
    public static boolean lostAudioFocus = false;

    /** ユーザー操作で画面を離れたかのフラグ */
    public static boolean userLeaveHint = false;

    /** 長押しされたことを表すフラグ */
    public static boolean isLongPressForPopup = false;
    /** ポップアップ表示が必要かのフラグ */
    public static boolean doPopup = false;
    /** 画面の向き（横：true、縦：false） */
    public static boolean horizontal = false;
    /** ポップアップ表示位置 */
    public static int popupPointX = 0;
    /**
     * Paired with popupPointX, and both start at 0.
     */
    public static int popupPointY = 0;

    public static boolean nowService = false;

    /** 明るさ */
    public static float brightness = 100;

    /** ポーズ時の再生位置（動画再生モード時用） */
    public static int currentPosition = 0;
    /** ポーズ時の再生位置（バックグラウンドモード時用） */
    public static int currentPositionForBG = 0;
    /** ポーズ時の再生位置（バックグラウンドからプレイヤーへの遷移時用） */
    public static int currentPositionForBG2P = 0;
    /**
     * Kept apart from the other saved positions, so writing one of them leaves this one unchanged.
     */
    public static int currentPositionForPowerOffKey = 0;
    /** ポーズ時の再生位置（バックグラウンドモードで停止時用） */
    public static int currentPositionForBackgroundAndPause = 0;

    /** 同期用 */
    public static boolean wait = false;

    /** ホームキーを押したかのフラグ */
    public static boolean pushHomeKey = false;

    /** 終了のフラグ */
    public static boolean isFinish = false;
    /** スキップ準備のフラグ */
    public static boolean prepareSkip = false;
}
