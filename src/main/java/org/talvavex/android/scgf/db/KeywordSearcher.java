/*
 * Contract for keyword searches over Chengyu records: one page of results or a total count, each
 * in a blocking form and in an async form tagged with a request time, plus a listener setter.
 */
package org.talvavex.android.scgf.db;

import java.util.List;

import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.OnKeywordSearchListener;

public interface KeywordSearcher {
	/**
	 * 设置监听接口
	 * @param listener
	 */
	public void setOnKeywordSearchListener(OnKeywordSearchListener listener);
	
	List<Chengyu> getList(String word,int pageindex,int pagesize);
	
	void getListAsync(long requestTime,String word,int pageindex,int pagesize);
	
	int getCount(String word);
	
	void getCountAsync(long requestTime,String word);
}
