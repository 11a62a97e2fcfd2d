/*
 * Robolectric tests that log a user in against the test server from AppTestEnv, build
 * MainActivity, catch the push service it starts and check what each push leads to: announcement,
 * salary and private-message notifications with their target screens, clearing of counts and
 * notifications when a screen opens, the push switch and stop broadcasts, and dropping of
 * malformed private-message payloads. connect must run before any test that reads notifications,
 * and tearDown destroys whichever service controller the test left in the service field.
 */
package cn.com.pelrovio.projectk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.notice.NoticeAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.PushServer;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.selnetor.meeting.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The push service against the replacement's push side. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The test server; its store is read by PushServer.online and locked while a notice is
     * injected straight into it.
     */
    private OfficeServer server;
    private Application app;
    /**
     * Set by connect or by the malformed-payload test; it stays null if a test fails before that.
     */
    private ServiceController<PushServiceRemote2> service;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /** Logs in, opens the main screen and runs the push service it starts, until it is connected. */
    private void connect(String account, String password, int memberId) throws Exception {
        AppTestEnv.login(account, password);
        Robolectric.buildActivity(MainActivity.class).setup();
        // peekNextStartedService leaves the start intent queued, so the next line can still take
        // it; the wait is up to 15 seconds.
        assertTrue(AppTestEnv.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 15_000));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushServiceRemote2.class.getName(), start.getComponent().getClassName());
        // Runs the service from the exact intent MainActivity sent, with flags 0 and start id 1.
        service = Robolectric.buildService(PushServiceRemote2.class, start).create().startCommand(0, 1);
        // the server counts the client before the client's own connect callback keeps it, which
        // the push switch needs to disconnect it
        assertTrue(AppTestEnv.idleUntil(() -> PushServer.online(server.store, memberId)
                && ReflectionHelpers.getField(service.get(), "mClient") != null, 15_000));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** What the notification opens: [MainActivity, target] for the push service's. */
    private static Intent[] opens(Notification n) {
        // The content intent holds several activity intents; index 0 is MainActivity and index 1
        // is the screen the push points to.
        return shadowOf(n.contentIntent).getSavedIntents();
    }

    /**
     * Builds the last row through the adapter and casts it to TextView; an empty list gives "", so
     * the endsWith waits keep polling until a row arrives.
     */
    private static String last(ListView rows) {
        int n = rows.getCount();
        return n == 0 ? "" : ((TextView) rows.getAdapter().getView(n - 1, null, rows)).getText().toString();
    }

    private String token(String account, String password) throws Exception {
        // Posts the login form and reads data.token from the JSON reply; this token authorises the
        // sender in the posts that follow.
        return new JSONObject(AppTestEnv.post("api/user/login", "email=" + account + "&password=" + password)).getJSONObject("data").getString("token");
    }

    @Test
    public void announcementAndSalaryPushesNotifyAndOpenTheirScreens() throws Exception {
        // Member 104 receives; the two announcements come from another account, so each should
        // reach 104 as its own notification.
        connect("zhaoqiang", "111111", 104);
        String zhangwei = token("zhangwei", "123456");
        AppTestEnv.post("api/announce/annouce_add", "token=" + zhangwei + "&title=" + "推送公告一" + "&content=" + "周五下午开会");
        AppTestEnv.post("api/announce/annouce_add", "token=" + zhangwei + "&title=" + "推送公告二" + "&content=" + "周六加班");
        assertTrue(AppTestEnv.idleUntil(() -> notifications().size() == 2, 15_000));
        // The salary notice is added to the store directly instead of over HTTP, holding the
        // store's monitor while it is added; the pair 9, 20 is the key that getCount reads at 132.
        synchronized (server.store) {
            server.store.notify(104, 9, 20, Map.of("member_name", "李娜", "wage_id", 1, "content", "2026年11月工资单"));
        }
        assertTrue(AppTestEnv.idleUntil(() -> notifications().size() == 3, 15_000));

        Set<String> announced = new HashSet<>();
        // Notifications that open NoticeDetialAct count as announcements; every other notification
        // has to be the salary one, so a third kind fails the asserts.
        for (Notification n : notifications().getAllNotifications()) {
            Intent[] opens = opens(n);
            assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
            if (opens[1].getComponent().getClassName().equals(NoticeDetialAct.class.getName())) {
                assertEquals("张伟" + app.getString(R.string.send_announcement), text(n));
                announced.add(((Noticeslist_bean) opens[1].getSerializableExtra("NoticeBean")).getTitle());
            } else {
                assertEquals("李娜" + app.getString(R.string.send_to_you) + "2026年11月工资单", text(n));
                assertEquals(SalarysheetDetialAct.class.getName(), opens[1].getComponent().getClassName());
                assertEquals(1, opens[1].getIntExtra("wage_id", 0));
            }
        }
        // Collecting titles into a set shows that both announcements were pushed, as opposed to
        // one pushed twice.
        assertEquals(Set.of("推送公告一", "推送公告二"), announced);

        NotificationUtil counts = NotificationUtil.getInstance(app);
        assertTrue(counts.getCount(NotificationUtil.APP_NOTICE, 15) > 0);
        assertTrue(counts.getCount(9, 20) > 0);
        // Opening the announcement list has to reset the APP_NOTICE count and cancel both
        // announcement notifications, so only the salary notification is left.
        Robolectric.buildActivity(NoticeAct.class).setup();
        assertEquals(0, counts.getCount(NotificationUtil.APP_NOTICE, 15));
        assertEquals(1, notifications().size());
        assertEquals(SalarysheetDetialAct.class.getName(), opens(notifications().getAllNotifications().get(0))[1].getComponent().getClassName());
    }

    @Test
    public void privateMessagePushNotifiesUnlessTheConversationIsOpen() throws Exception {
        // The receiver is member 105; the sender, lina, is member 102, the Member_id the chat at
        // 149 opens.
        connect("chenjing", "222222", 105);
        String lina = token("lina", "654321");
        AppTestEnv.post("api/user/pm_send", "token=" + lina + "&member_id=" + "105" + "&content=" + "在吗？");
        assertTrue(AppTestEnv.idleUntil(() -> notifications().size() == 1, 15_000));
        Notification pm = notifications().getAllNotifications().get(0);
        assertEquals("李娜" + app.getString(R.string.main_contenttext_new_msg), text(pm));
        // A private-message notification carries one saved intent, to the message list, unlike the
        // two-intent announcement and salary ones.
        assertEquals(PersonMessageList.class.getName(), shadowOf(pm.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent chat = new Intent(app, PersonMessageAct.class).putExtra("Member_id", "102").putExtra("menber_name", "李娜");
        ActivityController<PersonMessageAct> open = Robolectric.buildActivity(PersonMessageAct.class, chat).setup();
        try {
            ListView rows = (ListView) open.get().findViewById(R.id.push_listview);
            // The first message already shows in the open conversation before the second is sent.
            assertTrue(AppTestEnv.idleUntil(() -> last(rows).endsWith("在吗？"), 15_000));
            AppTestEnv.post("api/user/pm_send", "token=" + lina + "&member_id=" + "105" + "&content=" + "下午三点见");
            assertTrue(AppTestEnv.idleUntil(() -> last(rows).endsWith("下午三点见"), 15_000));
            // Still one notification: a message that arrives while its conversation is open only
            // updates the list.
            assertEquals(1, notifications().size());
        } finally {
            // Destroying in finally tears down the activity even when an assert fails.
            open.destroy();
        }
    }

    @Test
    public void pushSwitchDisconnectsAndReconnectsAndLogoutStopsTheService() throws Exception {
        connect("lina", "654321", 102);
        UserPreferenceUtil.getInstance().writePushSetting(app, false);
        // The broadcast makes the running service apply the stored switch; with it off, the server
        // must stop counting 102 as online.
        app.sendBroadcast(new Intent("com.selnetor.projectk.connect"));
        assertTrue(AppTestEnv.idleUntil(() -> !PushServer.online(server.store, 102), 15_000));

        UserPreferenceUtil.getInstance().writePushSetting(app, true);
        app.sendBroadcast(new Intent("com.selnetor.projectk.connect"));
        assertTrue(AppTestEnv.idleUntil(() -> PushServer.online(server.store, 102), 15_000));
        // A message sent after reconnecting has to produce a notification, which shows that pushes
        // reach the new connection.
        AppTestEnv.post("api/user/pm_send", "token=" + token("zhaoqiang", "111111") + "&member_id=" + "102" + "&content=" + "重连了吗？");
        assertTrue(AppTestEnv.idleUntil(() -> notifications().size() == 1, 15_000));

        app.sendBroadcast(new Intent("android.intent.action.stopself"));
        // The condition never holds, so this only lets the looper run for 200 ms before the check;
        // its result is ignored.
        AppTestEnv.idleUntil(() -> false, 200);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void privateMessagePushThatDoesNotParseIsDropped() throws Exception {
        // A JSON array whose only element is a plain string, not a message object, is passed to
        // the callbacks of both service classes.
        JSONArray text = new JSONArray().put("在吗？"); // not a message object
        Robolectric.buildService(PushServiceRemote.class).create().get().new PmPushCallBack().onEvent(text, null);
        // Kept in the service field so tearDown destroys it; no connect happens in this test, so
        // onEvent is called by hand.
        service = Robolectric.buildService(PushServiceRemote2.class).create();
        service.get().new PmPushCallBack().onEvent(text, null);
        // No broadcast at all means neither callback forwarded anything for the payload it could
        // not parse.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
