/*
 * Keeps the user's settings in one private SharedPreferences file named "user_preference". Saved
 * accounts live as a single JSON object under NAME_LIST, mapping each name to its password. Every
 * change to it reads the whole object, edits it and writes it back with commit. The singleton
 * holds no state of its own; each method takes the Context it needs. This means instances do not
 * depend on which context was used earlier.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's preferences: "UN" (saved account), "TOKEN" (token~md5(UN)), the saved accounts with
 * their passwords, the cached user-info JSON and the push switch.
 */
public class UserPreferenceUtil {
	private static final String NAME_LIST = "NAME_LIST";
	private static final String USER_INFO = "USER_INFO";
	private static final String PUSH = "PUSH_SETTING";
	private static UserPreferenceUtil instance;

	public static synchronized UserPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new UserPreferenceUtil();
		}
		return instance;
	}

	public SharedPreferences getUserPreference(Context context) {
		return context.getSharedPreferences("user_preference", Context.MODE_PRIVATE);
	}

	private JSONObject names(Context context) {
		try {
			// A missing key gives "{}" and unparsable stored text gives an empty object, so both
			// read as no saved accounts instead of throwing.
			return new JSONObject(getUserPreference(context).getString(NAME_LIST, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** The saved account names, oldest first. */
	public List<String> getNameList(Context context) {
		List<String> list = new ArrayList<String>();
		// JSON keys are unique, so each name appears once; saving a name again replaces its
		// password rather than adding a second entry.
		for (Iterator<String> it = names(context).keys(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	/** The saved password of an account, or "" if none. */
	public String getPassword(Context context, String un) {
		// optString returns "" when the name has no entry, as the doc says, so callers cannot tell
		// a missing account from an empty password.
		return names(context).optString(un);
	}

	public void setNameList(Context context, String un, String pw) {
		JSONObject json = names(context);
		try {
			json.put(un, pw);
		} catch (JSONException e) {
			// On a JSONException nothing is written, so the stored list stays as it was.
			return;
		}
		// commit writes synchronously, so a read right after this call already sees the new list.
		getUserPreference(context).edit().putString(NAME_LIST, json.toString()).commit();
	}

	/** Forgets all saved accounts and the cached user info. */
	public void clearCountData(Context context) {
		// Only these two keys go; other keys in the same file, such as the push switch, stay.
		getUserPreference(context).edit().remove(NAME_LIST).remove(USER_INFO).commit();
	}

	/** Forgets one saved account. */
	public void clearCountData(Context context, String un) {
		JSONObject json = names(context);
		// Removing a name that is not saved changes nothing, but the unchanged list is still
		// written back.
		json.remove(un);
		getUserPreference(context).edit().putString(NAME_LIST, json.toString()).commit();
	}

	public String getUserInfo(Context context) {
		// null means no user info has been cached yet.
		return getUserPreference(context).getString(USER_INFO, null);
	}

	public void setUserInfo(Context context, String json) {
		getUserPreference(context).edit().putString(USER_INFO, json).commit();
	}

	public boolean getPushSetting(Context context) {
		// Push stays on until writePushSetting stores false.
		return getUserPreference(context).getBoolean(PUSH, true);
	}

	public void writePushSetting(Context context, boolean on) {
		getUserPreference(context).edit().putBoolean(PUSH, on).commit();
	}
}
