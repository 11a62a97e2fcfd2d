/*
 * Once setBlock() is called the form becomes read-only for good, since nothing clears the flag;
 * both touch hooks then claim every event before a child can act on it.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** Vertical form container; after setBlock() its children take no touch and no focus. */
public class ListenerBlocker extends LinearLayout {
	/**
	 * Starts false, so the layout passes touches on normally until setBlock().
	 */
	private boolean block;

	public ListenerBlocker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlock() {
		block = true;
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true intercepts the gesture at its first event, so no child ever sees it and
		// the events go to onTouchEvent below instead.
		return block || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming the intercepted events here keeps them from bubbling up to the parent while
		// blocked.
		return block || super.onTouchEvent(event);
	}
}
