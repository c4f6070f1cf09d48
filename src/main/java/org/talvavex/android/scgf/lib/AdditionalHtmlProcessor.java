/*
 * Filters promotional HTML by deleting anchor elements whose links should not be offered, then
 * blanks the whole result if no visible text remains. Market links are parsed into a RecommendInfo
 * and dropped when Helper reports the app needs no install. Every surviving link is also checked
 * against a per-link click limit. Click counts live in the default SharedPreferences under
 * "urlClickTimes" plus the link's urlid; addUrlClickTimes writes them and processNormalUrl reads
 * them, so both must build the key the same way.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdditionalHtmlProcessor {
	private Helper helper;
	private Context context;

	public AdditionalHtmlProcessor(Context ctx) {
		context = ctx;
		helper = new Helper(ctx);
	}
	
	public String processHtml(String html) {		
		if(html != null) {
			// Unescape &amp; first so query strings read as name=value pairs separated by a bare
			// &.
			String result = html.replace("&amp;", "&");
			// step 1: remove links that are installed apps or over their click limit
			String regex = "<a[^>]*href=\"(.*?)\"[^>]*>(.*?)</a>";
			Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		    // The matcher keeps scanning the string as it was before any removal. replace then
		    // deletes every identical copy of a rejected anchor, not just the matched one.
		    Matcher m = p.matcher(result);
		    while(m.find()) {
		    	String url = m.group();
		    	String durl = m.group(1);
		    	if(durl != null && durl.length() > 0) {
		    		if(durl.toLowerCase().startsWith("market://")) {
		    			// process app
		    			RecommendInfo appInfo = processAppUrl(durl);
		    			if(appInfo == null) {
		    				result = result.replace(url, "");
		    			}else {
		    				// An app link survives only when the app still needs installing and
		    				// the link is under its click limit.
		    				boolean appNeedInstall =  helper.appNeedInstall(appInfo.getPackageName(), appInfo.getVersion());
		    				if(!appNeedInstall) {
		    					result = result.replace(url, "");
		    				}else {
		    					String urlresult = processNormalUrl(durl);
		    					if(urlresult == null || urlresult.trim().length() == 0) {
	    							result = result.replace(url, "");	    						
	    						}
		    				}
		    			}
		    		}else {
		    			String urlresult = processNormalUrl(durl);
		    			if(urlresult == null || urlresult.trim().length() == 0) {
		    				result = result.replace(url, "");
		    			}
		    		}
		    	}
		    }
		    
		    // step 2: if nothing but tags is left, return an empty string
		    String regexremove = "<[^>]*>";
		    String tmp = result.replaceAll(regexremove, "");
		    if(tmp.trim().length() == 0) {
		    	result = "";
		    }
			
			return result;
		}
		return null;
	}
		
	public String getUrlId(String url) {
	    return getUrlParameter(url, "urlid");
	}
	
	/**
	 * A missing, non-numeric or non-positive clicklimit means no limit, and the link is returned
	 * unchanged. For example, urlid=7&clicklimit=3 with urlClickTimes7 stored as 3 returns an
	 * empty string, which processHtml treats as "remove this link".
	 */
	public String processNormalUrl(String url) {
		int clicklimit = 0;
	    String clicklimitstr = getUrlParameter(url, "clicklimit");
	    try {
			clicklimit = Integer.parseInt(clicklimitstr);
		} catch (Exception e) {		
		}
		if(clicklimit <= 0) {
			return url;
		}
	    
	    String urlid = getUrlId(url);
	    // Without a context the limit cannot be checked, so the link is kept.
	    if(context != null) {
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String pkey = "urlClickTimes" + urlid;
            int clickTimes = settings.getInt(pkey, 0);
            
            if(clickTimes >= clicklimit) {
            	return "";
            }
	    }
	    
	    return url;
	}
	
	public void addUrlClickTimes(String url) {
		String urlid = getUrlId(url);
		// Links without a urlid are not counted. Counts only grow here and are never reset.
		if(urlid != null && urlid.trim().length() > 0) {
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	        String pkey = "urlClickTimes" + urlid;
	        int clickTimes = settings.getInt(pkey, 0);
	        clickTimes += 1;
	        
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt(pkey, clickTimes);
	        editor.commit();
		}
	}
	
	/*
	id=com.talvavex.android.scgf&version=7
	 */
	public RecommendInfo processAppUrl(String url) {
	    // A missing or non-numeric version becomes 1, and a missing id gives an empty package
	    // name. The result is always typed "app".
	    String id = getUrlParameter(url, "id");
	    String verstr = getUrlParameter(url, "version");
	    int version = 1;
	    try {
			version = Integer.parseInt(verstr);
		} catch (Exception e) {
			version = 1;
		}
	    RecommendInfo appInfo = new RecommendInfo();
	    appInfo.setPackageName(id);
	    appInfo.setVersion(version);
	    appInfo.setType("app");
	    
	    return appInfo;
	}
	
	/**
	 * Returns the value of the first "name=" occurrence, running to the next & or the end of the
	 * string. An absent parameter yields an empty string rather than null.
	 */
	private String getUrlParameter(String urlstr, String name) {
		String regex = name + "=([^&]*)";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
	    Matcher m = p.matcher(urlstr);
	    if(m.find()) {
	    	String grop1 = m.group(1);
	    	if(grop1 == null) {
	    		return "";
	    	}
	    	return grop1;
	    }
	    
	    return "";
	}
}
