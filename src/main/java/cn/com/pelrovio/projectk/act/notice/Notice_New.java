/*
 * Lets the user compose an announcement and submit it. The title-bar pen button reads the two
 * trimmed inputs and calls publish(), which requires both to be non-empty, posts them with the
 * login token and shows a progress dialog until the reply arrives. Code 0 finishes the activity
 * with RESULT_OK so the caller can react. Any other code goes to ShowServiceMessage, and a reply
 * that cannot be parsed shows a send-failed toast.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.os.Bundle;
import android.view.View;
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

import org.json.JSONObject;

/** Writes a new announcement (ANNOUCE_ADD title, content); returns RESULT_OK once the server accepts it. */
public class Notice_New extends BaseActivity {
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_notice_new);
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_notice_new_title);
		aq = new AQuery(this);
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {
			public void onClick(View v) {
				publish(aq.id(R.id.push_title_edit).getText().toString().trim(),
						aq.id(R.id.push_content_edit).getText().toString().trim());
			}
		});
		// Gives the icon-only right button a text label for accessibility services.
		findViewById(R.id.title_right).setContentDescription(getString(R.string.push_send)); // the pen sends here
	}

	private void publish(String title, String content) {
		// A blank or whitespace-only field stops here with a toast, and no request is sent.
		if (title.length() == 0 || content.length() == 0) {
			Toast.makeText(this, R.string.push_fill_all, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("title", title);
		params.put("content", content);
		// Dismissed first thing in the callback whatever the outcome, so the dialog never outlives
		// the reply.
		showProgreessDialog(null);
		aq.ajax(HttpAddress.ANNOUCE_ADD, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				dismissProgressDialog();
				try {
					JSONObject o = new JSONObject(body.replace("\uFEFF", ""));
					if (o.getInt("code") == 0) {
						setResult(RESULT_OK);
						finish();
					} else {
						// The server's code itself, not a message text, is handed on for display;
						// the activity stays open with the inputs kept.
						ShowServiceMessage.Show(Notice_New.this, o.getString("code"));
					}
				} catch (Exception e) {
					Toast.makeText(Notice_New.this, R.string.push_send_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
