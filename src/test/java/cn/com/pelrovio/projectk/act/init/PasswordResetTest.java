/*
 * Drives the forgot-password flow with Robolectric against the in-process OfficeServer. The login
 * screen's forget link starts the code screen, which sends an SMS code and checks it. The member
 * then picks one of two companies, and the change screen returns to login once the new password is
 * accepted. Each screen is built from the Intent the previous one started, read off that
 * activity's shadow, so the steps must run in this order. The SMS code is read from the server
 * store's outbox, never from the UI.
 */
package cn.com.pelrovio.projectk.act.init;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.server.OfficeServer;

import com.selnetor.meeting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The password reset from the login screen, and a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetWithTheSmsCodeThenLogInWithTheNewPassword() throws Exception {
        OfficeServer server = AppTestEnv.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.core_login_forget).performClick();
        ModifyPw_AuthAct auth = Robolectric.buildActivity(ModifyPw_AuthAct.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // This assert runs with no idling, so the toast for the too-short number must be raised on
        // the click itself.
        type(auth, R.id.register_phonenumb, "1380000");
        auth.findViewById(R.id.register_bt_authcode).performClick();
        assertEquals(auth.getString(R.string.toast_modifypw_1), ShadowToast.getTextOfLatestToast());

        List<String> outbox = server.store.user.smsOutbox;
        // The outbox size is taken before the send, so the wait below notices the new message even
        // if older messages are already there.
        int sent = outbox.size();
        type(auth, R.id.register_phonenumb, "13800000007");
        auth.findViewById(R.id.register_bt_authcode).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> outbox.size() > sent, 15_000));
        String sms = outbox.get(outbox.size() - 1);
        // The code is the last six characters of the SMS text.
        String code = sms.substring(sms.length() - 6);

        // The wrong code always differs from the real one: if the real code is 000000, 111111 is
        // typed, otherwise 000000.
        type(auth, R.id.register_authcode, code.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.register_bt_next).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 15_000));

        // the code stays valid after a wrong try; the member is in two companies: pick one
        type(auth, R.id.register_authcode, code);
        auth.findViewById(R.id.register_bt_next).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ListItemDialog, 15_000));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView companies = (ListView) find(choice.getWindow().getDecorView(), ListView.class, null);
        // Position 1 is the second company in the dialog's list, and the started Intent carries
        // member id 107 for it.
        companies.performItemClick(null, 1, 1);
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals("107", next.getStringExtra("membersIds"));

        ModifyPw_DoAct change = Robolectric.buildActivity(ModifyPw_DoAct.class, next).setup().get();
        type(change, R.id.core_modifypw_new, "newpass1");
        // The two entries differ, so the submit must be refused with a toast at once, with no
        // server round trip to wait for.
        type(change, R.id.core_modifypw_again, "newpass2");
        change.findViewById(R.id.core_modifypw_submit).performClick();
        assertEquals(change.getString(R.string.core_modifypw_differ), ShadowToast.getTextOfLatestToast());
        type(change, R.id.core_modifypw_again, "newpass1");
        change.findViewById(R.id.core_modifypw_submit).performClick();
        // On success the change screen finishes itself and starts the login screen.
        assertTrue(AppTestEnv.idleUntil(change::isFinishing, 15_000));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen is used, and a password other than the new one must be refused.
        submit(again, "444444");
        assertTrue(AppTestEnv.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        submit(again, "newpass1"); // accepted: the company choice comes next
        // The second condition makes sure this is a new dialog, not the company choice left from
        // the reset step.
        assertTrue(AppTestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ListItemDialog
                && ShadowDialog.getLatestDialog() != choice, 15_000));
    }

    /**
     * These fields are LoginEdit views rather than EditText, so they are set through that type and
     * not through type().
     */
    private static void submit(LoginActivity form, String password) {
        ((LoginEdit) form.findViewById(R.id.core_login_account)).setText("sunlei");
        ((LoginEdit) form.findViewById(R.id.core_login_password)).setText(password);
        form.findViewById(R.id.core_login_button).performClick();
    }

}
