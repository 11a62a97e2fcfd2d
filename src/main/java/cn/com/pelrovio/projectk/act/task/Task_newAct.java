/*
 * Collects a new task's subject, content, one executor and a deadline, then posts them to the
 * task-add endpoint. The executor comes back from the member picker through onActivityResult and
 * is kept only as its id. The deadline is kept only as the text of its field, which is what gets
 * sent. submit closes with RESULT_OK once the server answers code 0.
 */
package cn.com.pelrovio.projectk.act.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** New task: subject, content, executor and deadline; RESULT_OK after the server created it. */
public class Task_newAct extends BaseActivity {
	private AQuery aq;
	/**
	 * Null until a member is picked; submit uses null as its missing-executor check.
	 */
	private String memberId;
	/**
	 * Created on the first tap and reused, so later taps show the same dialog.
	 */
	private DateTimePicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.misc_task_new);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setTitle(R.string.misc_new_task);
		aq.id(R.id.title_right).image(R.drawable.button_ensure_xml).visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		aq.id(R.id.misc_task_member).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Task_newAct.this, ActMemberSelect.class);
				// The picker is asked for a single choice, yet the result still arrives as a set.
				i.putExtra("isMultiChoice", false);
				startActivityForResult(i, 0);
			}
		});
		aq.id(R.id.misc_task_end).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picker == null)
					picker = new DateTimePicker(Task_newAct.this, getString(R.string.misc_task_end), new DateTimePicker.OnPositiveButtonClickListener() {
						@Override
						public void onStartDatePositiveClick(DatePicker d, TimePicker t) {
							// DatePicker months are 0-based and date4j months are 1-based, hence
							// the +1. The text uses date4j's hh, a 24-hour hour, and is later sent
							// verbatim as end_time.
							aq.id(R.id.misc_task_end).text(new DateTime(d.getYear(), d.getMonth() + 1, d.getDayOfMonth(),
									t.getCurrentHour(), t.getCurrentMinute(), 0, 0).format("YYYY-MM-DD hh:mm", Locale.getDefault()));
						}

						@Override
						public void onEndDatePositiveClick(DatePicker d, TimePicker t) {
						}
					}, 1);
				picker.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		HashSet<SortModel> members = (HashSet<SortModel>) data.getSerializableExtra("selectMembers");
		if (members != null && !members.isEmpty()) {
			// Takes whichever member the set's iterator yields first.
			SortModel m = members.iterator().next();
			memberId = m.getMember_id() + "";
			aq.id(R.id.misc_task_member).text(m.getMember_name());
		}
	}

	private void submit() {
		String subject = aq.id(R.id.misc_task_subject).getText().toString().trim();
		String end = aq.id(R.id.misc_task_end).getText().toString();
		// Content may stay empty; the other three fields are required.
		if (subject.length() == 0 || memberId == null || end.length() == 0) {
			Toast.makeText(this, R.string.misc_task_incomplete, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("subject", subject);
		params.put("content", aq.id(R.id.misc_task_content).getText().toString().trim());
		params.put("to_member_id", memberId);
		params.put("end_time", end);
		aq.ajax(HttpAddress.TASK_ADD, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				// A null body means no answer arrived. A body that is not JSON with an int code is
				// only logged, so the screen stays open with no message.
				if (body == null) {
					Toast.makeText(Task_newAct.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int code = new JSONObject(body.trim()).getInt("code");
					if (code != 0) {
						ShowServiceMessage.Show(Task_newAct.this, code + "");
						return;
					}
					Toast.makeText(Task_newAct.this, R.string.success, Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
