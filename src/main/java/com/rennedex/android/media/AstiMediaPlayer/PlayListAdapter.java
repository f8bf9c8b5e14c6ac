/*
 * Builds rows for the player's playlist from a string array, each row holding a thumbnail, a path
 * label and a loading indicator. Views are inflated once, and their child views are kept in a
 * ViewHolder on the view's tag. ImageCacheTask later fills that same holder type with a thumbnail.
 * Filling a row from its playlist entry is left to CommonAdapter.bindPlayList.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * プレイリストのArrayAdapter
 *
 */
public class PlayListAdapter extends ArrayAdapter<Object> {

    /** コンテキスト */
    private Context context;
    /** プレイリスト情報 */
    private String[] playlist;

    /**
     * Set on each newly inflated row, so a recycled row keeps the listeners it got when it was
     * inflated.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * コンストラクタ
     *
     * @param context
     * @param playlist
     * @param currentpath
     */
    public PlayListAdapter(Context context, String[] playlist, String currentpath, View.OnClickListener clickListener, View.OnLongClickListener longClickListener){
        // The resource passed to the base class goes unused because getView builds every row
        // itself.
        super(context, android.R.id.text1, playlist);
        this.context = context;
        this.playlist = playlist;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = view;

        ViewHolder holder = null;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.playlist_in_player, null);
            // サムネイル
            ImageView playListThumbnail = (ImageView)v.findViewById(R.id.playlist_thumbnail);
            // パス
            TextView playListPath = (TextView)v.findViewById(R.id.playlist_path);
            // サムネイルローディング中
            LinearLayout loading = (LinearLayout)v.findViewById(R.id.loading);

            holder = new ViewHolder();
            holder.playListThumbnail = playListThumbnail;
            // The thumbnail drawable is set as the background once, when the row is created.
            holder.playListThumbnail.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.thumbnail));
            holder.playListPath = playListPath;
            holder.loading = loading;
            v.setTag(holder);

            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);

        } else {
            // A recycled row reuses the holder saved on its tag instead of looking its children up
            // again.
            holder = (ViewHolder)v.getTag();
        }
        // プレイリストを表示
        CommonAdapter.bindPlayList(v, context, playlist[position], position);
        return v;
    }

    /**
     * 表示用の内部クラス
     *
     */
    public static class ViewHolder {
        /** サムネイル */
        ImageView playListThumbnail;
        /** パス */
        TextView playListPath;
        /** サムネイルローディング中 */
        LinearLayout loading;
    }
}
