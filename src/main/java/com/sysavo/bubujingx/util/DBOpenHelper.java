/*
 * Opens the SQLite database and creates the t_read_log and t_bookmarks tables on first use. When
 * the stored version is older, it drops both tables and recreates them.
 */
package com.sysavo.bubujingx.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{

	private static final String DBNAME = "byreaderapk.db";
	/**
	 * Raising this value makes onUpgrade drop both tables, so every saved row is lost.
	 */
	private static final int VERSION = 2;
	
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// filename has no declared type, so SQLite gives that column no type affinity.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_read_log (id integer primary key autoincrement,bookid text,bookname text,filename,bookauther text,bookpath text,inputtime text,readstartpos integer,bookintro text,coverpath text,updatetime text,flag integer,bookcontentlen integer,coveroffset integer,coversize integer,progress text,encoding text,realname text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_bookmarks (id integer primary key autoincrement,bookid text,bookmark text,inputtime text,bookname text,bookauther text,bookmarkposline text,bookpath text,readstartpos integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS t_read_log");
		db.execSQL("DROP TABLE IF EXISTS t_bookmarks");
		onCreate(db);
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}
	
	

}
