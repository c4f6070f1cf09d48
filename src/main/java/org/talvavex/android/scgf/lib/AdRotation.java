/*
 * Places a Baidu banner AdView inside a caller-supplied container and keeps the container hidden
 * until the ad SDK reports that an ad is ready. loadAd replaces whatever the container held, so
 * the container belongs to this class while an ad is shown. Exceptions from building or attaching
 * the ad view are caught and logged rather than passed to the caller.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import java.util.Random;

import org.json.JSONObject;

public class AdRotation {
	
	public static final String AD_ADMOB = "admob";
	public static final String AD_VPON = "vpon";
	public static final String AD_BAIDU = "baidu";
	public static final String AD_DOMOB = "domob";
	
	/**
	 * Fallback configuration of "min-max" percentage ranges per platform. Both constructors
	 * overwrite it with their argument, even when that argument is null.
	 */
	private String rotationJsonString = "{\"admob\":\"0-100\",\"vpon\":\"0-0\",\"domob\":\"0-0\",\"baidu\":\"0-0\"}";
	private Context context;
	private ViewGroup adBox;
	private ViewGroup titleBar;
	
	/**
	 * 
	 * @param context 上下文
	 * @param adLayout  广告布局
	 * @param rotationJsonString 广告轮换配置
	 */
	public AdRotation(Context context, ViewGroup adLayout, String rotationJsonString) {
		// titleBar is left null here; the four-argument constructor is the only way to set it.
		this.adBox = adLayout;
		this.titleBar = null;
		this.context = context;
		this.rotationJsonString = rotationJsonString;		
	}
	
	public AdRotation(Context context, ViewGroup adLayout, String rotationJsonString, ViewGroup titleBar) {
		this.adBox = adLayout;
		this.titleBar = titleBar;
		this.context = context;
		this.rotationJsonString = rotationJsonString;
	}
	
	/**
	 * Loads the Baidu banner directly. Any exception thrown while creating or attaching the AdView
	 * is logged under an empty tag and swallowed.
	 */
	public void loadAd() {
		try {
			loadBaiduAd();
		} catch (Exception e) {
			Log.d("", e.getMessage());
		}
	}
	
	private String getAdPlatform() {
		String plat = null;
		try {
			if(rotationJsonString != null && rotationJsonString.length() !=0) {
				JSONObject json = new JSONObject(rotationJsonString);
				int admobmin = 0, admobmax = 0;
				try {
					String admob = json.getString("admob");
					String[] arr = admob.split("[\\-]+");
					admobmin = Integer.parseInt(arr[0]);
					admobmax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
				int baidubmin =0, baidubmax = 0;
				try {
					String baidu = json.getString("baidu");
					String[] arr = baidu.split("[\\-]+");
					baidubmin = Integer.parseInt(arr[0]);
					baidubmax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
				int domobmin =0, domobmax = 0;
				try {
					String domob = json.getString("domob");
					String[] arr = domob.split("[\\-]+");
					domobmin = Integer.parseInt(arr[0]);
					domobmax = Integer.parseInt(arr[1]);
				} catch (Exception e) {
				}
								
				int randomValue = getRandomInt();
				if(randomValue >= admobmin && randomValue <= admobmax) {
					plat = AD_ADMOB;
				}else if(randomValue >= baidubmin && randomValue <= baidubmax) {
					plat = AD_BAIDU;
				}else if(randomValue >= domobmin && randomValue <= domobmax) {
					plat = AD_DOMOB;
				}else {
					plat = getDefaultAdPlatform();
				}
			}else {
				plat = getDefaultAdPlatform();
			}
		} catch (Exception e) {
			plat = getDefaultAdPlatform();
		}
		
		return plat;
	}
	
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
		return AD_ADMOB;
	}
	
	private void loadDomobAd() {
	}
	
	private void loadBaiduAd() {
		// Hide the box first so an empty or failed slot takes no space. onAdReady below is the
		// only place that shows it again, and onAdFailed leaves it hidden.
		adBox.setVisibility(View.GONE);
        // 创建广告View
        AdView adView = new AdView(context);
        
        // WRAP_CONTENT plus CENTER_HORIZONTAL centres the banner, and the centring rule only takes
        // effect when adBox is a RelativeLayout.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(layout);
        // Clearing earlier children means repeated loadAd calls leave a single AdView in the box
        // instead of stacking banners.
        adBox.removeAllViews();
        adBox.addView(adView);
        // Only onAdReady has behaviour. Every other callback, including the failure and video
        // events, does nothing.
        adView.setListener(new AdViewListener(){

            public void onAdClick(JSONObject arg0) {
            }

            public void onAdFailed(String arg0) {
            }

			@Override
			public void onAdReady(AdView arg0) {
				// the box stays hidden until an ad is actually available
				adBox.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdShow(JSONObject arg0) {
			}

			@Override
			public void onAdSwitch() {
			}

			@Override
			public void onVideoClickAd() {
			}

			@Override
			public void onVideoClickClose() {
			}

			@Override
			public void onVideoClickReplay() {
			}

			@Override
			public void onVideoError() {
			}

			@Override
			public void onVideoFinish() {
			}

			@Override
			public void onVideoStart() {
			}
            
        });
	}
	
	public void destroy() {		
	}
}
