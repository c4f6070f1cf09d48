/*
 * Inflates listitem into a row showing a Chengyu's name and its getDuyin text. The row keeps the
 * object so getChengyu can hand it back to whoever handles the row. setChengyu accepts null, which
 * clears both texts.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.talvavex.android.scgf.lib.Chengyu;

public class ListItem extends LinearLayout {
	private TextView txtName;
	private TextView txtPinyin;
	
	private Chengyu chengyu;
	
	public ListItem(Context context) {
		super(context);

		init();
	}
	
	public ListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		LayoutInflater infService =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.listitem, this, true);
		
		this.txtName = this.findViewById(R.id.txtName);
		this.txtPinyin = this.findViewById(R.id.txtPinyin);
				
		this.addListeners();
	}

	private void addListeners() {
	}
	
	public void setChengyu(Chengyu value) {
		this.chengyu = value;
		String name = this.chengyu == null ? "" : this.chengyu.getName();
		this.txtName.setText(name);
		
		name = this.chengyu == null ? "" : this.chengyu.getDuyin();
		this.txtPinyin.setText(name);
		
		// Type 1 or 2 uses list_item_main_color. Any other type, including a null value treated as
		// type 0, uses list_item_color. Setting the colour on every call keeps a reused row from
		// showing the previous colour.
		int type = value == null ? 0 : value.getType();
		if (type == 1 || type == 2) {
			this.txtName.setTextColor(this.getResources().getColor(R.color.list_item_main_color));
		} else {
			this.txtName.setTextColor(this.getResources().getColor(R.color.list_item_color));
		}
	}
	
	public Chengyu getChengyu() {
		return this.chengyu;
	}
}
