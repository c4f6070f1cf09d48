/*
 * Keeps one process-wide application object that other classes reach through getInstance(), and
 * fronts the app's default SharedPreferences and the values returned by OnlineParams with lazily
 * filled in-memory caches. Most getters fill their cache on first use and then serve the cached
 * copy. Each setter commits the preference synchronously and then overwrites the cache, so the two
 * stay in step as long as every write goes through these setters. onCreate must run first: it
 * publishes the instance, asks MobclickAgent and AppConfig to update their config, copies
 * AppConfig's hasProContext flag into preferences and picks the preference key used for the
 * ad-closed flag.
 */
package org.talvavex.android.scgf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.common.ExchangeConstants;

import java.util.List;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.BookmarkManager2;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.HistoryManager2;
import org.talvavex.android.scgf.lib.OnlineParams;
import org.talvavex.android.scgf.lib.RecommendInfo;

public class MyApplication extends Application {
	/**
	 * Default key for the ad-closed flag. onCreate replaces it with the key from AppConfig, so any
	 * read or write of that flag before onCreate uses this default key.
	 */
	private String adCloseKey = "adClosed";

	/**
	 * Set in onCreate, and getInstance() returns null until then. Every setter below also reaches
	 * the preferences through it.
	 */
	private static MyApplication instance;

