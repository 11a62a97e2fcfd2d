/*
 * Drives the mail screens under Robolectric against the test server from AppTestEnv, mixing UI
 * actions with direct HTTP calls to that same server. Mails are put in place with send, which
 * posts a multipart form as another account; the test then logs in as the recipient, finds the
 * push message the server stored with lastMessage, and opens screens from it. Results are checked
 * both on views and through token, call, row and listed, which read the server's JSON API.
 * Asynchronous steps are awaited with AppTestEnv.idleUntil and a 15-second limit.
 */
package cn.com.pelrovio.projectk.act.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;

/** Read, mailbox, write (send, draft, refusal), attachments, outside addresses. Mail goes 104 -> 105. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Encoded as UTF-8, so the length checks on downloaded files compare against the encoded byte
     * count, not the character count.
     */
    private static final byte[] PLAN = "第一季度计划: 1. 预算 2. 招聘 3. 培训".getBytes(StandardCharsets.UTF_8);
    /**
     * Set before each test; lastMessage locks its store to read the recorded messages.
     */
    private OfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnv.server();
        // Storage is reported as mounted before each test because the download and attachment
        // files below live under ScardFold_Util storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void readsAMailFromItsMessageAndOpensTheAttachment() throws Exception {
        // The nanoTime suffix keeps the subject unique among mails left on the shared server by
        // earlier tests, so the subject wait matches this mail only.
        String subject = "计划-" + System.nanoTime();
        send("zhaoqiang", "111111", "105", subject, "plan.txt", PLAN);
        AppTestEnv.login("chenjing", "222222");
        // The newest mail message (app id 6) recorded for the recipient, as lastMessage selects
        // it.
        Store.Message msg = lastMessage(105);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // AppMessageID2Str turns the message's app id, type id and JSON content into the intent a
        // notification would open, so the detail screen is built the way a user reaches it.
        Intent open = AppMessageID2Str.enterToDetial(host, msg.app_id, msg.type_id, msg.content);
        Act_EmailDetial detail = Robolectric.buildActivity(Act_EmailDetial.class, open).setup().get();
        // The subject appearing shows the detail has been loaded from the server.
        assertTrue(AppTestEnv.idleUntil(() -> subject.equals(text(detail, R.id.doc_email_subject)), 15_000));
        assertEquals("赵强", text(detail, R.id.doc_email_from));
        // Matches the send_to value that send posts, including its trailing semicolon.
        assertEquals("陈静;", text(detail, R.id.doc_email_to));

        detail.findViewById(R.id.doc_email_replyall).performClick();
        // Reply-all hands the loaded mail bean to the next screen under "emailDetialBean"; the
        // test expects reply type 1 and the original sender's name on it.
        WeiyouDetial bean = (WeiyouDetial) shadowOf(detail).getNextStartedActivity().getSerializableExtra("emailDetialBean");
        assertEquals(1, bean.getReplyType());
        assertEquals("赵强", bean.getSend_name());

        ((LinearLayout) detail.findViewById(R.id.doc_email_files)).getChildAt(0).performClick();
        // Tapping the first attachment row must start ActFileDownLoad.
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActFileDownLoad.class.getName(), download.getComponent().getClassName());
        File file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), "plan.txt");
        // Removing any earlier copy makes the length check below reflect this download only.
        file.delete();
        Robolectric.buildActivity(ActFileDownLoad.class, download).setup();
        // Both must hold: the file reaches PLAN's full length, and downloadDone sees the
        // completion value stored for the download URL.
        assertTrue(AppTestEnv.idleUntil(() -> file.length() == PLAN.length && downloadDone(detail, download), 15_000));
        assertArrayEquals(PLAN, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadResumesFromTheSavedOffset() throws Exception {
        send("zhaoqiang", "111111", "105", "续传", "resume.txt", PLAN);
        // The mail is read through the API to get the attachment's relative URL;
        // micromail_inbox_id comes from the push message's JSON content.
        JSONObject mail = call("api/weiyou/weiyou_detial", token("chenjing", "222222"),
                "tab=0&micromail_id=" + new JSONObject(lastMessage(105).content).getInt("micromail_inbox_id"));
        String url = server.baseUrl() + mail.getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("url");
        // resume leaves 10 bytes on disk first, so matching PLAN exactly shows the rest was
        // appended after byte 10 with nothing repeated.
        assertArrayEquals(PLAN, Files.readAllBytes(resume(url, "resume.txt", PLAN).toPath()));
    }

    @Test
    public void downloadsAnAddressWithAQueryFromAServerThatSendsTheWholeFile() throws Exception {
        // The document download address carries a query string, unlike the attachment URL in the
        // test above.
        String url = call("api/documents/document_download", token("zhangwei", "123456"), "documents_id=3")
                .getJSONObject("data").getString("file_url");
        // Reference bytes are fetched straight from the address.
        byte[] whole = new URL(url).openStream().readAllBytes();
        // The file name is everything after the last slash, query included: for ".../a.pdf?x=1" it
        // is "a.pdf?x=1". The server sends the whole file despite the 10-byte offset, so the
        // result must equal the whole, not the prefix plus the whole.
        assertArrayEquals(whole, Files.readAllBytes(resume(url, url.substring(url.lastIndexOf("/") + 1), whole).toPath()));
    }

    /** Leaves the first 10 bytes of whole on disk as a download paused there, then resumes it; the file. */
    private File resume(String url, String name, byte[] whole) throws Exception {
        // whole must hold at least 10 bytes, or the write below throws IndexOutOfBoundsException.
        File file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, 10);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The saved offset is keyed by the full URL; commit writes synchronously, so the activity
        // sees 10 when it starts.
        app.getSharedPreferences("fileDownloadRecode", Context.MODE_PRIVATE).edit().putLong(url, 10).commit();
        // Built by hand with the file name and URL extras, in place of the intent the detail
        // screen sends.
        Intent download = new Intent().putExtra("FileName", name).putExtra("DownLoadUrl", url);
        Robolectric.buildActivity(ActFileDownLoad.class, download).setup();
        assertTrue(AppTestEnv.idleUntil(() -> downloadDone(app, download), 15_000));
        return file;
    }

    @Test
    public void tappingARecipientRemovesThatOne() {
        // Both members start with empty names; names are set only after the set's iteration order
        // is known.
        SortModel a = member("1", ""), b = member("2", "");
        HashSet<SortModel> chosen = new HashSet<>(java.util.Arrays.asList(a, b));
        SortModel last = null;
        // HashSet order decides which member iterates last, so the names are assigned from that
        // order rather than to a or b directly.
        for (SortModel m : chosen) last = m;
        last.setMember_name("张伟");
        (last == a ? b : a).setMember_name("张伟华"); // its name holds the other's
        TextView to = new TextView(RuntimeEnvironment.getApplication());
        // PaseNameList builds a new SpannableString each time, so the chips are rebuilt before
        // every tap.
        tap(RichText_Namelist.PaseNameList(to, chosen, true), to, "张伟华");
        assertEquals(java.util.Collections.singleton(last), chosen);
        // The second tap checks that removal also works for a member of this type.
        last.setType(3); // an outside address
        tap(RichText_Namelist.PaseNameList(to, chosen, true), to, "张伟");
        assertTrue(chosen.isEmpty());
    }

    @Test
    public void mailboxListsSearchesOpensAndDeletes() throws Exception {
        String tag = "箱" + System.nanoTime();
        send("zhaoqiang", "111111", "105", tag + "-旧", null, null);
        send("zhaoqiang", "111111", "105", tag + "-新", null, null);
        AppTestEnv.login("chenjing", "222222");
        Act_EmailList box = Robolectric.buildActivity(Act_EmailList.class, new Intent().putExtra("EmailType", 0)).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) box.findViewById(R.id.public_listview)).getRefreshableView();
        // At least two rows are waited for; other mails from earlier tests may be listed too.
        assertTrue(AppTestEnv.idleUntil(() -> box.addapter.getCount() >= 2, 15_000));
        assertEquals(tag + "-新", subjectAt(rows, 1));
        // The newer mail is expected at adapter position 1 with its unread marker visible.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.email_list_adp_isread).getVisibility());

        ((EditText) box.findViewById(R.id.email_list_serch)).setText(tag + "-旧");
        assertEquals(1, box.addapter.getCount());
        rows.performItemClick(null, 1, 1);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(Act_EmailDetial.class.getName(), open.getComponent().getClassName());
        String oldId = open.getStringExtra("emailID");
        // Opening the mail hides its unread marker.
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.email_list_adp_isread).getVisibility());

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        // The long press shows a confirmation dialog; clickText presses the button with that
        // label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        String token = token("chenjing", "222222");
        // Deletion is confirmed on the server: the old mail leaves tab 0, and the newer one stays.
        assertTrue(AppTestEnv.idleUntil(() -> !listed(token, 0, tag + "-旧"), 15_000));
        assertTrue(listed(token, 0, tag + "-新"));
        // Reading the deleted mail's id back returns code 10006.
        assertEquals(10006, call("api/weiyou/weiyou_detial", token, "tab=0&micromail_id=" + oldId).getInt("code"));

        // The title's right button opens the compose screen.
        box.findViewById(R.id.title_right).performClick();
        assertEquals(Act_EmailNew.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writesAMailWithAnAttachmentToTheRecipient() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        Act_EmailNew form = Robolectric.buildActivity(Act_EmailNew.class).setup().get();
        // pick answers the member picker as if the recipient had been chosen.
        pick(form, R.id.report_new_send_add, member("105", "陈静"));
        File doc = new File(ScardFold_Util.getSdcard_path("test"), "budget.txt");
        Files.write(doc.toPath(), PLAN);
        form.findViewById(R.id.email_detial_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent docList = shadowOf(form).getNextStartedActivity();
        assertEquals(ActDocList.class.getName(), docList.getComponent().getClassName());
        shadowOf(form).receiveResult(docList, Activity.RESULT_OK, new Intent().putExtra("data", doc.getAbsolutePath()));
        form.findViewById(R.id.email_detial_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(ScardFold_Util.getSdcard_path("test"), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) { // the picture the gallery hands back
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        String subject = "预算-" + System.nanoTime();
        ((EditText) form.findViewById(R.id.report_new_title)).setText(subject);
        ((EditText) form.findViewById(R.id.email_detial_content)).setText("请查收\n附件");
        form.findViewById(R.id.title_right).performClick();
        // The form finishes after a successful send and shows the success toast.
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        Store.Message msg = lastMessage(105);
        // The recipient's new message carries app id 6, the id lastMessage filters on, and the
        // sender's name in its content.
        assertEquals(6, msg.app_id);
        assertTrue(msg.content.contains("赵强"));
        String token = token("chenjing", "222222");
        assertTrue(listed(token, 0, subject));
        JSONObject mail = call("api/weiyou/weiyou_detial", token, "tab=0&micromail_id=" + new JSONObject(msg.content).getInt("micromail_inbox_id")).getJSONObject("data");
        // The newline typed into the body is stored as an HTML line break.
        assertEquals("请查收<br/>附件", mail.getString("content"));
        assertEquals("budget.txt", mail.getJSONArray("files").getJSONObject(0).getString("name"));
        // Attachments are listed in the order added: the document, then the picture, whose stored
        // name ends in .jpg.
        assertTrue(mail.getJSONArray("files").getJSONObject(1).getString("name").endsWith(".jpg"));
    }

    @Test
    public void forwardCarriesTheOriginalAttachments() throws Exception {
        String subject = "转发-" + System.nanoTime();
        send("zhaoqiang", "111111", "105", subject, "plan.txt", PLAN);
        AppTestEnv.login("chenjing", "222222");
        // Opened by mail id with EmailType 0, without going through the push message.
        Intent open = new Intent().putExtra("emailID", new JSONObject(lastMessage(105).content).getString("micromail_inbox_id"))
                .putExtra("EmailType", 0);
        Act_EmailDetial detail = Robolectric.buildActivity(Act_EmailDetial.class, open).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> subject.equals(text(detail, R.id.doc_email_subject)), 15_000));
        detail.findViewById(R.id.doc_email_forward).performClick();
        Act_EmailNew form = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The forward form prefixes the subject with "FW:".
        assertEquals("FW:" + subject, text(form, R.id.report_new_title));
        // The WebView showing the forwarded mail must have JavaScript disabled.
        assertFalse(((android.webkit.WebView) form.findViewById(R.id.email_new_zhuanfacontent)).getSettings().getJavaScriptEnabled());
        pick(form, R.id.report_new_send_add, member("102", "李娜"));
        form.findViewById(R.id.title_right).performClick();
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        String token = token("lina", "654321");
        // The forward is checked from the new recipient's side: tab 0 holds it, with the original
        // attachment and body.
        JSONObject row = row(token, 0, "FW:" + subject);
        JSONObject mail = call("api/weiyou/weiyou_detial", token, "tab=0&micromail_id=" + row.getString("micromail_id")).getJSONObject("data");
        assertEquals("plan.txt", mail.getJSONArray("files").getJSONObject(0).getString("name"));
        assertTrue(mail.getString("content").contains("内容"));
    }

    @Test
    public void backSavesADraftThatReopensAndSends() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        Act_EmailNew form = Robolectric.buildActivity(Act_EmailNew.class).setup().get();
        pick(form, R.id.report_new_send_add, member("105", "陈静"));
        String subject = "草稿-" + System.nanoTime();
        ((EditText) form.findViewById(R.id.report_new_title)).setText(subject);
        // The left title button asks whether to save; confirming saves a draft and closes the
        // form.
        form.findViewById(R.id.title_left).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(AppTestEnv.idleUntil(form::isFinishing, 15_000));
        String token = token("zhaoqiang", "111111");
        // The saved draft is found in tab 2 of the sender's list.
        JSONObject row = row(token, 2, subject);

        Intent fromBox = new Intent().putExtra("emailID", row.getString("micromail_id")).putExtra("EmailType", 2);
        // Opening with EmailType 2 loads the draft back into the compose form.
        Act_EmailNew draft = Robolectric.buildActivity(Act_EmailNew.class, fromBox).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> subject.equals(text(draft, R.id.report_new_title)), 15_000));
        draft.findViewById(R.id.title_right).performClick();
        assertTrue(AppTestEnv.idleUntil(draft::isFinishing, 15_000));
        // Sending the draft removes it from tab 2 and lists it in the sender's tab 1 and the
        // recipient's tab 0.
        assertFalse(listed(token, 2, subject));
        assertTrue(listed(token, 1, subject));
        assertTrue(listed(token("chenjing", "222222"), 0, subject));
    }

    @Test
    public void sendRefusedByTheServerStaysOnTheForm() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        Act_EmailNew form = Robolectric.buildActivity(Act_EmailNew.class).setup().get();
        form.findViewById(R.id.title_right).performClick();
        // With no recipient the form refuses locally with this toast.
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
        // The server refuses this recipient; its message is shown as a toast and the form stays
        // open.
        pick(form, R.id.report_new_send_add, member("106", "刘洋")); // another company's member
        form.findViewById(R.id.title_right).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertFalse(form.isFinishing());
    }

    @Test
    public void outsideAddressesAreAddedFromThePickerAndFlungAway() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        Context app = RuntimeEnvironment.getApplication();
        // The cached members are seeded with a single member and an empty list of saved addresses,
        // so the picker's counts are predictable.
        Cakecontrol.saveMembersData(app, "{\"members\":[{\"member_id\":\"105\",\"member_name\":\"陈静\"}]}");
        Preference.saveEmailAddress(app, "[]");
        Intent pickIntent = new Intent().putExtra("isMultiChoice", true).putExtra("chose_external", true);
        ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, pickIntent).setup().get();
        ListView members = (ListView) picker.findViewById(R.id.doc_member_list);
        // The add-outside-address entry is a list footer, reached through clickText's footer
        // search.
        clickText(members, "添加外部邮箱");
        Intent add = shadowOf(picker).getNextStartedActivity();
        // "3" is the type the outside addresses are saved under, as the DbUtil lookups below also
        // use.
        assertEquals("3", add.getStringExtra("emailType"));
        Act_PeopleSelect_New people = Robolectric.buildActivity(Act_PeopleSelect_New.class, add).setup().get();
        ListView saved = (ListView) people.findViewById(R.id.todo_list);
        EditText input = (EditText) people.findViewById(R.id.todo_edit);
        input.setText("not-an-address");
        // The invalid address is not saved, so two adds out of three leave two rows.
        people.findViewById(R.id.todo_add).performClick();
        input.setText("wang@partner.example");
        people.findViewById(R.id.todo_add).performClick();
        input.setText("li@partner.example");
        people.findViewById(R.id.todo_add).performClick();
        assertEquals(2, saved.getAdapter().getCount());

        // Returning to the picker adds the two addresses, 1 + 2 + 1 = 4 entries; the first address
        // appears at position 1 with the outside-contact suffix.
        shadowOf(picker).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(1 + 2 + 1, members.getAdapter().getCount());
        assertEquals("wang@partner.example(外部联系人)", members.getAdapter().getItem(1));

        // Rows need a layout before a touch can hit them; the fling crosses the first row, 5
        // pixels below its top.
        saved.layout(0, 0, 480, 800);
        fling(saved, saved.getChildAt(0).getTop() + 5);
        assertEquals(1, saved.getAdapter().getCount());
        // Only the second address stays, in the list and in the database.
        assertEquals("li@partner.example", DbUtil.findEmailAddress(app, "3").get(0).getEmailAddress());
        assertEquals(1, DbUtil.findEmailAddress(app, "3").size());
    }

    // ---- helpers ----

    private static void fling(ListView list, int y) {
        // A down, two moves and an up on one row height, 10 ms apart, sweeping x from 20 to 400: a
        // horizontal swipe across that row.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, y, 0));
    }

    /** Hands the member picker's answer to the form, as ActMemberSelect returns it. */
    private static void pick(Act_EmailNew form, int button, SortModel... picked) {
        // The button must start ActMemberSelect; the chosen members come back as a HashSet under
        // "selectMembers".
        form.findViewById(button).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(ActMemberSelect.class.getName(), picker.getComponent().getClassName());
        Bundle b = new Bundle();
        b.putSerializable("selectMembers", new HashSet<>(java.util.Arrays.asList(picked)));
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(b));
    }

    private static void tap(SpannableString chips, TextView tv, String chip) {
        for (ClickableSpan c : chips.getSpans(0, chips.length(), ClickableSpan.class)) {
            // The trimmed span text must equal chip exactly, so a shorter name does not also fire
            // the chip of a longer name that contains it; each span that matches fires.
            if (chips.subSequence(chips.getSpanStart(c), chips.getSpanEnd(c)).toString().trim().equals(chip)) c.onClick(tv);
        }
    }

    private static SortModel member(String id, String name) {
        SortModel m = new SortModel();
        m.setMember_id(id);
        m.setMember_name(name);
        return m;
    }

    private static boolean downloadDone(Context c, Intent download) {
        // Before completion the stored value is an offset such as the 10 that resume writes, or 0
        // when no value is stored; the download counts as done only when it equals 10000000000L.
        return c.getSharedPreferences("fileDownloadRecode", Context.MODE_PRIVATE)
                .getLong(download.getStringExtra("DownLoadUrl"), 0) == 10000000000L;
    }

    private static String subjectAt(ListView rows, int position) {
        // A fresh row is built from the adapter, so this works without the list being laid out.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.email_list_adp_title)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or a subclass such as EditText, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean clickText(View v, String text) {
        // The search is depth-first and stops at the first Button whose label matches exactly; it
        // returns false when nothing matches.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        // ListView footers sit at the end of its adapter, so the last getFooterViewsCount()
        // entries are built and searched as well.
        if (v instanceof ListView) {
            for (int i = 0; i < ((ListView) v).getFooterViewsCount(); i++) {
                View f = ((ListView) v).getAdapter().getView(((ListView) v).getAdapter().getCount() - 1 - i, null, (ListView) v);
                if (clickText(f, text)) return true;
            }
        }
        return false;
    }

    private Store.Message lastMessage(int memberId) {
        Store.Message last = null;
        // The lock is the server's own store object; the last match in list order wins, and null
        // comes back when the member has no mail message.
        synchronized (server.store) {
            for (Store.Message m : server.store.messages) if (m.member_id == memberId && m.app_id == 6) last = m;
        }
        return last;
    }

    // ---- the server replacement called directly, as another member's app would ----

    private static String token(String account, String password) throws Exception {
        // Logs in with an empty token and returns data.token; plain account names and email
        // addresses both go in the email field.
        return call("api/user/login", "", "email=" + account + "&password=" + password).getJSONObject("data").getString("token");
    }

    private static JSONObject row(String token, int tab, String subject) throws Exception {
        // Only the first 100 rows of the tab are searched, by exact subject; null comes back when
        // none matches.
        JSONArray rows = call("api/weiyou/weiyou_list", token, "tab=" + tab + "&perpage=100").getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (subject.equals(rows.getJSONObject(i).getString("subject"))) return rows.getJSONObject(i);
        }
        return null;
    }

    private static boolean listed(String token, int tab, String subject) {
        try {
            // Checked exceptions are wrapped in AssertionError so the call can sit inside
            // idleUntil conditions.
            return row(token, tab, subject) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject call(String path, String token, String query) throws Exception {
        // The base address comes from the projectk.server system property; the query is appended
        // as given.
        URL url = new URL(System.getProperty("projectk.server") + path + "?token=" + token + "&" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Sends a mail as account (multipart, an attachment when name is given). */
    private static void send(String account, String password, String toIds, String subject, String name, byte[] bytes) throws Exception {
        // The multipart body is built by hand with the boundary xyz: one part per field, then an
        // optional file part, then the closing boundary.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("projectk.server") + "api/weiyou/weiyou_send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=xyz");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each call logs in first for a fresh token; file_num is 1 only when an attachment name is
        // given.
        String[][] fields = { { "token", token(account, password) }, { "send_to_ids", toIds }, { "send_to", "陈静;" },
                { "subject", subject }, { "content", "内容" }, { "file_num", name == null ? "0" : "1" }, { "filedata_name_0", String.valueOf(name) } };
        for (String[] f : fields) {
            body.write(("--xyz\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (name != null) {
            body.write(("--xyz\r\nContent-Disposition: form-data; name=\"filedata_0\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(bytes);
            body.write("\r\n".getBytes());
        }
        body.write("--xyz--\r\n".getBytes());
        c.getOutputStream().write(body.toByteArray());
        // A code of 0 in the JSON reply is expected for an accepted send.
        assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
    }
}
