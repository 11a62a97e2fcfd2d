/* Server replacement: the micro-chat feed, comments, votes, topics. */
package cn.com.pelrovio.projectk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the micro-chat feed from in-memory posts, checking every post against the session's
 * company. The list walks posts newest first, skips the first offset matches whose content
 * contains the topic, and returns up to PAGE rows. bean builds each row, counting forwards by
 * scanning all posts for its id and nesting the parent's row. A comment is appended and notifies
 * the author unless the commenter wrote the post; a forward gets the last post's id plus one and
 * points at the original's root. Praise and favourite routes share mark, which fails when the
 * member's id is already in, or already out of, the list.
 */
final class ChatApi {
    static final int PAGE = 10;

    /** This area's state, seeded from seed/chat.json. */
    static class Data {
        List<Post> posts = new ArrayList<>();
    }

    /** A post; images is the JSON text of [{images_small, images}], media_type 1 video / 2 audio, expand_type 1 a vote. */
    static class Post {
        int ichat_id, member_id, company_id, parent_id, media_type, expand_type;
        String content, create_date, source, address, images, media;
        List<Comment> comments = new ArrayList<>();
        List<Integer> praised = new ArrayList<>();
        List<Integer> faved = new ArrayList<>();
    }

    static class Comment {
        int member_id;
        String content, create_date;
    }

    static void register(OfficeServer s) {
        Data d = s.store.chat;
        s.route("api/microchat/micro_chat_list", r -> {
            Store.Session me = r.session();
            int offset = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
            String topic = r.get("topic");
            List<Map<String, Object>> page = new ArrayList<>();
            int seen = 0;
            for (int i = d.posts.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                Post p = d.posts.get(i);
                if (p.company_id != me.companyId || !p.content.contains(topic)) continue;
                if (seen++ >= offset) page.add(bean(s.store, d, p, me));
            }
            return page;
        });
        s.route("api/microchat/micro_chat_detail", r -> {
            Store.Session me = r.session();
            Post p = post(d, r, me);
            Map<String, Object> out = bean(s.store, d, p, me);
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Comment c : p.comments) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("member_name", s.store.member(c.member_id).member_name);
                row.put("content", c.content);
                row.put("create_date", c.create_date);
                comments.add(row);
            }
            out.put("comments", comments);
            return out;
        });
        s.route("api/microchat/micro_chat_comment", r -> {
            Store.Session me = r.session();
            Post p = post(d, r, me);
            if (r.get("content").trim().isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Comment c = new Comment();
            c.member_id = me.member.member_id;
            c.content = r.get("content");
            c.create_date = ClockingApi.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm");
            p.comments.add(c);
            if (p.member_id != me.member.member_id) {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("member_name", me.member.member_name);
                content.put("ichat_id", p.ichat_id);
                content.put("content", c.content);
                s.store.notify(p.member_id, 5, 5, content);
            }
            return null;
        });
        s.route("api/microchat/micro_chat_forward", r -> {
            Store.Session me = r.session();
            Post original = post(d, r, me);
            Post p = new Post();
            p.ichat_id = d.posts.isEmpty() ? 1 : d.posts.get(d.posts.size() - 1).ichat_id + 1;
            p.member_id = me.member.member_id;
            p.company_id = me.companyId;
            p.parent_id = original.parent_id != 0 ? original.parent_id : original.ichat_id;
            p.content = r.get("content");
            p.create_date = ClockingApi.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm");
            p.source = source(r.get("source"));
            d.posts.add(p);
            return null;
        });
        mark(s, "praise", true, p -> p.praised);
        mark(s, "favorites", true, p -> p.faved);
        mark(s, "praise_cancel", false, p -> p.praised);
        mark(s, "favorites_cancel", false, p -> p.faved);
    }

    /** A like or a favourite set or taken back: the member's id in or out of the post's list. */
    private static void mark(OfficeServer s, String name, boolean on, java.util.function.Function<Post, List<Integer>> list) {
        s.route("api/microchat/micro_chat_" + name, r -> {
            Store.Session me = r.session();
            List<Integer> ids = list.apply(post(s.store.chat, r, me));
            Integer id = me.member.member_id;
            if (on == ids.contains(id)) throw new OfficeServer.ApiError(ErrorCode.FAILED);
            if (on) ids.add(id);
            else ids.remove(id);
            return null;
        });
    }

    private static Post find(Data d, int id) {
        for (Post p : d.posts) if (p.ichat_id == id) return p;
        return null;
    }

    private static Post post(Data d, OfficeServer.Request r, Store.Session me) throws OfficeServer.ApiError {
        Post p = r.get("ichat_id").matches("\\d+") ? find(d, Integer.parseInt(r.get("ichat_id"))) : null;
        if (p == null || p.company_id != me.companyId) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        return p;
    }

    private static String source(String client) {
        return "3".equals(client) ? "来自安卓客户端" : "来自网页";
    }

    /** A post as Micro_Chat_bean reads it, counters and the member's own marks computed. */
    private static Map<String, Object> bean(Store store, Data d, Post p, Store.Session me) {
        Store.Member author = store.member(p.member_id);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("ichat_id", p.ichat_id);
        b.put("member_id", String.valueOf(p.member_id));
        b.put("member_name", author.member_name);
        b.put("avatar", author.avatar == null ? "" : author.avatar);
        b.put("create_date", p.create_date);
        b.put("source", p.source);
        b.put("address", p.address);
        b.put("content", p.content);
        b.put("images", p.images);
        b.put("media_type", p.media_type);
        b.put("media", p.media);
        b.put("expand_type", p.expand_type);
        int forwards = 0;
        for (Post each : d.posts) if (each.parent_id == p.ichat_id) forwards++;
        b.put("transnum", forwards);
        b.put("mreply", p.comments.size());
        b.put("mdig", p.praised.size());
        b.put("mfav", p.faved.size());
        b.put("isDiged", p.praised.contains(me.member.member_id) ? 1 : 0);
        b.put("isFaved", p.faved.contains(me.member.member_id) ? 1 : 0);
        Post parent = p.parent_id == 0 ? null : find(d, p.parent_id);
        if (parent != null) b.put("parent", bean(store, d, parent, me));
        return b;
    }
}
