package org.talvavex.android.scgf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.Helper;

public class HtmlActivity extends Activity {
	private TitleBar titleBar;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure while setting up or loading is swallowed, leaving the screen as far as it
		// got.
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.html_activity);
			
			this.setControls();
			this.addListeners();

			String url = getIntent().getStringExtra("url");
			this.webView.loadUrl(url);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void addListeners() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setControls() {
		this.webView = this.findViewById(R.id.html_webview);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDefaultFontSize(Defined.DEFAULT_FONT_SIZE);
		this.webView.setWebViewClient(new MyWebClient());

		this.titleBar = this.findViewById(R.id.html_titlebar);
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (url.indexOf("about.html") >= 0) {

					String versionName = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					// Builds a javascript: URL that calls the page's setVersion with the version
					// name, adding changeToProName when the pro context is present. Loading it
					// runs the script in the current page.
					String cmdVersion = "javascript:setVersion('" + versionName
							+ "');";
					if (MyApplication.getInstance().hasProContext()) {
						cmdVersion += "changeToProName();";
					}
					webView.loadUrl(cmdVersion);
				}
				String title = view.getTitle();
				titleBar.setTitle(title);
			} catch (PackageManager.NameNotFoundException ex) {
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Starts true, so a link whose decoding or handling throws is neither loaded nor
			// opened.
			boolean handled = true;
			try {				
				String nurl = URLDecoder.decode(url, "utf-8");
				// The decoded address is compared in lower case, so the scheme and the pro package
				// name match regardless of case.
				if (nurl.toLowerCase().startsWith("market://details")) {
					AppConfig ac = AppConfig.getInstance();
					String pro = ac.getProPackageName();
					if (pro != null) {
						pro = pro.toLowerCase();
					}
					if (pro != null && (nurl.toLowerCase().indexOf(pro) >= 0)) {						
						Intent intent = new Intent(HtmlActivity.this, ToProActivity.class);
						startActivity(intent);						
					} else {
						Helper helper = new Helper(HtmlActivity.this);
						helper.showAppInStore(nurl);
					}
				} else {
					// Other links fall back to the default WebViewClient behaviour, which lets the
					// WebView load them itself.
					handled = super.shouldOverrideUrlLoading(view, url);
				}
			} catch (UnsupportedEncodingException ex) {
			} catch (Exception ex) {
			}

			return handled;
		}
	};
}
