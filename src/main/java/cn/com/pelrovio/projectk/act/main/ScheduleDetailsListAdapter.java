/*
 * Feeds one day's events into a list of timeline rows, and tells the owning ScheduleDetailFragment
 * whether to show the list, a progress view or an empty state. setItems stores the events and
 * picks that state. getCount, getItem and getView then read the same HashSet when the list asks
 * for rows.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.schedule2.Event;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.selnetor.meeting.R;

import java.util.HashSet;

public class ScheduleDetailsListAdapter extends BaseAdapter {
	private Context mContext;
	private ScheduleFragment mScheduleFragment;
	private HashSet<Event> mSchedules = new HashSet<Event>();
	private ScheduleDetailFragment mFragment;
	/**
	 * One Time object is reused to format every row's start time instead of creating one per row.
	 */
	private Time mTime;
	private String mDate;

	public ScheduleDetailsListAdapter(Context pContext,
			ScheduleDetailFragment pFragment) {
		mContext = pContext;
		mFragment = pFragment;
		mTime = new Time();
		MainActivity activity = (MainActivity) pContext;
		// Only the older schedule tab keeps the loaded months; the running ScheduleFragment2 does
		// not, and then an empty day shows no data.
		if (activity.mScheduleFragment instanceof ScheduleFragment) {
			mScheduleFragment = (ScheduleFragment) activity.mScheduleFragment;
		}
	}

	@Override
	public int getCount() {
		return mSchedules == null ? 0 : mSchedules.size();
	}

	@Override
	public Event getItem(int position) {
		// Rows follow the HashSet's iteration order, not event time; the set is copied to a fresh
		// array on each call, so a position stays stable only while the set is unchanged.
		Event event = (Event) mSchedules.toArray()[position];
		return event;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_schedule_list_item, null);
		}
		ImageView imgCircle = ViewHolderUtils.get(convertView, R.id.circle);
		View topLine = ViewHolderUtils.get(convertView, R.id.top_line);
		View bottomLine = ViewHolderUtils.get(convertView, R.id.bottom_line);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtTitle = ViewHolderUtils.get(convertView, R.id.title);

		Event event = getItem(position);
		if (event.allDay) {
			imgCircle.setImageResource(R.drawable.circle_solid);
			txtDate.setText(R.string.scheduledetail_allday_txt);
		} else {
			imgCircle.setImageResource(R.drawable.circle_hollow);
			// start is held in seconds; multiplying by 1000L turns it into milliseconds using long
			// arithmetic.
			mTime.set(event.start * 1000L);
			txtDate.setText(mTime.format("%H:%M"));
		}
		txtTitle.setText("" + event.title);

		// Finished events are struck through
		if (event.is_finish == 1) {
			txtTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			txtDate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			// A recycled row may still carry the strike-through from a finished event it showed
			// before, so the flags are cleared here.
			txtTitle.getPaint().setFlags(0);
			txtDate.getPaint().setFlags(0);
		}

		// 控制line的显示
		if (getCount() <= 1) {
			topLine.setVisibility(View.INVISIBLE);
			bottomLine.setVisibility(View.INVISIBLE);
		}

		if (position == 0) {
			topLine.setVisibility(View.INVISIBLE);
		} else {
			topLine.setVisibility(View.VISIBLE);
		}

		// With three rows, position 0 hides the top line, position 1 shows both lines and position
		// 2 hides the bottom line; a single row hides both, since 0 is also the last position.
		if (position == getCount() - 1) {
			bottomLine.setVisibility(View.INVISIBLE);
		} else {
			bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 设置数据，并更新视图
	 */
	public void setItems(HashSet<Event> pSchedules, String pDate) {
		mSchedules = pSchedules;
		mDate = pDate;
		if (mSchedules == null || mSchedules.size() == 0) {
			// An empty day is shown as empty only when there is no older schedule tab or its month
			// is already in mLoadedMonth; otherwise data may still arrive, so a progress view is
			// shown.
			if (mScheduleFragment == null || mScheduleFragment.mLoadedMonth.contains(mDate)) {
				showNoData();
			} else {
				showProgress();
			}
		} else {
			showListView();
		}
	}

	protected void showListView() {
		mFragment.showListView();
	}

	protected void showProgress() {
		mFragment.showProgress();
	}

	protected void showNoData() {
		mFragment.showNoData();
	}
}
