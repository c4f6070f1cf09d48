/*
 * A small banner that promotes one entry from the recommendation list held by MyApplication. After
 * inflation, a posted runnable checks installed packages to mark each entry as showable or not. It
 * then picks one showable entry and, if there is one, makes the view visible with the entry's text
 * and a click handler. A click opens the entry's web URL or its store page and reports the outcome
 * through MobclickAgent.
 */
package org.talvavex.android.scgf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.talvavex.android.scgf.lib.Helper;
import org.talvavex.android.scgf.lib.RecommendInfo;

public class SimpleAd extends LinearLayout {
	private TextView txt;
	private Button btn;

	public SimpleAd(Context context) {
		super(context);
		init();
	}

	public SimpleAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private Helper helper;
	private void init() {
		LayoutInflater infService = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.simple_ad, this, true);
		
		helper = new Helper(this.getContext());
		
		setControls();
		
		addListeners();
		
		// Runs on the main thread after the constructor returns. Any failure while building the
		// banner is logged and the view is left as inflated.
		new Handler().post(new Runnable(){

			@Override
			public void run() {
				try{
				showRecommend();
				}
				catch(Exception ex){
					
					Log.e("ChengyuTong", ex.getMessage());
				}
			}});
	}
	
	private void setControls() {
		txt = findViewById(R.id.simple_ad_txt);
		btn = findViewById(R.id.simple_ad_btn);
	}

	private void addListeners() {

	}
	
	List<RecommendInfo> recommendList = null;
	
	private void showRecommend() throws Exception {
		recommendList = MyApplication.getInstance().getRecommendList(this.getContext());
		
		buildNeedShow(recommendList);
			
		
		final RecommendInfo info = getRecommendInfo(recommendList);
		if(info != null && info.isNeedShow()){
			setVisibility(View.VISIBLE);
			
			txt.setText(info.getDesc());
			
			// The same listener is set on the button and on the whole view, so tapping anywhere on
			// the banner opens the entry.
			OnClickListener listener = new OnClickListener()
            {
                public void onClick(View v)
                {
                	showAppInfo(info);
                }
                
            };
            
            btn.setOnClickListener(listener);
            
            this.setOnClickListener(listener);
		}
		

	}
	
	/**
	 * Returns null for a null or empty list, or when no entry is showable.
	 */
	private RecommendInfo getRecommendInfo(List<RecommendInfo> list){
		RecommendInfo info = null;
		if(list == null || list.size()==0){
			
		}
		else{
			// The sign of the random int matters: for v = -3, -3 % 2 == -1, so odd values of
			// either sign scan back to front and even ones front to back. The method returns the
			// last or the first showable entry.
			int v = new Random().nextInt();
			if(v%2==0){
				//从前到后
				for(int i=0; i<list.size(); i++){
					RecommendInfo t = list.get(i);
					if(t.isNeedShow()){
						info = t;
						break;
					}
				}				
			}
			else{
				for(int i = list.size() - 1; i>=0; i--){
					RecommendInfo t = list.get(i);
					if(t.isNeedShow()){
						info = t;
						break;
					}
				}			
			
			}
		}
		
		return info;
	}
	
	private void buildNeedShow(List<RecommendInfo> list){
		for(RecommendInfo info : list){
			buildNeedShow(info);
		}
	}
	
	private void buildNeedShow(RecommendInfo info){
		// Only the exact lowercase type "web" takes this branch, and a web entry with no package
		// name is always shown.
		if("web".toLowerCase().equals(info.getType())){
			if(info.getPackageName() == null || info.getPackageName().length()==0){
				info.setNeedShow(true);
			}
			else{
				try{
					// getPackageInfo throws when the package is not installed, and the catch then
					// marks the entry as shown. An installed versionCode of 5 against an entry
					// version of 6 shows the entry, while 6 or more hides it.
					PackageInfo packageInfo = this.getContext().getPackageManager().getPackageInfo(info.getPackageName(), 0);
					if(packageInfo==null){
						info.setNeedShow(true);
					}
					else if(packageInfo.versionCode < info.getVersion()){
						info.setNeedShow(true);
					}
					else{
						info.setNeedShow(false);
					}
				}
				catch(Exception ex){
					info.setNeedShow(true);
				}
			}
		}
		else{
			try{
				PackageInfo packageInfo = this.getContext().getPackageManager().getPackageInfo(info.getPackageName(), 0);
				if(packageInfo==null){
					info.setNeedShow(true);
				}
				else if(packageInfo.versionCode < info.getVersion()){
					info.setNeedShow(true);
				}
				else{
					info.setNeedShow(false);
				}
			}
			catch(Exception ex){
				info.setNeedShow(true);
			}		
		}
	}
	
	private void showAppInfo(RecommendInfo info){
		String url = info.getUrl();
		String type = info.getType();
		
		String turl = null;
		if("web".equalsIgnoreCase(type)){
			turl = url;
		}
		else{
			// Any other type opens a market details URI built from the package name instead of the
			// entry's URL.
			turl = "market://details?id=" + info.getPackageName();
		}
		try {
            Uri uri = Uri.parse(turl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            this.getContext().startActivity(intent);
            
        	// 打开成功后记录
			try {
				// A failure while reporting is swallowed. The event carries the entry type, the
				// opened URI and this app's own versionCode.
				PackageInfo thisInfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
				HashMap<String, String> arg = new HashMap<String, String>();
				arg.put("type", type);
				arg.put("target_app_url", turl);
				arg.put("the_app_version", thisInfo.versionCode + "");
				MobclickAgent.onEvent(this.getContext(), "show_app_result", arg);
			} catch (Exception e) {
			}
        } catch (ActivityNotFoundException anfe) {
        	String msg = this.getResources().getString(R.string.store_not_found);
        	helper.showToastMsg(msg);
        	
        	try{
        	PackageInfo thisInfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
			HashMap<String, String> arg = new HashMap<String, String>();
			arg.put("type", type);
			arg.put("target_app_url", turl);
			arg.put("the_app_version", thisInfo.versionCode + "");
			MobclickAgent.onEvent(this.getContext(), "show_app_fault", arg);        	
        	}
        	catch(PackageManager.NameNotFoundException nex)
        	{
        		
        	}
        	
        	
        }
        catch(Exception ex){
        }
	}
}
