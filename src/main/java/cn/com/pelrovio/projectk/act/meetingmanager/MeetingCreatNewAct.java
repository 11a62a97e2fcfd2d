/*
 * Collects the fields of a meeting form, checks them and sends them to the server to create a new
 * meeting or update an existing one. onCreate builds two helpers that share this activity and its
 * AQuery: MeetingCreatNewUtil handles the pickers and holds the type, join-way, project, loop and
 * remind values, and MeetingCreatNewEditUtil fills the form when an existing meeting is being
 * edited. Picker screens return through onActivityResult, which fills the three people sets and
 * the room fields. submitMeeting reads all of this state, posts it to the add or update address,
 * and on success posts a bus event and closes.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity2;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.selnetor.meeting.R;
import com.squareup.otto.Produce;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewAct extends BaseActivity2{
	/**
	 * The three people sets are filled by onActivityResult or by the edit helper, and
	 * submitMeeting reads them. They are protected so that MeetingCreatNewEditUtil can add to them
	 * directly.
	 */
	protected HashSet<SortModel> presenter = new HashSet<SortModel>();
	protected HashSet<SortModel> recordder = new HashSet<SortModel>();
	protected HashSet<SortModel> joinPeople = new HashSet<SortModel>();
	MeetingCreatNewUtil MeetingCreatNewActUtil;
	int roomAddressID = 0;
	AQuery mAq;
	static String meetingId = "";
	MeetingCreatNewEditUtil meetingCreatNewEditUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		// This helper must exist before the edit helper is built on the next line. In edit mode
		// that constructor calls setters on MeetingCreatNewActUtil, which would still be null if
		// the order were swapped.
		MeetingCreatNewActUtil = new MeetingCreatNewUtil(this, mAq);
		meetingCreatNewEditUtil = new MeetingCreatNewEditUtil(this, mAq);
		setTitle(R.string.create_meeting);
		initWidget();

	}

	private void initWidget() {
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitMeeting();
			}
		});
	}

	public void onclick(View v) {
		MeetingCreatNewActUtil.onclick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode)
			return;
		// Presenter and recorder are cleared before parsing, so each pick replaces the earlier
		// one. joinPeople is not cleared, so its current entries stay next to whatever the parse
		// adds.
		if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_01) {
			presenter.clear();
			MeetingCreatNewActUtil.paseSelectPeople(presenter, data, mAq.id(R.id.txt_selecte_meeting_presenter).getTextView());
		}

		else if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_02) {
			recordder.clear();
			MeetingCreatNewActUtil.paseSelectPeople(recordder, data, mAq.id(R.id.txt_selecte_meeting_recordder).getTextView());

		} else if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_03) {
			MeetingCreatNewActUtil.paseSelectPeople(joinPeople, data, mAq.id(R.id.txt_meeting_joinedpeoples).getTextView());
		} else if (requestCode == MeetingCreatNewUtil.SELECTED_ROOM_CODE) {
			roomAddressID = data.getIntExtra("meeting_room_id", 0);
			mAq.id(R.id.txt_metting_address).text(data.getStringExtra("meeting_address"));
		}
	}

	private void submitMeeting() {
		String title = mAq.id(R.id.edit_subject).getText().toString();
		String startDate = mAq.id(R.id.txt_startdate).getText().toString();
		String endDate = mAq.id(R.id.txt_enddate).getText().toString();
		String meettingstate = mAq.id(R.id.edit_meettingstate).getText().toString();

		int meettingType = MeetingCreatNewActUtil.getMeettingTypeID();
		int meettingJoinWayID = MeetingCreatNewActUtil.getMeettingJoinWayID();
		int projectID = MeetingCreatNewActUtil.getProjectID();
		// The first check that fails shows its toast and nothing is sent. For example, with a
		// title but an empty description, only prompt 2 is shown.
		if (title.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_1, Toast.LENGTH_SHORT).show();
		} else if (meettingstate.equals("")) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_2, Toast.LENGTH_SHORT).show();

		}

		else if (meettingJoinWayID == -1) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_3, Toast.LENGTH_SHORT).show();

		} else if (meettingType == -1) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_4, Toast.LENGTH_SHORT).show();
		} else if (mAq.id(R.id.txt_room_name).getText().toString().contains(getString(R.string.meetingmanager_txt_1)) && mAq.id(R.id.txt_metting_address).getText().toString().equals("")) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_5, Toast.LENGTH_SHORT).show();
		} else if (presenter.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_6, Toast.LENGTH_SHORT).show();
		} else if (joinPeople.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_7, Toast.LENGTH_SHORT).show();
		} else if (recordder.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_8, Toast.LENGTH_SHORT).show();

		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("version", "21");
			params.put("title", title);
			params.put("content", meettingstate);
			params.put("start_time", startDate);
			params.put("end_time", endDate);

			// only the first selected presenter is sent
			for (SortModel bean : presenter) {
				params.put("emcee_id", bean.getMember_id());
				break;
			}

			// noter_id is sent only when exactly one recorder is selected. The validation above
			// has already ruled out zero.
			if (recordder.size() == 1) {
				for (SortModel bean : recordder) {
					params.put("noter_id", bean.getMember_id());
					break;
				}
			}
			params.put("type_id", meettingType);
			String memberIDs = "";
			for (SortModel bean : joinPeople) {
				memberIDs += bean.getMember_id() + ",";
			}
			// Drops the trailing comma, so ids 5 and 9 give "5,9," and then "5,9". joinPeople
			// cannot be empty here because the size check above stops the submit first, so the
			// substring always has a comma to cut.
			memberIDs = memberIDs.substring(0, memberIDs.length() - 1);
			params.put("meeting_members", memberIDs);
			params.put("meeting_room_id", roomAddressID);
			params.put("meeting_address", mAq.id(R.id.txt_metting_address).getText().toString());
			params.put("meeting_code", mAq.id(R.id.edit_meettingid).getText().toString());
			params.put("project_id", projectID);
			params.put("meeting_type", meettingJoinWayID);
			params.put("loop", new Gson().toJson(MeetingCreatNewActUtil.getLoop()));
			params.put("remind", MeetingCreatNewActUtil.getRemind_typeID());

			ProgressDialogUtils.showProgress(getString(R.string.dialog_submiting), getActivity());
			String requestURL = null;
			// isTheUpdate is set only once the edit helper has filled the form. Until then the
			// submit goes to the add address without a meeting_id.
			if(meetingCreatNewEditUtil.isTheUpdate){
				requestURL = HttpAddress.MEETING_UPDATE_DO;
				params.put("meeting_id", meetingCreatNewEditUtil.getMeettingID());
			}else{
				requestURL = HttpAddress.MEETING_ADD_DO;
			}
			mAq.ajax(requestURL, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String object_str, AjaxStatus status) {
					Log.i("======MEETING_ADD_DO========", String.valueOf(object_str));
					// The progress dialog is hidden before any early return, so a null response
					// still clears it. A null response shows no message.
					ProgressDialogUtils.hideProgress();
					if (object_str == null)
						return;
					// A byte-order mark at the start of the body would stop JSONObject from
					// parsing it, so it is stripped first.
					object_str = object_str.replace("\uFEFF", "");
					try {
						JSONObject object = new JSONObject(object_str);
						// A non-zero code hands the code to ShowServiceMessage, and the activity
						// stays open so the user can try again.
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
							return;
						}
						if(meetingCreatNewEditUtil.isTheUpdate){
							Toast.makeText(getActivity(), R.string.toast_meeting_prompt_9, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), R.string.toast_meeting_prompt_10, Toast.LENGTH_SHORT).show();
						}
						meetingId = "";
						// Listeners are notified before finish() closes the screen. A
						// JSONException only prints the stack trace and leaves the activity open.
						BusProvider.getInstance().post(submit());
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		meetingId = "";
	}

	/**
	 * Marked as an Otto producer of plain Object events. The success path also posts its return
	 * value directly.
	 */
	@Produce
	public Object submit() {
		return new Object();
	}
}
