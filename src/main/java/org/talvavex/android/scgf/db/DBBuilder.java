/*
 * Copies a SQLite database into the device's database folder or onto external storage, where the
 * assets hold it as numbered parts, and checks an existing copy before use. init works out the
 * name, the expected version and the target path from its arguments or from AppConfig.
 * checkAndCopyDB then does one of two things: it validates an existing file with checkSuccess, or
 * it joins the parts with copyBigDataBase and stamps the version with changeVersion. A file that
 * fails validation is deleted, so the next checkAndCopyDB call copies it fresh. dbReady validates
 * in the same way but never copies.
 */
package org.talvavex.android.scgf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.talvavex.android.scgf.lib.AppConfig;

/**
 * 数据库构建器（从assets拷贝数据库并创建）
 * @category 数据管理
 * @type 通用
 *
 */
public class DBBuilder {
	
	/**
	 * First part number; parts are read from this value up to assetsSuffixEnd inclusive.
	 */
	private static final int ASSETS_SUFFIX_BEGIN=1;
	//数据库被切成多份存入assets中，此为最后一份的序号
	private int assetsSuffixEnd=80;
	
	private Context context;
	
	/**
	 * 数据库名称
	 */
	private String dbname;
	
	/**
	 * 数据库版本
	 */
	private int version;
	
	/**
	 * 数据库全称
	 */
	private String dbfullname="";
	
	/**
	 * 数据库路径
	 */
	private String dbpath="";
	
	public DBBuilder(Context context,String dbname,int version,boolean isSdCard) throws Exception{
		init(context,dbname,version,isSdCard);
	}
	
