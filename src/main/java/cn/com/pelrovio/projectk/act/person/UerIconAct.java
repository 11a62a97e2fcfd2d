/*
 * Shows a grid of preset images fetched from the server and lets the user pick one. The BgType
 * extra decides which list is requested and which field of the shared user info receives the
 * chosen URL. The grid adapter is backed by urls, which the request callback fills before
 * notifying the adapter. Picking a cell stores the URL and finishes with RESULT_OK; nothing is
 * uploaded here.
 */
package cn.com.pelrovio.projectk.act.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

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

/**
 * Picks a preset online image (ICON_LIST data[] of URLs) as avatar (extra BgType 0) or background
 * (BgType 1): writes it to GlobalVar.UserInfo.avatar / backgroud and returns RESULT_OK; the caller uploads it.
 */
public class UerIconAct extends BaseActivity {
	/**
	 * Backing list of the adapter. Only the request callback adds to it, and item clicks read it
	 * by position.
	 */
	private final List<String> urls = new ArrayList<String>();
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_icon_grid);
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_icon_title);
		// 0, which is also the default when the extra is absent, selects the avatar; any other
		// value selects the background.
		final int type = getIntent().getIntExtra("BgType", 0);
		aq = new AQuery(this);
		// The layout resource id is 0 because getView builds each ImageView itself and never
		// inflates one.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, urls) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// AQuery loads the URL with memory and file caching and falls back to the default
				// avatar drawable.
				aq.id(iv).image(getItem(position), true, true, 0, R.drawable.user_default_avator);
				return iv;
			}
		};
		aq.id(R.id.push_grid).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 0) {
					GlobalVar.UserInfo.avatar = urls.get(position);
				} else {
					GlobalVar.UserInfo.backgroud = urls.get(position);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "2");
		// The same BgType value is sent to the server as type, so the list matches the field being
		// set.
		params.put("type", type);
		aq.ajax(HttpAddress.ICON_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				try {
					JSONArray data = new JSONObject(body.replace("\uFEFF", "")).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						String u = data.getString(i);
						// Entries that already start with "http" are kept unchanged; any other
						// entry is treated as a path and prefixed with GL_ADDRESS.
						urls.add(u.startsWith("http") ? u : HttpAddress.GL_ADDRESS + u);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the grid shows whatever URLs were added before
				// the error.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
