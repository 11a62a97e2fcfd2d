// Stand-in for Yalantis' Taurus PullToRefreshView (not served by any registry): a vertical layout
// around its one child list that shows a refreshing row above it. Dragging down past the list's
// top by about 60dp and letting go shows that row and calls the OnRefreshListener;
// setRefreshing(boolean) shows or hides the row without calling it, as in Taurus.
package com.yalantis.taurus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike Taurus, which animates an airplane over clouds and slides the list down as it is dragged,
 * this stub never moves the list. It only shows a row above the list with a small spinner and a
 * text label.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout mIndicator;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final int mTouchSlop, mThreshold;
	private OnRefreshListener mListener;
	private boolean mRefreshing, mPulling;
	private float mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mIndicator = new LinearLayout(context);
		mIndicator.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		mIndicator.setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mLabel = new TextView(context);
		mLabel.setPadding(pad, 0, 0, 0);
		mIndicator.addView(mProgress);
		mIndicator.addView(mLabel);
		mIndicator.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the inflated child list takes the remaining height below the indicator
		View target = getChildAt(0);
		target.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mIndicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		show(refreshing, getContext().getString(com.selnetor.meeting.R.string.libs_ptr_refreshing));
	}

	private void show(boolean visible, CharSequence text) {
		mLabel.setText(text);
		mProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
		mIndicator.setVisibility(visible ? VISIBLE : GONE);
	}

	private boolean canPull(float dy) {
		View target = getChildAt(1);
		return dy > mTouchSlop && (target == null || !target.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
			mPulling = canPull(ev.getY() - mDownY);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) return false;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) mPulling = canPull(dy);
			if (mPulling) {
				show(true, getContext().getString(dy / 2 >= mThreshold
						? com.selnetor.meeting.R.string.libs_ptr_release : com.selnetor.meeting.R.string.libs_ptr_pull_down));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = mPulling;
			mPulling = false;
			if (pulled && ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= mThreshold) {
				setRefreshing(true);
				if (mListener != null) mListener.onRefresh();
			} else {
				show(false, null);
			}
			return true;
		}
		return false;
	}
}
