/*
 * Drives the network-meeting flow under Robolectric: a fixture meeting is created before each
 * test, a meetings tab is opened as a given account, the meeting's row is awaited and clicked, and
 * the Intent that starts NetworkMeetingActivity is checked and then used to build that activity.
 * Login inside the activity is asynchronous, so tests wait on mIsLoginSuccess through
 * AppTestEnv.idleUntil before they check the participant list or the voice controls. The checks
 * also read the RtmpClient singleton and the static NetworkMeetingActivity.MEETING_AUDIO_SWITCH,
 * so they depend on the steps taken earlier in the same test.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.await;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.meeting;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.row;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.tab;
import static cn.com.pelrovio.projectk.act.meetingmanager.MeetingScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.server.MeetingApi;

import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Network (voice) meetings. 104 赵强 organises, 105 陈静 presents, 102 李娜 takes part. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMeetingTest {
    /**
     * Fixture meeting, rebuilt before every test; the tests look for its title in lists and
     * compare its id and code with what the screens produce.
     */
    private MeetingApi.Meeting meeting;

    @Before
    public void networkMeeting() throws Exception {
        // The nanoTime suffix, reduced below 100000, varies the title between runs, so await
        // matches the row of this meeting rather than one with the same base title.
        meeting = meeting(104, 102, "网络周会" + System.nanoTime() % 100000, 3, 1, 102, 105);
        meeting.emcee_id = 105;
    }

    /**
     * Takes the next started activity of the fragment's host and fails unless it targets
     * NetworkMeetingActivity; each call consumes one Intent, so every click that opens a meeting
     * needs its own call.
     */
    private static Intent opened(Fragment f) {
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(NetworkMeetingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Reads the id from the MeetingListItemBean2 serialized under the "meeting" extra of the
     * popped Intent.
     */
    private int openedId(Fragment f) {
        return ((MeetingListItemBean2) opened(f).getSerializableExtra("meeting")).getMeeting_id();
    }

    @Test
    public void networkListJoinsByRowButtonOrCodeAndTheJoinedListOpensTheSameMeeting() throws Exception {
        Fragment network = tab("lina", "654321", 6);
        row(network, await(network, meeting.title)).findViewById(R.id.nojoin).performClick();
        assertEquals(meeting.meeting_id, openedId(network));

        EditText code = (EditText) network.getView().findViewById(R.id.j_n_e_m_edittext);
        // The code is entered with its dashes removed, so the search has to match the stored code
        // without them.
        code.setText(meeting.meeting_code.replace("-", ""));
        network.getView().findViewById(R.id.j_n_e_m_btn).performClick();
        assertEquals(meeting.meeting_id, openedId(network));
        // A code that matches no meeting must produce the not-found toast instead of opening
        // anything.
        code.setText("000-000");
        network.getView().findViewById(R.id.j_n_e_m_btn).performClick();
        assertEquals("没有找到该会议号的会议", ShadowToast.getTextOfLatestToast());

        // Same account, tab 0: the meeting opened above must show here with its join button
        // visible, and that button must open the same meeting id.
        Fragment joined = tab("lina", "654321", 0);
        View row = row(joined, await(joined, meeting.title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.join_netWorkMeet).getVisibility());
        row.findViewById(R.id.join_netWorkMeet).performClick();
        assertEquals(meeting.meeting_id, openedId(joined));
    }

    /**
     * Opens the fixture meeting as the given account from tab 6 and runs the captured Intent
     * through setup(), so the activity has gone through create, start and resume before it is
     * returned.
     */
    private NetworkMeetingActivity enter(String account, String password) throws Exception {
        Fragment network = tab(account, password, 6);
        row(network, await(network, meeting.title)).findViewById(R.id.nojoin).performClick();
        return Robolectric.buildActivity(NetworkMeetingActivity.class, opened(network)).setup().get();
    }

    private static String names(NetworkMeetingActivity act) {
        ListView users = (ListView) act.findViewById(R.id.meeting_user_list);
        StringBuilder out = new StringBuilder();
        // Renders each adapter row fresh (convertView null) and appends the username text plus
        // '|', so three users give three names with a trailing separator.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            out.append(text(users.getAdapter().getView(i, null, users), R.id.txt_username)).append('|');
        }
        return out.toString();
    }

    @Test
    public void joiningLogsInAndListsTheParticipants() throws Exception {
        NetworkMeetingActivity act = enter("lina", "654321");
        // Waits up to 15 s for the asynchronous login before reading the meeting info that
        // RtmpClient now holds.
        assertTrue(AppTestEnv.idleUntil(() -> act.mIsLoginSuccess, 15_000));
        assertEquals(String.valueOf(meeting.meeting_id), RtmpClient.getInstance().getMeetingInfo().mId);
        assertEquals("赵强 (组织者)|陈静 (主讲人)|李娜|", names(act));
        // Round-trips the MeetingInfo inside an Intent through a Parcel; setDataPosition(0)
        // rewinds the parcel for reading, and setting the extras class loader lets the Parcelable
        // be rebuilt so that mId can be compared.
        Parcel parcel = Parcel.obtain(); // as in an Intent extra or a saved state
        new Intent().putExtra("info", RtmpClient.getInstance().getMeetingInfo()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        back.setExtrasClassLoader(MeetingInfo.class.getClassLoader());
        assertEquals(String.valueOf(meeting.meeting_id), ((MeetingInfo) back.getParcelableExtra("info")).mId);
    }

    @Test
    public void voiceControlsActOnlyAfterLogin() throws Exception {
        // This account is not among the meeting's members; the bean parsed from JSON carries only
        // the meeting id and a title.
        AppTestEnv.login("zhangwei", "123456");
        MeetingListItemBean2 notMine = MeetingListItemBean2.json2List(
                "[{\"meeting_id\":" + meeting.meeting_id + ",\"title\":\"x\"}]").get(0);
        NetworkMeetingActivity outsider = Robolectric.buildActivity(NetworkMeetingActivity.class,
                new Intent().putExtra("meeting", notMine)).setup().get();
        // The activity has to report the missing permission as a toast; the wait polls for it for
        // up to 15 s.
        assertTrue(AppTestEnv.idleUntil(() -> "没有操作权限".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        outsider.findViewById(R.id.rl_my_voice_switch_wrapper).performClick();
        outsider.findViewById(R.id.rl_meeting_audio_switch_wrapper).performClick();
        // Clicks on both switches without a login must change nothing: the login flag, the
        // own-voice flag and the static meeting audio switch all stay false.
        assertFalse(outsider.mIsLoginSuccess || outsider.MY_VOICE_SWITCH || NetworkMeetingActivity.MEETING_AUDIO_SWITCH);

        NetworkMeetingActivity act = enter("lina", "654321");
        View mic = act.findViewById(R.id.rl_my_voice_switch_wrapper);
        assertTrue(AppTestEnv.idleUntil(() -> act.mIsLoginSuccess, 15_000));
        RtmpClient rtmp = RtmpClient.getInstance();
        mic.performClick();
        // Index 2 is this account's entry, the third in the order checked by the participant-list
        // test; switching the mic on must set the voice flag, start publishing through RtmpClient
        // and mark that user as speaking.
        assertTrue(act.MY_VOICE_SWITCH && rtmp.isPublish && act.mUsers.get(2).mUserAudioing);
        assertEquals(R.drawable.network_voice_click, shadowOf(act.mImgRightBtn.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertFalse(act.MY_VOICE_SWITCH || act.mUsers.get(2).mUserAudioing);
        assertEquals(R.drawable.notice_off, shadowOf(act.mImgRightBtn.getDrawable()).getCreatedFromResId());

        // The meeting audio switch is static, so the assertion reads it through the class rather
        // than the instance.
        act.findViewById(R.id.rl_meeting_audio_switch_wrapper).performClick();
        assertTrue(NetworkMeetingActivity.MEETING_AUDIO_SWITCH);
        // The default-audio wrapper inverts the stored preference, so the test compares with the
        // value read just before the click rather than with a fixed one.
        boolean audio = AppConfig.getMeetingVoiceStatus(act);
        act.findViewById(R.id.rl_default_meeting_audio_switch_wrapper).performClick();
        assertEquals(!audio, AppConfig.getMeetingVoiceStatus(act));
    }

    @Test
    public void theOrganiserMutesAParticipant() throws Exception {
        NetworkMeetingActivity act = enter("zhaoqiang", "111111");
        assertTrue(AppTestEnv.idleUntil(() -> act.mIsLoginSuccess, 15_000));
        MeetingInfo speaker = act.mUsers.get(1);
        // Marks the second user as speaking on the same MeetingInfo object the adapter renders, so
        // the voice icon click has a state to turn off.
        speaker.mUserAudioing = true;
        ListView users = (ListView) act.findViewById(R.id.meeting_user_list);
        users.getAdapter().getView(1, null, users).findViewById(R.id.img_ic_voice).performClick();
        assertFalse(speaker.mUserAudioing);
    }
}
