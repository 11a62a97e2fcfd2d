/*
 * Runs a routine expense claim form. A user fills in a payment date, total, remark, title and any
 * number of itemized rows, and the form is checked and posted to the server. When the base class
 * supplies an existing process list or status bean, the same screen instead shows that record with
 * its audit chain and, for status beans, a pass/deny/return menu. onCreate runs initWidget before
 * setContent, so setContent can replace the submit button with the review button. Row views live
 * in addNewLay; submitData reads them back by child index and joins each column into one delimited
 * string.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_NormalAct extends FinanceBaseAct
{
	/**
	 * These keys are used to read the stored content JSON in setContent and to name the request
	 * parameters in submitData, so a submitted form is read back under the same names.
	 */
	private final String pay_time = "pay_time";
	private final String content = "content";
	private final String title = "title";
	/**
	 * Holds one inflated item view per expense row, in order; that order fixes each row's position
	 * in every joined string built by submitData.
	 */
	LinearLayout addNewLay ;
	/**
	 * Created on the first tap of the review button and reused on later taps, so the menu is built
	 * once.
	 */
	ListItemDialog listDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.approvalprocess_finance_normalfee);
		super.onCreate(savedInstanceState);
		// mAq must exist before setContent runs, because setContent writes fetched values into
		// views through it.
		mAq = new AQuery(this.getActivity());
		initWidget();
		try {
			// If a required key is missing, the JSONException is printed here and the rest of
			// setContent is skipped, leaving the form partly filled.
			setContent();
		} catch (JSONException e) {e.printStackTrace();}
	}
	private AQuery mAq ;
	private EditText editTitle;
	
	
	private void initWidget()
	{
		addNewLay =(LinearLayout)findViewById(R.id.normal_lay_addnew);
		editTitle= (EditText) findViewById(R.id.title_edi_text);
		editTitle.setText(getString(R.string.schedule_reimbursement));
		// This title box is fixed and disabled; submitData reads finance_title_txt instead, which
		// is seeded with the same label.
		editTitle.setEnabled(false);
		((EditText) findViewById(R.id.finance_title_txt)).setText(getString(R.string.schedule_reimbursement));
		this.setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					submitData();
				}
			});
	}
	
	public void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.finance_time:
			MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
			Date date = new Date(System.currentTimeMillis());
			// Date.getYear counts from 1900, so adding 1900 gives the calendar year; getMonth is
			// zero-based, as DatePickerDialog expects.
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), myDatePickerDialog,
					date.getYear() + 1900, date.getMonth(), date.getDate());
			datePickerDialog.show();
			break;
			
		case R.id.normal_bt_addnew:
			// Each tap inflates a fresh row whose listeners capture only that row's own views, so
			// rows stay independent.
			View child= getLayoutInflater().inflate(R.layout.approvalprocess_finance_nomalfee_item, null);
			final TextView feeType=(TextView)child.findViewById(R.id.finace_propertyfee_extra_feetype);
			final TextView feeTime=(TextView)child.findViewById(R.id.finace_propertyfee_extra_time);
			TextView delete= (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
			feeType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ListItemDialog listDialog=new ListItemDialog(getActivity());
					listDialog.setNoTitle();
					listDialog.setItems(new String[]{getString(R.string.fare),getString(R.string.meals),getString(R.string.other)}, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							((TextView)v).setText(listDialog.getItem(position).toString());
							listDialog.dismiss();
						}
					});
					listDialog.show();
				}
			});
			
			feeTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					DatePickerDialog.OnDateSetListener datePickerlinstener = new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
							((TextView)v).setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
						 }
					};
					 Date date = new Date(System.currentTimeMillis());
					DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
							datePickerlinstener, 
							date.getYear() + 1900, 
							date.getMonth(), 
							date.getDate());
					dialog.show();
				}
			});
			
			
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the delete button's direct parent from addNewLay, which removes the
					// row only when that parent is the row root added below.
					addNewLay.removeView((View)v.getParent());
				}
			});
			
			addNewLay.addView(child);
			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDetialSendBack(JSONObject object)
	{}

	private void setContent() throws JSONException
	{
		// Both beans come from the base class; a non-null listbean wins and returns before the
		// status-bean branch is checked.
		ApvProcessListBean listbean = this.getApvProcessListBean();
		ApvStatueBean bean = this.getApvStatueBean();
		if (listbean != null)
		{
			// Each key from the key array is prefixed to its value in the current_audit_process
			// object; getString throws if a key is absent.
			JSONObject processlist = new JSONObject(listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String current_audit_process_key[] = listbean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + processlist.getString(key));
			}
			// Process list mode passes level 0 and false, where status mode passes the bean's
			// audit level and true.
			SetProcess.setProcess(mAq, this.getActivity(), 0, processStrList, false);
			return;
		}
		if (bean != null)
		{
			// Replaces the submit listener set in initWidget, so a viewed record cannot be
			// resubmitted from this button.
			this.setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listDialog == null)
					{
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[]
						{ getString(R.string.pass),
								getString(R.string.clocking_denial),
								getString(R.string.back) },
								new AdapterView.OnItemClickListener()
								{
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id)
									{
										// The menu position plus one gives the action code: pass
										// is 1, denial is 2, back is 3.
										ApproveProcessDo.audit_do(getActivity(),
												position + 1,
												getIntent().getIntExtra(
														"flow_id", 0),
														new ApproveProcessDo.CallBack()
												{
													@Override
													public void callback()
													{
														// The result is set and the screen closed only once
														// the audit callback fires.
														setResult(RESULT_OK);
														finish();
													}
												});
										listDialog.dismiss();
									}
								});
					}
					listDialog.show();
				}
			});
			// The review button stays visible only when the caller passes isReplyable as true.
			if (!getIntent().getBooleanExtra("isReplyable", false))
			{
				this.hideRightButton();
			}
			
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.finance_time_txt).text(obj.getString(pay_time));
			mAq.id(R.id.finance_remark).text(obj.getString(content));

			
			// total_money uses optString, so a missing value shows as empty text; pay_time,
			// content and title use getString and throw when absent.
			mAq.id(R.id.normal_edt_fee).text(obj.optString("total_money"));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			// Hiding the add button stops new rows from being added to a record being viewed.
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			 JSONArray jarry_date = obj.optJSONArray("daily_expense_date");
			 JSONArray jarry_type = obj.optJSONArray("daily_expense_type");
			 JSONArray jarry_fee = obj.optJSONArray("daily_expense");
			 JSONArray jarry_description = obj.optJSONArray("daily_expense_description");
			 // The date array's length drives the loop, and the type and description arrays are
			 // read at the same index. The fee array is optional and is skipped when absent.
			 if (jarry_date != null) {
				for (int i = 0; i < jarry_date.length(); i++) {
					View child= getLayoutInflater().inflate(R.layout.approvalprocess_finance_nomalfee_item, null);
					TextView tvType=(TextView)child.findViewById(R.id.finace_propertyfee_extra_feetype);
					TextView tvTime=(TextView)child.findViewById(R.id.finace_propertyfee_extra_time);
					EditText editFee=(EditText)child.findViewById(R.id.finace_propertyfee_extra_fee);
					EditText editdes=(EditText)child.findViewById(R.id.finace_propertyfee_extra_remark);
					TextView delete= (TextView) child.findViewById(R.id.finace_propertyfee_extra_delete);
					// INVISIBLE rather than GONE keeps the row layout aligned while hiding delete.
					delete.setVisibility(View.INVISIBLE);
					tvType.setText(jarry_type.getString(i));
					tvTime.setText(jarry_date.getString(i));
					if (jarry_fee!=null) {
						editFee.setText(jarry_fee.getString(i));	
					}
					editdes.setText(jarry_description.getString(i));
					addNewLay.addView(child);
				}
			}
			
			
			 
			JSONObject processlist = new JSONObject(bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			String current_audit_process_key[] = bean.getCurrent_audit_process_key();
			for (String key : current_audit_process_key)
			{
				processStrList.add(key + processlist.getString(key));
			}
			// Same key-plus-value list as the listbean branch, but drawn at the record's audit
			// level.
			SetProcess.setProcess(mAq, this.getActivity(), bean.getAudit_level(), processStrList, true);
			return;
		}
	}

	private void submitData()
	{
		String money_str = mAq.id(R.id.normal_edt_fee).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// Checks run in order and the first failure shows a toast and stops; the remark must be 6
		// to 300 characters inclusive.
		if (money_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_amount), Toast.LENGTH_SHORT).show();
		}
		else if (time_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_date_payment), Toast.LENGTH_SHORT).show();
		}
		else if (remark_str.length() < 6 || remark_str.length() > 300)
		{
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
		}
		else if (title_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// each extra field is joined over all rows with splitStr
			String expense_typestr =""; 
			String expense_datestr ="";
			String expense_descriptionstr =""; 
			String daily_expensestr ="";
			// Example: two rows typed "A" and "B" give "A|||||B|||||", which is trimmed below to
			// "A|||||B".
			String splitStr ="|||||";
			for (int i = 0; i < addNewLay.getChildCount(); i++) {
				TextView tvType=(TextView)addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_feetype);
				TextView tvTime=(TextView)addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_time);
				EditText editFee=(EditText)addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_fee);
				EditText editdes=(EditText)addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_remark);
				// Any empty field in any row aborts the whole submit, even when the other rows are
				// complete.
				if (tvType.getText().toString().equals("")
						||tvTime.getText().toString().equals("")
						||editFee.getText().toString().equals("")
						||editdes.getText().toString().equals("")
						) {
					Toast.makeText(getActivity(), getString(R.string.you_havenocomplete_additional_complete_), Toast.LENGTH_SHORT).show();
					return;
				}
				expense_typestr+=tvType.getText().toString()+splitStr;
				expense_datestr+=tvTime.getText().toString()+splitStr;
				expense_descriptionstr+=editdes.getText().toString()+splitStr;
				daily_expensestr+=editFee.getText().toString()+splitStr;
				
			}
			// With no rows all four strings stay empty and are sent that way; otherwise the
			// trailing delimiter is cut off.
			if (!expense_typestr.equals("")) {
				// lastIndexOf finds the delimiter appended after the final row, so only that one
				// is dropped.
				expense_typestr=expense_typestr.substring(0, expense_typestr.lastIndexOf(splitStr));
				expense_datestr=expense_datestr.substring(0, expense_datestr.lastIndexOf(splitStr));
				expense_descriptionstr=expense_descriptionstr.substring(0, expense_descriptionstr.lastIndexOf(splitStr));
				daily_expensestr=daily_expensestr.substring(0, daily_expensestr.lastIndexOf(splitStr));

			}
			
			
			
			
			// Starts from the base class's request map and adds this form's fields; missing intent
			// ids become 0.
			Map<String, Object> params = this.getRequestparams();
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			params.put("daily_expense_type", expense_typestr);
			params.put("daily_expense_date", expense_datestr);
			params.put("daily_expense_description", expense_descriptionstr);
			params.put("daily_expense", daily_expensestr);
			
			params.put("total_money", money_str);
			params.put(pay_time, time_str);
			params.put(content, remark_str);
			params.put(title, title_str);
			// The progress dialog opens before the async request and is closed first thing in the
			// callback, whatever the outcome.
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>()
			{
				@Override
				public void callback(String url, String object_str, final AjaxStatus status)
				{
					ProgressBar_util.stopProgressDialog();
					// Only HTTP 200 bodies are parsed; any other status gives the network-failure
					// toast.
					if (status.getCode() == 200)
					{
						Log.i("=======APPROVALPROCESS_CREAT========", object_str);
						JSONObject object;
						try
						{
							try
							{
								object = new JSONObject(object_str);
							}
							catch (JSONException e)
							{
								// retry without the first character
								object = new JSONObject(object_str.substring(1));
							}
							// A non-zero server code is handed to ShowServiceMessage as a string,
							// and the form stays open for correction. If the second parse attempt
							// also fails, the outer catch only prints the trace and no message
							// appears.
							if (object.getInt("code") != 0)
							{
								ShowServiceMessage.Show(
										getActivity(),
										object.getInt("code") + "");
								return;
							}
							Toast.makeText(
									getActivity(),
									getString(R.string.submit_application_successful),
									Toast.LENGTH_SHORT).show();
							// The screen closes only after a zero code, once the success toast is
							// shown.
							finish();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Toast.makeText(
								getActivity(),
								getString(R.string.network_request_failed_later_try_again),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	public class MyDatePickerDialog implements android.app.DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Writes into the same field submitData reads as time_str, using the same unpadded
			// year-month-day format as the row dates.
			mAq.id(R.id.finance_time_txt).text(
					new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-")
							.append(dayOfMonth).toString());
		}
	}
}
