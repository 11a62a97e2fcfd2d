/*
 * Handles a project advance request in two modes, chosen in setContent from the beans that
 * FinanceBaseAct supplies. With an ApvProcessListBean the screen is a new-request form: the
 * advance type comes from a list dialog, the return time comes from a DateTimePicker, and the
 * top-right button runs submitData. submitData checks the fields in order and posts them to
 * HttpAddress.APPROVALPROCESS_CREAT. With only an ApvStatueBean it shows an existing record: the
 * fields are filled from the record's content JSON, and the same button is rebound to an audit
 * menu that calls ApproveProcessDo.audit_do. Both modes draw the audit chain through
 * SetProcess.setProcess, and onCreate must bind titleRight before setContent so that view mode can
 * replace its listener.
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

public class Finance_ProjAdvanceAct extends FinanceBaseAct {
	/**
	 * These are the JSON keys read from a viewed record's content in setContent; submitData posts
	 * under the same names, so a record created here reads back into the same fields.
	 */
	private final String advance_type = "advance_type";
	private final String advance_money = "advance_money";
	private final String back_time = "back_time";
	private final String content = "content"; 
	private final String title = "title"; //题目

	/**
	 * Used by the whole screen to reach views by id and to send the create request; it is created
	 * in onCreate before setContent or any listener uses it.
	 */
	private AQuery mAq;
	/**
	 * Built on the first tap of the return time row and reused on later taps.
	 */
	private DateTimePicker mDateTimePicker;
	ListItemDialog listDialog;
	/** The audit menu of a viewed record; the advance type row has listDialog. */
	ListItemDialog auditDialog;
	
	private EditText edit;//标题
	private ImageView titleRight;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_projadvance);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		
		// The header text box shows the fixed screen name and is disabled so it works only as a
		// label.
		edit = (EditText)findViewById(R.id.title_edi_text);
		edit.setText(getString(R.string.project_advance));
		edit.setEnabled(false);
		
		//设置标题
		EditText title = (EditText)findViewById(R.id.finance_title_txt);
		// Prefills the request title with the screen name; submitData rejects an empty title, so
		// the user keeps it or types another.
		title.setText(getString(R.string.project_advance));
		
		//rightButton作为提交按钮初始化
		titleRight = (ImageView)findViewById(R.id.title_right);
		titleRight.setImageResource(R.drawable.button_ensure_xml);
		titleRight.setVisibility(View.VISIBLE);
		// In new mode this button submits; in view mode setContent replaces both its image and
		// this listener.
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A key missing from the process or content JSON throws here and is only printed, leaving
		// the rest of setContent undone.
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches taps on the form rows by view id; any other id is ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.finance_time:// 返款时间
			showTimeDialog();
			break;
		case R.id.projadvacne_categray:// 项目类型
			// The audit menu in setContent has its own dialog (auditDialog).
			if (listDialog == null) {
				// Built once and reused, so the four type labels are looked up only on the first
				// tap.
				listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
				listDialog.setItems(new String[] { getString(R.string.project_implementation),  getString(R.string.operation_costs), getString(R.string.a_shot_in_the_locker_), 
						getString(R.string.asset_purchase)}, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen label's text is what submitData later posts as advance_type.
						mAq.id(R.id.projadvacne_categray_txt).text(listDialog.getItem(position).toString());
						listDialog.dismiss();
					}
				});
			}
			listDialog.show();
			break;

		default:
			break;
		}
	}
	
	private DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onStartDatePositiveClick(DatePicker datepick, TimePicker timePicker) {
			int year = datepick.getYear();
			// DatePicker months are 0-based, so picker month index 2 becomes 3 and prints as 03 in
			// the MM slot.
			int month = datepick.getMonth() + 1;
			int day = datepick.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();

			// Seconds and nanoseconds are fixed at 0 and dropped by the format, so 9:05 shows as
			// 09:05.
			DateTime mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			String startDateTimeFormat = mStartDateTime.format("YYYY-MM-DD hh:mm", Locale.getDefault());
			mAq.id(R.id.finance_time_txt).text(startDateTimeFormat);
		}

	};
	private void showTimeDialog() {
		if(null == mDateTimePicker)
		{
			mDateTimePicker = new DateTimePicker(this, mPositivelistener, true);
		}
		mDateTimePicker.show();
	}

	

	@Override
	public void onDetialSendBack(JSONObject object) {
	}
	
	/**
	 * A process list bean means a new request and a status bean means viewing one; if both are
	 * null nothing is filled and the form stays in submit mode.
	 */
	private void setContent() throws JSONException {
		ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		//如果apvprocessbean不为空,说明要添加新的内容
		if(listbean != null)
		{
			JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String[] current_audit_process_key = listbean.getCurrent_audit_process_key();
			//将String的JSON串组合成一个List<String>进行setProcess
			for (String item : current_audit_process_key) {
				// Each display line is the key followed directly by its value from
				// current_audit_process, with no separator; getString throws if a key is absent.
				processStrList.add(item+processlist.getString(item));
			}
			// A new request starts at audit level 0 with false, while the viewed case passes the
			// record's level and true.
			SetProcess.setProcess(mAq, getActivity(), 0, processStrList,false);
			}//如果是详情页面
		else if(bean != null){
			/**
			 * 页面初始化
			 */
			if (getIntent().getBooleanExtra("isReplyable",false)) {
				// Only replyable records show the audit button; INVISIBLE keeps its space in the
				// title bar.
				titleRight.setVisibility(View.VISIBLE);
			} else {
				titleRight.setVisibility(View.INVISIBLE);
			}
			titleRight.setImageResource(R.drawable.icon_fanhui_white);
			titleRight.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if (auditDialog == null) {
						auditDialog = new ListItemDialog(getActivity());
						auditDialog.setNoTitle();
						auditDialog.setItems(new String[] { getString(R.string.pass),getString(R.string.clocking_denial), getString(R.string.back)},
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										// Menu positions 0, 1, 2 (pass, denial, back) become
										// action codes 1, 2, 3 for the intent's flow_id, which
										// defaults to 0; on success the caller gets RESULT_OK and
										// the screen closes.
										ApproveProcessDo.audit_do(getActivity(), (position + 1),getIntent().getIntExtra("flow_id", 0),
												new ApproveProcessDo.CallBack() {
													@Override
													public void callback() {
														setResult(Activity.RESULT_OK);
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
			// The main view's blocker is set, then each field is filled from the content JSON
			// through the key constants.
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.projadvacne_categray_txt).text(obj.getString(advance_type));
			mAq.id(R.id.finance_time_txt).text(obj.getString(back_time));
			mAq.id(R.id.projadvacne_numb_edit).text(obj.getString(advance_money));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			

			/**
			 * 添加流程
			 */
			//从最外边的bean中获取key对应的string
			JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();

			String[] current_audit_process_key = bean.getCurrent_audit_process_key();
			//将String的JSON串组合成一个List<String>进行setProcess
			for (String item : current_audit_process_key) {
				processStrList.add(item+processlist.getString(item));
			}
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(), processStrList,true);
		}
		
	}
	
	/**
	 * 提交数据
	 */
	private void submitData()
	{

		// Validation stops at the first failing rule and shows only that rule's toast, so fields
		// are reported one at a time in this order.
		String projType_str = mAq.id(R.id.projadvacne_categray_txt).getText().toString();
		String money_str = mAq.id(R.id.projadvacne_numb_edit).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		if(projType_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_advance_type), Toast.LENGTH_SHORT).show();
		}
		else if(money_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_amount_advance), Toast.LENGTH_SHORT).show();
		}
		else if(time_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_return_time), Toast.LENGTH_SHORT).show();
		}
		else if(!(remark_str.length()>=6 && remark_str.length()<=300))
		{
			// The remark must be 6 to 300 characters inclusive: 5 fails, 6 and 300 pass, 301
			// fails.
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
		}
		else if(title_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Map<String,Object> params = getRequestparams();
			// flow_id and type_id come from the launching intent and default to 0 when absent;
			// source is fixed at "3" on this screen.
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			params.put("source", "3");
			params.put("advance_type", projType_str);
			params.put("advance_money", money_str);
			params.put("back_time", time_str);
			params.put("content", remark_str);
			params.put("title", title_str);
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					// The progress dialog is dismissed first, whatever the outcome.
					ProgressBar_util.stopProgressDialog();
					if(status.getCode() == 200)
					{
						Log.i("=======APPROVALPROCESS_CREAT========", object_str);
						try {
							JSONObject object = null;
							// If the body does not parse, parsing is retried without its first
							// character; if that also fails, the error is only printed and the
							// screen stays open.
							try{
								object = new JSONObject(object_str);
							} catch(JSONException e){
								// 去掉首字符后重新解析
								object = new JSONObject(object_str.substring(1));
							}
							// Code 0 is success and closes the screen; any other code is passed as
							// text to ShowServiceMessage.
							if(object.getInt("code") == 0)
							{
								Toast.makeText(getActivity(), getString(R.string.submit_application_successful), Toast.LENGTH_SHORT).show();
								finish();
							}
							else
							{
							ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else
					{
						// Any HTTP status other than 200 shows a generic retry message and leaves
						// the form as it was.
						Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	
	
}
