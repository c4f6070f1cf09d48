/*
 * Integer codes for the search modes.
 */
package org.talvavex.android.scgf.lib;

public class SearchType {
	public final static int ZIYIN = 1;//拼音输入法汉字搜索
	public final static int BUSHOU = 2;//部首搜索
}
