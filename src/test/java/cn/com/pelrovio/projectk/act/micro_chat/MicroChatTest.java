/*
 * Drives the micro-chat screens under Robolectric against the test server. feed() logs in, builds
 * Micro_chatAct, waits for the seeded posts and empties its queue of started activities; row()
 * renders a post's list row, found by the start of its text. Clicks on rendered rows start
 * activities that started() pops from the field act, which each feed() call points at the newest
 * feed. The detail, vote, topic and video screens are then built from those Intents. Some tests
 * also read the server store directly, such as the last message a comment produced.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.server.Store;

import com.selnetor.meeting.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The micro-chat: feed, likes, detail and comments, forward, votes, links, video. */
@RunWith(RobolectricTestRunner.class)
public class MicroChatTest {
    /**
     * The test server, used for its store of messages and for baseUrl when building video
     * addresses.
     */
    private OfficeServer server;
    /**
     * The activity whose started Intents started() pops; feed() sets it, so a test must call
     * feed() before started().
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnv.server();
    }

    private Micro_chatAct feed(String account, String password) throws Exception {
        AppTestEnv.login(account, password);
        Micro_chatAct feed = Robolectric.buildActivity(Micro_chatAct.class).setup().get();
        act = feed;
        // Waits until at least seven posts have loaded, so a row() lookup does not run against a
        // partial feed.
        assertTrue(AppTestEnv.idleUntil(() -> feed.datas.size() >= 7, 15_000));
        // Pops every Intent already started during login and loading, so that started() later sees
        // only the Intents from the test's own clicks.
        while (shadowOf(feed).getNextStartedActivity() != null) {
            // the login's main screen
        }
        return feed;
    }

    /** The row of the post whose text starts with text, rendered. */
    private View row(Micro_chatAct feed, String text) {
        return row(feed, text, null);
    }

