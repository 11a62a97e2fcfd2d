/*
 * Handles an asset purchase reimbursement request with two modes: setContent treats an
 * ApvProcessListBean as a new form and an ApvStatueBean as a view of an existing record. In new
 * mode the top-right button, bound through the base class's setRightButtonListener, runs
 * submitData. submitData checks market inquiry, amount, payment time, remark and title in that
 * order and posts them to HttpAddress.APPROVALPROCESS_CREAT. In view mode the button is rebound to
 * an audit menu calling ApproveProcessDo.audit_do, and the fields are filled from the record's
 * content JSON. initWidget runs before setContent so that view mode's binding replaces the submit
 * one.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@描述 财务管理－资产购置金额报销的试图
 */
public class Finance_PropertyAct extends FinanceBaseAct {
	/**
	 * These are the JSON keys read from a viewed record's content; submitData posts under the same
	 * names.
	 */
	private final String advance_money = "advance_money";
	private final String market_inquiry = "market_inquiry";
	private final String pay_time = "pay_time";
	private final String content = "content"; 
	private final String title = "title"; //题目

	private EditText editTitle;//标题
	private EditText editTitleText;
	
	/**
	 * Here the lazily built dialog is the audit menu of a viewed record.
	 */
	ListItemDialog listDialog;
	
	private AQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_propertyfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		initWidget();
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initWidget()
	{
		// The header text box shows the fixed screen name and is disabled so it works only as a
		// label.
		editTitle = (EditText)findViewById(R.id.title_edi_text);
		editTitle.setText(getString(R.string.asset_purchase_reimbursement));
		editTitle.setEnabled(false);
		
		//设置标题
		editTitleText = (EditText)findViewById(R.id.finance_title_txt);
		// Prefills the title, which submitData requires to be non-empty.
		editTitleText.setText(getString(R.string.asset_purchase_reimbursement));
		
		//rightButton作为提交按钮初始化
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
	}

	/**
	 * Dispatches by view id; only the payment time row is handled.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.finance_time:
			{
		        MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();  
		        // Date.getYear counts from 1900 and getMonth is 0-based, which matches
		        // DatePickerDialog's month argument, so the dialog opens on today.
		        Date date = new Date(System.currentTimeMillis());   
		        DatePickerDialog dialog = new DatePickerDialog(getActivity(),  
		        		myDatePickerDialog, date.getYear()+1900, date.getMonth(), date  
		                        .getDate());  
		        
		        dialog.show();  
			}
			break;

		default:
			break;
		}
	}
	
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
		
		public MyDatePickerDialog() {
		}
		@Override  
	     public void onDateSet(DatePicker view, int year, int monthOfYear,  
	                     int dayOfMonth) {  
				// monthOfYear is 0-based, so 1 is added; the parts are not zero-padded, so month
				// index 2 and day 5 give year-3-5.
				mAq.id(R.id.finance_time_txt).text(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
	     }  
	}

	@Override
	public void onDetialSendBack(JSONObject object) {
	}
	
	/**
	 * A process list bean means a new request and a status bean means viewing one; with neither,
	 * the form stays empty in submit mode.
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
				// Each line is the key joined directly to its value; getString throws if a key is
				// absent, and onCreate only prints that.
				processStrList.add(item+processlist.getString(item));
			}
			// A new request shows audit level 0 with false; the viewed case passes the record's
			// level and true.
			SetProcess.setProcess(mAq, getActivity(), 0, processStrList,false);
		}
		//如果是详情页面
		else if(bean != null){
			/**
			 * 页面初始化
			 */
			setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listDialog == null) {
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[] { getString(R.string.pass), getString(R.string.clocking_denial), getString(R.string.back)},
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										// Menu positions 0, 1, 2 (pass, denial, back) become
										// action codes 1, 2, 3; on success the caller receives
										// RESULT_OK and the screen closes.
										ApproveProcessDo.audit_do(getActivity(), (position + 1),getIntent().getIntExtra("flow_id", 0),
												new ApproveProcessDo.CallBack() {
													@Override
													public void callback() {
														setResult(Activity.RESULT_OK);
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
			
			// The audit listener is bound first, and the button is then hidden unless the intent
			// marks the record replyable.
			if (!getIntent().getBooleanExtra("isReplyable",false)) {
				hideRightButton();
			}
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();
			// The fields are filled from the record's content JSON; a missing key throws and stops
			// the filling partway.
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.property_edt_fee).text(obj.getString(advance_money));
			mAq.id(R.id.property_edt_marketfee).text(obj.getString(market_inquiry));
			mAq.id(R.id.finance_time_txt).text(obj.getString(pay_time));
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

		String maket_money_str = mAq.id(R.id.property_edt_marketfee).getText().toString();
		String money_str = mAq.id(R.id.property_edt_fee).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();
		// Validation stops at the first failing rule and shows only that rule's toast.
		if(maket_money_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_market_inquiry), Toast.LENGTH_SHORT).show();
		}
		else if(money_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_fillin_amount), Toast.LENGTH_SHORT).show();
		}
		else if(time_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.please_select_payment_time), Toast.LENGTH_SHORT).show();
		}
		else if(!(remark_str.length()>=6 && remark_str.length()<=300))
		{
			// The remark must be 6 to 300 characters inclusive: 5 fails, 6 and 300 pass.
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
		}
		else if(title_str.equals(""))
		{
			Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Map<String,Object> params = getRequestparams();
			// flow_id and type_id come from the intent and default to 0; this screen sends no
			// source parameter.
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			params.put("market_inquiry", maket_money_str);
			params.put("advance_money", money_str);
			params.put("pay_time", time_str);
			params.put("content", remark_str);
			params.put("title", title_str);
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					// The progress dialog is dismissed before the result is examined.
					ProgressBar_util.stopProgressDialog();
					if(status.getCode() == 200)
					{
						Log.i("=======APPROVALPROCESS_CREAT========", object_str);
						try {
							JSONObject object = null;
							// If the body does not parse, parsing is retried without its first
							// character; a second failure is only printed.
							try{
								object = new JSONObject(object_str);
							} catch(JSONException e){
								// 去掉首字符后重新解析
								object = new JSONObject(object_str.substring(1));
							}
							// Code 0 is success and closes the screen; other codes go to
							// ShowServiceMessage as text.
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
						// Any HTTP status other than 200 shows a generic retry message and keeps
						// the form.
						Toast.makeText(getActivity(), getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
