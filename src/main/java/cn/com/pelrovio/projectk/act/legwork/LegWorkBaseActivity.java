/*
 * Builds a screen from a header bar (left image, title, right image) with the subclass's layout
 * placed beneath it, then hands the subclass its hooks. The image ids, click handlers, title and
 * content id all come from abstract methods, so each subclass supplies the whole header.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetor.meeting.R;

/**
 * Screen with a header bar (left image, title, right image) above the subclass's content
 * layout. onCreate runs initVariable, initView, initData, initListener in that order.
 */
public abstract class LegWorkBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header layout's root must be a LinearLayout, or this cast throws.
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.sched_legwork_head, null);
		// The content is attached to the header root, so it comes after the header bar.
		getLayoutInflater().inflate(getContentView(), root, true);
		setContentView(root);
		ImageView left = (ImageView) findViewById(R.id.sched_head_left);
		ImageView right = (ImageView) findViewById(R.id.sched_head_right);
		// An id of 0 keeps the image set in the header layout.
		if (getActionBarLeftImageResource() != 0)
			left.setImageResource(getActionBarLeftImageResource());
		if (getActionBarRightImageResource() != 0)
			right.setImageResource(getActionBarRightImageResource());
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionBarLeftClick();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionBarRightClick();
			}
		});
		// The title is set before initVariable, so setActionBarTitle cannot rely on fields set
		// there.
		setActionBarTitle((TextView) findViewById(R.id.sched_head_title));
		initVariable();
		initView();
		initData();
		initListener();
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type throws ClassCastException where the
	 * result is assigned.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	protected abstract void initView();

	protected abstract void initVariable();

	protected abstract void initData();

	protected abstract void initListener();

	protected abstract void onActionBarLeftClick();

	protected abstract void onActionBarRightClick();

	protected abstract void setActionBarTitle(TextView headView);

	protected abstract int getActionBarLeftImageResource();

	protected abstract int getActionBarRightImageResource();

	protected abstract int getContentView();
}
