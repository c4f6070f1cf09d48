/*
 * Inflates default_listitem into a row with a title, a subtitle and an indicator image. Callers
 * set the texts with setTitle and toggle the image with setShowIndicator; no listeners are
 * attached.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultListItem extends LinearLayout {
	private TextView txtTitle;
	private TextView txtSubTitle;
	private ImageView imageView;
	
	
	public DefaultListItem(Context context) {
		super(context);

		init();
	}
	
	public DefaultListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		LayoutInflater infService =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.default_listitem, this, true);
		
		this.txtTitle = this.findViewById(R.id.default_listitem_title);
		this.txtSubTitle = this.findViewById(R.id.default_listitem_subtitle);
		this.imageView = this.findViewById(R.id.default_listitem_indicator);
				
		this.addListeners();
	}

	private void addListeners() {
	}
	
	/**
	 * Both texts are replaced on each call; pass an empty string to clear one.
	 */
	public void setTitle(String title, String subTitle) {
		this.txtTitle.setText(title);
		this.txtSubTitle.setText(subTitle);
	}
	
	public void setShowIndicator(boolean isShow) {
		// GONE rather than INVISIBLE, so a hidden indicator also gives up its space in the row.
		int visible = isShow ? View.VISIBLE : View.GONE;
		this.imageView.setVisibility(visible);
	}
}
