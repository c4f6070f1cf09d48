/*
 * Backs the history or bookmark ListView with a caller-owned Chengyu list, building a
 * ChengyuListItemInfo row for each entry and passing on the action listener so that row buttons
 * reach the activity.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.talvavex.android.scgf.lib.Chengyu;

public class ChengyuListInfoAdapter extends BaseAdapter {

	private Context context;
	private List<Chengyu> list;
	private ChengyuListItemInfo.OnActionListener onActionListener;

	public ChengyuListInfoAdapter(Context context, List<Chengyu> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are positions, so they shift when rows are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChengyuListItemInfo view;

		if (list == null)
			view = null;
		else {
			Chengyu cy = list.get(position);
			if (convertView == null) {
				view = new ChengyuListItemInfo(context);
				view.setChengyu(cy);
				view.setOnActionListener(onActionListener);
			} else {
				view = (ChengyuListItemInfo) convertView;
				Chengyu existCy = view.getChengyu();
				// Rebinds only when the row holds a different object, compared by reference; a
				// reused row keeps the listener it was built with.
				if (existCy != cy)
					view.setChengyu(cy);
			}
		}

		return view;
	}

	public void removeAll() {
		// Clears the list passed to the constructor, which callers may share.
		list.removeAll(list);
		notifyDataSetChanged();
	}

	public void removeItem(Chengyu cy) {
		list.remove(cy);
		notifyDataSetChanged();
	}

	public void setOnActionListener(ChengyuListItemInfo.OnActionListener value) {
		onActionListener = value;
	}
}
