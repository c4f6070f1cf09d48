/*
 * Shows a message screen whose title and texts depend on the "type" intent extra. It then loads a
 * rotating ad image into the close_ad_openlink view from a posted runnable. In onDestroy it
 * releases the resulting AdRotationForTip when one was created.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import org.talvavex.android.scgf.lib.AdRotationForTip;

public class RequestAppListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_app_list);

		String typeStr = getIntent().getStringExtra("type");
		String mainSummary;
		String subSummary;
		String titleString;

		// Only "requestad" (in any case) selects the request text. Any other value, including a
		// missing extra, shows the ad-closed texts; SearchTextButton sends "closead" to get that
		// branch.
		if ("requestad".equalsIgnoreCase(typeStr)) {
			mainSummary = getResources()
					.getString(R.string.request_applist_tip);
			subSummary = "";
			titleString = getResources().getString(R.string.app_name);
		} else {
			mainSummary = getResources().getString(R.string.close_ad_success);
			subSummary = getResources().getString(R.string.close_ad_tip);
			titleString = getResources().getString(R.string.setting_closead);
		}

		TextView t1 = findViewById(R.id.request_applist_summary);
		t1.setText(mainSummary);

		TextView t2 = findViewById(R.id.request_applist_subsummary);
		t2.setText(subSummary);

		TitleBar bar = findViewById(R.id.request_applist_titlebar);
		bar.setTitle(titleString);

		showAdInfo();

	}

	AdRotationForTip adRotationForTip = null;

	private void showAdInfo() {
		// Posted so it runs on the main thread after onCreate returns. Any exception is swallowed
		// and leaves adRotationForTip null, which onDestroy checks.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					ImageView iv = findViewById(R.id.close_ad_openlink);

					String json = MyApplication.getInstance()
							.getAdRotationJsonForTipString(
									RequestAppListActivity.this);

					adRotationForTip = new AdRotationForTip(
							RequestAppListActivity.this, iv,
							R.drawable.ad_umeng_image_large, json, false);
					adRotationForTip.loadAd();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
		if(adRotationForTip != null){
			adRotationForTip.destroy();
		}
	}
}
