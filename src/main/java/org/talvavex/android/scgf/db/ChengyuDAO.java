/*
 * Reads single poems from the poem table joined to author and nian, by name, by id or at a random
 * row, and maps each row to a Chengyu. Queries that fetch a full item use itemFields, whose 15
 * columns buildItem reads in order. When an item has a type other than 1 and a main name,
 * getRefInfo0 fills in meaning and origin from the referenced row. getRandomItem first picks a row
 * offset from a cached total count. With autoClose true, each public query closes the database
 * when it is done; the private helpers leave it open for their caller.
 */
package org.talvavex.android.scgf.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Random;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Chengyu;

public class ChengyuDAO {
	private SQLiteDatabase db=null;
	private boolean autoClose=true;
	private String tablename="poem p left join author a on p.author_guid = a.guid left join nian n on a.nian = n.n_id";
	/**
	 * Pinyin is built from the author name, a dot and the dynasty, with a fixed label when the
	 * dynasty is null. The empty-string columns keep each column in the position buildItem
	 * expects.
	 */
	private String itemFields="p.id,p.name name,1 type,a.name || '.' || ifnull(n.nian,'朝代不详') pinyin,p.content meaning,a.brief origin,'' origindesc,''  mainname,''  ref, p.category synonym,'' antonym,'' zhuyin,'' book,'' recognize ,'' grammar ";
	/**
	 * Static, so every instance shares the count, and once it is positive it is kept for the life
	 * of the process.
	 */
	private static int totalCount=0;
	private boolean isTw;

	public ChengyuDAO(SQLiteDatabase db,boolean autoClose){
		this.db=db;
		this.autoClose=autoClose;
		isTw = AppConfig.getInstance().isTwContent();
	}
	
	public Chengyu getItemByName(String name){
		Chengyu item=null;
		Cursor cursor=null;
		try{
			String sql="select "+itemFields+" from "+tablename+" where p.name=?";
			String[] selectionArgs={name};
			cursor = db.rawQuery(sql, selectionArgs);
			boolean r=cursor.moveToFirst();
			if(r) item = buildItem(cursor);

			// When the referenced row is found, its id becomes the item's main-name id, and its
			// meaning, origin and origin description replace the item's own.
			if(item!=null && item.getType()!=1 && item.getMainname()!=null){
				Chengyu ref=getRefInfo0(item.getMainname());
				if(ref!=null){
					item.setMainNameId(ref.getId());
					item.setMeaning(ref.getMeaning());
					item.setOrigin(ref.getOrigin());
					item.setOrigindesc(ref.getOrigindesc());
				}
			}
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to get item by name!(name is "+name+")\n"+e.getMessage());
			return item;
		}finally{
			KingsaSQLiteHelper.closeCursor(cursor);
			if(autoClose) KingsaSQLiteHelper.closeDb(db);
		}
		return item;
	}
	public Chengyu getProItemById(int id){
		Chengyu item=null;
		Cursor cursor=null;
		try{
			// The id is an int, so it is concatenated into the SQL directly and no arguments are
			// bound.
			String sql="select id,book,recognize,grammar from "+tablename+" where id="+id;
			String[] selectionArgs={};
			cursor = db.rawQuery(sql, selectionArgs);
			boolean r=cursor.moveToFirst();
			if(!r) return item;
			item = new Chengyu(isTw);				
			item.setId(cursor.getInt(0));
			item.setBook(cursor.getString(1));
			item.setRecognize(cursor.getString(2));
			item.setGrammar(cursor.getString(3));
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to get item by id!(id is "+id+")\n"+e.getMessage());
			return item;
		}finally{
			KingsaSQLiteHelper.closeCursor(cursor);
			if(autoClose) KingsaSQLiteHelper.closeDb(db);
		}
		return item;		
	}
	private Chengyu getRefInfo0(String name){
		Chengyu item=null;
		Cursor cursor=null;
		try{
			String sql="select id,meaning,origin,origindesc from "+tablename+" where name=?";
			String[] selectionArgs= {name};
			cursor = db.rawQuery(sql, selectionArgs);
			boolean r=cursor.moveToFirst();
			if(!r) return item;

			item = new Chengyu(isTw);				
			item.setId(cursor.getInt(0));
			item.setMeaning(cursor.getString(1));
			item.setOrigin(cursor.getString(2));
			item.setOrigindesc(cursor.getString(3));
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to getRefInfo by name!(name is "+name+")\n"+e.getMessage());
			return item;
		}finally{
			// Leaves the database open, because callers run this between their own query and their
			// own close.
			KingsaSQLiteHelper.closeCursor(cursor);
		}
		return item;		
	}
	
	
	private int getTotalCount(){
		// A result of zero, from an empty table or a failed query, is not cached, so the next call
		// queries again.
		if(totalCount<=0){
			totalCount=_getTotalCount();
		}
		return totalCount;
	}
	
