package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Saved account names offered while the account is typed (filtered by prefix). */
public class LoginAutoCompleteAdapter extends ArrayAdapter<String> {
	public LoginAutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> names) {
		super(context, resource, textViewResourceId, names);
	}
}
