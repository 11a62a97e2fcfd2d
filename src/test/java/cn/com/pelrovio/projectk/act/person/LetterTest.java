/*
 * Drives the letters list, the conversation screen, the announcement list and form, and the salary
 * sheet through Robolectric against the replacement server handed out by AppTestEnv. Most tests
 * log in as one member, act on a screen, then log in as another to check what that side sees.
 * Lists are read by flattening each row's text views into "text|" strings, and waits poll
 * AppTestEnv.idleUntil for up to 15 seconds. pull() feeds synthetic touches to reload or page a
 * list, and dropSession() removes the current token from the server's store so later requests are
 * refused while shown rows stay.
 */
package cn.com.pelrovio.projectk.act.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.notice.NoticeAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.Notice_New;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/** Letters, announcements and salary sheets through their screens. */
@RunWith(RobolectricTestRunner.class)
public class LetterTest {
    /**
     * Shared by dropSession and the salary test, which both lock its store before touching
     * sessions or messages.
     */
    private OfficeServer server;

    @Before
    public void setUp() throws Exception {
        // Taken before each test so every helper below reaches the same store.
        server = AppTestEnv.server();
    }

    /** Logs in as account and sends text to a member from the conversation screen. */
    private PersonMessageAct send(String account, String password, String toId, String text) throws Exception {
        // Login comes before the screen is built, so every request it sends carries this member's
        // token.
        AppTestEnv.login(account, password);
        // "Member_id" names the other side of the conversation.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonMessageAct.class).putExtra("Member_id", toId);
        ActivityController<PersonMessageAct> chat = Robolectric.buildActivity(PersonMessageAct.class, open).setup();
        ListView rows = (ListView) chat.get().findViewById(R.id.push_listview);
        ((TextView) chat.get().findViewById(R.id.push_input)).setText(text);
        chat.get().findViewById(R.id.push_send).performClick();
        // The send is done once the last row of the conversation shows the text; a failed send
        // times out and fails the calling test here.
        assertTrue(AppTestEnv.idleUntil(() -> rows.getCount() > 0 && row(rows, rows.getCount() - 1).contains(text), 15_000));
        // The conversation screen is destroyed before the caller logs in as someone else.
        chat.destroy();
        return chat.get();
    }

