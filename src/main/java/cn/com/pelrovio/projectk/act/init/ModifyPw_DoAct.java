/*
 * Second step of a password reset. The new password is entered twice, checked locally, and posted
 * to MODIFYPW_DO together with the "membersIds" and "pass" extras from the previous step. On a
 * "code" of 0 it shows a done toast, brings up LoginActivity and finishes. A server error code is
 * shown through ShowServiceMessage, and a missing or unreadable answer shows the connection-error
 * toast.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset, step 2: the new password (typed twice) is sent with the member id and the
 * "pass" from MODIFYPW_AUTH; on success the login screen opens.
 */
public class ModifyPw_DoAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_modifypw_do);
		super.onCreate(savedInstanceState);
		setTitle(R.string.modifypw_change_password);
		findViewById(R.id.core_modifypw_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Both fields are trimmed, so surrounding spaces count toward neither the length nor the
		// comparison.
		String pw = ((EditText) findViewById(R.id.core_modifypw_new)).getText().toString().trim();
		String again = ((EditText) findViewById(R.id.core_modifypw_again)).getText().toString().trim();
		// For example, "abc12" (5 characters) is rejected, while "abc123" passes if the second
		// field matches it.
		if (pw.length() < 6) {
			Toast.makeText(this, R.string.core_modifypw_short, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pw.equals(again)) {
			Toast.makeText(this, R.string.core_modifypw_differ, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", "3");
		// Both extras are passed on as they are, and are null when absent.
		params.put("member_id", getIntent().getStringExtra("membersIds"));
		params.put("pass", getIntent().getStringExtra("pass"));
		params.put("password", pw);
		showProgreessDialog(null);
		new AQuery(this).ajax(HttpAddress.MODIFYPW_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				dismissProgressDialog();
				// Only a null body counts as a connection failure. The HTTP status is not checked
				// separately.
				if (str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(str.replace("\ufeff", ""));
					if (obj.getInt("code") == 0) {
						Toast.makeText(getActivity(), R.string.core_modifypw_done, Toast.LENGTH_SHORT).show();
						// With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is
						// brought forward and every activity above it is closed.
						startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						finish();
					} else {
						// The code is passed as its string form for ShowServiceMessage to look up.
						ShowServiceMessage.Show(getActivity(), obj.getString("code"));
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
