/*
 * Compound title bar that inflates title_bar into itself. It shows a title text and passes clicks
 * on its right button to an OnButtonClickListener as RIGHT.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar  extends LinearLayout{
	public final static int LEFT=0;
	public final static int RIGHT=1;
	
	private TextView lblTitle;
	private String _title;
	
	private View rightView;
	
	private OnButtonClickListener onButtonClickListener;
	public TitleBar(Context context) {
		super(context);
		init();
	}
	public TitleBar(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
	}

	private void init() {
        LayoutInflater li = (LayoutInflater)getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.title_bar, this, true);
        setControls();
        
	}

	private void setControls() {
		lblTitle=findViewById(R.id.title_bar_title);
		// _title is still null here because init runs from the constructor, so the label starts
		// empty until setTitle is called.
		lblTitle.setText(_title);
		setFocusableInTouchMode(true);
		rightView = findViewById(R.id.title_bar_right_btn);
		
		rightView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A click with no listener set is dropped.
				if(onButtonClickListener != null)onButtonClickListener.onClick(RIGHT);
			}		
		});		
	}
	
	public void setTitle(String title){
		this._title=title;
		if(this.lblTitle!=null) this.lblTitle.setText(title);		
	}
	/**
	 * Only RIGHT is handled; any other btnType, LEFT included, is ignored. This overloads
	 * View.setVisibility(int) rather than replacing it.
	 */
	public void setVisibility(int btnType,int visibility){
		if(btnType == RIGHT){
			if(rightView != null) rightView.setVisibility(visibility);
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	
	public interface OnButtonClickListener{
		public void onClick(int buttonType);
	}
}
