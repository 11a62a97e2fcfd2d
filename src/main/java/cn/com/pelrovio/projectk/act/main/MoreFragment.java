/*
 * Settings screen that shows the app version name and a push on/off switch, and reacts to taps on
 * four rows through one onClick that dispatches by view id. The layout is inflated in
 * onCreateView, while initWidget runs from onActivityCreated, so getActivity() is available when
 * it reads preferences and attaches listeners. The exit row opens a dialog whose confirm button
 * signs the user out and clears local data before opening the login screen, and whose cancel
 * button only closes the activity.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.LoginActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;
import com.lidroid.xutils.exception.DbException;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_more, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		// 设置版本号
		TextView versionName = ((TextView) mainView
				.findViewById(R.id.main_set_versionname));
		versionName.setText("V "
				+ VersionCheack.getInstance().getCurrentVersionName(
						getActivity()));
		// 设置现在推送

		mPushSwitch = (ImageView) mainView
				.findViewById(R.id.setting_push_switch);
		mUserPreferenceUtil = UserPreferenceUtil.getInstance();
		// The switch icon follows the stored push setting: botton_kai when true, botton_guan when
		// false.
		mPushSwitch
				.setBackgroundResource(mUserPreferenceUtil
						.getPushSetting(getActivity()) ? R.drawable.botton_kai
						: R.drawable.botton_guan);

		// 点击事件
		mainView.findViewById(R.id.main_set_version).setOnClickListener(this);
		mainView.findViewById(R.id.login_out).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_scorelist).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_push_switch)
				.setOnClickListener(this);
	}

	private void showExitDialog() {
		M_Dialog mDialog = new M_Dialog(getActivity());
		mDialog.setTitle(R.string.prompt);
		mDialog.setMessage(R.string.more_exit_prompt);
		// Switch-account sequence: a DbException while deleting the persons table or schedule
		// events is only printed, so notifications, login state, members and email are still
		// cleared and the login screen is still started before this activity finishes.
		mDialog.setOK(getString(R.string.more_switch_account),
				new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						try {
							DbUtil.deletePersonsTable(getActivity());
							DbHelper.deleteAllEvent(((BaseApplication) getActivity()
									.getApplication()).mSchedulUtils);
						} catch (DbException e) {
							e.printStackTrace();
						}
						NotificationUtil.getInstance(getActivity())
								.clearAllNotifications();
						Login_util.getInstance().loginOut(getActivity());
						Intent login_out = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(login_out);
						Cakecontrol.clearMembersData(getActivity());
						Preference.clearEmailAddress(getActivity());
						// The broadcast uses a plain action string, so any receiver registered for
						// it gets it; nothing here waits for a reply.
						getActivity().sendBroadcast(
								new Intent("android.intent.action.stopself"));
						getActivity().finish();

					}
				});
		// The cancel button, labelled with main_exit_title, finishes the activity without clearing
		// any stored data.
		mDialog.setCancel(R.string.main_exit_title, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		mDialog.show();
	}

	/**
	 * Both are set in initWidget; onClick reads them, and onClick can only run after initWidget
	 * has attached the listeners.
	 */
	private ImageView mPushSwitch;
	private UserPreferenceUtil mUserPreferenceUtil;

	@Override
	public void onClick(View v) {
		boolean isPush = true;
		switch (v.getId()) {
		case R.id.main_set_scorelist:
			Intent scorelist = new Intent(getActivity(), PersonScoreList.class);
			startActivity(scorelist);
			break;
		case R.id.main_set_push_switch:
			// Toggle: the stored value is inverted and written, then the icon is redrawn from a
			// fresh read, e.g. stored true becomes false and the icon shows botton_guan.
			isPush = mUserPreferenceUtil.getPushSetting(getActivity()) ? false
					: true;
			mUserPreferenceUtil.writePushSetting(getActivity(), isPush);
			mPushSwitch
					.setBackgroundResource(mUserPreferenceUtil
							.getPushSetting(getActivity()) ? R.drawable.botton_kai
							: R.drawable.botton_guan);
			try {
				Intent intent = new Intent("com.selnetor.projectk.connect");
				if (isPush) {

					getActivity().sendBroadcast(intent);
				} else {
					getActivity().sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.main_set_version:
			// While S_VersionUpdate.isDloading is set, a tap only shows a toast; otherwise it
			// shows a toast and starts a version check with argument 1.
			if (S_VersionUpdate.isDloading) {
				Toast.makeText(getActivity(), R.string.main_set_downnew,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), R.string.main_set_cheackversion,
						Toast.LENGTH_LONG).show();
				// check version
				VersionCheack.getInstance().cheackVersion(getActivity(), 1);
			}
			break;
		case R.id.login_out:
			showExitDialog();
			break;

		default:
			break;
		}
	}

}
