/*
 * Holds the application's configuration as a single process-wide object, copied from string and
 * integer resources. getInstance creates the object lazily. updateConfig must run with a context
 * before the getters are useful, since until then every field is null, zero or false. Values come
 * from resources, so they follow whichever resource variants the context's configuration selects.
 * Calling updateConfig again rereads everything and resets the two context flags to false.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;

import org.talvavex.android.scgf.R;

public class AppConfig {
	
	/**
	 * Values compared against contentEdition, written in resource-qualifier form: zh with region
	 * CN or TW.
	 */
	public static final String CONTENT_EDITION_CN = "zh-rCN";
	public static final String CONTENT_EDITION_TW = "zh-rTW";
	private String contentEdition;
	private String baseUrl;
	private String dbName;
	private String userDbName;
	private String sdCardDbPath;
	private int dbVersion;
	private int userDbVersion;
	private String defaultIndexWebPage;
	private String defaultAboutWebPage;
	private String bushouWebPage;
	private String toProWebPage;
	private String zidianAction;
	private String zidianPackage;
	private String zidianProPackage;
	private String admobId;
	private String defaultAdPlatform;
	private String vponId;
	private String adcloseKey;
	private String defaultIndexTopHtml;
	private String proDbName;
	private int proDbVersion;
	private String proPackageName; 
	private SimpleLocal local;
	private boolean hasProContext;
	private boolean noAdContext;
	/**
	 * Created lazily by getInstance and never replaced, so every caller shares one set of values.
	 */
	private static AppConfig instance;
	
	private AppConfig() {}
	
	/**
	 * Creates the instance on the first call. It stays empty until updateConfig has run.
	 */
	public static AppConfig getInstance() {
		if(instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public void updateConfig(Context context) {
		// SimpleLocal is rebuilt from the given context on each update, so getLocal returns the
		// one from the latest call.
		local = new SimpleLocal(context);
		contentEdition = context.getResources().getString(R.string.config_content_edition);
		baseUrl = context.getResources().getString(R.string.config_base_url);
		dbName = context.getResources().getString(R.string.config_db_name);
		userDbName = context.getResources().getString(R.string.config_user_db_name);
		sdCardDbPath = context.getResources().getString(R.string.config_sdcard_db_path);
		// The three version values are read as integers from integer resources; all other values
		// come from string resources.
		dbVersion = context.getResources().getInteger(R.integer.config_db_version);
		userDbVersion = context.getResources().getInteger(R.integer.config_user_db_version);
		defaultIndexWebPage = context.getResources().getString(R.string.config_default_index_webpage);
		defaultAboutWebPage = context.getResources().getString(R.string.config_about_webpage);
		toProWebPage = context.getResources().getString(R.string.config_topro_webpage);
		zidianAction = context.getResources().getString(R.string.config_zidian_action);
		zidianPackage = context.getResources().getString(R.string.config_zidian_package);
		admobId = context.getResources().getString(R.string.config_admob_id);
		defaultAdPlatform =  context.getResources().getString(R.string.config_default_ad);
		vponId = context.getResources().getString(R.string.config_vpon_id);
		adcloseKey = context.getResources().getString(R.string.config_adclose_key);
		defaultIndexTopHtml = context.getResources().getString(R.string.config_default_index_top_html);
		proDbName = context.getResources().getString(R.string.config_pro_db_name);
		proDbVersion = context.getResources().getInteger(R.integer.config_pro_db_version);
		proPackageName = context.getResources().getString(R.string.config_pro_packagename);
		zidianProPackage = context.getResources().getString(R.string.config_zidian_pro_package);
		// Both flags are forced to false on every update rather than being read from resources.
		hasProContext = false;
		noAdContext = false;
	}
	
	public SimpleLocal getLocal() {
		// Null until updateConfig has run.
		return local;
	}
	
	public boolean isTwContent() {
		// Calls equals on the constant, so a null edition before updateConfig gives false instead
		// of throwing.
		return CONTENT_EDITION_TW.equals(getContentEdition());
	}
	
	/**
	 * @return the contentEdition
	 */
	public String getContentEdition() {
		return contentEdition;
	}
		
	/**
	 * @return the baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @return the dbName
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * @return the userDbName
	 */
	public String getUserDbName() {
		return userDbName;
	}

	/**
	 * @return the sdCardDbPath
	 */
	public String getSdCardDbPath() {
		return sdCardDbPath;
	}

	/**
	 * @return the dbVersion
	 */
	public int getDbVersion() {
		return dbVersion;
	}

	/**
	 * @return the userDbVersion
	 */
	public int getUserDbVersion() {
		return userDbVersion;
	}

	/**
	 * @return the defaultIndexWebPage
	 */
	public String getDefaultIndexWebPage() {
		return defaultIndexWebPage;
	}

	/**
	 * @return the defaultAboutWebPage
	 */
	public String getDefaultAboutWebPage() {
		return defaultAboutWebPage;
	}

	/**
	 * @return the bushouWebPage
	 */
	public String getBushouWebPage() {
		return bushouWebPage;
	}

	/**
	 * @return the toProWebPage
	 */
	public String getToproWebPage() {
		return toProWebPage;
	}
	
	/**
	 * @return the zidianPackage
	 */
	public String getZidianPackage() {
		return zidianPackage;
	}

	/**
	 * @return the zidianAction
	 */
	public String getZidianAction() {
		return zidianAction;
	}
	
	public String getAdmobId() {
		return admobId;
	}
	
	public String getDefaultAdPlatform() {
		return defaultAdPlatform;
	}
	
	public String getVponId() {
		return vponId;
	}

	/**
	 * @return the adcloseKey
	 */
	public String getAdcloseKey() {
		return adcloseKey;
	}

	/**
	 * @return the defaultIndexTopHtml
	 */
	public String getDefaultIndexTopHtml() {
		return defaultIndexTopHtml;
	}

	/**
	 * @return the proDbName
	 */
	public String getProDbName() {
		return proDbName;
	}

	/**
	 * @return the proDbVersion
	 */
	public int getProDbVersion() {
		return proDbVersion;
	}

	/**
	 * @return the proPackageName
	 */
	public String getProPackageName() {
		return proPackageName;
	}

	/**
	 * @return the hasProContext
	 */
	public boolean getHasProContext() {
		return hasProContext;
	}

	/**
	 * @return the zidianProPackage
	 */
	public String getZidianProPackage() {
		return zidianProPackage;
	}

	/**
	 * @return the noAdContext
	 */
	public boolean isNoAdContext() {
		return noAdContext;
	}
}