	private int _getTotalCount(){		
		int count=0;
		Cursor cursor=null;
		try{
			String[] selectionArgs={};
			String sql="select count(1) from "+tablename;
			cursor = db.rawQuery(sql, selectionArgs);
			boolean r=cursor.moveToFirst();
			if(r) count=cursor.getInt(0);
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to _getTotalCount!\n"+e.getMessage());
			return count;
		}finally{
			// The database stays open: getRandomItem queries it next and closes it afterwards.
			KingsaSQLiteHelper.closeCursor(cursor);
		}
		return count;
	}
	
	private int getRandomOffset(){
		int count=getTotalCount();
		Random r=new Random();
		int offset=r.nextInt();
		// The remainder keeps the sign of nextInt, and abs brings it into 0..count-1. For example,
		// nextInt = -17 and count = 5 give -17 % 5 = -2, so the offset is 2.
		offset=Math.abs(offset % count);
		if(offset>=count) offset=0;
		return offset;
	}
	
	public Chengyu getRandomItem(){
		return getRandomItem(null);
	}
	
	public Chengyu getRandomItem(Object[] historyInfo){
		Chengyu item=null;
		Cursor cursor=null;
		try{
			int limit=getRandomOffset();
			String[] selectionArgs={};
			String sql="select "+itemFields+" from "+tablename+" where type=1 ";
			if(historyInfo!=null){
				String exp=(String)historyInfo[0];
				// historyInfo[0] is inserted as the text inside not in (...), and historyInfo[1]
				// supplies the bound values, so the number of placeholders must match the array
				// length.
				sql+=" and p.name not in ("+exp+")";
				selectionArgs=(String[])historyInfo[1];
			}
			// limit offset,1 returns the single row at that offset. If the filtered result has
			// fewer rows, nothing comes back and the method returns null.
			sql+=" limit "+limit+",1";
			cursor = db.rawQuery(sql, selectionArgs);			
			boolean r=cursor.moveToFirst();
			if(r){
				item = buildItem(cursor);
			}
			
			if(item!=null && item.getType()!=1 && item.getMainname()!=null){
				Chengyu ref=getRefInfo0(item.getMainname());
				if(ref!=null){
					item.setMeaning(ref.getMeaning());
					item.setOrigin(ref.getOrigin());
					item.setOrigindesc(ref.getOrigindesc());
				}
			}
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to getRandomItem!\n"+e.getMessage());
			return item;
		}finally{
			KingsaSQLiteHelper.closeCursor(cursor);
			if(autoClose) KingsaSQLiteHelper.closeDb(db);
		}
		return item;
	}
	
	private Chengyu buildItem(Cursor cursor){
		int pos=0;
		Chengyu item=new Chengyu(isTw);
		
		item.setId(cursor.getInt(pos++));
		item.setName(cursor.getString(pos++));
		item.setType(cursor.getInt(pos++));
		item.setPinyin(cursor.getString(pos++));
		item.setMeaning(cursor.getString(pos++));
		item.setOrigin(cursor.getString(pos++));
		item.setOrigindesc(cursor.getString(pos++));
		item.setMainname(cursor.getString(pos++));
		item.setRef(cursor.getString(pos++));
		item.setSynonym(cursor.getString(pos++));
		item.setAntonym(cursor.getString(pos++));	
		item.setZhuyin(cursor.getString(pos++));
		item.setBook(cursor.getString(pos++));
		item.setRecognize(cursor.getString(pos++));
		item.setGrammar(cursor.getString(pos++));
		return item;
	}
}
