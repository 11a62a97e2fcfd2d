/*
 * Shows one announcement in two passes: first from the list entry passed in the intent, then again
 * from the full record fetched from the server. Both passes go through show() for the title and
 * the publisher/date line, and each pass sets the body text itself. The publisher field is shared
 * between the passes. Once it is known, from the intent or from a record's member info, later
 * records do not change it.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.os.Bundle;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** One announcement (extra NoticeBean, optional sendMemberName); its content comes from ANNOUCE_DETAIL. */
public class NoticeDetialAct extends BaseActivity {
	private AQuery aq;
	/**
	 * Publisher name. It comes from the intent extra, or else from the first bean that carries
	 * member info, and it is never overwritten after that.
	 */
	private String publisher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.push_detail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.push_notice_detail_title);
		aq = new AQuery(this);
		Noticeslist_bean bean = (Noticeslist_bean) getIntent().getSerializableExtra("NoticeBean");
		publisher = getIntent().getStringExtra("sendMemberName");
		show(bean);
		// The list entry's content appears at once and is replaced only if the detail request
		// succeeds.
		aq.id(R.id.push_body).text(bean.getContent());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("announce_id", bean.getAnnounce_id());
		aq.ajax(HttpAddress.ANNOUCE_DETAIL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				try {
					// Byte order marks are stripped before parsing. A non-zero code leaves the
					// first pass on screen, while a parse error or a null body replaces the body
					// with the load error text.
					JSONObject o = new JSONObject(body.replace("\uFEFF", ""));
					if (o.getInt("code") == 0) {
						Noticeslist_bean full = new Gson().fromJson(o.getString("data"), Noticeslist_bean.class);
						show(full);
						aq.id(R.id.push_body).text(full.getContent());
					}
				} catch (Exception e) {
					aq.id(R.id.push_body).text(R.string.load_error_txt);
				}
			}
		});
	}

	private void show(Noticeslist_bean bean) {
		// Fills the publisher only when none is known yet, so a name from the intent wins over the
		// record's member name.
		if (publisher == null && bean.getMember_id_info() != null) {
			publisher = bean.getMember_id_info().getMember_name();
		}
		aq.id(R.id.push_title).text(bean.getTitle());
		// A missing publisher or date prints as empty text, so the line still reads "label:"
		// followed by the two spaces.
		aq.id(R.id.push_info).text(getString(R.string.notice_publisher) + ":" + (publisher == null ? "" : publisher)
				+ "  " + (bean.getCreate_date() == null ? "" : bean.getCreate_date()));
	}
}
