/*
 * Loads one post with its comments from MICRO_CHAT_DETAIL and draws them in misc_detail_lay, and
 * sends new comments to MICRO_CHAT_COMMENT. Both requests share the parameters built by params and
 * the reply check in ok; after a comment is accepted, load runs again so the list shows it. The
 * post row is drawn by the feed's Micro_Chat_Adapter, so it looks as it does in the feed.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post and its comments. Extra "microChatBean" may carry only ichat_id (push messages), so
 * the post is always loaded from the server; "isEntercomment" puts the cursor in the comment box.
 */
public class Micro_chat_detail extends BaseActivity {
	AQuery aq;
	private int ichatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.misc_micro_chat_detail);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setTitle(R.string.misc_micro_chat_detail);
		Micro_Chat_bean bean = (Micro_Chat_bean) getIntent().getSerializableExtra("microChatBean");
		// Without the extra the id is 0, and the request is still sent with it.
		ichatId = bean == null ? 0 : bean.getIchat_id();
		if (getIntent().getBooleanExtra("isEntercomment", false))
			aq.id(R.id.misc_comment_edit).getView().requestFocus();
		aq.id(R.id.misc_comment_send).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		load();
	}

	/**
	 * Built anew for each request, so the content that comment adds never reaches a later load.
	 */
	private Map<String, Object> params() {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", Login_util.getInstance().getToken(this));
		p.put("source", "3");
		p.put("ichat_id", ichatId);
		return p;
	}

	/** Returns the parsed body when its code is 0; otherwise tells the user and returns null. */
	JSONObject ok(String body) {
		if (body == null) {
			Toast.makeText(this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
			return null;
		}
		// A parse error or a missing code is logged and gives null like a non-zero code, but shows
		// nothing to the user.
		try {
			JSONObject o = new JSONObject(body.trim());
			if (o.getInt("code") == 0)
				return o;
			ShowServiceMessage.Show(this, o.getInt("code") + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	void load() {
		aq.ajax(HttpAddress.MICRO_CHAT_DETAIL, params(), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				JSONObject o = ok(body);
				if (o == null)
					return;
				JSONObject data = o.optJSONObject("data");
				if (data == null)
					return;
				Micro_Chat_bean post = new Gson().fromJson(data.toString(), Micro_Chat_bean.class);
				// Recording the author here gives the @name links an id even for a post opened
				// only from a push.
				Micro_chatAct.remember(post);
				List<Micro_Chat_bean> one = new ArrayList<Micro_Chat_bean>();
				one.add(post);
				LinearLayout lay = (LinearLayout) findViewById(R.id.misc_detail_lay);
				// Clearing first keeps a reload after a comment from listing the post and comments
				// twice.
				lay.removeAllViews();
				// A one-item adapter is made just to produce the post's row view; position 0 is
				// that post.
				lay.addView(new Micro_Chat_Adapter(Micro_chat_detail.this, one).getView(0, null, lay));
				JSONArray comments = data.optJSONArray("comments");
				for (int i = 0; comments != null && i < comments.length(); i++) {
					JSONObject c = comments.optJSONObject(i);
					TextView tv = new TextView(Micro_chat_detail.this);
					tv.setPadding(20, 12, 20, 12);
					// Each comment reads "name：content" on one line and its create_date on the
					// next.
					tv.setText(c.optString("member_name") + "：" + c.optString("content") + "\n" + c.optString("create_date"));
					lay.addView(tv);
				}
			}
		});
	}

	private void comment() {
		final EditText edit = (EditText) findViewById(R.id.misc_comment_edit);
		String text = edit.getText().toString().trim();
		// Blank or whitespace-only text is dropped without a request.
		if (text.length() == 0)
			return;
		Map<String, Object> p = params();
		p.put("content", text);
		aq.ajax(HttpAddress.MICRO_CHAT_COMMENT, p, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				// On a failed reply the typed text stays in the box so it can be sent again.
				if (ok(body) != null) {
					edit.setText("");
					load();
				}
			}
		});
	}
}
