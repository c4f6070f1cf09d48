/*
 * Builds the same bookmark and history schema as the local user helper, but through
 * SDCardSQLiteOpenHelper with an explicit file name. The context argument is not passed on. Its
 * static helpers close cursors and connections and swallow errors.
 */
package org.talvavex.android.scgf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 数据库辅助类，位于SD卡
 * @category 数据管理
 * @type 通用
 *
 */
public class UserDataSdDbHelper extends SDCardSQLiteOpenHelper{
	
	public UserDataSdDbHelper(Context context, String filename, int version) {
		// The file name and the version go to the parent unchanged, with a null cursor factory.
		super(filename, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createBookmarkTable(db);
		createHistoryTable(db);
	}

	/**
	 * Leaves the existing tables untouched for any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private void createBookmarkTable(SQLiteDatabase db){
		String sql = "drop table if exists bookmark;";
		// Drops any old table so creation starts from empty.
		db.execSQL(sql);
		StringBuffer sb = new StringBuffer();
		sb.append("create table bookmark (");
		
		// name is the primary key, so each bookmark name can appear only once.
		sb.append("name varchar(200) primary key not null,");
		sb.append("remark1 varchar(4000) null,");
		sb.append("remark2 varchar(4000) null,");
		sb.append("remark3 varchar(4000) null,");
		sb.append("remark4 varchar(4000) null,");
		sb.append("remark5 varchar(4000) null,");
		sb.append("create_time int(11) null");

		
		sb.append(");");
		db.execSQL(sb.toString());
		sql = "create index bookmark_create_time on bookmark(create_time desc);";
		db.execSQL(sql);
	}
	
	private void createHistoryTable(SQLiteDatabase db){
		String sql = "drop table if exists history;";
		db.execSQL(sql);
		StringBuffer sb = new StringBuffer();
		sb.append("create table history (");
		
		sb.append("name varchar(200) primary key not null,");
		sb.append("remark1 varchar(4000) null,");
		sb.append("remark2 varchar(4000) null,");
		sb.append("remark3 varchar(4000) null,");
		sb.append("remark4 varchar(4000) null,");
		sb.append("remark5 varchar(4000) null,");
		sb.append("create_time int(11) null");

		
		sb.append(");");
		db.execSQL(sb.toString());
		// The descending create_time index serves newest-first history reads.
		sql = "create index history_create_time on history(create_time desc);";
		db.execSQL(sql);
	}
	
	public static void closeCursor(Cursor cursor){
		closeDb(null,cursor);
	}
	
	public static void closeDb(SQLiteDatabase db){
		closeDb(db,null);
	}
	
	/**
	 * Unlike the local helper, close is called without checking isOpen; each close has its own
	 * try, and errors are swallowed.
	 */
	public static void closeDb(SQLiteDatabase db,Cursor cursor){
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		
		try {
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {

		}
	}

}
