/*
 * Posts an audit or a revoke of a meeting summary and notifies a listener when the server accepts
 * it. Both public calls build the shared token/source/version params, add their own fields, and go
 * through send. send shows a progress dialog, hides it on every answer, and calls the listener
 * only for code 0.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audits or revokes a meeting summary on the server and calls the listener when the server says
 * code 0.
 */
public class SummaryDo {
	/**
	 * A null listener is allowed; a success then only closes the dialog.
	 */
	private CommpleteListener listener;

	public interface CommpleteListener {
		void oncommplete();
	}

	/**
	 * Each call returns a fresh object bound to its own listener.
	 */
	public static SummaryDo instant(CommpleteListener listener) {
		SummaryDo summaryDo = new SummaryDo();
		summaryDo.listener = listener;
		return summaryDo;
	}

	/** status 1 passes the audit, 2 rejects it; content is the audit comment. */
	public void SUmmaryOperate(Activity ctx, int auditId, int status, String content) {
		Map<String, Object> params = baseParams(ctx);
		params.put("audit_id", auditId);
		params.put("status", status);
		params.put("content", content);
		send(ctx, HttpAddress.MEETING_SUMMARY_AUDIT_DO, params);
	}

	public void SUmmaryRevoke(Activity ctx, int summaryId) {
		Map<String, Object> params = baseParams(ctx);
		params.put("summary_id", summaryId);
		send(ctx, HttpAddress.MEETING_SUMMARY_REVOKE_DO, params);
	}

	/**
	 * These three params are shared by both requests.
	 */
	private Map<String, Object> baseParams(Activity ctx) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(ctx));
		params.put("source", "3");
		params.put("version", "21");
		return params;
	}

	private void send(final Activity ctx, String url, Map<String, Object> params) {
		ProgressDialogUtils.showProgress(ctx.getString(R.string.operating), ctx);
		new AQuery(ctx).ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				// A null result means the request failed; the user sees a toast and the listener
				// is not called.
				if (result == null) {
					Toast.makeText(ctx, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jobjet = new JSONObject(result.replace("\ufeff", ""));
					if (jobjet.getInt("code") == 0) {
						if (listener != null) listener.oncommplete();
					} else {
						ShowServiceMessage.Show(ctx, jobjet.getString("code"));
					}
				} catch (JSONException e) {
					// A malformed answer is only logged, and the listener is not called.
					e.printStackTrace();
				}
			}
		});
	}
}
