/*
 * Shows the about screen from the about preference XML and turns a tap on its phone, email or url
 * entry into an intent that dials, opens a mail composer or views a link. Each intent is built
 * from the tapped entry's summary text.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.selnetor.meeting.R;

public class AboutFragment extends PreferenceFragment{

	
	/**
	 * One listener is shared by all three entries and picks the action by preference key;
	 * returning false leaves the click unhandled, so the framework's default handling still runs.
	 */
	Preference.OnPreferenceClickListener mClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			switch (preference.getKey()) {
			case "phone":
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+preference.getSummary()));
				startActivity(intent);
				break;
			case "email":
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+preference.getSummary()));
				startActivity(intent);
				break;
			case "url":
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(preference.getSummary().toString()));
				startActivity(intent);
				break;

			default:
				break;
			}
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about);
		
		// The about XML must define all three keys, because a missing key leaves a null that the
		// calls below dereference.
		Preference phonPref = findPreference("phone");
		Preference emailPref = findPreference("email");
		Preference urlPref = findPreference("url");
		
		phonPref.setOnPreferenceClickListener(mClickListener);
		emailPref.setOnPreferenceClickListener(mClickListener);
		urlPref.setOnPreferenceClickListener(mClickListener);
		
	}
	
}
