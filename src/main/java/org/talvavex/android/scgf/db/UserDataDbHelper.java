/*
 * SQLiteOpenHelper for the user database that holds the bookmark and history tables. On creation
 * it builds both tables with the same columns and a descending create_time index. Its static
 * helpers close cursors and connections and swallow any errors.
 */
package org.talvavex.android.scgf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.talvavex.android.scgf.lib.AppConfig;

/**
 * 
 * 用户数据（书签、历史记录）数据库辅助类
 * @category 数据管理
 * @type 通用
 *
 */
public class UserDataDbHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 1;
	public UserDataDbHelper(Context context) throws Exception {
		// Takes the database name and version from AppConfig.
		this(context, AppConfig.getInstance().getUserDbName(), AppConfig.getInstance().getUserDbVersion());
	}
	public UserDataDbHelper(Context context, String dbname, int version) throws Exception{
		// A null CursorFactory means the default cursor type.
		super(context, dbname, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database is first created, before the version
		// is stored.
		createBookmarkTable(db);
		createHistoryTable(db);
	}
	
	private void createBookmarkTable(SQLiteDatabase db){
		// Dropping first means the table is always rebuilt empty.
		String sql = "drop table if exists bookmark;";
		db.execSQL(sql);
		StringBuffer sb = new StringBuffer();
		sb.append("create table bookmark (");
		
		// name is the primary key, so a plain insert of an existing name fails; the create_time
		// index runs newest first.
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
		sql = "create index history_create_time on history(create_time desc);";
		db.execSQL(sql);
	}
	
	/**
	 * Empty: raising the version records the new number but leaves the tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public static void closeCursor(Cursor cursor){
		closeDb(null,cursor);
	}
	
	public static void closeDb(SQLiteDatabase db){
		closeDb(db,null);
	}
	
	/**
	 * Each close sits in its own try, so a cursor failure still lets the database close; the
	 * connection is closed only while open, and null arguments are skipped.
	 */
	public static void closeDb(SQLiteDatabase db,Cursor cursor){
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {

		}
	}

}
