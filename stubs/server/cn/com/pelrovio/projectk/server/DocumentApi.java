/* Server replacement: documents, folders, comments, permissions, files. */
package cn.com.pelrovio.projectk.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class DocumentApi {
    static final int APP_DOCUMENT = 4, TYPE_SHARED = 18;
    static final int EDITOR = 2, USER = 3, READER = 4;

    /** This area's state, seeded from seed/document.json. */
    static class Data {
        List<Doc> documents = new ArrayList<>();
        List<Auth> auths = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        long next_id = 1000;
    }

    /** A document or a folder, in a member's own space (0) or the company's (1). */
    static class Doc {
        long documents_id, folder_id;
        int company_id, member_id, space, is_folder, last_update_member_id;
        /** What company members without a grant may do with a company document: 0 nothing, 1 open/download, 2 read online. */
        int company_read = 1;
        String documents_name, password = "", text = "", last_update_time = "", key;
        List<Integer> favorite_members = new ArrayList<>();
        transient byte[] bytes;

        byte[] content() {
            return bytes != null ? bytes : text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A member's right on a document or folder (and what it holds): 2 editor, 3 user, 4 reader. */
    static class Auth {
        long auth_id, documents_id;
        int member_id, auth_type;
    }

    static class Comment {
        long comment_id, documents_id, reply_id;
        int member_id;
        String content, create_time;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.document;
        s.route("api/documents/document_list", r -> {
            Store.Session me = r.session();
            long folder = num(r.get("folder_id"));
            String type = r.get("type");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Doc doc : d.documents) {
                if (doc.company_id != me.companyId) continue;
                boolean in;
                if (r.get("is_favorite").equals("1")) {
                    in = doc.favorite_members.contains(me.member.member_id);
                } else if (type.equals("3")) {
                    in = folder == 0 ? doc.member_id != me.member.member_id && granted(d, doc, me.member.member_id) > 0
                            : doc.folder_id == folder && level(d, doc, me) > 0;
                } else if (type.equals("0")) {
                    in = doc.space == 0 && doc.member_id == me.member.member_id && doc.folder_id == folder;
                } else {
                    in = doc.space == 1 && doc.folder_id == folder;
                }
                if (in) rows.add(row(store, d, doc, me));
            }
            rows.sort((a, b) -> (Integer) b.get("is_folder") - (Integer) a.get("is_folder"));
            return Map.of("documents_list", rows);
        });
        s.route("api/documents/document_upload", r -> {
            Store.Session me = r.session();
            byte[] bytes = r.files.get("filedata");
            String name = r.get("filename");
            if (bytes == null || name.isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Doc doc = new Doc();
            long folderId = num(r.get("folder_id"));
            if (folderId != 0) {
                Doc folder = find(d, folderId, me);
                if (folder.is_folder != 1) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
                if (folder.member_id != me.member.member_id && folder.space != 1 && granted(d, folder, me.member.member_id) != EDITOR) {
                    throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
                }
                doc.space = folder.space;
                doc.folder_id = folderId;
            } else if (r.get("type").equals("0") || r.get("type").equals("1")) {
                doc.space = Integer.parseInt(r.get("type"));
            } else {
                throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            doc.documents_id = ++d.next_id;
            doc.company_id = me.companyId;
            doc.member_id = doc.last_update_member_id = me.member.member_id;
            doc.documents_name = name;
            doc.bytes = bytes;
            doc.last_update_time = now();
            d.documents.add(doc);
            return Map.of("documents_id", doc.documents_id);
        });
        s.route("api/documents/document_content", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            int level = level(d, doc, me);
            return Map.of("download_auth", level == 0 ? 2 : doc.password.isEmpty() ? 0 : 1, "file_read", level);
        });
        s.route("api/documents/document_download", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            if (doc.is_folder == 1 || level(d, doc, me) == 0) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            if (!doc.password.isEmpty() && !doc.password.equals(r.get("password"))) throw new OfficeServer.ApiError(ErrorCode.WRONG_PASSWORD);
            if (doc.key == null) doc.key = UUID.randomUUID().toString().replace("-", "");
            return Map.of("file_url", s.baseUrl() + "api/documents/file?key=" + doc.key);
        });
        s.route("api/documents/file", r -> {
            for (Doc doc : d.documents) if (r.get("key").equals(doc.key)) return doc.content();
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
        s.route("api/documents/document_faovrit", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            Integer id = me.member.member_id;
            if (!doc.favorite_members.remove(id)) doc.favorite_members.add(id);
            return Map.of("is_favorite", doc.favorite_members.contains(id) ? 1 : 0);
        });
        s.route("api/documents/comment_document_list", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Comment c : d.comments) {
                if (c.documents_id != doc.documents_id) continue;
                Store.Member m = store.member(c.member_id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("documents_comment_id", c.comment_id);
                row.put("documents_id", c.documents_id);
                row.put("member_id", c.member_id);
                row.put("member_name", m.member_name);
                row.put("avatar", m.avatar);
                row.put("content", c.content);
                row.put("create_time", c.create_time);
                row.put("reply_id", c.reply_id);
                all.add(0, row);
            }
            int from = (int) Math.min(num(r.get("offset")), all.size());
            int per = r.get("per_page").isEmpty() ? 10 : (int) num(r.get("per_page"));
            return Map.of("total", all.size(), "documents_comment_list", all.subList(from, Math.min(all.size(), from + per)));
        });
        s.route("api/documents/submit_comment_document", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            String content = r.get("content").trim();
            if (content.isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            if (level(d, doc, me) == 0) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            Comment c = new Comment();
            c.comment_id = ++d.next_id;
            c.documents_id = doc.documents_id;
            c.reply_id = num(r.get("reply_id"));
            c.member_id = me.member.member_id;
            c.content = content;
            c.create_time = now();
            d.comments.add(c);
            for (Store.Member m : store.members) {
                if (m != me.member && m.company_ids.contains(me.companyId) && content.contains("@" + m.member_name)) {
                    store.notify(m.member_id, APP_DOCUMENT, TYPE_SHARED, message(me.member, doc));
                }
            }
            return Map.of("documents_comment_id", c.comment_id);
        });
        s.route("api/documents/document_auth_list", r -> {
            Store.Session me = r.session();
            Doc doc = find(d, num(r.get("documents_id")), me);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Auth a : d.auths) {
                if (a.documents_id != doc.documents_id || !String.valueOf(a.auth_type).equals(r.get("type"))) continue;
                Store.Member m = store.member(a.member_id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("auth_id", a.auth_id);
                row.put("member_id", a.member_id);
                row.put("department_id", 0);
                row.put("group_id", 0);
                row.put("avatar", m.avatar);
                row.put("member_name", m.member_name);
                row.put("department_name", m.department_name);
                rows.add(row);
            }
            return Map.of("auth_list", rows);
        });
        s.route("api/documents/documents_auth_add", r -> {
            Store.Session me = r.session();
            int type = authType(r.get("auth_type"));
            for (String id : r.get("documents_ids").split(",")) {
                Doc doc = owned(d, num(id), me);
                for (String mid : r.get("member_id").split(",")) {
                    Store.Member m = mid.isEmpty() ? null : store.member((int) num(mid));
                    if (m == null || !m.company_ids.contains(me.companyId) || m.member_id == doc.member_id) continue;
                    Auth a = null;
                    for (Auth each : d.auths) if (each.documents_id == doc.documents_id && each.member_id == m.member_id) a = each;
                    if (a == null) {
                        a = new Auth();
                        a.auth_id = ++d.next_id;
                        a.documents_id = doc.documents_id;
                        a.member_id = m.member_id;
                        d.auths.add(a);
                        store.notify(m.member_id, APP_DOCUMENT, TYPE_SHARED, message(me.member, doc));
                    }
                    a.auth_type = type;
                }
            }
            return null;
        });
        s.route("api/documents/documents_auth_update", r -> {
            Store.Session me = r.session();
            authOf(d, owned(d, num(r.get("documents_ids")), me), r.get("auth_id")).auth_type = authType(r.get("auth_type"));
            return null;
        });
        s.route("api/documents/documents_auth_delete_do", r -> {
            Store.Session me = r.session();
            d.auths.remove(authOf(d, owned(d, num(r.get("documents_id")), me), r.get("auth_id")));
            return null;
        });
    }

    /** A row of DOCUMENT_LIST as Document_bean reads it (download_auth left out: the detail asks for it). */
    private static Map<String, Object> row(Store store, Data d, Doc doc, Store.Session me) {
        Map<String, Object> row = new LinkedHashMap<>();
        Doc folder = doc.folder_id == 0 ? null : byId(d, doc.folder_id);
        row.put("documents_id", doc.documents_id);
        row.put("member_id", doc.member_id);
        row.put("folder_id", doc.folder_id);
        row.put("dir_path", path(d, folder));
        row.put("documents_name", doc.documents_name);
        row.put("member_name", store.member(doc.member_id).member_name);
        row.put("last_update_member_name", store.member(doc.last_update_member_id == 0 ? doc.member_id : doc.last_update_member_id).member_name);
        row.put("last_update_time", doc.last_update_time);
        row.put("file_size", doc.is_folder == 1 ? 0 : doc.content().length);
        row.put("file_read", level(d, doc, me));
        row.put("is_favorite", doc.favorite_members.contains(me.member.member_id) ? 1 : 0);
        int comments = 0;
        for (Comment c : d.comments) if (c.documents_id == doc.documents_id) comments++;
        row.put("comment_totle", comments);
        row.put("is_folder", doc.is_folder);
        return row;
    }

    /** The path of a folder row itself ("" for the root): its parents' names, each followed by "/". */
    private static String path(Data d, Doc folder) {
        return folder == null ? "" : path(d, folder.folder_id == 0 ? null : byId(d, folder.folder_id)) + folder.documents_name + "/";
    }

    /** What the member may do with doc: 0 nothing, 1 open and download, 2 read online only. */
    static int level(Data d, Doc doc, Store.Session me) {
        if (doc.company_id != me.companyId) return 0;
        if (doc.member_id == me.member.member_id) return 1;
        int best = 0;
        for (Doc at = doc; at != null; at = at.folder_id == 0 ? null : byId(d, at.folder_id)) {
            int t = granted(d, at, me.member.member_id);
            if (t == EDITOR || t == USER) return 1;
            if (t == READER) best = 2;
        }
        if (doc.space == 1 && doc.company_read != 0 && best != 1) best = doc.company_read == 1 ? 1 : 2;
        return best;
    }

    /** The member's own grant on doc itself (0 when none). */
    private static int granted(Data d, Doc doc, int memberId) {
        for (Auth a : d.auths) if (a.documents_id == doc.documents_id && a.member_id == memberId) return a.auth_type;
        return 0;
    }

    private static Map<String, Object> message(Store.Member from, Doc doc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_name", from.member_name);
        m.put("documents_name", doc.documents_name);
        m.put("documents_id", doc.documents_id);
        m.put("is_folder", doc.is_folder);
        m.put("is_folde", doc.is_folder);
        return m;
    }

    private static Doc byId(Data d, long id) {
        for (Doc doc : d.documents) if (doc.documents_id == id) return doc;
        return null;
    }

    private static Doc find(Data d, long id, Store.Session me) throws OfficeServer.ApiError {
        Doc doc = byId(d, id);
        if (doc == null || doc.company_id != me.companyId) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        return doc;
    }

    private static Doc owned(Data d, long id, Store.Session me) throws OfficeServer.ApiError {
        Doc doc = find(d, id, me);
        if (doc.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
        return doc;
    }

    private static Auth authOf(Data d, Doc doc, String authId) throws OfficeServer.ApiError {
        for (Auth a : d.auths) if (a.documents_id == doc.documents_id && String.valueOf(a.auth_id).equals(authId)) return a;
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    private static int authType(String v) throws OfficeServer.ApiError {
        if (!v.equals("2") && !v.equals("3") && !v.equals("4")) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        return Integer.parseInt(v);
    }

    private static long num(String v) throws OfficeServer.ApiError {
        try {
            return v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
