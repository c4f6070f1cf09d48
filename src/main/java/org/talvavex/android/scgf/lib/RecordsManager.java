/*
 * Keeps per-user records of Chengyu names in a SQLite table named "history" or "bookmark". Each
 * row holds name, remark1 (the reading) and create_time. Every method gets its connection from
 * getDb. When autoClose is true, each method closes the connection in its finally block. Otherwise
 * one connection is cached in the field db until close() is called. The shared managers use the
 * cached mode, and getListAsync reports results through the listener.
 */
package org.talvavex.android.scgf.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talvavex.android.scgf.db.UserDataDbHelper;
import org.talvavex.android.scgf.db.UserDataSdDbHelper;

public class RecordsManager {
	/**
	 * Cached connection, used only when autoClose is false.
	 */
	private SQLiteDatabase db = null;
	private boolean autoClose = true;
	private String tablename = "";
	private Context context;
	/**
	 * Read once, at construction, and handed to every Chengyu built from a row.
	 */
	private boolean isTw;
	/**
	 * The column order matches cursor indexes 0 to 2 in getList.
	 */
	private String fieldLine = "name,remark1,create_time";
	private UserDataDbHelper _dbhelper = null;
	private UserDataSdDbHelper _sdcarddbhelper = null;

	/**
	 * Created lazily and never replaced, so it keeps the Context from the first call.
	 */
	private static RecordsManager sharedHistoryManager;
	private static RecordsManager sharedBookmarkManager;

	/**
	 * Each call builds a new, independent manager.
	 */
	public static RecordsManager getHistoryManager(Context context,boolean autoClose){
		return new RecordsManager(context,"history",autoClose);
	}
	public static RecordsManager getSharedHistoryManager(Context context){
		if(sharedHistoryManager==null){
			sharedHistoryManager = new RecordsManager(context,"history",false);
		}
		return sharedHistoryManager;
	}
	public static RecordsManager getBookmarkManager(Context context,boolean autoClose){
		return new RecordsManager(context,"bookmark",autoClose);
	}
	public static RecordsManager getSharedBookmarkManager(Context context){
		if(sharedBookmarkManager==null){
			sharedBookmarkManager = new RecordsManager(context,"bookmark",false);
		}
		return sharedBookmarkManager;
	}

	public RecordsManager(Context context, String tablename, boolean autoClose)
	{
		this.autoClose = autoClose;
		this.context = context;
		this.tablename = tablename;
		this.isTw = AppConfig.getInstance().isTwContent();
	}
	public List<Chengyu> getList(int currentPage,int pageSize){
		List<Chengyu> list = new ArrayList<Chengyu>();
		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();


			// Pages start at 1. For example, page 3 with a page size of 20 gives an offset of 40,
			// that is "limit 40, 20".
			int m = (currentPage-1)*pageSize;
			// Sorting by create_time descending lists the newest records first.
			sql = "select "+this.fieldLine+" from "+tablename+" order by create_time desc limit "+m+", "+pageSize;


			String[]  args = new String[]{};
			cursor = db.rawQuery(sql, args);
			while(cursor.moveToNext()){
				Chengyu item = new Chengyu(this.isTw);
				item.setName(cursor.getString(0));
				item.setDuyin(cursor.getString(1));
				item.setCreateTime(cursor.getLong(2));
				list.add(item);
			}
		} catch (Exception e) {
			// On failure, the rows read before the error are still returned.
			Log.e("ChengyuTong", "failed to get bookmark list!\n"+e.getMessage());
		}finally{
			// The cursor is always closed, but the connection is closed only in autoClose mode.
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

		return list;
	}
	public boolean exist(String cyname){
		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();
			sql = "select name from "+tablename+" where name=?";
			String[]  args = new String[]{cyname};
			cursor = db.rawQuery(sql, args);
			if(cursor.moveToNext()){
				// Returning here still runs the finally block.
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get bookmark!\n"+e.getMessage());
		}finally{
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

		return false;
	}


	@SuppressLint("HandlerLeak")
	public void getListAsync(final long token,final int pageIndex,final int pageSize){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				List<Chengyu> list = (List<Chengyu>) msg.getData().get("list");
				listener.onGetList(token,list);
			}
		};

