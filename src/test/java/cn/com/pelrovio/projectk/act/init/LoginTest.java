/*
 * Walks the app's start and login screens under Robolectric against AppTestEnv's test server.
 * start builds StartActivity, which must finish at once and hand over to either the login or the
 * main screen. loginForm and submit fill in and press the login form, and awaitMain waits for the
 * form to start MainActivity and builds it so its title shows who is logged in. Sessions are also
 * checked directly on server.store.
 */
package cn.com.pelrovio.projectk.act.init;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private OfficeServer server;

    @Before
    public void startServer() throws Exception {
        // The server is obtained before each test; accountInTwoCompaniesPicksOne reads its
        // sessions.
        server = AppTestEnv.server();
    }

    /** Starts the launcher and returns the activity it opens. */
    private Intent start() {
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher must finish straight after setup; its started intent decides the next
        // screen.
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private LoginActivity loginForm() {
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void submit(LoginActivity form, String account, String password) {
        ((LoginEdit) form.findViewById(R.id.core_login_account)).setText(account);
        ((LoginEdit) form.findViewById(R.id.core_login_password)).setText(password);
        form.findViewById(R.id.core_login_button).performClick();
    }

    /** Waits for the activity that form opens, and checks it's the main screen. */
    private MainActivity awaitMain(Activity form) throws Exception {
        // peek waits without consuming the intent; get then takes it.
        assertTrue(AppTestEnv.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 15_000));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_actionbar_title)).getText().toString();
    }

    @Test
    public void logsInFromTheLoginScreenToTheMainScreen() throws Exception {
        LoginActivity form = loginForm();
        submit(form, "zhangwei@example.com", "123456");
        assertEquals("张伟", title(awaitMain(form)));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        LoginActivity form = loginForm();
        submit(form, "lina", "wrong");
        assertTrue(AppTestEnv.idleUntil(() -> ShadowToast.showedToast("密码错误"), 15_000));
        // A failed login starts nothing and leaves the form open.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void accountInTwoCompaniesPicksOne() throws Exception {
        LoginActivity form = loginForm();
        submit(form, "wangfang", "888888");
        // An account in two companies is asked to choose through a ListItemDialog listing both.
        assertTrue(AppTestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ListItemDialog, 15_000));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView companies = find(choice.getWindow().getDecorView(), ListView.class, null);
        assertEquals(2, companies.getAdapter().getCount());
        assertEquals("华南分公司", companies.getAdapter().getItem(1).toString());
        companies.performItemClick(null, 1, 1);
        assertEquals("王芳", title(awaitMain(form)));
        boolean inSecondCompany = false;
        for (Store.Session s : server.store.sessions.values()) {
            // Any session of member 103 in company 2 is enough to pass.
            if (s.member.member_id == 103) inSecondCompany |= s.companyId == 2;
        }
        assertTrue(inSecondCompany);
    }

    @Test
    public void restartWithTheSavedTokenOpensTheMainScreen() throws Exception {
        LoginActivity form = loginForm();
        submit(form, "lina@example.com", "654321");
        awaitMain(form);
        // A second start after a successful login goes straight to the main screen, using what the
        // first login saved.
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李娜", title(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
    }

}
