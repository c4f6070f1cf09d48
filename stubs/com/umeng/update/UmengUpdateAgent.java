// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent.
// There is no update server: update() finds nothing and never calls the listener,
// and showUpdateDialog does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * Ignored here, unlike Umeng, which then checks only over Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
