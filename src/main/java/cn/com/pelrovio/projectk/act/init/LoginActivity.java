/*
 * Login form. It pre-fills the account stored under "UN" and always starts with "remember"
 * checked. Choosing a saved account from the account field fills in the password stored for that
 * name. The login button rejects an empty account or password, then hands both and the remember
 * flag to Login_util.login. The forgotten-password link opens ModifyPw_AuthAct.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.selnetor.meeting.R;

/**
 * Login form: account (with the saved accounts offered) and password, "remember me" (keeps the
 * account for the automatic login at the next start) and a link to reset the password.
 */
public class LoginActivity extends Activity {
	private LoginEdit mAccount;
	private LoginEdit mPassword;
	private CheckBox mRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_login);
		mAccount = (LoginEdit) findViewById(R.id.core_login_account);
		mPassword = (LoginEdit) findViewById(R.id.core_login_password);
		mRemember = (CheckBox) findViewById(R.id.core_login_remember);
		// "" when no account is stored, which leaves the field empty.
		String un = UserPreferenceUtil.getInstance().getUserPreference(this).getString("UN", "");
		mAccount.setText(un);
		// "Remember" starts checked on every visit, whatever was chosen last time.
		mRemember.setChecked(true);
		mAccount.setOnChooseCallBack(new LoginEdit.IOnChooseCallBack() {
			@Override
			public void onChoose(String name) {
				// Fetches the password stored for the chosen name through UserPreferenceUtil.
				mPassword.setText(UserPreferenceUtil.getInstance().getPassword(LoginActivity.this, name));
			}
		});
		findViewById(R.id.core_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccount.getText();
				String password = mPassword.getText();
				if (account.length() == 0 || password.length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.core_login_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// What follows a login attempt, including what "remember" stores, is decided
				// inside Login_util.login.
				Login_util.getInstance().login(account, password, null, LoginActivity.this, mRemember.isChecked());
			}
		});
		findViewById(R.id.core_login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ModifyPw_AuthAct.class));
			}
		});
	}
}
