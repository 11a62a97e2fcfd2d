/*
 * Covers the main functions after logging in through AppTestEnv: the legwork order list, the to-do
 * list, the paged function grid from EntranceViewFactory_2 with its notification badges, the
 * recommended list in RecommendFragment, and the image picker fed by a fake media provider. Each
 * test builds its screens with Robolectric and waits with AppTestEnv.idleUntil for lists that load
 * from the test server. Navigation is checked by reading the next started activity from the host's
 * shadow. Some tests change static state: GlobalVar.UserInfo.IS_OUTWROK,
 * ImgSelectorActivity.maxCanSelectNum and the notification store. Only the selection limit is put
 * back afterwards.
 */
package cn.com.pelrovio.projectk.act.main;

import static cn.com.pelrovio.projectk.AppTestEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.imgselector.FileTraversal;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgSelectorActivity;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgsActivity;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.meeting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Legwork, to-do, the function list with the recommended items, and the image picker. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    @Before
    public void logIn() throws Exception {
        AppTestEnv.login("zhaoqiang", "111111");
        // The loop empties the started-activity queue as seen through a plain activity, dropping
        // what the login launched. Otherwise the tests' getNextStartedActivity calls would see
        // those launches first.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        while (shadowOf(any).getNextStartedActivity() != null) continue; // the login's own
    }

    @Test
    public void legworkShowsTheOrdersSentToTheMember() throws Exception {
        // The action extra 46 is the same value that the home feed's legwork rows send, as checked
        // in HomeTest.
        LegWorkActivity orders = Robolectric.buildActivity(LegWorkActivity.class,
                new Intent().putExtra("action", 46)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.core_list);
        // The adapter is null until the orders arrive from the server, so a non-null adapter means
        // the list has loaded.
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter() != null, 15_000));
        // Items are plain strings made of a sentence, a newline and a time.
        assertEquals("张伟在2026-12-10给你派发了外勤工单\n2026-12-10 08:40", list.getAdapter().getItem(0));
        // Every row must be an order-dispatch line, not just the first one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getAdapter().getItem(i).toString().contains("派发了外勤工单"));
        }
    }

    @Test
    public void toDoListShowsTheMembersItems() throws Exception {
        ToDoListAct todo = Robolectric.buildActivity(ToDoListAct.class).setup().get();
        ListView list = (ListView) todo.findViewById(R.id.push_listview);
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter() != null, 15_000));
        // Items are maps, and key "a" holds the item's text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("拜访客户并提交外勤记录", ((Map<?, ?>) list.getAdapter().getItem(0)).get("a"));
    }

    @Test
    public void functionGridShowsPagesOfEightWithBadgesAndOpensEntries() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The badge store is cleared first, so the count below comes only from the two notices
        // added here.
        NotificationUtil.getInstance(host).clearAllNotifications();
        PushNotification notice = new PushNotification();
        notice.setApp_id(1000);
        notice.setSub_id(15);
        NotificationUtil.getInstance(host).addPushNotification(notice);
        // The same notification is added twice, and the badge then reads 2, so each addition
        // counts even when the two are equal.
        NotificationUtil.getInstance(host).addPushNotification(notice);
        EntranceViewFactory_2 factory = new EntranceViewFactory_2(host, FunctionList.fuctionlist);
        host.setContentView(factory.getApplicationView());
        // The pager is looked up in the window after the refresh rather than taken from the
        // factory, since a later refresh puts a new pager in its place.
        factory.NotifyDataChange();
        // The result is ignored; the call is here only for the idling it does before its first
        // check.
        AppTestEnv.idleUntil(() -> true, 0);
        ViewPager pager = find(host.getWindow().getDecorView(), ViewPager.class, null);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are found by the label of their first slot, not by index.
        View first = page(pager, "公告");
        // The first slot's badge shows the 2 added notices, and the second slot's badge stays
        // hidden.
        assertEquals("2", ((TextView) first.findViewById(R.id.main_centratmsg_1)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.main_centratmsg_2).getVisibility());

        // Slot 3 of the first page opens DcumentAct.
        first.findViewById(R.id.main_centralay_3).performClick();
        assertEquals(DcumentAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(1);
        View second = page(pager, "外勤");
        // With the flag at 0, the legwork slot only shows a toast and starts nothing. With 1 it
        // opens LegWorkActivity, and the flag is left at 1 afterwards.
        GlobalVar.UserInfo.IS_OUTWROK = 0;
        second.findViewById(R.id.main_centralay_1).performClick();
        assertEquals(host.getString(R.string.toast_main_prompt_1), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        GlobalVar.UserInfo.IS_OUTWROK = 1;
        second.findViewById(R.id.main_centralay_1).performClick();
        assertEquals(LegWorkActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        factory.NotifyDataChange(); // refreshed while on page 2: the new pager shows page 1 again
        AppTestEnv.idleUntil(() -> true, 0);
        // The pager is looked up again, because the one held in pager is no longer the one shown.
        page(find(host.getWindow().getDecorView(), ViewPager.class, null), "公告").findViewById(R.id.main_centralay_3).performClick();
        assertEquals(DcumentAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendedItemOpensItsFunction() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commit();
        // Running the pending transaction right away makes the fragment's views exist before the
        // findViewById below.
        host.getSupportFragmentManager().executePendingTransactions();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.public_listview)).getRefreshableView();
        assertTrue(AppTestEnv.idleUntil(() -> list.getAdapter().getCount() == 4, 15_000)); // a header and 3 items
        // With the header at position 0, position 2 is the second item.
        list.performItemClick(null, 2, 0);
        assertEquals(DcumentAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** A media store holding three images in two folders. */
    public static class Images extends ContentProvider {
        /**
         * Ignores every query argument and returns the same three paths in the DATA column. Two
         * are in DCIM and one is in Pictures, which the picker groups into two folders.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String p : new String[] {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/Pictures/c.png"}) c.addRow(new Object[] {p});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void imagePickerReturnsTheChosenImagesOfAFolderUpToTheLimit() throws Exception {
        // Registered under the authority "media", so the picker's MediaStore image queries are
        // answered by Images.
        ShadowContentResolver.registerProviderInternal("media", new Images());
        ImgSelectorActivity folders = Robolectric.buildActivity(ImgSelectorActivity.class).setup().get();
        ListView list = find(folders.getWindow().getDecorView(), ListView.class, null);
        assertEquals(2, list.getAdapter().getCount());
        // A folder is labelled by its directory name and its image count: DCIM holds a.jpg and
        // b.jpg, giving "DCIM (2)".
        assertEquals("DCIM (2)", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(folders).getNextStartedActivityForResult();
        // The chosen folder travels as a parcelable FileTraversal under "data", listing that
        // folder's paths in query order.
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), ((FileTraversal) open.intent.getParcelableExtra("data")).filecontent);

        // The limit is a static shared by every picker, so it is saved here and restored in
        // finally.
        int max = ImgSelectorActivity.maxCanSelectNum;
        ImgSelectorActivity.maxCanSelectNum = 1;
        try {
            ImgsActivity imgs = Robolectric.buildActivity(ImgsActivity.class, open.intent).setup().get();
            android.widget.GridView grid = (android.widget.GridView) imgs.findViewById(R.id.gridView1);
            // Position 1 takes b.jpg first. With a limit of 1, the later tap on a.jpg is refused,
            // so only b.jpg comes back.
            grid.performItemClick(null, 1, 1);
            grid.performItemClick(null, 0, 0); // over the limit: refused
            // sendfiles sets RESULT_OK with the chosen paths as the string list extra "data".
            imgs.sendfiles(null);
            assertEquals(Activity.RESULT_OK, shadowOf(imgs).getResultCode());
            Intent chosen = shadowOf(imgs).getResultIntent();
            assertEquals(List.of("/sdcard/DCIM/b.jpg"), chosen.getStringArrayListExtra("data"));
            // Handing that result back to the folder screen makes it pass the same list on as its
            // own result.
            shadowOf(folders).receiveResult(open.intent, Activity.RESULT_OK, chosen);
            assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
            assertEquals(List.of("/sdcard/DCIM/b.jpg"), shadowOf(folders).getResultIntent().getStringArrayListExtra("data"));
        } finally {
            ImgSelectorActivity.maxCanSelectNum = max;
        }
    }

    /** The pager page whose first slot is named name. */
    private static View page(ViewPager pager, String name) {
        // Only pages the pager currently holds as child views are searched, so a page not created
        // yet ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (name.contentEquals(((TextView) p.findViewById(R.id.main_centratxt_1)).getText())) return p;
        }
        throw new AssertionError("no page starting with " + name);
    }

}
