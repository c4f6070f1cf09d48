/*
 * Shows the order and expanded state of six content sections as a checkbox list, and stores them
 * in the default shared preferences under contentTypeInfo. The stored value has two
 * comma-separated halves: one letter per section giving the order, and one 0 or 1 digit per
 * section at the same index. onCreate parses it into list, whose entries read
 * type,checked,description. The adapter draws rows from that list. Both the swap in update and the
 * checkbox listener change list and then rewrite the whole preference from it.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.talvavex.android.scgf.lib.Helper;

public class ContentTypeSettingsActivity extends Activity {
	ListView listView;
	/**
	 * Shared by the adapter, the click handler and the checkbox listener; entry i holds the
	 * section shown at position i.
	 */
	private List<String> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.setContentView(R.layout.content_type_settings);

			String def = "CABDEFG,010000";
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String contentTypeInfo = sp.getString("contentTypeInfo", def);
			// Any value shorter than the 13 characters of two six-character halves and a comma
			// falls back to the default.
			if (contentTypeInfo == null || contentTypeInfo.length() < 13){
				contentTypeInfo = def;
			}
			String[] contentTypeInfos = contentTypeInfo.split("[\\,]{1}");
			if (contentTypeInfos == null || contentTypeInfos.length < 2){
				contentTypeInfo = def;
				contentTypeInfos = contentTypeInfo.split("[\\,]{1}");
			}
			String order = contentTypeInfos[0];
			String expand = contentTypeInfos[1];
			// The loop below reads six characters from each half, so a shorter half would make
			// substring throw; such values also fall back to the default.
			if (order.length() < 6 || expand.length() < 6){
				contentTypeInfo = def;
				contentTypeInfos = contentTypeInfo.split("[\\,]{1}");
				order = contentTypeInfos[0];
				expand = contentTypeInfos[1];
			}
			this.list = new ArrayList<String>();
			// Only the first six characters of each half are read. With the default, i = 1 gives
			// letter A and digit 1, so the entry is A,1 followed by the meaning title.
			for (int i = 0; i < 6; i++){
				String contentType = order.substring(i, i + 1);
				String itemDesc = getDesc(contentType);
				String isChecked = expand.substring(i, i + 1);
				// Type, Checked(0|1), Desc
				String line = contentType + "," + isChecked +"," + itemDesc;
				this.list.add(line);
			}			
			this.setControls();
		} catch (Exception ex) {
			// A parsing or layout failure is only logged; if it happens before setControls, the
			// list is never set up.
			Log.e("ChengyuTong", ex.getMessage());
		}
	}
	
	/**
	 * Maps a section letter, ignoring case, to its title string; any other letter yields an empty
	 * description.
	 */
	private String getDesc(String contentType){
		String itemDesc = "";
		if ("A".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_meaning_title);
		} else if ("B".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_origindesc_title);
		} else if ("C".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_origin_title);
		} else if ("D".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_book_title);
		} else if ("E".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_recognize_title);
		} else if ("F".equalsIgnoreCase(contentType)){
			itemDesc = this.getResources().getString(R.string.content_grammar_title);
		}
		return itemDesc;
	}
	
	/**
	 * Rebuilds the preference from the current list order, taking the first field of each entry
	 * for the order half and the second for the digit half. For example, entries A,1,x then C,0,y
	 * give AC,10. commit writes synchronously before returning.
	 */
	private void buildAndSaveContentTypeInfo() {
		String order = "";
		String expand = "";
		for (String s : this.list){
			String[] arr = s.split("[\\,]{1}");
			order += arr[0];
			expand += arr[1];
		}
		String contentTypeInfo = order + "," + expand;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("contentTypeInfo", contentTypeInfo);
		editor.commit();
	}
	
	private void setControls() {
		TitleBar titleBar = this.findViewById(R.id.contenttype_titlebar);
		titleBar.setTitle(this.getResources().getString(R.string.setting_contenttype_title));		
		DragListView listView = this.findViewById(R.id.contenttype_listview);
		ContentTypeListAdapter contentTypeListAdapter = new ContentTypeListAdapter(this, this.list);
		
		listView.setAdapter(contentTypeListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Helper helper = new Helper(ContentTypeSettingsActivity.this);
				// Clicking a row only shows its raw entry string as a toast.
				helper.showToastMsg(list.get(position));
			}
		});

		// Without the pro context a notice is made visible; the list stays editable either way.
		if (!MyApplication.getInstance().hasProContext()) {
			TextView txtNoPro = this.findViewById(R.id.contenttype_nopro);
			txtNoPro.setVisibility(View.VISIBLE);
		}
	}
	
	class ContentTypeListAdapter extends ArrayAdapter<String> {
        List<String> list;
		
		public ContentTypeListAdapter(Context context, List<String> list) {
			super(context, 0, list);
			this.list = list;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ContentTypeListItem v;
        	if (this.list == null) {
        		v = null;
        	} else {
				// A new row is built on every call rather than reusing convertView, so each row
				// starts with no listener attached.
				v = new ContentTypeListItem(getContext());
				String s[] = getItem(position).split("[\\,]{1}");
				v.setValue(s[2], "1".equals(s[1]), position);
				// The listener is attached after setValue so that the initial setChecked is not
				// reported back as a user change.
				v.setOnCheckedChangedListener(onCheckedChangedListener);
        	}
        	return v;
        }
        
		/**
		 * Swaps the entries at the two indices, redraws and saves the new order. The expanded
		 * digit moves with its section because both live in the same entry string.
		 */
		public void update(int curIndex, int toIndex) {
			String curValue = list.get(curIndex);
			String toValue = list.get(toIndex);
			list.set(curIndex, toValue);
			list.set(toIndex, curValue);
			notifyDataSetChanged();
			buildAndSaveContentTypeInfo();
		}
	}
	
	/**
	 * Rewrites only the checked field of the entry at position, keeping its type and description,
	 * then saves the whole preference.
	 */
	private ContentTypeListItem.OnCheckedChangedListener onCheckedChangedListener = new ContentTypeListItem.OnCheckedChangedListener() {
		@Override
		public void onCheckedChanged(int position, boolean isChecked) {
			String[] arr = list.get(position).split("[\\,]{1}");
			String isC = isChecked ? "1" : "0";
			String newline = arr[0] + "," + isC + "," + arr[2];
			list.set(position, newline);
			buildAndSaveContentTypeInfo();
		}
	};
}
