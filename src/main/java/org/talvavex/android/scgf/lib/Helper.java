/*
 * Gathers small helpers bound to one Context: starting the external dictionary app through a
 * configured intent action, offering its store page when none of the listed packages is installed,
 * showing toasts, opening the records list for history or bookmarks, and checking connectivity.
 * openZidianActivity falls back to askInstallApp, whose confirm button calls showAppInStore, which
 * reports any failure with a toast.
 */
package org.talvavex.android.scgf.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Toast;

import org.talvavex.android.scgf.ChengyuListInfoActivity;
import org.talvavex.android.scgf.R;

public class Helper {
	private Context context;
	public Helper(Context context){
		this.context = context;
	}
	
	public void openZidianActivity(String keyword) {
		// The array must hold at least one entry, because its first package is the one offered for
		// install when none is found.
		String[] packages = context.getResources().getStringArray(R.array.config_zidian_packages);
		String targetPackageName = packages[0];
		PackageInfo info = null;
		// Stops at the first listed package the package manager knows. A missing package throws
		// NameNotFoundException, which is swallowed so the loop tries the next one.
		for(String name : packages){
			try {
				info = context.getPackageManager().getPackageInfo(name, 0);
			} catch (PackageManager.NameNotFoundException e) { }
			if(info != null)break;
		}
		
		if (info == null) {
			askInstallApp(targetPackageName);
		} else {
			// The intent is matched by action only, so any installed app that answers AppConfig's
			// dictionary action receives the keyword and this app's package name.
			Intent it = new Intent(AppConfig.getInstance().getZidianAction());
			it.putExtra("keyword", keyword);
			it.putExtra("source", context.getPackageName());
			context.startActivity(it);
		}
	}

	private void askInstallApp(final String packageName) {
		String msg = context.getResources().getString(R.string.request_zidian_install);
		String confirm = context.getResources().getString(R.string.install_confirm);
		String cancel = context.getResources().getString(R.string.install_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// A market: URI opens the package's store page; if no app handles it,
				// showAppInStore falls back to a toast.
				String uri = "market://details?id=" + packageName;
				showAppInStore(uri);
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showAppInStore(String appUri) {
		// The English default stays in place if the localized lookup itself throws, so the toast
		// in either catch always has text.
		String msg = "App not found!";
		try {
			msg = context.getResources().getString(R.string.app_not_found);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appUri));
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			showToastMsg(msg);
		} catch(Exception e){
			showToastMsg(msg);
		}
	}

	/**
	 * 判断是否需要安装或者升级某个应用
	 * 
	 * @param packageName
	 *            应用的包名
	 * @param verCode
	 *            应用的版本号
	 * @return true 需要安装或者升级的时候返回
	 */
	public boolean appNeedInstall(String packageName, int verCode) {
		// The installed versionCode must be at least verCode: with version 5 installed, verCode 6
		// gives true and verCode 5 gives false.
		boolean res = true;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if(packageInfo == null){
				res = true;
				// When the main dictionary package is missing, the answer comes from the pro
				// package with a minimum version of 1, so having either one installed counts.
				if(packageName != null && packageName.equals(AppConfig.getInstance().getZidianPackage())){
					res = appNeedInstall(AppConfig.getInstance().getZidianProPackage(),1);
				}
				return res;
			}
			
			if (packageInfo.versionCode >= verCode) {
				res = false;
			}else{
				res = true;
			}
		} catch (Exception e) {
			res = true;
			if(packageName != null && packageName.equals(AppConfig.getInstance().getZidianPackage())){
				res = appNeedInstall(AppConfig.getInstance().getZidianProPackage(),1);
			}
		}
		return res;
	}

	public void showToastMsg(String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void showToastMsgLong(String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * 展示历史记录
	 */
	public void showHistoryInfo() {
		showListInfo("history");
	}
	
	/**
	 * 展示收藏记录
	 */
	public void showBookmarkInfo() {
		showListInfo("bookmark");
	}
	
	/**
	 * 显示列表信息
	 */
	private void showListInfo(String type){
		Intent intent = new Intent(context,ChengyuListInfoActivity.class);
		// REORDER_TO_FRONT brings an existing list activity forward instead of stacking a new one;
		// the type extra selects history or bookmark content.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	/**
	 * 获得网络状态
	 * 
	 * @return true 表示网络有效
	 */
	public boolean getNetStatus() {
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, otherwise whether that network reports
		// itself available.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}

}
