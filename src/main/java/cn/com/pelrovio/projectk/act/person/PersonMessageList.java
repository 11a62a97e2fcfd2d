/*
 * Shows the current member's message conversations in a pull-to-refresh list, loaded ten at a time
 * from HttpAddress.MINE. initwight wires the list, and its final setRefreshing call starts the
 * first load through the pull-down handler. getData merges each response into listDatas, and
 * PersonMessage_Adapter draws the rows from that list, so the adapter must be handed the list
 * again whenever a fresh load replaces it. Tapping a row, or picking a member from the menu's
 * member selector, opens PersonMessageAct for the other party. deleteAll removes a conversation on
 * the server and reports back through handler_delete.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName:PersonMessageList.java
 */
public class PersonMessageList extends BaseActivity
{
	AQuery aq;
	/**
	 * Request code used when opening ActMemberSelect; onActivityResult reacts to no other code.
	 */
	private final int writeMessage = 100;
	PullToRefreshListView list_view;
	PersonMessage_Adapter adapter;
	/**
	 * Null until the first successful load; a fresh load replaces the whole list, while paging
	 * appends to it or inserts at its head.
	 */
	List<Msg>listDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message_list);
		initwight();
	}
	public void onclick(View v)
	{
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.person_message_list_menu, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
        case writeMessage:
        	if(resultCode == Activity.RESULT_OK)
        	{
        		// The set's initial value is overwritten at once by the "selectMembers" extra
        		// returned from ActMemberSelect.
        		HashSet<SortModel>memberData = new HashSet<SortModel>();
        		Bundle b = data.getExtras();
        		memberData = (HashSet<SortModel>)b.getSerializable("selectMembers");
        		Iterator<SortModel>iter = memberData.iterator();
        		SortModel bean_add = null;
        		// Only the last member the iterator yields is kept, so one chat is opened even
        		// when several members were picked.
        		while(iter.hasNext())
        		{
        			bean_add = iter.next();
        		}
        		Intent intent = new Intent(PersonMessageList.this, PersonMessageAct.class);
        		intent.putExtra("menber_name", bean_add.getMember_name());
        		intent.putExtra("Member_id", bean_add.getMember_id()+"");
        		// A chat started from the selector gets an empty phone and no relation_id, unlike
        		// one opened from an existing row.
        		intent.putExtra("phone", "");
        		if(bean_add.getAvatar() != null)
        		{
        			intent.putExtra("sender_avatar", bean_add.getAvatar());
        		}
        		startActivity(intent);
        	}
        	break;
        }
	
	}
	public void initwight()
	{
		aq = new AQuery(this);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		TextView centerTitle = (TextView)findViewById(R.id.main_actionbar_title);
		centerTitle.setText("私信列表");
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// The home button this icon shows is handled by onOptionsItemSelected, which finishes the
		// activity.
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		list_view = (PullToRefreshListView)findViewById(R.id.listview);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(PersonMessageList.this,PersonMessageAct.class);
				// PullToRefreshListView counts its refresh header as row 0, so list position 1 is
				// listDatas index 0.
				Msg msg = listDatas.get(position - 1);
				intent.putExtra("relation_id", msg.getRelation_id());
				// The other party is whichever side is not the current member: when the user
				// received the message the chat opens with the sender, otherwise with the
				// receiver.
				if(msg.getReceiver_member_id_info().getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id))
				{
					intent.putExtra("phone",msg.getSender_member_id_info().getMobile());
					intent.putExtra("menber_name", msg.getSender_member_id_info().getMember_name());
					intent.putExtra("Member_id",msg.getSender_member_id_info().getMember_id()+"");
					if(msg.getSender_member_id_info().getAvatar() != null)
					{
						intent.putExtra("sender_avatar", msg.getSender_member_id_info().getAvatar());
					}
				}
				else
				{
					intent.putExtra("phone", msg.getReceiver_member_id_info().getMobile());
					intent.putExtra("menber_name", msg.getReceiver_member_id_info().getMember_name());
					intent.putExtra("Member_id",msg.getReceiver_member_id_info().getMember_id()+"");
					if(msg.getReceiver_member_id_info().getAvatar() != null)
					{
						intent.putExtra("sender_avatar", msg.getReceiver_member_id_info().getAvatar());
					}
				}
				startActivity(intent);
				// Clears the unread count locally once the chat is opened; the adapter hides the
				// badge when the count is "0".
				listDatas.get(position - 1).setUnread_total_num("0");
				adapter.notifyDataSetChanged();
			}
		});
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示上次刷新的状态
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				// With both times empty, getData replaces listDatas with the newest page, so a
				// pull-down reloads from scratch.
				getData("", "");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				if (listDatas != null
						&& listDatas.size() > 0) {
					// The oldest shown entry's last_send_time goes out as min_time, which makes
					// getData append the next, older page.
					getData("", listDatas.get(listDatas.size() - 1).getLast_send_time()+"");
				} else {
					// Nothing to page from: the pull ends at once.
					list_view.onRefreshComplete();
				}
			}
		});
		// Starting with no adapter means getData builds one on the first successful response.
		list_view.setAdapter(null);
		// 加载网络数据时的背景显示
		list_view.setRefreshing();
	}


	/**
	 * Runs the outcome of deleteAll as toasts: what 1 means success and 4 means the request got no
	 * response.
	 */
	Handler handler_delete = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 删除成功
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.toast_person_prompt_3, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(),
						R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(),
						R.string.toast_person_prompt_2, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Deletes the conversation identified by relation_id; any non-null response body is treated as
	 * success, without reading its code.
	 */
	public void deleteAll(Msg msg) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("relation_id", msg.getRelation_id());
		aq.ajax(
				HttpAddress.DELETE_ALL,
				params,
				String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str == null) {
							handler_delete
							.sendEmptyMessage(4);
						} else {
							// 其他情况删除成功
							handler_delete
							.sendEmptyMessage(1);
						}

					}
				});
	}

	/**
	 * Asks for up to 10 entries. Which bound is non-empty picks the merge: both empty replaces the
	 * list, only min_time appends, and only max_time prepends.
	 */
	public void getData(final String max_time, final String min_time) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("need_field", "");
		params.put("max_time",max_time);
		params.put("min_time", min_time);
		params.put("n", "10");
		aq.ajax(HttpAddress.MINE, params, String.class,
				new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str,
					AjaxStatus status) {

				// The refresh animation is stopped first, so it ends whether the load fails or
				// succeeds.
				list_view.onRefreshComplete();
				if (object_str == null) {
					list_view.setFailureLoadBg(
							R.drawable.pub_fauseload_icon,
							getString(R.string.load_error_txt));
					// After a failed load only pull-down stays enabled, so the user can retry but
					// cannot page.
					list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {

					try {
						JSONObject object = null;
						try{
							object = new JSONObject(object_str);
						}catch (JSONException e) {
							// When the body fails to parse it is tried once more without its first
							// character; a second failure reaches the outer catch and is only
							// logged.
							object = new JSONObject(object_str.substring(1));
						}
						final int code = object.getInt("code");
						if (code == 0) {
							Gson gson = new Gson();
//							第一次进入
							if(max_time.equals("")&&min_time.equals(""))
							{
								listDatas = gson.fromJson(object.getString("data"),
										new TypeToken<List<Msg>>() {
								}.getType());
							}
//							上拉加载更多
							else if(max_time.equals("")&&!min_time.equals(""))
							{
								// Paging responses are dropped when no first load has filled
								// listDatas.
								if(listDatas!=null)
								{
									List<Msg>moredata = gson.fromJson(object.getString("data"),
											new TypeToken<List<Msg>>() {
									}.getType());

									for(Msg bean:moredata)
									{
										listDatas.add(bean);
									}
								}
							}
//							新数据插入列表头部
							else if(!max_time.equals("")&&min_time.equals(""))
							{
								if(listDatas!=null)
								{
									List<Msg>moredata = gson.fromJson(object.getString("data"),
											new TypeToken<List<Msg>>() {
									}.getType());
									// Inserting at index 0 while walking backwards keeps the
									// server's order: a page [A, B] in front of [C] gives [A, B,
									// C].
									for (int i = moredata.size() -1; i > -1; i--)
									{
										listDatas.add(0, moredata.get(i));
									}
								}
							}
							// A fresh load puts a new list object in listDatas, so an existing
							// adapter must be given the current reference before it is notified.
							if (adapter == null) {
								adapter = new PersonMessage_Adapter(listDatas, PersonMessageList.this);
								list_view.setAdapter(adapter);
								//无数据图片
								if(listDatas == null || listDatas.size() == 0)
								{
									list_view.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
									list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								adapter.listDatas = listDatas;
								adapter.notifyDataSetChanged();
							}
							if (listDatas != null && listDatas.size() > 0) {
								// Pull-up paging is turned on only when there are rows, because
								// onPullUpToRefresh pages from the last row's time.
								list_view.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}else
						{
							// For a non-zero code, the code string goes to ShowServiceMessage and
							// the no-data view is shown.
							ShowServiceMessage.Show(getActivity(),
									object.getString("code"));
							//							设置nodata可见
							aq.id(R.id.nodata_wrapper).getView()
							.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	/**
	 * count is the listDatas index of the row to delete. Choosing the single offered item removes
	 * the row and refreshes the list before deleteAll is sent, and the row is not restored
	 * afterwards.
	 */
	private void setDialog(final int count,final Msg privateletter)
	{
		CharSequence[] arrayStrs ={getString(R.string.delete)};
		AlertDialog dlg = new AlertDialog.Builder(PersonMessageList.this)
		.setTitle(R.string.edit)
		.setItems(arrayStrs,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item)
				{
				case 0:
					dialog.dismiss();

					listDatas.remove(count);
					adapter.notifyDataSetChanged();
					deleteAll(privateletter);
					break;
				case 1:
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		})
		.create();

		dlg.show();
	}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	        // Every menu item reports as handled, including ones matched by neither branch.
	        if (item.getItemId() == android.R.id.home)
	        {
	            finish();
	        }
	        else if(item.getItemId() == R.id.action_chat)
	        {
	          Intent intent = new Intent();
	          intent.setClass(PersonMessageList.this, ActMemberSelect.class);
	          startActivityForResult(intent,writeMessage);
	        }
	        return true;
	    }
}