    private static ListView list(Activity a, int id) {
        // Row counts and clicks go to the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Rows of a pull-to-refresh list (its header row not counted). */
    private static int rows(ListView lv) {
        // Example: an adapter with 4 items and 1 header row gives 3. With no adapter set yet it
        // gives 0, so waits may poll before anything loads.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static String row(ListView lv, int i) {
        // The index is shifted past the header rows so row 0 is the first data row; a null
        // convertView makes the adapter build a new view on each call.
        return text(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
    }

    private static String text(View v) {
        // Each TextView adds its text and a "|", so contains("A|B|") checks two neighbouring
        // fields in order and startsWith("1|") checks the row's first text view.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            // Children are walked depth first in order; views that are neither TextView nor
            // ViewGroup add nothing.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Drags the list, at its top, down (reload) or, at its end, up (next page). */
    private static void pull(Activity a, int id, boolean up) throws Exception {
        PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
        // For paging, the last item is selected first so the list sits at its end, where an upward
        // drag reaches the footer.
        if (up) v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        // The condition is never true, so this only runs the looper for about 100 ms and lets the
        // selection settle before the touches.
        AppTestEnv.idleUntil(() -> false, 100);
        long t = SystemClock.uptimeMillis();
        // Example: a reload drags from y 100 to y 900, 800 px downward; paging drags the same
        // distance upward.
        float from = up ? 900 : 100, to = up ? 100 : 900;
        // All three events share down time t and x 0; the move follows 10 ms later and the release
        // 20 ms later.
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, to, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, to, 0));
    }

    /** Waits for a list's first load: rows, or the text it shows for none. */
    private static void loaded(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        // The first load counts as finished on either rows or the end-of-data text anywhere in the
        // view tree, so an empty list does not time out.
        assertTrue(AppTestEnv.idleUntil(() -> rows(list(a, id)) > 0 || text(v).contains("没有更多数据了"), 15_000));
    }

    private void dropSession() {
        // The token stays stored on the device, so the app keeps sending it and the server now
        // refuses it.
        synchronized (server.store) {
            server.store.sessions.remove(Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void lettersListShowsConversationsNewestFirstAndOpensThem() throws Exception {
        // The sender stays logged in after send(), so the receiving member logs in next to read
        // the list.
        send("zhangwei", "123456", "106", "周报收到了吗");
        AppTestEnv.login("liuyang", "333333");
        PersonMessageList letters = Robolectric.buildActivity(PersonMessageList.class).setup().get();
        ListView lv = list(letters, R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(lv) > 0, 15_000));
        // The row's first text view must read 1; the next test expects it to change once the
        // conversation is read.
        assertTrue(row(lv, 0), row(lv, 0).startsWith("1|") && row(lv, 0).contains("张伟|周报收到了吗|"));

        send("zhaoqiang", "111111", "106", "明天出差");
        AppTestEnv.login("liuyang", "333333");
        // Counted before the reload so the wait can demand exactly one new conversation.
        int before = rows(lv);
        pull(letters, R.id.listview, false);
        assertTrue(AppTestEnv.idleUntil(() -> rows(lv) == before + 1, 15_000));
        assertTrue(row(lv, 0).contains("赵强|明天出差|"));
        // Click positions count the header row, so 1 is the first data row: the newest
        // conversation, whose partner id and name are checked below.
        lv.performItemClick(null, 1, 1);
        Intent chat = shadowOf(letters).getNextStartedActivity();
        assertEquals(PersonMessageAct.class.getName(), chat.getComponent().getClassName());
        assertEquals("104", chat.getStringExtra("Member_id"));
        assertEquals("赵强", chat.getStringExtra("menber_name"));

        // The menu action opens the member picker instead of a conversation.
        letters.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
        Intent pick = shadowOf(letters).getNextStartedActivity();
        assertEquals(ActMemberSelect.class.getName(), pick.getComponent().getClassName());
        SortModel wangfang = new SortModel();
        wangfang.setMember_id("103");
        wangfang.setMember_name("王芳");
        HashSet<SortModel> picked = new HashSet<>();
        picked.add(wangfang);
        // The picker's answer is faked as a HashSet of SortModel under "selectMembers"; the list
        // then starts a conversation with the picked member's id.
        shadowOf(letters).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectMembers", picked));
        assertEquals("103", shadowOf(letters).getNextStartedActivity().getStringExtra("Member_id"));
    }

    @Test
    public void messageSentAppearsOnTheOtherSideAndIsReadThere() throws Exception {
        send("zhaoqiang", "111111", "101", "合同已盖章");
        AppTestEnv.login("zhangwei", "123456");
        PersonMessageList letters = Robolectric.buildActivity(PersonMessageList.class).setup().get();
        ListView lv = list(letters, R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(lv) > 0, 15_000));
        assertTrue(row(lv, 0).contains("赵强|合同已盖章|"));

        // Opening the conversation with the sender, as the receiver, is what marks it read.
        Intent open = new Intent(letters, PersonMessageAct.class).putExtra("Member_id", "104");
        ActivityController<PersonMessageAct> reading = Robolectric.buildActivity(PersonMessageAct.class, open).setup();
        ListView chat = (ListView) reading.get().findViewById(R.id.push_listview);
        assertTrue(AppTestEnv.idleUntil(() -> chat.getCount() > 0, 15_000));
        assertTrue(row(chat, chat.getCount() - 1).contains("合同已盖章"));
        reading.destroy();
        pull(letters, R.id.listview, false);
        // After a reload the top row must no longer start with the count 1.
        assertTrue(AppTestEnv.idleUntil(() -> !row(lv, 0).startsWith("1|"), 15_000));
    }

    @Test
    public void listsShowTheServerErrorAndKeepTheirRows() throws Exception {
        // send() leaves this sender logged in, so the list built next and the announcement
        // published below both belong to the sender.
        send("zhangwei", "123456", "105", "请假已批");
        PersonMessageList letters = Robolectric.buildActivity(PersonMessageList.class).setup().get();
        ListView lv = list(letters, R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(lv) > 0, 15_000));
        NoticeAct notices = publish("安全检查通知", "周三检查消防设施");
        ListView nl = list(notices, R.id.notice_listview);
        // Row counts are taken before the session is dropped; each refused reload must leave them
        // unchanged.
        int letterRows = rows(lv), noticeRows = rows(nl);

        dropSession();
        pull(letters, R.id.listview, false);
        assertTrue(AppTestEnv.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(letterRows, rows(lv));
        // Resetting lets the next wait see a new toast, not the one the letters list left.
        ShadowToast.reset();
        pull(notices, R.id.notice_listview, false);
        assertTrue(AppTestEnv.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(noticeRows, rows(nl));

        ShadowToast.reset();
        NoticeAct empty = Robolectric.buildActivity(NoticeAct.class).setup().get(); // its first page is refused
        // Any toast shows that the refused first page has come back.
        assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15_000));
        pull(empty, R.id.notice_listview, true); // the end's spinner stops again
        // Child 2 of the wrapper is the same footer checked in pullingUpAListThatDidNotLoadStops;
        // GONE means paging stopped even though nothing had loaded.
        assertEquals(View.GONE, ((android.view.ViewGroup) empty.findViewById(R.id.notice_listview)).getChildAt(2).getVisibility());
    }

    @Test
    public void pullingUpAListThatDidNotLoadStops() throws Exception {
        AppTestEnv.login("zhangwei", "123456");
        // The session is gone before the list is built, so its very first load is refused.
        dropSession();
        PersonMessageList letters = Robolectric.buildActivity(PersonMessageList.class).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        pull(letters, R.id.listview, true);
        View end = ((PullToRefreshListView) letters.findViewById(R.id.listview)).getChildAt(2); // the refreshing row below
        assertEquals(View.GONE, end.getVisibility());
    }

    /** Publishes an announcement from the list's write button; returns the list, reloaded. */
    private NoticeAct publish(String title, String content) throws Exception {
        // The list finishes its first load before the write button is used, so the reload after
        // publishing can be told apart.
        NoticeAct notices = Robolectric.buildActivity(NoticeAct.class).setup().get();
        loaded(notices, R.id.notice_listview);
        notices.findViewById(R.id.title_right).performClick();
        Intent write = shadowOf(notices).getNextStartedActivity();
        assertEquals(Notice_New.class.getName(), write.getComponent().getClassName());
        Notice_New form = Robolectric.buildActivity(Notice_New.class, write).setup().get();
        ((TextView) form.findViewById(R.id.push_title_edit)).setText(title);
        ((TextView) form.findViewById(R.id.push_content_edit)).setText(content);
        form.findViewById(R.id.title_right).performClick();
        // The form finishes only after the server accepts the announcement.
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The two screens were built separately, so the form's result is handed to the list by
        // hand, which makes it reload.
        shadowOf(notices).receiveResult(write, Activity.RESULT_OK, null);
        ListView nl = list(notices, R.id.notice_listview);
        // The new announcement must come first in the reloaded list.
        assertTrue(AppTestEnv.idleUntil(() -> rows(nl) > 0 && row(nl, 0).contains(title), 15_000));
        return notices;
    }

    @Test
    public void publishedAnnouncementReachesTheOtherMembersListAndDetail() throws Exception {
        AppTestEnv.login("zhangwei", "123456");
        publish("端午节放假通知", "6月19日至21日放假");

        AppTestEnv.login("zhaoqiang", "111111");
        NoticeAct notices = Robolectric.buildActivity(NoticeAct.class).setup().get();
        // The write button is hidden for this reading member.
        assertTrue(notices.findViewById(R.id.title_right).getVisibility() != View.VISIBLE);
        ListView nl = list(notices, R.id.notice_listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(nl) > 0, 15_000));
        assertTrue(row(nl, 0).contains("端午节放假通知|") && row(nl, 0).contains("张伟"));
        // Position 1 is the first data row after the header: the announcement just published.
        nl.performItemClick(null, 1, 1);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(NoticeDetialAct.class.getName(), detail.getComponent().getClassName());
        NoticeDetialAct shown = Robolectric.buildActivity(NoticeDetialAct.class, detail).setup().get();
        TextView body = (TextView) shown.findViewById(R.id.push_body);
        // The detail body fills in after its own request, so the wait is on the text.
        assertTrue(AppTestEnv.idleUntil(() -> "6月19日至21日放假".equals(body.getText().toString()), 15_000));
    }

