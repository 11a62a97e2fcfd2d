package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * A date picker with, when withTime is true, a 24-hour time picker below it; OK hands both
 * pickers to the listener. The dialog keeps the last chosen value between shows.
 */
public class DateTimePicker {
	public interface OnPositiveButtonClickListener {
		void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
	}

	private final AlertDialog dialog;

	public DateTimePicker(Activity activity, final OnPositiveButtonClickListener listener, boolean withTime) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);
		root.addView(datePicker);
		root.addView(timePicker);
		dialog = new AlertDialog.Builder(activity).setView(root)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						datePicker.clearFocus();
						timePicker.clearFocus();
						listener.onStartDatePositiveClick(datePicker, timePicker);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	public void show() {
		dialog.show();
	}
}
