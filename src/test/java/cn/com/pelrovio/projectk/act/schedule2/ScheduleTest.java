/*
 * Exercises the schedule tab's calendar and day list, ticking an event done, the new and edit form
 * with its reminder alarm and notification, and the month list that a schedule message opens.
 * Events are set up straight on the server through SchedApi as the logged-in member, then screens
 * are built and read. Times come from at() in local time and go to the server in seconds. Alarms
 * are found through the shadow AlarmManager by action and by the id of the serialized Event, and
 * bus posts are counted by a BusCounter that is unregistered in finally.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.main.ScheduleDetailFragment;
import cn.com.pelrovio.projectk.act.main.ScheduleDetailsListAdapter;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The schedule tab, ticking an event finished, new/edit with its reminder, the schedule message. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() throws Exception {
        // The server is obtained before login, so every test starts logged in as the same member.
        AppTestEnv.server();
        AppTestEnv.login("zhaoqiang", "111111");
    }

    /** Today (or the given day of this month) at hour:00, in ms. */
    private static long at(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        // A dayOfMonth of 0 keeps today. Example: at(0, 9) is today at 09:00:00.000, and at(3, 14)
        // is the 3rd of this month at 14:00.
        if (dayOfMonth > 0) c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static List<String> titles(ScheduleLayout layout) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child row of the layout carries a title view; their texts come back in row
            // order.
            out.add(((TextView) layout.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Whether the calendar marks that day as having events. */
    private static boolean dotted(CustomCalendarFragment calendar, Calendar day) {
        // Calendar months start at 0, while the grid adapter takes months from 1.
        com.roomorama.caldroid.CaldroidGridAdapter grid = calendar.getNewDatesGridAdapter(day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
        // The key has no zero padding, as "YYYY-M-D" formats it: month 3 and day 7 give "…-3-7".
        String key = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < grid.getDatetimeList().size(); i++) {
            if (grid.getDatetimeList().get(i).format("YYYY-M-D").equals(key)) {
                // Index 3 of the compound drawables is the bottom one; a bottom drawable marks a
                // day that has events.
                return ((TextView) grid.getView(i, null, null)).getCompoundDrawables()[3] != null;
            }
        }
        return false;
    }

    private static MainActivity scheduleTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_schedule).performClick();
        // Running the main looper lets the tab switch and its fragment settle before the test
        // reads views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void scheduleTabShowsTheMonthAndListsThePickedDay() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // A second day of this month that is never today: 1, or 2 when today is the 1st.
        int other = today == 1 ? 2 : 1;
        SchedApi.newEvent("周例会", at(0, 9), at(0, 10), 0);
        SchedApi.newEvent("月初盘点", at(other, 14), at(other, 15), 0);
        Calendar last = Calendar.getInstance();
        // The last day of this month; the event below runs two days from it, so it reaches the
        // first of next month, and next year after December.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar nextFirst = (Calendar) last.clone();
        nextFirst.add(Calendar.DAY_OF_MONTH, 1);
        SchedApi.newEvent("跨月培训", last.getTimeInMillis(), last.getTimeInMillis() + 2 * 86400_000L, 0);
        MainActivity main = scheduleTab();
        ScheduleLayout list = (ScheduleLayout) main.findViewById(R.id.schedule_list);
        assertTrue(AppTestEnv.idleUntil(() -> titles(list).contains("周例会"), 15_000));
        assertFalse(titles(list).contains("月初盘点"));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) main.findViewById(R.id.main_actionbar_title)).getText().toString());

        // Tag "1" finds the schedule tab's fragment, whose child manager holds the calendar.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("1");
        CustomCalendarFragment calendar = (CustomCalendarFragment) tab.getChildFragmentManager().findFragmentById(R.id.calendar);
        assertTrue(dotted(calendar, nextFirst)); // the days an event spans, into the next month (and year)
        Calendar otherDay = Calendar.getInstance();
        otherDay.set(Calendar.DAY_OF_MONTH, other);
        assertTrue(dotted(calendar, otherDay));
        // Picking a day filters the list at once, without a wait, to that day's events.
        calendar.getCaldroidListener().onSelectDate(new java.util.Date(at(other, 0)), null);
        assertEquals(Arrays.asList("月初盘点"), titles(list));

        // Home brings the list back to today.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(titles(list).contains("周例会"));
        assertFalse(titles(list).contains("月初盘点"));

        calendar.getCaldroidListener().onChangeMonth(nextFirst.get(Calendar.MONTH) + 1, nextFirst.get(Calendar.YEAR));
        // The month change starts a load; the progress view going away marks its end.
        assertTrue(AppTestEnv.idleUntil(() -> tab.getView().findViewById(R.id.progress_wrapper).getVisibility() == View.GONE, 15_000));
        calendar.getCaldroidListener().onSelectDate(nextFirst.getTime(), null);
        assertEquals(Arrays.asList("跨月培训"), titles(list)); // both months send it; listed once
    }

    @Test
    public void aMonthThatFailedIsAskedForAgainAndAnEmptyDayShowsNoData() throws Exception {
        MainActivity main = scheduleTab();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("1");
        CustomCalendarFragment calendar = (CustomCalendarFragment) tab.getChildFragmentManager().findFragmentById(R.id.calendar);
        View progress = tab.getView().findViewById(R.id.progress_wrapper);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Logging out on the server makes the next month's request fail.
        SchedApi.post("api/user/login_out");
        calendar.getCaldroidListener().onChangeMonth(next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR));
        assertTrue(AppTestEnv.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        // The never-true condition just runs the looper for 200 ms so the failed request finishes
        // before logging in again.
        AppTestEnv.idleUntil(() -> false, 200);
        AppTestEnv.login("zhaoqiang", "111111");
        calendar.getCaldroidListener().onChangeMonth(next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR));
        // The progress view showing right away means the failed month was requested again rather
        // than kept as loaded.
        assertEquals(View.VISIBLE, progress.getVisibility()); // asked again

        // setItems with an empty set must not throw.
        new ScheduleDetailsListAdapter(main, new ScheduleDetailFragment()).setItems(new java.util.HashSet<Event>(), "2026-12");
    }

    /** The member's events of this month on the server. */
    private static JSONArray month() throws Exception {
        // "%tY-%<tm" gives the year and a two-digit month of the same Calendar; offset 0 with 1000
        // per page asks for the whole month.
        return SchedApi.post("api/calendar/calendar_v3_list", "date_time",
                String.format(Locale.US, "%tY-%<tm", Calendar.getInstance()), "offset", 0, "per_page", 1000).getJSONArray("data");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static boolean alarmFor(int eventId) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // An alarm belongs to the event when its saved intent has this action and its
            // serialized Event has the same id.
            if ("com.pelrovio.alarm2".equals(i.getAction()) && ((Event) i.getSerializableExtra("event")).id == eventId) return true;
        }
        return false;
    }

    /** Counts bus posts while registered. */
    public static class BusCounter {
        int posts;

        @Subscribe
        public void on(Object o) {
            // Otto delivers to handlers of an event's supertypes, so an Object handler counts
            // every post of any type.
            posts++;
        }
    }

    /** Shows ev as the day's list does, in a host screen. */
    private static ScheduleLayout dayList(Event ev) {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A bare Activity hosts the layout, which receives a one-element list, as a day with one
        // event would.
        ScheduleLayout list = new ScheduleLayout(host);
        list.addSchedule(new ArrayList<>(Arrays.asList(ev)));
        return list;
    }

    @Test
    public void tickingAnEventFinishedStrikesItCancelsItsReminderAndReloads() throws Exception {
        Event ev = new Event();
        ev.title = "交周报";
        // Midnight today in seconds, plus two days and 16 hours: 16:00 two days from now, ending
        // an hour later, reminded 30 minutes ahead.
        ev.start = at(0, 0) / 1000 + 2 * 86400 + 16 * 3600;
        ev.end = ev.start + 3600;
        ev.remind = 30;
        ev.id = SchedApi.newEvent(ev.title, ev.start * 1000, ev.end * 1000, ev.remind);
        // The alarm is set directly so the tick has one to cancel.
        EditEventActivity.setAlarm(RuntimeEnvironment.getApplication(), ev);
        assertTrue(alarmFor(ev.id));
        BusCounter bus = new BusCounter();
        BusProvider.getInstance().register(bus);
        try {
            ScheduleLayout list = dayList(ev);
            CheckBox chk = (CheckBox) list.getChildAt(0).findViewById(R.id.chk);
            chk.performClick();
            TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title);
            // The strike-through shows at once, before the server answers.
            assertTrue((title.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            // The bus post comes once the server has accepted the finish.
            assertTrue(AppTestEnv.idleUntil(() -> bus.posts > 0, 15_000));
            assertFalse(alarmFor(ev.id));
            JSONArray month = SchedApi.post("api/calendar/calendar_v3_list", "date_time",
                    String.format(Locale.US, "%tY-%<tm", new java.util.Date(ev.start * 1000)), "per_page", 1000).getJSONArray("data");
            for (int i = 0; i < month.length(); i++) {
                if (month.getJSONObject(i).getInt("id") == ev.id) assertEquals(1, month.getJSONObject(i).getInt("is_finish"));
            }
        } finally {
            BusProvider.getInstance().unregister(bus);
        }
    }

    @Test
    public void finishOfAnEventTheServerDoesNotHaveShowsItsMessageAndKeepsTheReminder() throws Exception {
        Event ev = new Event();
        // An id the server has no event for, so the finish request is refused.
        ev.id = 987654;
        ev.title = "已删除的日程";
        ev.start = at(0, 0) / 1000 + 3 * 86400;
        ev.end = ev.start + 3600;
        ev.remind = 5;
        EditEventActivity.setAlarm(RuntimeEnvironment.getApplication(), ev);
        BusCounter bus = new BusCounter();
        BusProvider.getInstance().register(bus);
        try {
            ((CheckBox) dayList(ev).getChildAt(0).findViewById(R.id.chk)).performClick();
            assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15_000));
            assertEquals("数据不存在或已删除", ShadowToast.getTextOfLatestToast());
            // A refused finish posts nothing on the bus and leaves the alarm in place.
            assertEquals(0, bus.posts);
            assertTrue(alarmFor(ev.id));
        } finally {
            BusProvider.getInstance().unregister(bus);
        }
    }

    private static void pick(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start field opens a date dialog and then a time dialog; each is set, confirmed, and
        // the looper is idled so the next one appears.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static EditEventActivity save(Intent intent, String title, long start, int remindItem) throws Exception {
        EditEventActivity form = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.sched_edit_title)).setText(title);
        // A start of 0 leaves the form's own start untouched, as when editing.
        if (start != 0) {
            form.findViewById(R.id.sched_txt_start).performClick();
            pick(start);
        }
        ((Spinner) form.findViewById(R.id.sched_spn_remind)).setSelection(remindItem);
        form.findViewById(R.id.sched_btn_save).performClick();
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        return form;
    }

    @Test
    public void newEventFromTheMenuIsSavedWithItsReminderAndEditedFromItsRow() throws Exception {
        MainActivity main = scheduleTab();
        shadowOf(main).clickMenuItem(R.id.action_new_schedule);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), intent.getComponent().getClassName());
        // Tomorrow at 10:00 in ms.
        long start = at(0, 0) + 86400_000L + 10 * 3600_000L;
        save(intent, "客户拜访", start, 2);

        JSONArray events = SchedApi.post("api/calendar/calendar_v3_list", "date_time",
                String.format(Locale.US, "%tY-%<tm", new java.util.Date(start)), "per_page", 1000).getJSONArray("data");
        Event saved = null;
        for (Event e : Event.json2List(events.toString())) if ("客户拜访".equals(e.title)) saved = e;
        assertNotNull(saved);
        // Times come back in seconds.
        assertEquals(start / 1000, saved.start);
        // With only a start picked, the end is saved one hour later.
        assertEquals(start / 1000 + 3600, saved.end);
        // Spinner item 2 is saved as 15 minutes.
        assertEquals(15, saved.remind);
        assertTrue(alarmFor(saved.id));
        // Example: a start at 10:00 rings 15 × 60000 ms earlier, at 09:45.
        assertEquals(start - 15 * 60_000L, alarms().peekNextScheduledAlarm().triggerAtTime);

        // The alarm's broadcast reaches the manifest's receiver, which shows the reminder.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under tag "schedule" with the event id as its number.
        assertEquals("客户拜访", shadowOf(shadowOf(nm).getNotification("schedule", saved.id)).getContentTitle().toString());

        // A tap on its row edits it; no reminder now cancels the alarm.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditEventActivity.class).putExtra("event", saved);
        // Start 0 keeps the saved start; spinner item 0 means no reminder, which must cancel the
        // alarm.
        save(edit, "客户拜访（改）", 0, 0);
        events = SchedApi.post("api/calendar/calendar_v3_list", "date_time",
                String.format(Locale.US, "%tY-%<tm", new java.util.Date(start)), "per_page", 1000).getJSONArray("data");
        boolean renamed = false;
        for (Event e : Event.json2List(events.toString())) renamed |= e.id == saved.id && e.title.equals("客户拜访（改）") && e.remind == 0;
        assertTrue(renamed);
        assertFalse(alarmFor(saved.id));
    }

    @Test
    public void scheduleMessageOpensTheMonthListWhichOpensAnEvent() throws Exception {
        SchedApi.newEvent("部门聚餐", at(0, 18), at(0, 20), 0);
        SchedApi.newEvent("晨会", at(0, 8), at(0, 9), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // App id 0 with type id 26 routes the message to the month list screen.
        Intent intent = AppMessageID2Str.enterToDetial(main, 0, 26, "{\"member_name\":\"张伟\",\"type\":1}");
        Schedule2Activity screen = Robolectric.buildActivity(Schedule2Activity.class, intent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() > 1, 15_000));
        int row = -1, early = -1;
        // Starting at 1 skips the header row.
        for (int i = 1; i < list.getRefreshableView().getAdapter().getCount(); i++) {
            Object item = list.getRefreshableView().getAdapter().getItem(i);
            if (item instanceof Event && "部门聚餐".equals(((Event) item).title)) row = i;
            if (item instanceof Event && "晨会".equals(((Event) item).title)) early = i;
        }
        assertTrue(early > 0 && row > early); // today's events in time order
        // Clicking the later event's row opens the form with that event.
        list.getRefreshableView().performItemClick(null, row, row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("部门聚餐", ((Event) next.getSerializableExtra("event")).title);
    }

    @Test
    public void monthListedEmptyShowsItsEventsAfterAReload() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Schedule2Activity.class).putExtra("year",
                String.valueOf(later.get(Calendar.YEAR))).putExtra("month", String.format(Locale.US, "%tm", later));
        Schedule2Activity screen = Robolectric.buildActivity(Schedule2Activity.class, intent).setup().get();
        View none = screen.findViewById(R.id.nodata_wrapper);
        assertTrue(AppTestEnv.idleUntil(() -> none.getVisibility() == View.VISIBLE, 15_000));
        SchedApi.newEvent("年会", later.getTimeInMillis(), later.getTimeInMillis() + 3600_000L, 0);
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
        // The event is added after the empty month loaded; only this manual refresh asks the
        // server again.
        list.setRefreshing();
        assertTrue(AppTestEnv.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() > 1, 15_000));
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void monthThatCannotLoadShowsTheServerMessage() throws Exception {
        // Logged out on the server, the month's first load is refused and its message is shown as
        // a toast.
        SchedApi.post("api/user/login_out");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Schedule2Activity.class);
        Robolectric.buildActivity(Schedule2Activity.class, intent).setup();
        assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15_000));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
