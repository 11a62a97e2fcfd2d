/*
 * Shows a pull-to-refresh list of meeting summaries fetched page by page from the server, with the
 * title and row actions chosen by an integer type set at construction. A pull down or a
 * programmatic setRefreshing reloads from offset 0, a pull up appends the next page, and both go
 * through initDatas, which fills the shared listdatas that the inner Adapter reads. Tapping a row
 * opens MeetingDetialAct for that summary, and an OK result from it triggers a reload. Per-row
 * pass, reject and revoke buttons call SummaryDo and drop the row from listdatas on completion.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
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
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SummaryListFragment  extends Fragment implements View.OnClickListener {

	private PullToRefreshListView mListView;
	private AQuery mAq;
	private View mainView;
	private Adapter adapter;
	/**
	 * Backing store for the adapter; replaced on a reload from offset 0, appended to on paging,
	 * and shrunk when a row action completes.
	 */
	private List<SummaryListItemBean> listdatas = new ArrayList<SummaryListItemBean>();
	/**
	 * Picks the title string, the request's type parameter and which row buttons appear; it is
	 * saved in onSaveInstanceState so it survives recreation.
	 */
	private int type;
	
	public SummaryListFragment() {
		super();
	}

	/**
	 * Only this constructor sets type; the no-argument constructor leaves it at 0 unless a saved
	 * state restores it.
	 */
	@SuppressLint("ValidFragment")
	public SummaryListFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		mAq = new AQuery(mainView);
		
		// 横竖屏切换时，数据没了，所以恢复
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		
		// Any type other than 0 or 1 falls through to the apply_summarysbyme title.
		if (type == 0) {
			mAq.id(R.id.title_text).text(R.string.submit_summarys);
		}else if (type == 1) {
			mAq.id(R.id.title_text).text(R.string.apply_summarys);
		}else {
			mAq.id(R.id.title_text).text(R.string.apply_summarysbyme);
		}
		initWidget();
		return mainView;
	}
	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);
		mListView = (PullToRefreshListView) mAq.id(R.id.public_listview).getView();
		// Pull down restarts paging at offset 0, while pull up uses the count already loaded as
		// the offset, so with 20 rows shown the next request asks for offset 20.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Do work to refresh the list here.
				initDatas(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initDatas(listdatas.size());
			}
		});
		
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MeetingDetialAct.class);
				// The list position counts a header row ahead of the data, so subtracting one maps
				// it onto the index in listdatas.
				intent.putExtra("meeting_id", adapter.getItem(position-1).getMeeting_id());
				intent.putExtra("isSummaryDetial", true);
				intent.putExtra("SummaryType", type);
				intent.putExtra("audit_id", adapter.getItem(position-1).getAudit_id());
				intent.putExtra("summary_id", adapter.getItem(position-1).getSummary_id());
				// Request code 100 is the value onActivityResult checks before reloading.
				startActivityForResult(intent, 100);							
			}
		});
		// Starts the first load: entering the refreshing state calls the pull-down listener, which
		// runs initDatas(0).
		mListView.setRefreshing();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}	
	/**
	 * offset is the number of rows to skip and per_page caps each page at 10; the callback decides
	 * between replacing and appending from the offset it was called with.
	 */
	private void initDatas(final int offset){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page",10);
		mAq.ajax(HttpAddress.MEETING_SUMMARYLIST, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Ends the spinner before any branch so it stops on failure and parse errors too.
				mListView.onRefreshComplete();
				// A reload from the start clears old rows even if the request then fails, leaving
				// an empty list rather than stale data.
				if (offset == 0) {
					listdatas.clear();
					adapter.notifyDataSetChanged();
				}
				// A null body means the request produced no response, so only a connection-error
				// toast is shown.
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror , Toast.LENGTH_SHORT).show();
				} else {
					// Strips byte order marks, which would otherwise make the JSON parse fail.
					object = object.replace("\uFEFF", "");
					try {
						JSONObject jobjet = new JSONObject(object);
						// A code of 0 means success; any other code is passed as a string to
						// ShowServiceMessage for display.
						if (jobjet.getInt("code") == 0) {
							Gson gson = new Gson();
							List<SummaryListItemBean> listdata = gson.fromJson(jobjet.getString("data"), new TypeToken<List<SummaryListItemBean>>() {}.getType());
							// An empty page shows the failure background when nothing is loaded
							// yet, otherwise only a toast, so earlier pages stay visible.
							if (listdata.size() == 0) {
								if (listdatas.size() == 0) {
									mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
								} else {
									Toast.makeText(getActivity(), R.string.falseload_text, Toast.LENGTH_SHORT).show();
								}
							} else {
								listdatas.addAll(listdata);
								adapter.notifyDataSetChanged();
							}
						}else {
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen started with code 100 reloads the list, through
		// the same refresh path as a pull down.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				mListView.setRefreshing();
			}
		}
	}	
	/**
	 * Reads listdatas directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public SummaryListItemBean getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click listener uses the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one, so every view below is set again on each call
			// rather than only on first inflation.
			if (convertView == null) {
				convertView  = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_summarylist_item, null);
			}
			final SummaryListItemBean bean = getItem(position);
			final AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_date).text(bean.getCreate_time());
			aq.id(R.id.meeting_title).text(bean.getTitle());
			
			// Status values 0 to 4 each get their own text and background; any other value leaves
			// whatever the recycled row last showed.
			if (bean.getAudit_status() == 0) {
				aq.id(R.id.meeting_status).text(R.string.meeting_summary_txt_1);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
			}else if (bean.getAudit_status() == 1) {
				aq.id(R.id.meeting_status).text(R.string.verify_success);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_green);
			}else if (bean.getAudit_status() == 2) {
				aq.id(R.id.meeting_status).text(R.string.verify_failure);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
			}else if (bean.getAudit_status() == 3) {
				aq.id(R.id.meeting_status).text(R.string.verify_failure_2);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
			}else if (bean.getAudit_status() == 4) {
				aq.id(R.id.meeting_status).text(R.string.verify_3);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_gray);
			}
			// Joins member names with two spaces, then trim drops the trailing separator, so names
			// "A" and "B" give "A  B".
			String auditors   = "";
			for (MeetingListItemBean.Members_info item:bean.getAudits_info()) {
				auditors += item.getMember_name()+"  ";
			}
			auditors = auditors.trim();
			aq.id(R.id.auditor).text(auditors);
			/*是否有归档	*/
			if (bean.getIs_file() == 1) {
				aq.id(R.id.backup).textColorId(R.color.centry_green);
				aq.id(R.id.backup).text(R.string.meeting_txt_backup);
			}else {
				aq.id(R.id.backup).textColorId(R.color.orange);
				aq.id(R.id.backup).text(R.string.meeting_txt_no_backup);
			}
			
			// For type 0 the no_pass button is relabelled revoke and the pass button's parent is
			// hidden; type 1 hides the whole action bar.
			if (type == 0) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				aq.id(R.id.no_pass).text(R.string.revoke);
				((View) ( aq.id(R.id.pass).getView().getParent())).setVisibility(View.GONE);
			}else if (type == 1) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			}else {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
			}
			
			
			// Pass sends the audit id with operation 1; the listener removes the bound bean rather
			// than an index, so it still works after the list has shifted.
			aq.id(R.id.pass).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SummaryDo.instant(new SummaryDo.CommpleteListener() {
						
						@Override
						public void oncommplete() {
							Toast.makeText(getActivity(), R.string.verify_suc, Toast.LENGTH_SHORT).show();
							// Removes the summary this row showed, wherever it is by now.
							listdatas.remove(bean);
							adapter.notifyDataSetChanged();
						}
					}).SUmmaryOperate(getActivity(),getItem(position).getAudit_id(), 1, getString(R.string.verify_success));							
				}
			});
			
			aq.id(R.id.no_pass).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For type 0 this button revokes by summary id; for other types it rejects the
					// audit with operation 2.
					if (type == 0) {
						SummaryDo.instant(new SummaryDo.CommpleteListener() {
							
							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), R.string.toast_meeting_prompt_23, Toast.LENGTH_SHORT).show();
								listdatas.remove(bean);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryRevoke(getActivity(),getItem(position).getSummary_id());
					}else {
						SummaryDo.instant(new SummaryDo.CommpleteListener() {
							
							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), R.string.verify_suc, Toast.LENGTH_SHORT).show();
								listdatas.remove(bean);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryOperate(getActivity(),getItem(position).getAudit_id(), 2,getString(R.string.verify_no_suc));						
					}					
				}
			});
			// Runs after the type checks so any row whose status is not 0 loses its action buttons
			// whatever the type.
			if (bean.getAudit_status() != 0) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			}
			return convertView;
		}
		
	}
}
