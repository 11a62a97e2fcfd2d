/*
 * Runs a private message thread with one member. load() fetches the whole thread and replaces
 * rows. The inline adapter renders each message as a TextView, aligned right for the current
 * user's messages and left for the other member's. send() posts the typed text and, on success,
 * clears the input and reloads. A broadcast receiver, registered for the activity's lifetime,
 * reloads when a push arrives from the same member. The activity registers with ActivityManager on
 * create and removes itself, together with the receiver, on destroy.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PmPushReceiver;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Private-message conversation with one member (extras Member_id, menber_name, phone, optional
 * relation_id and sender_avatar). Loads PM_LIST, sends with PM_SEND and reloads when a PM push
 * from that member arrives while it is open.
 */
public class PersonMessageAct extends BaseActivity {
	private AQuery aq;
	private String memberId;
	private String relationId;
	/**
	 * Replaced wholesale by each successful load rather than appended to. The adapter reads this
	 * field on every call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<Msg> rows = new ArrayList<Msg>();
	private PmPushReceiver receiver;
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() { return rows.size(); }
		public Object getItem(int position) { return rows.get(position); }
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view. Every row this adapter creates is a plain TextView, so the
			// cast holds.
			TextView tv = convertView == null ? new TextView(PersonMessageAct.this) : (TextView) convertView;
			Msg m = rows.get(position);
			// A message counts as the user's own when its sender id, as text, equals the logged-in
			// member id. When sender info is missing, the message goes on the left.
			boolean mine = m.getSender_member_id_info() != null
					&& String.valueOf(m.getSender_member_id_info().getMember_id()).equals(GlobalVar.UserInfo.member_id);
			tv.setPadding(20, 12, 20, 12);
			tv.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			// The send date, when present, goes on its own line above the content.
			tv.setText((m.getLast_send_date() == null ? "" : m.getLast_send_date() + "\n") + m.getContent());
			return tv;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_chat);
		super.onCreate(savedInstanceState);
		ActivityManager.getInstant().saveActivity(this);
		aq = new AQuery(this);
		memberId = getIntent().getStringExtra("Member_id");
		// Optional; only load() adds it to the request.
		relationId = getIntent().getStringExtra("relation_id");
		setTitle(getIntent().getStringExtra("menber_name"));
		aq.id(R.id.push_listview).adapter(adapter);
		aq.id(R.id.push_send).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				send(aq.id(R.id.push_input).getText().toString().trim());
			}
		});
		receiver = new PmPushReceiver();
		receiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {
			public void onReceiveCallBack(PmNotification n) {
				// Pushes from any other member are ignored. The numeric sender id is compared as
				// text because the Member_id extra is a String.
				if (n != null && String.valueOf(n.getFrom_member_id()).equals(memberId)) {
					load();
				}
			}
		});
		// The matching unregisterReceiver is in onDestroy, so this registration lasts exactly as
		// long as the activity.
		registerReceiver(receiver, new IntentFilter("cn.com.pelrovio.projectk.service.PmPushReceiver"));
		load();
	}

	/**
	 * Base parameters shared by both requests: the token, the source and the other member's id.
	 */
	private Map<String, Object> params() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("member_id", memberId);
		return params;
	}

	private void load() {
		Map<String, Object> params = params();
		if (relationId != null) {
			params.put("relation_id", relationId);
		}
		aq.ajax(HttpAddress.PM_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				try {
					JSONObject o = new JSONObject(body.replace("\uFEFF", ""));
					if (o.getInt("code") == 0) {
						// A non-zero code skips this step and leaves the previous rows on screen.
						rows = new Gson().fromJson(o.getString("data"), new TypeToken<List<Msg>>() {}.getType());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(PersonMessageAct.this, R.string.load_error_txt, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void send(String content) {
		// Empty or whitespace-only text sends nothing and shows no message.
		if (content.length() == 0) {
			return;
		}
		Map<String, Object> params = params();
		params.put("content", content);
		aq.ajax(HttpAddress.PM_SEND, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				try {
					// Only code 0 clears the input and reloads. Any other code or a parse error
					// falls through to the failure toast, and the typed text stays in place.
					if (new JSONObject(body.replace("\uFEFF", "")).getInt("code") == 0) {
						aq.id(R.id.push_input).text("");
						load();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(PersonMessageAct.this, R.string.push_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate.
		unregisterReceiver(receiver);
		ActivityManager.getInstant().removeActivity(this);
		super.onDestroy();
	}
}
