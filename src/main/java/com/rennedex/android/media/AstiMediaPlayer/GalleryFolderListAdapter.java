/*
 * Supplies folder rows for a ListView from a fixed list of GalleryFolderItem objects. It inflates
 * the list_detail layout only when no recycled row is given. Shared display settings are loaded
 * once at construction. Each row is drawn by handing its item, then the view and position, to
 * CommonAdapter in that order.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Gallery再生モード時のフォルダ一覧のAdapter
 *
 */
public class GalleryFolderListAdapter extends ArrayAdapter<GalleryFolderItem> {

    /** コンテキスト */
    private Context context;
    /** フォルダ一覧 */
    private List<GalleryFolderItem> itemList = null;
    /** リストビュー */
    private ListView lv = null;

    /**
     * コンストラクタ
     *
     * @param context
     * @param itemList
     */
    public GalleryFolderListAdapter(Context context, List<GalleryFolderItem> itemList) {
        super(context, android.R.id.text1, itemList);
        this.context = context;
        this.itemList = itemList;
        // 設定を読み込む
        CommonAdapter.loadPref(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // lv is taken from parent only when a new row is inflated, so getListView returns null
        // until the first row has been created.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_detail, null);
            // Viewを初期化
            CommonAdapter.initializeView(view);
            // リストビューを保持
            lv = (ListView)parent;
        }
        // The row view's monitor is held across setBindInfo and bindView so the two calls run as a
        // pair for this view.
        synchronized (view) {
            // フォルダアイテムを取得
            GalleryFolderItem item = itemList.get(position);
            // 表示設定
            CommonAdapter.setBindInfo(item);
            // 表示
            CommonAdapter.bindView(lv, view, context, position);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * リストビューを取得
     *
     * @return
     */
    public ListView getListView() {
        return lv;
    }
}
