/*
 * Shows one mailbox (inbox, sent or drafts, chosen by the EmailType extra) as a pull-to-refresh
 * list backed by listdatas. Each pull calls getEmailList, whose reply goes to parseJsonStrData.
 * That method prepends, appends or replaces rows and then refreshes the adapter. A search box
 * filters listdatas into listdatas_serch, and the adapter is pointed at whichever list applies.
 * Tapping a row opens the draft editor or the detail screen, and a long press deletes the row on
 * the server after removing it locally. When the detail screen reports a delete, the row at
 * currentSelectItem is removed.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.weiyou;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Act_EmailList extends BaseActivity  {
	public final static int APP_ID_EMAIL = 6;
	public final static int APP_ID_SUB_ID = 9;
	
	AQuery aq;
	PullToRefreshListView mListView;
	Adp_EmailList addapter;
	Button inbox, sendbox;

	/**
	 * Full set of loaded entries; currentSelectItem is an index into this list.
	 */
	private List<weiyou> listdatas = new ArrayList<weiyou>();
	/**
	 * Subset of listdatas that matches the search text; it holds the same objects, so removing one
	 * entry from both lists by reference keeps them in step.
	 */
	private List<weiyou> listdatas_serch = new ArrayList<weiyou>();

	int datasType = 0; // 三种数据 0：收件箱 1：发送箱 2:草稿箱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.email_list);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);

		// 获取指定的邮件
		datasType = getIntent().getIntExtra("EmailType", 0);
		initWidget();
	}

	private void initWidget() {

		mListView = (PullToRefreshListView) this.findViewById(R.id.public_listview);
		// The top-right button opens a blank compose screen with no emailID extra.
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Act_EmailNew.class));
			}
		});
		if (datasType == 0)
			setTitle(R.string.wei_email_inbox);
		else if (datasType == 1)
			setTitle(R.string.wei_email_sendbox);
		else
			setTitle(R.string.wei_email_draftbox);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (listdatas != listdatas_serch) {
					// With nothing loaded yet, and always in the sent and draft boxes, time 0 and
					// offset 0 request the first page, which replaces those boxes' lists. Otherwise
					// the create_time of the first entry is sent, because pull-down results are
					// put in front of the list.
					if (listdatas.size() == 0 || datasType == 1 || datasType == 2)
						getEmailList(0, 0);
					else
						getEmailList(listdatas.get(0).getCreate_time(), 0);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offset is the number of rows already loaded, sent with time 0, which
				// parseJsonStrData reads as a pull-up and appends; e.g. with 20 rows loaded the
				// request asks for the next 10 from offset 20. With an empty list both values are
				// 0, and the reply is handled like a pull-down.
				if (listdatas != listdatas_serch) {
					getEmailList(0, listdatas.size());
				}
			}
		});
		// Starts a refresh at once, so the first page is requested without a user pull.
		mListView.setRefreshing();
		addapter = new Adp_EmailList(getActivity(), datasType);
		// The adapter keeps a reference to listdatas itself, so later changes to the list show
		// after notifyDataSetChanged.
		addapter.setDatas(listdatas);
		mListView.setAdapter(addapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions are one less than list positions because of the list's header
				// row; indexOf maps the shown entry back into listdatas, so currentSelectItem
				// stays valid while a filtered list is displayed.
				currentSelectItem = listdatas.indexOf(addapter.getItem(position-1)); // the row shown, also while searching
				String emailID = listdatas.get(currentSelectItem).getMicromail_id();
				Intent intent = new Intent();
				intent.putExtra("emailID",emailID);
				intent.putExtra("EmailType",datasType);
				if(datasType == 2){//草稿箱进新建界面
					intent.setClass(getActivity(), Act_EmailNew.class);
					startActivity(intent);
				}else{
					// Only the detail screen is started for a result (request code 1000), so a
					// delete made there can be applied in onActivityResult.
					intent.setClass(getActivity(), Act_EmailDetial.class);
					startActivityForResult(intent,1000);
				}
				// Marked read locally so the unread marker disappears at once.
				listdatas.get(currentSelectItem).setIs_read(1);
				addapter.notifyDataSetChanged();
			}
		});
		// 长按删除邮件
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				M_Dialog m_dialog = new M_Dialog(getActivity());
				m_dialog.setMessage(R.string.dialog_title_email_del);
				m_dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						weiyou shown = (weiyou) addapter.getItem(position -1); // the row shown, also while searching
						String id = shown.getMicromail_id();
						// The row is removed from both lists before the server answers, so the
						// list updates at once.
						listdatas.remove(shown); listdatas_serch.remove(shown);
						addapter.notifyDataSetChanged();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("token", Login_util.getInstance().getToken(getActivity()));
						params.put("source", "3");
						params.put("ids", id);
						params.put("tab",datasType);
						// confirm is sent for the inbox and the sent box only, not for drafts.
						if(datasType==0||datasType==1){
							params.put("confirm", "1");
						}
						aq.ajax(HttpAddress.WEIYOU_DELETE, params, String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object_str, AjaxStatus status) {
								if (status.getCode() == 200) {
									Log.i("======WEIYOU_DELETE======",object_str);
									org.json.JSONObject object = null;
									// A reply that fails to parse is retried without its first
									// character; if that also fails, the callback returns with no
									// message.
									try {
										object = new org.json.JSONObject(object_str);
									} catch (JSONException e) {
										try {
											object = new org.json.JSONObject(object_str.substring(1));
										} catch (JSONException e1) {
											e1.printStackTrace();
											return;
										}
									}
									try {
										// A non-zero code is passed as text to ShowServiceMessage
										// for display.
										if (object.getInt("code") != 0) {
											aq.id(R.id.pub_progress).visibility(View.GONE);
											ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),R.string.toast_email_1,Toast.LENGTH_SHORT).show();
								}
							}
						});
					}});
				m_dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
					}
				});
				m_dialog.show();
				return true;
			}
		});
		// 搜索
		aq.id(R.id.email_list_serch).getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilt from listdatas on every keystroke: an entry matches when its date text,
				// subject or member names contain the trimmed input. Blank input shows the full
				// list again.
				listdatas_serch.clear();
				for (weiyou bean : listdatas) {
					if (bean.getCreate_datetime().contains(s.toString().trim()) // 时间
							|| bean.getSubject().contains(s.toString().trim()) // 标题
							|| bean.getMember_names().contains(s.toString().trim())) {// 发件人
						listdatas_serch.add(bean);
					}
				}
				if (!s.toString().trim().equals(""))
					addapter.setDatas(listdatas_serch);
				else
					addapter.setDatas(listdatas);
				addapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Index into listdatas of the row last tapped; it is set by the item click handler and read by
	 * onActivityResult.
	 */
	private int currentSelectItem = 0;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 删除邮件时候将当前位置删除
		if(resultCode == RESULT_OK && requestCode == 1000){
			int OPERATE_CODE = data.getIntExtra("OperateCode", 0);
			if(OPERATE_CODE == Act_EmailDetial.OPERATE_CODE_DELETE){
				// Clearing the search text first runs the text watcher, which points the adapter
				// back at listdatas, so removing currentSelectItem from that list changes the rows
				// shown.
				if(aq.id(R.id.email_list_serch).getText().toString() != null && !aq.id(R.id.email_list_serch).getText().toString().equals(""))
					aq.id(R.id.email_list_serch).text("");
				listdatas.remove(currentSelectItem);
				addapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	/**
	 * Requests one page of ten entries for the current box; time and offset select the page and
	 * are passed on to parseJsonStrData, which uses them to decide where the rows go.
	 */
	private void getEmailList(final long time, final int offset) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("tab", datasType);
		params.put("perpage", "10");
		params.put("time", time);

		params.put("offset", offset);
		aq.ajax(HttpAddress.WEIYOU_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// The refresh indicator is stopped before parsing, so it ends even when the reply
				// is null or cannot be parsed.
				mListView.onRefreshComplete();
				parseJsonStrData(time, offset, object_str);
			}
		});
	}

	private void parseJsonStrData(final long time, final int offset, String object_str) {

		// A null reply means the request failed: a failure background is shown and only pull-down
		// stays enabled.
		if (object_str == null) {
			mListView.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			Log.i("====WEIYOU_LIST===",object_str.toString());
			org.json.JSONObject object = null;
			try {
				object = new org.json.JSONObject(object_str);
			} catch (JSONException e) {
				try {
					// Retry without the first character, as in the delete callback.
					object = new org.json.JSONObject(object_str.substring(1));
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
			}
			try {
				if (object.getInt("code") != 0) {
					ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
				} else {

					Gson gson = new Gson();
					List<weiyou> listdata = gson.fromJson(object.getString("data"), new TypeToken<List<weiyou>>() {
					}.getType());
					// For the sent and draft boxes, a request at offset 0 replaces the list, so a
					// pull-down reloads their first page instead of stacking duplicates.
					if((datasType==1||datasType==2)&&offset==0){
						listdatas.clear();
					}
					// Only time 0 with a non-zero offset appends; every other reply goes in front.
					// For example, an inbox pull-down sent with the newest create_time adds newer
					// mail above the current rows.
					if (time == 0 && offset != 0) {// 上拉
						listdatas.addAll(listdata);
					} else {// 下拉
						listdatas.addAll(0, listdata);
					}
					// 处理数据
					if (listdata.size() == 0) {
						Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
					}
					// 如果是发件箱草稿箱 直接设置为已读
					if (datasType == 1 || datasType == 2) {
						for(weiyou bean : listdatas){
							bean.setIs_read(1);
						}
					}
					// An empty box shows the no-more-data background and allows pull-down only.
					if(listdatas.size()==0){
						mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else mListView.setMode(PullToRefreshBase.Mode.BOTH); // pull-up back on once rows exist
					// Resetting the adapter to listdatas shows the full list again after each
					// load.
					addapter.setDatas(listdatas);
					addapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
