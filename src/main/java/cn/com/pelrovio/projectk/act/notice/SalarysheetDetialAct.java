/*
 * Fetches one salary sheet by its id and shows its title, its date and a body built from the item
 * list, one "name：value" line per item. It reuses the notice detail layout and keeps no state
 * outside the request callback.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.os.Bundle;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One salary sheet (extra wage_id, int from push or String from the message feed), loaded from WAGE_DETAIL. */
public class SalarysheetDetialAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_detail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_salary_title);
		final AQuery aq = new AQuery(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		// get() plus String.valueOf accepts the id whether it was put as an int or a String, so 42
		// and "42" both send "42". An absent key sends "null".
		params.put("wage_id", String.valueOf(getIntent().getExtras().get("wage_id")));
		aq.ajax(HttpAddress.WAGE_DETAIL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				try {
					// The code field is not checked. A reply without a data object throws and
					// shows the load error text instead.
					JSONObject data = new JSONObject(body.replace("\uFEFF", "")).getJSONObject("data");
					aq.id(R.id.push_title).text(data.optString("title"));
					aq.id(R.id.push_info).text(data.optString("add_date"));
					StringBuilder sb = new StringBuilder();
					JSONArray items = data.optJSONArray("items");
					// A missing items array leaves the body empty. Each item becomes one line
					// joined with a full-width colon, and a missing name or value prints as empty.
					for (int i = 0; items != null && i < items.length(); i++) {
						sb.append(items.getJSONObject(i).optString("name")).append("：")
								.append(items.getJSONObject(i).optString("value")).append('\n');
					}
					aq.id(R.id.push_body).text(sb.toString());
				} catch (Exception e) {
					aq.id(R.id.push_body).text(R.string.load_error_txt);
				}
			}
		});
	}
}
