/*
 * Shows the settings screen: the push switch, cache size and cleanup, the score and about pages,
 * and logout. onViewCreated resolves the activity and the preference helper, finds the views,
 * fills the cache label and the switch from stored state, and then attaches listeners. Ripple rows
 * act in onComplete, after their ripple animation ends, while the push row uses a plain click
 * listener; both paths reach pushToggle. Logging out wipes local data and notifications, signs
 * out, opens the login screen and finishes the current activity.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.LoginActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.andexert.library.RippleView;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;
import com.lidroid.xutils.exception.DbException;

public class SettingFragment extends Fragment {
	// *************** view ************//
	private RippleView mAboutWrapper;
	private TextView mActionBarTitle;
	private RippleView mBtnLoginOut;
	private RippleView mRippleCleanCache;
	private RippleView mScoreWrapper;
	private SwitchCompat mSwitchPush;
	private View mSwitchWrapper;
	private Toolbar mToolbar;
	private TextView mTxtCacheSize;
	private View mRootView;

	// *************** variable ************//
	private MainActivity mActivity;
	private UserPreferenceUtil mUserPreferenceUtil;

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_setting_layout, container,
				false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mSwitchWrapper.setOnClickListener(mOnClickListener);
		mAboutWrapper.setOnRippleCompleteListener(mOnRippleCompleteListener);
		mScoreWrapper.setOnRippleCompleteListener(mOnRippleCompleteListener);
		mBtnLoginOut.setOnRippleCompleteListener(mOnRippleCompleteListener);
		mRippleCleanCache
				.setOnRippleCompleteListener(mOnRippleCompleteListener);
	}

	private void initData() {

		mTxtCacheSize.setText(BaseApplication.getCacheSize(mActivity));
		// The switch starts from the stored setting, so it stays in step with the preference that
		// pushToggle later inverts along with it.
		mSwitchPush.setChecked(mUserPreferenceUtil.getPushSetting(getActivity()));
	}

	private void initVariable() {
		mUserPreferenceUtil = UserPreferenceUtil.getInstance();
		mActivity = (MainActivity) getActivity();
	}

	private void initView() {
		setHasOptionsMenu(true);
		mScoreWrapper = (RippleView) mRootView
				.findViewById(R.id.score_top_wrapper);
		mAboutWrapper = (RippleView) mRootView
				.findViewById(R.id.about_wrapper);
		mBtnLoginOut = (RippleView) mRootView.findViewById(R.id.login_out);
		mSwitchPush = (SwitchCompat) mRootView.findViewById(R.id.switch_push);
		mSwitchWrapper = mRootView.findViewById(R.id.switch_wrapper);
		mRippleCleanCache = (RippleView) mRootView
				.findViewById(R.id.clean_cache);
		mTxtCacheSize = (TextView) mRootView.findViewById(R.id.txt_cache_size);

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switch_wrapper:
				pushToggle();
				break;
			}
		}
	};

	RippleView.OnRippleCompleteListener mOnRippleCompleteListener = new RippleView.OnRippleCompleteListener() {

		@Override
		public void onComplete(RippleView rippleView) {
			switch (rippleView.getId()) {
			case R.id.score_top_wrapper:
				// 跳积分详情
				Intent scorelist = new Intent(getActivity(),
						PersonScoreList.class);
				startActivity(scorelist);
				break;
			case R.id.about_wrapper:
				startActivity(new Intent(mActivity, AboutActivity.class));
				break;
			case R.id.login_out:
				switchAccount();
				break;
			case R.id.switch_wrapper:
				pushToggle();
				break;
			case R.id.clean_cache:
				BaseApplication.clearCache(mActivity);
				// The size is read again after clearing, so the label shows what remains.
				mTxtCacheSize.setText(BaseApplication.getCacheSize(mActivity));
				break;
			}
		}
	};

	void initActionBar() {
		mToolbar.setTitle("");
		mToolbar.setNavigationIcon(null);
		mActionBarTitle.setText("设置");
		mActivity.setSupportActionBar(mToolbar);
	}

	/**
	 * 连接控制
	 */
	private void pushToggle() {
		// The switch is flipped and the stored value is inverted separately; they move together
		// only as long as they started out equal.
		mSwitchPush.toggle();
		boolean isToggle;
		if (mUserPreferenceUtil.getPushSetting(getActivity())) {
			isToggle = false;
		} else {
			isToggle = true;
		}
		// The new value is written before the broadcast, so the stored setting already holds it
		// when the broadcast is sent.
		mUserPreferenceUtil.writePushSetting(getActivity(), isToggle);
		try {
			// 连接推送服务
			Intent intent = new Intent("com.selnetor.projectk.connect");
			if (isToggle) {
				getActivity().sendBroadcast(intent);
			} else {
				getActivity().sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog offers two ways out: the confirm button switches account and the cancel button
	 * closes the activity.
	 */
	private void showExitDialog() {
		M_Dialog mDialog = new M_Dialog(getActivity());
		mDialog.setTitle(R.string.prompt);
		mDialog.setMessage(R.string.more_exit_prompt);

		mDialog.setOK(getString(R.string.more_switch_account),
				new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						switchAccount();
					}
				});

		mDialog.setCancel(R.string.main_exit_title, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		mDialog.show();
	}

	// 切换账号
	private void switchAccount() {
		// A DbException from either deletion is only logged, so logout goes on even if local data
		// could not be removed.
		try {
			DbUtil.deletePersonsTable(getActivity());

			DbHelper.deleteAllEvent(((BaseApplication) (getActivity()
					.getApplication())).mSchedulUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		NotificationUtil.getInstance(getActivity()).clearAllNotifications();
		// Local tables and notifications are cleared before the session is ended.
		Login_util.getInstance().loginOut(getActivity());
		Intent login_out = new Intent(getActivity(), LoginActivity.class);
		startActivity(login_out);
		// Member and email data are cleared after the login screen is started but before this
		// activity finishes.
		Cakecontrol.clearMembersData(getActivity());
		Preference.clearEmailAddress(getActivity());
		// 切换账号后服务设为关闭
		getActivity().sendBroadcast(new Intent("android.intent.action.stopself"));
		// Finishing removes this screen from the back stack, so pressing back on the login screen
		// does not return to the signed-out account.
		getActivity().finish();
	}
}
