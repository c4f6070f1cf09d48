/*
 * Builds a list row from the content_type_listitem layout, holding a title and a checkbox. It
 * reports checkbox changes to one registered listener, together with the row position last passed
 * to setValue. Callers fill the row with setValue and attach a listener. The checkbox is wired
 * once in init, so the listener can be swapped later without rewiring.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentTypeListItem extends LinearLayout {
	private TextView txtTitle;
	private CheckBox checkBox;
	
	private OnCheckedChangedListener onCheckedChangedListener; 
	/**
	 * Index reported with each change; it stays 0 until setValue sets it.
	 */
	private int position;
	
	public ContentTypeListItem(Context context) {
		super(context);

		init();
	}
	
	public ContentTypeListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		LayoutInflater infService =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.content_type_listitem, this, true);
		
		this.txtTitle = this.findViewById(R.id.content_listitem_title);
		this.checkBox = this.findViewById(R.id.content_listitem_check);
		this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With no listener attached, the change is dropped. This includes a setValue call
				// made before any listener is set.
				if (onCheckedChangedListener != null) {
					onCheckedChangedListener.onCheckedChanged(position, isChecked);
				}
			}
		});
	}
	
	public void setValue(String title, boolean isChecked, int position) {
		this.position = position;
		this.txtTitle.setText(title);
		this.checkBox.setChecked(isChecked);
	}
	
	public void setOnCheckedChangedListener(OnCheckedChangedListener value) {
		this.onCheckedChangedListener = value;
	}
	
	public interface OnCheckedChangedListener {
		public void onCheckedChanged(int position, boolean isChecked);
	}
}
