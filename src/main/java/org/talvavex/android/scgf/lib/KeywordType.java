package org.talvavex.android.scgf.lib;

/**
 * Codes 900 and above mark rejected keywords. MessageHelper treats 900 as empty input and anything
 * above it as a format error.
 */
public class KeywordType {

	public final static int HANZI = 100;//汉字
	public final static int PRON = 101;//拼音
	public final static int ZHUYIN = 102;//注音

	public final static int CANGJIE = 103;//仓颉
	public final static int WUBI = 104;//五笔
	public final static int BUSHOU = 105;//部首
	public final static int BIHUA = 106;//笔画

	public final static int PRONFIRST = 107;//拼音首字母关键字
	//过长的关键字
	public final static int LENG_TOO_LONG = 901;

	//非法关键字, 关键字为空
	public final static int EMPTY = 900;

	public final static int ILLEGALITY = 999;

	//仓颉字词太长
	public final static int ILLEGALITY_CANG = 902;
	//五笔字词太长
	public final static int ILLEGALITY_WUBI = 903;

}
