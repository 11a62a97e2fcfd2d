/*
 * Shows one business-trip form in one of two modes, chosen by the BUSINESSTRIPTYPE intent extra: a
 * trip reimbursement form, or an advance request when the extra is BUSINESSTRIP_PREVIEW, which
 * reuses the same layout with relabelled fields. A new form is filled in by hand, with start and
 * end times picked through a shared DateTimePicker that rejects an inverted range. The confirm
 * button then sends the fields to HttpAddress.APPROVALPROCESS_CREAT. When getApvStatueBean returns
 * a record, setContent fills the form from that record's JSON content and turns the title button
 * into an audit menu. In both cases the approval chain is drawn through SetProcess.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差界面
 * 
 */
public class Finance_BusinesTripAct extends FinanceBaseAct {

	/**
	 * One AQuery bound to this activity, used for every field read and write and for the submit
	 * request.
	 */
	private AQuery mAq;
	private EditText editTitle;
	// 标题输入栏
	private EditText editTitleText;
	private ImageView titleRight;

	/**
	 * Created on first use and then reused for both the start-time and end-time fields.
	 */
	private DateTimePicker mDateTimePicker;

	/** 出差地点 **/
	private final String address = "address";
	/** 出差开始时间 **/
	private final String action_start_time = "action_start_time";
	/** 出差结束时间 **/
	private final String action_end_time = "action_end_time";
	/** 垫付费用 **/
	private final String advance_money = "advance_money";
	/** 交通费 **/
	private final String traffic_money = "traffic_money";
	/** 交通方式 **/
	private final String traffic_way = "traffic_way";
	/** 住宿费 **/
	private final String stay_money = "stay_money";
	/** 餐饮费 **/
	private final String catering_money = "catering_money";
	/** 报销明细 */
	private final String content = "content";
	/** 报销经费总计 */
	private final String count_money = "count_money";
	/** 其它费用 */
	private final String other_money = "other_money";
	/**
	 * Like the keys above, used both as the JSON field name read in setContent and as the request
	 * parameter name in submitData, so one spelling serves both directions.
	 */
	private final String title = "title";

