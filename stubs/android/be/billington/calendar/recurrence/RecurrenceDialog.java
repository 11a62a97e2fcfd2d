// Stand-in for the RecurrenceDialog of a recurrence-picker fork (the served
// be.billington recurrencepicker 1.1.1 has another class name and no RecurrenceModel in its
// listener): a support DialogFragment with a plain picker (frequency, interval, weekdays, monthly
// by date or by nth weekday) that builds an RFC 5545 RRULE and hands it, with the model, to the
// OnRecurrenceSetListener. The argument "bundle_event_rrule" preloads a rule.
package be.billington.calendar.recurrence;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnetor.meeting.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class RecurrenceDialog extends DialogFragment {
	public static final String BUNDLE_RRULE = "bundle_event_rrule";
	private static final String[] FREQS = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	public interface OnRecurrenceSetListener {
		void onRecurrenceSet(String rrule, RecurrenceModel model);
	}

	/** freq 0 daily .. 3 yearly; weekday indexes 0 = Sunday; monthlyRepeat 0 by date, 1 by nth weekday (5 = last). */
	public static class RecurrenceModel {
		public int freq = 1;
		public int interval = 1;
		public boolean[] weeklyByDayOfWeek = new boolean[7];
		public int monthlyRepeat;
		public int monthlyByMonthDay;
		public int monthlyByNthDayOfWeek;
		public int monthlyByDayOfWeek;
	}

	private OnRecurrenceSetListener mListener;
	private final RecurrenceModel mModel = new RecurrenceModel();
	private boolean mRepeats;

	public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		mModel.weeklyByDayOfWeek[today.get(Calendar.DAY_OF_WEEK) - 1] = true;
		mModel.monthlyByMonthDay = today.get(Calendar.DAY_OF_MONTH);
		mModel.monthlyByDayOfWeek = today.get(Calendar.DAY_OF_WEEK) - 1;
		mModel.monthlyByNthDayOfWeek = (today.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
		String rrule = getArguments() == null ? null : getArguments().getString(BUNDLE_RRULE);
		if (rrule != null && rrule.length() > 0) parse(rrule);
		if (getDialog() != null) getDialog().setTitle(R.string.libs_recurrence_title);

		final android.content.Context c = inflater.getContext();
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		final Spinner freq = new Spinner(c);
		freq.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_spinner_dropdown_item, new String[] {
				getString(R.string.libs_recurrence_none), getString(R.string.libs_recurrence_daily),
				getString(R.string.libs_recurrence_weekly), getString(R.string.libs_recurrence_monthly),
				getString(R.string.libs_recurrence_yearly) }));
		root.addView(freq);

		final LinearLayout intervalRow = new LinearLayout(c);
		TextView intervalLabel = new TextView(c);
		intervalLabel.setText(R.string.libs_recurrence_interval);
		final EditText interval = new EditText(c);
		interval.setInputType(InputType.TYPE_CLASS_NUMBER);
		interval.setText(String.valueOf(mModel.interval));
		interval.setEms(3);
		intervalRow.addView(intervalLabel);
		intervalRow.addView(interval);
		root.addView(intervalRow);

		final LinearLayout weekRow = new LinearLayout(c);
		final CheckBox[] days = new CheckBox[7];
		String[] names = new DateFormatSymbols(Locale.CHINA).getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			days[i] = new CheckBox(c);
			days[i].setText(names[i + 1]);
			days[i].setChecked(mModel.weeklyByDayOfWeek[i]);
			weekRow.addView(days[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(weekRow);

		final RadioGroup monthRow = new RadioGroup(c);
		final RadioButton byDate = new RadioButton(c);
		byDate.setText(R.string.libs_recurrence_monthly_by_day);
		final RadioButton byWeek = new RadioButton(c);
		byWeek.setText(R.string.libs_recurrence_monthly_by_week);
		monthRow.addView(byDate);
		monthRow.addView(byWeek);
		(mModel.monthlyRepeat == 1 ? byWeek : byDate).setChecked(true);
		root.addView(monthRow);

		freq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				intervalRow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				weekRow.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				monthRow.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		freq.setSelection(mRepeats ? mModel.freq + 1 : 0);

		Button done = new Button(c);
		done.setText(R.string.libs_recurrence_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = freq.getSelectedItemPosition();
				mRepeats = pos > 0;
				mModel.freq = Math.max(0, pos - 1);
				try {
					mModel.interval = Math.max(1, Integer.parseInt(interval.getText().toString()));
				} catch (NumberFormatException e) {
					mModel.interval = 1;
				}
				for (int i = 0; i < 7; i++) mModel.weeklyByDayOfWeek[i] = days[i].isChecked();
				mModel.monthlyRepeat = byWeek.isChecked() ? 1 : 0;
				if (mListener != null) mListener.onRecurrenceSet(mRepeats ? toRrule() : null, mModel);
				dismiss();
			}
		});
		root.addView(done);
		return root;
	}

	private String toRrule() {
		StringBuilder sb = new StringBuilder("FREQ=").append(FREQS[mModel.freq]);
		if (mModel.interval > 1) sb.append(";INTERVAL=").append(mModel.interval);
		if (mModel.freq == 1) {
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (mModel.weeklyByDayOfWeek[i]) days.append(days.length() > 0 ? "," : "").append(DAYS[i]);
			}
			if (days.length() > 0) sb.append(";BYDAY=").append(days);
		} else if (mModel.freq == 2) {
			if (mModel.monthlyRepeat == 1) {
				sb.append(";BYDAY=").append(mModel.monthlyByNthDayOfWeek == 5 ? -1 : mModel.monthlyByNthDayOfWeek)
						.append(DAYS[mModel.monthlyByDayOfWeek]);
			} else {
				sb.append(";BYMONTHDAY=").append(mModel.monthlyByMonthDay);
			}
		}
		return sb.toString();
	}

	private void parse(String rrule) {
		boolean[] week = new boolean[7];
		for (String part : rrule.split(";")) {
			String[] kv = part.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[0].equals("FREQ")) {
				for (int i = 0; i < FREQS.length; i++) {
					if (FREQS[i].equals(kv[1])) {
						mModel.freq = i;
						mRepeats = true;
					}
				}
			} else if (kv[0].equals("INTERVAL")) {
				mModel.interval = Integer.parseInt(kv[1]);
			} else if (kv[0].equals("BYMONTHDAY")) {
				mModel.monthlyRepeat = 0;
				mModel.monthlyByMonthDay = Integer.parseInt(kv[1]);
			} else if (kv[0].equals("BYDAY")) {
				for (String d : kv[1].split(",")) {
					int day = java.util.Arrays.asList(DAYS).indexOf(d.substring(d.length() - 2));
					if (day < 0) continue;
					if (d.length() > 2) {
						int nth = Integer.parseInt(d.substring(0, d.length() - 2));
						mModel.monthlyRepeat = 1;
						mModel.monthlyByNthDayOfWeek = nth < 0 ? 5 : nth;
						mModel.monthlyByDayOfWeek = day;
					} else {
						week[day] = true;
					}
				}
				if (mModel.monthlyRepeat == 0) mModel.weeklyByDayOfWeek = week;
			}
		}
	}
}
