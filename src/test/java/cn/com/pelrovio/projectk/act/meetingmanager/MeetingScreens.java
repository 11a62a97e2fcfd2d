package cn.com.pelrovio.projectk.act.meetingmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.server.MeetingApi;
import cn.com.pelrovio.projectk.server.OfficeServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the meetings tab and its lists, and meetings made straight in the server's state. */
final class MeetingScreens {

    /** Logs in and opens the meetings tab on the list of popup item (0 joined, 1 created, ... 6 network). */
    static Fragment tab(String account, String password, int item) throws Exception {
        AppTestEnv.login(account, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_recommend).performClick();
        AppTestEnv.idleUntil(() -> false, 50);
        if (item != 0) {
            main.findViewById(R.id.rippleview).performClick();
            ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            items.performItemClick(null, item, item);
            AppTestEnv.idleUntil(() -> false, 50);
        }
        Fragment meetings = main.getSupportFragmentManager().findFragmentByTag("2");
        return meetings.getChildFragmentManager().findFragmentByTag(String.valueOf(item));
    }

    static ListView list(Fragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.public_listview)).getRefreshableView();
    }

    static BaseAdapter rows(Fragment f) {
        return (BaseAdapter) ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter();
    }

    /** A row drawn as the list draws it. */
    static View row(Fragment f, int position) {
        return rows(f).getView(position, null, list(f));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int find(Fragment f, String title) {
        for (int i = 0; i < rows(f).getCount(); i++) {
            if (text(row(f, i), R.id.meeting_title).equals(title)) return i;
        }
        return -1;
    }

    /** Waits for the row titled title and returns its position. */
    static int await(Fragment f, String title) throws InterruptedException {
        assertTrue(title, AppTestEnv.idleUntil(() -> find(f, title) >= 0, 15_000));
        return find(f, title);
    }

    /**
     * A meeting of company 1 in the server's state: creator (also presenter), recorder noter and
     * the other invitees, each with an unanswered receipt; it starts startHours from now, for an hour.
     */
    static MeetingApi.Meeting meeting(int creator, int noter, String title, int joinWay, int startHours, int... invitees)
            throws Exception {
        OfficeServer s = AppTestEnv.server();
        MeetingApi.Data d = s.store.meeting;
        synchronized (s.store) {
            MeetingApi.Meeting m = new MeetingApi.Meeting();
            m.meeting_id = d.nextMeetingId++;
            m.company_id = 1;
            m.member_id = m.emcee_id = creator;
            m.noter_id = noter;
            m.type_id = 1;
            m.meeting_type = joinWay;
            m.title = title;
            m.content = title + "的议程";
            m.meeting_address = "第二会议室-5楼";
            m.meeting_code = joinWay == 3 ? "800-900-" + m.meeting_id : "";
            m.start_timetamp = System.currentTimeMillis() / 1000 + startHours * 3600L;
            m.end_timetamp = m.start_timetamp + 3600;
            for (int id : invitees) {
                m.members.add(id);
                MeetingApi.Receipt rc = new MeetingApi.Receipt();
                rc.receipt_id = d.nextReceiptId++;
                rc.member_id = id;
                m.receipts.add(rc);
            }
            d.meetings.add(m);
            return m;
        }
    }

    private MeetingScreens() {
    }
}
