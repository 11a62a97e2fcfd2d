/*
 * Renders pending clocking applications that wait for the current user's approval, and sends each
 * decision to the server. getView fills a recycled row from the ClockingApply at that position: a
 * type label, a time range or a single date, a duration in days, hours or halves, the approver
 * line and a late-filing marker. The agree and processing buttons call submit, which posts the
 * decision and, on success, asks the SubmitCallBack to reload. The denied button opens an
 * ApprovalDialog, whose confirmCallBack forwards its refresh to the same SubmitCallBack. mApplies
 * is held by reference, so the caller owns the list.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the caller's list, kept by reference; the count, the items and the button actions
	 * all read it at the moment they run.
	 */
	private ArrayList<ClockingApply> mApplies;
	private SubmitCallBack submitCallBack;
	private AQuery mAQuery;
	private ApprovalDialog mApprovalDialog;
	private WaitMeApprovalListRefresh waitMeApprovalListRefresh;
	private final String MMddHHmm = "MM-dd HH:mm";
	private final String MMdd = "MM-dd";
	/**
	 * Hours in one working day, used to turn action_run_time into days.
	 */
	private final int WORK_HOUR = 8;

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	/**
	 * Keeps the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		TextView memberName;
		TextView typeName;
		TextView startTime;
		TextView totalTime;
		TextView status;
		TextView remark;
		Button agree;
		Button processing;
		Button denied;
		TextView txtAfter;
	}

	public WaitMeApprovalListAdapter(Context context,
			ArrayList<ClockingApply> applies,
			SubmitCallBack submitCallBack) {

		mContext = context;
		mApplies = applies;
		this.submitCallBack = submitCallBack;
		mAQuery = new AQuery(mContext);
	}

	public void setSubmitCallBack(SubmitCallBack submitCallBack) {
		this.submitCallBack = submitCallBack;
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

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		Holder holder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.wait_me_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_member);
			holder.typeName = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_type);
			holder.txtAfter = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_apply_after);
			holder.startTime = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_starttime);
			holder.totalTime = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_totaltime);
			holder.status = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_status);
			holder.remark = (TextView) convertview
					.findViewById(R.id.wait_me_list_item_remark);
			holder.agree = (Button) convertview
					.findViewById(R.id.approval_agree);
			holder.processing = (Button) convertview
					.findViewById(R.id.approval_processing);
			holder.denied = (Button) convertview
					.findViewById(R.id.approval_denied);

			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}  

		holder.memberName.setText(mApplies.get(position).getMember_name());
		// Types 1 and 2 append type_name in parentheses, while 4 and 5 show a fixed label; type 3
		// is labelled in the block below.
		if (mApplies.get(position).getAction_type_id() == 1) {
			holder.typeName.setText(mContext.getString(R.string.apply_type) + mContext.getString(R.string.clocking_leave) + "(" +
					mApplies.get(position).getType_name() + ")");
		} else if (mApplies.get(position).getAction_type_id() == 2) {
			holder.typeName.setText(mContext.getString(R.string.apply_type) + 
			mContext.getString(R.string.clocking_extrawork) + "(" + mApplies.get(position).getType_name() + ")");
		}  else if (mApplies.get(position).getAction_type_id() == 5) {
			holder.typeName.setText(mContext.getString(R.string.apply_type)+ mContext.getString(R.string.legwork));
		} else if (mApplies.get(position).getAction_type_id() == 4) {
			holder.typeName.setText(mContext.getString(R.string.apply_type)+ mContext.getString(R.string.out_work));
		} 
		
		
		// Type 3 shows only the start date and hides the duration; every other type shows a
		// start-to-end range in MM-dd HH:mm.
		if (mApplies.get(position).getAction_type_id() == 3) {
			holder.typeName.setText(mContext.getString(R.string.apply_type) + mContext.getString(R.string.bu_card) + "(" 
					+ mApplies.get(position).getType_name() + ")");
			
			// Times arrive in seconds, and casting to long before multiplying by 1000 keeps the
			// product from overflowing int; for example, 1,700,000,000 seconds becomes
			// 1,700,000,000,000 ms.
			holder.startTime.setText(mContext.getString(R.string.clocking_time) +
					DateTools.getFormatDate((long)mApplies.get(position).getAction_start_time() * 1000
							, MMdd));
			
			holder.totalTime.setVisibility(View.GONE);
		} else {	
		
			holder.startTime.setText(mContext.getString(R.string.apply_time) + DateTools.getFormatDate((long)mApplies.get(position).getAction_start_time() * 1000
					, MMddHHmm) +
					 mContext.getString(R.string.to) + DateTools.getFormatDate((long)mApplies.get(position).getAction_end_time() * 1000, MMddHHmm));
			
		//外勤 hide 时长
			if(mApplies.get(position).getAction_type_id() == 5){	
				holder.totalTime.setVisibility(View.GONE);
			}else{
				// Set back to visible explicitly, because a recycled row may come from a type 3 or
				// type 5 item that hid it.
				holder.totalTime.setVisibility(View.VISIBLE);
			}
			// Read as a whole number of hours and then split into working days.
			int time = Integer.valueOf(mApplies.get(position).getAction_run_time());
			// Leave unit 1 counts hours. For example, 19 gives 19 / 8 = 2 days and 19 % 8 = 3
			// hours, 16 gives 2 days with no hour part, and 5 gives 5 hours.
			if (mApplies.get(position).getLeave_unit() == 1) {
				if (time >= WORK_HOUR) {
					
					holder.totalTime.setText(mContext.getString(R.string.total_time) + (time / WORK_HOUR) +
					mContext.getString(R.string.day) + (time % WORK_HOUR == 0 ? "" : (time % WORK_HOUR + mContext.getString(R.string.hour))));
				} else {
					holder.totalTime.setText(mContext.getString(R.string.total_time) + time + mContext.getString(R.string.hour));
				}
				
			} else {
				// Any other unit rounds to halves. For example, under 8 hours shows half_day, 12
				// shows 1 day plus half, and 16 shows 2 days.
				if (time < WORK_HOUR) {
					holder.totalTime.setText(mContext.getString(R.string.total_time) + mContext.getString(R.string.half_day));
					
				} else {
					holder.totalTime.setText(mContext.getString(R.string.total_time) + (time / WORK_HOUR) +
							mContext.getString(R.string.day) + (time % WORK_HOUR == 0 ? "" : mContext.getString(R.string.half)));
				}
			}
		} 
		
		// The approver line appears only when pass_leader is non-empty; otherwise it is hidden, so
		// recycled rows do not keep an old value.
		if (mApplies.get(position).getPass_leader() != null && !"".equals(mApplies.get(position).getPass_leader())) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(mContext.getString(R.string.verify_process) + mApplies.get(position).getPass_leader()
					+ mContext.getString(R.string.through_this_apply));
		} else {
			holder.status.setVisibility(View.GONE);
		}
		holder.remark.setText(mContext.getString(R.string.apply_reason) + mApplies.get(position).getContent());

		// The listeners are attached again on every call, so a recycled row acts on its current
		// position.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(1, mApplies.get(position));
			}
		});

		holder.processing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit(2, mApplies.get(position));
			}
		});

		holder.denied.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// A rejection goes through ApprovalDialog rather than submit; confirmCallBack is
				// passed both in the constructor and through the setter.
				ApprovalDialog dialog = new ApprovalDialog(mContext, mApplies.get(position), confirmCallBack);
				dialog.setConfirmCallBack(confirmCallBack);
				dialog.show();
			}
		});

		// Marks leave applications that were filed after their start time: the add date is cut to
		// the minute and compared with the start time converted from seconds.
		if (mApplies.get(position).getAction_type_id() == 1 && 
				mApplies.get(position).getAdd_date() != null) {	
			DateTime temp = new DateTime(mApplies.get(position).getAdd_date());
			DateTime addDateTime = new DateTime(temp.getYear(), temp.getMonth(), temp.getDay(),
					temp.getHour(), temp.getMinute(), 0, 0);
			DateTime startDateTime = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time() * 1000L);
			// The marker shows only when compareTo returns 1; an equal minute returns 0 and leaves
			// it hidden.
			if (addDateTime.compareTo(startDateTime) == 1) {
				holder.txtAfter.setVisibility(View.VISIBLE);
			} else {
				holder.txtAfter.setVisibility(View.GONE);
			}
		} else {
			holder.txtAfter.setVisibility(View.GONE);
		}
		return convertview;
	}

	/**
	 * Links the dialog back to the list owner: once a rejection is confirmed, refresh calls
	 * submitCallBack when one is set.
	 */
	ApprovalDialog.ConfirmCallBack confirmCallBack = new ApprovalDialog.ConfirmCallBack() {

		@Override
		public void refresh() {
			debug("adapter refresh");
			if (submitCallBack != null) {
				debug("submitCallBack != null onrefresh");
				submitCallBack.onRefresh();
			}

		}
	};

	public void setWaitMeApprovalListRefresh(
			WaitMeApprovalListRefresh waitMeApprovalListRefresh) {
		this.waitMeApprovalListRefresh = waitMeApprovalListRefresh;
	}

	/**
	 * Sends the approval decision for the given apply to the server.
	 * @param status 1 to approve, 2 to mark as processing
	 */
	private void submit(int status, ClockingApply clockingApply) {
		// The dialog opens before the request and closes first thing in the callback, whatever the
		// outcome.
		ProgressBar_util.startProgressDialog(mContext);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("action_id", clockingApply.getAction_id());
		params.put("status", status);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_APPROVAL, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + json);

						// Only HTTP 200 is parsed; any other status code shows the servers-busy
						// toast.
						if (status.getCode() == 200) {
							try {
								// A null or empty body ends the callback silently, with no
								// message.
								if (json == null || json.equals("")) {
									return;
								}

								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(json);
								} catch (JSONException e) {
									// If the body does not parse, it is parsed again without its
									// first character.
									jsonObject = new JSONObject(
											json.substring(1));
								}

								// getString throws when code is absent, which goes to the catch
								// below; an empty code returns without any feedback.
								if (jsonObject.getString("code") == null ||
										"".equals(jsonObject.getString("code"))) {
									return;
								}

								// Code "0" means success and is followed by a toast and a reload
								// through submitCallBack; any other code is shown through
								// ShowServiceMessage.
								if (jsonObject.getString("code").equals("0")) {
									Toast.makeText(mContext, R.string.operate_success,
											Toast.LENGTH_LONG).show();
									if (submitCallBack != null) {
										submitCallBack.onRefresh();
									}
								} else {
									ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						}					
					

					}
				});

	}

	public interface SubmitCallBack {
		void onRefresh();
	}

	private interface WaitMeApprovalListRefresh {
		void onRefresh();
	}

	/**
	 * Logs under tag "zj" while DEBUG is true, and drops null messages.
	 */
	void debug(String msg) {
		if (DEBUG) {
			if (msg != null) {
				Log.i(TAG, msg);
			}

		}
	}
}
