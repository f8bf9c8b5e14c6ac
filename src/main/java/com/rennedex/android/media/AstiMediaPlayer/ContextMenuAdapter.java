/*
 * Renders a list of menu labels as rows in one of two layouts. With no download list, each row
 * uses contextmenu_item, and its icon is picked by comparing the label with a fixed set of string
 * resources. With a download list, rows use contextmenu_youtube_item and cache their child views
 * in a ViewHolder tag, and download rows read their item from dlList at an offset of two. Row text
 * always comes from list, so the caller must keep list and dlList aligned. Any exception while
 * building a row is printed, and the view is returned as it stood.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContextMenuAdapter extends ArrayAdapter<String>
{
	/**
	 * Labels shown one per row; getCount and getItem read it and report 0 and null when it is
	 * null.
	 */
	ArrayList<String> list;
	LayoutInflater mInflater;
	/**
	 * Set only by the three-argument constructor; when non-null, getView switches to the download
	 * layout and looks up download rows here.
	 */
	ArrayList<YouTubeDownloadList.YouTubeDownloadItem> dlList;

	/**
	 * Newline plus tab placed between the fields written to the hidden dummy view; whoever splits
	 * that text must use the same separator.
	 */
	private static final String FIELD_SEPARATOR = "\n\t";

	public ContextMenuAdapter( Context context, ArrayList<String> list )
	{
		// getView here inflates its own layouts, so the base class's row resource is not used for
		// these rows.
		super( context, android.R.id.text1, list );
		this.list = list;
		mInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public ContextMenuAdapter( Context context, ArrayList<String> list, ArrayList<YouTubeDownloadList.YouTubeDownloadItem> dlList )
	{
		// Delegating first sets list and the inflater, so both layouts work from the same label
		// list.
		this( context, list );
		this.dlList = dlList;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem( int position )
	{
		return list == null ? null : list.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView;
		try{
			// A position beyond list throws here and ends in the catch below.
			String value = list.get( position );
			if( dlList == null ){
				// The plain layout keeps no holder, so the child views are looked up on each bind,
				// and a recycled view is expected to be a contextmenu_item row.
				if( view == null ){
					view = mInflater.inflate( R.layout.contextmenu_item, null );
				}
				ImageView fContextIcon = ( ImageView )view.findViewById( R.id.context_icon );
				TextView fContextItem = ( TextView )view.findViewById( R.id.context_item );
				// Labels are compared with the current locale's strings, so only an exact match
				// sets an icon, and an unmatched label keeps whatever icon a recycled view last
				// showed.
				if( value.equals( parent.getResources().getString( R.string.context_play ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_play ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_play_resume ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_play_resume ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_play_another ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_play_another ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_bookmark_add ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_bookmark_add ) );
				} else if( value.equals( parent.getResources().getString( R.string.file_delete ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_file_delete ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_file_rename ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_file_rename ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_folder_delete ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_folder_delete ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_folder_rename ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_folder_rename ) );
				} else if( value.equals( parent.getResources().getString( R.string.media_info ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_mediainfo ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_bookmark_delete ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_bookmark_del ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_history_delete ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_history_del ) );
				} else if( value.equals( parent.getResources().getString( R.string.context_share ) ) ){
					fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_share ) );
				}
				fContextItem.setText( value );
			} else {
				ViewHolder holder;
				// The children are looked up once and cached in a ViewHolder tag, so a recycled
				// view skips the findViewById calls.
				if( view == null ){
					view = mInflater.inflate( R.layout.contextmenu_youtube_item, null );
					ImageView fContextIcon = ( ImageView )view.findViewById( R.id.context_icon );
					TextView fContextItem = ( TextView )view.findViewById( R.id.context_item );
					TextView fContextItemSub = ( TextView )view.findViewById( R.id.context_item_sub );
					TextView dummy = ( TextView )view.findViewById( R.id.dummy );

					holder = new ViewHolder();
					holder.fContextIcon = fContextIcon;
					holder.fContextItem = fContextItem;
					holder.fContextItemSub = fContextItemSub;
					holder.dummy = dummy;
					view.setTag( holder );
				} else {
					holder = ( ViewHolder )view.getTag();
				}

				synchronized( view ){
					// The play and share rows clear and hide the subtitle, so a recycled download
					// row leaves no stale text behind.
					if( value.equals( parent.getResources().getString( R.string.context_youtube_play ) ) ){
						holder.fContextItem.setText( value );
						holder.fContextItemSub.setText( "" );
						holder.fContextItemSub.setVisibility( View.GONE );
						holder.fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_youtube ) );
					} else if( value.equals( parent.getResources().getString( R.string.context_share ) ) ){
						holder.fContextItem.setText( parent.getResources().getString( R.string.context_share ) );
						holder.fContextItemSub.setText( "" );
						holder.fContextItemSub.setVisibility( View.GONE );
						holder.fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_share ) );
					} else if( value.equals( parent.getResources().getString( R.string.context_youtube_download ) ) ){
						// download entries follow the first two menu rows
						int dlPosition = position - 2;
						// For example, position 4 reads dlList element 2; if list holds more
						// download labels than dlList has items, this throws and the catch below
						// handles it.
						YouTubeDownloadList.YouTubeDownloadItem item = dlList.get( dlPosition );
						holder.fContextItem.setText( value );
						holder.fContextItemSub.setVisibility( View.VISIBLE );
						holder.fContextItemSub.setText( item.getListDispName() );

						String extension = item.getExtension();
						// Any extension other than .flv, including an unknown one, gets the mp4
						// icon.
						if( extension.equals( ".mp4" ) ){
							holder.fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_youtube_dl_mp4 ) );
						} else if( extension.equals( ".flv" ) ){
							holder.fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_youtube_dl_flv ) );
						} else {
							holder.fContextIcon.setBackgroundDrawable( parent.getResources().getDrawable( R.drawable.ic_menu_youtube_dl_mp4 ) );
						}
						// hidden view keeps file name, extension and URL of the download
						StringBuilder builder = new StringBuilder();
						// File name "clip" with ".mp4" gives "clip\n\t.mp4\n\t" followed by the
						// URL, so the three fields can be split on FIELD_SEPARATOR.
						builder
							.append( item.getFileName() ).append( FIELD_SEPARATOR )
							.append( item.getExtension() ).append( FIELD_SEPARATOR )
							.append( item.getDownloadUrl() );
						holder.dummy.setText( builder.toString() );
					}
				}
			}
		} catch( Exception e ){
			// The error is only printed, and the caller still receives view.
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Cached child views of a download-layout row, stored as that row's tag.
	 */
	static class ViewHolder
	{
		ImageView fContextIcon;
		TextView fContextItem;
		TextView fContextItemSub;
		TextView dummy;
	}
}
