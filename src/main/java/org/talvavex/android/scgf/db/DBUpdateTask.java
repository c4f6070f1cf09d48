package org.talvavex.android.scgf.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 
 *	数据库构建器管理类（提供异步操作）
 * @category 数据管理
 * @type 通用
 *
 */
public class DBUpdateTask {
	
    DBBuilder builder=null;
    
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
    public DBUpdateTask(Context context, String dbname, int version,boolean isSdCard) throws Exception{	
		builder=new DBBuilder(context,dbname,version,isSdCard);
    }
    
    /**
   	 * 初始化
     * @param context 上下文参数
     * @param isSdCard 是否是存放在sdcard上的数据库
     * @throws Exception
     */
    public DBUpdateTask(Context context,boolean isSdCard) throws Exception{	
		builder=new DBBuilder(context,isSdCard);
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
        return builder.dbReady();
    }
    
	/**
	 * 【事件】 删除数据库文件
	 * @return 返回操作是否成功： 删除数据库成功则返回 true 否则返回 false
	 */
	public boolean deleteDBFile(){
		return builder.deleteDBFile();
	}
    
	/**
	 * 【异步】 检查（不存在则拷贝）数据库文件是否就绪，结果通过数据库就绪监听器返回
	 */
	public synchronized void checkAndCopyDB(){

		// Handler() binds to the calling thread's Looper, so this must be called on a thread that
		// has one. The listener then runs on that thread, not on the worker.
		final Handler  handler = new Handler()
		{
				
			@Override
			public void handleMessage(Message msg)
			{
				Bundle b = msg.getData();
				boolean result=b.getBoolean("result");
				// The listener is read when the message arrives, so one set after this call still
				// gets the result. With no listener set, the result is dropped.
				if(onDBReadyListener!=null){
					onDBReadyListener.onDBReady(result);
				}
			}
				
		};

		
		// The copy runs off the calling thread. synchronized here only covers starting the thread,
		// while DBBuilder.checkAndCopyDB serializes the copies themselves.
		new Thread()
		{
			public void run()
			{
				boolean result=builder.checkAndCopyDB();
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putBoolean("result", result);
				msg.setData(b);
				handler.sendMessage(msg); // 向Handler发送消息
			}
		}.start();
		
	}
	
	/**
	 * 【同步】 检查（不存在则拷贝）数据库文件是否就绪
	 * @return 是否操作成功
	 */
	public synchronized boolean checkAndCopyDB2(){
		// Blocks the caller for the whole check or copy.
		return builder.checkAndCopyDB();
	}

}
