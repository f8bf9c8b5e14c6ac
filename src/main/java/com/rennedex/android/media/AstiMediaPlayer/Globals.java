package com.rennedex.android.media.AstiMediaPlayer;

/**
 * グローバル変数
 *
 */
public class Globals {

    /** 共有プリファレンス */
    public static final String SHARED_PREF = "com.rennedex.android.media.AstiMediaPlayer";

    /** 一覧からファイルを選択して戻ってきた */
    public static final int FILELIST_SELECTED_FILE = 0;
    /** ファイル一覧を配列で指定しないモード（０：エクスプローラ） */
    public static final int FILELIST_EXPLORER = 0;
    /** ファイル一覧を配列で指定しないモード（１：ギャラリー） */
    public static final int FILELIST_GALLERY = 1;
    /** ファイル一覧を配列で指定しないモード（２：ブックマーク） */
    public static final int FILELIST_BOOKMARK = 2;
    /** ファイル一覧を配列で指定しないモード（３：履歴） */
    public static final int FILELIST_HISTORY = 3;

    /** 一覧から戻ってきた時の一覧の種類（エクスプローラ、ギャラリー、ブックマーク）を格納変数キー */
    public static final String FILELIST_MODE = "FILELIST_MODE";

    /** バックグラウンドから再生に遷移することを知らせるIntentのアクション文字列 */
    public static final String ACTION_VIDEO_BG_TO_PLAY = "ACTION_VIDEO_BG_TO_PLAY";
    /** 動画再生モードに遷移するIntentのオーダーアクション文字列 */
    public static final String ACTION_VIDEO_PLAY = "ACTION_VIDEO_PLAY";

    /** 連絡先選択インテントリクエスト番号 */
    public static final int REQUEST_PICK_CONTACT = 1;

    /** 終了リザルト */
    public static final int RESULT_CLOSE = 9;

    /** エクスプローラを開きなおす */
    public static final String ACTION_OPEN_EXPLORER = "ACTION_OPEN_EXPLORER";
    /** ギャラリーを開く */
    public static final String ACTION_OPEN_GALLERY = "ACTION_OPEN_GALLERY";

}