	/**
	 * Id of the last view passed to onclick; the picker's positive listener uses it to tell which
	 * time field to check and fill.
	 */
	private int CurrentTimeSelectID = 0x00;
	/**
	 * Built lazily on the first tap of the traffic row, then reused; only shown in advance mode.
	 */
	private ListItemDialog listDialog;
	/** The audit menu of a viewed record; the traffic row has listDialog. */
	private ListItemDialog auditDialog;
	/**
	 * Intent extra key; when the extra is absent the screen falls back to BUSINESSTRIP, the
	 * reimbursement mode.
	 */
	public static final String BUSINESSTRIPTYPE = "bussinesstriptype";
	public static final int BUSINESSTRIP = 0x00;
	public static final int BUSINESSTRIP_PREVIEW = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_businesstrip);
		super.onCreate(savedInstanceState);

		mAq = new AQuery(this);

		// Must run before setContent, which changes the click handler, icon and visibility of
		// titleRight, the view assigned here.
		initWidget();
		// If a JSON key is missing, getString throws and everything after it in setContent is
		// skipped, including the approval chain; the error is only printed.
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		editTitle = (EditText) findViewById(R.id.title_edi_text);
		// The top title bar only displays text; the editable form name is finance_title_txt.
		editTitle.setEnabled(false);
		editTitleText = (EditText) findViewById(R.id.finance_title_txt);
		int type = getIntent().getIntExtra(BUSINESSTRIPTYPE, BUSINESSTRIP);
		if (type == BUSINESSTRIP_PREVIEW) {
			editTitle.setText(getString(R.string.reimbursement_advance));
			editTitleText.setText(getString(R.string.reimbursement_advance));
			// Relies on the layout nesting RelativeLayout, then LinearLayout, then TextView as
			// first children; changing that nesting breaks these casts.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.businesstrip_edt_trafficlay);
			TextView tv = (TextView) ((LinearLayout) rl.getChildAt(0))
					.getChildAt(0);
			tv.setText(getString(R.string.transprotation_));
			mAq.id(R.id.businesstrip_txt_otherfee).text(
					getString(R.string.advance_amount_rmb));
		} else {
			editTitle.setText(getString(R.string.travel_reimbursement));
			setTitle(getString(R.string.travel_reimbursement));
			editTitleText.setText(getString(R.string.travel_reimbursement));
			// In reimbursement mode the other-fee field keeps its label and only gets a hint,
			// while in advance mode it is relabelled to hold the advance amount.
			mAq.id(R.id.businesstrip_edt_otherfee).getEditText()
					.setHint(getString(R.string.note_cost_items));
		}
		titleRight = (ImageView) findViewById(R.id.title_right);
		titleRight.setImageResource(R.drawable.button_ensure_xml);
		titleRight.setVisibility(View.VISIBLE);
		// Default action is to submit; setContent replaces this listener when a record is being
		// viewed.
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitData();
			}
		});
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 
	 * @param v
	 * @category 点击事件
	 */
	public void onclick(View v) {
		// Set for every click, including the traffic row, but only read by the time picker
		// callback.
		CurrentTimeSelectID = v.getId();
		switch (v.getId()) {
		case R.id.businesstrip_edt_starttime:
			showTimeDialog();
			break;
		case R.id.businesstrip_edt_endtime:
			showTimeDialog();
			break;
		case R.id.businesstrip_edt_trafficlay:

			if (listDialog == null) {
				listDialog = new ListItemDialog(Finance_BusinesTripAct.this);
				listDialog.setNoTitle();
				listDialog.setItems(new String[] { getString(R.string.plane),
						getString(R.string.train), getString(R.string.other) },
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// In advance mode the totalfee view holds the chosen transport
								// name, not an amount.
								mAq.id(R.id.businesstrip_txt_totalfee).text(
										listDialog.getItem(position).toString());
								listDialog.dismiss();

							}
						});
			}
			int type = getIntent().getIntExtra(BUSINESSTRIPTYPE,
					BUSINESSTRIP);
			// In advance mode a tap picks the transport; in reimbursement mode the same tap
			// recomputes the total shown.
			if (type == BUSINESSTRIP_PREVIEW) {
				listDialog.show();
				break;
			}
			// Example: sleep "120", eat "abc", traffic "300", other "" give fees {120,0,300,0,0},
			// so the total shown is 420 and the eat field is cleared.
			int[] fees = getFees();
			int total = 0;
			for (int i : fees) {
				total += i;
			}
			mAq.id(R.id.businesstrip_txt_totalfee).text("" + total);
			break;
		}
	}

	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onStartDatePositiveClick(DatePicker mDatePicker,
				TimePicker timePicker) {

			int year = mDatePicker.getYear();
			// DatePicker months are zero-based, while date4j DateTime takes 1 to 12.
			int month = mDatePicker.getMonth() + 1;
			int day = mDatePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();

			int minute = timePicker.getCurrentMinute();
			DateTime mdate = new DateTime(year, month, day, hour, minute, 0, 0);
			// In date4j "hh" is the 24-hour hour, so the text stored matches the "YYYY-MM-DD
			// hh:mm" form parsed back below after appending ":00".
			String cuString = mdate.format("YYYY-MM-DD hh:mm", Locale.getDefault());
			if (CurrentTimeSelectID == R.id.businesstrip_edt_starttime) {
				String datestrString = mAq.id(R.id.businesstrip_edt_endtime)
						.getText().toString();
				if (!(datestrString.equals(""))) {
					// Compares year, then day of year, then hour, then minute; day of year is only
					// compared when the years match. The hour, year and day getters return
					// Integer, so equality uses intValue(), because == on Integer compares
					// references; < unboxes. Equal times pass. Example: end field 09:30, start
					// picked 10:00 on the same day: hour 9 < 10, so the pick is rejected.
					DateTime dateTime = new DateTime(datestrString + ":00");
					// 开始时间不能晚于结束时间
					if (dateTime.getYear() < mdate.getYear()
							|| dateTime.getYear().intValue() == mdate.getYear().intValue()
							&& (dateTime.getDayOfYear() < mdate.getDayOfYear()
							|| dateTime.getDayOfYear().intValue() == mdate.getDayOfYear().intValue()
							&& dateTime.getHour() < mdate.getHour()
							|| dateTime.getDayOfYear().intValue() == mdate.getDayOfYear().intValue()
							&& dateTime.getHour().intValue() == mdate.getHour().intValue()
							&& dateTime.getMinute() < mdate.getMinute())) {
						Toast.makeText(
								Finance_BusinesTripAct.this.getActivity(),
								getString(R.string.starttime_greaterthan_endtime_),
								Toast.LENGTH_SHORT).show();
						// Returning leaves the field's previous text unchanged.
						return;
					}
				}
			} else if (CurrentTimeSelectID == R.id.businesstrip_edt_endtime) {
				String datestrString = mAq.id(R.id.businesstrip_edt_starttime)
						.getText().toString();
				if (!(datestrString.equals(""))) {
					// Same ordering test mirrored: the pick is rejected when the stored start is
					// later than the picked end.
					DateTime dateTime = new DateTime(datestrString + ":00");
					// 结束时间不能早于开始时间
					if (dateTime.getYear() > mdate.getYear()
							|| dateTime.getYear().intValue() == mdate.getYear().intValue()
							&& (dateTime.getDayOfYear() > mdate.getDayOfYear()
							|| dateTime.getDayOfYear().intValue() == mdate.getDayOfYear().intValue()
							&& dateTime.getHour() > mdate.getHour()
							|| dateTime.getDayOfYear().intValue() == mdate.getDayOfYear().intValue()
							&& dateTime.getHour().intValue() == mdate.getHour().intValue()
							&& dateTime.getMinute() > mdate.getMinute())) {
						Toast.makeText(
								Finance_BusinesTripAct.this.getActivity(),
								getString(R.string.overtime_lessthan_starttime_),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// Only reached when the range check passes or the other field is still empty.
			mAq.id(CurrentTimeSelectID).text(cuString);
		}
	};

	private void showTimeDialog() {
		if (mDateTimePicker == null) {
			mDateTimePicker = new DateTimePicker(this, mPositivelistener, true);
		}
		mDateTimePicker.show();
	}

	public int[] getFees() {
		// The fifth slot is never written, so it always adds 0 to any sum.
		int[] fees = new int[5];
		String sleep = mAq.id(R.id.businesstrip_edt_sleepfee).getText()
				.toString();
		String eat = mAq.id(R.id.businesstrip_edt_eatfee).getText().toString();
		String other = mAq.id(R.id.businesstrip_edt_otherfee).getText()
				.toString();
		String traffic = mAq.id(R.id.businesstrip_edt_trafficfee).getText()
				.toString();
		try {
			// Integer.valueOf throws on empty or non-integer text such as "12.5"; the slot then
			// stays 0 and the field is cleared as a side effect.
			fees[0] = Integer.valueOf(sleep);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_sleepfee).text("");
		}
		try {
			fees[1] = Integer.valueOf(eat);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_eatfee).text("");
		}
		try {
			fees[2] = Integer.valueOf(traffic);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_trafficfee).text("");
		}
		try {
			fees[3] = Integer.valueOf(other);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_otherfee).text("");
		}
		return fees;
	}

	/**
	 * 
	 * @throws JSONException
	 */
	private void setContent() throws JSONException {
		ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		// A non-null list bean only draws the approval chain, at level 0 and with false, leaving
		// the form editable; the record branch below is used only when there is no list bean.
		if (listbean != null) {
			JSONObject processlist = new JSONObject(
					listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = listbean
					.getCurrent_audit_process_key();
			for (String key : current_audit_process_key) {
				// Each chain entry is the key text directly followed by its value, with no
				// separator.
				processStrList.add(key + processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0x00, processStrList,
					false);
		} else if (bean != null) {

			// INVISIBLE rather than GONE keeps the title bar layout unchanged when auditing is not
			// allowed.
			boolean isreplyable = getIntent().getBooleanExtra(
					"isReplyable", false);
			if (isreplyable) {
				titleRight.setVisibility(View.VISIBLE);
			} else {
				titleRight.setVisibility(View.INVISIBLE);
			}
			titleRight.setImageResource(R.drawable.icon_fanhui_white);
			titleRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (auditDialog == null) {
						auditDialog = new ListItemDialog(Finance_BusinesTripAct.this.getActivity());
						auditDialog.setNoTitle();
						auditDialog.setItems(
								new String[] { getString(R.string.pass),
										getString(R.string.clocking_denial),
										getString(R.string.back) }, new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The menu order pass, deny, back maps to actions 1, 2, 3
										// through position + 1.
										ApproveProcessDo.audit_do(Finance_BusinesTripAct.this
												.getActivity(), position + 1,
												getIntent().getIntExtra("flow_id", 0),
												new ApproveProcessDo.CallBack() {
													
													@Override
													public void callback() {
														// RESULT_OK tells the calling screen that the audit
														// went through before this screen closes.
														Finance_BusinesTripAct.this.setResult(Activity.RESULT_OK);
														finish();
													}
												});
										auditDialog.dismiss();

									}
								});
					}
					auditDialog.show();
				}
			});
			((ListenerBlocker) findViewById(R.id.main_view)).setBlock();
			// In advance mode the other-fee and totalfee views show advance_money and traffic_way;
			// otherwise they show other_money and count_money.
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.businesstrip_edt_address).text(obj.getString(address));
			mAq.id(R.id.businesstrip_edt_starttime).text(
					obj.getString(action_start_time));
			mAq.id(R.id.businesstrip_edt_endtime).text(
					obj.getString(action_end_time));
			mAq.id(R.id.businesstrip_edt_trafficfee).text(
					obj.getString(traffic_money));
			mAq.id(R.id.businesstrip_edt_sleepfee).text(
					obj.getString(stay_money));
			mAq.id(R.id.businesstrip_edt_eatfee).text(
					obj.getString(catering_money));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			int type = getIntent().getIntExtra(BUSINESSTRIPTYPE,
					BUSINESSTRIP);
			if (type == BUSINESSTRIP_PREVIEW) {
				mAq.id(R.id.businesstrip_edt_otherfee).text(
						obj.getString(advance_money));
				mAq.id(R.id.businesstrip_txt_totalfee).text(
						obj.getString(traffic_way));
			} else {
				mAq.id(R.id.businesstrip_edt_otherfee).text(
						obj.getString(other_money));
				mAq.id(R.id.businesstrip_txt_totalfee).text(
						obj.getString(count_money));
			}

			JSONObject processlist = new JSONObject(
					bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = bean
					.getCurrent_audit_process_key();
			for (String key : current_audit_process_key) {
				processStrList.add(key + processlist.getString(key));
			}
			// Unlike the list-bean branch, the record's own audit level is passed, together with
			// true.
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(),
					processStrList, true);
		}

	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		String address_str = mAq.id(R.id.businesstrip_edt_address).getText()
				.toString();
		String starttime_str = mAq.id(R.id.businesstrip_edt_starttime)
				.getText().toString();
		String endtime_str = mAq.id(R.id.businesstrip_edt_endtime).getText()
				.toString();
		String traffic_str = mAq.id(R.id.businesstrip_edt_trafficfee)
				.getText().toString();
		String sleep_str = mAq.id(R.id.businesstrip_edt_sleepfee).getText()
				.toString();
		String eat_str = mAq.id(R.id.businesstrip_edt_eatfee).getText()
				.toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();

		String other_str = mAq.id(R.id.businesstrip_edt_otherfee).getText()
				.toString();

		String total_str = mAq.id(R.id.businesstrip_txt_totalfee).getText()
				.toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// Checks run in this order and stop at the first failure: address, both times, remark
		// length, form name.
		if (address_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.please_fillin_travle_address),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (starttime_str.equals("") || endtime_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.please_fillin_travle_time),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Remark must be 6 to 300 characters inclusive; for example, 5 characters fail and 6 pass.
		if (!(remark_str.length() >= 6 && remark_str.length() <= 300)) {
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_),
					Toast.LENGTH_SHORT).show();
			return;

		}
		if (title_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.enter_process_name),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The base request params are extended here; flow_id and type_id come from the intent and
		// default to 0.
		Map<String, Object> params = getRequestparams();
		params.put("flow_id",
				getIntent().getIntExtra("flow_id", 0));
		params.put("type_id",
				getIntent().getIntExtra("type_id", 0));
		params.put("source", "3");
		params.put(address, address_str);
		params.put(action_start_time, starttime_str);
		params.put(action_end_time, endtime_str);
		// Empty fee fields are sent as "0"; non-empty text is sent as typed.
		if (traffic_str.equals("")) {
			traffic_str = "0";
		}
		params.put(traffic_money, traffic_str);
		if (sleep_str.equals("")) {
			sleep_str = "0";
		}
		params.put(stay_money, sleep_str);
		if (eat_str.equals("")) {
			eat_str = "0";
		}
		params.put(catering_money, eat_str);
		params.put(content, remark_str);
		params.put(title, title_str);
		int type = getIntent().getIntExtra(BUSINESSTRIPTYPE,
				BUSINESSTRIP);
		if (type == BUSINESSTRIP_PREVIEW) {
			params.put(advance_money, other_str);
			// The transport check comes after several params are already added, but returning here
			// also skips the request.
			if (total_str.equals("")) {
				Toast.makeText(getActivity(), getString(R.string.please_slelect_mode_transport),
						Toast.LENGTH_SHORT).show();
				return;
			}
			params.put(traffic_way, total_str);
		} else {
			if (other_str.equals("")) {
				other_str = "0";
			}
			params.put(other_money, other_str);
			// count_money is recomputed from the fee fields at submit time rather than read from
			// the total text, so it is sent even if the row was never tapped.
			int[] fees = getFees();
			int total = 0;
			for (int i : fees) {
				total += i;
			}
			params.put(count_money, total);

		}

		// Every path through the callback stops this dialog first.
		ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200) {
							Log.i("=======APPROVALPROCESS_CREAT========",
									object_str);
							JSONObject object;

							try {
								object = new JSONObject(object_str);
							} catch (JSONException e1) {
								// When the body does not parse, it is retried once without its
								// first character; if that also fails, the response is dropped
								// with only a stack trace.
								try {
									object = new JSONObject(
											object_str.substring(1));
								} catch (JSONException e2) {
									e2.printStackTrace();
									return;
								}
							}
							try {
								int code = object.getInt("code");
								// A non-zero code is passed as text to ShowServiceMessage and the
								// screen stays open; code 0 shows success and closes it.
								if (code != 0) {
									ShowServiceMessage.Show(
											Finance_BusinesTripAct.this.getActivity(), "" + object.getInt("code"));
								} else {
									Toast.makeText(
											Finance_BusinesTripAct.this.getActivity(),
											getString(R.string.submit_application_successful),
											Toast.LENGTH_SHORT).show();
									Finance_BusinesTripAct.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(Finance_BusinesTripAct.this.getActivity(), getString(R.string.network_request_failed_later_try_again),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	@Override
	public void onDetialSendBack(JSONObject object) {

	}

}
