/*
 * Shows history rows from a database cursor, binding each one through CommonAdapter and keeping
 * each row's check state in a boolean array indexed by list position. getView records the position
 * before the base class calls newView and bindView. bindView has no position of its own, so it
 * passes currentPosition on. The array is sized from the cursor at construction and rebuilt by
 * clearCheck. The ListView methods hand the caller's list to CommonAdapter for bulk check,
 * visibility and font changes.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 履歴一覧のCursorAdapter
 *
 */
public class HistoryCursorAdapter extends CursorAdapter {

    /** コンテキスト */
    private Context context;
    /** 現在位置 */
    private int currentPosition = -1;

    /** 選択状態保持用の配列 */
    private boolean[] checked;

    /** 生成したViewの数 */
    private int viewCount = 0;

    /**
     * コンストラクタ
     *
     * @param context
     * @param cursor
     */
    public HistoryCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        // 選択状態保持用の配列を初期化
        checked = new boolean[cursor.getCount()];
        // 設定をロード
        CommonAdapter.loadPref(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // A closed cursor cannot be read, so a bare View stands in for the row instead of calling
        // into the base class.
        if (getCursor().isClosed()) {
            // ダミー画面を返す
            // A new placeholder for each row, since a list holds a view only once, built with
            // this adapter's context.
            v = new View(context);

        } else {
            // 現在の位置を保持
            currentPosition = position;
            v = super.getView(position, convertView, parent);
        }
        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_detail, null);
        // Viewを初期化
        CommonAdapter.initializeView(view);
        // viewCount counts inflated rows, and bindView uses it to tell when only one row view
        // exists.
        viewCount = viewCount + 1;
        return view;
    }

    /**
     * While exactly one view has been made, only the row at cursor position 0 is bound. At
     * position 3, the test 1 >= 4 is false and the view is left as it is. Once a second view
     * exists, every row is bound.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Viewが1つしか生成されていない間は先頭行のみバインドする
        if (viewCount != 1 || 1 >= (cursor.getPosition() + 1)) {
            // 表示設定
            CommonAdapter.setBindInfo(this, cursor);
            // 表示
            CommonAdapter.bindView(null, view, context, currentPosition, checked, checkedChangeListener);
        }
    }

    /** CheckBoxクリック時処理リスナ */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag on the box is read back as the row index into checked.
            int position = Integer.parseInt(buttonView.getTag().toString());
            // 選択状態を保持
            checked[position] = isChecked;
        }
    };

    /**
     * 選択項目のインデックスを取得します
     *
     * @return ArrayList
     */
    public ArrayList<Object> getCheckedItemIndexes() {
        return CommonAdapter.getCheckedItemIndexes(checked);
    }

    /**
     * 選択状態をクリアします
     */
    public void clearCheck() {
        // A fresh array has every entry false and matches the current cursor count.
        checked = new boolean[this.getCursor().getCount()];
    }

    /**
     * すべて選択状態にします。
     */
    public void setAllCheck(ListView lv) {
        int count = this.getCursor().getCount();
        CommonAdapter.setAllCheck(lv, checked, count);
    }

    /**
     * すべて非選択状態にします。
     */
    public void setAllUnCheck(ListView lv) {
        clearCheck();
        CommonAdapter.setAllUnCheck(lv);
    }

    /**
     * チェクボックスを表示します。
     */
    public void displayCheckBox(ListView lv) {
        CommonAdapter.displayCheckBox(lv);
    }

    /**
     * チェクボックスを非表示にします。
     */
    public void hideCheckBox(ListView lv) {
        CommonAdapter.hideCheckBox(lv);
    }

    /**
     * フォントサイズを切り替えます。
     */
    public void switchFontSize(ListView lv) {
        CommonAdapter.switchFontSize(lv);
    }
}
