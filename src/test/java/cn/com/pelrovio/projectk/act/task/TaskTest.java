/*
 * Drives the task screens end to end under Robolectric against the in-process OfficeServer that
 * AppTestEnv supplies. Each test logs in, creates tasks either by posting to the task endpoint
 * (give) or through the new-task form, then opens TaskAct. It idles the main looper until the list
 * fragment reflects the server, and checks both the rows and the server's stored tasks and
 * messages. Subjects carry System.nanoTime() so that lookups by subject (index, task) match only
 * the task made in that test, even when the store already holds others.
 */
package cn.com.pelrovio.projectk.act.task;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;
import cn.com.pelrovio.projectk.server.TaskApi;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.selnetor.meeting.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/** Task lists, new task, complete, remind, extend. 李娜 gives tasks to 赵强. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Server handle used only to read back what the app sent: stored tasks, sessions and
     * per-member messages.
     */
    private OfficeServer server;

    @Before
    public void setUp() throws Exception {
        // Re-read before every test so each test inspects the server AppTestEnv currently serves.
        server = AppTestEnv.server();
    }

    @Test
    public void anUnfinishedTaskWithNoCompletionTimeIsReadWhole() throws Exception {
        JSONObject row = new JSONObject("{company_id:1,complete_datetime:'',complete_time:null,create_time:1,end_datetime:'',"
                + "end_time:2,group_id:0,member_id:103,member_name:'李娜',start_datetime:'',start_time:1,status:0,subject:'周报',"
                + "task_id:7,to_member_id:104,to_member_name:'赵强'}");
        // A bare MyTaskFrg that is never attached; only its row parser is used.
        cn.com.pelrovio.projectk.domain.TaskBean task = new TaskAct.MyTaskFrg().getTaskBean(row);
        assertEquals(7, task.getTask_id());
        assertEquals("周报", task.getSubject());
    }

    @Test
    public void listsComeInPagesOf15ReloadedAndAppended() throws Exception {
        AppTestEnv.login("lina", "654321");
        String newest = null;
        // Sixteen tasks make more than one page of 15; newest keeps the last subject, which the
        // list is expected to show first.
        for (int i = 0; i < 16; i++) newest = give("周报-" + i + "-" + System.nanoTime(), "2026-12-31 18:00");
        int total = 0;
        // Counts every task for member 104 in the store, including ones from earlier tests,
        // because the size after loading page two depends on it.
        for (TaskApi.Task t : server.store.task.tasks) if (t.to_member_id == 104) total++;
        // Opens as the receiving member on that member's own tasks (assigned is false).
        TaskFrg list = open("zhaoqiang", "111111", false);
        assertTrue(AppTestEnv.idleUntil(() -> list.listDatas.size() == 15, 15_000));
        View row = list.adapter.getView(0, null, list.mListview);
        assertEquals(newest, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line joins giver name, end time and status text, with two spaces between
        // each.
        assertEquals("李娜  2026-12-31 18:00  未完成", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        list.mListview.setMode(Mode.PULL_FROM_END);
        list.mListview.setRefreshing();
        // Loading from the end appends the next page, so the list holds at most two pages: with 16
        // tasks it is 16, with 40 it is 30.
        int expected = Math.min(total, 30);
        assertTrue(AppTestEnv.idleUntil(() -> list.listDatas.size() == expected, 15_000));
        long t = SystemClock.uptimeMillis(); // pulled down at the top of the relaid list
        // A downward swipe from y=100 to y=900 triggers a pull from the start, which replaces the
        // list with a fresh first page.
        list.mListview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
        list.mListview.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, 900, 0));
        list.mListview.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 900, 0));
        // Back to 15 shows the reload replaced the rows instead of appending to them.
        assertTrue(AppTestEnv.idleUntil(() -> list.listDatas.size() == 15, 15_000));
    }

    @Test
    public void aNewTaskReachesItsMemberAndReloadsMyList() throws Exception {
        AppTestEnv.login("lina", "654321");
        TaskAct act = Robolectric.buildActivity(TaskAct.class).setup().get();
        TaskFrg list = assigned(act);
        // The new button on the given-tasks view starts Task_newAct; Robolectric only records the
        // intent, so the test builds the form from it.
        list.getView().findViewById(R.id.public_new).performClick();
        Intent start = shadowOf(act).getNextStartedActivity();
        Task_newAct form = Robolectric.buildActivity(Task_newAct.class, start).setup().get();
        String subject = "准备年会-" + System.nanoTime();
        ((TextView) form.findViewById(R.id.misc_task_subject)).setText(subject);
        ((TextView) form.findViewById(R.id.misc_task_content)).setText("场地和节目");
        // The member field starts ActMemberSelect; its answer is faked as a set of SortModel under
        // "selectMembers", the extra the form reads.
        form.findViewById(R.id.misc_task_member).performClick();
        Intent select = shadowOf(form).getNextStartedActivity();
        assertEquals(ActMemberSelect.class.getName(), select.getComponent().getClassName());
        SortModel m = new SortModel();
        m.setMember_id("104");
        m.setMember_name("赵强");
        HashSet<SortModel> chosen = new HashSet<>();
        chosen.add(m);
        shadowOf(form).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectMembers", chosen));
        form.findViewById(R.id.misc_task_end).performClick();
        // The end field's date-and-time dialog is set to 2027-01-10 18:00, and the field shows it
        // as "yyyy-MM-dd HH:mm".
        pick(2027, 1, 10, 18, 0);
        assertEquals("2027-01-10 18:00", ((TextView) form.findViewById(R.id.misc_task_end)).getText().toString());
        // title_right submits; the form must finish with RESULT_OK once the server answers.
        form.findViewById(R.id.title_right).performClick();
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Handing the result to TaskAct makes it reload, and the new subject must then be the
        // first row.
        shadowOf(act).receiveResult(start, Activity.RESULT_OK, null);
        assertTrue(AppTestEnv.idleUntil(() -> index(list, subject) == 0, 15_000));

        TaskApi.Task t = task(subject);
        assertEquals("场地和节目", t.content);
        // The receiving member gets a NEW message whose JSON content carries the subject under
        // "content", the end date and the task id.
        Store.Message msg = lastMessage(104);
        assertEquals(TaskApi.NEW, msg.type_id);
        JSONObject content = new JSONObject(msg.content);
        assertEquals(subject, content.getString("content"));
        assertEquals("2027-01-10 18:00", content.getString("end_date"));
        assertEquals(t.task_id, content.getInt("task_id"));
    }

    @Test
    public void completingATaskNeedsFeedbackAndTellsTheGiver() throws Exception {
        AppTestEnv.login("lina", "654321");
        String subject = give("整理合同-" + System.nanoTime(), "2026-12-31 18:00");
        TaskFrg list = open("zhaoqiang", "111111", false);
        assertTrue(AppTestEnv.idleUntil(() -> index(list, subject) >= 0, 15_000));
        int i = index(list, subject);
        longPress(list, i);
        // The long press is expected to open an ApprovalDialog, whose mEditText carries the
        // feedback.
        ApprovalDialog dialog = (ApprovalDialog) ShadowDialog.getLatestDialog();
        button(dialog, list.getString(android.R.string.ok)).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        dialog.mEditText.setText("已整理完毕");
        button(dialog, list.getString(android.R.string.ok)).performClick();
        // Row position i is reused because completing changes the row's status and leaves the list
        // order unchanged.
        assertTrue(AppTestEnv.idleUntil(() -> list.listDatas.get(i).getStatus() == 1, 15_000));
        assertEquals(1, task(subject).status);
        Store.Message msg = lastMessage(102);
        assertEquals(TaskApi.DONE, msg.type_id);
        assertEquals("已整理完毕", new JSONObject(msg.content).getString("feedback"));
    }

    @Test
    public void remindAndExtendATaskIGave() throws Exception {
        AppTestEnv.login("lina", "654321");
        String subject = give("提交预算-" + System.nanoTime(), "2026-12-31 18:00");
        TaskFrg list = assigned(Robolectric.buildActivity(TaskAct.class).setup().get());
        assertTrue(AppTestEnv.idleUntil(() -> index(list, subject) >= 0, 15_000));
        int i = index(list, subject);
        longPress(list, i);
        button(ShadowDialog.getLatestDialog(), list.getString(R.string.remind)).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> list.getString(R.string.remindsucces).equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(TaskApi.REMIND, lastMessage(104).type_id);

        longPress(list, i);
        button(ShadowDialog.getLatestDialog(), list.getString(R.string.extension)).performClick();
        pick(2027, 1, 5, 12, 0);
        assertTrue(AppTestEnv.idleUntil(() -> "2027-01-05 12:00".equals(list.listDatas.get(i).getEnd_datetime()), 15_000));
        assertEquals(list.getString(R.string.delaysuccess), ShadowToast.getTextOfLatestToast());
        Store.Message msg = lastMessage(104);
        assertEquals(TaskApi.DELAYED, msg.type_id);
        assertEquals("2026-12-31 18:00", new JSONObject(msg.content).getString("old_end_date"));
        assertEquals("2027-01-05 12:00", new JSONObject(msg.content).getString("new_end_date"));
    }

    @Test
    public void anExtensionToAnEarlierTimeIsRefused() throws Exception {
        AppTestEnv.login("lina", "654321");
        String subject = give("盘点库存-" + System.nanoTime(), "2026-12-31 18:00");
        TaskFrg list = assigned(Robolectric.buildActivity(TaskAct.class).setup().get());
        assertTrue(AppTestEnv.idleUntil(() -> index(list, subject) >= 0, 15_000));
        longPress(list, index(list, subject));
        button(ShadowDialog.getLatestDialog(), list.getString(R.string.extension)).performClick();
        pick(2026, 12, 31, 18, 0);
        assertEquals(list.getString(R.string.delaytime_notearlier_equal_completiontime), ShadowToast.getTextOfLatestToast());
        TaskApi.Task t = task(subject);
        JSONObject answer = new JSONObject(AppTestEnv.post("api/task/delay", "token=" + Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()) + "&" + "task_id=" + t.task_id + "&end_time=2026-12-30 18:00"));
        assertEquals(10004, answer.getInt("code"));
        assertEquals("2026-12-31 18:00", list.listDatas.get(index(list, subject)).getEnd_datetime());
    }

    @Test
    public void aFailedLoadShowsTheServersMessage() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        // Dropping the session token from the server makes the next list load fail with a
        // server-side error.
        server.store.sessions.remove(Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()));
        // Clears earlier toasts so the wait below only sees one raised by this load.
        ShadowToast.reset();
        Robolectric.buildActivity(TaskAct.class).setup();
        assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15_000));
        // The toast shows the server's own message text, here that the login has expired.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // --- helpers ---

    /** Logs in and opens the task screen on my tasks, or through its menu on the tasks I gave. */
    private static TaskFrg open(String account, String password, boolean assigned) throws Exception {
        // Logs in before building TaskAct because the activity loads its list at setup with the
        // stored token.
        AppTestEnv.login(account, password);
        TaskAct act = Robolectric.buildActivity(TaskAct.class).setup().get();
        return assigned ? assigned(act) : shown(act);
    }

    private static TaskFrg assigned(TaskAct act) throws Exception {
        // The back-homepage button opens a menu dialog whose item at position 1 switches the
        // container to the given-tasks fragment.
        shown(act).getView().findViewById(R.id.public_back_homepage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Idling runs the fragment transaction and the list load it starts before the fragment is
        // fetched again.
        shadowOf(Looper.getMainLooper()).idle();
        TaskFrg list = shown(act);
        assertTrue(list instanceof TaskAct.AssignedTaskFrg);
        return list;
    }

    private static TaskFrg shown(TaskAct act) {
        // Idles first so pending fragment commits are applied; otherwise findFragmentById could
        // return the old fragment or null.
        shadowOf(Looper.getMainLooper()).idle();
        return (TaskFrg) act.getSupportFragmentManager().findFragmentById(R.id.misc_task_container);
    }

    /**
     * Returns the first row whose subject matches, or -1 when absent, which lets the tests use it
     * as a wait condition.
     */
    private static int index(TaskFrg list, String subject) {
        for (int i = 0; i < list.listDatas.size(); i++) if (subject.equals(list.listDatas.get(i).getSubject())) return i;
        return -1;
    }

    /** Long-presses row i (list positions count the header row first). */
    private static void longPress(TaskFrg list, int i) {
        ListView lv = list.mListview.getRefreshableView();
        // Calls the long-click listener directly with a null view and id 0, skipping touch
        // dispatch; position i + 1 skips the header.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, i + 1, 0);
    }

    /** Sets the open date-and-time dialog and confirms it. */
    private static void pick(int y, int m, int d, int hour, int minute) {
        // Idles so the dialog opened by the preceding click is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class, null)).updateDate(y, m - 1, d);
        TimePicker t = (TimePicker) find(dialog.getWindow().getDecorView(), TimePicker.class, null);
        t.setCurrentHour(hour);
        t.setCurrentMinute(minute);
        // Confirms with the positive button, then idles so the work posted by the confirmation
        // runs before assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(Dialog d, String text) {
        // Finds the first Button under the dialog's decor view whose text equals the given label.
        return find(d.getWindow().getDecorView(), Button.class, text);
    }

    private TaskApi.Task task(String subject) {
        // Linear search over the server's tasks, first match wins; a missing subject fails the
        // test with an AssertionError.
        for (TaskApi.Task t : server.store.task.tasks) if (subject.equals(t.subject)) return t;
        throw new AssertionError("no task " + subject);
    }

    private Store.Message lastMessage(int memberId) {
        // Scans backwards so the newest message for the member is returned.
        for (int i = server.store.messages.size() - 1; i >= 0; i--) {
            if (server.store.messages.get(i).member_id == memberId) return server.store.messages.get(i);
        }
        throw new AssertionError("no message for " + memberId);
    }

    /** Gives 赵强 a task through the endpoint as the logged-in member; returns its subject. */
    private String give(String subject, String end) throws Exception {
        // The body is joined without URL encoding, so subjects and ends passed here must contain
        // no '&' or '='.
        JSONObject answer = new JSONObject(AppTestEnv.post("api/task/task_add", "token=" + Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()) + "&" + "subject=" + subject + "&to_member_id=104&end_time=" + end));
        // The test treats code 0 as the endpoint having accepted the task.
        assertEquals(0, answer.getInt("code"));
        return subject;
    }
}
