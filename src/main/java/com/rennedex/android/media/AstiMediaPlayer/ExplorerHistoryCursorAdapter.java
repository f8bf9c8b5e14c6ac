/*
 * Lists the rows of the explorer history cursor, showing each row's path column. When appear is
 * true, each row also shows a checkbox whose state is kept in a boolean array indexed by list
 * position. getView records the parent list and the position being bound, so that bindView, which
 * the base class calls from getView, can tag the checkbox and read its state. If the cursor has
 * been closed, getView first runs a new history query, swaps it in and resizes the check array to
 * the new row count.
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

public class ExplorerHistoryCursorAdapter extends CursorAdapter
{
	private Context context;
	private Cursor cursor;
	private ListView lv = null;

	/**
	 * Position of the row getView is binding; it is meaningful only during a bindView call reached
	 * from getView.
	 */
	private int currentPosition = -1;
	private boolean appear = true;
	/**
	 * One flag per cursor row, sized at construction and resized by clearCheck and requery.
	 */
	private boolean[] checked;

	public ExplorerHistoryCursorAdapter( Context context, Cursor cursor, boolean appear )
	{
		super( context, cursor );

		this.context = context;

		this.cursor = cursor;
		this.appear = appear;
		checked = new boolean[cursor.getCount()];
	}

	public ExplorerHistoryCursorAdapter( Context context, Cursor cursor )
	{
		this( context, cursor, true );
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
    	// A closed cursor is replaced by a fresh query, which the adapter then reads its rows from.
    	if( cursor.isClosed() ){
    		requery();
    	}

    	lv = ( ListView )parent;
    	currentPosition = position;

    	return super.getView( position, convertView, parent );
	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup vg )
	{
		LayoutInflater mInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		return mInflater.inflate( R.layout.list_history, null );
	}

	@Override
	public void bindView( View view, Context context, Cursor cursor )
	{
		TextView fKeyword = ( TextView )view.findViewById( R.id.keyword );
		int ci_path = cursor.getColumnIndex( "path" );

		fKeyword.setText( cursor.getString( ci_path ) );

		if( appear ){
			CheckBox fCheck = ( CheckBox )view.findViewById( R.id.check );
			// The tag carries the row position, so the shared listener knows which flag to set.
			fCheck.setTag( currentPosition );
			// setChecked below fires this listener, which reads the tag just set and writes back
			// the same value, so restoring a recycled box leaves other rows' flags untouched.
			fCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
	    	{
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					int position = Integer.parseInt( buttonView.getTag().toString() );
					checked[position] = isChecked;
				}
	    	});
			fCheck.setChecked( checked[currentPosition] );
		} else {
			CheckBox fCheck = ( CheckBox )view.findViewById( R.id.check );
			// INVISIBLE keeps the checkbox's space, so rows line up the same in both modes.
			fCheck.setVisibility( View.INVISIBLE );
		}
	}

	public ListView getListView()
	{
		return lv;
	}

	public ArrayList<Object> getCheckedItemIndexes()
    {
        return CommonAdapter.getCheckedItemIndexes( checked );
    }

    public void clearCheck()
    {
    	// Reallocating both clears the flags and sizes them to the current cursor.
    	checked = new boolean[getCursor().getCount()];
    }

	public void setAllCheck()
    {
		int count = getCursor().getCount();
		CommonAdapter.setAllCheck( lv, checked, count );
    }

    public void setAllUnCheck()
    {
    	clearCheck();

    	CommonAdapter.setAllUnCheck( lv );
    }

    private void requery()
    {
    	Cursor cursor = AstiMediaPlayerList.sqlQueryExplorerHistory( context );

    	// The context may be the application's, so the new cursor is not handed to an activity;
    	// changeCursor gives it to the adapter's getView and closes it on the next requery.
    	changeCursor( cursor );
    	this.cursor = cursor;
    	// copyOf keeps flags by position and pads new rows with false; for example, 5 flags and a
    	// 7-row cursor keep the first 5 and add 2 unchecked.
    	checked = Arrays.copyOf( checked, cursor.getCount() );
    }
}