    /** The same, rendered into a row the list reuses. */
    private View row(Micro_chatAct feed, String text, View reused) {
        ListView list = (ListView) feed.findViewById(R.id.misc_list);
        for (int i = 0; i < feed.datas.size(); i++) {
            // Matches the first post whose content starts with the text and renders it through the
            // adapter; passing a reused view goes through the adapter's convertView path.
            if (feed.datas.get(i).getContent().startsWith(text)) return feed.adapter.getView(i, reused, list);
        }
        // Fails the test when no post matches, rather than returning null.
        throw new AssertionError("no post " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent started() {
        Intent next = shadowOf(act).getNextStartedActivity();
        // Fails when the click started nothing, so callers can use the Intent without a null
        // check.
        assertTrue(next != null);
        return next;
    }

    @Test
    public void feedShowsThePostsWithRepostsImagesVotesAndMedia() throws Exception {
        Micro_chatAct feed = feed("zhangwei", "123456");
        // No loaded post may contain this text, so posts containing it are kept out of the feed.
        for (Micro_Chat_bean b : feed.datas) assertFalse(b.getContent().contains("华南"));
        // USER_IDS is a static map from display name to id, held as a String.
        assertEquals("101", Micro_chatAct.USER_IDS.get("张伟"));

        View repost = row(feed, "一定准时到");
        assertEquals("赵强", text(repost, R.id.userName));
        // A repost shows its parent in the linear block, with the parent's text at the start of
        // content_parent, and its own like and comment counts.
        assertEquals(View.VISIBLE, repost.findViewById(R.id.linear).getVisibility());
        assertTrue(text(repost, R.id.content_parent).startsWith("欢迎大家使用微聊"));
        assertEquals("2", text(repost, R.id.priase_num));
        assertEquals("1", text(repost, R.id.discuss_num));
        assertEquals("1", text(row(feed, "欢迎大家"), R.id.forwarded_num));
        Spanned welcome = (Spanned) ((TextView) row(feed, "欢迎大家").findViewById(R.id.content)).getText();
        ImageSpan[] faces = welcome.getSpans(0, welcome.length(), ImageSpan.class); // <KK01KK> in the post
        assertEquals(1, faces.length);
        // Exactly one ImageSpan covers the face marker, and the text under the span reads "[01]",
        // so the marker is rewritten in the text while the image is drawn over it.
        assertEquals("[01]", welcome.subSequence(welcome.getSpanStart(faces[0]), welcome.getSpanEnd(faces[0])).toString());

        assertEquals(View.VISIBLE, row(feed, "年会节目").findViewById(R.id.layout_toupiao).getVisibility());
        // The vote block shows only on the vote post and stays hidden on the repost.
        assertEquals(View.GONE, repost.findViewById(R.id.layout_toupiao).getVisibility());

        row(feed, "@张伟 上月").findViewById(R.id.image).performClick();
        Intent preview = started();
        assertEquals(ActPreViewImage.class.getName(), preview.getComponent().getClassName());
        // A single image opens the preview screen, with the image's address under the "bmp_big"
        // extra.
        assertTrue(preview.getStringExtra("bmp_big").endsWith("upload/microchat/1.jpg"));

        View party = row(feed, "团建的视频");
        GridView grid = (GridView) party.findViewById(R.id.gridview_imgs);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, 1, 1);
        Intent gallery = started();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((List<?>) gallery.getSerializableExtra("img_list")).size());
        // Clicking the second grid cell starts the gallery with both images and position 1.
        assertEquals(1, gallery.getIntExtra("position", 0));
        party.findViewById(R.id.micro_media_lay).performClick();
        Intent video = started();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("VedioUrl").endsWith("upload/microchat/party.mp4"));
        // Rendering the repost into the video post's reused row must hide the image grid again, so
        // the adapter resets visibility on a recycled view.
        assertEquals(View.GONE, row(feed, "一定准时到", party).findViewById(R.id.gridview_imgs).getVisibility());
    }

    @Test
    public void likeAndFavouriteAreKeptByTheServer() throws Exception {
        Micro_chatAct feed = feed("lina", "654321");
        // Like and favourite are both clicked before the wait, and each poll renders the row anew,
        // so the counts come from the adapter's current data.
        row(feed, "http://example.com").findViewById(R.id.priase_layout).performClick();
        row(feed, "http://example.com").findViewById(R.id.save_layout).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> "1".equals(text(row(feed, "http://example.com"), R.id.save_num))
                && "1".equals(text(row(feed, "http://example.com"), R.id.priase_num)), 15_000));

        // A new feed for the same account must show the like as loaded from the server; clicking
        // it again removes it, and the third feed confirms that the server kept the removal.
        Micro_chatAct again = feed("lina", "654321");
        View row = row(again, "http://example.com");
        assertEquals("1", text(row, R.id.priase_num));
        row.findViewById(R.id.priase_layout).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> "0".equals(text(row(again, "http://example.com"), R.id.priase_num)), 15_000));
        assertEquals("0", text(row(feed("lina", "654321"), "http://example.com"), R.id.priase_num));
    }

    @Test
    public void commentOnAPostReachesItsAuthor() throws Exception {
        Micro_chatAct feed = feed("zhaoqiang", "111111");
        row(feed, "今天例会的录音").findViewById(R.id.discuss_layout).performClick();
        Intent open = started();
        // The comment button opens the detail screen with isEntercomment set.
        assertTrue(open.getBooleanExtra("isEntercomment", false));
        Micro_chat_detail detail = Robolectric.buildActivity(Micro_chat_detail.class, open).setup().get();
        LinearLayout lay = (LinearLayout) detail.findViewById(R.id.misc_detail_lay);
        // The layout holds one view before the comment and two after, the second starting with the
        // commenter's name, a full-width colon and the comment text.
        assertTrue(AppTestEnv.idleUntil(() -> lay.getChildCount() == 1, 15_000));
        ((EditText) detail.findViewById(R.id.misc_comment_edit)).setText("录音收到了");
        detail.findViewById(R.id.misc_comment_send).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> lay.getChildCount() == 2, 15_000));
        assertTrue(((TextView) lay.getChildAt(1)).getText().toString().startsWith("赵强：录音收到了"));

        // The comment leaves a message in the server store for member 101, with app_id and type_id
        // both 5.
        Store.Message m = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals(101, m.member_id);
        assertEquals(5, m.app_id);
        assertEquals(5, m.type_id);
        // The author's message opens the same post.
        Intent fromMessage = AppMessageID2Str.enterToDetial(detail, m.app_id, m.type_id, m.content);
        Micro_chat_detail again = Robolectric.buildActivity(Micro_chat_detail.class, fromMessage).setup().get();
        LinearLayout lay2 = (LinearLayout) again.findViewById(R.id.misc_detail_lay);
        assertTrue(AppTestEnv.idleUntil(() -> lay2.getChildCount() == 2, 15_000));
    }

    @Test
    public void forwardShowsAtTheTopWithItsParent() throws Exception {
        Micro_chatAct feed = feed("chenjing", "222222");
        row(feed, "一定准时到").findViewById(R.id.frowarded_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        // The forward dialog's edit box is prefilled with "//@", the author, a colon and the post
        // text; the test puts its own words in front before confirming.
        assertEquals("//@赵强:一定准时到", edit.getText().toString());
        edit.setText("转给大家 " + edit.getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestEnv.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 15_000));

        // A fresh feed must list the forward first, with the reposted post as its parent.
        Micro_Chat_bean top = feed("chenjing", "222222").datas.get(0);
        assertEquals("转给大家 //@赵强:一定准时到", top.getContent());
        assertTrue(top.getParent().getContent().startsWith("欢迎大家使用微聊"));
    }

    @Test
    public void voteMessageOpensTheVotePost() throws Exception {
        feed("zhangwei", "123456");
        // App 5 with type 35 and content holding ichat_id 3 routes to the vote detail, which is
        // built from the returned Intent.
        Intent open = AppMessageID2Str.enterToDetial(act, 5, 35, "{\"ichat_id\":3}");
        Micro_VoteDetail vote = Robolectric.buildActivity(Micro_VoteDetail.class, open).setup().get();
        LinearLayout lay = (LinearLayout) vote.findViewById(R.id.misc_detail_lay);
        assertTrue(AppTestEnv.idleUntil(() -> lay.getChildCount() == 1, 15_000));
        assertEquals(View.VISIBLE, lay.getChildAt(0).findViewById(R.id.layout_toupiao).getVisibility());
        assertEquals("年会节目大家投票选一下 #公司活动#", text(lay.getChildAt(0), R.id.toupiao_content));
    }

    private static Intent click(SpannableString text, String part, Activity from) {
        // Runs the first ClickableSpan that covers the first character of part, with a null view,
        // and returns the Intent it started; returns null when that character has no clickable
        // span.
        int at = text.toString().indexOf(part);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        if (spans.length == 0) return null;
        spans[0].onClick(null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheMemberTheTopicAndTheBrowser() throws Exception {
        Micro_chatAct feed = feed("zhangwei", "123456");
        SpannableString s = RichtextParse.formatContentNoClick("www.example.com/a 问 @李娜：好 #公司活动# 和 @张伟", feed);
        Intent person = click(s, "@李娜", feed);
        assertEquals(PersonInfoAct2.class.getName(), person.getComponent().getClassName());
        // A member mention opens the person screen with the member's id as a String extra.
        assertEquals("102", person.getStringExtra("UserID"));
        assertEquals("http://www.example.com/a", click(s, "www", feed).getData().toString());
        SpannableString spaced = RichtextParse.formatContentNoClick("  www.example.com/b 看看", feed);
        assertEquals("http://www.example.com/b", click(spaced, "www", feed).getData().toString());
        // The last mention in the string gets no clickable span, so click returns null.
        assertEquals(null, click(s, "@张伟", feed));

        Intent topic = click(s, "#公司活动#", feed);
        // The topic span starts the topic list with the whole topic text, hashes included, under
        // the "topic" extra.
        assertEquals("#公司活动#", topic.getStringExtra("topic"));
        Micro_chat_IssuesList issues = Robolectric.buildActivity(Micro_chat_IssuesList.class, topic).setup().get();
        assertTrue(AppTestEnv.idleUntil(() -> issues.datas.size() >= 2, 15_000));
        for (Micro_Chat_bean b : issues.datas) assertTrue(b.getContent().contains("#公司活动#"));
        // This text, with the link after other words and without a path, yields no clickable span
        // in its first 20 characters.
        assertEquals(0, RichtextParse.formatContentNoClick("见 www.example.com", feed).getSpans(0, 20, ClickableSpan.class).length);
    }

    @Test
    public void videoPlaysAndPausesOrClosesWithoutAnAddress() throws Exception {
        Intent withUrl = new Intent().putExtra("VedioUrl", server.baseUrl() + "upload/microchat/party.mp4");
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, withUrl).setup().get();
        android.widget.VideoView view = (android.widget.VideoView) video.findViewById(R.id.study_videoview);
        assertEquals(server.baseUrl() + "upload/microchat/party.mp4", shadowOf(view).getVideoURIString());
        // Robolectric never prepares the video, so the test calls the prepared listener itself
        // with a null player; playback starts from that callback.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        // The play/pause control toggles playback, so a single click after the start must pause
        // it.
        video.findViewById(R.id.study_play_pause).performClick();
        assertFalse(view.isPlaying());
        assertTrue(video.findViewById(R.id.study_main_seekbar) != null);

        // With no address extra the screen must finish itself and show the invalid-address toast.
        VideoViewActivity none = Robolectric.buildActivity(VideoViewActivity.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("视频地址无效", ShadowToast.getTextOfLatestToast());
    }
}
