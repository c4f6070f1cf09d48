/*
 * Shows the more-functions screen: a feedback link, a title bar and a list whose rows come from
 * MoreFunctionListAdapter. A tap on a row dispatches on the row id, which the adapter sets to the
 * function code stored in its array rather than to the position. Depending on the code, a tap
 * opens the about page, the store rating, bookmarks, history, the pro screen, more apps or
 * content-type settings.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Helper;

public class MoreFunctionActivity extends Activity {

	ListView listView;
	TextView feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure in the layout or control setup is logged instead of crashing the screen.
		try {
			setContentView(R.layout.more_function);
			setControls();

		} catch (Exception e) {
			Log.e("ChengyuTong", e.getMessage());
		}
	}

	private void setControls() {
		feedback = findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If the feedback screen fails to start, the error is logged and the tap has no
				// other effect.
				try {
					FeedbackAgent agent = new FeedbackAgent(MoreFunctionActivity.this);
		            agent.startFeedbackActivity();
				} catch (Exception e) {
					Log.e("ChengyuTong", e.getMessage());
				}
			}
		});
		TitleBar bar = findViewById(R.id.morefunction_titlebar);
		bar.setTitle(getResources().getString(
				R.string.more_title));
		ListView listView = findViewById(R.id.morefunction_listview);
		MoreFunctionListAdapter adapter = new MoreFunctionListAdapter(
				this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Comparing the id, not the position, keeps dispatch correct whatever order the
				// more_functions array lists codes in; codes with no branch here, such as FONTSIZE
				// and DBLOCATION, do nothing on tap.
				if (id == MoreFunctionListAdapter.ABOUT) {
					Intent intent = new Intent(MoreFunctionActivity.this,
							HtmlActivity.class);
					intent.putExtra("url",
							AppConfig.getInstance().getDefaultAboutWebPage());
					MoreFunctionActivity.this.startActivity(intent);
				} else if (id == MoreFunctionListAdapter.RATING) {
					// Rating opens the store page for this app's own package name.
					String url = "market://details?id="
							+ MoreFunctionActivity.this.getPackageName();
					Helper helper = new Helper(
							MoreFunctionActivity.this);
					helper.showAppInStore(url);
				} else if (id == MoreFunctionListAdapter.BOOKMARK) {
					Helper helper = new Helper(
							MoreFunctionActivity.this);
					helper.showBookmarkInfo();
				} else if (id == MoreFunctionListAdapter.HISOTRY) {
					Helper helper = new Helper(
							MoreFunctionActivity.this);
					helper.showHistoryInfo();
				} else if (id == MoreFunctionListAdapter.PRO) {
					Intent intent = new Intent(MoreFunctionActivity.this,
							ToProActivity.class);
					MoreFunctionActivity.this.startActivity(intent);
				} else if (id == MoreFunctionListAdapter.MOREAPP) {
					Intent intent = new Intent(MoreFunctionActivity.this,
							MoreAppsActivity.class);
					MoreFunctionActivity.this.startActivity(intent);
				} else if (id == MoreFunctionListAdapter.CONTENTTYPE) {
					Intent intent = new Intent(MoreFunctionActivity.this,
							ContentTypeSettingsActivity.class);
					MoreFunctionActivity.this.startActivity(intent);
				}
			}
		});
	}
}
