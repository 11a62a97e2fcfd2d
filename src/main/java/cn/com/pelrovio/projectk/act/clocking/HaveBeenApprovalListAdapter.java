/*
 * Renders clocking applications as list rows. Each row shows the member name, a type label, the
 * time period, the duration as days and hours or as half days, the approval status, the remark,
 * and a label shown when the add date falls after the start. getView recycles rows through a
 * Holder stored in the view tag and reads every value from the ClockingApply at the given
 * position. The list passed to the constructor is used by reference. debug writes non-null
 * messages to the log under the tag "zj".
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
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

public class HaveBeenApprovalListAdapter extends BaseAdapter {
	private final static String TAG = "zj";
	private final static boolean DEBUG = true;
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private ApprovalDialog mApprovalDialog;

	/**
	 * Format for android.text.format.Time, which takes strftime-style codes, unlike MMdd below,
	 * which goes to DateTools.getFormatDate.
	 */
	private final String MMddHHmm = "%m-%d %H:%M";
	private final String MMdd = "MM-dd";
	/**
	 * Hours per working day, used below to turn run time into days.
	 */
	private final int WORK_HOUR = 8;

	public HaveBeenApprovalListAdapter(Context context,
			ArrayList<ClockingApply> applies, SubmitCallBack callBack) {
		super();
		this.mContext = context;
		this.mApplies = applies;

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

	class Holder {
		TextView memberName;
		TextView typeName;
		TextView startTime;
		TextView totalTime;
		TextView remark;
		TextView status;
		TextView txtAfter;// 补单
		Button btnStatus;
		View totalTimeWrapper;
		View statusWrapper;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its Holder saved as the tag only when no recycled row is
		// offered; otherwise the saved Holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.have_been_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertView
					.findViewById(R.id.have_been_list_item_member);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.have_been_list_item_type);
			holder.txtAfter = (TextView) convertView
					.findViewById(R.id.have_been_list_item_apply_after);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.have_been_list_item_starttime);

			holder.totalTime = (TextView) convertView
					.findViewById(R.id.have_been_list_item_totaltime);

			holder.totalTimeWrapper = convertView
					.findViewById(R.id.have_been_list_item_totaltime_wrapper);
			holder.status = (TextView) convertView
					.findViewById(R.id.have_been_list_item_status);
			holder.btnStatus = (Button) convertView
					.findViewById(R.id.have_been_list_item_status_right);
			holder.remark = (TextView) convertView
					.findViewById(R.id.have_been_list_item_remark);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.memberName.setText(mApplies.get(position).getMember_name() + "");
		// Ids 1, 2 and 3 combine a fixed resource label with the application's type name in
		// parentheses; id 5 uses a single resource label.
		if (mApplies.get(position).getAction_type_id() == 1) {
			holder.typeName.setText(mContext
					.getString(R.string.clocking_leave)
					+ "("
					+ mApplies.get(position).getType_name()
					+ ")");
		} else if (mApplies.get(position).getAction_type_id() == 2) {
			holder.typeName.setText(mContext
					.getString(R.string.clocking_extrawork)
					+ "("
					+ mApplies.get(position).getType_name()
					+ ")");

		} else if (mApplies.get(position).getAction_type_id() == 3) {
			holder.typeName.setText(mContext.getString(R.string.bu_card) + "("
					+ mApplies.get(position).getType_name() + ")");
		} else if (mApplies.get(position).getAction_type_id() == 5) {
			holder.typeName.setText(R.string.legwork);
		}
		// Type id 3 shows only the start date and hides the duration; every other type shows a
		// start-to-end period.
		if (mApplies.get(position).getAction_type_id() == 3) {
			holder.totalTimeWrapper.setVisibility(View.GONE);
			holder.startTime.setText(DateTools.getFormatDate(
					mApplies.get(position).getAction_start_time() * 1000L,
					MMdd)
					+ "");
		} else {
			long start = mApplies.get(position).getAction_start_time();
			long end = mApplies.get(position).getAction_end_time();

			// Times are taken as seconds and multiplied by 1000 to give milliseconds for Time.set;
			// a new Time uses the device's default time zone.
			Time time_start = new Time();
			time_start.set(start * 1000);

			String start_ = time_start.format(MMddHHmm);
			String to = mContext.getString(R.string.to);

			Time time_end = new Time();
			time_end.set(end * 1000);
			String end_ = time_end.format(MMddHHmm);

			holder.startTime.setText(start_ + to + end_);

			// Type id 5 hides the duration wrapper, yet the duration text below is still computed
			// for it.
			if (mApplies.get(position).getAction_type_id() == 5) {
				holder.totalTimeWrapper.setVisibility(View.GONE);
			} else {
				holder.totalTimeWrapper.setVisibility(View.VISIBLE);
			}

			// The run time is converted to an int number of hours before it is split into days.
			int time = Integer.valueOf(mApplies.get(position)
					.getAction_run_time());
			// With leave unit 1 the hours become whole days plus leftover hours: 19 gives 2 days
			// and 3 hours, 16 gives 2 days, and 5 gives 5 hours.
			if (mApplies.get(position).getLeave_unit() == 1) {
				if (time >= WORK_HOUR) {
					holder.totalTime.setText((time / WORK_HOUR)
							+ mContext.getString(R.string.day)
							+ (time % WORK_HOUR == 0 ? "" : (time % WORK_HOUR)
									+ mContext.getString(R.string.hour)));
				} else {
					holder.totalTime.setText(time
							+ mContext.getString(R.string.hour));
				}

			} else {
				// Any other unit counts in half days. Under 8 hours shows a half day, 12 gives 1
				// day and a half, and 16 gives 2 days; any non-zero remainder, even 1 hour, shows
				// as a half.
				if (time < WORK_HOUR) {
					holder.totalTime.setText(R.string.half_day);
				} else {
					holder.totalTime
							.setText((time / WORK_HOUR)
									+ mContext.getString(R.string.day)
									+ (time % WORK_HOUR == 0 ? "" : mContext
											.getString(R.string.half)));
				}

			}
		}
		// Status is read from getAction_active. For 0 the text names the leader at whose stage the
		// application sits, for 2 it names the leader who refused, and other values leave the
		// status views unchanged.
		switch (mApplies.get(position).getAction_active()) {
		case 0:// 待审核
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_blue_bg);
			holder.btnStatus.setText(R.string.processing);
			holder.status.setText(mContext.getString(R.string.into)
					+ mApplies.get(position).getLeader()
					+ mContext.getString(R.string.verify_stage_));
			break;
		case 1:// 通过
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_green_bg);
			holder.btnStatus.setText(R.string.passed);
			holder.status.setText(R.string.verify_passed);
			break;
		case 2:// 拒绝
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_orange_bg);
			holder.btnStatus.setText(R.string.been_denialed);
			holder.status.setText(mApplies.get(position).getLeader()
					+ mContext.getString(R.string.denial_this_apply));
			break;
		}
		holder.remark
				.setText(mApplies.get(position).getContent() + "");
		
		// The add date is cut to the minute, and the label shows only when compareTo against the
		// start returns 1. Other types, or a null add date, hide it.
		if (mApplies.get(position).getAction_type_id() == 1&&mApplies.get(position).getAdd_date() != null) {
			DateTime DateAdd = new DateTime(mApplies.get(position).getAdd_date());
			DateTime add = new DateTime(DateAdd.getYear(), DateAdd.getMonth(), DateAdd.getDay(), DateAdd.getHour(), DateAdd.getMinute(), 0, 0);
			DateTime start = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time() * 1000L);
			
			if(add.compareTo(start)==1){
				holder.txtAfter.setVisibility(View.VISIBLE);
			}else{
				holder.txtAfter.setVisibility(View.GONE);
			}
		}else{
			holder.txtAfter.setVisibility(View.GONE);
		}

		return convertView;
	}

	public interface SubmitCallBack {
		void onRefresh();
	}

	void debug(String msg) {
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}
}
