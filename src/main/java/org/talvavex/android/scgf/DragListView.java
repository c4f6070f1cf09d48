/*
 * Tells drags from taps in a list. isDrag follows each press and flags a drag once the finger
 * travels vertically past the touch slop, and the intercept path and the touch path feed it the
 * same events. When a drag is released, the row under the finger and the pressed row go to
 * ContentTypeListAdapter.update; other adapters are left untouched.
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged onto another row. Releasing a dragged row over another one
 * swaps the two through ContentTypeListAdapter.update; taps stay item clicks.
 */
public class DragListView extends ListView {
	/**
	 * Row under the press; INVALID_POSITION when the press missed every row, and such a press
	 * never becomes a drag.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	private float downY;
	private boolean dragging = false;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Follows a press on a row; true once it has moved past the touch slop, so it is a drag.
	 */
	private boolean isDrag(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical travel counts; once the slop is passed, dragging stays true until the
			// drag is released or cancelled.
			if (dragPosition != AdapterView.INVALID_POSITION
					&& Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// ACTION_UP is not handled here, so on release the value from the last move is returned
		// and onTouchEvent clears it.
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag takes the events from the rows, so the list neither scrolls nor clicks.
		return isDrag(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag(ev)) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A drop outside the rows or on the pressed row itself changes nothing.
			if (dropPosition != AdapterView.INVALID_POSITION && dropPosition != dragPosition
					&& getAdapter() instanceof ContentTypeSettingsActivity.ContentTypeListAdapter) {
				((ContentTypeSettingsActivity.ContentTypeListAdapter) getAdapter()).update(dragPosition, dropPosition);
			}
			// The list itself sees a cancel, so the drag leaves no pressed row or click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Every event of a drag is consumed here.
		return true;
	}
}
