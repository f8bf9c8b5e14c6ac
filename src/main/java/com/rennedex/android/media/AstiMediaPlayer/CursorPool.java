/*
 * Keeps open Cursors in a static two-level map keyed by an owner key and a sub key, so each slot
 * holds one live cursor. Registering into an occupied slot closes the cursor it replaces.
 * Releasing a key closes every cursor under it and drops the key. The map is static, so all
 * callers in the process share it.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CursorPool
{
	private static HashMap<String, HashMap<String, Cursor>> cursorPool = new HashMap<String, HashMap<String, Cursor>>();

	public static void managingCursor( String key, String subKey, Cursor cursor )
	{
		if( cursorPool.containsKey( key ) ){
			HashMap<String, Cursor> cursorMap = cursorPool.get( key );
			if( cursorMap.containsKey( subKey ) ){
				Cursor purgeCursor = cursorMap.get( subKey );
				if( purgeCursor != null && !purgeCursor.isClosed() ){
					purgeCursor.close();
        		}
			}
			cursorMap.put( subKey, cursor );
		} else {
			HashMap<String, Cursor> cursorMap = new HashMap<String, Cursor>();
			cursorMap.put( subKey, cursor );
			cursorPool.put( key, cursorMap );
		}
	}

	public static void releaseCursor( String key )
	{
		if( cursorPool.containsKey( key ) ){
			HashMap<String, Cursor> cursorMap = cursorPool.get( key );
			Set<String> subKeySet = cursorMap.keySet();
			Iterator<String> i = subKeySet.iterator();
			while( i.hasNext() ){
				String subKey = i.next();
				Cursor purgeCursor = cursorMap.get( subKey );
				if( purgeCursor != null && !purgeCursor.isClosed() ){
					purgeCursor.close();
        		}
				// Removing through the iterator empties the inner map without a
				// ConcurrentModificationException.
				i.remove();
			}
			cursorPool.remove( key );
		} else {
			return;
		}
	}
}
