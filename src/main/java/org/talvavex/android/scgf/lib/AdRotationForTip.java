/*
 * Decides what the tip ImageView offers by drawing a number from 0 to 99 and taking the first
 * platform whose configured "min-max" range contains it. The choices are an Umeng exchange list, a
 * link to the app's own MoreAppsActivity, or the Baidu case. loadAd is the entry point: it checks
 * that a tip view exists and that MyApplication allows the Umeng list, then picks a platform and
 * prepares the view. Afterwards it may show a dialog asking the user to support the author. That
 * dialog is throttled by a counter kept in the default SharedPreferences, and accepting it sets
 * the application's ad-closed flag and opens RequestAppListActivity.
 */
package org.talvavex.android.scgf.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.Random;

import org.talvavex.android.scgf.MoreAppsActivity;
import org.talvavex.android.scgf.MyApplication;
import org.talvavex.android.scgf.R;
import org.talvavex.android.scgf.RequestAppListActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRotationForTip {
	
	public static final String AD_BAIDU = "baidu";
	public static final String AD_UMENG = "umeng";
	public static final String AD_SELF = "self";
	
	/**
	 * Default only, because the constructor always replaces it. When false, showDownAdTip returns
	 * at once and its counter never advances.
	 */
	private boolean showDownloadAdTip = true;
	
	/**
	 * Fallback rotation that the constructor overwrites, so passing null makes getAdPlatform
	 * return the Umeng default.
	 */
	private String rotationJsonString = "{\"umeng\":\"0-0\",\"self\":\"0-0\",\"baidu\":\"0-100\"}";
	
	private Context context;
	private ImageView tipImageView;
	private int drawableId;
	
	/**
	 * 
	 * @param context 上下文
	 * @param tip  提示图标
	 * @param drawableId 图标资源
	 * @param rotationJsonString 广告轮换配置
	 * @param showDownloadAdTip true   如果需要下载广告，是否需要显示广告提示
	 */
	public AdRotationForTip(Context context, ImageView tip, int drawableId, String rotationJsonString, boolean showDownloadAdTip) {
		this.tipImageView = tip;
		this.drawableId = drawableId;		
		this.context = context;
		this.showDownloadAdTip = showDownloadAdTip;
		this.rotationJsonString = rotationJsonString;
	}
	
	public void loadAd() {
		try {
			// Without a tip view there is nothing to prepare, but the support dialog may still be
			// offered.
			if(tipImageView == null) {
				showDownAdTip();
				return;
			}
			
			// When the application disallows the Umeng list, the tip view is left untouched for
			// every platform, not only for Umeng.
			if(!MyApplication.getInstance().isShowUmengListAd(context)) {
				showDownAdTip();
				return;
			}		
		
			// getAdPlatform returns a non-null name on every path. Any name outside the three
			// known ones also falls through to the Umeng list.
			String plat = getAdPlatform();
			
			// Umeng, baidu, self
			if(AD_SELF.equalsIgnoreCase(plat)) {
				showMoreApps();
			}else if(AD_UMENG.equalsIgnoreCase(plat)) {
				showUmengAdList();
			}
			else if(AD_BAIDU.equalsIgnoreCase(plat)) {
				showBaiduWall();
			}else{
				showUmengAdList();
			}
			
			// Runs after the tip is prepared, whichever platform was chosen. Any exception from
			// these steps is swallowed by the catch below.
			showDownAdTip();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Each entry is read as "min-max" with inclusive bounds, and a missing key leaves that range
	 * at 0-0, which still matches a draw of 0. Ranges are tested in the order umeng, self, baidu,
	 * so overlaps go to the earlier one. With the fallback string, a draw of 0 picks umeng (0-0),
	 * and a draw of 57 misses umeng and self and lands in baidu (0-100). A draw outside every
	 * range, or malformed JSON, yields the Umeng default.
	 */
	private String getAdPlatform() {
		String plat = null;
		try {
			if(rotationJsonString != null && rotationJsonString.length() !=0) {
				JSONObject json = new JSONObject(rotationJsonString);
				
				int umengmin = 0, umengmax = 0;
				try {
					String umeng = json.getString("umeng");
					// Runs of hyphens count as one separator, so "10--40" gives 10 and 40. A value
					// with no hyphen sets min and then throws on arr[1], leaving max at 0, so the
					// range matches nothing unless that number is 0.
					String[] arr = umeng.split("[\\-]+");
					umengmin = Integer.parseInt(arr[0]);
					umengmax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
								
				int selfmin = 0, selfmax = 0;
				try {
					String self = json.getString("self");
					String[] arr = self.split("[\\-]+");
					selfmin = Integer.parseInt(arr[0]);
					selfmax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
				
				int baidumin = 0, baidumax = 0;
				try {
					String baidu = json.getString("baidu");
					String[] arr = baidu.split("[\\-]+");
					baidumin = Integer.parseInt(arr[0]);
					baidumax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
								
				int randomValue = getRandomInt();
				if(randomValue >= umengmin && randomValue <= umengmax) {
					plat = AD_UMENG;
				}else if(randomValue >= selfmin && randomValue <= selfmax) {
					plat = AD_SELF;
				}else if(randomValue >= baidumin && randomValue <= baidumax) {
					plat = AD_BAIDU;
				}else {
					plat = getDefaultAdPlatform();
				}
			}else {
				plat = getDefaultAdPlatform();
			}
		} catch (JSONException e) {
			plat = getDefaultAdPlatform();
		}
		
		return plat;
	}
	
	/**
	 * nextInt spans all ints, and the remainder by 100 lies in -99..99; Math.abs folds it to
	 * 0..99. That means an upper bound of 100 in the configuration already covers every draw.
	 */
	private int getRandomInt() {
		int seed = 100;
		Random generator = new Random();
		int value = generator.nextInt();
		value = Math.abs(value % seed);		
		if(value >= seed) {
			value = 0;
		}
		
		return value;
	}
	
	private String getDefaultAdPlatform() {
		return AD_UMENG;
	}
	
	/**
	 * Clears the Umeng SDK's global ONLY_CHINESE flag before building the view. It then makes the
	 * tip visible and hands it, with the constructor's drawable, to a new ExchangeViewManager.
	 */
	private void showUmengAdList() {
		
		ExchangeConstants.ONLY_CHINESE = false;
		ExchangeDataService service =  new ExchangeDataService();
		tipImageView.setVisibility(View.VISIBLE);		
		ExchangeViewManager viewManager = new ExchangeViewManager(context, service);
		viewManager.addView(7, tipImageView, context.getResources().getDrawable(drawableId));
	}
	
	
	private void showDownAdTip() {
		// Both guards must pass: the caller asked for the tip, and the application's ad-closed
		// flag is already set. Otherwise the counter below does not advance either.
		if(!showDownloadAdTip) {
			return;
		}
		
		if(!MyApplication.getInstance().getAdClosed()) {
			return;
		}
				
		boolean needShow = false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String pkey = "openTimesOfShowDownAdType";
        // The stored count is compared before it is incremented. The first eligible call therefore
        // sees 0, and the dialog first appears on the 11th eligible call, when the stored value is
        // 10.
        int times = settings.getInt(pkey, 0);
        // the tip only appears on these launch counts
        int[] needTimes = new int[] {10, 50, 70, 100, 150, 200, 250, 350, 400, 450, 500};
        for(int needTime : needTimes) {
        	if(needTime == times) {
        		needShow = true;
        		break;
        	}
        }
        
        // The counter stops growing at 10000. Past 500 no listed value matches, so the dialog is
        // not shown again after that point.
        if(times < 10000) {
        	times += 1;
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt(pkey, times);
	        editor.commit();
        }
        
		if(needShow) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources().getString(R.string.support_author_tip));
			builder.setTitle("");
			// Accepting sets the ad-closed flag and opens RequestAppListActivity with the extra
			// type "requestad"; declining only dismisses the dialog.
			builder.setPositiveButton(context.getResources().getString(R.string.support_author_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyApplication.getInstance().setAdClosed(true);
					Intent intent = new Intent(AdRotationForTip.this.context, RequestAppListActivity.class);
					intent.putExtra("type", "requestad");
					AdRotationForTip.this.context.startActivity(intent);					
				}
			});
	        
			builder.setNegativeButton(context.getResources().getString(R.string.support_author_no), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
	        	}
			});
	        
			builder.create().show();
		}
	}
	
	
	/**
	 * The tip leads to MoreAppsActivity. Setting this listener replaces any click listener set
	 * earlier on the same view.
	 */
	private void showMoreApps() {
		tipImageView.setVisibility(View.VISIBLE);
		tipImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AdRotationForTip.this.context, MoreAppsActivity.class);
				AdRotationForTip.this.context.startActivity(intent);
			}
		});
	}
	
	private void showBaiduWall() {
		// Makes the tip visible and replaces any earlier click listener on it.
		tipImageView.setVisibility(View.VISIBLE);
		tipImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	public void destroy() {		
	}
}
