// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent.
// There is no analytics server here: session and event calls do nothing, and online
// parameters are read from the local store (SharedPreferences "umeng_online_params").
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	private static final String PREFS_NAME = "umeng_online_params";

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	/**
	 * Returns the online parameter stored under key, or "" when there is none.
	 */
	public static String getConfigParams(Context context, String key) {
		String value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
		return value == null ? "" : value;
	}
}
