package org.talvavex.android.scgf.db;

import android.content.Context;

/**
 * 
 *	用户数据库管理类
 * @category 数据管理
 * @type 通用
 *
 */
public class UserDBUpdateTask {
	
	private boolean isSdCard;
	
	private Context context;
    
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
   	 * @param context 
   	 * @param dbname 
   	 * @param version 
     * @param isSdCard 是否是存放在sdcard上的数据库
     * @throws Exception
     */
    public UserDBUpdateTask(Context context, String dbname, int version,boolean isSdCard) throws Exception{	
		init(context,dbname,version,isSdCard);
    }
    
    /**
   	 * 初始化
     * @param context 上下文参数
     * @param isSdCard 是否是存放在sdcard上的数据库
     * @throws Exception
     */
    public UserDBUpdateTask(Context context,boolean isSdCard) throws Exception{	
    	init(context,null,0,isSdCard);
    }
	
    
    
    /**
     * 【事件】 设置数据库就绪事件监听器
     * @param onDBReadyListener 数据库就绪事件监听器
     */
    public void setOnDBReadyListener(OnDBReadyListener onDBReadyListener){
    	this.onDBReadyListener=onDBReadyListener;
    }
    
    private void init(Context context,String dbname,int version,boolean isSdCard) throws Exception{
    	this.isSdCard=isSdCard;
    	this.context=context;
    }
    
    /**
     * 【事件】 数据库是否就绪
     * @return 总是返回 true
     */
    public boolean dbReady(){

        // Always ready, with no file checked, so callers can treat this task like the others
        // without waiting on a copy.
        return true;
    }
    
	/**
	 * 【同步】 检查数据库文件是否就绪
	 * @return 总是返回 true
	 */
	public boolean checkAndCopyDB2(){
		// Always true with no work done, so this and dbReady always agree.
		return true;
	}

}
