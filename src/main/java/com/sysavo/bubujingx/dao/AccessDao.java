/*
 * Reads and writes the reading-log and bookmark tables in a local SQLite database through one
 * helper. Each method opens its own database, runs one query or statement, and closes the cursor
 * and database before returning, so no connection is held between calls. Query results come back
 * as lists of Message objects whose data Bundle holds one row's columns under their column names.
 * Writes run in a transaction ended in a finally block, so a statement that throws is rolled back.
 */
package com.sysavo.bubujingx.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.sysavo.bubujingx.util.DBOpenHelper;
import com.sysavo.bubujingx.util.IData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessDao implements IData {
	public DBOpenHelper openHelper;
	public AccessDao(Context context) {
		this.openHelper=new DBOpenHelper(context);
	}
	
	//根据bookpath获取t_read_log信息
	public List<Message> getReadLogByPath(String path){
		SQLiteDatabase sqliteDatabase=openHelper.getReadableDatabase();
		List<Message> msglist=new ArrayList<Message>();
		Cursor cursor=sqliteDatabase.rawQuery("select readstartpos,encoding,realname,progress from t_read_log where bookpath=?",
				new String[] {path});
		// Each matching row becomes one Message, and an unknown path gives an empty list.
		while (cursor.moveToNext())
		{
			Message msg=new Message();
			msg.getData().putInt("readstartpos", cursor.getInt(0));
			msg.getData().putString("encoding", cursor.getString(1));
			msg.getData().putString("realname", cursor.getString(2));
			msg.getData().putString("progress", cursor.getString(3));
			msglist.add(msg);
		}
		cursor.close();
		sqliteDatabase.close();
		return msglist;
	}

	/**
	 * Builds an UPDATE on the row with the given bookpath that always sets updatetime to ctime and
	 * adds one column per recognized map key, ignoring other keys. A map with progress=50% and
	 * flag=1 yields set updatetime=?,progress=?,flag=1 where bookpath=?, with columns in map
	 * iteration order.
	 */
	public void updateReadLog(String ctime, String bookpath, Map<String, String> map) {
		SQLiteDatabase db=openHelper.getWritableDatabase();
		db.beginTransaction();
		String sql="update t_read_log set updatetime=?";
		List<Object> args=new ArrayList<Object>();
		args.add(ctime);
		try
		{
			//根据参数动态生成更新的sql语句
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry<String, String> entry = iter.next(); 
				// Numeric fields go through Integer.valueOf and are written into the SQL text. A
				// non-numeric value throws NumberFormatException, the catch below swallows it, and
				// the transaction rolls back with nothing changed.
				if("readstartpos".equals(entry.getKey())){sql+=","+"readstartpos="+Integer.valueOf(entry.getValue()) ;}
				// newbookpath rewrites the bookpath column, while the where clause still matches
				// the old bookpath argument.
				if("newbookpath".equals(entry.getKey())){sql+=","+"bookpath=?";args.add(entry.getValue());}
				if("bookname".equals(entry.getKey())){sql+=","+"bookname=?";args.add(entry.getValue());}
				if("bookintro".equals(entry.getKey())){sql+=","+"bookintro=?";args.add(entry.getValue());}
				if("coverpath".equals(entry.getKey())){sql+=","+"coverpath=?";args.add(entry.getValue());}
				if("bookauther".equals(entry.getKey())){sql+=","+"bookauther=?";args.add(entry.getValue());}
				if("flag".equals(entry.getKey())){sql+=","+"flag="+Integer.valueOf(entry.getValue())+"";}
				if("bookcontentlen".equals(entry.getKey())){sql+=","+"bookcontentlen="+Integer.valueOf(entry.getValue())+"";}
				if("progress".equals(entry.getKey())){sql+=","+"progress=?";args.add(entry.getValue());}
				if("encoding".equals(entry.getKey())){sql+=","+"encoding=?";args.add(entry.getValue());}
			}
			sql+=" where bookpath=?";
			// The bookpath argument is added last so it binds to the final placeholder, in the
			// where clause.
			args.add(bookpath);
			db.execSQL(sql,args.toArray());
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Ending without setTransactionSuccessful rolls the update back.
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 获取数据库中书签列表信息
	 */
	public List<Message> getMarksList(String bookpath){
		SQLiteDatabase sqliteDatabase=openHelper.getReadableDatabase();
		List<Message> msglist=new ArrayList<Message>();
		// Bookmarks come back with the highest id first.
		Cursor cursor=sqliteDatabase.rawQuery("select bookid,bookmark,inputtime,bookname,bookauther,bookmarkposline,bookpath,readstartpos,id from t_bookmarks where bookpath=? order by id desc",
				new String[] {bookpath});
		while(cursor.moveToNext())
		{
			Message msg=new Message();
			msg.getData().putString("bookid", cursor.getString(0));
			msg.getData().putString("bookmark", cursor.getString(1));
			msg.getData().putString("inputtime", cursor.getString(2));
			msg.getData().putString("bookname", cursor.getString(3));
			msg.getData().putString("bookauther", cursor.getString(4));
			msg.getData().putString("bookmarkposline", cursor.getString(5));
			msg.getData().putString("bookpath", cursor.getString(6));
			// readstartpos and id are read as ints, and the other columns as strings.
			msg.getData().putInt("readstartpos",cursor.getInt(7));
			msg.getData().putInt("id", cursor.getInt(8));
			msglist.add(msg);
		}
		cursor.close();
		sqliteDatabase.close();
		return msglist;
	}
	
	/**
	 * 删除书签数据
	 */
	public boolean delBookMark(int id,String bookpath){
		boolean res = false;
		SQLiteDatabase sqliteDatabase=openHelper.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		try
		{
			// Both id and bookpath must match, so an id from another book deletes nothing but
			// still returns true.
			sqliteDatabase.execSQL("delete from t_bookmarks where id =? and bookpath=?", new Object[] { Integer.valueOf(id),bookpath });
			sqliteDatabase.setTransactionSuccessful();
			res = true;
		}
		catch(Exception e)
		{
			// Returning here still runs the finally block, which rolls back and closes the
			// database before false is returned.
			return res;
		}
		finally
		{
			sqliteDatabase.endTransaction();
			sqliteDatabase.close();
		}
		return res;
	}
	
	/**
	 * 添加书签数据
	 */
	public boolean saveBookMark(String bookid,String bookmark,String inputtime,String bookname,String bookauther,String bookpath,int readstartpos){
		boolean res = false;
		SQLiteDatabase sqliteDatabase=openHelper.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		try
		{
			sqliteDatabase.setTransactionSuccessful();
			// bookmarkposline is always stored as an empty string.
			sqliteDatabase.execSQL("insert into t_bookmarks (bookid,bookmark,inputtime,bookname,bookauther,bookmarkposline,bookpath,readstartpos) values (?,?,?,?,?,?,?,?)", 
					new Object[] {bookid,bookmark,inputtime,bookname,bookauther,"",bookpath,readstartpos});
			res = true;
		}
		catch(Exception e)
		{
			return res;
		}
		finally
		{
			sqliteDatabase.endTransaction();
			sqliteDatabase.close();
		}
		return res;
	}
	
	/**
	 * 修改书签bookpath
	 */
	public void updateBookMark(String ctime,String oldbookpath,String newbookpath){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		db.beginTransaction();
		String sql="update t_bookmarks set bookpath=? where bookpath=?";
		try
		{
			// With no catch, a failure reaches the caller after the finally block rolls back and
			// closes the database.
			db.execSQL(sql,new Object[] {newbookpath,oldbookpath});
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 保存当前阅读图书记录到数据库
	 */
	public boolean saveReadLog(Map<String,String> map){
		boolean res = false;
		SQLiteDatabase sqliteDatabase=openHelper.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		try
		{
			// Keys missing from the map bind as null. The encoding column is always written as an
			// empty string here.
			sqliteDatabase.execSQL("insert into t_read_log (bookid,bookname,bookauther,bookpath,inputtime,readstartpos,bookintro,coverpath,updatetime,flag,bookcontentlen,coveroffset,coversize,progress,encoding,realname,filename) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					new Object[] {map.get("bookid"),map.get("bookname"),map.get("bookauther"),map.get("bookpath"),map.get("inputtime"),map.get("readstartpos"),
							map.get("bookintro"),map.get("coverpath"),map.get("updatetime"),map.get("flag"),map.get("bookcontentlen"),map.get("coveroffset"),
							map.get("coversize"),map.get("progress"),"",map.get("realname"),map.get("filename")
				});
			// res is set only after the insert returns, and an exception skips it and propagates
			// to the caller after rollback.
			res = true;
			sqliteDatabase.setTransactionSuccessful();
		}
		finally
		{
			sqliteDatabase.endTransaction();
			sqliteDatabase.close();
		}
		return res;
	}

	/**
	 * 阅读日志中是否存在
	 */
	public boolean isExistReadLog(String bookpath){
		boolean res=false;
		SQLiteDatabase sqliteDatabase=openHelper.getReadableDatabase();
		Cursor cursor=sqliteDatabase.rawQuery("select bookname from t_read_log where bookpath=?", new String[] {bookpath});
		// Any matching row sets res to true, and zero rows leave it false.
		while(cursor.moveToNext())
		{
			res=true;
		}
		cursor.close();
		sqliteDatabase.close();
		return res;
	}
	
	/**
	 * 删除最近阅读内容记录
	 */
	public boolean delLately(){
		boolean res = false;
		SQLiteDatabase sqliteDatabase=openHelper.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		try
		{
			sqliteDatabase.setTransactionSuccessful();
			// Removes every reading-log row, whatever the book or progress.
			sqliteDatabase.execSQL("delete from t_read_log",new Object[]{});
			res = true;
		}
		catch(Exception e)
		{
			// The finally block closes the database before false is returned.
			return res;
		}
		finally
		{
			sqliteDatabase.endTransaction();
			sqliteDatabase.close();
		}
		return res;
	}

	/**
	 * 加载读过的书籍记录信息
	 * @param status false：未完成
	 */
	public List<Message> loadReadLog(boolean status){
		List<Message> msglist=new ArrayList<Message>();
		SQLiteDatabase sqliteDatabase=openHelper.getReadableDatabase();
		Cursor cursor;
		// When status is true, the query selects books whose progress is exactly 100%; when it is
		// false, it selects all others. Both queries order results by newest updatetime first.
		// Under SQL comparison a row with null progress matches neither query.
		if(status)
		{
			cursor=sqliteDatabase.rawQuery("select id,bookid,bookname,bookauther,bookpath,inputtime,readstartpos,bookintro,coverpath,bookcontentlen,coveroffset,coversize,progress,encoding,realname,updatetime,filename from t_read_log where progress=? order by updatetime desc",
					new String[] {"100%"});
		}
		else
		{
			cursor=sqliteDatabase.rawQuery("select id,bookid,bookname,bookauther,bookpath,inputtime,readstartpos,bookintro,coverpath,bookcontentlen,coveroffset,coversize,progress,encoding,realname,updatetime,filename from t_read_log where progress<>? order by updatetime desc",
					new String[] {"100%"});
		}
		while(cursor.moveToNext()){
			Message msg=new Message();
			// Rows whose bookpath no longer names an existing regular file are skipped, so the
			// list can be shorter than the row count.
			File file=new File(cursor.getString(4));
			if(file!=null && file.exists() && file.isFile())
			{
				msg.getData().putString("bookid", cursor.getString(1));
				msg.getData().putString("bookname", cursor.getString(2));
				msg.getData().putString("bookauther", cursor.getString(3));
				msg.getData().putString("bookpath", cursor.getString(4));
				msg.getData().putString("inputtime", cursor.getString(5));
				// Column indexes follow the select list, for example index 4 is bookpath and index
				// 16 is filename.
				msg.getData().putInt("readstartpos", cursor.getInt(6));
				msg.getData().putString("bookintro", cursor.getString(7));
				msg.getData().putString("coverpath", cursor.getString(8));//coverpath
				msg.getData().putInt("bookcontentlen", cursor.getInt(9));//bookcontentlen
				msg.getData().putInt("coveroffset", cursor.getInt(10));//coveroffset
				msg.getData().putInt("coversize", cursor.getInt(11));//coversize
				msg.getData().putString("progress", cursor.getString(12));//progress
				msg.getData().putString("encoding", cursor.getString(13));//encoding
				msg.getData().putString("realname", cursor.getString(14));//realname
				msg.getData().putString("updatetime", cursor.getString(15));//updatetime
				msg.getData().putString("filename", cursor.getString(16));//filename
				msglist.add(msg);
			}
		}
		cursor.close();
		sqliteDatabase.close();
		return msglist;
	}
}
