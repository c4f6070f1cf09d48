/*
 * Name search over the parent's table and fields. It matches the bound keyword against name,
 * keywords and category with LIKE, pages the results in id order, and offers a matching count
 * query.
 */
package org.talvavex.android.scgf.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 
 *	标题检索器（执行Android数据库查询语句）
 * @category 检索
 * @type 通用
 *
 */
public class NameSearcher extends AbstractKeywordSearcher{

	/**
	 * 构造函数
	 * @param db Android数据库连接
	 * @param autoClose 是查询完毕后是否关闭查询语句与连接资源，如果想通过分页保持连接资源打开，可将此参数设置为false
	 */
	public NameSearcher(SQLiteDatabase db,boolean autoClose) {
		super(db,autoClose);
	}

	/**
	 * 构成获取记录语句的SQL
	 * @return
	 */
	@Override
	protected String buildListSQL(String word,int pageindex,int pagesize){
		// Pages are 1-based: pageindex 3 with pagesize 20 gives start 40, so "limit 40, 20"
		// returns rows 41 to 60, and pageindex 1 gives offset 0.
		int start=(pageindex-1)*pagesize;
		
		StringBuilder sql=new StringBuilder();
		sql.append("select ");
		sql.append(simpleFieldNames);
		sql.append(" from ");
		sql.append(tablename);
		// The three placeholders are bound in order from buildParameters. The word is bound as
		// given, so a partial match needs its % wildcards already in it.
		sql.append(" where p.name like ? or p.keywords like ? or p.category like ?");
		sql.append(" order by p.id");
		sql.append(" limit " + start + ", " + pagesize);
		
		return sql.toString();
	}
	
	/**
	 * 构造获取记录条数语句的SQL
	 * @param word 关键字
	 * @return SQL语句
	 */
	@Override
	protected String buildCountSQL(String word){
		StringBuilder sql=new StringBuilder();
		sql.append("select count(1)");
		sql.append(" from ");
		sql.append(tablename);
		sql.append(" where p.name like ? or p.keywords like ? or p.category like ?");
		return sql.toString();
	}
	
	/**
	 * 构造获取记录语句的参数数组
	 * @return
	 */
	@Override
	protected String[] buildParameters(String word,int pageindex,int pagesize){
		// One copy of the word for each placeholder; paging values go into the LIMIT text and are
		// not bound.
		return new String[]{word,word,word};
	}
	
	/**
	 * 构建获取记录总记录数查询语句的参数数组
	 * @param word 关键字
	 * @return
	 */
	@Override
	protected String[] buildCountParameters(String word){
		return new String[]{word,word,word};
	}
	
}
