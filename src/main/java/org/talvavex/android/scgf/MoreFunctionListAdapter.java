/*
 * Supplies the rows of the more-functions list from the integer array more_functions. Each array
 * value is a function code matching one of the constants below, and getItemId returns that code so
 * that click handlers can dispatch on it. Font-size and database-location codes get their own row
 * types. Every other code becomes a DefaultListItem with a title and subtitle from string
 * resources.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class MoreFunctionListAdapter extends BaseAdapter {
	private Context context;
	private int[] list;
	/**
	 * These values must match the integers stored in the more_functions array.
	 */
	public final static int ABOUT = 6;
	public final static int RATING = 5;
	public final static int DBLOCATION = 4;
	public final static int FONTSIZE = 3;
	public final static int BOOKMARK = 2;
	public final static int HISOTRY = 1;
	public final static int PRO = 7;
	public final static int MOREAPP=8;
	public final static int CONTENTTYPE=9;

	public MoreFunctionListAdapter(Context context) {
		this.context = context;
		this.list = context.getResources().getIntArray(R.array.more_functions);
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
		// Returns the code, not the position: with the array 1,2,6, position 2 gives id 6, which
		// the activity reads as ABOUT.
		return list[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout listItem;
		if (list == null)
			listItem = null;
		else {
			int current = list[position];
			// Font-size and database-location rows are built fresh on every call and never reuse
			// convertView.
			if (current == FONTSIZE)
				listItem = new FontSettingListItem(context);
			else if (current == DBLOCATION)
				listItem = new DBLocationListItem(context);
			else {
				// A recycled view is reused only if it is a DefaultListItem, because it may be a
				// font or database row from another position.
				if (convertView != null && convertView instanceof DefaultListItem) {
								listItem = (DefaultListItem) convertView;
				} else
					listItem = new DefaultListItem(context);
				// A code that matches no branch below keeps an empty title and subtitle.
				String title = "", subTitle = "";
				if (current == RATING) {
					title = context.getResources().getString(
							R.string.setting_rating);
					subTitle = context.getResources().getString(
							R.string.setting_rating_summary);
				} else if (current == ABOUT) {
					title = context.getResources()
							.getString(R.string.setting_about);
					subTitle = context.getResources().getString(
							R.string.setting_about_summary);
				} else if (current == HISOTRY) {
					title = context.getResources().getString(
							R.string.title_history);
					subTitle = context.getResources().getString(
							R.string.history_summary);
				} else if (current == BOOKMARK) {
					title = context.getResources().getString(
							R.string.title_bookmark);
					subTitle = context.getResources().getString(
							R.string.bookmark_summary);
				} else if (current == PRO) {
					title = context.getResources()
							.getString(R.string.setting_pro_title);
					subTitle = context.getResources().getString(
							R.string.setting_pro_summary);
				} else if (current == MOREAPP) {
					title =context.getResources()
							.getString(R.string.setting_more_app_title);
					subTitle = context.getResources().getString(
							R.string.setting_more_app_summary);
				} else if (current == CONTENTTYPE) {
					title = context.getResources()
							.getString(R.string.setting_contenttype_title);
					subTitle = context.getResources().getString(
							R.string.setting_contenttype_summary);
				}
				((DefaultListItem)listItem).setTitle(title, subTitle);
			}
		}
		return listItem;
	}
}
