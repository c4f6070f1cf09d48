/*
 * Checks whether the main and user databases are ready and reports through OnCheckDBListener. If
 * the database is meant to live on external storage that is not mounted, or the main database task
 * cannot be built, it shows a toast and reports onDBReady(false). When both databases are ready it
 * reports at once; otherwise it may show a progress dialog, reports onStartCheck(true), copies
 * what is missing on a background thread, and through MyHandler reports the result and closes the
 * dialog.
 */
package org.talvavex.android.scgf.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.talvavex.android.scgf.MyApplication;
import org.talvavex.android.scgf.R;
import org.talvavex.android.scgf.db.DBUpdateTask;
import org.talvavex.android.scgf.db.ProDataDBUpdateTask;
import org.talvavex.android.scgf.db.UserDBUpdateTask;

public class DBChecker {
	private Context context;
	private boolean showProgressDialog;
	private OnCheckDBListener onCheckDBListener;
	
	private String dbmessage =  null;
	
	private boolean dbReady = false;
	private DBUpdateTask dbtask = null;
	
	private boolean userDbReady = false;
	private UserDBUpdateTask userDbTask = null;
	
	private boolean proDbReady = false;
	private ProDataDBUpdateTask proDbTask = null;
	
	ProgressDialog pd;
	
	private boolean hasProContext = false;
	
	private MyHandler handler;
	
	public DBChecker(Context context, boolean showProgressDialog, OnCheckDBListener onCheckDBListener) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
		this.onCheckDBListener = onCheckDBListener;		
	}

	/**
	 * Must run on a thread with a Looper, since MyHandler binds to the calling thread and the
	 * toast and dialog are shown from here; the readiness flags are reset so each call starts
	 * fresh.
	 */
	public void checkDb() {
		dbReady = false;
		userDbReady = false;
		proDbReady = false;
		
		boolean dbInSdcard = MyApplication.getInstance().getDbInSdCard();

		if (dbInSdcard && !Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dbmessage = context.getResources().getString(R.string.sdcard_db_not_reader);
			this.showToastMsg(dbmessage);
			onCheckDBListener.onDBReady(false);
			
			return;
		}
		
		// A constructor that throws is only logged, leaving dbtask unassigned for the null test
		// below.
		try {
			dbtask = new DBUpdateTask(context, dbInSdcard);
		} catch (Exception e) {
			Log.e(Defined.DEBUG_CAT, e.getMessage());
		}
		if (dbtask == null) {
			dbmessage = context.getResources().getString(R.string.db_not_found);
			this.showToastMsg(dbmessage);
			onCheckDBListener.onDBReady(false);
			return;
		}		
		dbReady = dbtask.dbReady();
		
		try {
			userDbTask = new UserDBUpdateTask(context, dbInSdcard);
		} catch (Exception e) {
			Log.e(Defined.DEBUG_CAT, e.getMessage());
		}
		// A missing user database task does not block startup; it counts as ready.
		if (userDbTask == null) {
			userDbReady = true;
		}
		else {
			userDbReady = userDbTask.dbReady();
		}		
		
		// Fast path reports in this order: onStartCheck(false), onDBReady(true), then
		// onHasProContext.
		if (dbReady && userDbReady) {
			onCheckDBListener.onStartCheck(false);
			onCheckDBListener.onDBReady(true);
			onCheckDBListener.onHasProContext(hasProContext);
		}
		else {
			if (this.showProgressDialog) {
				pd = ProgressDialog.show(this.context, context.getResources().getString(R.string.init),
						context.getResources().getString(R.string.init_for_first));
			}
			onCheckDBListener.onStartCheck(true);
			this.checkDbMore();
		}
	}
	
	private void checkDbMore() {
		handler = new MyHandler(this);
		
		new Thread() {
			@Override
			public void run() {
				// Copies only what is not ready; userDbTask is non-null here whenever userDbReady
				// is false, because a null task set it true.
				if (!dbReady) {
					dbReady = dbtask.checkAndCopyDB2();
				}				
				if (!userDbReady) {
					userDbReady = userDbTask.checkAndCopyDB2();
				}		

				// The message carries no data; the handler reads the results from the checker's
				// fields.
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void showToastMsg(String msg) {
		Toast toast = Toast.makeText(this.context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Static, holding the checker strongly, so a queued message keeps the checker alive until it is
	 * handled even when no caller holds it any more.
	 */
	static class MyHandler extends Handler {
		DBChecker check;
		
		MyHandler(DBChecker m) {
			// 将DBChecker传递给handler
			check = m;
		}
		
		@Override
		public void handleMessage(Message msg) {		
			// Only the main database's readiness is passed on; the user database result is not
			// reported.
			check.onCheckDBListener.onDBReady(check.dbReady);
			check.onCheckDBListener.onHasProContext(check.hasProContext); 
			if (check.showProgressDialog && check.pd != null) {
				check.pd.dismiss();
			}
		}
	}
	
	public interface OnCheckDBListener {
		void onStartCheck(boolean showPrgressDialog);
		void onDBReady(boolean dbReady);
		void onHasProContext(boolean hasProContext);
	}
}
