package org.talvavex.android.scgf.db;

import android.database.sqlite.SQLiteDatabase;

import org.talvavex.android.scgf.lib.KeywordType;

/**
 * 
 * 关键字检索器构造工厂类
 * @category 检索
 * @type 通用
 *
 */
public class KeywordSearcherFactory {
	
	/**
	 * 构造静态方法
	 * @param keywordType 关键字类型（100：名称检索，107：拼音首字母检索）
	 * @param db Android数据库连接
	 * @param autoClose 是查询完毕后是否关闭查询语句与连接资源，如果想通过分页保持连接资源打开，可将此参数设置为false
	 * @return 关键字查找器
	 */
	public static KeywordSearcher build(int keywordType,SQLiteDatabase db,boolean autoClose){
		// Unknown keyword types fall back to name search, so this never returns null. autoClose is
		// passed through unchanged.
		KeywordSearcher searcher=null;
		
		switch(keywordType){
			case KeywordType.HANZI:
				searcher=new NameSearcher(db,autoClose);
				break;
			case KeywordType.PRONFIRST:
				searcher=new PronfirstSearcher(db,autoClose);
				break;
			default:
				searcher=new NameSearcher(db,autoClose);
		}

		return searcher;
	}

}
