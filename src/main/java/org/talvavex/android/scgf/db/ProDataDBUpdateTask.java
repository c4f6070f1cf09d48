package org.talvavex.android.scgf.db;

import android.content.Context;

/**
 * 
 *	专业版数据库构建器管理类
 * @category 数据管理
 * @type 通用
 *
 */
public class ProDataDBUpdateTask {
	
    ProDataDBBuilder builder=null;
    
	/**
	 * 数据库是否就绪回调事件
	 * @category 数据管理
	 * @type 通用
	 *
	 */
	public interface OnDBReadyListener{
		public void onDBReady(boolean isReady);
	}
	
	/**
	 * 数据库是否就绪监听器
	 */
    private OnDBReadyListener onDBReadyListener;
    
    /**
     * 数据库升级回调事件
     * @category 数据管理
     * @type 通用
     */
    public interface OnUpgradeListener{
        
        /**
         * 当数据库升级时，在不同版本间进行数据迁移
         * @param userVersion 用户现有版本
         */
        public void onUpgrade(int userVersion);
    }

    
    /**
   	 * 初始化
     * @param context 上下文参数
     * @param dbname 数据库文件名称
     * @param version 数据库文件版本号
     * @param isSdCard 是否是存放在sdcard上的数据库
     * @throws Exception
     */
    public ProDataDBUpdateTask(Context context, String dbname, int version,boolean isSdCard) throws Exception{	
		builder=new ProDataDBBuilder(context,dbname,version,isSdCard);
    }
    
    /**
   	 * 初始化
     * @param context 上下文参数
     * @param isSdCard 是否是存放在sdcard上的数据库
     * @throws Exception
     */
    public ProDataDBUpdateTask(Context context,boolean isSdCard) throws Exception{	
		builder=new ProDataDBBuilder(context,isSdCard);
    }
	
    
    
    /**
     * 【事件】 设置数据库就绪事件监听器
     * @param onDBReadyListener 数据库就绪事件监听器
     */
    public void setOnDBReadyListener(OnDBReadyListener onDBReadyListener){
    	this.onDBReadyListener=onDBReadyListener;
    }
    
    /**
     * 【事件】 数据库是否就绪
     * @return 数据库就绪时返回 true 否则返回 false
     */
    public boolean dbReady(){
    	// Any existing file is reported ready, because the builder's check accepts whatever file
    	// is present.
    	return builder.dbReady();
    }
    
    /**
     * Lets callers learn before copying whether checkAndCopyDB can succeed. Without the pro
     * package it returns false.
     */
    public boolean hasProContext(){
    	return builder.hasProContext();
    }
    
	/**
	 * 【事件】 删除数据库文件
	 * @return 返回操作是否成功： 删除数据库成功则返回 true 否则返回 false
	 */
	public boolean deleteDBFile(){
		return builder.deleteDBFile();
	}
    
	/**
	 * 【同步】 检查（不存在则拷贝）数据库文件是否就绪
	 * @return 是否操作成功
	 */
	public boolean checkAndCopyDB(){
		// Runs on the caller's thread with no Handler, so the caller is blocked for the full copy
		// of all ten chunks.
		return builder.checkAndCopyDB();
	}

}