	public DBBuilder(Context context,boolean isSdCard) throws Exception{
		init(context,null,0,isSdCard);
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 * @param dbname 
	 * @param version
	 * @param isSdCard 数据库是否存放在sdcard上
	 * @throws Exception 
	 */
	private void init(Context context,String dbname,int version,boolean isSdCard) throws Exception{
		// The part count depends on the AppConfig pro flag: 100 parts when it is set, otherwise
		// 80.
		if(AppConfig.getInstance().getHasProContext()){
			assetsSuffixEnd=100;
		}else{
			assetsSuffixEnd=80;
		}
		
		
		this.context=context;
		// A null name or a version of zero or less falls back to AppConfig; the two-argument
		// constructor relies on this by passing null and 0.
		this.dbname=dbname==null?AppConfig.getInstance().getDbName():dbname;
		this.version=version<=0?AppConfig.getInstance().getDbVersion():version;
		if(isSdCard){
			String partPath = AppConfig.getInstance().getSdCardDbPath();
			File sdDir = Environment.getExternalStorageDirectory();    
			String sdPath = sdDir.getAbsolutePath();
			// The storage root and the configured part are joined as they are, and dbfullname
			// appends the name directly, so any separators must come from the configured path.
			this.dbpath=sdPath+partPath;
		}else{
			// Uses the parent of the path Android assigns to this name, plus a trailing slash so
			// dbfullname can be built by plain concatenation.
			this.dbpath = context.getDatabasePath(this.dbname).getParent() + "/";
		}
		this.dbfullname=dbpath+this.dbname;
	}
	
	/**
	 * 数据库是否就绪（存在并可用）
	 * @return 数据库就绪则返回 true，否则返回 false
	 */
	public boolean dbReady(){
		boolean result=false;
		String dbfullname=this.dbfullname;
		File file=new File(dbfullname);
		// A missing file gives false and nothing is deleted; an existing file that fails
		// checkSuccess is removed.
		if (file.exists()) {
			result=checkSuccess();
			if(!result){
				file=new File(dbfullname);
				file.delete();
			}
		}
		return result;
	}
	
	/**
	 * 删除数据库文件
	 */
	public boolean deleteDBFile(){
		// Returns true when the file is absent or was deleted, and false when it stays.
		boolean result=true;
		try {
			String dbfullname=this.dbfullname;
			File file=new File(dbfullname);
			if (file.exists()){
				file=new File(dbfullname);
				result=file.delete();
			}
		} catch (Exception e) {
			result=false;
			Log.e("ChengyuTong", "Delete datatabase file failed!\n"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 检查（不存在则拷贝）数据库文件是否就绪
	 * @return 是否操作成功
	 */
	public synchronized boolean checkAndCopyDB(){
		boolean result=false;
		String dbname=this.dbname;
		String path=this.dbpath;
		String dbfullname=this.dbfullname;
		File file=new File(dbfullname);
		// An existing file is only checked in this call, never recopied; if the check fails it is
		// deleted and false is returned, so the copy happens on the next call.
		if (file.exists()) {
			result=checkSuccess();
			if(!result){
				file=new File(dbfullname);
				file.delete();
			}
		} else {
			//先判断有没有文件夹，保证目录存在
			File dir = new File(path);
			// The folder is created first because FileOutputStream does not create missing
			// directories.
			if(!dir.exists()){
				boolean flag=dir.mkdirs();
				Log.w("ChengyuTong", flag?"true":"false");
			}	
			try {
				this.copyBigDataBase();
				// The expected version is stamped after the copy, so checkSuccess, which rejects a
				// lower version, accepts the file next time. A failed stamp fails the copy.
				if(!this.changeVersion()) throw new IOException("changeVersion failed");
				result=true;
			} catch (Exception e) {
				Log.e("ChengyuTong", "Failed to copy database file!\n"+e.getMessage()+":"+e.toString()+":"+e.getClass().toString());
				e.printStackTrace();
				result = false;
				//删除可能只拷贝了一部分的文件
				try{
					file=new File(dbfullname);
					file.delete();
				}catch(Exception e2){}
			}
		}
		return result;
	}
	
	/**
	 * 将数据库文件从assets拷贝到应用数据库路径。
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException{
		// Reads one whole asset, databases/<dbname>, rather than numbered parts.
		InputStream myInput = context.getAssets().open("databases/" + this.dbname);
		String outFileName = this.dbfullname;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[2048];
		int length;
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/**
	 * 将数据库文件从assets拷贝到应用数据库路径。（可拷贝大文件的版本）
	 * 各分片按三位序号后缀依次拼接到同一个输出文件中。
	 * @throws IOException
	 */
	private void copyBigDataBase() throws IOException
	{
		String outFileName = this.dbfullname;
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		String rawName;
		for(int i=ASSETS_SUFFIX_BEGIN;i<assetsSuffixEnd+1;i++)
		{
			// Pads the number to three digits: 7 becomes "07" and then "007", 42 becomes "042",
			// and 100 stays "100". With 80 parts this reads databases/<dbname>.001 to .080, in
			// order, into one file.
			rawName = i+"";
			if(rawName.length()==1)
				rawName = "0"+rawName;
			if(rawName.length()==2)
				rawName = "0"+rawName;
			InputStream myInput = context.getAssets().open("databases/"+this.dbname+"."+rawName);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myInput.close();  
		}
		myOutput.close();
	}
	
	/**
	 * 检查数据库是否可以正常操作，即：查询一个表的一条数据成功，说明数据库可用。
	 * @return 是否操作成功
	 */
	private boolean checkSuccess(){
		boolean result=false;
		SQLiteDatabase db=null;
		String rawSql="";
		try{
			String dbfullname=this.dbfullname;
			// Builds "select name from poem limit 0,1", a one-row query that throws if the table
			// or the column is absent.
			rawSql="poem"  //任选一个表进行检查
					.concat(" ")
					.concat("limit 0,1");
			
			String sql=("select name from ").concat(rawSql);

			// Read-only and without localized collators, so the check writes nothing to the file.
			db = SQLiteDatabase.openDatabase(
					dbfullname, 
					null, 
					SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// A stored version below the expected one deletes the file and reports it unusable; an
			// equal or higher version goes on to the query.
			int dbversion=db.getVersion();
			if(this.version>dbversion){
				deleteDBFile();
				return result;
			}

			db.rawQuery(sql,null).close();
			result=true;
		}catch(Exception e){
			result=false;
			Log.e("ChengyuTong", "Check datatabase tables failed!\n"+e.getMessage());
		}finally{
			if (db!=null){
				db.close();
			}
		}	
		return result;
		
	}
	/**
	 * 更改数据库version
	 * @return
	 */
	private boolean changeVersion(){
		boolean result=false;	
		SQLiteDatabase db=null;
		try{	
			db = SQLiteDatabase.openDatabase(
							this.dbfullname, 
							null, 
							SQLiteDatabase.OPEN_READWRITE);

			// Writes SQLite's user_version, which checkSuccess later reads back through
			// getVersion.
			db.setVersion(this.version);	
			result=true;
		}catch(Exception e){
			result=false;
			Log.e("ChengyuTong", "changeVersion failed!\n"+e.getMessage());
		}finally{
			if (db!=null){
				db.close();
			}
		}		
		return result;
	}
	
}
