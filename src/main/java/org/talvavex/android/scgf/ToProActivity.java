package org.talvavex.android.scgf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.Helper;

public class ToProActivity extends Activity {
    
    private WebView webView;
    private TitleBar titleBar;

    public void onCreate(Bundle savedInstanceState) {
    	// Any exception during setup or loading is swallowed, and the activity stays open with
    	// whatever was already set up.
    	try
    	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.html_activity);
	        setControls();
	        addListeners();
	        String url = AppConfig.getInstance().getToproWebPage();
	        this.webView.loadUrl(url);
    	}
    	catch(Exception e)
    	{
    		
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
		this.webView=findViewById(R.id.html_webview);
		webView.setBackgroundColor(Color.TRANSPARENT); 
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.getSettings().setDefaultFontSize(Defined.DEFAULT_FONT_SIZE);
		
		webView.setWebViewClient(new MyWebClient());
		this.titleBar=findViewById(R.id.html_titlebar);
		
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Only the first key-down of a back press counts; repeats from a held key fall through
			// to super. If there is history, the start page is reloaded and the history cleared,
			// so one press jumps to the start rather than to the previous page. With no history,
			// the activity finishes.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				if(this.webView != null && this.webView.canGoBack()) {
					String url = AppConfig.getInstance().getToproWebPage();
					this.webView.loadUrl(url);
					this.webView.clearHistory();
				}else{
					finish();
				}
				return true;
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 隐藏的 WebViewClient
	private class MyWebClient extends WebViewClient {
		/**
		 * 所有的链接跳转会走此方法
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			try {
				// The URL is decoded as UTF-8 before the prefix test, and the test ignores case.
				// Returning true tells the WebView not to load the URL itself, and that also
				// happens when decoding fails. Other URLs get the default handling, so the WebView
				// loads them.
				String nurl = URLDecoder.decode(url,"utf-8");
				if(nurl.toLowerCase().startsWith("market://details")){
					Helper helper = new Helper(ToProActivity.this);
					helper.showAppInStore(nurl);
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
		    } catch (UnsupportedEncodingException e) {
		    }catch(Exception ex){
		    }
			return true;
		}

		/**
		 * 再次加载html之后会走次方法。
		 */
		@Override
		public void onPageFinished( WebView view, String url ) {
		      try {
				String title = view.getTitle();
				titleBar.setTitle(title);
		      }catch(Exception e){
		      }
		}
	}
}