		Thread thread = new Thread(){
			@Override
			public void run() {
				List<Chengyu> list = getList(pageIndex,pageSize);

				Message msg = new Message();
				Bundle bundle = new Bundle();
				// getList returns an ArrayList, which is Serializable, so this cast succeeds.
				bundle.putSerializable("list", (Serializable)list);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}



	/**
	 * Returns 1 even if no row matched, and 0 only when an exception occurs.
	 */
	public int deleteItem(String cyname) {

		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();

			sql = "delete from "+tablename+" where name=?";
			String[]  args = new String[]{cyname};
			db.execSQL(sql, args);

		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to deleteItem bookmark!\n"+e.getMessage());
			return 0;
		}finally{
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

		return 1;
	}

	/**
	 * Same return rule as deleteItem.
	 */
	public int deleteAll() {

		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();

			sql = "delete from "+tablename;
			String[]  args = new String[]{};
			db.execSQL(sql, args);

		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to deleteAll bookmark!\n"+e.getMessage());
			return 0;
		}finally{
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

		return 1;
	}



	/**
	 * Inserts the item, or updates the existing row with the same name.
	 */
	public void createItem(Chengyu item,boolean resetBookmark){

		this.createItem0(item,resetBookmark);
	}

	private void createItem0(Chengyu item,boolean resetSome){

		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();

			sql = "select name from "+tablename+" where name=?";
			String[]  args = new String[]{item.getName()};
			cursor = db.rawQuery(sql, args);
			Date now = new Date();
			// Milliseconds since the epoch. Saving again refreshes create_time, which moves the
			// item to the top of getList.
			long time = now.getTime();

			boolean existBool = false;
			if(cursor.moveToNext()){
				existBool = true;
			}
			if(!existBool){
				sql = "insert into "+tablename+" (name,remark1,create_time) values(?,?,"+time+")";
				args = new String[]{item.getName(),item.getDuyin()};
				db.execSQL(sql, args);
			}else{
					sql = "update "+tablename+" set remark1=?,create_time="+time+" where name=?";
					args = new String[]{item.getDuyin(),item.getName()};
					db.execSQL(sql, args);
			}

		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to createItem0 bookmark!\n"+e.getMessage());
			return;
		}finally{
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

	}


	/**
	 * Inserts directly with no lookup first, keeping the item's own createTime and getDuyin2
	 * value.
	 */
	public void createItem2(Chengyu item){

		this.createItem20(item);
	}

	private void createItem20(Chengyu item){

		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getDb();


			sql = "insert into "+tablename+" (name,remark1,create_time) values(?,?,"+item.getCreateTime()+")";
			String[] args = new String[]{item.getName(),item.getDuyin2()};
			db.execSQL(sql, args);


		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to createItem0 bookmark!\n"+e.getMessage());
			return;
		}finally{
			UserDataSdDbHelper.closeCursor(cursor);
			if(autoClose){
				UserDataSdDbHelper.closeDb(db);
			}
		}

	}

	/**
	 * Affects only the connection cached in non-autoClose mode.
	 */
	public void close(){

		try {
			if(db!=null && db.isOpen()){
				db.close();

				db = null;
			}
		} catch (Exception e) {

		}
	}


	/**
	 * 获得数据库链接
	 */
	private SQLiteDatabase getDb(){

		// Returns null on failure, so the caller's query throws and is logged inside its own try
		// block.
		SQLiteDatabase db = null;

		try {

			if(dbInSdCard()){

				if(autoClose){
					db = this.getSDCardDbhelper().getReadableDatabase();
				}else{
					//非自动关闭
					if(this.db==null){
						this.db = this.getSDCardDbhelper().getReadableDatabase();
					}
					// Reopens a cached connection that was closed, for example after close().
					if(!this.db.isOpen()){
						this.db = this.getSDCardDbhelper().getReadableDatabase();
					}
					db = this.db;
				}

			}else{

				if(autoClose){
					db = this.getMobileDbhelper().getReadableDatabase();
				}else{
					//非自动关闭
					if(this.db==null){
						this.db = this.getMobileDbhelper().getReadableDatabase();
					}
					if(!this.db.isOpen()){
						this.db = this.getMobileDbhelper().getReadableDatabase();
					}
					db = this.db;
				}

			}
		} catch (Exception e) {
			Log.w("ChengyuTong", e.getMessage());
		}

		return db;
	}

	/**
	 * Each manager creates its helper once and reuses it.
	 */
	private UserDataDbHelper getMobileDbhelper() throws Exception{

		if(this._dbhelper==null){
			this._dbhelper = new UserDataDbHelper(context);
		}
		return this._dbhelper;
	}

	private UserDataSdDbHelper getSDCardDbhelper() throws Exception{
		if(this._sdcarddbhelper==null){
			String dbname = AppConfig.getInstance().getUserDbName();
			int dbversion = AppConfig.getInstance().getUserDbVersion();
			String pdbpath = AppConfig.getInstance().getSdCardDbPath();
			File f = Environment.getExternalStorageDirectory();
			// The external storage root, the relative path and the name are joined without
			// separators, so pdbpath must supply them.
			dbname = f.getAbsolutePath()+pdbpath+dbname;

			this._sdcarddbhelper = new UserDataSdDbHelper(this.context, dbname, dbversion);
		}
		return this._sdcarddbhelper;
	}

	private boolean dbInSdCard(){
		// Always false, so getDb uses the device-storage helper.
		return false;
	}



	/**
	 * Must be set before getListAsync delivers its result.
	 */
	protected OnKeywordSearchListener listener;
	public void setOnKeywordSearchListener(OnKeywordSearchListener listener){
		this.listener = listener;
	}
}
