/*
 * Drives the approval centre (ApproveProcessMainAct) and the finance forms under Robolectric
 * against the in-process server. Forms are reached from the centre's new-application menu by type
 * position (newForm) or built directly, filled through their views, and submitted with
 * title_right. Assertions then read the server's stored applications and messages. Audits happen
 * either in the UI, by opening a row from a centre and picking from its audit menu, or by posting
 * to the audit endpoint. Pickers, choice lists and toasts are read through ShadowDialog and
 * ShadowToast, so each step relies on the latest dialog being the one just opened.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertArrayEquals;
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
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.server.ApprovalApi;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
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

import java.util.LinkedHashSet;

/** The approval centre, the five finance forms, submit and audit. 李娜 applies; 赵强 then 陈静 audit. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Server handle used to read back stored applications and per-member messages after each
     * action.
     */
    private OfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnv.server();
    }

    @Test
    public void travelReimbursementChecksTheTimesAndTotalsTheFees() throws Exception {
        Finance_BusinesTripAct form = newForm(centre("lina", "654321", 0), 1, Finance_BusinesTripAct.class);
        String title = "差旅报销-" + System.nanoTime();
        set(form, R.id.finance_title_txt, title);
        set(form, R.id.businesstrip_edt_address, "上海");
        form.findViewById(R.id.businesstrip_edt_starttime).performClick();
        pick(2026, 12, 20, 9, 0);
        form.findViewById(R.id.businesstrip_edt_endtime).performClick();
        pick(2026, 12, 19, 9, 0);
        assertEquals(form.getString(R.string.overtime_lessthan_starttime_), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.businesstrip_edt_endtime));
        form.findViewById(R.id.businesstrip_edt_endtime).performClick();
        pick(2026, 12, 22, 18, 30);
        set(form, R.id.businesstrip_edt_trafficfee, "300");
        set(form, R.id.businesstrip_edt_sleepfee, "200");
        set(form, R.id.businesstrip_edt_otherfee, "100");
        form.findViewById(R.id.businesstrip_edt_trafficlay).performClick();
        assertEquals("600", text(form, R.id.businesstrip_txt_totalfee));
        set(form, R.id.finance_remark, "拜访客户两天三晚");
        submit(form);
        assertEquals("600", application(title).content.get("count_money"));
    }

    @Test
    public void travelAdvanceReachesTheFirstAuditorAndTheApplicantsList() throws Exception {
        ApproveProcessMainAct centre = centre("lina", "654321", 0);
        Finance_BusinesTripAct form = newForm(centre, 2, Finance_BusinesTripAct.class);
        String title = "差旅预支-" + System.nanoTime();
        set(form, R.id.finance_title_txt, title);
        set(form, R.id.businesstrip_edt_address, "北京");
        set(form, R.id.businesstrip_edt_starttime, "2026-12-20 09:00");
        set(form, R.id.businesstrip_edt_endtime, "2026-12-21 18:00");
        set(form, R.id.businesstrip_edt_otherfee, "1500");
        set(form, R.id.finance_remark, "参加行业展会");
        form.findViewById(R.id.businesstrip_edt_trafficlay).performClick();
        choose(1);
        assertEquals(form.getString(R.string.train), text(form, R.id.businesstrip_txt_totalfee));
        submit(form);
        assertEquals("火车", application(title).content.get("traffic_way"));
        assertEquals(title, new JSONObject(lastMessage(104).content).getString("title"));
        // The form's intent is still queued because newForm only peeks it; answering it, even with
        // RESULT_CANCELED, makes the centre reload its list.
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(AppTestEnv.idleUntil(() -> row(centre, title) >= 0, 15_000));
    }

    @Test
    public void entertainmentPicksAttendeesAndDate() throws Exception {
        Finance_EntertainAct form = newForm(centre("lina", "654321", 0), 3, Finance_EntertainAct.class);
        String title = "招待-" + System.nanoTime();
        set(form, R.id.finance_title_txt, title);
        set(form, R.id.entertainfee_projname, "华东项目");
        set(form, R.id.entertainfee_projaddress, "外滩餐厅");
        form.findViewById(R.id.entertainfee_addpeople).performClick();
        Intent select = shadowOf(form).getNextStartedActivity();
        // A LinkedHashSet keeps insertion order, which fixes the joined text the assertion checks.
        LinkedHashSet<SortModel> people = new LinkedHashSet<>();
        for (String name : new String[] { "赵强", "陈静" }) {
            SortModel s = new SortModel();
            s.setMember_name(name);
            people.add(s);
        }
        shadowOf(form).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectMembers", people));
        assertEquals("赵强,陈静", text(form, R.id.entertainfee_peoples));
        form.findViewById(R.id.finance_time).performClick();
        pick(2026, 12, 5, -1, -1);
        set(form, R.id.entertainfee_eatfee, "800");
        set(form, R.id.finance_remark, "招待来访客户");
        submit(form);
        ApprovalApi.Application a = application(title);
        assertEquals("赵强,陈静", a.content.get("member_name"));
        assertEquals("2026-12-5", a.content.get("time"));
        assertEquals("0", a.content.get("traffic_money"));
    }

    @Test
    public void dailyExpenseNeedsCompleteRowsAndShowsThemAgain() throws Exception {
        ApproveProcessMainAct centre = centre("lina", "654321", 0);
        Finance_NormalAct form = newForm(centre, 5, Finance_NormalAct.class);
        String title = "日常-" + System.nanoTime();
        set(form, R.id.finance_title_txt, title);
        set(form, R.id.normal_edt_fee, "150");
        form.findViewById(R.id.finance_time).performClick();
        pick(2026, 12, 8, -1, -1);
        set(form, R.id.finance_remark, "十二月的日常开销");
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.normal_lay_addnew);
        for (int i = 0; i < 2; i++) {
            // Each click appends one row view to normal_lay_addnew, so the new row is child i.
            form.findViewById(R.id.normal_bt_addnew).performClick();
            View row = rows.getChildAt(i);
            row.findViewById(R.id.finace_propertyfee_extra_feetype).performClick();
            choose(i);
            row.findViewById(R.id.finace_propertyfee_extra_time).performClick();
            pick(2026, 12, 1 + i, -1, -1);
            ((TextView) row.findViewById(R.id.finace_propertyfee_extra_fee)).setText("50");
        }
        ((TextView) rows.getChildAt(0).findViewById(R.id.finace_propertyfee_extra_remark)).setText("打车");
        form.findViewById(R.id.title_right).performClick();
        assertEquals(form.getString(R.string.you_havenocomplete_additional_complete_), ShadowToast.getTextOfLatestToast());
        ((TextView) rows.getChildAt(1).findViewById(R.id.finace_propertyfee_extra_remark)).setText("午餐");
        submit(form);
        // The row fee types are stored as a String array in row order, from choice indexes 0 and
        // 1.
        assertArrayEquals(new String[] { "车费", "餐费" }, (String[]) application(title).content.get("daily_expense_type"));

        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(AppTestEnv.idleUntil(() -> row(centre, title) >= 0, 15_000));
        Finance_NormalAct view = open(centre, title, Finance_NormalAct.class);
        ViewGroup shown = (ViewGroup) view.findViewById(R.id.normal_lay_addnew);
        assertEquals(2, shown.getChildCount());
        assertEquals("午餐", ((TextView) shown.getChildAt(1).findViewById(R.id.finace_propertyfee_extra_remark)).getText().toString());
        // title_right is INVISIBLE when the form is opened from the list.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void projectAdvanceAndAssetPurchaseWithoutAFlow() throws Exception {
        Finance_ProjAdvanceAct adv = newForm(centre("lina", "654321", 0), 6, Finance_ProjAdvanceAct.class);
        String title = "项目预支-" + System.nanoTime();
        set(adv, R.id.finance_title_txt, title);
        adv.findViewById(R.id.projadvacne_categray).performClick();
        choose(3);
        set(adv, R.id.projadvacne_numb_edit, "20000");
        adv.findViewById(R.id.finance_time).performClick();
        pick(2027, 1, 15, 17, 0);
        set(adv, R.id.finance_remark, "采购项目服务器");
        submit(adv);
        assertEquals("2027-01-15 17:00", application(title).content.get("back_time"));

        // The plain form: no chain; the company's asset-purchase flow takes it.
        Finance_PropertyAct plain = Robolectric.buildActivity(Finance_PropertyAct.class).setup().get();
        assertEquals(0, ((ViewGroup) plain.findViewById(R.id.misc_process_lay)).getChildCount());
        String title2 = "资产-" + System.nanoTime();
        set(plain, R.id.finance_title_txt, title2);
        set(plain, R.id.property_edt_marketfee, "5200");
        set(plain, R.id.property_edt_fee, "4999");
        plain.findViewById(R.id.finance_time).performClick();
        pick(2026, 12, 9, -1, -1);
        set(plain, R.id.finance_remark, "购买一台投影仪");
        submit(plain);
        assertEquals(7, application(title2).type_id);
    }

    @Test
    public void eachFormNamesItsFirstMissingField() throws Exception {
        AppTestEnv.login("lina", "654321");
        Object[][] cases = { { Finance_BusinesTripAct.class, R.string.please_fillin_travle_address },
                { Finance_NormalAct.class, R.string.please_fillin_amount },
                { Finance_ProjAdvanceAct.class, R.string.please_select_advance_type },
                { Finance_PropertyAct.class, R.string.please_fillin_market_inquiry } };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity form = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
            form.findViewById(R.id.title_right).performClick();
            assertEquals(form.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // The entertainment advance needs its amount.
        Finance_EntertainAct ent = Robolectric.buildActivity(Finance_EntertainAct.class).setup().get();
        set(ent, R.id.entertainfee_projaddress, "茶楼");
        set(ent, R.id.entertainfee_peoples, "赵强");
        set(ent, R.id.finance_time_txt, "2026-12-10");
        set(ent, R.id.finance_remark, "预支招待费用");
        ent.findViewById(R.id.title_right).performClick();
        assertEquals(ent.getString(R.string.please_fillin_amount_advance), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void auditorsPassTheApplicationAlongItsChain() throws Exception {
        String title = apply("lina", "654321", "2", "traffic_way=飞机&advance_money=3000");
        ApproveProcessMainAct centre = centre("zhaoqiang", "111111", 68);
        Finance_BusinesTripAct form = open(centre, title, Finance_BusinesTripAct.class);
        assertEquals("飞机", text(form, R.id.businesstrip_txt_totalfee));
        ViewGroup chain = (ViewGroup) form.findViewById(R.id.misc_process_lay);
        assertEquals("1. 部门审批：赵强", ((TextView) chain.getChildAt(0)).getText().toString());
        assertEquals("2. 财务审批：陈静", ((TextView) chain.getChildAt(1)).getText().toString());
        // Read-only: no touch reaches the form (the traffic row's picker).
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Returning true from onInterceptTouchEvent keeps touches from the child views, which
        // makes the form read-only for fingers.
        assertTrue(((ListenerBlocker) form.findViewById(R.id.main_view)).onInterceptTouchEvent(down));
        // A screen reader still clicks the row; its picker is closed again, then the audit menu opens.
        form.findViewById(R.id.businesstrip_edt_trafficlay).performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        ShadowDialog.getLatestDialog().dismiss();
        // On a form opened for audit, title_right opens the audit choice list instead of
        // submitting.
        form.findViewById(R.id.title_right).performClick();
        choose(0);
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ApprovalApi.Application a = application(title);
        assertEquals(1, a.audit_level);
        assertEquals(title, new JSONObject(lastMessage(105).content).getString("title"));
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(AppTestEnv.idleUntil(() -> row(centre, title) < 0, 15_000));

        AppTestEnv.login("chenjing", "222222");
        assertEquals(0, new JSONObject(AppTestEnv.post("api/approvalprocess/approvalprocess_audit", "token=" + Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()) + "&" + "flow_id=" + a.id + "&action=1")).getInt("code"));
        // a was fetched before the endpoint call, so this expects the stored record itself to
        // change to status 1.
        assertEquals(1, a.status);
        assertEquals(ApprovalApi.PASSED, lastMessage(102).type_id);
    }

    @Test
    public void aDeniedApplicationGoesBackToItsApplicant() throws Exception {
        String title = apply("lina", "654321", "1", "other_money=0&count_money=900");
        AppTestEnv.login("zhaoqiang", "111111");
        Store.Message toAudit = lastMessage(104);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent fromMessage = AppMessageID2Str.enterToDetial(host, toAudit.app_id, toAudit.type_id, toAudit.content);
        ApproveProcessMainAct centre = Robolectric.buildActivity(ApproveProcessMainAct.class, fromMessage).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> row(centre, title) >= 0, 15_000));
        Finance_BusinesTripAct form = open(centre, title, Finance_BusinesTripAct.class);
        form.findViewById(R.id.title_right).performClick();
        choose(1);
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        ApprovalApi.Application a = application(title);
        assertEquals(2, a.status);
        assertEquals(ApprovalApi.DENIED, lastMessage(102).type_id);
        JSONObject again = new JSONObject(AppTestEnv.post("api/approvalprocess/approvalprocess_audit", "token=" + Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()) + "&" + "flow_id=" + a.id + "&action=1"));
        assertEquals(10005, again.getInt("code"));

        ApproveProcessMainAct mine = centre("lina", "654321", ApprovalApi.DENIED);
        assertEquals(2, ((ApvStatueBean) ((ListView) mine.findViewById(R.id.misc_apv_list)).getItemAtPosition(row(mine, title))).getStatus());
    }

    // --- helpers ---

    /** The approval centre as a message of subId opens it, once its list is loaded. */
    private static ApproveProcessMainAct centre(String account, String password, int subId) throws Exception {
        AppTestEnv.login(account, password);
        ApproveProcessMainAct c = Robolectric.buildActivity(ApproveProcessMainAct.class,
                new Intent().putExtra("subId", subId)).setup().get();
        // Either a non-empty list or a visible empty view shows the first load finished.
        assertTrue(AppTestEnv.idleUntil(() -> ((ListView) c.findViewById(R.id.misc_apv_list)).getCount() > 0
                || c.findViewById(R.id.misc_apv_empty).getVisibility() == View.VISIBLE, 15_000));
        return c;
    }

    private static <T extends Activity> T newForm(ApproveProcessMainAct c, int typeId, Class<T> form) throws Exception {
        // The previous latest dialog is kept so the wait below detects the menu opened by this
        // click rather than an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        c.findViewById(R.id.title_right).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 15_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, typeId - 1, 0);
        // peek leaves the intent queued so a test can later take it with getNextStartedActivity
        // and deliver a result to the centre.
        Intent i = shadowOf(c).peekNextStartedActivity();
        assertEquals(form.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(form, i).setup().get();
    }

    private static <T extends Activity> T open(ApproveProcessMainAct c, String title, Class<T> form) {
        ((ListView) c.findViewById(R.id.misc_apv_list)).performItemClick(null, row(c, title), 0);
        Intent i = shadowOf(c).peekNextStartedActivity();
        assertEquals(form.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(form, i).setup().get();
    }

    private static int row(ApproveProcessMainAct c, String title) {
        // Returns the first position whose ApvStatueBean title matches, or -1 when absent; it also
        // serves as a wait condition.
        ListView list = (ListView) c.findViewById(R.id.misc_apv_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((ApvStatueBean) list.getItemAtPosition(i)).getTitle())) return i;
        }
        return -1;
    }

    private static void submit(Activity form) throws Exception {
        form.findViewById(R.id.title_right).performClick();
        // A successful submit both finishes the form and shows the success toast; a refused one
        // does neither.
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertEquals(form.getString(R.string.submit_application_successful), ShadowToast.getTextOfLatestToast());
    }

    private static void pick(int y, int m, int d, int hour, int minute) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class, null)).updateDate(y, m - 1, d);
        // A negative hour marks a date-only dialog, so no TimePicker is looked up.
        if (hour >= 0) {
            TimePicker t = (TimePicker) find(dialog.getWindow().getDecorView(), TimePicker.class, null);
            t.setCurrentHour(hour);
            t.setCurrentMinute(minute);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work posted by confirming the picker runs before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int i) {
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null)).performItemClick(null, i, i);
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ApprovalApi.Application application(String title) {
        // Linear search over stored applications, first title match wins; a missing title fails
        // with an AssertionError.
        for (ApprovalApi.Application a : server.store.approval.applications) if (title.equals(a.title)) return a;
        throw new AssertionError("no application " + title);
    }

    private Store.Message lastMessage(int memberId) {
        // Scans from the end so the newest message for that member is returned.
        for (int i = server.store.messages.size() - 1; i >= 0; i--) {
            if (server.store.messages.get(i).member_id == memberId) return server.store.messages.get(i);
        }
        throw new AssertionError("no message for " + memberId);
    }

    /** A travel application (flow 1 or 2) made through the endpoint as account; returns its title. */
    private String apply(String account, String password, String flow, String extra) throws Exception {
        AppTestEnv.login(account, password);
        String title = "出差-" + System.nanoTime();
        // The flow number is sent as both flow_id and type_id; extra is appended last with the
        // type-specific fields, unencoded, so values must contain no '&' or '='.
        String body = "flow_id=" + flow + "&type_id=" + flow + "&title=" + title + "&address=广州&action_start_time=2026-12-01 09:00"
                + "&action_end_time=2026-12-03 18:00&traffic_money=0&stay_money=0&catering_money=0&content=客户拜访出差&" + extra;
        // Code 0 is treated as the application having been created.
        assertEquals(0, new JSONObject(AppTestEnv.post("api/approvalprocess/approvalprocess_creat", "token=" + Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()) + "&" + body)).getInt("code"));
        return title;
    }

}
