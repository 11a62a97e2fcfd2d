/*
 * Binds a list of clocking applications to list rows, one application per row. getView reuses
 * recycled rows through a Holder kept in the view tag. It then fills the apply period, total
 * hours, type, status button and stage text, refusal reason and remark from the ClockingApply at
 * that position. The list is held by reference: setmClockings swaps it, and rows already on screen
 * change only when the list view redraws.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;

import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class ExtraWorkListViewAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<ClockingApply> mApplies;

	/**
	 * Pattern handed to DateTools.getFormatDate for both ends of the period, giving month-day and
	 * hours:minutes.
	 */
	private final String MMddHHmm = "MM-dd HH:mm";
	private final int WORK_HOUR = 8;

	private int mFlag;

	public ExtraWorkListViewAdapter(Context context,
			ArrayList<ClockingApply> clockingApplies) {
		super();
		this.mContext = context;
		this.mApplies = clockingApplies;
	}

	public ExtraWorkListViewAdapter(Context context,
			ArrayList<ClockingApply> clockingApplies, int flag) {
		super();
		this.mContext = context;
		this.mApplies = clockingApplies;
		this.mFlag = flag;
	}

	/**
	 * Replaces the backing list by reference; getCount, getItem and getView read whichever list is
	 * set at the moment they run.
	 */
	public void setmClockings(ArrayList<ClockingApply> mClockings) {
		this.mApplies = mClockings;
	}

	public ArrayList<ClockingApply> getmClockings() {
		return mApplies;
	}

	@Override
	public int getCount() {
		return mApplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mApplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		Button txtStatus; // 拒绝，已通过，或审核中
		TextView txtStatusDetail; // 审批阶段
		TextView txtStart;
		TextView txtTotal;
		TextView txtType; // 审批类型
		TextView txtReason;
		TextView txtRemark;
		TextView txtAfter;// 补单标签
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// Holder is stored as the tag. Otherwise the recycled row's Holder is reused, and each
		// view below must be reset because it still shows the previous item.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.extra_work_list_item2, null);
			convertView.setTag(holder);

			holder.txtStatus = (Button) convertView
					.findViewById(R.id.extra_work_list_item_status);

			holder.txtStatusDetail = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_status_detail);

			holder.txtStart = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_starttime);

			holder.txtTotal = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_total_time);

			holder.txtType = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_type);

			holder.txtAfter = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_apply_after);

			holder.txtReason = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_reason);

			holder.txtRemark = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_remark);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClockingApply applie = (ClockingApply) getItem(position);

		// Start and end times are multiplied by 1000L, so the stored values are treated as seconds
		// and become milliseconds in long arithmetic before formatting.
		holder.txtStart
				.setText(mContext.getString(R.string.apply_time)
						+ DateTools
								.getFormatDate(
										applie.getAction_start_time() * 1000L,
										MMddHHmm)
						+ mContext.getString(R.string.to)
						+ DateTools
								.getFormatDate(
										applie.getAction_end_time() * 1000L,
										MMddHHmm));
		
		holder.txtTotal.setText(mContext.getString(R.string.total_time)+applie.getAction_run_time()+mContext.getString(R.string.hour));
		// Type id 5 shows a fixed type label from resources and hides the total; every other type
		// shows its own type name. Both branches set visibility because a recycled row may carry
		// the other state.
		if (applie.getAction_type_id() == 5) {
			holder.txtType.setText(R.string.clocking_outwork_apply);
			holder.txtTotal.setVisibility(View.GONE);
		} else {
			holder.txtType.setText(applie.getType_name());
			holder.txtTotal.setVisibility(View.VISIBLE);
		}

		// 补单标签的判断
		if (applie.getAction_type_id() == 1 && applie.getAdd_date() != null) {
			// The add date is rebuilt with seconds and nanoseconds zeroed, so the comparison works
			// at minute precision. The label appears only when compareTo against the start returns
			// exactly 1; for example, an add time of 09:31:45 becomes 09:31 and, against a 09:30
			// start, shows the label.
			DateTime DateAdd = new DateTime(applie.getAdd_date());
			DateTime add = new DateTime(DateAdd.getYear(), DateAdd.getMonth(),
					DateAdd.getDay(), DateAdd.getHour(), DateAdd.getMinute(), 0,
					0);
			DateTime start = CalendarHelper
					.convertTimeMillisToDateTime(applie.getAction_start_time() * 1000L);

			if (add.compareTo(start) == 1) {
				holder.txtAfter.setVisibility(View.VISIBLE);
			} else {
				holder.txtAfter.setVisibility(View.GONE);
			}
		} else {
			holder.txtAfter.setVisibility(View.GONE);
		}

		// Values other than 0, 1 or 2 match no case and leave the status button and stage text
		// untouched.
		switch (applie.getActive()) {
		case 0:// 待审核
			holder.txtStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
			holder.txtStatus.setText(R.string.verifying);
			holder.txtStatusDetail.setText(mContext
					.getString(R.string.verify_status)
					+ mContext.getString(R.string.into)
					+ applie.getLeader()
					+ mContext.getString(R.string.verify_stage));
			break;
		case 1:// 通过
			holder.txtStatus.setBackgroundResource(R.drawable.botton_tongyi);
			holder.txtStatus.setText(R.string.passed);
			holder.txtStatusDetail.setText(mContext
					.getString(R.string.verify_status)
					+ applie.getPass_leader()
					+ mContext.getString(R.string.through_apply));
			break;
		case 2:// 拒绝
			holder.txtStatus.setBackgroundResource(R.drawable.botton_jujue);
			holder.txtStatus.setText(R.string.not_through);
			holder.txtStatusDetail.setText(mContext
					.getString(R.string.verify_status)
					+ applie.getLeader()
					+ mContext.getString(R.string.apply_denial));
			break;
		}
		// A null or empty action content hides the reason line; otherwise the line is shown,
		// prefixed with the refusal-reason label.
		if (null == applie.getAction_content()
				|| applie.getAction_content().equals("")) {
			holder.txtReason.setVisibility(View.GONE);
		} else {
			holder.txtReason.setVisibility(View.VISIBLE);
			holder.txtReason.setText(mContext.getString(R.string.denial_reason)
					+ applie.getAction_content());
		}

		// The remark is set on every row, with the content appended as it stands.
		holder.txtRemark.setText(mContext.getString(R.string.remark_reason)
				+ applie.getContent());

		return convertView;
	}

}
