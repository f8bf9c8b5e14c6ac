/*
 * Creates and upgrades the app's SQLite database of six tables: play history, bookmarks, tags, and
 * three keyword or path histories. A fresh install runs onCreate, which builds all six at schema
 * version 3. An older file is brought forward by onUpgrade, which adds only the tables missing
 * from its version. Each table puts a unique constraint on its text key, so inserting a duplicate
 * fails.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
	static final String name = "mediaplayer.db";
    static final SQLiteDatabase.CursorFactory factory = null;
    /**
     * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
     * open.
     */
    static final int version = 3;

	public DBOpenHelper( Context context )
	{
		super( context, DBOpenHelper.name, DBOpenHelper.factory, DBOpenHelper.version );
	}

    @Override
    public void onCreate( SQLiteDatabase db )
    {
    	// One try covers all six statements, so a failure skips the rest and is only printed; the
    	// helper still treats the database as created.
    	try {
	        String SQL = "CREATE TABLE history ";
	        SQL += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL += " path TEXT unique, ";
	        SQL += " playtime TEXT, ";
	        SQL += " timestamp TEXT);";
	        db.execSQL( SQL );
	        
	        String SQL2 = "CREATE TABLE bookmark ";
	        SQL2 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL2 += " tag TEXT, ";
	        SQL2 += " path TEXT, ";
	        SQL2 += " playtime TEXT, ";
	        // A path may be bookmarked under several tags, but each tag and path pair only once.
	        SQL2 += " UNIQUE(tag, path));";
	        db.execSQL( SQL2 );
	
	        String SQL1 = "CREATE TABLE tag ";
	        SQL1 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL1 += " tag TEXT, ";
	        SQL1 += " status INTEGER, ";
	        SQL1 += " timestamp TEXT, ";
	        SQL1 += " UNIQUE(tag));";
	        db.execSQL( SQL1 );
	        
	        String SQL3 = "CREATE TABLE youtube_history ";
	        SQL3 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL3 += " keyword TEXT unique, ";
	        SQL3 += " timestamp TEXT);";
	        db.execSQL( SQL3 );
	        
	        String SQL4 = "CREATE TABLE explorer_history ";
	        SQL4 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL4 += " path TEXT unique, ";
	        SQL4 += " timestamp TEXT);";
	        db.execSQL( SQL4 );
	
	        String SQL5 = "CREATE TABLE gallery_history ";
	        SQL5 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	        SQL5 += " keyword TEXT unique, ";
	        SQL5 += " timestamp TEXT);";
	        db.execSQL( SQL5 );
    	} catch( Exception e ){
	        e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
		String SQL = "";
		// For example, a version 1 database runs case 1 and then falls into case 2, gaining
		// youtube_history, explorer_history and gallery_history; a version 2 database gets only
		// the last two.
		switch( oldVersion ){
			case 1:
				try {
		            SQL = "CREATE TABLE youtube_history ";
		            SQL += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		            SQL += " keyword TEXT unique, ";
		            SQL += " timestamp TEXT);";
		            db.execSQL( SQL );
				} catch( Exception e ){
			        e.printStackTrace();
			        // Returning skips the later steps, and the helper still records the new
			        // version because no exception escapes.
			        return;
				}
				// fall through: version 1 also needs the version 2 tables
			case 2:
		    	try {
			        String SQL4 = "CREATE TABLE explorer_history ";
			        SQL4 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
			        SQL4 += " path TEXT unique, ";
			        SQL4 += " timestamp TEXT);";
			        String SQL5 = "CREATE TABLE gallery_history ";
			        SQL5 += " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
			        SQL5 += " keyword TEXT unique, ";
			        SQL5 += " timestamp TEXT);";
			        db.execSQL( SQL4 );
			        db.execSQL( SQL5 );
		    	} catch( Exception e ){
			        e.printStackTrace();
			        return;
		        }
				default:
					break;
		}
    }
}
