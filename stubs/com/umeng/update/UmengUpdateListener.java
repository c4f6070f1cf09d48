// Stand-in for the Umeng update SDK interface com.umeng.update.UmengUpdateListener.
// Never called here, since UmengUpdateAgent never finds an update.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
