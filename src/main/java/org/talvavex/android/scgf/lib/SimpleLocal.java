/*
 * Picks one of three region codes, CN, HK or TW, for the device, or null when it cannot tell. The
 * two public methods differ only in the telephony signal they read. getLocal reads the SIM country
 * code, and getLocal2 reads the first three characters of the network operator. Both private
 * readers return the marker "pad" when there is no telephony service or the phone type is none,
 * which makes the caller fall back to the default locale's country.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class SimpleLocal {
	
	public static final String CN = "CN";
	public static final String HK = "HK";
	public static final String TW = "TW";
	
	/**
	 * Needed only to reach the telephony system service; both public methods depend on it.
	 */
	private Context context;
	
	public SimpleLocal(Context context) {
		this.context = context;
	}
	
	/**
	 * 得到顯示字體類型：
	 * 1、pad上根據系統配置的國家地區決定
	 * 2、手機上根據所用的SIM卡決定
	 * 無法確定時返回null
	 */
	public String getLocal() {
		String result = null;
		String iso = getSimContryISO();
		// The marker is compared ignoring case here, but getLocal2 compares "pad" and the MCC
		// values exactly.
		if ("pad".equalsIgnoreCase(iso)) {
			//手機卡不存在，使用系統配置來確定
			String country = getCountry();
			if (country != null) {
				country = country.toUpperCase();
				// Each code is checked as a substring of the upper-cased country, in the order TW,
				// HK, CN, so the first hit wins; any other country leaves the result null.
				if (country.indexOf(TW) >= 0) {
					result = TW;
				} else if (country.indexOf(HK) >= 0) {
					result = HK;
				} else if (country.indexOf(CN) >= 0) {
					result = CN;
				}
			}
		} else if ("tw".equalsIgnoreCase(iso)) {
			result = TW;
		} else if ("hk".equalsIgnoreCase(iso)) {
			result = HK;
		} else if ("cn".equalsIgnoreCase(iso)) {
			result = CN;
		} 
		return result;
	}
	
	public String getLocal2() {
		String result = null;
		String mcc = getMCC();
		if ("pad".equals(mcc)) {
			//手機卡不存在，使用系統配置來確定
			String country = getCountry();
			if (country != null) {
				country = country.toUpperCase();
				if (country.indexOf(TW) >= 0) {
					result = TW;
				} else if (country.indexOf(HK) >= 0) {
					result = HK;
				} else if (country.indexOf(CN) >= 0) {
					result = CN;
				}
			}
		} else if ("466".equals(mcc)) {
			result = TW;
		} else if ("454".equals(mcc)) {
			result = HK;
		} else if ("460".equals(mcc) || "461".equals(mcc)) {
			result = CN;
		} 
		return result;
	}
	
	private String getSimContryISO() {
		String iso = null;
		try {
		    TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (teleMgr == null) { //平板電腦可能沒有此類服務存在
		    	iso = "pad";
		    } else if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
		    	iso = "pad";
		    } else {
			    iso = teleMgr.getSimCountryIso(); //返回啟用手機卡的所在國家、地區
		    }
		} catch (Exception e) {}
        // An exception inside the try leaves iso null, which matches none of the branches in
        // getLocal, so the result is null.
        return iso;
	}
	
	private String getMCC() {
		String mcc = null;
		try {
		    TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (teleMgr == null) { //平板電腦可能沒有此類服務存在
		    	mcc = "pad";
		    } else if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
		    	mcc = "pad";
		    } else {
			    //返回啟用手機卡的網路編號與手機的國家代碼(MCC+MNC)
			    String networkOperator = teleMgr.getNetworkOperator();
			    // Needs more than three characters, so an operator string of three or fewer leaves
			    // mcc null and getLocal2 returns null.
			    if (networkOperator != null && networkOperator.length() > 3) {
			    	//MCC(Mobile Country Code)，運營商的所屬國家
			    	mcc = networkOperator.substring(0, 3);
			    }
		    }
		} catch (Exception e) {}
        return mcc;
	}
	
	private String getCountry() {
		String country = null;
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {}
        return country;
	}

}
