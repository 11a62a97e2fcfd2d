/*
 * Holds static state for the whole process: a display name and colour for each integer app id, and
 * the current member's profile copied from a JSON object. The UserInfo fields mean nothing until
 * insertData runs; before that they are empty strings and the int flags are 0. The profile fields
 * are plain statics with no locking, so a refill replaces them one by one, and a reader on another
 * thread may see a mix of old and new values.
 */
package cn.com.pelrovio.projectk.gl;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.com.pelrovio.projectk.http.HttpAddress;

import org.json.JSONObject;

/** Global state: the logged-in user and per-app names/colours (key = message app_id, 1000 = announcements). */
public class GlobalVar {
	/**
	 * Nothing in this class assigns it, so it is null until other code sets it.
	 */
	public static String USER_EMAIL;

	/**
	 * An id never put here returns null from APPNAMES.get and 0 from APPCOLORS.get, which as ARGB
	 * is fully transparent.
	 */
	public static final SparseArray<String> APPNAMES = new SparseArray<String>();
	public static final SparseIntArray APPCOLORS = new SparseIntArray();

	static {
		// The three arrays are parallel, so all three must keep the same length and order. For
		// example, id 6 sits at index 5 and gets the colour 0xFFBA68C8.
		int[] ids = { 1000, 2, 3, 4, 5, 6, 9, 13, 14, 15, 16, 18 };
		String[] names = { "公告", "学习", "考勤", "文档", "微聊", "微邮", "工资条", "任务", "会议", "待办", "问答", "外勤" };
		int[] colors = { 0xFFE57373, 0xFF4FC3F7, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFFF06292, 0xFF7986CB, 0xFFA1887F, 0xFFFFD54F, 0xFF90A4AE };
		for (int i = 0; i < ids.length; i++) {
			APPNAMES.put(ids[i], names[i]);
			APPCOLORS.put(ids[i], colors[i]);
		}
	}

	/** The logged-in member, filled from GET_USERINFO data. */
	public static class UserInfo {
		/**
		 * These start as "" rather than null, so reading them before insertData gives empty text.
		 */
		public static String member_id = "";
		public static String member_name = "";
		public static String avatar = "";
		public static String backgroud = "";
		public static String account = "";
		public static String birthday = "";
		public static String department_name = "";
		public static String details = "";
		public static String email = "";
		public static String exp = "";
		public static String score = "";
		public static String mobile = "";
		public static String position_name = "";
		public static String qq = "";
		public static String sex = "";
		public static String weibo = "";
		public static String weixin = "";
		public static String nickname = "";
		/** 0 = outwork (legwork) check-in not allowed. */
		public static int IS_OUTWROK;
		/** 1 = has juniors (daily/weekly reports of others). */
		public static int junior;
		/** 1 = may publish announcements. */
		public static int announce_create;

		/**
		 * Returns false and leaves every field untouched when data is null or has no member_id.
		 * Otherwise it overwrites every field: optString turns a missing key into "", and optInt
		 * turns a missing or non-numeric flag into 0.
		 */
		public static boolean insertData(JSONObject data) {
			if (data == null || !data.has("member_id")) {
				return false;
			}
			member_id = data.optString("member_id");
			member_name = data.optString("member_name");
			// Only avatar and background go through url(), so a relative path gets the server
			// address in front; the other fields are stored as given.
			avatar = url(data.optString("avatar"));
			backgroud = url(data.optString("background_images"));
			account = data.optString("account");
			birthday = data.optString("birthday");
			department_name = data.optString("department_name");
			details = data.optString("details");
			email = data.optString("email");
			exp = data.optString("exp");
			score = data.optString("score");
			mobile = data.optString("mobile");
			position_name = data.optString("position_name");
			qq = data.optString("qq");
			sex = data.optString("sex");
			weibo = data.optString("weibo");
			weixin = data.optString("weixin");
			nickname = data.optString("nickname");
			// This is 0 when is_outwork is absent, which by the field's comment means outwork
			// check-in is not allowed.
			IS_OUTWROK = data.optInt("is_outwork");
			junior = data.optInt("junior");
			announce_create = data.optInt("announce_create");
			return true;
		}

		private static String url(String path) {
			// An empty path stays empty, and a path starting with "http" (so https too) is kept as
			// it is. Anything else gets the prefix, e.g. "/upload/a.png" becomes
			// HttpAddress.GL_ADDRESS + "/upload/a.png", with no slash added or removed at the
			// join.
			return path.length() == 0 || path.startsWith("http") ? path : HttpAddress.GL_ADDRESS + path;
		}
	}

	/** Pixels per dp. */
	public static float getPx(Context context) {
		// Multiply dp values by this, e.g. at density 2, 10 dp is 20 pixels.
		return context.getResources().getDisplayMetrics().density;
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getSCREEN(Activity act) {
		// The metrics are read on each call, so the result follows the current orientation.
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
