/*
 * Robolectric tests that drive the settings tab of MainActivity against the in-process
 * OfficeServer from AppTestEnv, with a fresh login before each test. Each test opens the tab
 * through openSettings, taps entries through tap, and then checks the result in the views, in the
 * broadcasts and activities the app sent or started, in stored preferences, or in the server's
 * store. The version test temporarily raises the server's version_code and lowers it again in a
 * finally block.
 */
package cn.com.pelrovio.projectk.act.main;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.init.LoginActivity;
import cn.com.pelrovio.projectk.act.init.StartActivity;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.andexert.library.RippleView;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The settings tab, About, logout and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Handle to the running server; tests read and change its store directly.
     */
    private OfficeServer server;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = AppTestEnv.server();
        AppTestEnv.login("zhangwei", "123456");
    }

    private void openSettings() throws Exception {
        // A new MainActivity is built on every call, so calling this twice also runs the
        // activity's start-up work twice.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_more).performClick();
        // The tab's views may not exist right after the click, so this polls for up to 5 000 ms.
        // The result is ignored; a miss shows up at the next findViewById use.
        AppTestEnv.idleUntil(() -> main.findViewById(R.id.txt_cache_size) != null, 5_000);
    }

    private void tap(int id) {
        // The id must name a RippleView, otherwise the cast throws.
        AppTestEnv.tapRipple((RippleView) main.findViewById(id));
    }

    @Test
    public void clearsTheCacheAndShowsItsSize() throws Exception {
        // A 4096-byte file in the app cache dir gives the cache a non-zero size before clearing.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        openSettings();
        TextView size = (TextView) main.findViewById(R.id.txt_cache_size);
        String before = size.getText().toString();
        tap(R.id.clean_cache);
        assertFalse(cached.exists());
        assertNotEquals(before, size.getText().toString());
        // After clearing, the size label must begin with "0", whatever unit text follows.
        assertTrue(size.getText().toString().startsWith("0"));
    }

    @Test
    public void pushSwitchIsSavedAndBroadcast() throws Exception {
        openSettings();
        // The first click must switch push off, so the test relies on push being on after login;
        // the second click below turns it back on.
        main.findViewById(R.id.switch_wrapper).performClick();
        assertFalse(UserPreferenceUtil.getInstance().getPushSetting(main));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the connect action must be the last one
        // the toggle sends.
        assertEquals("com.selnetor.projectk.connect", sent.get(sent.size() - 1).getAction());
        main.findViewById(R.id.switch_wrapper).performClick();
        assertTrue(UserPreferenceUtil.getInstance().getPushSetting(main));
    }

    @Test
    public void scoreListShowsTheMembersPoints() throws Exception {
        openSettings();
        tap(R.id.score_top_wrapper);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonScoreList.class.getName(), next.getComponent().getClassName());
        PersonScoreList scores = Robolectric.buildActivity(PersonScoreList.class, next).setup().get();
        ListView list = find(scores.getWindow().getDecorView(), ListView.class, null);
        // The list fills asynchronously; this waits up to 15 000 ms for exactly three entries from
        // the server.
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15_000));
        assertTrue(list.getAdapter().getItem(0).toString().contains("发表微聊"));
    }

    @Test
    public void aboutEntriesStartCallMailAndBrowser() throws Exception {
        openSettings();
        tap(R.id.about_wrapper);
        Intent next = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // The fragment is looked up at android.R.id.content, so AboutActivity must host it as its
        // whole content.
        AboutFragment fragment = (AboutFragment) about.getFragmentManager().findFragmentById(android.R.id.content);
        // Each row holds a preference key, the expected intent action and the expected prefix of
        // the intent's data.
        String[][] expected = {{"phone", Intent.ACTION_CALL, "tel:"}, {"email", Intent.ACTION_SENDTO, "mailto:"},
                {"url", Intent.ACTION_VIEW, "http"}};
        for (String[] e : expected) {
            Preference p = fragment.findPreference(e[0]);
            // The listener is invoked directly instead of clicking the list row;
            // getNextStartedActivity consumes the intent, so each pass sees only its own.
            p.getOnPreferenceClickListener().onPreferenceClick(p);
            Intent started = shadowOf(about).getNextStartedActivity();
            assertEquals(e[1], started.getAction());
            assertTrue(started.getDataString().startsWith(e[2]));
        }
    }

    @Test
    public void logoutShowsTheLoginScreenAndTheNextStartToo() throws Exception {
        openSettings();
        // The stored TOKEN is cut at the first "~". For example, "abc~xyz" gives "abc". An empty
        // preference gives "", and the next assert fails.
        String token = UserPreferenceUtil.getInstance().getUserPreference(main).getString("TOKEN", "").split("~")[0];
        assertTrue(server.store.sessions.containsKey(token));
        tap(R.id.login_out);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.stopself", sent.get(sent.size() - 1).getAction());
        // The server drops the session asynchronously after logout, so this polls for up to 15 000
        // ms.
        assertTrue(AppTestEnv.idleUntil(() -> !server.store.sessions.containsKey(token), 15_000));
        // A new StartActivity must route to login as well, which shows that the logout is kept
        // across starts.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckOffersOnlyANewerRelease() throws Exception {
        openSettings(); // the start's silent check: same version, nothing shown
        // The condition is never true, so this only lets pending work run for 1 000 ms before the
        // dialog check.
        AppTestEnv.idleUntil(() -> false, 1_000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof M_Dialog);
        // An explicit check with argument 1 reports "already newest" as a toast, unlike the silent
        // start-up check.
        VersionCheack.getInstance().cheackVersion(main, 1);
        assertTrue(AppTestEnv.idleUntil(() -> main.getString(R.string.core_version_newest)
                .equals(ShadowToast.getTextOfLatestToast()), 15_000));

        // One version above the app makes the next start-up check offer an update. The finally
        // block undoes this even when an assertion fails.
        server.store.user.version_code++;
        try {
            openSettings();
            assertTrue(AppTestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof M_Dialog, 15_000));
            Dialog offer = ShadowDialog.getLatestDialog();
            find(offer.getWindow().getDecorView(), android.widget.Button.class, main.getString(R.string.determine)).performClick();
            Intent service; // the push service starts too
            // Started services are drained in order, skipping any queued before S_VersionUpdate.
            do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!S_VersionUpdate.class.getName().equals(service.getComponent().getClassName()));
            assertTrue(service.getStringExtra("url").endsWith("api/version/apk"));
        } finally {
            server.store.user.version_code--;
        }
    }
}
