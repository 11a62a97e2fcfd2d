/*
 * Lets the user pick a meeting location and returns it to the calling activity through setResult,
 * either as a room from a server list or as typed text. The room list is held in jsonArrays, which
 * is filled first from a SharedPreferences cache and then replaced by a network fetch that also
 * rewrites the cache. The list adapter and the item click both read that same field. A picked room
 * returns its meeting_room_id and "room_name-room_address", while typed text returns id 0 with the
 * text as the address.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeettingAddressListAct extends BaseActivity {
	AQuery mAq;
	ListView listV;
	JSONArray jsonArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew_type);
		super.onCreate(savedInstanceState);
		setTitle(R.string.meeting_address);
		mAq = new AQuery(getActivity());
		listV = (ListView) findViewById(R.id.lstv_list);
		// The list cached by the last successful fetch is shown at once, and getListDatas then
		// refreshes it.
		SharedPreferences SHPF = getSharedPreferences("meettingPramsCake", Context.MODE_PRIVATE);
		// If the cached string is not valid JSON, the list stays empty until the fetch succeeds.
		if (SHPF.getString("addressKey", null) != null) {
			try {
				jsonArrays = new JSONArray(SHPF.getString("addressKey", null));
				listV.setAdapter(new RoomListAdapter());

			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		// The click reads jsonArrays when it fires; the field and the adapter are replaced
		// together, so positions always refer to the array on screen.
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					// A room without an id yields 0, the same value the typed-text path sends.
					intent.putExtra("meeting_room_id", jsonArrays
							.getJSONObject(position).optInt("meeting_room_id", 0));
					// optString gives "" for a missing key, so room_name "A" with room_address
					// "3F" gives "A-3F", and a missing address gives "A-".
					intent.putExtra(
							"meeting_address",
							new StringBuilder().append(
									jsonArrays.getJSONObject(position)
											.optString("room_name")).append("-")
									.append(
											jsonArrays.getJSONObject(position)
													.optString("room_address"))
									.toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});
		mAq.id(R.id.bt_ensure).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 会议地址
				String roomStr = mAq.id(R.id.edt_roomaddress).getText()
						.toString();
				Intent intent = new Intent();
				// Id 0 marks an address entered by hand rather than a listed room.
				intent.putExtra("meeting_room_id", 0);
				intent.putExtra("meeting_address", roomStr);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		getListDatas();
	}

	// 获取会议室列表
	private void getListDatas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");

		mAq.ajax(HttpAddress.MEETING_ROOM_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String str,
							AjaxStatus status) {

						Log.i("=---MEETING_ROOM_LIST----", String.valueOf(str));
						// A null body means the request gave nothing back; a toast is shown and
						// both the cache and the current list are left alone.
						if (str == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {

							// Removes the Unicode byte order mark, which JSONObject would not
							// accept before the opening brace.
							String s = str.replace("\ufeff", "");
							try {
								JSONObject jobjet = new JSONObject(s);

								// Code 0 means success; any other code is passed to
								// ShowServiceMessage. A missing "code" or "data" throws
								// JSONException, which is only logged.
								if (jobjet.getInt("code") == 0) {
									jsonArrays = jobjet.getJSONArray("data");

									SharedPreferences SHPF = getSharedPreferences(
											"meettingPramsCake",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = SHPF
											.edit();
									editor.putString("addressKey",
											jsonArrays.toString());
									editor.commit();
									// A new adapter is set instead of calling
									// notifyDataSetChanged, because jsonArrays now points to a
									// different array.
									listV.setAdapter(new RoomListAdapter());
								} else {
									ShowServiceMessage.Show(getActivity(),
											jobjet.getString("code"));
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

					}

				});

	}

	/**
	 * Reads the outer jsonArrays on every call, so it is only ever set once that field is
	 * non-null.
	 */
	class RoomListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonArrays.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return jsonArrays.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The TextView is styled once when it is created; a recycled one only gets new text.
			if (convertView == null) {
				TextView txtV = new TextView(getActivity());
				txtV.setTextColor(getResources().getColor(R.color.black));
				txtV.setTextSize(14);
				txtV.setPadding(10, 20, 20, 10);
				txtV.setGravity(Gravity.CENTER_VERTICAL);
				convertView = txtV;
			}
			((TextView) convertView).setText(getItem(position).optString(
					"room_name"));
			return convertView;
		}

	}
}
