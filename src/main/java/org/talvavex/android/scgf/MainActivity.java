/*
 * Runs the home screen: a search box, a title bar and a WebView showing generated index HTML. A
 * search goes through KeywordAnalysis and then either shows a toast or opens DisplayActivity.
 * Links tapped in the WebView are routed by scheme and path to an outside app, ToProActivity,
 * DisplayActivity, the helper's zidian screen or an index reload. Creation also queues the ad
 * display and an update check, and resume and pause are reported to MobclickAgent. The helper and
 * the lazily built builder and processor are shared by the search path and the web client.
 */
package org.talvavex.android.scgf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.talvavex.android.scgf.lib.AdditionalHtmlProcessor;
import org.talvavex.android.scgf.lib.AnalysisResult;
import org.talvavex.android.scgf.lib.AnalysisResultMessageBuilder;
import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.Helper;
import org.talvavex.android.scgf.lib.IndexHtmlBuilder;
import org.talvavex.android.scgf.lib.KeywordAnalysis;
import org.talvavex.android.scgf.lib.SearchType;

public class MainActivity extends Activity implements SearchTextButton.OnSearchListener {

	/**
	 * Created in onCreate; used by onBeginSearch for error toasts and by the web client for hanzi
	 * links.
	 */
	private Helper helper;
	private IndexHtmlBuilder indexHtmlBuilder;
	private SearchTextButton searchTextButton;
	private TitleBar titleBar;
	private WebView webView;
	/**
	 * Built on the first link click in MyWebClient and reused after that; it counts clicks on http
	 * and market links.
	 */
	private AdditionalHtmlProcessor additionalHtmlProcessor;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		// setControls must run before addListeners, because addListeners uses the searchTextButton
		// that setControls looks up.
		setControls();
		addListeners();
		this.helper = new Helper(this);// init helper
		this.showAdInfo();// show ad info
		this.showUpdate();// check for update
		// Posting defers the index load until after onCreate returns; it queues behind any ad
		// runnable showAdInfo posted on the same looper, so that one runs first.
		Handler handler=new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadIndexHtml();
			}
			
		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Creates the builder on the first call and regenerates the HTML on every call; the web
	 * client's /refresh link also calls it to redraw. Loading against the configured base URL
	 * makes relative links in the page resolve under it, and taps on them reach MyWebClient.
	 */
	private void loadIndexHtml(){
		// create index.html
		if (this.indexHtmlBuilder == null)
			this.indexHtmlBuilder = new IndexHtmlBuilder(this);
		String html = this.indexHtmlBuilder.genernate();
		webView.loadDataWithBaseURL(AppConfig.getInstance().getBaseUrl(),
				html, "text/html", "utf-8", null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setControls() {
		// A failure while finding or setting up a view is only logged, so fields after that point
		// may stay null.
		try {
			webView = findViewById(R.id.main_webview);
			searchTextButton = findViewById(R.id.main_searchtextbutton);
			titleBar = findViewById(R.id.main_title_bar);
			titleBar.setTitle(getResources().getString(
					R.string.title_activity_main));
			titleBar.setVisibility(TitleBar.RIGHT, View.VISIBLE);
			titleBar.setOnButtonClickListener(new TitleBar.OnButtonClickListener() {

				@Override
				public void onClick(int buttonType) {
					if (buttonType == TitleBar.RIGHT) {
						Intent intent = new Intent(MainActivity.this,
								MoreFunctionActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}
			});

			// Script support is switched on for the generated page, and MyWebClient receives the
			// links it opens.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultFontSize(Defined.DEFAULT_FONT_SIZE);
			webView.setBackgroundColor(Color.TRANSPARENT);
			// Draw the scroll bar inside the content, overlaying it
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(new MyWebClient());
		} catch (Exception e) {
			Log.e("ChengyuTong", e.getMessage());
		}
	}

	private void addListeners() {
		searchTextButton.setOnSearchListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// A first back press (repeat count 0) finishes the activity and ends the process;
			// held-down repeats fall through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
				System.exit(0); // program quit
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				Intent intent = new Intent(this, MoreFunctionActivity.class);
				startActivity(intent); // bring up moreactivity
				return true;
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBeginSearch(int searchType, String value) {
		// search
		KeywordAnalysis keywordAnalysis = new KeywordAnalysis();
		AnalysisResult result = keywordAnalysis.analysis(searchType,
				value);
		AnalysisResultMessageBuilder messageBuilder = new AnalysisResultMessageBuilder(
				this, result);
		if (messageBuilder.hasError()) {
			helper.showToastMsg(messageBuilder.getMessage());
		} else {
			// The box is cleared only on success, so a rejected query stays in place.
			this.searchTextButton.setSearchValue(""); // clean search value
			Intent intent = new Intent(MainActivity.this,
					DisplayActivity.class);
			// REORDER_TO_FRONT brings an existing DisplayActivity in this task forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("analysis_result", result);
			intent.putExtra("search_type", searchType);
			intent.putExtra("source", getPackageName());
			startActivity(intent);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Routes each link the WebView tries to open; returning true stops the WebView from loading it
	 * itself, and that is also the result after any exception.
	 */
	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// open a specified web page
				if (additionalHtmlProcessor == null)
					additionalHtmlProcessor = new AdditionalHtmlProcessor(
							MainActivity.this);
				// A null URL is treated as empty and so reaches the internal-link branch.
				if (url == null)
					url = "";
				// The prefix tests ignore case, so https and MARKET links also take this branch.
				if (url.toLowerCase().startsWith("http")
						|| url.toLowerCase().startsWith("market")) {
					additionalHtmlProcessor.addUrlClickTimes(url);
					String pro=AppConfig.getInstance()
							.getProPackageName();
					if(pro!=null) pro=pro.toLowerCase();
					// A web or market link whose text contains the configured pro package name,
					// compared in lower case, opens ToProActivity; a null name skips this check.
					if (pro!=null
							&& url.toLowerCase().indexOf(pro) >= 0) {
						Intent intent = new Intent(MainActivity.this,
								ToProActivity.class);
						MainActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						MainActivity.this.startActivity(intent);
					}
				} else if (url.toLowerCase().startsWith("tel")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					MainActivity.this.startActivity(intent);
				} else {
					// app-internal link: the last path segment is the keyword
					String nurl = java.net.URLDecoder.decode(url, "utf-8");
					// Splits on runs of slashes: a decoded path a//b/c gives a, b, c and keyword
					// c, and a trailing slash in a/b/ still gives b.
					String[] arr = nurl.split("[/]+");
					String keyword = arr[arr.length - 1];
					// The path tests use the raw lower-cased URL, not the decoded one, and run in
					// order, so a URL containing both chengyu/ and hanzi/ is handled as chengyu.
					if (url.toLowerCase().indexOf("chengyu/") >= 0) {
						// this is a chengyu
						Intent intent = new Intent(MainActivity.this,
								DisplayActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("keyword", keyword);
						intent.putExtra("search_type", SearchType.ZIYIN);
						intent.putExtra("source", getPackageName());
						MainActivity.this.startActivity(intent);
					} else if (url.toLowerCase().indexOf("/refresh")>=0) {
						// refresh index file
						loadIndexHtml();
					} else if (url.toLowerCase().indexOf("hanzi/")>=0) {
						// this is a hanzi
						String hanzi = keyword;
						helper.openZidianActivity(hanzi);
					} else {
						// Internal URLs that match no path get the default handling, using the
						// decoded URL.
						return super.shouldOverrideUrlLoading(view, nurl);
					}
				}
				return true;

			} catch (UnsupportedEncodingException e) {
				Log.e("ChengyuTong",
						"UnsupportedEncodingException!" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("ChengyuTong", "shouldOverrideUrlLoading!"
						+ e.getMessage());
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * show the ads information
	 */
	private void showAdInfo() {
		// In no-ad mode nothing here runs; otherwise the work is posted so it runs after onCreate
		// returns.
		if (!AppConfig.getInstance().isNoAdContext()) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {// delay to show ui
					// Errors from either call are swallowed, and if the list ad throws, the tip is
					// skipped for this launch.
					try {
						showUmengAdList();// show umeng ad list
						showDownAdTip();// show down-ad tip
					} catch (Exception e) {// just in case
					}
				}
			});
		}
	}

	/**
	 * show down-ad tip
	 */	
	private void showDownAdTip() {
		if (MyApplication.getInstance().getAdClosed()) {

			boolean needShow = false;
			// load shared preferences
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			// name of you shared value
			String pkey = "openTimesOfShowDownAdType";
			// get the shared value, default value is 0
			int times = settings.getInt(pkey, 0);

			// times need to show tip
			int[] needTimes = { 10, 50, 70, 100, 150, 200, 250, 350, 400, 450,
					500 };
			// The count is checked before it is incremented: a stored 10 shows the tip and saves
			// 11, so the tip appears on the 11th counted call, then on the 51st, and so on.
			for (int t : needTimes) {
				if (t == times) {
					needShow = true;
					break;
				}
			}

			// Counting stops at 10000, so the stored value never goes above that.
			if (times < 10000) {
				// times + 1, and save
				times++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(pkey, times);
				editor.commit();
			}
			if (needShow) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.support_author_tip));
				builder.setTitle("");
				builder.setPositiveButton(getResources().getString(
						R.string.support_author_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Agreeing sets the ad-closed flag to true and opens
								// RequestAppListActivity with type requestad.
								MyApplication.getInstance()
										.setAdClosed(true);
								Intent intent = new Intent(MainActivity.this,
										RequestAppListActivity.class);
								intent.putExtra("type", "requestad");
								startActivity(intent);
							}
						});
				builder.setNegativeButton(getResources().getString(
						R.string.support_author_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * show umeng ads list
	 */
	private void showUmengAdList() {
		// The list ad and its image appear only when the online parameter umeng_list_ad is exactly
		// the string true.
		if (MobclickAgent.getConfigParams(this, "umeng_list_ad").equals("true")) {
			String pkg ="";
			ExchangeConstants.ONLY_CHINESE =false;// not only zh cn
			ExchangeDataService exchangeDataService;
			if(pkg!=null && pkg.length()>0){
				exchangeDataService=new ExchangeDataService(pkg);
			}else{
				exchangeDataService=new ExchangeDataService();
			}
			ImageView imageView = findViewById(R.id.main_app_link_image);
			imageView.setVisibility(View.VISIBLE);
			ExchangeViewManager manager = new ExchangeViewManager(
					this, exchangeDataService);
			manager.addView(7, imageView,
					getResources().getDrawable(R.drawable.apps));
		}
	}
	
	/**
	 * check for update
	 */
	private void showUpdate() {
		// The update check runs on Wi-Fi only and never pops up on its own; the listener below
		// shows the dialog for status 0 and ignores every other status.
		UmengUpdateAgent.update(this); 
		UmengUpdateAgent.setUpdateAutoPopup(false); 
		UmengUpdateAgent.setUpdateOnlyWifi(true); 
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {			
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) { 
				Context mContext = MainActivity.this;
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				}
			}
		});

	}
}
