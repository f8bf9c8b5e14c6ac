/*
 * Lists tags from a database cursor with an optional checkbox per row, keeping each row's check
 * state in a boolean array indexed by list position. getView reopens the cursor if it has been
 * closed and records the ListView and row position. It then lets the base class call newView and
 * bindView, and bindView reads that position. The bulk check methods use the ListView recorded by
 * the last getView call, which is null before any row is shown.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * タグ画面のCursorAdapter
 */
public class TagCursorAdapter extends CursorAdapter {

    private Cursor cursor;
    // リストビュー
    private ListView lv = null;

    // 現在の行位置
    private int currentPosition = -1;

    /**
     * When false, rows show only the tag and the checkbox is made invisible.
     */
    private boolean appear = true;

    // 選択状態保持用の配列
    private boolean[] checked;

    /**
     * コンストラクタ
     *
     * @param context
     * @param c
     * @param appear
     */
    public TagCursorAdapter(Context context, Cursor c, boolean appear) {
        super(context, c);
        // checked is sized once from this cursor's count. Only clearCheck() and requery()
        // reallocate it.
        this.cursor = c;
        this.appear = appear;

        // 選択状態保持用の配列を初期化
        checked = new boolean[c.getCount()];
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param c
     */
    public TagCursorAdapter(Context context, Cursor c) {
        this(context, c, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // カーソルがクローズされていたら開く
        if (cursor.isClosed()) {
            // requery() hands the new cursor to the adapter, so getCursor(), which clearCheck and
            // setAllCheck use for the count, returns it too.
            requery();
        }

        // ListViewを取得
        lv = (ListView)parent;

        // 現在の行位置を保持
        currentPosition = position;

        // currentPosition must be set before this call, since the base class binds the row here
        // and bindView reads it.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_tag, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // TextViewを取得
        TextView fTag = (TextView)view.findViewById(R.id.tag);

        int ci_tag = cursor.getColumnIndex("tag");

        // カーソルから抜き出してセット
        fTag.setText(cursor.getString(ci_tag));

        if (appear) {
            // CheckBoxを取得
            CheckBox fCheck = (CheckBox)view.findViewById(R.id.check);
            // 現在の行位置を保持
            fCheck.setTag(currentPosition);
            // The tag is set first. The listener, and any callback that setChecked triggers below,
            // then write to this row's index even when the view was recycled from another row.
            fCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = Integer.parseInt(buttonView.getTag().toString());
                    // 選択状態を保持
                    checked[position] = isChecked;
                }
            });

            // Restores the stored state so a recycled box does not carry over the previous row's
            // check.
            fCheck.setChecked(checked[currentPosition]);
        } else {
            CheckBox fCheck = (CheckBox)view.findViewById(R.id.check);
            // INVISIBLE, unlike GONE, keeps the box's space in the row.
            fCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * リストビューを取得
     *
     * @return
     */
    public ListView getListView() {
        return lv;
    }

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
        checked = new boolean[this.getCursor().getCount()];
    }

    /**
     * すべて選択状態にします。
     */
    public void setAllCheck() {
        int count = this.getCursor().getCount();
        CommonAdapter.setAllCheck(lv, checked, count);
    }

    /**
     * すべて非選択状態にします。
     */
    public void setAllUnCheck() {
        clearCheck();
        // The array is reset first, and then the visible boxes are cleared through CommonAdapter.
        CommonAdapter.setAllUnCheck(lv);
    }

    /**
     * タグ一覧のカーソルを開く
     */
    private void requery() {
        String sql = "select _id, tag, status from tag order by tag";

        Cursor newCursor = AstiMediaPlayerList.db.rawQuery(sql, null);
        // カーソルプールで管理させる
        CursorPool.managingCursor("AstiMediaPlayerList", "tag", newCursor);
        // changeCursor closes the previous cursor and makes getCursor return this one. The field
        // is updated as well because getView checks it for closure.
        changeCursor(newCursor);
        cursor = newCursor;
        // Arrays.copyOf keeps existing selections by index and either pads with false or
        // truncates. With 5 stored states and a new count of 3, the first 3 are kept; with a new
        // count of 7, two false entries are added.
        checked = Arrays.copyOf(checked, newCursor.getCount());
    }
}
