/*
 * Shows an entertainment expense form that either submits a new application or displays an
 * existing one for review. The int extra ENTERTAINPTYPE picks the layout variant and the JSON
 * keys: ENTERTAIN_PREVIEW (0, also the default) is the advance form with amount, planned date and
 * attendees; any other value is the reimbursement form with catering, traffic and other fees.
 * onCreate runs initWidget and then setContent. initWidget installs the submit button, and
 * setContent may replace that listener with an audit menu when a status bean is present. mAq is
 * the single AQuery used for every view read and write, and listDialog is built once and reused.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance_EntertainAct extends FinanceBaseAct {
	public final static int ENTERTAIN_PREVIEW = 0;
	public final static int ENTERTAIN = 1;
	public final static String ENTERTAINPTYPE = "Entertaintype";
	private AQuery mAq;
	private ListItemDialog listDialog;
	private EditText editTitle,editTitleText;
	private final String name = "name";
	private final String address = "address";
	private final String member_info = "member_info";
	private final String member_name = "member_name";
	private final String advance_money = "advance_money";
	private final String plan_time = "plan_time";
	private final String time = "time";
	private final String catering_money = "catering_money";
	private final String traffic_money = "traffic_money";
	private final String content = "content";
	private final String other_money = "other_money";
	private final String title = "title";
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_entertainfee);
		super.onCreate(savedInstanceState);
		// Every later view lookup and the submit request go through this AQuery bound to the
		// activity.
		mAq = new AQuery(getActivity());
		initWidget();
		// A missing key or malformed JSON in setContent is only logged, so the form stays as
		// initWidget left it.
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		editTitle = (EditText) findViewById(R.id.title_edi_text);
		editTitle.setEnabled(false);
		editTitleText = (EditText) findViewById(R.id.finance_title_txt);
		// A missing extra reads as 0, which equals ENTERTAIN_PREVIEW, so the advance variant is
		// the default. The fee rows are hidden by walking two parents up from each field, and the
		// advance amount row is shown.
		if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW) {
			editTitle.setText(getString(R.string.entertainment_expenses_advance));
			editTitleText.setText(getString(R.string.entertainment_expenses_advance));
			((View) mAq.id(R.id.entertainfee_eatfee).getView().getParent()
					.getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_tranfficfee).getView()
					.getParent().getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_otherfee).getView().getParent()
					.getParent()).setVisibility(View.GONE);
			((View) mAq.id(R.id.entertainfee_peoples).getView().getParent()
					.getParent())
					.setBackgroundResource(R.drawable.main_set_item_foot_xml);
			((View) mAq.id(R.id.entertainfee_yuzhi).getView().getParent()
					.getParent()).setVisibility(View.VISIBLE);
			mAq.id(R.id.finance_time_txt_title).text(getString(R.string.advance_date_));
		} else {
			editTitle.setText(getString(R.string.entertainment_expense_reimbursement));
			editTitleText.setText(getString(R.string.entertainment_expense_reimbursement));
		}
		// initWidget runs before setContent, so when an existing application is shown this submit
		// listener is overwritten there.
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitData();
					}
				});
	}

	/**
	 * 按钮点击事件
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.entertainfee_addpeople:
			Intent i = new Intent(this, ActMemberSelect.class);
			// Multi choice lets several members come back as one set, handled in onActivityResult.
			i.putExtra("isMultiChoice", true);
			startActivityForResult(i, 0);
			break;
		case R.id.finance_time:
			MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
			// Date.getYear counts from 1900 and getMonth is zero based, which matches
			// DatePickerDialog's arguments once 1900 is added to the year.
			Date date = new Date(System.currentTimeMillis());
			DatePickerDialog d = new DatePickerDialog(getActivity(),
					myDatePickerDialog, date.getYear() + 1900, date.getMonth(),
					date.getDate());
			d.show();

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			;
		else {
			@SuppressWarnings("unchecked")
			HashSet<SortModel> selectFriends = (HashSet<SortModel>) data
					.getExtras().getSerializable("selectMembers");
			// Picked names are appended to the attendee text as a comma separated list, using the
			// member name, else the department name, else the group name. contains is a substring
			// check, so a name already present inside the text is skipped. Example: text "" and
			// picks A and B give ",A,B", and the leading comma is stripped to "A,B".
			if (selectFriends != null && selectFriends.size() != 0) {
				String people = mAq.id(R.id.entertainfee_peoples).getText()
						.toString();
				for (SortModel bean : selectFriends) {
					String nameStr = bean.getMember_name();
					if (nameStr == null) {
						nameStr = bean.getDepartment_name();
					}
					if (nameStr == null) {
						nameStr = bean.getGroup_name();
					}
					if (!people.contains(nameStr)) {
						people += "," + nameStr;
					}
				}
				if (people.startsWith(",")) {
					people = people.substring(1);
				}
				mAq.id(R.id.entertainfee_peoples).text(people);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置内容
	 */
	private void setContent() throws JSONException {
		// A list bean only fills the process chain with level 0. A status bean shows a submitted
		// application read-only, and if neither exists the form stays blank for a new entry.
		ApvProcessListBean listbean = getApvProcessListBean();
		ApvStatueBean bean = getApvStatueBean();
		if (listbean != null) {
			JSONObject processlist = new JSONObject(
					listbean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			// Each entry is the key followed immediately by its value, in the order given by the
			// key list, so key "k" with value "v" becomes "kv".
			for (String key : listbean.getCurrent_audit_process_key()) {
				processStrList.add(key + processlist.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0,
					processStrList, false);
		} else if (bean != null) {
			setRightButtonListener(R.drawable.button_ensure_xml,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listDialog == null) {
								listDialog = new ListItemDialog(getActivity());
								listDialog.setNoTitle();
								listDialog
										.setItems(
												new String[] { getString(R.string.pass),
														getString(R.string.clocking_denial),
														getString(R.string.back) },
												new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														// The action code is the menu position plus one:
														// pass is 1, denial is 2, back is 3.
														ApproveProcessDo
																.audit_do(
																		getActivity(),
																		position + 1,
																		getIntent()
																				.getIntExtra(
																						"flow_id",
																						0),
																		new ApproveProcessDo.CallBack() {

																			@Override
																			public void callback() {
																				// RESULT_OK lets the calling screen know an audit
																				// action went through before this screen closes.
																				setResult(Activity.RESULT_OK);
																				finish();
																			}
																		});
														// The dialog closes right after the request starts,
														// without waiting for the callback.
														listDialog.dismiss();
													}
												});
							}
							listDialog.show();
						}
					});
			// Only a replyable item keeps the audit button. Otherwise it is hidden and the screen
			// is view only.
			if (getIntent().getBooleanExtra("isReplyable", false)) {

			} else {
				hideRightButton();
			}
			// The cast needs the root view with id main_view to be a ListenerBlocker.
			ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
			blocker.setBlock();

			// getString throws on any missing key, which aborts the rest of setContent, including
			// the process list.
			JSONObject obj = new JSONObject(bean.getContent());
			mAq.id(R.id.entertainfee_projaddress).text(obj.getString(address));
			mAq.id(R.id.entertainfee_projname).text(obj.getString(name));
			mAq.id(R.id.finance_remark).text(obj.getString(content));
			mAq.id(R.id.finance_title_txt).text(obj.getString(title));
			// These keys mirror what submitData sends for each variant, so a saved application
			// reads back into the same fields.
			if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW) {
				mAq.id(R.id.entertainfee_yuzhi).text(obj.getString(advance_money));
				mAq.id(R.id.finance_time_txt).text(obj.getString(plan_time));
				mAq.id(R.id.entertainfee_peoples).text(
						obj.getString(member_info));
			} else {
				mAq.id(R.id.entertainfee_peoples).text(
						obj.getString(member_name));
				mAq.id(R.id.entertainfee_eatfee).text(
						obj.getString(catering_money));
				mAq.id(R.id.entertainfee_tranfficfee).text(
						obj.getString(traffic_money));
				mAq.id(R.id.entertainfee_otherfee)
						.text(obj.getString(other_money));
				mAq.id(R.id.finance_time_txt).text(obj.getString(time));
			}

			JSONObject processlist = new JSONObject(
					bean.getCurrent_audit_process());
			List<String> processStrList = new ArrayList<String>();
			for (String key : bean.getCurrent_audit_process_key()) {
				processStrList.add(key + processlist.getString(key));
			}
			// The bean's audit level and true are passed here, unlike the 0 and false used for a
			// list bean.
			SetProcess.setProcess(mAq, getActivity(), bean.getAudit_level(),
					processStrList, true);
		}
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		String name_str = mAq.id(R.id.entertainfee_projname).getText()
				.toString();
		String address_str = mAq.id(R.id.entertainfee_projaddress).getText()
				.toString();
		String traffic_str = mAq.id(R.id.entertainfee_tranfficfee).getText()
				.toString();
		String eat_str = mAq.id(R.id.entertainfee_eatfee).getText().toString();
		String remark_str = mAq.id(R.id.finance_remark).getText().toString();
		String members_str = mAq.id(R.id.entertainfee_peoples).getText()
				.toString();
		String other_str = mAq.id(R.id.entertainfee_otherfee).getText()
				.toString();
		String yuHi_str = mAq.id(R.id.entertainfee_yuzhi).getText().toString();
		String time_str = mAq.id(R.id.finance_time_txt).getText().toString();
		String title_str = mAq.id(R.id.finance_title_txt).getText().toString();

		// Checks run in this order and the first failure shows a toast and stops. The project name
		// field is never required.
		if (address_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.please_fillout_hosting_site), Toast.LENGTH_SHORT)
					.show();
		} else if (members_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.please_choose_attend), Toast.LENGTH_SHORT)
					.show();
		} else if (time_str.equals("")) {
			Toast.makeText(getActivity(), getString(R.string.please_select_date), Toast.LENGTH_SHORT)
					.show();
		} else if (remark_str.length() < 6 || remark_str.length() > 300) {
			Toast.makeText(getActivity(), getString(R.string.please_note_prefect_infomation_6_300_), Toast.LENGTH_SHORT).show();
		} else {
			if (title_str.equals("")) {
				Toast.makeText(getActivity(), getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> params = getRequestparams();
				// flow_id and type_id fall back to 0 when the intent lacks them.
				params.put("flow_id",
						getIntent().getIntExtra("flow_id", 0));
				params.put("type_id", getIntent().getIntExtra("type_id", 0));
				params.put(address, address_str);
				params.put(name, name_str);
				params.put(content, remark_str);
				params.put(title, title_str);

				if (getIntent().getIntExtra(ENTERTAINPTYPE, 0) == ENTERTAIN_PREVIEW) {
					// The advance variant needs an amount, while the reimbursement variant sends
					// "0" for each empty fee field instead of rejecting it.
					if (yuHi_str.equals("")) {
						Toast.makeText(getActivity(), getString(R.string.please_fillin_amount_advance),
										Toast.LENGTH_SHORT).show();
						return;
					} else {
						params.put(advance_money, yuHi_str);
						params.put(plan_time, time_str);
						params.put(member_info, members_str);
					}
				} else {
					params.put(member_name, members_str);

					if (traffic_str.equals(""))
						traffic_str = "0";
					params.put(traffic_money, traffic_str);

					if (eat_str.equals(""))
						eat_str = "0";
					params.put(catering_money, eat_str);

					if (other_str.equals(""))
						other_str = "0";
					params.put(other_money, other_str);

					params.put(time, time_str);
				}
				// The progress dialog is stopped first in the callback, whatever the status.
				ProgressBar_util.startProgressDialog(getActivity());
				mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						// Only HTTP 200 is parsed. Any other status shows the network failure
						// toast.
						if (status.getCode() == 200) {
							Log.i("=======APPROVALPROCESS_CREAT========",
									object);
							JSONObject json;
							try {
								try {
									json = new JSONObject(object);

								} catch (JSONException e) {
									// retry without the first character
									json = new JSONObject(
											object.substring(1));
								}

								// A nonzero code is passed as text to ShowServiceMessage and the
								// screen stays open. Code 0 means success and closes the screen.
								if (json.getInt("code") != 0) {
									ShowServiceMessage.Show(
											getActivity(),
											json.getInt("code")
													+ "");
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.submit_application_successful),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e) {
								// A body that fails to parse even after the retry is only logged,
								// so the user gets no message.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.network_request_failed_later_try_again),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	@Override
	public void onDetialSendBack(JSONObject object) {

	}

	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero based, hence the plus one, and nothing is zero padded. Year Y,
			// month index 0 and day 5 give "Y-1-5".
			mAq.id(R.id.finance_time_txt)
					.text(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}
}
