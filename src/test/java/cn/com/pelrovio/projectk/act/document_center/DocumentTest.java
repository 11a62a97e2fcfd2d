/*
 * Robolectric tests drive the document screens (list, folder stack, upload, detail, viewer,
 * discussion, rights and cache clearing) against the in-process server from AppTestEnv, with
 * member 101 logged in before each test. Each test builds an activity, uses await to poll until
 * asynchronous loads settle, then clicks views. It chains screens by passing the Intent one
 * activity started into the next activity it builds, and hands results back through
 * shadowOf(...).receiveResult. The post helper queries the server's API directly with member 101's
 * session token, so tests can check state the UI changed, such as favourites, rights and comment
 * totals.
 */
package cn.com.pelrovio.projectk.act.document_center;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** The document centre. Member 101 张伟 browses company 1's documents. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * Set fresh in setUp before every test; messagesFor and post read its store directly.
     */
    private OfficeServer server;

    @Before
    public void setUp() throws Exception {
        // The server must exist before login so that the login's session lands in its store, where
        // post later looks up member 101's token.
        server = AppTestEnv.server();
        // The loop below drains every activity the login started, so next() in the tests only sees
        // intents started by the screens under test.
        AppTestEnv.login("zhangwei", "123456");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the login's
    }

    @Test
    public void listsOpenFoldersInPlaceAndSwitchFromTheDropdown() throws Exception {
        // The controller is kept, not just the activity, because the test ends with recreate() to
        // check that the chosen section survives.
        ActivityController<DcumentAct2> built = Robolectric.buildActivity(DcumentAct2.class).setup();
        DcumentAct2 home = built.get();
        ListView list = list(home);
        // Main-list waits use row > 0, so a document at position 0 would never satisfy them;
        // checks on opened sub-lists use >= 0 instead.
        await(() -> row(list, "公司制度.pdf") > 0);
        // row returns -1 for absent names, so this asserts that the other company's document is
        // filtered out of the list.
        assertEquals(-1, row(list, "华南通知.txt")); // the other company's
        assertEquals("公司文档", text(home, R.id.title_document));
        // getView with a null convertView inflates a fresh row, so its labels can be read without
        // the row being on screen.
        View pdf = list.getAdapter().getView(row(list, "公司制度.pdf"), null, list);
        assertEquals("发布人：李娜", ((TextView) pdf.findViewById(R.id.doc_file_layout_publisher)).getText().toString());
        assertEquals("大小：0KB", ((TextView) pdf.findViewById(R.id.doc_file_layout_filesize)).getText().toString());
        // Opened folders are stacked as extra children of this FrameLayout, and subList always
        // reads the topmost one.
        FrameLayout stack = (FrameLayout) home.findViewById(R.id.doc_list_listview_lay);
        // The first tap pushes the folder's list, giving 2 children; a second tap on the same
        // folder row pops it again, back to 1.
        tapFolder(list, "项目资料");
        await(() -> stack.getChildCount() == 2 && row(subList(stack), "会议纪要.txt") >= 0);
        tapFolder(list, "项目资料");
        assertEquals(1, stack.getChildCount());

        home.findViewById(R.id.actionbar_wrapper).performClick();
        // The dropdown opened by the action-bar click is the latest PopupWindow; its item at
        // position 1 switches the screen to the personal documents.
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 1, 1);
        await(() -> "我的文档".equals(text(home, R.id.title_document)));
        // The list is looked up again after the switch and not reused from before, and the company
        // file must no longer appear in it.
        ListView mine = list(home);
        await(() -> row(mine, "个人笔记.txt") > 0);
        assertEquals(-1, row(mine, "公司制度.pdf"));
        // The add menu item starts the upload screen, and next() waits for that Intent; type 0
        // marks an upload into the personal section.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals(0, next(home).getIntExtra("type", -1)); // an upload into my documents

        home.findViewById(R.id.actionbar_wrapper).performClick();
        ((ListView) popup.getContentView()).performItemClick(null, 2, 2);
        // Without running the pending transaction, the fragment's view would not be attached yet
        // and findViewById would not find listview_document.
        home.getSupportFragmentManager().executePendingTransactions();
        ViewGroup saved = (ViewGroup) home.findViewById(R.id.listview_document);
        // The wait ends once the first child of the favourites container is hidden, that is, after
        // its loading has finished.
        await(() -> saved.getChildAt(0).getVisibility() == View.GONE);
        // recreate() builds a new instance, so the title is read from built.get() and not from the
        // old home reference.
        built.recreate();
        assertEquals("我的收藏", text(built.get(), R.id.actionbar_title));
    }

    @Test
    public void uploadsAFileIntoTheOpenFolder() throws Exception {
        DcumentAct2 home = Robolectric.buildActivity(DcumentAct2.class).setup().get();
        ListView list = list(home);
        await(() -> row(list, "项目资料") > 0);
        FrameLayout stack = (FrameLayout) home.findViewById(R.id.doc_list_listview_lay);
        tapFolder(list, "项目资料");
        // Waiting for the sub-list's adapter makes sure the folder is open before the upload
        // starts, so the upload targets that folder.
        await(() -> stack.getChildCount() == 2 && subList(stack).getAdapter() != null);
        // With a folder open, the title-bar button starts an upload with type 1, unlike the type 0
        // sent by the add menu item in the personal section.
        home.findViewById(R.id.title_right).performClick();
        Intent toUpload = next(home);
        assertEquals(1, toUpload.getIntExtra("type", -1));
        // The upload activity is built from the very Intent home started, so it receives whatever
        // folder extras home put in it.
        DoucmentUploadAct upload = Robolectric.buildActivity(DoucmentUploadAct.class, toUpload).setup().get();
        upload.findViewById(R.id.doc_upload_pick).performClick();
        Intent pick = next(upload);
        assertEquals(ActDocList.class.getName(), pick.getComponent().getClassName());
        // The temp file's generated name is what the open folder is expected to list afterwards.
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "上传的内容".getBytes(StandardCharsets.UTF_8));
        // This stands in for the file picker returning: the chosen path travels under the "data"
        // extra.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", local.getPath()));
        upload.findViewById(R.id.title_right).performClick();
        // Sending is asynchronous; the activity finishes with RESULT_OK only after the server has
        // accepted the file.
        await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // Returning RESULT_OK with no data is enough for home to reload the open folder.
        shadowOf(home).receiveResult(toUpload, Activity.RESULT_OK, null);
        await(() -> row(subList(stack), local.getName()) >= 0);
    }

    @Test
    public void detailShowsTheDocumentItsCommentsInPagesAndTheFavouriteStar() throws Exception {
        // 17 selects the company list, where the PDF was published by member 102.
        Document_Detail detail = detail(17, "公司制度.pdf");
        assertEquals("公司制度.pdf", text(detail, R.id.document_name));
        assertTrue(text(detail, R.id.upload_username).endsWith("李娜"));
        ListView comments = (ListView) detail.findViewById(R.id.document_detail_list);
        // The server's comment total for document 3, read directly so that the expected count does
        // not depend on fixture size.
        final int all = commentsOn(3);
        // Comments arrive in pages of ten, so for instance with 15 comments the adapter first
        // holds 12 rows.
        await(() -> comments.getAdapter().getCount() == 1 + 10 + 1); // header, a page, "load more"
        // Position 11 is the load-more row; tapping it fetches the rest, and the count becomes
        // header plus every comment, e.g. 1 + 15 = 16.
        comments.getAdapter().getView(11, null, comments).performClick();
        await(() -> comments.getAdapter().getCount() == 1 + all);
        assertTrue(text(detail, R.id.document_detail_head_comment_num).startsWith(all + ""));
        // Row 1 is given a bitmap, and row 2 is then rendered into the same view as convertView.
        View row = comments.getAdapter().getView(1, null, comments);
        ImageView head = (ImageView) row.findViewById(R.id.micro_chat_detail_list_item_userhead);
        head.setImageBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        comments.getAdapter().getView(2, row, comments); // a reply without an avatar reuses the row
        // If a comment without an avatar kept the recycled image, the first row's bitmap would
        // still show; the adapter must reset it to the default drawable.
        assertEquals(R.drawable.user_default_avator, shadowOf(head.getDrawable()).getCreatedFromResId());

        // The star toggles the favourite on the server; favourite(3) checks the result through the
        // API, and a second tap clears it again.
        detail.findViewById(R.id.collect_img).performClick();
        await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favourite(3));
        detail.findViewById(R.id.collect_img).performClick();
        await(() -> !favourite(3));

        detail.findViewById(R.id.title_right).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title-bar menu offers four actions; position 3 is expected only to close it.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, 3, 3);
        assertTrue(!menu.isShowing());
    }

    @Test
    public void opensAFileInTheViewerThroughTheCache() throws Exception {
        Document_Detail detail = detail(17, "公司制度.pdf");
        // Tapping the icon opens the viewer for a readable file, with file_read set to 1.
        detail.findViewById(R.id.document_icon_layout).performClick();
        Intent show = next(detail);
        assertEquals(1, show.getIntExtra("file_read", 0));
        ShowPDF pdf = Robolectric.buildActivity(ShowPDF.class, show).setup().get();
        View web = pdf.findViewById(R.id.webview);
        String url = show.getStringExtra("url");
        assertEquals(url, shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        // Simulating the WebView's download callback makes ShowPDF fetch the file into
        // ShowPDF.file_Location and then fire ACTION_VIEW on the local copy.
        shadowOf((android.webkit.WebView) web).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 0);
        Intent viewer = next(pdf);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        String saved = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(viewer.getData().getPath().startsWith(ShowPDF.file_Location));
        // The "%PDF" header shows that the saved bytes are the document itself and not an error
        // page.
        assertTrue(saved.startsWith("%PDF"));

        // Only the host changes, so the file name is the same while the full address differs.
        show.putExtra("url", url.replace("127.0.0.1", "localhost")); // another address, the same name
        ShowPDF other = Robolectric.buildActivity(ShowPDF.class, show).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity()); // not the first one's cached copy
        // Port 1 over https cannot connect, so the download must fail and show the
        // connection-error toast and not a viewer.
        shadowOf((android.webkit.WebView) other.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart("https://127.0.0.1:1/file", "", "", "application/pdf", 0); // an https address, unreachable
        await(() -> other.getString(R.string.toast_public_connecterror).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPostedCommentKeepsLoadMoreWhileCommentsRemain() throws Exception {
        // Tops document 6 up to 21 comments, e.g. from a total of 3 it posts 18 more, numbered 3
        // to 20.
        for (int i = commentsOn(6); i < 21; i++) post("submit_comment_document", "documents_id=6&content=第" + i + "条");
        Document_Detail detail = detail(16, "个人笔记.txt");
        ListView comments = (ListView) detail.findViewById(R.id.document_detail_list);
        await(() -> comments.getAdapter().getCount() == 1 + 10 + 1);
        // The comment is stored on the server first, and onActivityResult with DOC_PL_RQ_CODE then
        // inserts it into the list locally, as a return from the discussion screen would.
        post("submit_comment_document", "documents_id=6&content=新的");
        detail.onActivityResult(Document_Detail.DOC_PL_RQ_CODE, Activity.RESULT_OK, new Intent().putExtra("DocPL_content", "新的"));
        // The new comment occupies one more row, so the load-more row moves from position 11 to
        // 12.
        comments.getAdapter().getView(12, null, comments).performClick();
        // 22 comments now exist, and the check uses >= because the locally inserted comment may or
        // may not appear twice.
        await(() -> comments.getAdapter().getCount() >= 1 + 21);
        // Exactly one footer is checked, so inserting a comment must neither remove the load-more
        // footer nor add a second one.
        assertEquals(1, comments.getFooterViewsCount());
    }

    @Test
    public void aPasswordIsAskedForAndAFileWithoutRightsStaysShut() throws Exception {
        // This file asks for a password; the password helper waits for the input dialog before
        // typing.
        Document_Detail detail = detail(17, "季度报告.pdf");
        detail.findViewById(R.id.document_icon_layout).performClick();
        password("1111");
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password, nothing may be opened.
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.document_icon_layout).performClick();
        password("2468");
        assertEquals(ShowPDF.class.getName(), next(detail).getComponent().getClassName());

        // A file the member has no right to must not even ask for a password; it only shows the
        // no-permission toast.
        Document_Detail shut = detail(17, "薪酬方案.xlsx");
        shut.findViewById(R.id.document_icon_layout).performClick();
        await(() -> "您没有查看此文档的权限".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(shut).getNextStartedActivity());
    }

    @Test
    public void commentsWithAMentionWithinTheLengthRuleAndReplies() throws Exception {
        Document_Detail detail = detail(16, "个人笔记.txt");
        detail.findViewById(R.id.title_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent toDiscuss = next(detail);
        Document_discussAct discuss = Robolectric.buildActivity(Document_discussAct.class, toDiscuss).setup().get();
        EditText edit = (EditText) discuss.findViewById(R.id.micro_chat_forward_edit);
        // 141 characters, one over the limit, so the counter shows 140 - 141 = -1.
        edit.setText(new String(new char[141]).replace('\0', '文'));
        assertEquals("-1", text(discuss, R.id.txt_word_limit));
        edit.performClick(); // a tap on the box sends nothing
        // Sending is refused with a toast, and the screen stays open so the text is not lost.
        discuss.findViewById(R.id.title_right).performClick();
        assertEquals("评论不能超过140字", ShadowToast.getTextOfLatestToast());
        assertTrue(!discuss.isFinishing());

        edit.setText("请看一下 ");
        // Placing the cursor at the end makes the mention go after the typed text.
        edit.setSelection(edit.length());
        discuss.findViewById(R.id.micro_chat_forward_at).performClick();
        Intent pick = next(discuss);
        assertEquals(ActMemberSelect.class.getName(), pick.getComponent().getClassName());
        SortModel chen = new SortModel();
        chen.setMember_id("105");
        chen.setMember_name("陈静");
        HashSet<SortModel> picked = new HashSet<>();
        picked.add(chen);
        // The member picker's result is a HashSet of SortModel under "selectMembers"; each picked
        // name is inserted at the cursor as "@name ".
        shadowOf(discuss).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectMembers", picked));
        assertEquals("请看一下 @陈静 ", edit.getText().toString());
        // A comment that mentions member 105 must send exactly one notification to 105, which
        // messagesFor counts.
        int before = messagesFor(105);
        discuss.findViewById(R.id.title_right).performClick();
        await(discuss::isFinishing);
        Intent posted = shadowOf(discuss).getResultIntent();
        assertEquals("请看一下 @陈静 ", posted.getStringExtra("DocPL_content"));
        assertEquals(before + 1, messagesFor(105));

        shadowOf(detail).receiveResult(toDiscuss, Activity.RESULT_OK, posted);
        ListView comments = (ListView) detail.findViewById(R.id.document_detail_list);
        // Position 0 is the header, so the new comment is expected first, directly under it.
        assertEquals("请看一下 @陈静 ", ((commentDocument_bean) comments.getItemAtPosition(1)).getContent());

        // The reply button on a comment opens the discussion screen again for the same document,
        // id 6.
        comments.getAdapter().getView(1, null, comments).findViewById(R.id.micro_chat_detail_list_item_reply).performClick();
        Intent toReply = next(detail);
        assertEquals(6, toReply.getLongExtra("documents_id", 0));
        Document_discussAct reply = Robolectric.buildActivity(Document_discussAct.class, toReply).setup().get();
        ((EditText) reply.findViewById(R.id.micro_chat_forward_edit)).setText("好的");
        reply.findViewById(R.id.title_right).performClick();
        await(reply::isFinishing);
        // On the server, a reply is stored with a "回复@" prefix naming the author of the comment
        // replied to.
        assertTrue(post("comment_document_list", "documents_id=6").contains("回复@张伟 好的"));
    }

    @Test
    public void theOwnerGrantsMovesAndRemovesARight() throws Exception {
        Document_Detail detail = detail(16, "个人笔记.txt");
        detail.findViewById(R.id.title_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent toRights = next(detail);
        PurviewDetail rights = purview(toRights);
        rights.findViewById(R.id.bt_addpeople).performClick();
        Intent pick = next(rights);
        SortModel li = new SortModel();
        li.setMember_id("102");
        li.setMember_name("李娜");
        HashSet<SortModel> picked = new HashSet<>();
        picked.add(li);
        int before = messagesFor(102);
        // Granting member 102 a right puts them in the editor list and sends them one
        // notification.
        shadowOf(rights).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectMembers", picked));
        await(() -> rights.list_editer.getCount() == 1);
        assertEquals(before + 1, messagesFor(102));

        AppTestEnv.login("lina", "654321");
        // After logging in as member 102, subId 18 opens the documents shared with them.
        DcumentAct shared = Robolectric.buildActivity(DcumentAct.class, new Intent().putExtra("subId", 18)).setup().get();
        await(() -> row(list(shared), "个人笔记.txt") > 0);
        assertEquals("共享给我", text(shared, R.id.title_document));
        // The same Intent opened as member 102: the add button is hidden, and choosing item 2 on
        // the editor entry is refused.
        PurviewDetail notOwner = purview(toRights); // a member given a right may not change the rights
        assertEquals(View.GONE, notOwner.findViewById(R.id.bt_addpeople).getVisibility());
        await(() -> notOwner.list_editer.getCount() == 1);
        notOwner.list_editer.performItemClick(null, 0, 0);
        chooseFromListDialog(2);
        await(() -> "没有操作权限".equals(ShadowToast.getTextOfLatestToast()));
        // The server still reports an editor right (type 2), so the refused change did nothing.
        assertEquals(2, authTypeOf(6));

        AppTestEnv.login("zhangwei", "123456");
        PurviewDetail again = purview(toRights);
        await(() -> again.list_editer.getCount() == 1);
        again.list_editer.performItemClick(null, 0, 0);
        post("documents_auth_add", "documents_ids=6&member_id=105&auth_type=3"); // 陈静 may use it too
        // Item 0 moves member 102 from editors to users; authTypeOf then finds no type 2 entry but
        // a type 3 entry, which gives 3.
        chooseFromListDialog(0); // to the users
        await(() -> again.list_editer.getCount() == 0);
        assertEquals(3, authTypeOf(6));
        // linear_middle switches to the users tab, which lists member 102 and member 105.
        again.findViewById(R.id.linear_middle).performClick();
        await(() -> again.list_user.getCount() == 2);
        again.list_user.performItemClick(null, 0, 0);
        // Item 2 removes the entry; after both removals no type from 2 to 4 has an entry, so
        // authTypeOf gives 0.
        chooseFromListDialog(2); // remove
        await(() -> again.list_user.getCount() == 1);
        again.list_user.performItemClick(null, 0, 0);
        chooseFromListDialog(2);
        await(() -> again.list_user.getCount() == 0);
        assertEquals(0, authTypeOf(6));

        // purview waits for the spinner to hide, so loading rights for id 999, which the server no
        // longer has, must still end the spinner.
        purview(new Intent().putExtra("document_bean", // a document since deleted: the spinner stops all the same
                Document_bean.str2List("[{\"documents_id\":999,\"member_id\":101}]").get(0)));
    }

    @Test
    public void clearingTheCacheDeletesTheDownloadedFiles() throws Exception {
        // A file placed in the viewer's download folder stands for a previously downloaded copy.
        File cached = new File(ShowPDF.file_Location, "cached-copy");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        DcumentAct home = Robolectric.buildActivity(DcumentAct.class).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        assertEquals("清除缓存", ((cn.com.pelrovio.projectk.domain.SlideMenuBean) menu.getItemAtPosition(4)).getContent());
        // Position 4 of the slide menu is checked above to be the clear-cache entry; it asks for
        // confirmation first.
        menu.performItemClick(null, 4, 4);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm button is found by its text in the dialog's view tree, and the file must be
        // gone once it has been tapped.
        find(ask.getWindow().getDecorView(), TextView.class, "确定").performClick();
        assertTrue(!cached.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static void await(BooleanSupplier cond) throws Exception {
        // Fails the test if AppTestEnv.idleUntil reports that the condition did not hold within
        // 15,000 ms.
        assertTrue(AppTestEnv.idleUntil(cond, 15_000));
    }

    private static Intent next(Activity a) throws Exception {
        // Peeking waits without consuming; getNextStartedActivity then removes the Intent so the
        // next call sees the following one.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh widget wraps an inner ListView, and positions in these tests are
        // those of the inner view.
        return ((PullToRefreshListView) a.findViewById(R.id.listview_document)).getRefreshableView();
    }

    private static ListView subList(FrameLayout stack) {
        // The last child of the stack is the most recently opened folder, whose list has the id
        // contact_orgizationsub_listview.
        return (ListView) stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.contact_orgizationsub_listview);
    }

    /** The position of the row named name, -1 when absent. */
    private static int row(ListView list, String name) {
        // Returns -1 before the list or its adapter exist, so await conditions can poll while
        // loading; rows that are not Document_bean, such as headers, are skipped.
        if (list == null || list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Document_bean && name.equals(((Document_bean) o).getDocuments_name())) return i;
        }
        return -1;
    }

    /** A short tap on a folder row, as the row's touch listener reads it. */
    private static void tapFolder(ListView list, String name) {
        // The name must be present; with p = -1, getView would fail.
        int p = row(list, name);
        View item = list.getAdapter().getView(p, null, list).findViewById(R.id.doc_filedir_layout);
        // DOWN and UP share timestamp t and point (1, 1), so the gesture has zero duration and no
        // movement.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The detail of a row of the list DcumentAct opens for subId (16 mine, 17 company, 18 shared). */
    private static Document_Detail detail(int subId, String name) throws Exception {
        // subId picks the section: 16 personal, 17 company, 18 shared.
        DcumentAct home = Robolectric.buildActivity(DcumentAct.class, new Intent().putExtra("subId", subId)).setup().get();
        ListView list = list(home);
        await(() -> row(list, name) > 0);
        // The item click starts Document_Detail, and next(home) hands that Intent to the built
        // activity.
        list.performItemClick(null, row(list, name), 0);
        return Robolectric.buildActivity(Document_Detail.class, next(home)).setup().get();
    }

    private static PurviewDetail purview(Intent intent) throws Exception {
        PurviewDetail rights = Robolectric.buildActivity(PurviewDetail.class, intent).setup().get();
        // The progress view turns GONE when loading ends, whether or not the rights loaded.
        await(() -> rights.findViewById(R.id.progress_purview_detail).getVisibility() == View.GONE);
        return rights;
    }

    private static void password(String pw) throws Exception {
        // ProgressDialog is an AlertDialog subclass, so it is excluded to avoid typing into a
        // loading spinner.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class, null)).setText(pw);
        // The positive button submits the password for checking.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void chooseFromListDialog(int item) {
        // The latest dialog's first ListView holds the choices; item is the position clicked.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) find(root, ListView.class, null)).performItemClick(null, item, item);
    }

    private int commentsOn(long doc) throws Exception {
        // Pulls the total out of the JSON reply, e.g. {"total":15,...} gives 15; if no total
        // matches, parseInt fails on the whole reply.
        return Integer.parseInt(post("comment_document_list", "documents_id=" + doc).replaceAll(".*\"total\":(\\d+).*", "$1"));
    }

    private boolean favourite(long doc) {
        // The trailing comma keeps id 3 from matching 31 or 30 in the favourites list.
        return post("document_list", "type=0&is_favorite=1").contains("\"documents_id\":" + doc + ",");
    }

    private int authTypeOf(long doc) throws Exception {
        // Types are tried in order 2, 3, 4, and the first with any auth_id wins; 0 means no right
        // of these types remains.
        for (int type = 2; type <= 4; type++) {
            if (post("document_auth_list", "documents_id=" + doc + "&type=" + type).contains("\"auth_id\"")) return type;
        }
        return 0;
    }

    private int messagesFor(int member) {
        int n = 0;
        // Only messages with app_id 4 and type_id 18 are counted; both the mention and the rights
        // tests expect one of these per notified member.
        for (Store.Message m : server.store.messages) if (m.member_id == member && m.app_id == 4 && m.type_id == 18) n++;
        return n;
    }

    /** Asks the server replacement directly, as member 101. */
    private String post(String name, String form) {
        // Finds the session by member id, not by whoever logged in last, so queries still run as
        // 101 while member 102 is logged in; if no session matches, "token=null" is sent.
        String token = null;
        for (java.util.Map.Entry<String, Store.Session> e : server.store.sessions.entrySet()) {
            if (e.getValue().member.member_id == 101) token = e.getKey();
        }
        try {
            return AppTestEnv.post("api/documents/" + name, form + "&token=" + token);
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so callers need no throws clause and the
            // test fails with the cause attached.
            throw new AssertionError(e);
        }
    }
}
