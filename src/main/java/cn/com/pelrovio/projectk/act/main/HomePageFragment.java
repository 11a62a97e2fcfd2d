/*
 * Shows the home screen: a row of shortcut buttons that open other screens, above a paged list of
 * messages fetched from the server. onActivityCreated sets it up in a fixed order: initVariable,
 * then initView, initData and initListener, each using what the earlier step created.
 * getnewsListData asks for ten rows at a time, starting at an offset, and its callback fills
 * listdatas, which the adapter shares. The LoadingFooter state controls paging: Idle lets a scroll
 * to the bottom load the next page, Loading blocks repeat requests, and TheEnd stops paging.
 * Pulling down to refresh reloads from offset 0, which replaces the list.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct2;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.LoadingFooter.State;
import cn.com.pelrovio.projectk.act.meetingroom2.MeetingRoomActivity;
import cn.com.pelrovio.projectk.act.notice.NoticeAct;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.JsonSyntaxException;
import com.selnetor.meeting.R;
import com.yalantis.taurus.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {

	/**
	 * Cast from getActivity() in initVariable; initView reads its mActionBarTitle, so the fragment
	 * only works when hosted by MainActivity.
	 */
	private MainActivity mActivity;
	private View mRootView;
	private AQuery mAq;
	private String tag = HomePageFragment.class.getSimpleName();
	/**
	 * The same list object is handed to HomePageAdapter, so changes made in the network callback
	 * show up after notifyDataSetChanged. Its size is the offset for the next page.
	 */
	private List<Newsbean> listdatas = new ArrayList<Newsbean>();
	private HomePageAdapter mAdapter;
	private PullToRefreshView mRefreshView;
	private LoadingFooter mLoadingFooter;
	private ListView mListView;
	/**
	 * The empty view for mListView, shown only while the adapter has no rows.
	 */
	private View mLoadingView;

	private View mListHeaderView;

	private View mHeaderContact;
	private View mHeaderDocument;
	private View mHeaderLetter;
	private View mHeaderMeetingRoom;
	private View mHeaderNotice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.main_home, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVariable();
		initView();
		initData();
		initListener();

	}

	private void initVariable() {
		mAq = new AQuery(mRootView);
		mActivity = (MainActivity) getActivity();
	}

	private void initView() {
		setHasOptionsMenu(true);
		mLoadingFooter = new LoadingFooter(getActivity());
		mRefreshView = (PullToRefreshView) mRootView
				.findViewById(R.id.pull_to_refresh);
		// The header view is inflated without a parent because addHeaderView below gives it its
		// place in the list.
		mListHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_listview_header, null);
		mLoadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_loading_view,
				(ViewGroup) mRootView, false);
		mListView = (ListView) mRootView.findViewById(R.id.listview);

		mHeaderContact = mListHeaderView.findViewById(R.id.header_contact);
		mHeaderDocument = mListHeaderView.findViewById(R.id.header_document);
		mHeaderLetter = mListHeaderView.findViewById(R.id.header_letter);
		mHeaderMeetingRoom = mListHeaderView
				.findViewById(R.id.header_meeting_room);
		mHeaderNotice = mListHeaderView.findViewById(R.id.header_notice);

		// The header is added before setAdapter runs in initData, because older platform versions
		// require that order. The header also shifts every row position by one, which the item
		// click listener allows for.
		mListView.addHeaderView(mListHeaderView);

		mListView.addFooterView(mLoadingFooter.getView());
		
		// Needs mActivity, so initVariable must run first.
		mActivity.mActionBarTitle.setText(GlobalVar.UserInfo.member_name);
	}

	/**
	 * 加载数据
	 */
	public void initData() {
		mAdapter = new HomePageAdapter(listdatas, getActivity());
		mListView.setAdapter(mAdapter);

		((ViewGroup) mListView.getParent().getParent()).addView(mLoadingView);
		mListView.setEmptyView(mLoadingView);
		// The footer starts at TheEnd so that onScroll cannot start a second request before the
		// first page arrives. The first callback then sets the real state.
		mLoadingFooter.setState(State.TheEnd, 0);

		getnewsListData(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initListener() {
		mHeaderContact.setOnClickListener(mClickListener);
		mHeaderDocument.setOnClickListener(mClickListener);
		mHeaderLetter.setOnClickListener(mClickListener);
		mHeaderMeetingRoom.setOnClickListener(mClickListener);
		mHeaderNotice.setOnClickListener(mClickListener);
		mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// After a one second delay, the footer is set to Idle and offset 0 is
						// requested. The callback then clears listdatas before adding the fresh
						// page.
						mRefreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mLoadingFooter.setState(State.Idle);
								loadNextPage(0);
							}
						}, 1000);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header. With 10 rows, positions 1 to 10 map to indexes 0 to 9,
				// and position 11 is the footer.
				if (position < 1 || position > listdatas.size()) return; // header, footer or no-data row
				Newsbean bean = listdatas.get(position - 1);

				Intent intent = null;
				try {
					// If enterToDetial throws, intent stays null. startActivity then throws a
					// NullPointerException, which is caught below and shown as a toast.
					intent = AppMessageID2Str.enterToDetial(getActivity(),
							bean.getApp_id(), bean.getType_id(),
							bean.getContent());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// An unread row (status 0) is marked read on screen at once, before the server
				// call, and the local change stays even if that call fails.
				if (bean.getStatus() == 0) {
					bean.setStatus(1);//已读
					mAdapter.notifyDataSetChanged();
					setMessageReaded(bean.getMessage_id(), position - 1);
				}

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException | NullPointerException e) {
					Toast.makeText(getActivity(),
							R.string.toast_main_prompt_3, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A load starts only when the last item is visible, there are real rows beyond the
				// header and footer, and the footer is Idle. For example, 10 rows plus a header
				// and footer make 12 items; if items 5 to 11 are visible, 5 + 7 >= 12, so
				// loadNextPage(10) runs.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount()
						&& mAdapter.getCount() > 0
						&& mLoadingFooter.getState() == State.Idle) {
					loadNextPage(listdatas.size());
				}

			}
		});
	}

	private void loadNextPage(int offset) {
		// Setting Loading before the request makes the Idle check in onScroll fail, so repeated
		// scroll events do not send duplicate requests.
		mLoadingFooter.setState(State.Loading);
		getnewsListData(offset);
	}

	private void getnewsListData(final int offset) {
		Log.i(tag, "getNewsListData offset=" + offset);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("app_id", "");
		// The offset counts rows already loaded, and per_page matches the 10 used below to detect
		// the last page.
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MESSAGE_MESSAGE_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(final String url, String object_str,
							AjaxStatus status) {
						// Stops the pull indicator on every response, including those for
						// scroll-triggered pages.
						mRefreshView.setRefreshing(false);
						Log.i(tag, "getNews result ");

						// A null response ends paging and puts the adapter in its no-data state.
						if (object_str == null) {
							mLoadingFooter.setState(State.TheEnd, 500);
							mAdapter.setNoData(true);
							mAdapter.notifyDataSetChanged();
						} else {
							// Removes the byte order mark character, which would otherwise make
							// JSONObject parsing fail.
							object_str = object_str.replace("\ufeff", "");
							JSONObject object;
							try {
								object = new JSONObject(object_str);
								// Any nonzero code is passed as a string to ShowServiceMessage,
								// and paging ends with no data.
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
									mAdapter.setNoData(true);
									mAdapter.notifyDataSetChanged();

									mLoadingFooter.setState(State.TheEnd, 0);
									Log.i(tag, "getInt code != 0");
								} else {
									// Only an empty first page means no data at all. An empty
									// later page goes to the else branch, where it is treated as a
									// short page.
									if (object.getInt("code") == 0
											&& offset == 0
											&& object.getJSONArray("data")
													.length() == 0) {
										// 服务器返回的的是空
										Log.i(tag,
												"data == null && code =0 ");
										mLoadingFooter.setState(State.TheEnd, 0);

										mAdapter.setNoData(true);
										mAdapter.notifyDataSetChanged();
									} else {

										// Clearing only at offset 0 makes a refresh replace the
										// list while later pages are appended. The clear happens
										// before parsing, so a parse error can leave the list
										// empty.
										if (offset == 0) {
											listdatas.clear();
										}
										JSONArray jarry = object
												.getJSONArray("data");
										// A page with fewer than 10 rows is the last one. For
										// example, 7 rows gives TheEnd and a toast. Exactly 10
										// rows gives Idle, so when the total is a multiple of 10,
										// one more request returns 0 rows and ends paging.
										if (jarry.length() < 10) {
											mLoadingFooter.setState(
													State.TheEnd, 500);
											Toast.makeText(getActivity(),
													R.string.toast_main_prompt_4,
													Toast.LENGTH_SHORT).show();
										} else {
											mLoadingFooter.setState(
													State.Idle, 500);
										}
										// getInt/getString throw JSONException on a missing key,
										// which ends the loop and paging (see the catch below).
										for (int i = 0; i < jarry.length(); i++) {
											Newsbean bean = new Newsbean();
											JSONObject job = jarry
													.getJSONObject(i);
											bean.setApp_id(job.getInt("app_id"));
											bean.setCompany_id(job
													.getString("company_id"));
											bean.setMember_id(job
													.getString("member_id"));
											bean.setMessage_id(job
													.getString("message_id"));
											bean.setSend_time(job
													.getString("send_time"));
											bean.setStatus(job.getInt("status"));
											bean.setType_id(job
													.getInt("type_id"));
											bean.setContent(job
													.getString("content"));
											listdatas.add(bean);
										}
										
										// Any successful page clears the no-data flag set by an
										// earlier empty or failed response.
										mAdapter.setNoData(false);
										mAdapter.notifyDataSetChanged();
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								// Rows may have been cleared or added, so the list is told. Paging ends,
								// after the Idle that a full page set above.
								mLoadingFooter.setState(State.TheEnd, 500);
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					private void filterData(List<Newsbean> listdatas) {
						// 只保留以下类型的消息，其余全部过滤
						Collection<Newsbean> kept = Collections2.filter(listdatas,
								new Predicate<Newsbean>() {
									@Override
									public boolean apply(Newsbean bean) {
										return bean.getType_id() != 15 && (bean.getType_id() == 17
												|| bean.getType_id() == 18
												|| bean.getType_id() == 26
												|| bean.getType_id() == 83
												|| bean.getType_id() == 85
												|| bean.getType_id() == 87
												|| bean.getType_id() == 88 || bean
												.getType_id() == 89);
									}
								});

						Object[] snapshot = kept.toArray();

						int oldSize = listdatas.size();
						
						listdatas.clear();

						for (Object object : snapshot) {
							Newsbean news = (Newsbean) object;
							listdatas.add(news);
						}
						
						if(listdatas.size() == oldSize){
							mLoadingFooter.setState(State.TheEnd, 0);
						}
						
					};
				});
	}

	/**
	 * 服务器设置message 已读
	 * 
	 * @param message_id
	 */
	private void setMessageReaded(final String message_id, final int position) {
		// Sends the message id of the row that was just marked read in onItemClick, using the same
		// token, source and version as the list request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("message_id", message_id + "");
		// The response only changes nothing on screen, because the row was already updated before
		// this request.
		mAq.ajax(HttpAddress.MESSAGE_DELETE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(final String url, String object_str,
							AjaxStatus status) {
						if (object_str != null) {
							object_str = object_str.replace("\ufeff", "");
							JSONObject object;
							try {
								object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {

									JSONObject data = object
											.getJSONObject("data");
									data.optInt("status");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// This only receives calls because initView called setHasOptionsMenu(true). Other items go
		// to the default handling.
		if (item.getItemId() == R.id.action_userinfo) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PersonInfoAct2.class);
			intent.putExtra("isME", true);
			startActivity(intent);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**********************************************
	 * 监听器
	 *******************************************************************/

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The same listener serves all five header views. Unknown ids return early so that
			// startActivity is never called with a null intent.
			switch (v.getId()) {
			case R.id.header_contact:
				intent = new Intent(getActivity(), ContactsAct.class);
				break;
			case R.id.header_meeting_room:
				intent = new Intent(getActivity(), MeetingRoomActivity.class);
				break;
			case R.id.header_document:
				intent = new Intent(getActivity(), DcumentAct2.class);
				break;
			case R.id.header_notice:
				intent = new Intent(getActivity(), NoticeAct.class);
				break;
			case R.id.header_letter:
				
				intent = new Intent(getActivity(), PersonMessageList.class);
				break;
			
			default:
				return;
			}
			
			startActivity(intent);
		}
	};

}
