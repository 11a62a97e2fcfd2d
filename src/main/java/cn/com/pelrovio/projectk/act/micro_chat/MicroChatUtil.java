/*
 * Two helpers for micro-chat screens: one opens ActMemberSelect in multi-choice mode for result,
 * the other shows a comment dialog and, on OK, posts the forward to MICRO_CHAT_FORWARD and reports
 * the outcome in a toast or the server's message for its code. Neither keeps state; each call
 * works only on the objects passed in.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MicroChatUtil {
	/** Request code of the member picker; Document_discussAct reads the result under 0x09. */
	public static final int REQUEST_CODE_MEMBER_LIST = 0x09;

	/** Opens the multi-choice member picker for result (extra "selectMembers"). */
	public static void startMemberListMulti(Activity activity) {
		Intent i = new Intent(activity, ActMemberSelect.class);
		i.putExtra("isMultiChoice", true);
		activity.startActivityForResult(i, REQUEST_CODE_MEMBER_LIST);
	}

	/**
	 * Asks for a comment and forwards the post. renderedText is the post's own text when it is
	 * itself a repost ("" otherwise); it is kept in the comment as "//@name:text".
	 */
	public static void startForward(final Context context, final Micro_Chat_bean bean, String renderedText) {
		final EditText edit = new EditText(context);
		// A post by member X with text "hi" starts the box as "//@X:hi"; a plain post starts with
		// an empty box.
		if (renderedText != null && renderedText.length() > 0)
			edit.setText("//@" + bean.getMember_name() + ":" + renderedText);
		new AlertDialog.Builder(context).setTitle(R.string.misc_forward).setView(edit)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is built when OK is tapped, so it carries whatever is left
						// in the box, even an empty comment.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("token", Login_util.getInstance().getToken(context));
						// Source "3" is sent with every micro-chat request in these screens.
						params.put("source", "3");
						params.put("ichat_id", bean.getIchat_id());
						params.put("content", edit.getText().toString());
						new AQuery(context).ajax(HttpAddress.MICRO_CHAT_FORWARD, params, String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String body, AjaxStatus status) {
								// A null body is the only case reported as a connection failure; a
								// reply that isn't JSON or has no code is just logged.
								if (body == null) {
									Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
									return;
								}
								try {
									int code = new JSONObject(body.trim()).getInt("code");
									if (code == 0)
										Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
									else
										ShowServiceMessage.Show(context, code + "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).show();
	}
}
