/*
 * Callback that receives a Chengyu list or a count, plus a caller-chosen tag.
 */
package org.talvavex.android.scgf.lib;

import java.util.List;

public interface OnGetChengyuResultListener<T>  {
		void onGetList(List<Chengyu> searchValues,T resource);
		void onGetCount(int listSize,T resource);
}
