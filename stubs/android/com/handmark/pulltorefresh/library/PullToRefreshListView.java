// Stand-in for handmark's PullToRefreshListView (Android-PullToRefresh; its 2.1.1 is served only
// as an apklib and lacks setFailureLoadBg): a PullToRefreshBase around a ListView that carries one
// (empty) header row, as the library's does, so item positions start at 1; when the list has no
// rows it shows an image and a text set by setFailureLoadBg.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final ImageView mFailureImage;
	private final TextView mFailureText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout empty = new LinearLayout(context);
		empty.setOrientation(VERTICAL);
		empty.setGravity(Gravity.CENTER);
		mFailureImage = new ImageView(context);
		mFailureText = new TextView(context);
		mFailureText.setGravity(Gravity.CENTER);
		empty.addView(mFailureImage);
		empty.addView(mFailureText);
		mRefreshableViewWrapper.addView(empty, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRefreshableView.setEmptyView(empty);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		FrameLayout header = new FrameLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		lv.addHeaderView(header, null, false);
		return lv;
	}

	/** At the top whether or not the 0-height header is laid out (a relayout leaves it out). */
	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		return lv.getChildCount() == 0 || lv.getFirstVisiblePosition() <= 1 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		ListAdapter a = lv.getAdapter();
		if (a == null || a.isEmpty() || lv.getChildCount() == 0) return true;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= a.getCount() - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** Sets the image and text shown while the list has no rows (a failed or empty load). */
	public void setFailureLoadBg(int drawableRes, String text) {
		mFailureImage.setImageResource(drawableRes);
		mFailureText.setText(text);
	}
}
