/*
 * Exercises the meeting-room screens under Robolectric against the in-process test server from
 * AppTestEnv. Each test runs as one logged-in account, seeds bookings through SchedApi posts or
 * through the booking form, then drives the hub activity with its fragments tagged "0" and "1",
 * the room detail screens and CreateRoomActivity. It checks both the rendered views and what the
 * server returns afterwards. Asynchronous loads are awaited with AppTestEnv.idleUntil, and queued
 * main-looper work is run with idle(). Two tests hold the server store's monitor while a screen is
 * built and torn down, so that the screen is gone before its requests are answered.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.act.schedule2.SchedApi;

import com.andexert.library.RippleView;
import com.selnetor.meeting.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** All rooms, a room's bookings by day, reserving, my reservations. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs as this one account, so the bookings it makes are its own and show up in
        // its reservations and as the booker on the detail rows.
        AppTestEnv.server();
        AppTestEnv.login("chenjing", "222222");
    }

    private static void idle() {
        // Runs every task queued on the main looper without advancing the clock; used after clicks
        // that post fragment transactions or open dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Midnight, days from today, plus hour:00; in ms. */
    static long day(int days, int hour) {
        // The time fields are zeroed before the day offset is added, so the base is local
        // midnight; the hour is then added as fixed milliseconds, e.g. day(1, 9) is tomorrow 00:00
        // plus 9 * 3,600,000 = 32,400,000 ms, and the long literal keeps the product in long
        // arithmetic.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() + hour * 3600_000L;
    }

    static JSONObject reserve(int room, String title, long start, long end) throws Exception {
        // Books a room directly on the server as the logged-in account, with room_reserve_id 0 and
        // the times in whole seconds, so the millisecond values from day() are divided by 1000.
        return SchedApi.post("api/meeting/meeting_room_reserve", "room_reserve_id", 0, "meeting_room_id", room,
                "title", title, "start_time", start / 1000, "end_time", end / 1000);
    }

    static List<String> myTitles() throws Exception {
        // Collects the titles from the data array of meeting_my, so tests can check the server's
        // state without going through the UI.
        JSONArray mine = SchedApi.post("api/meeting/meeting_my").getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < mine.length(); i++) out.add(mine.getJSONObject(i).getString("title"));
        return out;
    }

    private static ListView list(android.support.v4.app.Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static MeetingRoomActivity hub() {
        // Builds the hub through setup() and then runs the looper once, so its first fragment is
        // attached before tests look it up by tag "0".
        MeetingRoomActivity hub = Robolectric.buildActivity(MeetingRoomActivity.class).setup().get();
        idle();
        return hub;
    }

    @Test
    public void allRoomsListTheirDetailsReloadOnSwipeAndOpenTheirImages() throws Exception {
        MeetingRoomActivity hub = hub();
        AllMeetingRoomFragment rooms = (AllMeetingRoomFragment) hub.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = list(rooms);
        // The server fixture holds three rooms; the list is only checked once the adapter reaches
        // that count.
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter().getCount() == 3, 15_000));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第一会议室", text(first, R.id.txt_meeting_room));
        assertEquals("3楼东侧，可容纳20人", text(first, R.id.txt_area));
        assertEquals("投影仪、白板", text(first, R.id.txt_device));
        assertEquals("020-88880301", text(first, R.id.txt_tel));
        assertEquals("总部大楼301", text(first, R.id.txt_address));
        assertEquals("无", text(list.getAdapter().getView(1, null, list), R.id.txt_content));
        GridLayout thumbs = (GridLayout) first.findViewById(R.id.img_thumb_gridlayout);
        // The first room has two thumbnails, and clicking the second one starts the gallery with
        // both image URLs.
        assertEquals(2, thumbs.getChildCount());

        thumbs.getChildAt(1).findViewById(R.id.img_thumb).performClick();
        Intent gallery = shadowOf(hub).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayListExtra("img_list").size());

        // Calls the refresh listener directly instead of simulating a swipe, then waits for the
        // indicator to stop; the count must still be three, so a reload replaces the rows rather
        // than adding to them.
        rooms.mOnRefreshListener.onRefresh();
        assertTrue(AppTestEnv.idleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout)
                rooms.getView().findViewById(R.id.refreshview)).isRefreshing(), 15_000));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void dayTimelinePicksARoomGoesBackToTodayAndIsLeftBeforeItsBookings() throws Exception {
        // The room id goes in as a String, and the list of rooms for the room picker is parsed
        // from JSON and passed as an ArrayList, which is Serializable.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeetingRoomDetailActivity2.class)
                .putExtra("meeting_room_id", "1").putExtra("meeting_room", "第一会议室").putExtra("rooms",
                        new ArrayList<>(MeetingRoom.json2List("[{meeting_room_id:1,room_name:'第一会议室'},{meeting_room_id:2,room_name:'第二会议室'}]")));
        // All clicks and the teardown run while the store's monitor is held, so the day's requests
        // can only be answered after the screen is destroyed.
        synchronized (AppTestEnv.server().store) { // the bookings come after the screen is left
            ActivityController<MeetingRoomDetailActivity2> screen = Robolectric.buildActivity(MeetingRoomDetailActivity2.class, open).setup();
            android.support.v4.app.Fragment day = screen.get().getSupportFragmentManager().findFragmentById(R.id.sched_day_holder);
            day.getView().findViewById(R.id.clocking_head_arrow_wrapper).performClick();
            // The popup is a private field read by reflection; clicking its item 1 switches the
            // screen to the second room, so meeting_room_id becomes "2".
            android.widget.PopupWindow pop = ReflectionHelpers.getField(day, "mPopupWindow");
            assertTrue(pop.isShowing());
            ((ListView) pop.getContentView()).performItemClick(null, 1, 1);
            assertEquals("2", screen.get().meeting_room_id);
            day.getView().findViewById(R.id.img_today).performClick();
            day.getView().findViewById(R.id.img_today).performClick();
            // After two taps on the today button, the fragment's list of day views must still hold
            // four entries.
            assertEquals(4, ((List<?>) ReflectionHelpers.getField(day, "mDayViews")).size());
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        // The condition never holds, so this just runs the looper for two seconds after the
        // monitor is released; the late answers then arrive for a destroyed screen, and the test
        // only requires that nothing throws.
        AppTestEnv.idleUntil(() -> false, 2000);
    }

    @Test
    public void roomDetailShowsTheDaysBookingsByWeekStripRoomSwitchAndToday() throws Exception {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this is the day offset from today
        // back to this week's Sunday: 0 on Sunday, -3 on Wednesday, -6 on Saturday.
        int sunday = 1 - now.get(Calendar.DAY_OF_WEEK);
        // Normally the pick is this week's Monday (sunday + 1); when today is Monday (sunday ==
        // -1) that would be today, so Tuesday (offset 1) is used instead, e.g. on Wednesday picked
        // = -2.
        int picked = sunday == -1 ? 1 : sunday + 1; // a weekday of this week other than today
        // Two bookings share the picked day in rooms 1 and 2, and two more fall on next week's
        // Sunday in room 1, in the order 09:00 and then 15:00.
        reserve(1, "产品评审", day(picked, 9), day(picked, 10));
        reserve(2, "面试", day(picked, 14), day(picked, 15));
        reserve(1, "下周例会", day(sunday + 7, 9), day(sunday + 7, 10));
        reserve(1, "下周复盘", day(sunday + 7, 15), day(sunday + 7, 16));

        MeetingRoomActivity hub = hub();
        AllMeetingRoomFragment rooms = (AllMeetingRoomFragment) hub.getSupportFragmentManager().findFragmentByTag("0");
        ListView roomList = list(rooms);
        assertTrue(AppTestEnv.idleUntil(() -> roomList.getAdapter().getCount() == 3, 15_000));
        // Clicking the first room starts the detail screen, which is then built from the captured
        // Intent.
        roomList.performItemClick(null, 0, 0);
        Intent open = shadowOf(hub).getNextStartedActivity();
        MeetingRoomDetailActivity detail = Robolectric.buildActivity(MeetingRoomDetailActivity.class, open).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.listview);
        View empty = detail.findViewById(R.id.txt_empty);

        // Day cells in the week strip are tagged year-month-day with two-digit month and day; the
        // format applies the same instant to all three fields.
        String pickedTag = String.format("%tY-%<tm-%<td", day(picked, 0));
        detail.findViewById(R.id.week_pager).findViewWithTag(pickedTag).performClick();
        // The wait needs both the single booking and the progress overlay gone, so it does not
        // pass on a list that is still loading.
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter().getCount() == 1
                && detail.findViewById(R.id.progressbar_wrapper).getVisibility() == View.GONE, 15_000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("产品评审", text(row, R.id.txt_title));
        // The start time is shown as that day's date followed by the 09:00 booked time.
        assertEquals(String.format("%tY-%<tm-%<td 09:00", day(picked, 0)), text(row, R.id.txt_starttime));
        assertEquals("陈静", text(row, R.id.txt_membername));

        // The title bar opens a popup with the room list; item 1 switches to the second room,
        // whose only booking that day is the one made for room 2.
        detail.findViewById(R.id.actionbar_wrapper).performClick();
        ListView roomsPopup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        roomsPopup.performItemClick(null, 1, 1);
        assertEquals("第二会议室", ((TextView) detail.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("面试", ((MeetingDetail) list.getAdapter().getItem(0)).title);

        roomsPopup.performItemClick(null, 0, 0);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.week_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false); // swipe to next week: its Sunday loads
        // The page change is not animated, so the test calls the idle scroll-state callback
        // itself, which is what starts the load for the newly shown week.
        detail.topPageChangeListener.onPageScrollStateChanged(android.support.v4.view.ViewPager.SCROLL_STATE_IDLE);
        // Next week's Sunday has two room-1 bookings, and the 09:00 one must come first.
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter().getCount() == 2
                && "下周例会".equals(((MeetingDetail) list.getAdapter().getItem(0)).title), 15_000));
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View window = detail.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis(); // a finger on the list before the loading view goes
        // A touch-down 10 px inside the list's top-left corner, in window coordinates, is held for
        // 150 ms of looper time and then cancelled; the test only requires that this raises
        // nothing.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_CANCEL, at[0] + 10, at[1] + 10, 0));

        detail.findViewById(R.id.ripple_today).performClick(); // today has no booking here
        // Today's bookings are loaded, and the empty view must appear because room 1 has none
        // today.
        assertTrue(AppTestEnv.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 15_000));

        // recreate() destroys the activity and builds it again from the same Intent, and the title
        // has to come back as the room that Intent names.
        MeetingRoomDetailActivity turned = Robolectric.buildActivity(MeetingRoomDetailActivity.class, open).setup().recreate().get();
        assertEquals("第一会议室", ((TextView) turned.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void aRecreatedHubSwitchesPagesAndLeavingBeforeTheAnswersIsQuiet() throws Exception {
        MeetingRoomActivity hub = Robolectric.buildActivity(MeetingRoomActivity.class).setup().recreate().get();
        // Picking item 1 and then item 0 from the title-bar popup must each show the fragment
        // tagged with that index, on a hub that was recreated first.
        for (int item : new int[] {1, 0}) {
            hub.findViewById(R.id.actionbar_wrapper).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
            idle();
            assertTrue(hub.getSupportFragmentManager().findFragmentByTag(String.valueOf(item)).isVisible());
        }

        SchedApi.post("api/user/login_out"); // the answers carry the server's message
        // The controller is only created here; setup() runs inside the lock, so every request the
        // new screen sends waits until after destroy().
        ActivityController<MeetingRoomActivity> left = Robolectric.buildActivity(MeetingRoomActivity.class);
        synchronized (AppTestEnv.server().store) { // no answer before the screen is gone
            left.setup().get().findViewById(R.id.actionbar_wrapper).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
            // Forces the page switch and the fragment's start now, so its request is sent before
            // the teardown.
            left.get().getSupportFragmentManager().executePendingTransactions();
            left.pause().stop().destroy();
        }
        // Runs the looper for one second with a condition that never holds, so the held answers
        // reach the destroyed hub; the result is ignored.
        AppTestEnv.idleUntil(() -> false, 1000);
    }

    private static void pick(long millis) {
        // Answers the date dialog and then the time dialog the form opens in turn; each idle()
        // after a positive click lets the form open the next dialog, so the order matters.
        // Calendar.MONTH is zero-based, which is what updateDate expects.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills in the booking form and saves it. */
    private static CreateRoomActivity book(Intent intent, String title, long start) {
        // A fresh form is built from the same Intent on each call, so a second booking targets the
        // same room; only the start is picked and the end is left to the form.
        CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.sched_edit_title)).setText(title);
        form.findViewById(R.id.sched_txt_start).performClick();
        pick(start);
        form.findViewById(R.id.sched_btn_save).performClick();
        return form;
    }

    @Test
    public void reserveFromARoomShowsInItsDayAndInMyReservationsAndAClashIsRefused() throws Exception {
        MeetingRoomActivity hub = hub();
        AllMeetingRoomFragment rooms = (AllMeetingRoomFragment) hub.getSupportFragmentManager().findFragmentByTag("0");
        ListView roomList = list(rooms);
        assertTrue(AppTestEnv.idleUntil(() -> roomList.getAdapter().getCount() == 3, 15_000));
        // The reserve button is a RippleView, so it is tapped through AppTestEnv.tapRipple; row 2
        // is the third room, and the booking later reports meeting_room_id 3.
        AppTestEnv.tapRipple((RippleView) roomList.getAdapter().getView(2, null, roomList).findViewById(R.id.btn_reserve));
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(CreateRoomActivity.class.getName(), intent.getComponent().getClassName());

        long start = day(20, 15);
        CreateRoomActivity form = book(intent, "年度培训", start);
        // The form finishing is the sign that the save succeeded.
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertTrue(myTitles().contains("年度培训"));
        JSONArray thatDay = SchedApi.post("api/meeting/meeting_room_detail", "today",
                String.format("%tY-%<tm-%<td", start)).getJSONArray("data");
        // The day's bookings are fetched by their yyyy-MM-dd date, and the new booking is taken as
        // the last entry of the array.
        JSONObject booked = thatDay.getJSONObject(thatDay.length() - 1);
        assertEquals("年度培训", booked.getString("title"));
        assertEquals(3, booked.getInt("meeting_room_id"));
        // No end was picked, so the saved end is one hour after the start: start / 1000 + 3600
        // seconds.
        assertEquals(start / 1000 + 3600, booked.getLong("end_time"));

        // Starting 30 minutes later overlaps the first hour; the server refuses it, so the form
        // shows the failure toast, stays open, and the title never reaches the reservations.
        CreateRoomActivity clash = book(intent, "撞车的会", start + 1800_000L);
        assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15_000));
        assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(clash.isFinishing());
        assertFalse(myTitles().contains("撞车的会"));
    }

    @Test
    public void myReservationsEditCancelAndOpenTheBookingsDay() throws Exception {
        // Two bookings in room 2, thirty and thirty-one days ahead at 10:00, seeded before the hub
        // is built so that the reservations page loads them.
        reserve(2, "季度复盘", day(30, 10), day(30, 11));
        reserve(2, "客户来访", day(31, 10), day(31, 11));
        MeetingRoomActivity hub = hub();
        // Item 1 of the title-bar popup switches the hub to the reservations fragment tagged "1".
        hub.findViewById(R.id.actionbar_wrapper).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        idle();
        MyReserveFragment mine = (MyReserveFragment) hub.getSupportFragmentManager().findFragmentByTag("1");
        ListView list = list(mine);
        assertTrue(AppTestEnv.idleUntil(() -> indexOf(list, "客户来访") >= 0, 15_000));

        int at = indexOf(list, "季度复盘");
        // The edit button starts an Intent carrying the booking's MeetingDetail, checked here by
        // its title.
        AppTestEnv.tapRipple((RippleView) list.getAdapter().getView(at, null, list).findViewById(R.id.txt_edit));
        Intent edit = shadowOf(hub).getNextStartedActivity();
        assertEquals("季度复盘", ((MeetingDetail) edit.getSerializableExtra("meetingdetail")).title);

        // A row click starts the room detail with the booking's start under scroll_to_millis, here
        // in seconds: day(30, 10) / 1000; the 200 ms of looper time lets a delayed start run
        // before it is read.
        list.performItemClick(null, at, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(MeetingRoomDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(day(30, 10) / 1000, open.getLongExtra("scroll_to_millis", 0));

        AppTestEnv.tapRipple((RippleView) list.getAdapter().getView(at, null, list).findViewById(R.id.txt_cancel));
        // A successful cancel removes the row, shows the success toast and drops the booking from
        // meeting_my.
        assertTrue(AppTestEnv.idleUntil(() -> indexOf(list, "季度复盘") < 0, 15_000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertFalse(myTitles().contains("季度复盘"));

        // Cancelled meanwhile elsewhere: the server's message, the list as it was.
        int other = indexOf(list, "客户来访");
        SchedApi.post("api/meeting/meeting_room_cancel", "room_reserve_id", ((MeetingDetail) list.getAdapter().getItem(other)).id);
        // The row count is taken before the tap; a cancel the server refuses must leave the list
        // with the same count.
        int rows = list.getAdapter().getCount();
        AppTestEnv.tapRipple((RippleView) list.getAdapter().getView(other, null, list).findViewById(R.id.txt_cancel));
        assertTrue(AppTestEnv.idleUntil(() -> "数据不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static int indexOf(ListView list, String title) {
        // Searches the adapter items by title and returns -1 when none matches, which the waits
        // above use to tell whether a row has appeared or gone.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MeetingDetail) list.getAdapter().getItem(i)).title)) return i;
        }
        return -1;
    }
}
