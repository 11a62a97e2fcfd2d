/*
 * Binds the caller's list of SlideMenuBean rows, sharing that list, so changes to it show after
 * notifyDataSetChanged. setSelectedItem redraws the menu with one row highlighted.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.selnetor.meeting.R;

import java.util.List;

/** Rows of the slide menu: icon, text, unread count; the selected row is highlighted. */
public class Menu_Adapter extends BaseAdapter {
	private final Activity mActivity;
	private final List<SlideMenuBean> mBeans;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelected = -1;

	public Menu_Adapter(Activity activity, List<SlideMenuBean> beans) {
		mActivity = activity;
		mBeans = beans;
	}

	public void setSelectedItem(int position) {
		mSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is offered; later calls reuse convertView.
			convertView = mActivity.getLayoutInflater().inflate(R.layout.core_menu_item, parent, false);
		}
		SlideMenuBean bean = mBeans.get(position);
		((ImageView) ViewHolderUtils.get(convertView, R.id.core_menu_icon)).setImageDrawable(bean.getDrawable());
		((TextView) ViewHolderUtils.get(convertView, R.id.core_menu_text)).setText(bean.getContent());
		TextView num = ViewHolderUtils.get(convertView, R.id.core_menu_num);
		num.setText(String.valueOf(bean.getCount()));
		// The unread badge shows only for counts above zero, so a count of 0 hides it instead of
		// showing "0".
		num.setVisibility(bean.getCount() > 0 ? View.VISIBLE : View.GONE);
		// Every row sets its background because a recycled view would otherwise keep the
		// highlight; 0x33FFFFFF is white at about 20 percent alpha.
		convertView.setBackgroundColor(position == mSelected ? 0x33FFFFFF : Color.TRANSPARENT);
		return convertView;
	}
}
