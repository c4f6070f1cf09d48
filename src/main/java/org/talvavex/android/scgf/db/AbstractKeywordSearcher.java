/*
 * Base class for keyword searches over the poem table joined to author and nian. Subclasses supply
 * the count and list SQL with their arguments; this class runs them, maps rows to Chengyu items
 * and offers async variants. The async methods run the synchronous query on a new thread and
 * return the result, tagged with the caller's token, through a Handler bound to the calling
 * thread. With autoClose true, each query closes the shared database afterwards.
 */
package org.talvavex.android.scgf.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.OnKeywordSearchListener;

public abstract class AbstractKeywordSearcher implements KeywordSearcher {
	protected OnKeywordSearchListener listener;
	protected String tablename=" poem p left join author a on p.author_guid = a.guid left join nian n on a.nian = n.n_id ";
	protected SQLiteDatabase db = null;
	protected boolean autoClose = false;
	/**
	 * The column order id, type, name, pinyin, zhuyin matches the indexes 0 to 4 that getList
	 * reads.
	 */
	protected String simpleFieldNames="p.id,1 type,p.name name,a.name pinyin,n.nian zhuyin";
	private boolean isTw;
	
	public AbstractKeywordSearcher(SQLiteDatabase db,boolean autoClose){
		this.db = db;
		this.autoClose=autoClose;
		this.isTw = AppConfig.getInstance().isTwContent();
	}
		
	@Override
	public void setOnKeywordSearchListener(OnKeywordSearchListener listener) {
		this.listener=listener;
	}
	
	@Override
	public int getCount(String word) {
		Cursor cursor=null;
		int count=0;
		try{
			String sql=buildCountSQL(word);
			String[] selectionArgs=buildCountParameters(word);
			cursor = db.rawQuery(sql, selectionArgs);			
			// Reads the first column of the first row. An empty result or any failure yields 0.
			if(cursor.moveToNext()){
				count=cursor.getInt(0);				
			}
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to get count!\n"+e.getMessage());			
		}finally{
			KingsaSQLiteHelper.closeCursor(cursor);
			// Once closed, the database stays closed for this instance, so later calls fail inside
			// the try and return 0 or an empty list.
			if(autoClose) KingsaSQLiteHelper.closeDb(db);
		}
		return count;
	}
	
	@Override
	public List<Chengyu> getList(String word,int pageIndex,int pageSize) {
		Cursor cursor=null;
		List<Chengyu> list=new ArrayList<Chengyu>();
		try{
			String sql=buildListSQL(word,pageIndex,pageSize);
			
			String[] selectionArgs=buildParameters(word,pageIndex,pageSize);
			cursor = db.rawQuery(sql, selectionArgs);
			
			// If a failure happens partway through, the items read so far are returned.
			while(cursor.moveToNext()){
				Chengyu item=new Chengyu(isTw);
				
				item.setId(cursor.getInt(0));
				item.setType(cursor.getInt(1));
				item.setName(cursor.getString(2));
				item.setPinyin(cursor.getString(3));
				item.setZhuyin(cursor.getString(4));

				list.add(item);
			}
			return list;
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to get list!\n"+e.getMessage());
			return list;			
		}finally{
			KingsaSQLiteHelper.closeCursor(cursor);
			if(autoClose) KingsaSQLiteHelper.closeDb(db);
		}
	}
	
	@Override
	public void getListAsync(final long token,final String word,final int pageIndex,final int pageSize){
		// A Handler built with no arguments binds to the calling thread's Looper. This method must
		// therefore be called from a thread that has one, and the listener runs on that thread.
		final Handler handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg){
				List<Chengyu> list=(List<Chengyu>)msg.getData().get("list");
				listener.onGetList(token, list);
			}
		};
		Thread thread=new Thread(){
			public void run(){
				List<Chengyu> list=getList(word,pageIndex,pageSize);
	            Message msg = new Message();
	            Bundle b = new Bundle();
	            // The list travels in a Bundle, so it must be Serializable. getList always returns
	            // an ArrayList, which is.
	            b.putSerializable("list", (Serializable) list);
	            msg.setData(b);
	            handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	@Override
	public void getCountAsync(final long token,final String word) {
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				int count=msg.getData().getInt("count");
				listener.onGetCount(token, count);
			}
		};
		Thread thread=new Thread(){
			public void run(){
				int count=getCount(word);
	            Message msg = new Message();
	            Bundle b = new Bundle();
	            b.putInt("count", count);
	            msg.setData(b);
	            handler.sendMessage(msg);				
			}
		};
		thread.start();
	}

	protected abstract String[] buildCountParameters(String word) ;
	protected abstract String buildCountSQL(String word) ;
	protected abstract String buildListSQL(String word,int pageIndex,int pageSize) ;
	protected abstract String[] buildParameters(String word ,int pageIndex,int pageSize) ;
}
