/*
 * Binds the rows of a gallery cursor into list_detail rows through CommonAdapter helpers, keeping
 * one checkbox flag per cursor row. getView records the position it is binding, so that bindView,
 * reached through the base class, can pass it to CommonAdapter.bindView. Unlike the explorer
 * adapters, this adapter does not remember the ListView, so each check-all, display and font
 * method takes it as an argument.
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

public class GalleryCursorAdapter extends CursorAdapter
{
	private Context context;

	private int currentPosition = -1;
	private int viewCount = 0;
	private boolean[] checked;

	public GalleryCursorAdapter( Context context, Cursor cursor )
	{
		super( context, cursor );
		this.context = context;

		checked = new boolean[cursor.getCount()];

        CommonAdapter.loadPref( context );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
    	View view = null;
    	if( getCursor().isClosed() ){
    		// closed cursor: return a new empty placeholder view, since a list holds a view only once
            view = new View( context );
    	} else {
    		currentPosition = position;
        	view = super.getView( position, convertView, parent );
    	}
        return view;
	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup vg )
	{
		LayoutInflater mInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = mInflater.inflate( R.layout.list_detail, null );

		CommonAdapter.initializeView( view );

		viewCount++;

		return view;
	}

	@Override
	public void bindView( View convertView, Context context, Cursor cursor )
	{
		CommonAdapter.setBindInfo( this, cursor );
		// No ListView is passed here, and currentPosition indexes checked for this row.
		CommonAdapter.bindView( null, convertView, context, currentPosition, checked, checkedChangeListener );
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			int position = Integer.parseInt( buttonView.getTag().toString() );
			// The bounds check covers a tag beyond the array, for example after clearCheck sized
			// it to a cursor with fewer rows.
			if( checked.length > position ){
				checked[position] = isChecked;
			}
		}
	};

	public ArrayList<Object> getCheckedItemIndexes()
    {
    	return CommonAdapter.getCheckedItemIndexes( checked );
    }

    public void clearCheck()
    {
    	// Reallocating clears all flags and sizes them to the cursor's current row count.
    	checked = new boolean[getCursor().getCount()];
    }

	public void setAllCheck( ListView lv )
    {
		int count = getCursor().getCount();
		CommonAdapter.setAllCheck( lv, checked, count );
    }

    public void setAllUnCheck( ListView lv )
    {
    	clearCheck();

    	CommonAdapter.setAllUnCheck( lv );
    }

	public void displayCheckBox( ListView lv )
	{
		CommonAdapter.displayCheckBox( lv );
	}

	public void hideCheckBox( ListView lv )
	{
		CommonAdapter.hideCheckBox( lv );
	}

	public void switchFontSize( ListView lv )
	{
		CommonAdapter.switchFontSize( lv );
	}
}
