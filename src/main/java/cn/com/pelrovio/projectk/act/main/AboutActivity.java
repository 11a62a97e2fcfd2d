/*
 * Shows the About screen by placing AboutFragment into the activity's content view.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.os.Bundle;

import com.selnetor.meeting.R;

/** Hosts AboutFragment (company phone, e-mail, web site). */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.core_about);
		// After a recreation the fragment manager restores the fragment itself, and adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
		}
	}
}
