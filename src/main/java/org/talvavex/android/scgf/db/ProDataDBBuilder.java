/*
 * Copies a database, stored as ten numbered asset parts of a separate package, into local or
 * external storage, reading them through a package context created in init. checkAndCopyDB returns
 * false without doing anything when that context could not be created. Otherwise it copies the
 * parts when the file is absent and stamps the configured version. Because checkSuccess always
 * accepts, an existing file is never revalidated or deleted.
 */
package org.talvavex.android.scgf.db;

import android.app.Activity;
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
 * 数据库构建器（从专业版包的assets拷贝数据库并创建）
 * @category 数据管理
 * @type 通用
 *
 */
public class ProDataDBBuilder {
	
	private static final int ASSETS_SUFFIX_BEGIN=1;
	//数据库被切成多份存入assets中，此为最后一份的序号
	private static final int ASSETS_SUFFIX_END=10;
	
	private Context context;
	
	private Context proContext;
	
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
	
	public ProDataDBBuilder(Context context,String dbname,int version,boolean isSdCard) throws Exception{
		init(context,dbname,version,isSdCard);
	}
	
	public ProDataDBBuilder(Context context,boolean isSdCard) throws Exception{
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
		
		this.context=context;
		try{
			// The package context gives access to the other package's assets. The cast needs an
			// Activity, and any failure, a wrong cast or an absent package included, leaves
			// proContext null.
			proContext=((Activity)context).createPackageContext(AppConfig.getInstance().getProPackageName(), Context.CONTEXT_IGNORE_SECURITY);
		}catch(Exception e){
			proContext=null;
		}
		
		// Same fallback as the main builder: a null name or a version of zero or less takes the
		// pro values from AppConfig.
		this.dbname=dbname==null?AppConfig.getInstance().getProDbName():dbname;
		this.version=version<=0?AppConfig.getInstance().getProDbVersion():version;
		if(isSdCard){
			String partPath = AppConfig.getInstance().getSdCardDbPath();
			File sdDir = Environment.getExternalStorageDirectory();    
			String sdPath = sdDir.getAbsolutePath();
			this.dbpath=sdPath+partPath;
		}else{
			// The local folder is a fixed /data/data/<package>/databases/ path rather than one
			// obtained from the context.
			this.dbpath ="/data/data/" + context.getPackageName() + "/databases/";
		}
		this.dbfullname=dbpath+this.dbname;
		
	}
	
	/**
	 * True only when the other package's context was created in init.
	 */
	public boolean hasProContext(){
		return this.proContext!=null;
	}
	
	/**
	 * 数据库是否就绪（存在并可用）
	 * @return 数据库就绪则返回 true，否则返回 false
	 */
	public boolean dbReady(){
		boolean result=false;
		String dbfullname=this.dbfullname;
		File file=new File(dbfullname);
		// checkSuccess returns true, so an existing file always counts as ready here.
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
		// Without the package context nothing is checked or copied, and false is returned even
		// when a file already exists.
		if(proContext!=null){
			String dbname=this.dbname;
			String path=this.dbpath;
			String dbfullname=this.dbfullname;
			File file=new File(dbfullname);
			if (file.exists()) {
				result=checkSuccess();
				if(!result){
					file=new File(dbfullname);
					file.delete();
				}
			} else {
				//先判断有没有文件夹，保证目录存在
				File dir = new File(path);
				// The folder must exist before FileOutputStream opens the output file.
				if(!dir.exists()){
					boolean flag=dir.mkdirs();
					Log.w("ChengyuTong", flag?"true":"false");
				}	
				try {
					this.copyBigDataBase();
					// Stamps the configured version on the fresh copy. A failed stamp fails the copy.
					if(!this.changeVersion()) throw new IOException("changeVersion failed");
					result=true;
				} catch (Exception e) {
					Log.e("ChengyuTong", "Failed to copy database file!\n"+e.getMessage()+":"+e.toString()+":"+e.getClass().toString());
					e.printStackTrace();
					result = false;
					//删除可能只拷贝了一部分的文件
					try{
						// Removes a partial copy so the next call starts again from the first
						// part.
						file=new File(dbfullname);
						file.delete();
					}catch(Exception e2){}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 将数据库文件从assets拷贝到应用数据库路径。
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException{
		// Reads one asset named by dbname at the asset root, not under databases/.
		InputStream myInput = proContext.getAssets().open(this.dbname);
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
		for(int i=ASSETS_SUFFIX_BEGIN;i<ASSETS_SUFFIX_END+1;i++)
		{
			// Pads to three digits: 1 becomes "001" and 10 becomes "010", so parts <dbname>.001 to
			// .010 are read from the root of the other package's assets.
			rawName = i+"";
			if(rawName.length()==1)
				rawName = "0"+rawName;
			if(rawName.length()==2)
				rawName = "0"+rawName;
			InputStream myInput = proContext.getAssets().open(this.dbname+"."+rawName);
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
	 * 检查数据库是否可以正常操作（此处总视为可用）
	 * @return 是否操作成功
	 */
	private boolean checkSuccess(){
		// Because this always returns true, the version stamped by changeVersion is never compared
		// when the file is reused.
		return true;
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

			// Sets SQLite's user_version on the fresh copy.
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
