/*
 * Shows micro-chat posts a page at a time: load sends the number of posts already held as offset,
 * appends the returned page to datas, advances offset by the page length and refreshes the
 * adapter. Subclasses change only the title and the extra request parameters through getTitleText
 * and addParams, as the topic list does. Every author seen is recorded in the static USER_IDS map.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** The micro-chat feed; the footer button loads the next page. */
public class Micro_chatAct extends BaseActivity {
	/** Member name -> member id of every author seen, for the @name links of RichtextParse. */
	public static Map<String, String> USER_IDS = new HashMap<String, String>();

	AQuery aq;
	final List<Micro_Chat_bean> datas = new ArrayList<Micro_Chat_bean>();
	Micro_Chat_Adapter adapter;
	/**
	 * Counts the posts received so far; it only grows on a successful reply, so after a failed
	 * request the next tap asks for the same place again.
	 */
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.misc_micro_chat);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setTitle(getTitleText());
		ListView list = (ListView) findViewById(R.id.misc_list);
		Button more = new Button(this);
		more.setText(R.string.misc_load_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		list.addFooterView(more);
		adapter = new Micro_Chat_Adapter(this, datas);
		list.setAdapter(adapter);
		load();
	}

	String getTitleText() {
		return getString(R.string.misc_micro_chat);
	}

	/** Extra request parameters of this list (a topic list adds its topic). */
	void addParams(Map<String, Object> params) {
	}

	/**
	 * Walks from a post through getParent to each post it reposts, so authors of quoted originals
	 * are recorded too; a later author with the same name replaces the earlier id, and nothing
	 * here removes entries.
	 */
	static void remember(Micro_Chat_bean b) {
		for (; b != null; b = b.getParent())
			if (b.getMember_name() != null && b.getMember_id() != null)
				USER_IDS.put(b.getMember_name(), b.getMember_id());
	}

	private void load() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("offset", offset);
		params.put("source", "3");
		// Runs after the common keys, so a subclass can also replace token, offset or source.
		addParams(params);
		aq.ajax(HttpAddress.MICRO_CHAT_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				if (body == null) {
					Toast.makeText(Micro_chatAct.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject o = new JSONObject(body.trim());
					if (o.getInt("code") != 0) {
						ShowServiceMessage.Show(Micro_chatAct.this, o.getInt("code") + "");
						return;
					}
					Micro_Chat_bean[] page = new Gson().fromJson(o.getJSONArray("data").toString(), Micro_Chat_bean[].class);
					// An empty page means the end of the feed; offset stays the same, so another
					// tap asks again from there.
					if (page.length == 0)
						Toast.makeText(Micro_chatAct.this, R.string.no_more_data_to_, Toast.LENGTH_SHORT).show();
					for (Micro_Chat_bean b : page) {
						remember(b);
						datas.add(b);
					}
					offset += page.length;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
