// Stand-in for the Baidu Mobads SDK view com.baidu.mobads.AdView.
// An empty view: no ad is ever requested or served, so the stored listener is never called.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
