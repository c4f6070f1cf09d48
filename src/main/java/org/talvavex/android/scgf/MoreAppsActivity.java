/*
 * Lists other apps from the more_apps string array and opens the store page of the one tapped.
 * Each entry is a comma-separated record: field 0 is the package id used in the market link, and
 * fields 1 and 2 are the title and subtitle the adapter shows.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.talvavex.android.scgf.lib.Helper;

public class MoreAppsActivity extends Activity {

	ListView listView;
	private String[] list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure loading the layout or the array is only logged, and the list is then left
		// unset.
		try {
			setContentView(R.layout.more_apps);
			list = getResources().getStringArray(R.array.more_apps);
			setControls();

		} catch (Exception e) {
			Log.e("ChengyuTong", e.getMessage());
		}
	}

	private void setControls() {
		TitleBar bar = findViewById(R.id.moreapps_titlebar);
		bar.setTitle(getResources().getString(
				R.string.setting_more_app_title));
		ListView listView = findViewById(R.id.moreapps_listview);
		MoreAppsListAdapter adapter = new MoreAppsListAdapter(
				this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] arr = list[position].split("[\\,]{1}");
				String url = "market://details?id="+arr[0];
				Helper helper = new Helper(
						MoreAppsActivity.this);
				helper.showAppInStore(url);
			}
		});
	}

	class MoreAppsListAdapter extends BaseAdapter {
		private Context context;
		private String[] list;

		public MoreAppsListAdapter(Context context, String[] list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DefaultListItem listItem;
			if (list == null)
				listItem = null;
			else {
				// A recycled row is reused as a DefaultListItem; every row this adapter makes is
				// one, so the cast holds.
				if (convertView != null)
					listItem = (DefaultListItem) convertView;
				else
					listItem = new DefaultListItem(
							context);
				String[] arr=list[position].split("[\\,]{1}");
				// Each entry needs at least three fields, or reading arr[2] throws.
				listItem.setTitle(arr[1], arr[2]);
			}
			return listItem;
		}
	}
}
