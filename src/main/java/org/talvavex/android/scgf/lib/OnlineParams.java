/*
 * Reads remotely configured values through MobclickAgent and the channel name from manifest
 * meta-data. Most string getters map a value of "NO" (in any case) or a thrown exception to "".
 * The ad checks compare the channel against comma lists, and the recommend list is parsed from a
 * JSON array. The three HTML getters cache their first result in static fields, and later calls
 * return that cache.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParams {


	/**
	 * Every lookup in this class passes through here.
	 */
	public static String getConfigParams(Context context, String key){
		return MobclickAgent.getConfigParams(context, key);
	}


	/**
	 * Comes from the manifest meta-data key UMENG_CHANNEL.
	 */
	public static String getChannel(Context context){

		return ManifestMetaData.getString(context, "UMENG_CHANNEL");
	}
	/**
	 * 查看当前渠道是否展示广告.<br>
	 * 在线参数的值为以逗号分隔的渠道名称列表，当前渠道在列表中时不展示广告
	 **/
	private static boolean isShowUmengAd(Context context,String adTag){
		// Showing is the default, so a missing parameter, a blank channel or any exception leaves
		// the result true.
		boolean showAd = true;
		try{
			String no_ad = getConfigParams(context, adTag);

			if(no_ad!=null && no_ad.trim().length()!=0){
				String channel = getChannel(context);

				if(channel!=null && channel.trim().length() !=0 ){
					// Runs of commas count as one separator, so "a,,b" gives a and b. Entries are
					// not trimmed and are compared ignoring case.
					String[] names = no_ad.split("[,]+");
					for(String name:names){
						if(channel.equalsIgnoreCase(name)){
							// The channel is listed, so the ad is hidden.
							return !showAd; //hide
						}
					}

				}
			}

		}catch(Exception e){

		}
		return showAd;
	}

	/**
	 * 查看banner ad是否展示.<br>
	 * 在线参数为no_ad
	 * */
	public static boolean isShowUmengBannerAd(Context context){
		return isShowUmengAd(context,"no_ad");
	}

	/**
	 * 是否对ListView展示.<br>
	 * 在线参数为no_list_ad
	 **/
	public static boolean isShowUmengListAd(Context context){
		return isShowUmengAd(context,"no_list_ad");
	}


	/**
	 * Only a "NO" value or an exception is replaced by "". Any other value is returned as read.
	 */
	public static String getBannerId(Context context){
		String bannerId = "";
		try{
			String tag = "banner_id";
			bannerId = getConfigParams(context, tag);
			if("NO".equalsIgnoreCase(bannerId)){
				bannerId = "";
			}
		}catch(Exception e){
			bannerId = "";
		}
		return bannerId;
	}




	/**
	 * 获取handler id
	 */
	public static String getHandlerId(Context context){
		// Same pattern as getBannerId, for the handler_id parameter.
		String handlerId = "";
		try{
			String tag = "handler_id";
			handlerId = getConfigParams(context, tag);
			if("NO".equalsIgnoreCase(handlerId)){
				handlerId = "";
			}
		}catch(Exception e){
			handlerId = "";
		}
		return handlerId;
	}


	public static List<RecommendInfo> getRecommendList(Context context){
		List<RecommendInfo> myList = new ArrayList<RecommendInfo>();

		String stringValue = null;
		if( stringValue==null || stringValue.length()==0){
			String tag = "recommend2";
			stringValue = getConfigParams(context, tag);
		}
		// "NO" or an empty value gives an empty list.
		if("NO".equalsIgnoreCase(stringValue)){
			return myList;
		}

		if(stringValue==null || stringValue.length()==0){
			return myList;
		}
		try {
			// If the JSON is malformed partway through, the caught exception leaves the entries
			// added so far in the list.
			JSONArray jsonArray = new JSONArray(stringValue);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = (JSONObject) jsonArray.get(i);
				// An entry missing any required key comes back null and is skipped.
				RecommendInfo recommend = getRecommend(json);
				if(recommend!=null){
					myList.add(recommend);
				}
			}


		} catch (JSONException e) {

		}

		return myList;
	}


	/**
	 * All six keys must be present; if any is missing, the whole entry is dropped.
	 */
	private static RecommendInfo getRecommend(JSONObject json){

		RecommendInfo info = null;
		try {
			info = new RecommendInfo();
			info.setType(json.getString("type"));
			info.setDetails(json.getString("details"));
			info.setPackageName(json.getString("packageName"));
			info.setVersion(json.getInt("version"));
			info.setUrl(json.getString("url"));
			info.setDesc(json.getString("desc"));

		} catch (JSONException e) {
			// incomplete entry: return null
			Log.e("recommend", e.getMessage());
			info = null;
		}

		return info;
	}


	/**
	 * 获取消息
	 */
	public static String getNotice(Context context){
		String notice = "";
		try{
			String tag = "notice";
			notice = getConfigParams(context, tag);
			if("NO".equalsIgnoreCase(notice)){
				notice = "";
			}
		}catch(Exception e){
			notice = "";
		}
		return notice;
	}


	public static String getAdRotationForTipJsonString(Context context){
		String adRotation = "";
		try{
			String tag = "adrotation_tip";
			adRotation = getConfigParams(context, tag);
			if("NO".equalsIgnoreCase(adRotation)){
				adRotation = "";
			}
		}catch(Exception e){
			adRotation = "";
		}
		return adRotation;
	}


	/**
	 * 获取轮换广告的json string
	 */
	public static String getAdRotationJsonString(Context context){
		String adRotation = "";
		try{
			String stringValue = null;
			if( stringValue==null || stringValue.length()==0){
				String tag = "adrotation";
				stringValue = getConfigParams(context, tag);
			}
			adRotation = stringValue;
			if("NO".equalsIgnoreCase(adRotation)){
				adRotation = "";
			}
		}catch(Exception e){
			adRotation = "";
		}
		return adRotation;
	}


	/**
	 * 获取admob_guru在线参数
	 */
	public static String getAdmobGuru(Context context){
		String adRotation = "";
		try{
			String tag = "admob_guru";
			adRotation = getConfigParams(context, tag);
			if("NO".equalsIgnoreCase(adRotation)){
				adRotation = "";
			}
		}catch(Exception e){
			adRotation = "";
		}
		return adRotation;
	}


	/**
	 * 是否需要显示关闭广告的提示
	 */
	public static boolean isShowCloseAdTip(Context context){
		// Only a value of "false" (in any case) disables the tip. Missing or other values keep it
		// enabled.
		boolean ret = true;
		try{
			String tag = "show_closead_tip";
			String tipTag = getConfigParams(context, tag);
			if("false".equalsIgnoreCase(tipTag)){
				ret = false;
			}
		}catch(Exception e){

		}
		return ret;
	}

	/**
	 * A null value means not yet loaded. Once set, even to "", the value is kept for the life of
	 * the process and is shared by all callers.
	 */
	private static String addHtml = null;

	public static String getAddHtml(Context context) {
		if(addHtml!=null){
			return addHtml;
		}

		try {
			String tag = "add_html";
			String add_html = getConfigParams(context, tag);

			// Turning null into "" lets later calls skip the lookup.
			if(add_html==null){
				add_html = "";
			}
			if("NO".equalsIgnoreCase(add_html)){
				add_html = "";
			}

			addHtml = add_html;

		} catch (Exception e) {
			addHtml = "";
		}
		return addHtml;
	}

	/**
	 * Cached like addHtml, for the index_top_html parameter.
	 */
	private static String indexTopHtml = null;

	public static String getIndexTopHtml(Context context) {
		if(indexTopHtml!=null){
			return indexTopHtml;
		}

		try {
			String tag = "index_top_html";
			String html = getConfigParams(context, tag);

			if(html==null){
				html = "";
			}
			if("NO".equalsIgnoreCase(html)){
				html = "";
			}

			indexTopHtml = html;

		} catch (Exception e) {
			indexTopHtml = "";
		}
		return indexTopHtml;
	}

	/**
	 * Cached like addHtml, for the index_bottom_html parameter.
	 */
	private static String indexBottomHtml = null;

	public static String getIndexBottomHtml(Context context) {
		if(indexBottomHtml!=null){
			return indexBottomHtml;
		}

		try {
			String tag = "index_bottom_html";
			String html = getConfigParams(context, tag);

			if(html==null){
				html = "";
			}
			if("NO".equalsIgnoreCase(html)){
				html = "";
			}

			indexBottomHtml = html;

		} catch (Exception e) {
			indexBottomHtml = "";
		}
		return indexBottomHtml;
	}

}
