/*
 * Robolectric tests for the meetings tab. Each test puts meetings straight into the OfficeServer
 * store through MeetingScreens.meeting, logs in and opens one list through MeetingScreens.tab,
 * then drives rows, dialogs and the create/edit form, and checks both the drawn rows and the
 * server's store. Private helpers stand in for user gestures and pickers: pullUp loads the next
 * page, pick chooses from list dialogs, people feeds a member-picker result, dateTime sets the
 * date/time dialogs, and openForm waits for a loaded creation form. Most results arrive
 * asynchronously, so checks poll with AppTestEnv.idleUntil, usually for up to 15 000 ms.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.await;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.find;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.meeting;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.row;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.rows;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.tab;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.server.MeetingApi;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;
import cn.com.pelrovio.projectk.util.DateTools;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/** The meetings tab. 104 赵强 organises, 105 陈静 and 102 李娜 are invited. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    /**
     * Fetched before each test; tests read and change its store fields directly.
     */
    private OfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestEnv.server();
    }

    private static void toast(String text) throws InterruptedException {
        // Passes once any toast shown so far has exactly this text. The assertion message is the
        // text itself, so a failure names the missing toast.
        assertTrue(text, AppTestEnv.idleUntil(() -> ShadowToast.showedToast(text), 15_000));
    }

    /** Scrolls to the end of the list and drags it up. */
    private static void pullUp(Fragment f) throws InterruptedException {
        // Selecting at the row count, one past the last row, moves the list toward its end before
        // the drag.
        MeetingScreens.list(f).setSelection(rows(f).getCount());
        AppTestEnv.idleUntil(() -> false, 100);
        // The large 10 000 px scroll makes sure the last row is reached, so the drag below counts
        // as a pull from the end.
        MeetingScreens.list(f).scrollListBy(10_000);
        AppTestEnv.idleUntil(() -> false, 100);
        PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.public_listview);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y=900 to y=100 moves the finger 800 px upward at the list's end,
        // which PullToRefreshListView takes as a request for the next page. All three events share
        // timestamp t.
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 900, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 100, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100, 0));
    }

    @Test
    public void joinedListPagesAndARowOpensTheDetail() throws Exception {
        // Twelve meetings with invitee 105 start 24 hours ahead. With the one below, 13 meetings
        // exist for this account.
        for (int i = 1; i <= 12; i++) meeting(104, 105, "分页会议" + i, 1, 24, 105);
        MeetingApi.Meeting twoDays = meeting(104, 105, "两天的研讨会", 1, 24, 105);
        // Adding 86 400 s makes the meeting end a day later, so its row shows full start and end
        // times joined by two spaces.
        twoDays.end_timetamp += 86400;
        Fragment joined = tab("chenjing", "222222", 0);
        // Waits for the last meeting of the series; the test requires it on the first page.
        View first = row(joined, await(joined, "分页会议12"));
        assertEquals(DateTools.getFormatTime(twoDays.start_timetamp) + "  " + DateTools.getFormatTime(twoDays.end_timetamp),
                text(row(joined, find(joined, "两天的研讨会")), R.id.meeting_date));
        // The first page holds 10 rows, although at least 13 meetings exist.
        assertEquals(10, rows(joined).getCount());
        // joinWay 1 is drawn as this label, and the address is the one MeetingScreens.meeting
        // always sets.
        assertEquals("现场会议", text(first, R.id.meeting_participation_way));
        assertEquals("第二会议室-5楼", text(first, R.id.meeting_address));
        assertEquals("陈静", text(first, R.id.meeting_participation_people));
        assertEquals("未开始", text(first, R.id.meeting_status));
        assertEquals(View.VISIBLE, first.findViewById(R.id.wrap_meeting_feedback_operate).getVisibility());
        pullUp(joined);
        // The first meeting of the series arrives only with the second page.
        await(joined, "分页会议1");
        assertTrue(rows(joined).getCount() >= 12);

        int position = find(joined, "分页会议7");
        // Position + 1 because the list has a header view (its adapter is a
        // HeaderViewListAdapter), which shifts clicked positions by one relative to the rows.
        MeetingScreens.list(joined).performItemClick(null, position + 1, 0);
        Intent detail = shadowOf(joined.getActivity()).getNextStartedActivity();
        assertEquals(MeetingDetialAct.class.getName(), detail.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(MeetingDetialAct.class, detail).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> "分页会议7".equals(text(act.getWindow().getDecorView(), R.id.meeting_title)), 15_000));
        assertEquals("主持人：赵强", text(act.getWindow().getDecorView(), R.id.txt_selecte_meeting_presenter));

        Fragment shared = tab("zhangwei", "123456", 2); // shared with me: nothing to answer
        assertEquals(View.GONE, row(shared, await(shared, "财务制度培训")).findViewById(R.id.wrap_meeting_feedback_operate).getVisibility());
        // This account has nothing shared with it. The empty view's second child carries the
        // no-data text, and the wrapped adapter stays at zero rows.
        Fragment empty = tab("liuyang", "333333", 2);
        ListView list = MeetingScreens.list(empty);
        assertTrue(AppTestEnv.idleUntil(() -> "暂无数据".equals(((TextView) ((ViewGroup) list.getEmptyView()).getChildAt(1)).getText().toString()), 15_000));
        assertEquals(0, rows(empty).getCount());
    }

    @Test
    public void answeringAnInvitationShowsInTheRowAndToTheOrganiser() throws Exception {
        // Invitees are 102 then 105, so receipts.get(1) below belongs to 105, the logged-in
        // account.
        MeetingApi.Meeting m = meeting(104, 102, "需求评审会", 1, 48, 102, 105);
        Fragment joined = tab("chenjing", "222222", 0);
        row(joined, await(joined, "需求评审会")).findViewById(R.id.join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText comment = find(dialog.getWindow().getDecorView(), EditText.class, null);
        comment.setText("准时到");
        find(dialog.getWindow().getDecorView(), Button.class, "OK").performClick();
        // The answer reaches the server asynchronously; status 1 marks acceptance.
        assertTrue(AppTestEnv.idleUntil(() -> m.receipts.get(1).status == 1, 15_000));
        // A short idle lets the list redraw the answered row before it is read.
        AppTestEnv.idleUntil(() -> false, 100);
        View row = row(joined, find(joined, "需求评审会"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.wrap_meeting_feedback_statue).getVisibility());
        assertEquals("参加", text(row, R.id.txt_meeting_feedback));

        // The organiser's session replaces the invitee's, so the detail shows everyone's receipts.
        AppTestEnv.login("zhaoqiang", "111111");
        Activity act = Robolectric.buildActivity(MeetingDetialAct.class,
                new Intent().putExtra("meeting_id", m.meeting_id)).setup().get();
        View v = act.getWindow().getDecorView();
        // Each receipt line reads name, answer and comment, separated by two spaces.
        assertTrue(AppTestEnv.idleUntil(() -> text(v, R.id.meeting_detail_receipts).contains("陈静  参加  准时到"), 15_000));
        assertTrue(text(v, R.id.meeting_detail_receipts).contains("李娜  未回复"));
    }

    @Test
    public void organiserRevokesDeletesAndEdits() throws Exception {
        // Three meetings with identical setup. Only their titles differ, and rows are found by
        // title.
        MeetingApi.Meeting revoked = meeting(104, 105, "撤销的会", 1, 24, 105);
        MeetingApi.Meeting deleted = meeting(104, 105, "删除的会", 1, 24, 105);
        MeetingApi.Meeting edited = meeting(104, 105, "修改的会", 1, 24, 105);
        Fragment created = tab("zhaoqiang", "111111", 1);
        await(created, "撤销的会");
        // For the organiser, nojoin deletes the row's meeting.
        row(created, find(created, "删除的会")).findViewById(R.id.nojoin).performClick();
        for (int i = 0; i < 1500 && server.store.meeting.meetings.contains(deleted); i++) Thread.sleep(10); // done there, not heard yet
        // The row position comes from a list that still shows the deleted meeting, so this checks
        // that acting on a not-yet-refreshed list hits the right meeting.
        row(created, find(created, "撤销的会")).findViewById(R.id.undetermined).performClick(); // a row below meanwhile
        toast("操作成功");
        // Waits until the list has both dropped the deleted row and marked the revoked one.
        assertTrue(AppTestEnv.idleUntil(() -> find(created, "删除的会") < 0
                && "已取消".equals(text(row(created, find(created, "撤销的会")), R.id.meeting_status)), 15_000));
        assertFalse(server.store.meeting.meetings.contains(deleted));
        assertTrue(revoked.cancelled);
        View row = row(created, find(created, "撤销的会"));
        // A cancelled row keeps the nojoin button but hides the container of join.
        assertEquals(View.VISIBLE, row.findViewById(R.id.nojoin).getVisibility());
        assertEquals(View.GONE, ((View) row.findViewById(R.id.join).getParent()).getVisibility());
        // Exactly one notification of type 87 reaches invitee 105 for the revoked meeting, so the
        // revoke sends no duplicates.
        assertEquals(1, server.store.messages.stream().filter(msg -> msg.member_id == 105 && msg.type_id == 87
                && msg.content.contains("撤销的会")).count());

        // On the organiser's own row, join opens the edit form carrying the meeting id.
        row(created, find(created, "修改的会")).findViewById(R.id.join).performClick();
        Intent edit = shadowOf(created.getActivity()).getNextStartedActivity();
        assertEquals(edited.meeting_id, edit.getIntExtra("meeting_id", 0));
        MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, edit).setup().get();
        EditText subject = (EditText) form.findViewById(R.id.edit_subject);
        // The form loads the meeting's fields asynchronously before they can be changed.
        assertTrue(AppTestEnv.idleUntil(() -> "修改的会".equals(subject.getText().toString()), 15_000));
        subject.setText("修改后的会");
        form.findViewById(R.id.title_right).performClick();
        toast("会议修改成功");
        assertEquals("修改后的会", edited.title);
        // Saving without touching the invitees keeps a single receipt rather than adding a second
        // one.
        assertEquals(1, edited.receipts.size());

        Activity detail = Robolectric.buildActivity(MeetingDetialAct.class,
                new Intent().putExtra("meeting_id", edited.meeting_id)).setup().get();
        // The edit button appears only after the detail has loaded for its organiser.
        assertTrue(AppTestEnv.idleUntil(() -> detail.findViewById(R.id.title_right).getVisibility() == View.VISIBLE, 15_000));
        detail.findViewById(R.id.title_right).performClick();
        MeetingCreatNewAct again = Robolectric.buildActivity(MeetingCreatNewAct.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("修改后的会", ((TextView) again.findViewById(R.id.edit_subject)).getText().toString());
        // The detail's edit button opens the form in update mode, not create mode.
        assertTrue(again.meetingCreatNewEditUtil.isTheUpdate);
    }

    @Test
    public void aRecreatedTabStillSwitchesItsLists() throws Exception {
        AppTestEnv.login("chenjing", "222222");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.rb_recommend).performClick();
        AppTestEnv.idleUntil(() -> false, 50);
        MainActivity main = screen.recreate().get(); // e.g. turned: the lists come back under their tags
        // The meetings fragment is looked up by tag on the recreated activity, so lists kept by
        // the system must still be switchable.
        Fragment meetings = main.getSupportFragmentManager().findFragmentByTag("2");
        for (int item : new int[] {3, 0}) {
            main.findViewById(R.id.rippleview).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
            AppTestEnv.idleUntil(() -> false, 50);
            // After each choice, the child fragment tagged with the item number must be the
            // visible one.
            assertTrue(meetings.getChildFragmentManager().findFragmentByTag(String.valueOf(item)).isVisible());
        }
    }

    /** Picks item position of the list dialog the click opens. */
    private static void pick(Activity form, int clicked, int position) {
        form.findViewById(clicked).performClick();
        // The list is taken from the most recently shown dialog, so the click must open that
        // dialog synchronously.
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        items.performItemClick(null, position, position);
    }

    private static void people(MeetingCreatNewAct form, int clicked, int... ids) {
        form.findViewById(clicked).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(ActMemberSelect.class.getName(), picker.getComponent().getClassName());
        // Members are faked with their id and a "#id" name; the form only sees them through the
        // selectMembers extra of the result.
        HashSet<SortModel> chosen = new HashSet<SortModel>();
        for (int id : ids) {
            SortModel p = new SortModel();
            p.setMember_id(String.valueOf(id));
            p.setMember_name("#" + id);
            chosen.add(p);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("selectMembers", chosen);
        // Delivers the result as if the picker had returned RESULT_OK, which triggers the form's
        // result handling.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private static void dateTime(Activity form, int clicked, int year, int hour) {
        form.findViewById(clicked).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = dialog.getWindow().getDecorView();
        // The month is zero-based, so 5 is June; with day 15 this matches the "-06-15" assertion
        // below.
        find(root, DatePicker.class, null).updateDate(year, 5, 15);
        TimePicker time = find(root, TimePicker.class, null);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's callbacks before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private static MeetingCreatNewAct openForm(Fragment created) throws Exception {
        created.getView().findViewById(R.id.right_button).performClick();
        Intent intent = shadowOf(created.getActivity()).getNextStartedActivity();
        MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, intent).setup().get();
        // The form cannot be filled until its settings are loaded and the progress view is gone.
        assertTrue(AppTestEnv.idleUntil(() -> form.MeetingCreatNewActUtil.getMeettingSettingParms() != null
                && form.findViewById(R.id.approvalprocessitem_progress).getVisibility() == View.GONE, 15_000));
        return form;
    }

    @Test
    public void createsANetworkMeetingAndInvites() throws Exception {
        Fragment created = tab("zhaoqiang", "111111", 1);
        MeetingCreatNewAct form = openForm(created);
        type(form, R.id.edit_subject, "新品发布筹备会");
        type(form, R.id.edit_meettingstate, "讨论发布会流程");
        // Next year keeps both times in the future. From 09:00 to 11:00 gives the 7 200 s asserted
        // below.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        dateTime(form, R.id.startdate_wrapper, year, 9);
        dateTime(form, R.id.enddate_wrapper, year, 11);
        assertEquals(year + "-06-15 09:00", ((TextView) form.findViewById(R.id.txt_startdate)).getText().toString());
        // Item 3 is the network way; the form then shows a code from the server starting with
        // "800-".
        pick(form, R.id.select_participation_way_wrapper, 3);
        EditText code = (EditText) form.findViewById(R.id.edit_meettingid);
        assertTrue(AppTestEnv.idleUntil(() -> code.getText().toString().startsWith("800-"), 15_000));
        // Dialog item choices map to stored values: type item 1 becomes type_id 2, project item 0
        // becomes project_id 1, and remind item 2 becomes remind 3.
        pick(form, R.id.meettingtype_wrapper, 1);
        AppTestEnv.idleUntil(() -> false, 50);
        pick(form, R.id.relevance_progjct_wrapper, 0);
        pick(form, R.id.meeting_remind_wrapper, 2);
        form.findViewById(R.id.select_address_wrapper).performClick();
        Intent addressIntent = shadowOf(form).getNextStartedActivity();
        // The address screen is built by hand from the form's intent, and its result intent is
        // passed back to the form.
        Activity address = Robolectric.buildActivity(MeettingAddressListAct.class, addressIntent).setup().get();
        type(address, R.id.edt_roomaddress, "线上");
        address.findViewById(R.id.bt_ensure).performClick();
        shadowOf(form).receiveResult(addressIntent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        people(form, R.id.img_selecte_meeting_presenter, 104);
        people(form, R.id.img_selecte_meeting_recordder, 105);
        // Two invitees give the two receipts asserted below.
        people(form, R.id.img_meeting_joinedpeoples, 105, 102);
        form.findViewById(R.id.repeat_wrapper).performClick();
        AppTestEnv.idleUntil(() -> false, 50);
        View repeat = form.getSupportFragmentManager().findFragmentByTag("recurrencePicker").getView();
        // Spinner entry 3 with interval "2" is stored as loop_type "3" and month_day_value 2.
        find(repeat, Spinner.class, null).setSelection(3);
        find(repeat, EditText.class, null).setText("2");
        find(repeat, Button.class, form.getString(R.string.libs_recurrence_done)).performClick();
        form.findViewById(R.id.title_right).performClick();
        toast("会议创建成功");
        assertTrue(form.isFinishing());
        await(created, "新品发布筹备会");

        MeetingApi.Meeting m = null;
        // The last meeting with this title wins; if there is none, m stays null and the next line
        // throws.
        for (MeetingApi.Meeting one : server.store.meeting.meetings) if (one.title.equals("新品发布筹备会")) m = one;
        assertEquals(3, m.meeting_type);
        assertEquals(code.getText().toString(), m.meeting_code);
        assertEquals("线上", m.meeting_address);
        assertEquals(2, m.type_id);
        assertEquals(1, m.project_id);
        assertEquals(3, m.remind);
        assertEquals(3600 * 2, m.end_timetamp - m.start_timetamp);
        assertEquals(2, m.receipts.size());
        JsonObject month = m.loop.getAsJsonObject().getAsJsonObject("loop_month");
        assertEquals("3", m.loop.getAsJsonObject().get("loop_type").getAsString());
        assertEquals(2, month.get("month_day_value").getAsInt());
        // month_day_data holds today's day of the month, not the 15th picked as the start date.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH), month.get("month_day_data").getAsInt());
        Store.Message invitation = null;
        for (Store.Message msg : server.store.messages) {
            if (msg.member_id == 102 && msg.content.contains("新品发布筹备会")) invitation = msg;
        }
        // Type 83 is the invitation; getMessage builds the text from its app id, type and content.
        assertEquals(83, invitation.type_id);
        assertEquals("赵强邀请你参加会议：新品发布筹备会",
                AppMessageID2Str.getMessage(invitation.app_id, invitation.type_id, invitation.content));

        AppTestEnv.login("lina", "654321");
        // The invitee opens the detail the way the message list would, through enterToDetial.
        Intent open = AppMessageID2Str.enterToDetial(form, invitation.app_id, invitation.type_id, invitation.content);
        Activity detail = Robolectric.buildActivity(MeetingDetialAct.class, open).setup().get();
        View v = detail.getWindow().getDecorView();
        assertTrue(AppTestEnv.idleUntil(() -> "新品发布筹备会".equals(text(v, R.id.meeting_title)), 15_000));
        assertEquals("参会方式：网络会议", text(v, R.id.meeting_participation_way));
    }

    @Test
    public void theOnlyProjectIsPickedAndNoneUnlinksIt() throws Exception {
        MeetingCreatNewAct form = openForm(tab("liuyang", "333333", 1)); // company 2 has one project
        pick(form, R.id.relevance_progjct_wrapper, 0);
        // Item 0 is company 2's only project, id 3. Item 1, past that project, is the no-project
        // entry and gives -1.
        assertEquals(3, form.MeetingCreatNewActUtil.getProjectID());
        pick(form, R.id.relevance_progjct_wrapper, 1);
        assertEquals(-1, form.MeetingCreatNewActUtil.getProjectID());
    }

    @Test
    public void formChecksInOrderAndAServerErrorKeepsTheForm() throws Exception {
        MeetingCreatNewAct form = openForm(tab("zhaoqiang", "111111", 1));
        View submit = form.findViewById(R.id.title_right);
        // Each submit reports only the first missing field, in this order: subject, content, way,
        // type, address, presenter, invitees, recorder.
        submit.performClick();
        toast("请输入会议主题");
        type(form, R.id.edit_subject, "校验会");
        submit.performClick();
        toast("请输入会议内容");
        type(form, R.id.edit_meettingstate, "内容");
        submit.performClick();
        toast("请选择参会方式");
        pick(form, R.id.select_participation_way_wrapper, 0);
        submit.performClick();
        toast("请选择会议类型");
        pick(form, R.id.meettingtype_wrapper, 0);
        submit.performClick();
        toast("请选择会议地址");
        type(form, R.id.txt_metting_address, "第一会议室");
        submit.performClick();
        toast("请选择主持人");
        people(form, R.id.img_selecte_meeting_presenter, 104);
        submit.performClick();
        toast("请选择参会人员");
        people(form, R.id.img_meeting_joinedpeoples, 102);
        submit.performClick();
        toast("请选择记录人");
        people(form, R.id.img_selecte_meeting_recordder, 102);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        // The end time, 14:00, lies before the start time, 15:00. The rejection comes back as a
        // toast, and the form stays open.
        dateTime(form, R.id.startdate_wrapper, year, 15);
        dateTime(form, R.id.enddate_wrapper, year, 14);
        submit.performClick();
        toast("参数错误");
        assertFalse(form.isFinishing());
    }

    @Test
    public void minutesAuditedAndRevokedLeaveTheirLists() throws Exception {
        Fragment awaiting = tab("zhangwei", "123456", 5);
        await(awaiting, "季度工作总结会");
        // This audit list holds exactly the two minutes of one meeting.
        assertEquals(2, rows(awaiting).getCount());
        for (int i = 1; i <= 2; i++) { // each row opens its own minutes (the meeting has both)
            // i runs 1 and 2, the header-shifted positions of rows 0 and 1.
            MeetingScreens.list(awaiting).performItemClick(null, i, 0);
            Intent open = shadowOf(awaiting.getActivity()).getNextStartedActivity();
            // The expected text is looked up in the store by the summary_id extra of the started
            // intent.
            String content = server.store.meeting.summaries.stream().filter(sm -> sm.summary_id == open.getIntExtra("summary_id", 0)).findFirst().get().content;
            Activity act = Robolectric.buildActivity(MeetingDetialAct.class, open).setup().get();
            assertTrue(AppTestEnv.idleUntil(() -> text(act.getWindow().getDecorView(), R.id.meeting_detail_summary).endsWith(content), 15_000));
        }
        // As asserted below, row 0 shows the summary at store index 1 and row 1 the one at index
        // 0.
        MeetingApi.Summary later = server.store.meeting.summaries.get(1), earlier = server.store.meeting.summaries.get(0);
        row(awaiting, 0).findViewById(R.id.pass).performClick();
        for (int i = 0; i < 1500 && later.audits.get(0).status != 1; i++) Thread.sleep(10); // done there, not heard yet
        row(awaiting, 1).findViewById(R.id.no_pass).performClick(); // the other row meanwhile
        toast("审核完成");
        assertTrue(AppTestEnv.idleUntil(() -> rows(awaiting).getCount() == 0, 15_000));
        assertEquals(1, later.audits.get(0).status);
        // Passing stores audit status 1 and rejecting stores 2; both rows then leave the list.
        assertEquals(2, earlier.audits.get(0).status);

        Fragment mine = tab("chenjing", "222222", 3);
        View row = row(mine, await(mine, "财务制度培训"));
        // In this list, the no_pass button is labelled as a revoke and removes the minutes
        // themselves.
        assertEquals("撤销", text(row, R.id.no_pass));
        row.findViewById(R.id.no_pass).performClick();
        toast("撤销成功");
        assertEquals(0, rows(mine).getCount());
        // After the revoke, summary 2003 is gone from the store.
        assertTrue(server.store.meeting.summaries.stream().noneMatch(sm -> sm.summary_id == 2003));
    }
}
