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

/**
 * Lists youtube_history keywords with check boxes. checked holds one flag per list position,
 * sized from the cursor count.
 */
public class YouTubeHistoryCursorAdapter extends CursorAdapter {

    private Context context;
    private Cursor cursor;
    private ListView lv = null;

    private int currentPosition = -1;
    private boolean[] checked;

    public YouTubeHistoryCursorAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
        this.cursor = c;
        checked = new boolean[c.getCount()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (cursor.isClosed()) {
            requery();
        }
        lv = (ListView)parent;
        // bindView reads the position to tag and restore the check box.
        currentPosition = position;

        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_youtubehistory, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView fKeyword = (TextView)view.findViewById(R.id.keyword);
        fKeyword.setText(cursor.getString(cursor.getColumnIndex("keyword")));

        CheckBox fCheck = (CheckBox)view.findViewById(R.id.check);
        fCheck.setTag(currentPosition);
        fCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = Integer.parseInt(buttonView.getTag().toString());
                checked[position] = isChecked;
            }
        });
        fCheck.setChecked(checked[currentPosition]);
    }

    public ArrayList<Object> getCheckedItemIndexes() {
        return CommonAdapter.getCheckedItemIndexes(checked);
    }

    public void clearCheck() {
        checked = new boolean[this.getCursor().getCount()];
    }

    public void setAllCheck() {
        int count = this.getCursor().getCount();
        CommonAdapter.setAllCheck(lv, checked, count);
    }

    public void setAllUnCheck() {
        clearCheck();
        CommonAdapter.setAllUnCheck(lv);
    }

    private void requery() {
        // The context may be the application's, so the new cursor is not handed to an activity;
        // changeCursor gives it to the adapter's getView and closes it on the next requery.
        changeCursor(AstiMediaPlayerList.sqlQueryYouTubeHistory(context));
        cursor = getCursor();
    }
}
