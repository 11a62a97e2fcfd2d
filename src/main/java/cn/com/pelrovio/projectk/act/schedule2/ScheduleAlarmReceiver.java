/*
 * Receives a reminder broadcast and, when it carries an event, posts a notification with the title
 * and either the all-day text or the formatted start time. Tapping the notification opens
 * Schedule2Activity on the year and month of the start.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnetor.meeting.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows an event's reminder (the "com.pelrovio.alarm2" alarm EditEventActivity sets, extra
 * "event") as a notification that opens that month's schedule list.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Event event = (Event) intent.getSerializableExtra("event");
		if (event == null)
			return;
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.start * 1000L);
		Intent open = new Intent(context, Schedule2Activity.class);
		open.putExtra("year", String.valueOf(start.get(Calendar.YEAR)));
		// The month is 1-based and zero-padded in ASCII digits, so month index 2 becomes "03", the
		// same form Schedule2Activity builds for itself.
		open.putExtra("month", String.format(Locale.US, "%02d", start.get(Calendar.MONTH) + 1));
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String when = event.allDay ? context.getString(R.string.scheduledetail_allday_txt)
				: EditEventActivity.format(start);
		// The request code and notification id are both the event id, so each event keeps its own
		// tap target, and a repeat reminder replaces that event's earlier notification.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.androidicon)
				.setContentTitle(event.title)
				.setContentText(when)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(PendingIntent.getActivity(context, event.id, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("schedule", event.id, notification);
	}
}
