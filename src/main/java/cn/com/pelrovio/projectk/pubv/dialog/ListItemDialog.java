/*
 * Builds a platform dialog with no window title, whose content is a TextView title above a
 * ListView of strings shown in the platform's one-line item layout. setItems sets both the rows
 * and the click listener, and keeps the array so getItem can map a clicked position back to its
 * string.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A dialog with an optional title and a list of items to pick one from. */
public class ListItemDialog extends Dialog {
	private final TextView mTitle;
	private final ListView mList;
	/**
	 * The array is empty until setItems runs, so getItem before then throws
	 * ArrayIndexOutOfBoundsException for any position.
	 */
	private String[] mItems = new String[0];

	public ListItemDialog(Context context) {
		super(context);
		// This must come before setContentView, or requestWindowFeature throws; the window's own
		// title bar is turned off because mTitle takes its place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, e.g. 32 at density 2.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setPadding(pad, pad, pad, pad);
		mList = new ListView(context);
		root.addView(mTitle);
		root.addView(mList);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		// This shows the title again in case setNoTitle hid it.
		mTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	/**
	 * Without this call, the title view stays visible and keeps its padding even when no text was
	 * set.
	 */
	public void setNoTitle() {
		mTitle.setVisibility(View.GONE);
	}

	/**
	 * Calling this again replaces both the rows and the listener.
	 */
	public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
		mItems = items;
		mList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		mList.setOnItemClickListener(listener);
	}

	/**
	 * position indexes items directly and matches the position the click listener receives, since
	 * the list has no header rows.
	 */
	public Object getItem(int position) {
		return mItems[position];
	}
}
