/*
 * Puts a title bar over each screen's layout and wires its back button, title text and optional
 * right button. setContentView either uses a layout that already has a title or toolbar as it is,
 * or stacks core_title_bar above it. initTitleBar runs from both onCreate and setContentView, so
 * the wiring happens whichever of the two runs last. The activity also owns at most one progress
 * dialog, which onDestroy closes.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetor.meeting.R;

/**
 * Base of the plain screens: a title bar (title_left back, title_text, title_right) above the
 * layout. Subclasses may call setContentView before or after super.onCreate. A layout that
 * brings its own title_text or toolbar is used as it is.
 */
public class BaseActivity extends AppCompatActivity {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent so the layout can be searched for its own title views before
		// deciding where it goes.
		View content = getLayoutInflater().inflate(layoutResID, null, false);
		if (content.findViewById(R.id.title_text) != null || content.findViewById(R.id.toolbar) != null) {
			super.setContentView(content);
		} else {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			getLayoutInflater().inflate(R.layout.core_title_bar, root, true);
			// Zero height with weight 1 makes the content fill whatever height the title bar
			// leaves.
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			super.setContentView(root);
		}
		initTitleBar();
	}

	private void initTitleBar() {
		View left = findViewById(R.id.title_left);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Pushes the activity's current title, its label unless changed, into title_text.
		onTitleChanged(getTitle(), 0);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		View t = findViewById(R.id.title_text);
		if (t instanceof TextView) {
			((TextView) t).setText(title);
		}
	}

	public Activity getActivity() {
		return this;
	}

	public void setRightButtonListener(int drawableRes, View.OnClickListener listener) {
		// Needs a title_right ImageView in the current content, since the lookup is cast and used
		// directly.
		ImageView right = (ImageView) findViewById(R.id.title_right);
		right.setImageResource(drawableRes);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void hideRightButton() {
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
	}

	public void showProgreessDialog(String msg) {
		// Closing any earlier dialog first keeps mProgressDialog pointing at the only one on
		// screen.
		dismissProgressDialog();
		// A null message falls back to core_loading; the dialog is indeterminate and can be
		// cancelled by the user.
		mProgressDialog = ProgressDialog.show(this, null, msg == null ? getString(R.string.core_loading) : msg, true, true);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		dismissProgressDialog();
		super.onDestroy();
	}
}
