// Stand-in for the Umeng app-exchange SDK class com.umeng.newxp.common.ExchangeConstants.
// Holds the one setting the app writes; nothing reads it here.
package com.umeng.newxp.common;

public class ExchangeConstants {

	public static boolean ONLY_CHINESE = true;
}
