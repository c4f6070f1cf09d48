/*
 * Shows a splash screen while a DBChecker prepares the database, then opens MainActivity and
 * finishes. onCreate posts the check to the main-thread handler. DBChecker reports back through
 * onStartCheck and onDBReady, which share the isDbCheckMore flag to decide which of the two
 * callbacks schedules the start.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.talvavex.android.scgf.lib.DBChecker;

public class SplashActivity extends Activity implements DBChecker.OnCheckDBListener {
	private static final int DELAY_MILLSECONDES = 600;
	private Handler handler = null;
	
	private TextView lblTitle;
	
	private DBChecker dbChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.splash);
		setControls();
		addListeners();
		// Posting runs the check on a later turn of the main loop, after onCreate and the view
		// setup have finished.
		handler.post(new Runnable() {
			public void run() {
				dbChecker = new DBChecker(SplashActivity.this, false, SplashActivity.this);
				dbChecker.checkDb();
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
	 * Waits another 1000 ms. Added to the 600 ms delay before StartMain, MainActivity opens about
	 * 1.6 s after the check reports. finish() drops the splash from the back stack.
	 */
	private void startMain(){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
	
	
	
	private void setControls() {
		try {
			lblTitle = findViewById(R.id.splashText);
		} catch (Resources.NotFoundException e) {
		}
	}

	private void addListeners() {

	}
		

	/**
	 * Returns false for every key without calling super, so the Activity's default key-down
	 * handling is skipped while the splash is showing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return false;
	}
	
	private boolean isDbCheckMore = false;
	
	class StartMain implements Runnable{
		public void run(){
			startMain();
		}
	}

	@Override
	public void onDBReady(boolean ready) {
		// Acts only after the longer first-time check. In the quick path onStartCheck has already
		// scheduled the start, so if onDBReady also arrives then, the false flag stops a second
		// start.
		if(isDbCheckMore){
			handler.postDelayed(new StartMain(), DELAY_MILLSECONDES);
		}
	}

	@Override
	public void onStartCheck(boolean isDbCheckMore) {
		if (isDbCheckMore) {
			lblTitle.setVisibility(View.VISIBLE);
			this.isDbCheckMore = true;
			lblTitle.setText(getResources().getString(R.string.init_for_first));
		} else {
			this.isDbCheckMore = false;
			
			//no further checking needed, go straight to the main view
			handler.postDelayed(new StartMain(), DELAY_MILLSECONDES);
		}
		
	}

	@Override
	public void onHasProContext(boolean flag) {
		//not used
		
	}

}
