package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.os.Bundle;

/** Launcher: logs in with the saved token (opens MainActivity) or opens LoginActivity. */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login_util.getInstance().login(this);
	}
}
