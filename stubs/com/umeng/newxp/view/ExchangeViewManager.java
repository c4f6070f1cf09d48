// Stand-in for the Umeng app-exchange SDK class com.umeng.newxp.view.ExchangeViewManager.
// No app list is fetched: addView only shows the given drawable on the view when it is an ImageView.
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	public void addView(int type, View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		}
	}
}
