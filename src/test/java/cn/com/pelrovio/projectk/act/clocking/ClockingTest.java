/*
 * Drives the attendance screen under Robolectric against the in-process server. Each test logs in
 * through AppTestEnv, opens ClockingAct on one tab and acts through real views. It waits on the
 * main looper with AppTestEnv.idleUntil. It then checks both the UI and what the server stored:
 * check-in rows read by reflection and messages from the store. List tabs are read through
 * fragment tags "clock" plus the tab number. Their adapters count one extra position before the
 * data rows.
 */
package cn.com.pelrovio.projectk.act.clocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.schedule2.AddressListActivity;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.baidu.location.LocationClient;
import com.selnetor.meeting.R;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Attendance: check-ins, absences, applications, approvals, overview. */
@RunWith(RobolectricTestRunner.class)
public class ClockingTest {
    /**
     * Obtained through AppTestEnv.server(), which starts the server only on its first call.
     */
    private OfficeServer server;
    /**
     * The screen under test, set by open and by tests that build it themselves; the helpers read
     * views from it.
     */
    private ClockingAct act;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnv.server();
        // Mounted storage makes ScardFold_Util.getSdcard_path return a folder instead of null for
        // any code that asks for one.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The device stands near the second check-in place (酒仙桥路), as a network fix.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled and hold a last-known fix for location lookups to return
        // this position.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9910);
        here.setLongitude(116.4820);
        // Stamped with the current time, so the fix reads as fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /**
     * Logs in, opens the screen and switches to the given tab by clicking its button, as a user
     * would.
     */
    private ClockingAct open(String account, String password, int tab) throws Exception {
        AppTestEnv.login(account, password);
        act = Robolectric.buildActivity(ClockingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ClockingAct.class)).setup().get();
        act.findViewById(tab).performClick();
        // Empties the queue of started intents, including the one the login left, so awaitStarted
        // later sees only intents caused by the test's own taps.
        while (shadowOf(act).getNextStartedActivity() != null) {
            // the login's main screen
        }
        return act;
    }

    private void await(BooleanSupplier cond) throws Exception {
        // Fails the test after 15 seconds instead of hanging when the condition never holds.
        assertTrue(AppTestEnv.idleUntil(cond, 15_000));
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private ListView list(int tab) {
        // The fragment tag is built from the tab number, e.g. tab 3 gives "clock3"; the
        // pull-to-refresh view wraps the ListView used for rows.
        View root = act.getSupportFragmentManager().findFragmentByTag("clock" + tab).getView();
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) root.findViewById(R.id.extra_work_listview)).getRefreshableView();
    }

    /** Rows of a list tab, rendered, once the list holds at least one. */
    private String rows(int tab) throws Exception {
        ListView lv = list(tab);
        // Position 0 is not a data row, so a count above 1 means at least one row has loaded.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        StringBuilder all = new StringBuilder();
        // getView with a null convertView builds a fresh row each time, flattened to its texts by
        // dump.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) all.append(dump(lv.getAdapter().getView(i, null, lv))).append('\n');
        return all.toString();
    }

    /** No row of a list tab shows the applied-after tag: every seeded application was added before its start. */
    private void noneLate(int tab, int tag) {
        ListView lv = list(tab);
        // Starts at 1 to skip the non-data position 0.
        for (int i = 1; i < lv.getAdapter().getCount(); i++)
            assertEquals(View.GONE, lv.getAdapter().getView(i, null, lv).findViewById(tag).getVisibility());
    }

    private static String dump(View v) {
        // TextView subclasses such as buttons and check boxes count as text, and their insides are
        // not walked.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private Intent awaitStarted() throws Exception {
        // peek waits without consuming; the following get takes the intent off the queue so it is
        // returned once.
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        return shadowOf(act).getNextStartedActivity();
    }

    /** The server replacement's check-ins (its ClockingApi.CheckIn rows are package-private). */
    private java.util.List<Object> checkins() {
        // Returns the server's live list, so changes to it change what the server answers, as the
        // overview test relies on.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server.store, "clocking"), "checkins");
    }

    private Store.Message lastMessageFor(int member) {
        Store.Message last = null;
        // Keeps the last match in store order, or null when that member has none.
        for (Store.Message m : server.store.messages) if (m.member_id == member) last = m;
        return last;
    }

    private void awaitCheckInStepThree(String member) throws Exception {
        Intent next = awaitStarted();
        assertEquals(CheckInStepThree.class.getName(), next.getComponent().getClassName());
        // The step-three screen is built from the intent the app started. It must show the
        // member's name and the check time passed as the "checkin_time" extra.
        Activity three = Robolectric.buildActivity(CheckInStepThree.class, next).setup().get();
        assertEquals(member, ((TextView) three.findViewById(R.id.check_in_step_three_membername)).getText().toString());
        assertEquals(next.getStringExtra("checkin_time"),
                ((TextView) three.findViewById(R.id.check_in_step_three_check_time)).getText().toString());
    }

    @Test
    public void checksInAtAPickedPlaceWithAPhoto() throws Exception {
        open("chenjing", "222222", R.id.clock_tab_check_in);
        // The distance text only appears after the screen has both a fix and the place list.
        await(() -> text(R.id.txt_distance).startsWith("当前距离"));
        assertEquals("有效范围：300米", text(R.id.txt_range));
        assertEquals("北京市朝阳区酒仙桥路10号", text(R.id.txt_select_address));
        // Coordinates come from the fix in setUp, formatted with six decimals.
        assertEquals("39.991000, 116.482000", text(R.id.txt_location));

        act.findViewById(R.id.txt_select_address).performClick();
        Intent pick = awaitStarted();
        AddressListActivity picker = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView places = (ListView) picker.findViewById(R.id.sched_list);
        // Picks the first listed place; receiveResult then hands the picker's result to the screen
        // as onActivityResult.
        places.performItemClick(places.getChildAt(0), 0, 0);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("北京市东城区东长安街1号", text(R.id.txt_select_address));

        act.findViewById(R.id.img_camera).performClick();
        Intent camera = awaitStarted();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries only a bitmap in the "data" extra, with no file, and the
        // screen must still show a thumbnail.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        await(() -> act.findViewById(R.id.imageViewThumb).getVisibility() == View.VISIBLE);

        act.findViewById(R.id.title_right).performClick();
        awaitCheckInStepThree("陈静");
        // The stored latitude is the device's, not the picked place's; 1e-6 allows for double
        // rounding.
        Object last = checkins().get(checkins().size() - 1); // sent from where the device stands
        assertEquals(39.9910, (double) ReflectionHelpers.getField(last, "latitude"), 1e-6);
    }

    @Test
    public void turningWhileThePlacesLoadAndLeavingBeforeAFix() throws Exception {
        AppTestEnv.login("chenjing", "222222");
        ActivityController<ClockingAct> screen;
        synchronized (server.store) { // the server answers the first place list after the turn
            // recreate runs the configuration-change path while the first place request is still
            // held back by the lock.
            screen = Robolectric.buildActivity(ClockingAct.class).setup().recreate();
        }
        act = screen.get();
        await(() -> text(R.id.txt_distance).startsWith("当前距离"));

        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // With the provider off, the second screen gets no fix; it is destroyed while waiting,
        // after the place range has loaded.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        screen = Robolectric.buildActivity(ClockingAct.class).setup();
        act = screen.get();
        await(() -> text(R.id.txt_range).startsWith("有效范围"));
        LocationClient client = ((BaseApplication) act.getApplication()).mLocationClient;
        assertTrue(client.isStarted());
        screen.destroy();
        // Destroying the screen must stop the shared location client it started.
        assertFalse(client.isStarted());
    }

    @Test
    public void checkInWithoutTheRequiredPhotoIsRefused() throws Exception {
        open("chenjing", "222222", R.id.clock_tab_check_in);
        await(() -> text(R.id.txt_distance).startsWith("当前距离"));
        act.findViewById(R.id.title_right).performClick();
        // The expected toast is the text ShowServiceMessage shows for code 10004. No next screen
        // may start.
        await(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void checksInOutOfOfficeWithTheSyncBox() throws Exception {
        open("chenjing", "222222", R.id.clock_tab_outwork);
        await(() -> text(R.id.check_in_step_one_txt_location).contains("39.991000"));
        ((CheckBox) act.findViewById(R.id.chk_sync)).setChecked(true);
        act.findViewById(R.id.title_right).performClick();
        awaitCheckInStepThree("陈静");
        java.util.List<Object> checkins = checkins();
        Object last = checkins.get(checkins.size() - 1);
        assertEquals(105, (int) ReflectionHelpers.getField(last, "member_id"));
        assertEquals(1, (int) ReflectionHelpers.getField(last, "sync"));
    }

    @Test
    public void listsTodaysAbsencesOrNone() throws Exception {
        open("zhangwei", "123456", R.id.clock_tab_today);
        ListView lv = (ListView) act.findViewById(R.id.clocking_outworklist_list);
        // This plain ListView has no extra position, so exactly one row is expected for the first
        // account; the second account has none and shows the no-data view.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertTrue(dump(lv.getAdapter().getView(0, null, lv)).contains("李娜 年假"));

        open("liuyang", "333333", R.id.clock_tab_today);
        await(() -> act.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsMyApplicationsWithTheirStateAndReloads() throws Exception {
        open("chenjing", "222222", R.id.clock_tab_mine);
        String rows = rows(3);
        // Four data rows, the extra position subtracted.
        assertEquals(4, list(3).getAdapter().getCount() - 1);
        assertTrue(rows, rows.contains("未通过") && rows.contains("没有证明") && rows.contains("早上忘记打卡"));
        assertTrue(rows, rows.contains("已通过") && rows.contains("版本发布"));
        noneLate(3, R.id.extra_work_list_item_apply_after);
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView)
                act.getSupportFragmentManager().findFragmentByTag("clock3").getView().findViewById(R.id.extra_work_listview);
        View indicator = pull.getChildAt(0); // the refreshing row above the list
        // Pull-to-refresh shows the indicator row at once and hides it after reloading; the same
        // count afterwards means a reload does not duplicate rows.
        pull.setRefreshing();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        await(() -> indicator.getVisibility() == View.GONE);
        assertEquals(4, list(3).getAdapter().getCount() - 1);
    }

    @Test
    public void approverPassesOnAndTheNextOneAgrees() throws Exception {
        open("zhaoqiang", "111111", R.id.clock_tab_wait);
        ListView lv = list(4);
        assertTrue(rows(4).contains("家中有事"));
        noneLate(4, R.id.wait_me_list_item_apply_after);
        int row = rows(4).split("\n")[1].contains("家中有事") ? 1 : 2;
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.approval_processing).performClick();
        await(() -> !rows4().contains("家中有事"));
        Store.Message m = lastMessageFor(105);
        // Passing on sends the applicant, member 105, a type-10 message whose content holds
        // "type":3 and the passing approver's name. Member 101 gets a type-14 message.
        assertEquals(10, m.type_id);
        assertTrue(m.content, m.content.contains("\"type\":3") && m.content.contains("张伟"));
        assertEquals(14, lastMessageFor(101).type_id);

        open("zhangwei", "123456", R.id.clock_tab_wait);
        String rows = rows(4);
        assertTrue(rows, rows.contains("审批流程：赵强通过了此申请"));
        // The second approver's first data row is the passed-on application; agreeing must send
        // the applicant "type":1.
        list(4).getAdapter().getView(1, null, list(4)).findViewById(R.id.approval_agree).performClick();
        await(() -> lastMessageFor(105).content.contains("\"type\":1"));
        act.findViewById(R.id.clock_tab_done).performClick();
        assertTrue(rows(5).contains("审批已通过"));
        noneLate(5, R.id.have_been_list_item_apply_after);
    }

    private String rows4() {
        // Reads the current data rows without waiting, for use inside await conditions.
        ListView lv = list(4);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < lv.getAdapter().getCount(); i++) b.append(dump(lv.getAdapter().getView(i, null, lv)));
        return b.toString();
    }

    @Test
    public void approverDeniesWithAReason() throws Exception {
        // Opened as an approval message opens it (sub 14: waiting for me).
        AppTestEnv.login("zhaoqiang", "111111");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the intent a message for app 3, sub 14 opens, so the screen must start on the
        // waiting tab.
        Intent message = cn.com.pelrovio.projectk.gl.AppMessageID2Str.enterToDetial(home, 3, 14, "{\"type\":5}");
        act = Robolectric.buildActivity(ClockingAct.class, message).setup().get();
        assertTrue(((android.widget.RadioButton) act.findViewById(R.id.clock_tab_wait)).isChecked());
        ListView lv = list(4);
        assertTrue(rows(4).contains("拜访客户"));
        int row = rows(4).split("\n")[1].contains("拜访客户") ? 1 : 2;
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.approval_denied).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.clock_approval_reason)).setText("客户取消了");
        // The reason typed into the dialog must reach the applicant's own list, checked at the
        // end.
        dialog.findViewById(R.id.clock_approval_ok).performClick();
        await(() -> !dialog.isShowing() && !rows4().contains("拜访客户"));
        Store.Message m = lastMessageFor(105);
        // A denial sends the applicant a type-13 message with "type":2 and the denying approver's
        // name.
        assertEquals(13, m.type_id);
        assertTrue(m.content, m.content.contains("\"type\":2") && m.content.contains("赵强"));

        act.findViewById(R.id.clock_tab_done).performClick();
        String done = rows(5);
        assertTrue(done, done.contains("已驳回") && done.contains("赵强驳回了此申请") && done.contains("拜访客户"));
        open("chenjing", "222222", R.id.clock_tab_mine);
        assertTrue(rows(3).contains("客户取消了"));
    }

    @Test
    public void overviewShowsTheMonthsFigures() throws Exception {
        synchronized (server.store) { // 赵强 today checked in at 9:00 and out at 18:00 only
            java.util.List<Object> checkins = checkins();
            // Holding the store lock keeps the server from answering while member 104's check-ins
            // are replaced.
            checkins.removeIf(c -> (int) ReflectionHelpers.getField(c, "member_id") == 104);
            for (int hour : new int[] {9, 18}) {
                Object in = ReflectionHelpers.callConstructor(Class.forName("cn.com.pelrovio.projectk.server.ClockingApi$CheckIn"));
                ReflectionHelpers.setField(in, "member_id", 104);
                Calendar at = Calendar.getInstance();
                // Only the hour is set, so minutes and seconds stay those of the moment the test
                // runs; times are stored in seconds.
                at.set(Calendar.HOUR_OF_DAY, hour);
                ReflectionHelpers.setField(in, "time", at.getTimeInMillis() / 1000);
                checkins.add(in);
            }
        }
        open("zhaoqiang", "111111", R.id.clock_tab_overview);
        await(() -> text(R.id.clocking_overview_data_extra_work_day).contains("1天2小时"));
        assertEquals("1天1小时", text(R.id.clocking_overview_data_actual_work_day));
        Calendar c = Calendar.getInstance();
        int weekdays = 0;
        // Counts Monday to Friday in the current month, e.g. 22 for a 30-day month starting on a
        // Monday.
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) weekdays++;
        }
        assertTrue(text(R.id.clocking_overview_data_work_day).contains(String.valueOf(weekdays)));
        // A placeholder text is expected because the seeded data gives this member no annual-leave
        // figure.
        assertEquals("暂无数据", text(R.id.clocking_overview_data_remain_annual_leave));
    }
}
