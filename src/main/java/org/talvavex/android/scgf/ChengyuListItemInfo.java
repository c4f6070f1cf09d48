/*
 * One list row showing a chengyu's name and reading, with a remove button. The bound Chengyu is
 * kept so that a remove click can report it to the OnActionListener set by the adapter.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.talvavex.android.scgf.lib.Chengyu;

public class ChengyuListItemInfo extends LinearLayout {
	private TextView txtName, txtPinyin;
	private Button btnRemove;
	private Chengyu chengyu;
	private OnActionListener onActionListener;

	public ChengyuListItemInfo(Context context) {
		super(context);
		init();
	}

	public ChengyuListItemInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the layout's views become children of this
		// LinearLayout and the findViewById calls below find them.
		inflater.inflate(R.layout.listitem_info, this, true);

		txtName = findViewById(R.id.txtNameInfo);
		txtPinyin = findViewById(R.id.txtPinyinInfo);
		btnRemove = findViewById(R.id.btnRemoveInfo);
		// A focusable button inside a list row would take focus from the row and stop the
		// ListView's item clicks.
		btnRemove.setFocusable(false);

		addListeners();
	}

	private void addListeners() {
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing; with one, the listener receives
				// whatever Chengyu is bound at click time.
				if (onActionListener != null) {
					onActionListener.onDeleteClick(chengyu);
				}
			}
		});
	}

	public void setChengyu(Chengyu value) {
		chengyu = value;

		txtName.setText(chengyu == null ? "" : chengyu.getName());
		txtPinyin.setText(chengyu == null ? "" : chengyu.getDuyin2());

		// Types 1 and 2 get the main text color, and any other type gets the normal one.
		int type = value.getType();
		if (type == 1 || type == 2)
			txtName.setTextColor(getResources().getColor(R.color.list_item_main_color));
		else
			txtName.setTextColor(getResources().getColor(R.color.list_item_color));
	}

	public Chengyu getChengyu() {
		return chengyu;
	}

	public void setOnActionListener(OnActionListener value) {
		onActionListener = value;
	}
	
	public interface OnActionListener {
		public void onOpenClick(Chengyu cy);
		public void onDeleteClick(Chengyu cy);
	}
}
