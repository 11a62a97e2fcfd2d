// Stand-in for handmark's PullToRefreshBase (Android-PullToRefresh; its 2.1.1 is served only as
// an apklib and lacks setFailureLoadBg): a vertical layout of a start indicator, the refreshable
// view and an end indicator. Dragging past the view's top (or bottom, as the Mode allows) by
// about 60dp and letting go shows the refreshing indicator and calls the OnRefreshListener(2);
// setRefreshing() does the same for the current direction, onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnetor.meeting.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY; this enum has only the three
	 * pull directions, so an attribute value naming either of those matches nothing in the
	 * constructor's loop.
	 */
	public enum Mode {
		PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3);

		final int bits;

		Mode(int bits) {
			this.bits = bits;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	protected final FrameLayout mRefreshableViewWrapper;
	private final Indicator mStart, mEnd;
	private final int mTouchSlop, mThreshold;
	private Mode mMode, mCurrentMode;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private float mDownY;
	private Mode mPulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.libs_PullToRefresh);
		int bits = a.getInt(R.styleable.libs_PullToRefresh_libs_ptrMode, 1);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Release is armed by a fixed 60dp of half the finger travel, so 120dp of drag at density
		// 1; the library instead compares the halved pull with the measured height of its header
		// row.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mStart = new Indicator(context, R.string.libs_ptr_pull_down);
		mEnd = new Indicator(context, R.string.libs_ptr_pull_up);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mStart.root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mEnd.root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (Mode m : Mode.values()) if (m.bits == bits) setMode(m);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/** Shows the refreshing state and then calls the listener for the current direction. */
	public void setRefreshing() {
		if (mRefreshing) return;
		startRefreshing(mCurrentMode);
		post(new Runnable() {
			@Override
			public void run() {
				callListener();
			}
		});
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mStart.hide();
		// Both rows are hidden at once and nothing is animated, unlike the library, which scrolls
		// the header back out of sight.
		mEnd.hide();
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mStart.setLastUpdated(label);
				mEnd.setLastUpdated(label);
			}
		};
	}

	public void setPullLabel(CharSequence label, Mode mode) {
		if ((mode.bits & 1) != 0) mStart.pullLabel = label;
		if ((mode.bits & 2) != 0) mEnd.pullLabel = label;
	}

	public void setReleaseLabel(CharSequence label, Mode mode) {
		if ((mode.bits & 1) != 0) mStart.releaseLabel = label;
		if ((mode.bits & 2) != 0) mEnd.releaseLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		mStart.refreshingLabel = label;
		mEnd.refreshingLabel = label;
	}

	private void startRefreshing(Mode mode) {
		mRefreshing = true;
		mCurrentMode = mode;
		Indicator ind = mode == Mode.PULL_FROM_END ? mEnd : mStart;
		ind.show(ind.refreshingLabel, true);
	}

	private void callListener() {
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) mListener2.onPullUpToRefresh(this);
			else mListener2.onPullDownToRefresh(this);
		}
	}

	/** Whether the refreshable view shows its end, so that a drag up starts a pull. */
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	/** Whether the refreshable view shows its start, so that a drag down starts a pull. */
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** Decides from the drag so far whether a pull has begun, and in which direction. */
	private void detectPull(float dy) {
		if (dy > mTouchSlop && (mMode.bits & 1) != 0 && isReadyForPullStart()) {
			mPulling = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && (mMode.bits & 2) != 0 && isReadyForPullEnd()) {
			mPulling = Mode.PULL_FROM_END;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
			detectPull(ev.getY() - mDownY);
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) return false;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) detectPull(dy);
			if (mPulling != null) {
				Indicator ind = mPulling == Mode.PULL_FROM_END ? mEnd : mStart;
				// Only the indicator row is shown and relabelled; the content does not follow the
				// finger and no arrow image turns, as it does in the library's loading layout.
				ind.show(Math.abs(dy) / 2 >= mThreshold ? ind.releaseLabel : ind.pullLabel, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Mode pulled = mPulling;
			mPulling = null;
			if (pulled == null) return true;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= mThreshold) {
				startRefreshing(pulled);
				callListener();
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	/** One indicator row: a spinner, the state label and the last-updated label. */
	private static final class Indicator {
		final LinearLayout root;
		final ProgressBar progress;
		final TextView label, lastUpdated;
		CharSequence pullLabel, releaseLabel, refreshingLabel;

		Indicator(Context c, int pullRes) {
			pullLabel = c.getString(pullRes);
			releaseLabel = c.getString(R.string.libs_ptr_release);
			refreshingLabel = c.getString(R.string.libs_ptr_refreshing);
			root = new LinearLayout(c);
			root.setGravity(Gravity.CENTER);
			int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			progress = new ProgressBar(c, null, android.R.attr.progressBarStyleSmall);
			root.addView(progress);
			LinearLayout texts = new LinearLayout(c);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(pad, 0, 0, 0);
			label = new TextView(c);
			lastUpdated = new TextView(c);
			lastUpdated.setTextSize(12);
			lastUpdated.setVisibility(GONE);
			texts.addView(label);
			texts.addView(lastUpdated);
			root.addView(texts);
			root.setVisibility(GONE);
		}

		void show(CharSequence text, boolean refreshing) {
			label.setText(text);
			progress.setVisibility(refreshing ? VISIBLE : GONE);
			root.setVisibility(VISIBLE);
		}

		void hide() {
			root.setVisibility(GONE);
		}

		void setLastUpdated(CharSequence text) {
			lastUpdated.setText(text);
			lastUpdated.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		}
	}
}
