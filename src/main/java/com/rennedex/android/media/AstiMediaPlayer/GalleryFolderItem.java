/*
 * Holds one gallery folder's title, parent path, thumbnail path and item count.
 */
package com.rennedex.android.media.AstiMediaPlayer;

public class GalleryFolderItem
{
	public String title;
	public String thumbnailPath;
	public String path;
	public String subpath;
	public int count;

	public void setPath( String path ){
		this.path = path;
		// For "/sdcard/DCIM", title becomes "DCIM" and subpath becomes "/sdcard"; a path with no
		// slash leaves both unchanged.
		if( path.lastIndexOf( "/" ) >= 0 ){
			this.title = path.substring( path.lastIndexOf( "/" ) + 1 );
			this.subpath = path.substring( 0, path.lastIndexOf( "/" ) );
		}
	}
	public void setThumbnailPath( String thumbnailPath ){
		this.thumbnailPath = thumbnailPath;
	}
	public void setCount( int count ){
		this.count = count;
	}
}
