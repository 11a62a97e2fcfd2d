package cn.com.pelrovio.projectk;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrovio.projectk.domain.MessageConfig;

/** Small settings kept in preferences: the push server config and the meeting voice switch. */
public class AppConfig {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static void setPushConfig(Context context, String json) {
		prefs(context).edit().putString("push_config", json).commit();
	}

	/** The stored MESSAGE_CONFIG data, or null if none. */
	public static MessageConfig getPushConfig(Context context) {
		String json = prefs(context).getString("push_config", null);
		return json == null ? null : MessageConfig.json2Obj(json);
	}

	public static boolean getMeetingVoiceStatus(Context context) {
		return prefs(context).getBoolean("meeting_voice", true);
	}

	public static void setMeetingVoiceStauts(Context context, boolean on) {
		prefs(context).edit().putBoolean("meeting_voice", on).commit();
	}
}