	public static MyApplication getInstance() {
		// 只有一个
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before setHasProContext below, which reaches the preferences through
		// getInstance() and would otherwise dereference null.
		instance = this;
		
		// update online config
		MobclickAgent.updateOnlineConfig(this);

		// update config of this app
		AppConfig.getInstance().updateConfig(this);
		
		// set field variable _hasProContext
		setHasProContext(AppConfig.getInstance().getHasProContext());
		
		adCloseKey = AppConfig.getInstance().getAdcloseKey();
		
		ExchangeConstants.ONLY_CHINESE = false;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * Drops only the font-size and SD-card caches, so their next getters reread preferences. The
	 * other cached flags and online values keep what they hold.
	 */
	public void resetPreferencesValue(){
		fontSize = 0;
		_dbInSdCard = null;
	}

	/**
	 * Created on the first getPreferences() call and reused, so all getters and setters share this
	 * one instance.
	 */
	private SharedPreferences settings;

	public SharedPreferences getPreferences() {
		if (settings == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return settings;
	}

	/**
	 * 0 means not loaded yet, so a stored size of 0 is read from preferences again on each call.
	 */
	private int fontSize = 0;

	public int getFontSize() {
		if (fontSize == 0) {
			// When nothing is stored yet, Defined.DEFAULT_FONT_SIZE is returned and cached but not
			// written back.
			fontSize = getPreferences().getInt("fontSize", Defined.DEFAULT_FONT_SIZE);
		}
		return fontSize;
	}

	/**
	 * Writes the preference and the cached font size.
	 */
	public void setFontSize(int value) {
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontSize", value);
		// commit() writes synchronously before the cache is updated, and its boolean result is not
		// checked.
		editor.commit();
		fontSize = value;
	}

	/**
	 * Holds "true", "false" or null, where null means the preference has not been read yet. The
	 * other boolean caches below use the same three-state string.
	 */
	private String _dbInSdCard = null;

	public boolean getDbInSdCard() {
		if (_dbInSdCard == null) {
			boolean r = getPreferences().getBoolean("dbInSdCard", false);
			_dbInSdCard = r ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_dbInSdCard);
	}

	public void setDbInSdCard(boolean value) {
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("dbInSdCard", value);
		editor.commit();
		_dbInSdCard = value ? "true" : "false";
	}

	private String _adClosed = null;
	
	public boolean getAdClosed(){
		if(_adClosed == null){
			SharedPreferences s = getPreferences();
			boolean r = s.getBoolean(adCloseKey, false);
			_adClosed = r ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_adClosed);
	}
	
	public void setAdClosed(boolean value){
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(adCloseKey, value);
		editor.commit();
		_adClosed = value ? "true" : "false";
	}
	
	private String _isShowUmengBannerAd = null;
	public boolean isShowUmengBannerAd(Context context){
		if(_isShowUmengBannerAd ==null){
			// The context is only used on the first call. Later calls return the cached answer for
			// the rest of the process.
			_isShowUmengBannerAd = OnlineParams.isShowUmengBannerAd(context) ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_isShowUmengBannerAd);
	}
	
	private String _isShowUmengListAd = null;
	public boolean isShowUmengListAd(Context context){
		if(_isShowUmengListAd ==null){
			_isShowUmengListAd = OnlineParams.isShowUmengListAd(context) ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_isShowUmengListAd);
	}
	
	/**
	 * This marker is set to "get" once a fetch is done, so a null JSON result is cached too and
	 * OnlineParams is not asked again. The notice and add-HTML values pair a marker with their
	 * value in the same way.
	 */
	private String _getAdRotationForTipJsonString = null;
	private String _adRotationJsonForTipString = null;
	public String getAdRotationJsonForTipString(Context context){
		if(_getAdRotationForTipJsonString == null){
			_adRotationJsonForTipString = OnlineParams.getAdRotationForTipJsonString(context);
			_getAdRotationForTipJsonString = "get";
		}
		return _adRotationJsonForTipString;
	}
	
	private String _bannerId = null;
	/**
	 * Caches only a non-null id, so if OnlineParams returns null the next call asks again.
	 * getHandlerId and getRecommendList behave the same way.
	 */
	public String getBannerId(Context context){
		if(_bannerId == null){
			_bannerId = OnlineParams.getBannerId(context);
		}
		return _bannerId;
	}
	
	private String _handlerId = null;
	public String getHandlerId(Context context){
		if(_handlerId == null){
			_handlerId = OnlineParams.getHandlerId(context);
		}
		return _handlerId;
	}
	
	private List<RecommendInfo> _recommendList = null;
	/**
	 * Every caller gets the same cached list object. SimpleAd sets show flags on its items, and
	 * those changes are visible to later callers.
	 */
	public List<RecommendInfo> getRecommendList(Context context){
		if(_recommendList == null){
			_recommendList = OnlineParams.getRecommendList(context);
		}
		return _recommendList;
	}
	
	private String _getNotice = null;
	private String _notice= null;
	public String getNotice(Context context){
		if(_getNotice == null){
			_notice = OnlineParams.getNotice(context);
			_getNotice = "get";
		}
		return _notice;
	}
	
	private String _getAdRotationJsonString = null;
	private String _adRotationJsonString = null;
	public String getAdRotationJsonString(Context context){
		if(_getAdRotationJsonString == null){
			_adRotationJsonString = OnlineParams.getAdRotationJsonString(context);
			_getAdRotationJsonString = "get";
		}
		return _adRotationJsonString;
	}
	
	private HistoryManager2 historyManager;
	public HistoryManager2 getHistoryManager(){
		if(historyManager==null){
			historyManager = new HistoryManager2(this);
		}
		return historyManager;
	}
	
	private BookmarkManager2 bookmarkManager;
	public BookmarkManager2 getBookmarkManager(){
		if(bookmarkManager==null){
			bookmarkManager = new BookmarkManager2(this);
		}
		return bookmarkManager;
	}
	
	private String _dbCheckedForExternal = null;
	
	public boolean getDbCheckedForExternal(){
		if(_dbCheckedForExternal == null){
			boolean r = getPreferences().getBoolean("dbCheckedForExternal", false);
			_dbCheckedForExternal = r ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_dbCheckedForExternal);
	}
	
	public void setDbCheckedForExternal(boolean value){
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("dbCheckedForExternal", value);
		editor.commit();
		_dbCheckedForExternal = value ? "true" : "false";
	}
	
	/**
	 * -1 marks not loaded. Any negative value, whether stored or set, makes the next getter read
	 * preferences again, and a missing key there yields 0.
	 */
	private int _adCloseTipShown = -1;
	public int getAdCloseTipShown(){
		if(_adCloseTipShown <0){
			_adCloseTipShown = getPreferences().getInt("adCloseTipShown", 0);
		}
		return _adCloseTipShown;
	}
	/**
	 * Writes the preference and the cached count.
	 */
	public void setAdCloseTipShown(int value){
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("adCloseTipShown", value);
		editor.commit();
		_adCloseTipShown = value;
	}
	private String _isShowCloseAdTip = null;
	public boolean isShowCloseAdTip(Context context){
		if(_isShowCloseAdTip==null){
			_isShowCloseAdTip = OnlineParams.isShowCloseAdTip(context) ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_isShowCloseAdTip);
	}
	private String _getAddHtml = null;
	private String _addHtml = null;
	public String getAddHtml(Context context){
		if(_getAddHtml == null){
			_addHtml = OnlineParams.getAddHtml(context);
			_getAddHtml = "get";
		}
		return _addHtml;
	}
	
	/**
	 * onCreate always writes this flag from AppConfig, so after startup the cache holds that value
	 * rather than anything stored earlier.
	 */
	private String _hasProContext = null;
	public boolean hasProContext(){
		if(_hasProContext == null){
			boolean r = getPreferences().getBoolean("hasProContext", false);
			_hasProContext = r ? "true" : "false";
		}
		return "true".equalsIgnoreCase(_hasProContext);
	}
	
	public void setHasProContext(boolean value){
		SharedPreferences settings = MyApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasProContext", value);
		editor.commit();
		_hasProContext = value ? "true" : "false";
	}
}
