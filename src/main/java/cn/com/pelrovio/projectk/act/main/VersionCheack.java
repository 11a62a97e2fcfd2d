/*
 * Keeps a single shared checker that sends this app's versionCode to VERSION_CHECK and compares
 * the server's version_code with it. When the server reports a larger code, a dialog offers the
 * update, and accepting it starts S_VersionUpdate with the download url. Otherwise mode 1 shows an
 * "already newest" toast and every other mode stays silent.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the latest version (VERSION_CHECK); if it is newer than this app, offers
 * to download it (S_VersionUpdate). Mode 0 = silent when up to date, 1 = says so.
 */
public class VersionCheack {
	private static VersionCheack instance;

	/**
	 * The method is synchronized so two threads calling it at once cannot each create an instance.
	 */
	public static synchronized VersionCheack getInstance() {
		if (instance == null) {
			instance = new VersionCheack();
		}
		return instance;
	}

	/**
	 * If the package is not found, an empty PackageInfo is returned, giving a null versionName and
	 * a versionCode of 0.
	 */
	private PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	public String getCurrentVersionName(Context context) {
		return info(context).versionName;
	}

	public void cheackVersion(final Activity act, final int mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", "3");
		params.put("version_code", info(act).versionCode);
		new AQuery(act).ajax(HttpAddress.VERSION_CHECK, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				JSONObject data = null;
				try {
					// A null answer makes replace throw; that exception is caught like a parse
					// error, so data stays null.
					JSONObject obj = new JSONObject(str.replace("\ufeff", ""));
					data = obj.getInt("code") == 0 ? obj.optJSONObject("data") : null;
				} catch (Exception e) {
					// no answer: nothing to offer
				}
				// The offer appears only for a strictly larger code: with 20 installed, a server
				// code of 21 offers, while 20 falls through to the mode check.
				if (data != null && data.optInt("version_code") > info(act).versionCode) {
					offer(act, data.optString("version_name"), data.optString("url"));
				} else if (mode == 1) {
					Toast.makeText(act, R.string.core_version_newest, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void offer(final Activity act, String name, final String url) {
		M_Dialog d = new M_Dialog(act);
		d.setTitle(R.string.prompt);
		d.setMessage(act.getString(R.string.core_version_new, name));
		// Accepting closes the dialog before the download service starts; cancel has no listener
		// and only closes.
		d.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				act.startService(new Intent(act, S_VersionUpdate.class).putExtra("url", url));
				Toast.makeText(act, R.string.main_set_downnew, Toast.LENGTH_SHORT).show();
			}
		});
		d.setCancel(R.string.cancel, null);
		d.show();
	}
}
