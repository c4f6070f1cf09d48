/*
 * Offers a three-button choice of text size and saves the choice in MyApplication. init loads the
 * stored size and checks the matching button before registering the change listener, so loading
 * does not write the value back. After that, each new selection updates currentValue and is
 * stored.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class FontSettingListItem extends LinearLayout {
	private RadioGroup radioGroup;

	/**
	 * Sizes stored for the small, middle and large buttons.
	 */
	private final static int SMALL = 14;
	private final static int MIDDLE = 18;
	private final static int LARGE = 24;
	private int currentValue;
	
	public FontSettingListItem(Context context) {
		super(context);

		init();
	}
	
	public FontSettingListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		LayoutInflater infService =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.font_setting_listitem, this, true);
		
		this.radioGroup = this.findViewById(R.id.font_setting_radiogroup);
				
		this.currentValue = MyApplication.getInstance().getFontSize();		
		
		this.setFontSize(this.currentValue);
		
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than small or large counts as the middle size.
				int tmpValue = MIDDLE;
				if (checkedId == R.id.font_setting_small) {
					tmpValue = SMALL;
				} else if (checkedId == R.id.font_setting_large) {
					tmpValue = LARGE;
				}
				setFontSize(tmpValue);
				persistFontSize(tmpValue);
			}
		});
	}

	/**
	 * Stored values other than 14 or 24 select the middle button. For example, with 16 stored, the
	 * middle button is shown while currentValue keeps 16 until the user picks a button.
	 */
	private void setFontSize(int value) {
		this.currentValue = value;
		if (this.currentValue == SMALL) {
			this.radioGroup.check(R.id.font_setting_small);
		} else if (this.currentValue == LARGE){
			this.radioGroup.check(R.id.font_setting_large);
		} else {
			this.radioGroup.check(R.id.font_setting_middle);
		}
	}
	
	private void persistFontSize(int value) {
		MyApplication.getInstance().setFontSize(value);
	}
}
