package com.rennedex.android.media.AstiMediaPlayer;

/**
 * 動画キャッシュ作成要求を保持するクラス
 *
 */
public class ImageCache {

    /** ファイルパス */
    String filePath;
    /** ファイルに対する表示情報 */
    CommonAdapter.ViewHolder holder;
    /** プレイリスト情報 */
    PlayListAdapter.ViewHolder holderByPlayer;

    /**
     * コンストラクタ<br>
     *
     * @param _filePath ファイルパス
     */
    public ImageCache(String _filePath) {
        // Both holders stay null, so ImageCacheTask only stores the thumbnail in the cache and
        // displays nothing.
        this.filePath = _filePath;
    }

    /**
     * コンストラクタ<br>
     *
     * @param _filePath ファイルパス
     * @param _holder ファイルに対する表示情報
     */
    public ImageCache(String _filePath, CommonAdapter.ViewHolder _holder) {
        // Only one holder is ever set by a constructor, and ImageCacheTask checks holder first.
        this.filePath = _filePath;
        this.holder = _holder;
    }

    /**
     * コンストラクタ<br>
     *
     * @param _filePath ファイルパス
     * @param _holderByPlayer プレイリスト情報
     */
    public ImageCache(String _filePath, PlayListAdapter.ViewHolder _holderByPlayer) {
        this.filePath = _filePath;
        this.holderByPlayer = _holderByPlayer;
    }

    /**
     * ファイルパスを取得するメソッド
     *
     * @return filePath パス
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * ギャラリー表示にて使用するCacheを取得するメソッド
     *
     * @return holder ViewHolder
     */
    public CommonAdapter.ViewHolder getViewHolder() {
        return holder;
    }

    /**
     * プレイリスト表示にて使用するCacheを取得するメソッド
     *
     * @return holderByPlayer プレイリスト情報
     */
    public PlayListAdapter.ViewHolder getViewHolderByPlayer() {
        return holderByPlayer;
    }
}
