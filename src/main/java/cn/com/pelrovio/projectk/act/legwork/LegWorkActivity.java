/*
 * Loads one page of the user's legwork messages and shows, as plain text rows, those of a single
 * message type chosen by the "action" extra. The screen is built with a progress dialog up, one
 * MESSAGE_MESSAGE_LIST request is sent, and its callback fills the list once the answer arrives. A
 * failed request shows a toast, and an error code from the server shows the server's message.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Legwork (field work, app 18) messages: the field messages (type 45) and dispatched orders
 * (type 46) sent to the user, newest first. Extra "action" (45/46) picks which.
 */
public class LegWorkActivity extends BaseActivity {
	public static final int APP_ID = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_list);
		super.onCreate(savedInstanceState);
		// When the extra is missing the value is 45; the title changes only for 46, but the rows
		// below are filtered on this exact value.
		final int action = getIntent().getIntExtra("action", 45);
		setTitle(action == 46 ? R.string.core_legwork_order : R.string.core_legwork_message);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("version", "21");
		params.put("app_id", APP_ID);
		// Only the first 50 rows are asked for, and filtering happens after they arrive, so with
		// 12 type-46 rows among those 50 the order view lists 12.
		params.put("offset", 0);
		params.put("per_page", 50);
		showProgreessDialog(null);
		new AQuery(this).ajax(HttpAddress.MESSAGE_MESSAGE_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				dismissProgressDialog();
				if (str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// A leading U+FEFF byte-order mark is removed because JSONObject cannot parse
					// text that starts with it.
					JSONObject obj = new JSONObject(str.replace("\ufeff", ""));
					// getInt throws when "code" is absent, and the catch below then shows the
					// connection-error toast.
					if (obj.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), obj.getString("code"));
						return;
					}
					List<String> rows = new ArrayList<String>();
					JSONArray data = obj.optJSONArray("data");
					// A missing "data" array skips the loop and leaves rows empty.
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject m = data.getJSONObject(i);
						if (m.optInt("type_id") == action) {
							// Each row is the message text built by AppMessageID2Str, with
							// send_time on a second line; optString gives "" for a missing key.
							rows.add(AppMessageID2Str.getMessage(APP_ID, action, m.optString("content")) + "\n" + m.optString("send_time"));
						}
					}
					// With no matching rows, a single "no data" row is shown so the list is never
					// blank.
					if (rows.isEmpty()) {
						rows.add(getString(R.string.core_no_data));
					}
					((ListView) findViewById(R.id.core_list)).setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
				} catch (Exception e) {
					// Any parse or cast failure is reported as a connection error.
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
