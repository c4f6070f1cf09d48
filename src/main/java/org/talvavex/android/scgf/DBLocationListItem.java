/*
 * Provides a settings row that shows whether the database is on the phone or on the SD card, and
 * moves it to the other place when its button is clicked. currentValue mirrors the flag in
 * MyApplication. init reads that flag and sets the texts; a successful move flips it, stores it
 * back and refreshes the texts. The move is driven by a DBUpdateTask for the target place, whose
 * OnDBReadyListener callback finishes or reports the move.
 */
package org.talvavex.android.scgf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.talvavex.android.scgf.db.DBUpdateTask;

public class DBLocationListItem extends LinearLayout {
	private final String TAG = "ChengyuTong";
	private TextView txtTitle;
	private Button button;
	/**
	 * True when the database is recorded as being on the SD card.
	 */
	private boolean currentValue = false;
	ProgressDialog pd;
	
	public DBLocationListItem(Context context) {
		super(context);

		init();
	}
	
	public DBLocationListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		LayoutInflater infService =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.db_location_listitem, this, true);
		
		this.txtTitle = this.findViewById(R.id.dblocation_title);
		this.button = this.findViewById(R.id.dblocation_button);
				
		this.addListeners();
		
		// init button text
		this.currentValue = MyApplication.getInstance().getDbInSdCard();
		this.setDbInSdcard(this.currentValue);
	}

	private void addListeners() {
		this.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveDb();
			}			
		});
	}
	
	private void setDbInSdcard(boolean isInSdcard) {
		if (!isInSdcard) {
			this.button.setText(getContext().getResources().getString(R.string.move_to_sdcard));
			this.txtTitle.setText(getContext().getResources().getString(R.string.setting_db_mobile));
		} else {
			this.button.setText(getContext().getResources().getString(R.string.move_to_mobile));
			this.txtTitle.setText(getContext().getResources().getString(R.string.setting_db_sdcard));
		}		
	}
	
	private void moveDb() {
		try {
			String targetText = "";
			// The target is always the opposite of where the database is recorded now.
			boolean moveToSdcard = !this.currentValue;
			if (moveToSdcard) {
				// Moving to the card requires mounted external storage; otherwise a toast is shown
				// and nothing changes.
				if (!Environment.MEDIA_MOUNTED.equals(android.os.Environment
								.getExternalStorageState())) {
					String msg = getContext().getResources().getString(R.string.no_sdcard);
					this.showToastMsg(msg);
					return;
				}
				targetText = getContext().getResources().getString(R.string.move_to_sdcard);
			} else {
				targetText = getContext().getResources().getString(R.string.move_to_mobile);
			}
			// The old place is captured before the task starts, so the callback can act on where
			// the database came from even though currentValue changes inside it.
			final boolean dbInSdcard = this.currentValue;
			final DBUpdateTask tDbtask = new DBUpdateTask(getContext(), moveToSdcard);
			this.pd = ProgressDialog.show(getContext(), "", targetText);
			// Registered before the calls below that start the work.
			tDbtask.setOnDBReadyListener(new DBUpdateTask.OnDBReadyListener(){
				@Override
				public void onDBReady(boolean result) {
					try {
						pd.dismiss();
						if (result) {
							// On success, deleteDBFile is called on a second task built for the
							// old place. Only after that is the flag flipped, stored and shown.
							DBUpdateTask dbtask = new DBUpdateTask(getContext(), dbInSdcard);
							dbtask.deleteDBFile();
							
							currentValue = !dbInSdcard;
							persistBoolean(currentValue);
							
							String msg = "";
							if (dbInSdcard) {
								// move to mobile
								msg = getContext().getResources().getString(R.string.success_move_to_mobile);
							} else {
								// move to sdcard
								msg = getContext().getResources().getString(R.string.success_move_to_sdcard);
							}
							setDbInSdcard(currentValue);							
							showToastMsg(msg);							
						} else {
							String msg = getContext().getResources().getString(R.string.failed_move_db);
							showToastMsg(msg);
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage());	
					}					
				}
			});
			
			tDbtask.deleteDBFile();
			tDbtask.checkAndCopyDB();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			if (pd != null) {
				pd.dismiss();
			}
			showToastMsg(getContext().getResources().getString(R.string.failed_move_db));
		}
	}

	private void persistBoolean(boolean value) {
		MyApplication.getInstance().setDbInSdCard(value);
	}
	
	private void showToastMsg(String msg) {
		Toast toast = Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
