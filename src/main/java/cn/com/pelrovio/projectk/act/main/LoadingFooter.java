/*
 * Wraps an inflated footer view and switches its spinner, text and visibility among three states,
 * either at once or after a delay.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnetor.meeting.R;

/** List footer showing whether more rows are loading or the end is reached. */
public class LoadingFooter {
	public enum State {
		Idle, Loading, TheEnd
	}

	private final View mView;
	private final View mProgress;
	private final TextView mText;
	private State mState = State.Idle;

	public LoadingFooter(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.core_loading_footer, null);
		mProgress = mView.findViewById(R.id.core_footer_progress);
		mText = (TextView) mView.findViewById(R.id.core_footer_text);
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
		// Idle hides the whole footer; Loading shows the spinner with loading text; TheEnd hides
		// the spinner and shows the end text.
		mView.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
		mProgress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
		mText.setText(state == State.Loading ? R.string.core_loading : R.string.core_footer_end);
	}

	/**
	 * mState changes at once but the view changes only after delayMs, so getState reports the new
	 * state before it is drawn.
	 */
	public void setState(final State state, long delayMs) {
		mState = state;
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(state);
			}
		}, delayMs);
	}
}