    @Test
    public void announcementListPagesByTheLastId() throws Exception {
        AppTestEnv.login("zhangwei", "123456");
        // 11 announcements, one more than a page: the first page shows 11 down to 2 and the next
        // page starts with 1.
        for (int i = 1; i <= 11; i++) publish("分页公告" + i, "内容" + i);

        NoticeAct notices = Robolectric.buildActivity(NoticeAct.class).setup().get();
        ListView nl = list(notices, R.id.notice_listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(nl) == 10, 15_000));
        assertTrue(row(nl, 0).contains("分页公告11|") && row(nl, 9).contains("分页公告2|"));
        pull(notices, R.id.notice_listview, true);
        assertTrue(AppTestEnv.idleUntil(() -> rows(nl) > 10, 15_000));
        assertTrue(row(nl, 10).contains("分页公告1|"));
        // The store may hold older announcements too, so paging repeats until a toast appears;
        // each pass waits for new rows or that toast.
        while (ShadowToast.getTextOfLatestToast() == null) {
            int before = rows(nl);
            pull(notices, R.id.notice_listview, true);
            AppTestEnv.idleUntil(() -> rows(nl) > before || ShadowToast.getTextOfLatestToast() != null, 15_000);
        }
        // The toast that ends paging carries the same end-of-data text that loaded() accepts.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salaryMessageOpensItsSheet() throws Exception {
        AppTestEnv.login("chenjing", "222222");
        Store.Message salary = null;
        synchronized (server.store) {
            // Looks for the salary message of member 105 kept in the store, app id 9, keeping the
            // last match; the test relies on the store holding one.
            for (Store.Message m : server.store.messages) if (m.member_id == 105 && m.app_id == 9) salary = m;
        }
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // The message's app id, type id and content choose the screen and build its intent.
        Intent open = AppMessageID2Str.enterToDetial(feed, salary.app_id, salary.type_id, salary.content);
        assertEquals(SalarysheetDetialAct.class.getName(), open.getComponent().getClassName());
        SalarysheetDetialAct sheet = Robolectric.buildActivity(SalarysheetDetialAct.class, open).setup().get();
        TextView body = (TextView) sheet.findViewById(R.id.push_body);
        assertTrue(AppTestEnv.idleUntil(() -> body.getText().toString().contains("基本工资：7000.00"), 15_000));

        // The same intent now carries wage_id 1; the sheet built from it shows the app's
        // load-error string instead of figures.
        open.putExtra("wage_id", 1);
        TextView other = (TextView) Robolectric.buildActivity(SalarysheetDetialAct.class, open).setup().get().findViewById(R.id.push_body);
        assertTrue(AppTestEnv.idleUntil(() -> other.getText().toString().equals(feed.getString(R.string.load_error_txt)), 15_000));
    }
}
