/*
 * Backs a meeting-creation screen. It routes clicks from the screen's views to a date-time picker,
 * list dialogs, a recurrence dialog and member or address selection activities, and keeps the
 * chosen IDs and a Loop that the owning activity reads back through package-level accessors.
 * Construction starts two requests: one fills the project list in groups, the other writes the
 * meeting-settings JSON to SharedPreferences. getMeettingSettingParms parses that stored JSON with
 * Gson and caches it, so the type, join-way and remind dialogs show a toast instead of a list
 * until a settings payload has been saved. Every view is reached through the shared AQuery, so the
 * activity's layout must contain all the ids used here.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import be.billington.calendar.recurrence.RecurrenceDialog;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewUtil {

	/**
	 * Filled only by the getGroups callback, which clears it before refilling. The project dialog
	 * lists these names plus one trailing "none" entry.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	private MeetingCreatNewAct meetingCreatThiz;
	private AQuery mAq;
	/**
	 * Request codes sent with startActivityForResult so the returned results can be told apart:
	 * 101 for presenter, 102 for recorder, 103 for the multi-choice participants list and 104 for
	 * the address list.
	 */
	public final static int SELECTED_MENBER_CODE_01 = 101;
	public final static int SELECTED_MENBER_CODE_02 = 102;
	public final static int SELECTED_MENBER_CODE_03 = 103;
	public final static int SELECTED_ROOM_CODE = 104;
	private ListItemDialog listDialog;
	/**
	 * Selected IDs start at -1, which the project dialog also restores when "none" is picked. Any
	 * other value comes from a dialog choice or a setter.
	 */
	private int projectID = -1;
	private int meettingTypeID = -1;
	private int MeettingJoinWayID = -1;
	private int Remind_typeID = -1;
	/**
	 * Built in the recurrence callback. It stays null until a recurrence is set there or setLoop
	 * is called.
	 */
	private MeetingDetail.Loop mLoop;
	private DateTimePicker mDateTimePicker;
	/**
	 * Holds the id of the text view that the shared date-time picker writes into. It must be set
	 * before showTimeDialog, because the picker's listener reads it only at confirm time.
	 */
	private int CurrentClickBtID;

	/**
	 * Lazily filled cache of the parsed settings; see getMeettingSettingParms.
	 */
	private MeettingSeettingBean meetingSetParams;

	/**
	 * SharedPreferences file name and keys. SHPF_KEY holds the raw "data" string of the settings
	 * response.
	 */
	public final static String SharedPreferenceCake = "meettingPramsCake";
	public final static String SHPF_KEY = "pramsKey";
	public final static String SHPF_ADDRESS_KEY = "addressKey";

	/**
	 * Both requests start at once and finish asynchronously. Before its request,
	 * getMeeting_setting synchronously uses any settings saved on an earlier run to preselect a
	 * join way.
	 */
	public MeetingCreatNewUtil(MeetingCreatNewAct act, AQuery mAq) {
		this.meetingCreatThiz = act;
		this.mAq = mAq;
		getGroups();
		getMeeting_setting();
	}

	public void onclick(View v) {
		switch (v.getId()) {
		// Both date rows share one picker. Recording the target field first is what makes the
		// confirmed value land in the right text view.
		case R.id.startdate_wrapper:
			CurrentClickBtID = R.id.txt_startdate;
			showTimeDialog();
			break;
		case R.id.enddate_wrapper:
			CurrentClickBtID = R.id.txt_enddate;
			showTimeDialog();
			break;
		case R.id.repeat_wrapper:
			showRecurrencepicker();
			break;
		case R.id.img_selecte_meeting_presenter:
			Intent intent = new Intent(meetingCreatThiz, ActMemberSelect.class);
			meetingCreatThiz.startActivityForResult(intent,
					SELECTED_MENBER_CODE_01);
			break;
		case R.id.img_selecte_meeting_recordder:
			Intent intent2 = new Intent(meetingCreatThiz, ActMemberSelect.class);
			meetingCreatThiz.startActivityForResult(intent2,
					SELECTED_MENBER_CODE_02);
			break;
		case R.id.img_meeting_joinedpeoples:
			// The participants picker allows several choices and external people, but no
			// departments.
			Intent intent3 = new Intent(meetingCreatThiz, ActMemberSelect.class);
			intent3.putExtra("isMultiChoice", true);
			intent3.putExtra("chose_external", true); // 是否选择外部人员
			intent3.putExtra("is_select_depart", false);
			meetingCreatThiz.startActivityForResult(intent3,
					SELECTED_MENBER_CODE_03);
			break;
		case R.id.meettingtype_wrapper:
			showMeettingTypeList();
			break;
		case R.id.select_participation_way_wrapper:
			showMeettingJoinWayList();
			break;
		case R.id.select_address_wrapper:
			Intent intent4 = new Intent(meetingCreatThiz,
					MeettingAddressListAct.class);
			meetingCreatThiz.startActivityForResult(intent4, SELECTED_ROOM_CODE);
			break;
		case R.id.relevance_progjct_wrapper:
			// The project list opens only after the project request has returned and hidden the
			// spinner. When no group is loaded, a toast is shown instead of the list.
			if (mAq.id(R.id.approvalprocessitem_progress).getView().getVisibility() == View.GONE) {
				if (groups.size() == 0) {
					Toast.makeText(
							getActivity(),
							R.string.toast_meeting_prompt_12,
							Toast.LENGTH_SHORT).show();
					return;
				}
				showProjectList();
			}

			break;
		case R.id.meeting_remind_wrapper:
			showRemind_typeList();
			break;
		case R.id.txt_showmore:
			showOrdimissMoreItem();
			break;

		default:
			break;
		}
	}

	private void showTimeDialog() {
		// Created once and reused. Because the listener reads CurrentClickBtID at click time, the
		// same instance serves both the start and end fields.
		if (mDateTimePicker == null) {
			mDateTimePicker = new DateTimePicker(getActivity(),
					new DateTimePicker.OnPositiveButtonClickListener() {

						@Override
						public void onStartDatePositiveClick(
								DatePicker datePicker, TimePicker timePicker) {
							int year = datePicker.getYear();
							// DatePicker months are zero-based and date4j months are one-based, so
							// index 2 becomes month 3. Seconds and nanoseconds are fixed at 0.
							int month = datePicker.getMonth() + 1;
							int day = datePicker.getDayOfMonth();
							int hour = timePicker.getCurrentHour();
							int minute = timePicker.getCurrentMinute();
							DateTime picked = new DateTime(
									year,
									month,
									day,
									hour,
									minute,
									0,
									0);
							// The date part and time part are separated by a single space. The
							// recurrence callback depends on this when it splits both fields on "
							// ".
							String pickedText = picked.format(
									"YYYY-MM-DD hh:mm", Locale.getDefault());
							mAq.id(CurrentClickBtID)
									.text(pickedText);

						}

					}, true);
		}
		mDateTimePicker.show();
	}

	private void showOrdimissMoreItem() {
		// Whether to show or hide is decided from the first child of wrapper_selectpeoples. The
		// label and its colour switch to match the new state.
		ViewGroup vGroupSelectPeoples = (ViewGroup) mAq.id(R.id.wrapper_selectpeoples).getView();
		ViewGroup vGroupmeetings = (ViewGroup) mAq.id(R.id.select_participation_way_wrapper).getView().getParent();
		int VISIBLEOrGone;
		if (vGroupSelectPeoples.getChildAt(0).getVisibility() == View.VISIBLE) {
			VISIBLEOrGone = View.GONE;
			mAq.id(R.id.txt_showmore).text(R.string.meeting_more_txt);
			mAq.id(R.id.txt_showmore).textColorId(R.color.orange);
		} else {
			VISIBLEOrGone = View.VISIBLE;
			mAq.id(R.id.txt_showmore).text(R.string.meeting_txt_1);
			mAq.id(R.id.txt_showmore).textColorId(R.color.centry_green);
		}
		// Both loops stop one short of the child count, so the last child of each group keeps its
		// visibility.
		for (int i = 0; i < vGroupSelectPeoples.getChildCount() - 1; i++) {
			vGroupSelectPeoples.getChildAt(i).setVisibility(VISIBLEOrGone);
		}
		for (int i = 0; i < vGroupmeetings.getChildCount() - 1; i++) {
			vGroupmeetings.getChildAt(i).setVisibility(VISIBLEOrGone);
		}
		((View) mAq.id(R.id.relevance_progjct_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);
		((View) mAq.id(R.id.meeting_remind_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);
		((View) mAq.id(R.id.repeat_wrapper).getView().getParent()).setVisibility(VISIBLEOrGone);
	}
	
	private void showProjectList() {
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle(R.string.meeting_dialog_title_1);
		// The array is one longer than groups, and its last slot holds the "none" label. So with 3
		// groups, position 3 means no project.
		String[] items = new String[groups.size() + 1];
		for (int i = 0; i < groups.size(); i++) {
			items[i] = groups.get(i).getName();
		}
		items[items.length - 1] = BaseApplication.getInstance().getString(
				R.string.meeting_item_no_txt);
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing "none" resets the label and projectID.
				if (position != groups.size()) {
					// Index i in the dialog is index i in groups, because the items were built in
					// list order.
					projectID = groups.get(position).getId();
					mAq.id(R.id.txt_relevance_progjct)
							.text(groups.get(position).getName());
				} else {
					projectID = -1;
					mAq.id(R.id.txt_relevance_progjct)
							.text(BaseApplication.getInstance().getString(
									R.string.meeting_item_no_txt));
				}
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	private void showMeettingJoinWayList() {
		MeettingSeettingBean huiyiPrams = getMeettingSettingParms();
		if (huiyiPrams == null) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_13,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle(R.string.meeting_select_txt1);
			// Items come from the settings' meeting_type list in order, so the clicked position
			// indexes that same list.
			String[] items = new String[huiyiPrams.getMeeting_type().size()];
			for (int i = 0; i < huiyiPrams.getMeeting_type().size(); i++) {
				items[i] = huiyiPrams.getMeeting_type().get(i).getTitle();
			}
			listDialog.setItems(items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 3 makes the meeting-id field non-editable (TYPE_NULL) and fills it.
					// The first time, meetingId is empty and getMeeting_Code requests a code and
					// stores it in the static field. Later picks of position 3 reuse that stored
					// code without a request. Every other position makes the field editable text
					// again.
					if (position == 3) {
						mAq.id(R.id.txt_metting_address)
								.getTextView().setHint("");
						mAq.id(R.id.edit_meettingid)
								.getEditText().setInputType(InputType.TYPE_NULL);
						if (MeetingCreatNewAct.meetingId.equals("")) {
							getMeeting_Code();
						}else{
							mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
						}
					} else {
						mAq.id(R.id.edit_meettingid)
							.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
						mAq.id(R.id.edit_meettingid)
							.getEditText().setHint(R.string.please_enter_meeting_id);
					}
					// This hint, like those below, may be set again by the title checks that
					// follow, so the last assignment wins.
					if (position == 0) {
						mAq.id(R.id.txt_metting_address)
								.getTextView()
								.setHint(
										"（"
												+ BaseApplication
														.getInstance()
														.getString(
																R.string.meeting_txt_2)
												+ "）");
					} else {
						mAq.id(R.id.txt_metting_address)
								.getTextView().setHint("");
					}
					// The ID and label come from the cached settings object that built the items,
					// so they match the row that was tapped.
					MeettingJoinWayID = getMeettingSettingParms()
							.getMeeting_type().get(position).getId();
					mAq.id(R.id.txt_room_name)
							.text(getMeettingSettingParms()
									.getMeeting_type().get(position)
									.getTitle());
					// The title checks run in order and only the first match applies. The first
					// clears the meeting id. The next three restore the stored meetingId when one
					// exists and otherwise leave the field as it is. A title matching none of them
					// clears both the hint and the id.
					if (getMeettingSettingParms().getMeeting_type()
							.get(position)
							.getTitle()
							.contains(
									BaseApplication
											.getInstance()
											.getString(
													R.string.meetingmanager_txt_1))) {
						mAq.id(R.id.txt_metting_address)
								.getTextView()
								.setHint(
										"（"
												+ BaseApplication
														.getInstance()
														.getString(
																R.string.meeting_txt_2)
												+ "）");
						mAq.id(R.id.edit_meettingid).text("");
					} else if (getMeettingSettingParms().getMeeting_type()
							.get(position)
							.getTitle()
							.contains(BaseApplication.getInstance().getString(R.string.meeting_network_txt))) {
						mAq.id(R.id.txt_metting_address).getTextView().setHint("");
						if (!MeetingCreatNewAct.meetingId.equals("")) {
							mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
						}
					}else if (getMeettingSettingParms().getMeeting_type()
							.get(position)
							.getTitle()
							.contains("云会议")) {
						mAq.id(R.id.txt_metting_address).getTextView().setHint("");
						if (!MeetingCreatNewAct.meetingId.equals("")) {
							mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
						}
					}else if (getMeettingSettingParms().getMeeting_type()
							.get(position)
							.getTitle()
							.contains("web")) {
						mAq.id(R.id.txt_metting_address).getTextView().setHint("");
						if (!MeetingCreatNewAct.meetingId.equals("")) {
							mAq.id(R.id.edit_meettingid).text(MeetingCreatNewAct.meetingId);
						}
					} else {
						
						mAq.id(R.id.txt_metting_address)
								.getTextView().setHint("");
						mAq.id(R.id.edit_meettingid).text("");
					}
					listDialog.dismiss();
				}
			});
			listDialog.show();
		}
	}

	private void showMeettingTypeList() {
		MeettingSeettingBean huiyiPrams = getMeettingSettingParms();
		if (huiyiPrams == null) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_14,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle(R.string.meeting_dialog_txt_type);
			String[] items = new String[huiyiPrams.getType().size()];
			for (int i = 0; i < huiyiPrams.getType().size(); i++) {
				items[i] = huiyiPrams.getType().get(i).getName();
			}
			listDialog.setItems(items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The type dialog stores getType_id, not an id field like the join-way and
					// remind dialogs use.
					meettingTypeID = getMeettingSettingParms().getType()
							.get(position).getType_id();
					mAq.id(R.id.txt_meettingtype)
							.text(getMeettingSettingParms().getType()
									.get(position).getName());
					listDialog.dismiss();
				}
			});
			listDialog.show();
		}
	}

	private void showRemind_typeList() {
		MeettingSeettingBean huiyiPrams = getMeettingSettingParms();
		// Unlike the other settings dialogs, this one also checks that its list is present before
		// building items.
		if (huiyiPrams == null || huiyiPrams.getRemind_type() == null) {
			Toast.makeText(getActivity(), R.string.toast_meeting_prompt_15,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle(R.string.meeting_dialog_select_txt1);
			String[] items = new String[huiyiPrams.getRemind_type().size()];
			for (int i = 0; i < huiyiPrams.getRemind_type().size(); i++) {
				items[i] = huiyiPrams.getRemind_type().get(i).getTitle();
			}
			listDialog.setItems(items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Remind_typeID = getMeettingSettingParms().getRemind_type()
							.get(position).getId();
					mAq.id(R.id.txt_meeting_remind)
							.text(getMeettingSettingParms().getRemind_type()
									.get(position).getTitle());
					listDialog.dismiss();
				}
			});
			listDialog.show();
		}
	}

	private void getGroups() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");

		mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// The spinner is hidden first on every callback, including a null or
						// failed response. This unlocks the project row, which then shows the
						// empty-list toast if nothing was loaded.
						mAq.id(R.id.approvalprocessitem_progress).visibility(
								View.GONE);
						if (object_str != null) {
							// Removes a U+FEFF byte-order mark, since org.json refuses text that
							// does not start with the JSON value.
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									JSONArray jsons = object
											.getJSONArray("data");
									// Groups are replaced only on code 0. On a non-zero code, a
									// null body or a parse error, the previous contents stay.
									groups.clear();
									for (int i = 0; i < jsons.length(); i++) {
										JSONObject job = jsons
												.getJSONObject(i);
										Contacts_Group group = new Contacts_Group();
										group.setId(job.getInt("project_id"));
										group.setName(job
												.getString("project_name"));
										groups.add(group);
									}
								} else {
									// For a non-zero code, the code string is handed to
									// ShowServiceMessage.
									ShowServiceMessage.Show(
											getActivity(),
											object.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 获取会议设置参数
	 */
	private void getMeeting_setting() {
		// Uses any settings already saved to preselect the join way whose title contains
		// meetingmanager_txt_1. If several match, the last one wins, because each match overwrites
		// MeettingJoinWayID and the label.
		MeettingSeettingBean creatnewsettingData = getMeettingSettingParms();
		if (creatnewsettingData != null) {
			for (MeettingSeettingBean.Meeting_type bean : creatnewsettingData.getMeeting_type()) {
				Log.e("dddddddddddddddddd",
						bean.getTitle() + "  " + MeettingJoinWayID + "  "
								+ bean.getId());
				if (bean.getTitle().contains(
						BaseApplication.getInstance().getString(
								R.string.meetingmanager_txt_1))) {
					mAq.id(R.id.txt_metting_address)
							.getTextView()
							.setHint(
									"（"
											+ BaseApplication.getInstance()
													.getString(
															R.string.meeting_txt_2)
											+ "）");
					MeettingJoinWayID = bean.getId();
					mAq.id(R.id.txt_room_name).text(bean.getTitle());

				}
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// The fresh payload is only written to preferences. getMeettingSettingParms parses it only
		// when this object has not cached settings yet.
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/meeting/meeting_setting",
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						Log.i("======meeting_setting========", String.valueOf(object_str));
						if (object_str != null) {
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									String jsonStr = object.getString("data");
									SharedPreferences settings = meetingCreatThiz.getSharedPreferences(SharedPreferenceCake, Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString(SHPF_KEY, jsonStr);
									// commit writes synchronously, so the next read of the
									// preferences in this process sees the new JSON.
									editor.commit();
								} else {
									ShowServiceMessage.Show(getActivity(), object.getString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 服务器分配一个默认Meeting_id
	 */
	private void getMeeting_Code() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// The progress dialog is shown before the request and hidden first in the callback, so it
		// closes on success, on a server error and on a parse failure alike.
		ProgressDialogUtils.showProgress(
				BaseApplication.getInstance().getString(R.string.meeting_get_ing),
				meetingCreatThiz);
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/meeting/meeting_get_netid", params,
				String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						Log.i("======meeting_get_netid========", String.valueOf(object_str));

						ProgressDialogUtils.hideProgress();
						if (object_str != null) {
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									mAq.id(R.id.edit_meettingid)
											.text(object
													.getJSONObject("data")
													.getString("meeting_code"));
									// Kept in the static field so that later picks of the same
									// join way reuse this code instead of asking again.
									MeetingCreatNewAct.meetingId = object
											.getJSONObject("data").getString(
													"meeting_code");
									Log.e("meetingId", MeetingCreatNewAct.meetingId);
								} else {
									ShowServiceMessage.Show(
											getActivity(),
											object.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Merges a new selection into the members already loaded and redraws the names into the given
	 * text view. A null or empty selection returns with nothing changed. An entry counts as a
	 * duplicate when the types match and the key matches: member_id for types 0 and 3,
	 * department_id for type 1, group_id for type 2. Duplicates are flagged setUserful(false) on
	 * the incoming object and skipped. For example, if a type-0 member with id "7" is already
	 * loaded and the new selection holds that member plus a type-2 group, only the group is added.
	 */
	protected void paseSelectPeople(HashSet<SortModel> loaded2Datas,
			Intent data, TextView showNamesTxtV) {
		@SuppressWarnings("unchecked")
		HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras()
				.getSerializable("selectMembers");
		if (memberData == null || memberData.size() == 0) {
			return;
		}
		for (SortModel bean : loaded2Datas) {
			for (SortModel bean_add : memberData) {
				if (bean.getType() == bean_add.getType()) {
					if (bean.getType() == 0 || bean.getType() == 3) {
						if (bean.getMember_id().equals(bean_add.getMember_id())) {
							bean_add.setUserful(false);

						}
					} else if (bean.getType() == 1) {
						if (bean.getDepartment_id().equals(
								bean_add.getDepartment_id())) {
							bean_add.setUserful(false);
						}
					} else if (bean.getType() == 2) {
						if (bean.getGroup_id().equals(bean_add.getGroup_id())) {
							bean_add.setUserful(false);
						}
					}
				}
			}
		}
		for (SortModel bean_add : memberData) {
			if (bean_add.isUserful()) {
				loaded2Datas.add(bean_add);
			}
		}
		RichText_Namelist.PaseNameList(showNamesTxtV, loaded2Datas, true);
	}

	/**
	 * Returns the cached bean if there is one. Otherwise it parses the stored JSON once and caches
	 * it. It returns null while nothing has been stored.
	 */
	public MeettingSeettingBean getMeettingSettingParms() {
		MeettingSeettingBean bean = null;
		if (meetingSetParams != null) {
			bean = meetingSetParams;
		} else {
			SharedPreferences settings = meetingCreatThiz.getSharedPreferences(SharedPreferenceCake, Activity.MODE_PRIVATE);
			String jsonStr = settings.getString(SHPF_KEY, null);
			if (jsonStr != null) {
				Gson gson = new Gson();
				meetingSetParams = gson.fromJson(jsonStr,
						MeettingSeettingBean.class);
				bean = meetingSetParams;
			}
		}
		return bean;
	}

	/**
	 * Keeps the last rule returned, so reopening the dialog starts from the previous choice.
	 */
	String recurrenceRule;

	private void showRecurrencepicker() {
		final RecurrenceDialog recurrencePickerDialog = new RecurrenceDialog();
		// Arguments are attached only for a non-empty rule, so a first open starts from the
		// dialog's defaults.
		if (recurrenceRule != null && recurrenceRule.length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("bundle_event_rrule",
					recurrenceRule);
			recurrencePickerDialog.setArguments(bundle);
		}
		recurrencePickerDialog
				.setOnRecurrenceSetListener(new RecurrenceDialog.OnRecurrenceSetListener() {
					@Override
					public void onRecurrenceSet(String rrule,
							RecurrenceDialog.RecurrenceModel model) {

						MeetingCreatNewUtil.this.recurrenceRule = rrule;
						// An empty rule means no repetition. mLoop is reset to a fresh Loop and
						// the label shows "nothing".
						if (recurrenceRule == null
								|| recurrenceRule.length() == 0) {
							mLoop = new MeetingDetail.Loop();
							mAq.id(R.id.txt_repeat)
									.text(R.string.nothing);
							return;
						}

						mLoop = new MeetingDetail.Loop();
						// Both date fields must already hold picked text in the form "date time",
						// because index 1 of each split is read as the time.
						String startdate = mAq.id(R.id.txt_startdate).getText().toString();
						String enddate = mAq.id(R.id.txt_enddate).getText().toString();
						mLoop.start_date = startdate.split(" ")[0];
						mLoop.end_date = enddate.split(" ")[0];
						mLoop.start_time = startdate.split(" ")[1];
						mLoop.end_time = enddate.split(" ")[1];
						// freq selects the loop_type code: day 0 gives "1", week 1 gives "2",
						// month 2 gives "3". Year 3 leaves mLoop with only its dates and times set
						// and does not change the label.
						switch (model.freq) {
						case 0:// 天
							mLoop.loop_type = "1";
							mLoop.loop_day.day_value = 1;
							mLoop.loop_day.day_data = model.interval;
							mAq.id(R.id.txt_repeat)
									.text(BaseApplication.getInstance()
											.getString(R.string.each)
											+ model.interval
											+ BaseApplication.getInstance()
													.getString(
															R.string.meeting_no_repeat));
							break;
						case 1:// 周
							StringBuffer repeatText = new StringBuffer();
							repeatText
									.append(BaseApplication.getInstance()
											.getString(R.string.each));
							repeatText.append(model.interval);
							repeatText
									.append(BaseApplication
											.getInstance()
											.getString(R.string.meeting_week));
							mLoop.loop_type = "2";
							mLoop.loop_week.week_value = model.interval;
							boolean[] dayOfWeek = model.weeklyByDayOfWeek;
							MeetingDetail.Loop.LoopWeek.LoopWeekData weekData;
							// Each checked day is stored by its index, except index 0, which
							// becomes 7; the monthly label also treats 0 as Sunday. For example,
							// checks at index 0 and 3 give week_data 7 and 3.
							for (int i = 0; i < dayOfWeek.length; i++) {
								if (dayOfWeek[i] == true) {
									if (i == 0) {
										weekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(
												7);
									} else {
										weekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(
												i);
									}
									mLoop.loop_week.week_data.add(weekData);
								}
							}
							repeatText
									.append(BaseApplication
											.getInstance()
											.getString(R.string.meeting_repeat));
							mAq.id(R.id.txt_repeat).text(repeatText
									.toString());
							break;
						case 2:// 月
							mLoop.loop_type = "3";
							// monthlyRepeat 0 repeats on the month days in monthlyByMonthDay
							// (month_type 1). Value 1 repeats on the Nth weekday (month_type 2).
							// Any other value leaves the monthly fields unset.
							switch (model.monthlyRepeat) {
							case 0:
								mLoop.loop_month.month_type = 1;
								mLoop.loop_month.month_day_value = model.interval;
								mLoop.loop_month.month_day_data = model.monthlyByMonthDay;
								mAq.id(R.id.txt_repeat)
										.text(BaseApplication
												.getInstance()
												.getString(R.string.each)
												+ model.interval
												+ BaseApplication
														.getInstance()
														.getString(
																R.string.meeting_util_txt_1));

								break;
							case 1:
								mLoop.loop_month.month_type = 2;
								mLoop.loop_month.month_week_value = model.interval;
								mLoop.loop_month.month_week_data.month_value = model.monthlyByNthDayOfWeek;
								// Same 0-to-7 weekday mapping as the weekly case.
								mLoop.loop_month.month_week_data.month_data = (model.monthlyByDayOfWeek == 0) ? 7
										: model.monthlyByDayOfWeek;
								StringBuffer monthRepeatText = new StringBuffer();
								monthRepeatText
										.append(BaseApplication.getInstance()
												.getString(R.string.each));
								monthRepeatText.append(model.interval);
								monthRepeatText
										.append(BaseApplication
												.getInstance()
												.getString(R.string.meeting_util_txt_2));
								// N equal to 5 gets its own string, meeting_util_txt_5. Any other
								// N gets meeting_util_txt_6 followed by the number. With interval
								// 1, N 2 and weekday 3, the label reads each, 1, txt_2, txt_6, 2,
								// txt_3, 3. Weekday 0 prints the Sunday string instead of a
								// number.
								monthRepeatText
										.append(String.valueOf((model.monthlyByNthDayOfWeek == 5) ? BaseApplication
												.getInstance()
												.getString(
														R.string.meeting_util_txt_5)
												: BaseApplication
														.getInstance()
														.getString(
																R.string.meeting_util_txt_6)
														+ model.monthlyByNthDayOfWeek));
								monthRepeatText
										.append(BaseApplication
												.getInstance()
												.getString(R.string.meeting_util_txt_3));
								monthRepeatText
										.append(String.valueOf((model.monthlyByDayOfWeek == 0) ? BaseApplication
												.getInstance()
												.getString(
														R.string.schedule_week_sunday)
												: model.monthlyByDayOfWeek));
								mAq.id(R.id.txt_repeat)
										.text(monthRepeatText.toString());

								break;
							}
							break;
						case 3:// 年

							break;
						}

					}
				});
		// Shown through the activity's support fragment manager under the tag "recurrencePicker".
		recurrencePickerDialog.show(meetingCreatThiz.getSupportFragmentManager(),
				"recurrencePicker");
	}

	/**
	 * The creating activity provides the context for toasts, dialogs, preferences and the login
	 * token.
	 */
	private Activity getActivity() {
		return meetingCreatThiz;
	}

	/**
	 * Package-level accessors through which the activity reads the chosen IDs. The setters
	 * overwrite the same fields that the dialogs write.
	 */
	int getProjectID() {
		return projectID;
	}

	int getMeettingTypeID() {
		return meettingTypeID;
	}

	int getMeettingJoinWayID() {
		return MeettingJoinWayID;
	}

	void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	void setMeettingTypeID(int meettingTypeID) {
		this.meettingTypeID = meettingTypeID;
	}

	void setMeettingJoinWayID(int meettingJoinWayID) {
		MeettingJoinWayID = meettingJoinWayID;
	}

	int getRemind_typeID() {
		return Remind_typeID;
	}

	void setRemind_typeID(int remind_typeID) {
		Remind_typeID = remind_typeID;
	}

	MeetingDetail.Loop getLoop() {
		return mLoop;
	}

	void setLoop(MeetingDetail.Loop loop) {
		this.mLoop = loop;
	}
	
	/**
	 * 服务器获取网络视频 会议号
	 */
	private void getNetworkMeeting_id(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		ProgressDialogUtils.showProgress(
				BaseApplication.getInstance().getString(R.string.meeting_get_ing),
				meetingCreatThiz);
		mAq.ajax(HttpAddress.MEETING_GET_NETWORK_MEETINGID, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						Log.i("======meeting_get_netid========", String.valueOf(object_str));

						ProgressDialogUtils.hideProgress();
						if (object_str != null) {
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									mAq.id(R.id.edit_meettingid)
											.text(object
													.getJSONObject("data")
													.getString("meeting_code"));
								} else {
									ShowServiceMessage.Show(
											getActivity(),
											object.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
