/*
 * Tests the home tab and the screens reached from it, against the in-process OfficeServer, logged
 * in as member 105. Messages are put straight into server.store through message() while holding
 * the store's lock, and MainActivity's list is then read through its adapter. In that adapter,
 * position 0 is the shortcut header and the last position is the loading footer, so data rows run
 * from 1 to rows(list). Other tests cover the profile's avatar and background uploads, the
 * contacts list, the member picker, and the server's answers for expired sessions, other members'
 * messages, a failing endpoint and the seeded JSON. The server is reached both through the app and
 * by direct HTTP requests.
 */
package cn.com.pelrovio.projectk.act.main;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct2;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.meetingroom2.MeetingRoomActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.notice.NoticeAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.act.person.UerIconAct;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;
import com.yalantis.taurus.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The home tab: the message feed, its shortcuts, the own profile, contacts and the member picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** 陈静: the feed and profile tests change only her rows and pictures. */
    private static final int ME = 105;
    /**
     * Set before each test from AppTestEnv.server(); tests read and change its store directly.
     */
    private OfficeServer server;

    @Before
    public void logIn() throws Exception {
        server = AppTestEnv.server();
        AppTestEnv.login("chenjing", "222222");
        // As in FunctionsTest, this drains the activities the login started, so later reads see
        // only launches made by the test.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        while (shadowOf(any).getNextStartedActivity() != null) continue; // the login's own
    }

    /**
     * Adds a message for ME while holding the store's monitor, as every direct store change in
     * this class does.
     */
    private Store.Message message(int app, int type, Map<String, Object> content) {
        synchronized (server.store) {
            return server.store.notify(ME, app, type, content);
        }
    }

    /**
     * The title and announce_id come from n, and the day part of add_date is 10+n, so notice 12
     * carries day 22, which shows up in the row text.
     */
    private static Map<String, Object> notice(int n) {
        return Map.of("title", "通知" + n, "send_member_name", "王芳", "announce_id", n, "add_date", "2026-12-" + (10 + n));
    }

    /**
     * Builds a new MainActivity on each call and waits until at least one data row has loaded. The
     * list's context is that activity, which tap() relies on.
     */
    private ListView feed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> rows(list) > 0, 15_000));
        return list;
    }

    /** Data rows (without the shortcut header and the loading footer). */
    private static int rows(ListView list) {
        // The adapter also counts the header and the footer, so 12 adapter items mean 10 data
        // rows. A null adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    private static View row(ListView list, int position) {
        // The row view is built fresh from the adapter, so this also works for rows that are
        // scrolled out of view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.home_item_txt_content)).getText().toString();
    }

    private static Intent tap(ListView list, int position) {
        // Clicks with no view, then reads the launch from the list's own activity; the result is
        // null if the row started nothing.
        list.performItemClick(null, position, 0);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void feedShowsAPageOfTenMoreOnScrollingAndNewOnesOnPulling() throws Exception {
        // Twelve notices are added. The first page shows ten, newest first, so row 1 is notice 12.
        for (int n = 1; n <= 12; n++) message(0, 15, notice(n));
        ListView list = feed();
        assertEquals(10, rows(list));
        assertEquals("王芳于2026-12-22发布了公告：通知12", text(list, 1));
        // Unread rows show the red dot.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.circle_red).getVisibility());

        // Reports the last item as visible (first 0, visible and total both equal to the count),
        // which loads the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
        assertTrue(AppTestEnv.idleUntil(() -> rows(list) >= 12, 15_000));
        // Once all 12 rows are in, the last one, row 12, is the oldest: notice 1.
        assertEquals("王芳于2026-12-11发布了公告：通知1", text(list, 12));

        // Added after the list loaded, so it can only appear through pull to refresh.
        message(0, 15, notice(13));
        PullToRefreshView pull = ((Activity) list.getContext()).findViewById(R.id.pull_to_refresh);
        // The three events drag from y=10 down to y=600 within 100 ms, a 590 px pull, and then
        // release.
        long t = SystemClock.uptimeMillis();
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        assertTrue(AppTestEnv.idleUntil(() -> text(list, 1).endsWith("通知13"), 15_000));
        // The refresh reloads a single page, so the list holds 10 rows again with notice 13 at the
        // top.
        assertEquals(10, rows(list));
    }

    @Test
    public void aMessageMissingAFieldEndsThePageAfterTheRowsBeforeIt() throws Exception {
        // The first message's content is cleared in the store before the app loads, so the server
        // hands it out with no content.
        Store.Message unread = message(0, 15, notice(1));
        String content = unread.content;
        unread.content = null; // sent without its content
        message(0, 15, notice(2));
        ListView list = feed();
        // The condition is never true, so this idles for the full 600 ms.
        AppTestEnv.idleUntil(() -> false, 600); // the footer settles
        // Restored before the asserts, so a failing assert cannot leave the message without its
        // content.
        unread.content = content;
        // Only the row newer than the broken message is shown (notice 2), and the page ends there.
        assertEquals(1, rows(list));
        assertTrue(list.findViewById(R.id.core_footer_text).isShown()); // the end of the feed
    }

    @Test
    public void tappingARowMarksItReadAndOpensTheScreenOfItsType() throws Exception {
        // Four messages of different app and type pairs. The feed lists them newest first: mail in
        // row 1, legwork in row 2, meeting in row 3 and notice in row 4.
        Store.Message notice = message(0, 15, notice(7));
        Store.Message meeting = message(14, 83, Map.of("member_name", "王芳", "title", "周例会", "meeting_id", 3));
        Store.Message legwork = message(18, 46, Map.of("member_name", "王芳", "add_date", "2026-12-14"));
        Store.Message mail = message(6, 9, Map.of("member_name", "李娜", "micromail_inbox_id", 4));
        ListView list = feed();

        assertEquals("李娜给你发了一封微邮", text(list, 1));
        Intent e = tap(list, 1);
        assertEquals(Act_EmailDetial.class.getName(), e.getComponent().getClassName());
        // The mail id reaches the detail screen as the string "4", while meeting_id below stays an
        // int.
        assertEquals("4", e.getStringExtra("emailID"));
        Intent l = tap(list, 2);
        assertEquals(LegWorkActivity.class.getName(), l.getComponent().getClassName());
        assertEquals(46, l.getIntExtra("action", 0));
        Intent m = tap(list, 3);
        assertEquals(MeetingDetialAct.class.getName(), m.getComponent().getClassName());
        assertEquals(3, m.getIntExtra("meeting_id", 0));
        Intent n = tap(list, 4);
        assertEquals(NoticeDetialAct.class.getName(), n.getComponent().getClassName());
        // The notice travels as a serialized Noticeslist_bean whose announce_id is the string "7".
        assertEquals("7", ((Noticeslist_bean) n.getSerializableExtra("NoticeBean")).getAnnounce_id());

        assertEquals(View.GONE, row(list, 1).findViewById(R.id.circle_red).getVisibility());
        // An unread message has status 0 and a read one has 1, so a sum of 4 means the server
        // marked all four. The wait is needed because the marking is not done on the click itself.
        assertTrue(AppTestEnv.idleUntil(() -> notice.status + meeting.status + legwork.status + mail.status == 4, 15_000));
        // Position rows(list)+1 is the footer.
        list.performItemClick(null, rows(list) + 1, 0); // the footer row opens nothing
        assertEquals(null, shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    /** Each seeded message names an item its member can open; the seed's pictures are served. */
    @Test
    public void seededMessagesLeadToItemsTheirMembersHold() throws Exception {
        // Maps each member id to "account=password"; splitting on "=" gives the two login fields.
        Map<Integer, String> accounts = Map.of(101, "zhangwei=123456", 102, "lina=654321", 104, "zhaoqiang=111111",
                105, "chenjing=222222");
        // Each entry gives the content key, the endpoint, and the text placed before "=" and the
        // key's value. The task entry also carries fixed parameters in that text.
        String[][] opens = {{"announce_id", "api/announce/annouce_detail", "announce_id"}, {"meeting_id", "api/meeting/meeting_detial", "meeting_id"},
                {"micromail_inbox_id", "api/weiyou/weiyou_detial", "tab=0&micromail_id"}, {"wage_id", "api/wage/wage_detail", "wage_id"},
                {"task_id", "api/task/taskindex", "type=1&offset=0&group_id=&task_id"}};
        // Reads the seed file from the test classpath and takes its "messages" array.
        org.json.JSONArray seeded = new org.json.JSONObject(new String(getClass().getResourceAsStream("/seed/home.json").readAllBytes(), "UTF-8")).getJSONArray("messages");
        for (int i = 0; i < seeded.length(); i++) {
            org.json.JSONObject m = seeded.getJSONObject(i), content = m.getJSONObject("content");
            String[] account = accounts.get(m.getInt("member_id")).split("=");
            // Logs in as the message's own member, so each item is opened with its recipient's
            // token.
            String token = new org.json.JSONObject(AppTestEnv.post("api/user/login", "email=" + account[0] + "&password=" + account[1])).getJSONObject("data").getString("token");
            for (String[] open : opens) {
                if (!content.has(open[0])) continue;
                String answer = AppTestEnv.post(open[1], "token=" + token + "&" + open[2] + "=" + content.get(open[0]));
                // An item counts as opened when the answer has code 0. For tasks, the answer must
                // also name the same task_id.
                assertTrue(answer, answer.contains("\"code\":0") && (!open[0].equals("task_id") || answer.contains("\"task_id\":" + content.get(open[0]))));
            }
            // For messages of type 26, the title must appear in that member's calendar list for
            // the month queried.
            if (m.getInt("type_id") == 26) {
                String month = AppTestEnv.post("api/calendar/calendar_v3_list", "token=" + token + "&date_time=2026-12&offset=0&per_page=100");
                assertTrue(month, month.contains("\"title\":\"" + content.getString("title") + "\""));
            }
        }
        // A seeded room picture must be served over HTTP and decode into a bitmap.
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "uploads/room/301-1.jpg").openConnection();
        assertNotNull(android.graphics.BitmapFactory.decodeStream(picture.getInputStream()));
    }

    @Test
    public void anExpiredLoginIsToldAndTheShortcutsStay() throws Exception {
        synchronized (server.store) {
            // Removing every session of ME makes the app's stored token invalid on its next
            // request.
            server.store.sessions.values().removeIf(s -> s.member.member_id == ME);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertTrue(AppTestEnv.idleUntil(() -> "登录已失效，请重新登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15_000));
        AppTestEnv.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // After the expired-login toast, the list stays visible and holds one no-data row between
        // the header and the footer.
        assertEquals(1, list.getAdapter().getCount() - 2); // the no-data row
    }

    @Test
    public void headerShortcutsOpenTheirScreens() throws Exception {
        ListView list = feed();
        // Position 0 is the header. Each of the five buttons must start its paired screen, matched
        // by index in ids and screens.
        View header = row(list, 0);
        int[] ids = {R.id.header_contact, R.id.header_document, R.id.header_letter, R.id.header_meeting_room, R.id.header_notice};
        Class<?>[] screens = {ContactsAct.class, DcumentAct2.class, PersonMessageList.class, MeetingRoomActivity.class, NoticeAct.class};
        ShadowActivity main = shadowOf((Activity) list.getContext());
        for (int i = 0; i < ids.length; i++) {
            header.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), main.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        // External storage is reported as mounted before the screen is built, and the pick and
        // crop steps then run with that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfoAct2 me = Robolectric.buildActivity(PersonInfoAct2.class,
                new Intent().putExtra("isME", true)).setup().get();
        assertEquals("陈静", ((TextView) me.findViewById(R.id.txt_member_name)).getText().toString());
        me.findViewById(R.id.person_info_unincon).performClick();
        // The avatar tap opens a chooser dialog, and item 0 leads to the gallery pick checked
        // below.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returning a picked image URI makes the screen ask for a crop, with outputX set to 100.
        shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The cropped 100×100 bitmap comes back as the extra "data", and the screen then uploads
        // it.
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        Store.Member member = server.store.member(ME);
        // The server stores the avatar under upload/avatar with a name that starts with the member
        // id, and the stored file must not be empty.
        assertTrue(AppTestEnv.idleUntil(() -> member.avatar.startsWith("upload/avatar/105_"), 15_000));
        assertTrue(server.files.get(member.avatar).length > 0);
        ImageView shown = (ImageView) me.findViewById(R.id.person_info_unincon);
        assertEquals(100, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // the crop, not the 64 px default
    }

    @Test
    public void presetBackgroundIsPickedAndUploaded() throws Exception {
        PersonInfoAct2 me = Robolectric.buildActivity(PersonInfoAct2.class,
                new Intent().putExtra("isME", true)).setup().get();
        me.findViewById(R.id.title_imagebag).performClick();
        // The background tap opens a dialog, and item 2 opens UerIconAct for a result with BgType
        // 1.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult open = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(UerIconAct.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.intent.getIntExtra("BgType", 0));

        UerIconAct icons = Robolectric.buildActivity(UerIconAct.class, open.intent).setup().get();
        android.widget.GridView grid = (android.widget.GridView) icons.findViewById(R.id.push_grid);
        // picked once shown, as a user does: AQuery drops a load whose activity has finished, and
        // later loads of that URL wait on it
        assertTrue(AppTestEnv.idleUntil(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null, 15_000));
        // Position 1 is the second preset. UerIconAct then sets RESULT_OK, and that result is
        // handed back below with no data Intent.
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        shadowOf(me).receiveResult(open.intent, Activity.RESULT_OK, null);

        Store.Member member = server.store.member(ME);
        assertTrue(AppTestEnv.idleUntil(() -> member.background_images.endsWith("upload/icon/background_2.png"), 15_000));
        // The stored background ends in the second preset's file name and is an absolute URL on
        // the local test server.
        assertTrue(member.background_images.startsWith("http://127.0.0.1:"));
        // A new profile screen has to load the stored background from the server.
        PersonInfoAct2 again = Robolectric.buildActivity(PersonInfoAct2.class, new Intent().putExtra("isME", true)).setup().get();
        ImageView bg = (ImageView) again.findViewById(R.id.title_imagebag);
        assertTrue(AppTestEnv.idleUntil(() -> bg.getDrawable() instanceof BitmapDrawable // the 500 px preset, not the default
                && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 500, 15_000));
    }

    @Test
    public void contactsListTheCompanyAndOpenAMembersProfile() throws Exception {
        ContactsAct contacts = Robolectric.buildActivity(ContactsAct.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.core_list);
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter() != null, 15_000));
        // Stays -1 unless a row for the target member is found.
        int lina = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = list.getAdapter().getItem(i).toString();
            // Every row belongs to the company, and the row count must equal the store's members
            // whose company_ids include 1.
            assertTrue(name, !name.startsWith("刘洋")); // another company's
            if (name.startsWith("李娜")) lina = i;
        }
        int inCompany = 0;
        for (Store.Member m : AppTestEnv.server().store.members) if (m.company_ids.contains(1)) inCompany++;
        assertEquals(inCompany, list.getAdapter().getCount());
        list.performItemClick(null, lina, lina);
        Intent open = shadowOf(contacts).getNextStartedActivity();
        // Opening a row starts the profile with the member id as the string extra UserID.
        assertEquals("102", open.getStringExtra("UserID"));
        PersonInfoAct2 profile = Robolectric.buildActivity(PersonInfoAct2.class, open).setup().get();
        TextView name = (TextView) profile.findViewById(R.id.txt_member_name);
        // The profile loads over the network, so the name is waited for before the mobile and sex
        // fields are read.
        assertTrue(AppTestEnv.idleUntil(() -> "李娜".contentEquals(name.getText()), 15_000));
        assertEquals("13800000002", ((TextView) profile.findViewById(R.id.person_info_mobile_text)).getText().toString());
        assertEquals(profile.getString(R.string.person_woman), ((TextView) profile.findViewById(R.id.person_info_sex_text)).getText().toString());
    }

    @Test
    public void othersMessagesAndOtherCompaniesProfilesAreRefused() throws Exception {
        Store.Message lina;
        synchronized (server.store) {
            // A notice for member 102, who is not the logged-in member.
            lina = server.store.notify(102, 0, 15, notice(3));
        }
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        String token = cn.com.pelrovio.projectk.act.init.Login_util.getInstance().getToken(any);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                + "api/message/message_delete?token=" + token + "&message_id=" + lina.message_id).openConnection();
        // Deleting another member's message with ME's token must be answered with code 10006, and
        // the message must stay unread.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":10006"));
        assertEquals(0, lina.status);

        // Asking for the profile of id 106 must end with the toast toas_person_incon_bg_false.
        PersonInfoAct2 other = Robolectric.buildActivity(PersonInfoAct2.class, new Intent().putExtra("UserID", "106")).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> other.getString(R.string.toas_person_incon_bg_false)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15_000));
    }

    @Test
    public void aProfileTheServerFailsToSendIsAskedForOnce() throws Exception {
        // The endpoints map is private, so it is read by reflection and changed in place. The real
        // handler is put back in finally, so later tests get normal answers.
        Map<String, OfficeServer.Endpoint> endpoints = org.robolectric.util.ReflectionHelpers.getField(server, "endpoints");
        OfficeServer.Endpoint real = endpoints.get("/api/user/get_userinfo");
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        endpoints.put("/api/user/get_userinfo", r -> { // answers with no body
            // Counts every request, so the test can check that the app asks exactly once and does
            // not retry.
            asked.incrementAndGet();
            throw new IllegalStateException("down");
        });
        try {
            PersonInfoAct2 other = Robolectric.buildActivity(PersonInfoAct2.class, new Intent().putExtra("UserID", "102")).setup().get();
            assertTrue(AppTestEnv.idleUntil(() -> other.getString(R.string.toast_public_connecterror)
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5_000));
            // After the connection-error toast, exactly one request must have reached the
            // endpoint.
            assertEquals(1, asked.get());
        } finally {
            endpoints.put("/api/user/get_userinfo", real);
        }
    }

    @Test
    public void memberPickerReturnsTheChosenMembersAndKeepsTheList() throws Exception {
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        Cakecontrol.clearMembersData(any);
        // The cached member list and the stored email addresses are cleared, so the picker starts
        // fresh and the cache check below sees only this run.
        Preference.clearEmailAddress(any);
        ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class,
                new Intent().putExtra("isMultiChoice", true).putExtra("chose_external", true)).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.doc_member_list);
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter() != null, 15_000));
        ListAdapter labels = list.getAdapter();
        Set<String> all = new HashSet<>();
        for (int i = 0; i < labels.getCount(); i++) {
            if (labels.getItem(i) == null) continue; // the footer row
            String label = labels.getItem(i).toString();
            all.add(label);
            // One click on each row selects the two target members.
            if (label.equals("李娜") || label.equals("赵强")) list.performItemClick(null, i, i);
        }
        // Outside members and groups carry a suffix in brackets, taken from string resources.
        assertTrue(all.toString(), all.contains("刘洋(" + picker.getString(R.string.doc_member_outside) + ")"));
        assertTrue(all.toString(), all.contains("项目组(" + picker.getString(R.string.group) + ")"));
        // The title's right button ends the picker and returns the selection.
        picker.findViewById(R.id.title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        HashSet<SortModel> chosen = (HashSet<SortModel>) shadowOf(picker).getResultIntent().getSerializableExtra("selectMembers");
        Set<String> ids = new HashSet<>();
        // Joins id and name, so both must match for each chosen member.
        for (SortModel m : chosen) ids.add(m.getMember_id() + m.getMember_name());
        assertEquals(Set.of("102李娜", "104赵强"), ids);
        // The picker leaves its member list cached, and clearMembersData then removes it, so it
        // reads back as null.
        assertNotNull(Cakecontrol.getMembersData(any));
        Cakecontrol.clearMembersData(any);
        assertEquals(null, Cakecontrol.getMembersData(any));
    }

}
