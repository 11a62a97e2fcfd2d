/*
 * Dialog that sends one deny decision for a ClockingApply. The cancel button only closes it. OK
 * reads the typed reason and calls submit, and the network callback then decides whether the
 * dialog closes. On a failed request or an error code the dialog stays open with the reason still
 * typed, so it can be sent again.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Denies one application: the approver types the reason, OK posts CLOCKING_APPROVAL with status 3
 * (1 agree and 2 processing are the row buttons) and the reason as "content"; on code 0 the dialog
 * closes and the callback's refresh() reloads the list.
 */
public class ApprovalDialog extends Dialog {
	public static final int STATUS_DENY = 3;

	public interface ConfirmCallBack {
		void refresh();
	}

	private ClockingApply mApply;
	private ConfirmCallBack mConfirmCallBack;

	public ApprovalDialog(Context context, ClockingApply apply, ConfirmCallBack callBack) {
		super(context);
		mApply = apply;
		mConfirmCallBack = callBack;
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clock_approval_dialog);
		findViewById(R.id.clock_approval_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.clock_approval_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is sent as an empty string; nothing checks it here.
				submit(((EditText) findViewById(R.id.clock_approval_reason)).getText().toString());
			}
		});
	}

	/**
	 * Replaces the callback given to the constructor; null means no refresh after success.
	 */
	public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
		mConfirmCallBack = confirmCallBack;
	}

	private void submit(String reason) {
		final Context context = getContext();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("action_id", mApply.getAction_id());
		params.put("status", STATUS_DENY);
		params.put("content", reason);
		params.put("source", "3");
		new AQuery(context).ajax(HttpAddress.CLOCKING_APPROVAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// Any non-200 status or missing body is treated as the server being busy.
				if (status.getCode() != 200 || json == null) {
					Toast.makeText(context, R.string.toast_servers_busy, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// getString turns a numeric code into text, so both "0" and 0 in the reply
					// pass the success check.
					String code = new JSONObject(json).getString("code");
					if ("0".equals(code)) {
						Toast.makeText(context, R.string.operate_success, Toast.LENGTH_LONG).show();
						dismiss();
						// The null check lets the dialog be used without a refresh target.
						if (mConfirmCallBack != null)
							mConfirmCallBack.refresh();
					} else {
						// Other codes are handed unchanged to ShowServiceMessage.
						ShowServiceMessage.Show(context, code);
					}
				} catch (JSONException e) {
					Toast.makeText(context, R.string.toast_servers_busy, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
