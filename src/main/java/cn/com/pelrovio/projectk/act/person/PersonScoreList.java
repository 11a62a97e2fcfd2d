/*
 * Lists the user's score history, with the current total in the title. The reply's data array is
 * flattened into two-line rows for a SimpleAdapter. An empty marker view is shown when no rows
 * result, which also happens when the request or parsing fails before any row is read.
 */
package cn.com.pelrovio.projectk.act.person;

import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's score records (SCORE_LIST data[]: title, score, add_date). */
public class PersonScoreList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_list);
		super.onCreate(savedInstanceState);
		// The total comes from the cached user info, not from this request, so it shows whatever
		// was last stored there.
		setTitle(getString(R.string.push_score_title) + " " + GlobalVar.UserInfo.score);
		final AQuery aq = new AQuery(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		aq.ajax(HttpAddress.SCORE_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				// Built outside the try, so a parse failure still installs an adapter. Rows parsed
				// before the error are kept.
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				try {
					JSONArray data = new JSONObject(body.replace("\uFEFF", "")).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						int score = o.optInt("score");
						// Positive scores get an explicit plus sign, while zero and negative
						// scores print as they are. For example, a title "Sign-in" with score 5
						// shows "Sign-in  +5", and -3 shows "-3".
						row.put("a", o.optString("title") + "  " + (score > 0 ? "+" : "") + score);
						row.put("b", o.optString("add_date"));
						rows.add(row);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				aq.id(R.id.push_listview).adapter(new SimpleAdapter(PersonScoreList.this, rows, android.R.layout.simple_list_item_2,
						new String[] { "a", "b" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				// The empty marker is visible only when there is nothing to list.
				aq.id(R.id.push_empty).visibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
