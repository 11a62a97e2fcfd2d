/*
 * Turns a server error code into a short toast, using a fixed table of known codes and a generic
 * text that includes the code for any other.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.widget.Toast;

/** Shows the message for an error code from the server. */
public class ShowServiceMessage {
	private static final String[][] MESSAGES = {
			{ "10001", "账号不存在" },
			{ "10002", "密码错误" },
			{ "10003", "登录已失效，请重新登录" },
			{ "10004", "参数错误" },
			{ "10005", "没有操作权限" },
			{ "10006", "数据不存在或已删除" },
			{ "10008", "验证码错误或已过期" },
			{ "10009", "手机号未注册" },
			{ "10010", "操作失败，请稍后再试" } };

	public static void Show(Context context, String code) {
		String msg = "服务器错误(" + code + ")";
		for (String[] m : MESSAGES) {
			// The loop does not stop at a match, so a code listed twice would show its last entry.
			if (m[0].equals(code)) {
				msg = m[1];
			}
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
