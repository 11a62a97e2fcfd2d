/*
 * Posts one audit decision, made of the token, flow id and action code, while a progress dialog
 * covers the screen. The outcome is then reported by a toast or a server message.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Sends an audit decision for an application. */
public class ApproveProcessDo {
	public interface CallBack {
		void callback();
	}

	/** action: 1 pass, 2 deny, 3 send back. cb runs after the server answers code 0. */
	public static void audit_do(final Activity ctx, int action, int flow_id, final CallBack cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(ctx));
		params.put("flow_id", flow_id);
		params.put("action", action);
		// Started before the request and stopped first thing in the callback, so every outcome,
		// including a parse failure, clears it.
		ProgressBar_util.startProgressDialog(ctx);
		new AQuery(ctx).ajax(HttpAddress.APPROVALPROCESS_AUDIT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if (body == null) {
					Toast.makeText(ctx, R.string.network_request_failed_later_try_again, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int code = new JSONObject(body.trim()).getInt("code");
					if (code == 0) {
						Toast.makeText(ctx, R.string.success, Toast.LENGTH_SHORT).show();
						// Runs only for code 0, after the success toast. A non-zero code shows the
						// server's message for that code, and a body that isn't JSON with a code
						// is only logged.
						cb.callback();
					} else {
						ShowServiceMessage.Show(ctx, "" + code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
