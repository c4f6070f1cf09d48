package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaData {
	/**
	 * read metadata from manifest
	 * */
	private static Object readMetadata(Context ctx,String name) {
		Object value = null;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = appInfo.metaData;
			value = aBundle.get(name);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}

	/**
	 * return integer type of the value in manifest meta
	 * */
	public static int getInt(Context ctx,String name){
		return (Integer)readMetadata(ctx, name);
	}


	/**
	 * return string type of the value in manifest meta
	 * */
	public static  String getString(Context ctx,String name) {
		String value = null;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = appInfo.metaData;
			value = aBundle.getString(name);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}


	/**
	 * return boolean type of the value in manifest meta
	 * */
	public static  Boolean getBoolean(Context ctx,String name) {
		return (Boolean)readMetadata(ctx, name);
	}


	/**
	 * return object type of the value in manifest meta
	 * */
	public static  Object get(Context ctx,String name) {
		return readMetadata(ctx, name);
	}
}
