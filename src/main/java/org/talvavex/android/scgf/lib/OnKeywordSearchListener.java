/*
 * Callback that receives a Chengyu list or a count, with the request's token.
 */
package org.talvavex.android.scgf.lib;

import java.util.List;

public interface OnKeywordSearchListener {
	void onGetList(long time,List<Chengyu> searchValues);
	void onGetCount(long time,int listSize);
}
