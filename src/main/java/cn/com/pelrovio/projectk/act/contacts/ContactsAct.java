/*
 * Loads the company's member list from CONTACTS_SELECT_LIST using the login token and shows each
 * member as a one-line row. Tapping a row opens PersonInfoAct2 for that member. The answer
 * callback fills mIds and mNames in the same loop, so index n in both lists refers to the same
 * member. The click listener relies on that to turn a row position into an id. A null body or
 * unreadable JSON shows the connection-error toast, and a non-zero "code" is passed to
 * ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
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

/** The company's members (CONTACTS_SELECT_LIST data.members); a tap opens that member's profile. */
public class ContactsAct extends BaseActivity {
	/**
	 * Member ids, kept parallel to mNames. Row n of the list belongs to mIds.get(n).
	 */
	private final List<String> mIds = new ArrayList<String>();
	/**
	 * Row texts: the member's name, followed by the department in brackets when the department is
	 * not empty.
	 */
	private final List<String> mNames = new ArrayList<String>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_list);
		super.onCreate(savedInstanceState);
		setTitle(R.string.core_contacts);
		mList = (ListView) findViewById(R.id.core_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built over mNames, which is filled in the same order as mIds, so
				// the same position picks the matching id.
				startActivity(new Intent(getActivity(), PersonInfoAct2.class).putExtra("UserID", mIds.get(position)));
			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		showProgreessDialog(null);
		new AQuery(this).ajax(HttpAddress.CONTACTS_SELECT_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				// The dialog is closed before any check, so every exit path below leaves it
				// dismissed.
				dismissProgressDialog();
				if (str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// A byte-order mark is removed first so that the text handed to JSONObject
					// starts with the object itself.
					JSONObject obj = new JSONObject(str.replace("\ufeff", ""));
					if (obj.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), obj.getString("code"));
						return;
					}
					JSONArray members = obj.getJSONObject("data").optJSONArray("members");
					// A missing "members" array gives an empty list instead of an exception,
					// because the null check is part of the loop condition.
					for (int i = 0; members != null && i < members.length(); i++) {
						JSONObject m = members.getJSONObject(i);
						mIds.add(m.optString("member_id"));
						String dept = m.optString("department_name");
						// For example, name "Ann" in department "Sales" gives "Ann  (Sales)".
						// optString returns "" for a missing department, so only the name is
						// shown.
						mNames.add(m.optString("member_name") + (dept.length() > 0 ? "  (" + dept + ")" : ""));
					}
					mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mNames));
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
