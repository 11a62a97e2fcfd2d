/*
 * Dialog fragment that stacks a DatePicker and a 24-hour TimePicker in a scroll view, both set
 * from one date4j DateTime. The constructor supplies the title, listener and type, and
 * setmDefaultDate must be called before the dialog is created to take effect. On OK the listener
 * receives the live pickers and reads the chosen values from them.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * A date-and-time dialog. It opens at the default date (now unless setmDefaultDate was called); the
 * OK button hands both pickers to onStartDatePositiveClick when the type is 1, else to
 * onEndDatePositiveClick.
 */
public class DateTimePicker extends DialogFragment {

	public interface OnPositiveButtonClickListener {
		void onStartDatePositiveClick(DatePicker view, TimePicker timer);

		void onEndDatePositiveClick(DatePicker view, TimePicker timer);
	}

	private String mTitle;
	private OnPositiveButtonClickListener mListener;
	private int mType;
	private DateTime mDefaultDate;

	/**
	 * The framework uses this constructor to recreate the dialog; the title, listener and type
	 * then stay unset, so OK does nothing.
	 */
	public DateTimePicker() {
	}

	public DateTimePicker(Context context, String title, OnPositiveButtonClickListener listener, int type) {
		mTitle = title;
		mListener = listener;
		mType = type;
	}

	public void setmDefaultDate(DateTime defaultDate) {
		mDefaultDate = defaultDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DateTime d = mDefaultDate != null ? mDefaultDate : DateTime.now(TimeZone.getDefault());
		final DatePicker datePicker = new DatePicker(getActivity());
		// DatePicker months start at 0 while date4j's start at 1, so March (3) becomes 2.
		datePicker.init(d.getYear(), d.getMonth() - 1, d.getDay(), null);
		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(true);
		// A DateTime with no time part returns a null hour and minute, which become 00:00.
		timePicker.setCurrentHour(d.getHour() == null ? 0 : d.getHour());
		timePicker.setCurrentMinute(d.getMinute() == null ? 0 : d.getMinute());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(layout);
		// The ScrollView lets the two pickers scroll when they are taller than the dialog; Cancel
		// has no listener and just closes it.
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(scroll)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener == null)
							return;
						if (mType == 1)
							mListener.onStartDatePositiveClick(datePicker, timePicker);
						else
							mListener.onEndDatePositiveClick(datePicker, timePicker);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
