/*
 * Fetches one meeting from MEETING_DETIAL into a MeetingDetailBean and writes its fields into the
 * screen's text views. loadDetail sends the request and shows a spinner; its callback stores the
 * bean and calls showDetail. The edit screen is opened for a result, and whenever it returns the
 * detail is loaded again.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meeting of the int extra "meeting_id", loaded from MEETING_DETIAL; with "isSummaryDetial"
 * its summary is shown too. The creator of a meeting that has not started can edit it from here;
 * after an edit the result is RESULT_OK so the caller's list reloads.
 */
public class MeetingDetialAct extends BaseActivity {
	/**
	 * This request code identifies the edit screen's return in onActivityResult.
	 */
	private static final int EDIT_MEETING = 100;
	private AQuery mAq;
	/**
	 * bean stays null until a load succeeds; showDetail runs only after it is set.
	 */
	private MeetingDetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meeting_detial_act);
		super.onCreate(savedInstanceState);
		boolean isSummary = getIntent().getBooleanExtra("isSummaryDetial", false);
		setTitle(isSummary ? R.string.meeting_detail_summary_title : R.string.meeting_detail_title);
		mAq = new AQuery(getActivity());
		// The summary view is hidden unless the screen was opened as a summary detail.
		mAq.id(R.id.meeting_detail_summary).visibility(isSummary ? View.VISIBLE : View.GONE);
		loadDetail();
	}

	private void loadDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// A missing meeting_id extra is sent as 0.
		params.put("meeting_id", getIntent().getIntExtra("meeting_id", 0));
		// summary_id is sent only when the caller supplied one.
		if (getIntent().hasExtra("summary_id")) {
			params.put("summary_id", getIntent().getIntExtra("summary_id", 0));
		}
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		mAq.ajax(HttpAddress.MEETING_DETIAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				if (result == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jobjet = new JSONObject(result.replace("\ufeff", ""));
					// With any other code the server's message is shown and the screen keeps its
					// previous contents.
					if (jobjet.getInt("code") == 0) {
						bean = new Gson().fromJson(jobjet.getString("data"), MeetingDetailBean.class);
						showDetail();
					} else {
						ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
					}
				} catch (JSONException e) {
					// A malformed answer is only logged: the spinner is already hidden and no
					// fields change.
					e.printStackTrace();
				}
			}
		});
	}

	private void showDetail() {
		mAq.id(R.id.meeting_title).text(bean.getTitle());
		// The timestamps are in seconds and the date formatter takes milliseconds, so 1700000000
		// becomes 1700000000000; 1000L keeps the product in long arithmetic.
		mAq.id(R.id.meeting_date).text(DateTools.getFormatDate(bean.getStart_timetamp() * 1000L, "yyyy-MM-dd HH:mm")
				+ " - " + DateTools.getFormatDate(bean.getEnd_timetamp() * 1000L, "yyyy-MM-dd HH:mm"));
		mAq.id(R.id.meeting_detail_type).text(label(R.string.meeting_detail_type, bean.getType_name()));
		mAq.id(R.id.meeting_participation_way).text(label(R.string.meeting_detail_way, bean.getMeeting_type_name()));
		mAq.id(R.id.meeting_address).text(label(R.string.meeting_address, bean.getMeeting_address()));
		mAq.id(R.id.meeting_id).text(label(R.string.meeting_detail_code, bean.getMeeting_code()));
		mAq.id(R.id.txt_selecte_meeting_presenter).text(label(R.string.meeting_detail_presenter, name(bean.getEmcee_info())));
		mAq.id(R.id.txt_selecte_meeting_recordder).text(label(R.string.meeting_detail_recorder, name(bean.getNoter_info())));
		StringBuilder members = new StringBuilder();
		List<MeetingListItemBean.Members_info> infos = bean.getMeeting_members_info();
		for (int i = 0; infos != null && i < infos.size(); i++) {
			// Names are joined with "、", the first without a separator, so A, B and C give
			// "A、B、C".
			members.append(i == 0 ? "" : "、").append(infos.get(i).getMember_name());
		}
		mAq.id(R.id.meeting_participation_people).text(label(R.string.meeting_detail_members, members.toString()));
		// Each invitee's answer: name, attend / absent / undecided (or no reply yet) and the comment.
		StringBuilder receipts = new StringBuilder(getString(R.string.meeting_detail_receipts) + "：");
		int[] answers = {R.string.meeting_detail_no_reply, R.string.join, R.string.nojoin, R.string.undetermined};
		for (int i = 0; bean.getReceipts() != null && i < bean.getReceipts().size(); i++) {
			MeetingDetailBean.Receipt receipt = bean.getReceipts().get(i);
			// receipt_status indexes the answers array; values outside 0..3 fall back to 0, so 2
			// shows nojoin while 7 shows "no reply".
			int answer = receipt.getReceipt_status() >= 0 && receipt.getReceipt_status() < 4 ? receipt.getReceipt_status() : 0;
			receipts.append("\n").append(name(receipt.getAudit_info())).append("  ").append(getString(answers[answer]));
			// A reply comment is added only when it is non-empty.
			if (receipt.getReceipt_content() != null && receipt.getReceipt_content().length() > 0) {
				receipts.append("  ").append(receipt.getReceipt_content());
			}
		}
		mAq.id(R.id.meeting_detail_receipts).text(receipts.toString());
		mAq.id(R.id.meeting_detail_content).text(bean.getContent());
		MeetingDetailBean.Summary summary = bean.getSummary();
		// A null summary shows just the label with an empty value.
		mAq.id(R.id.meeting_detail_summary).text(label(R.string.meeting_detail_summary_title, summary == null ? "" : summary.getContent()));
		// The edit button is set up again every time the detail reloads, but only for the creator
		// (is_creator 1) while status is 0.
		if (bean.getIs_creator() == 1 && bean.getStatus() == 0) {
			setRightButtonListener(R.drawable.meeting_edit, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
					intent.putExtra("MeetingDetailBean", bean);
					startActivityForResult(intent, EDIT_MEETING);
				}
			});
		}
	}

	/**
	 * Joins a label and a value with a full-width colon, and shows a null value as empty text.
	 */
	private String label(int labelRes, String value) {
		return getString(labelRes) + "：" + (value == null ? "" : value);
	}

	/**
	 * A missing member gives an empty name, so an absent role never throws.
	 */
	private String name(MeetingListItemBean.Members_info info) {
		return info == null ? "" : info.getMember_name();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The form reports a save only on the bus, so the detail is read again in any case.
		if (requestCode == EDIT_MEETING) {
			// RESULT_OK is set whatever resultCode the edit screen returned, even if it was simply
			// closed.
			setResult(Activity.RESULT_OK);
			loadDetail();
		}
	}
}
