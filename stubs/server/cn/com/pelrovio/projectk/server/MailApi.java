/* Server replacement: internal mail (weiyou) and its attachments. */
package cn.com.pelrovio.projectk.server;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MailApi {
    /** The home-feed app and type of "a mail for you" (Act_EmailList.APP_ID_EMAIL / APP_ID_SUB_ID). */
    static final int APP_ID = 6, TYPE_ID = 9;
    static final String FILES = "api/weiyou/file/";

    /** This area's state, seeded from seed/mail.json. */
    static class Data {
        List<Mail> mails = new ArrayList<>();
        List<Inbox> inbox = new ArrayList<>();
        List<Attachment> files = new ArrayList<>();
        /** Mails, inbox rows and attachments share one id sequence, so an id names one of them. */
        int lastId = 1000;
        long lastTime;
    }

    /** A recipient or an attachment as WEIYOU_DETIAL lists them ({id, name[, url]}). */
    static class Ref {
        String id, name, url;

        Ref(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A sent mail or a draft. */
    static class Mail {
        int micromail_id, member_id;
        long create_time;
        boolean draft, sender_deleted;
        String subject = "", content = "", send_to = "", cc = "", forward_id = "", parent_id = "",
                send_outside_ids = "", cc_outside_ids = "";
        List<Ref> send_to_members = new ArrayList<>(), send_departments = new ArrayList<>(),
                send_groups = new ArrayList<>(), cc_members = new ArrayList<>(),
                cc_departments = new ArrayList<>(), cc_groups = new ArrayList<>();
        List<Integer> files = new ArrayList<>();
    }

    /** One recipient's copy of a mail. */
    static class Inbox {
        int micromail_inbox_id, micromail_id, member_id, is_read;
        boolean deleted;
    }

    static class Attachment {
        int id;
        String name;
        byte[] bytes;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.mail;
        s.route("api/weiyou/weiyou_list", r -> {
            Store.Member me = r.session().member;
            int tab = number(r.get("tab"));
            long time = number(r.get("time"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (tab == 0) {
                for (Inbox in : d.inbox) {
                    Mail m = mail(d, in.micromail_id);
                    // Only the inbox takes newer mail in front; sent and drafts reload their first page.
                    if (in.member_id == me.member_id && !in.deleted && m != null && m.create_time > time) {
                        rows.add(row(store, m, in.micromail_inbox_id, in.is_read));
                    }
                }
            } else {
                for (Mail m : d.mails) {
                    if (m.member_id == me.member_id && !m.sender_deleted && m.draft == (tab == 2)) {
                        rows.add(row(store, m, m.micromail_id, 1));
                    }
                }
            }
            rows.sort((a, b) -> Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
            int offset = Math.min(number(r.get("offset")), rows.size());
            int perpage = r.get("perpage").isEmpty() ? 10 : number(r.get("perpage"));
            return rows.subList(offset, Math.min(rows.size(), offset + perpage));
        });
        s.route("api/weiyou/weiyou_detial", r -> {
            Store.Member me = r.session().member;
            int tab = number(r.get("tab"));
            Mail m;
            if (tab == 0) {
                Inbox in = inbox(d, me, r.get("micromail_id"));
                in.is_read = 1;
                m = mail(d, in.micromail_id);
            } else {
                m = own(d, me, r.get("micromail_id"), tab == 2);
            }
            return detail(store, m);
        });
        s.route("api/weiyou/weiyou_delete", r -> {
            Store.Member me = r.session().member;
            int tab = number(r.get("tab"));
            for (String id : r.get("ids").split(",")) {
                if (tab == 0) {
                    inbox(d, me, id).deleted = true;
                } else if (tab == 1) {
                    own(d, me, id, false).sender_deleted = true;
                } else {
                    d.mails.remove(own(d, me, id, true));
                }
            }
            return null;
        });
        s.route("api/weiyou/weiyou_send", r -> save(store, r, false));
        s.route("api/weiyou/weiyou_savedraft", r -> save(store, r, true));
        s.routeRaw(FILES, ex -> serveFile(store, ex));
    }

    /** WEIYOU_SEND / WEIYOU_SAVEDRAFT: a new mail or draft, or the draft draft_id sent or saved again. */
    private static Object save(Store store, OfficeServer.Request r, boolean draft) throws OfficeServer.ApiError {
        Data d = store.mail;
        Store.Session session = r.session();
        Mail m = r.get("draft_id").isEmpty() ? new Mail() : own(d, session.member, r.get("draft_id"), true);
        m.member_id = session.member.member_id;
        m.draft = draft;
        m.subject = r.get("subject");
        m.content = r.get("content");
        m.send_to = r.get("send_to");
        m.cc = r.get("cc");
        m.forward_id = r.get("forward_id");
        m.parent_id = r.get("parent_id");
        m.send_outside_ids = r.get("send_outside_ids");
        m.cc_outside_ids = r.get("cc_outside_ids");
        m.send_to_members = members(store, session, r.get("send_to_ids"));
        m.cc_members = members(store, session, r.get("cc_ids"));
        m.send_departments = named(r.get("send_department_ids"), m.send_to, "(部门)");
        m.cc_departments = named(r.get("cc_department_ids"), m.cc, "(部门)");
        m.send_groups = named(r.get("send_group_ids"), m.send_to, "(群组)");
        m.cc_groups = named(r.get("cc_group_ids"), m.cc, "(群组)");
        if (!draft && m.send_to_members.isEmpty() && m.send_departments.isEmpty() && m.send_groups.isEmpty()
                && m.send_outside_ids.isEmpty()) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
        m.files = new ArrayList<>();
        for (String id : r.get("file_ids").split(",")) {
            if (!id.isEmpty()) m.files.add(attachment(d, id).id);
        }
        for (int i = 0; i < number(r.get("file_num")); i++) {
            byte[] bytes = r.files.get("filedata_" + i);
            if (bytes == null) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Attachment a = new Attachment();
            a.id = ++d.lastId;
            a.name = r.get("filedata_name_" + i);
            a.bytes = bytes;
            d.files.add(a);
            m.files.add(a.id);
        }
        long now = System.currentTimeMillis() / 1000;
        d.lastTime = m.create_time = Math.max(now, d.lastTime + 1);
        if (m.micromail_id == 0) {
            m.micromail_id = ++d.lastId;
            d.mails.add(m);
        }
        if (!draft) deliver(store, session, m);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("micromail_id", String.valueOf(m.micromail_id));
        return data;
    }

    /** An inbox copy, a home-feed message and a push for each member the mail reaches. */
    private static void deliver(Store store, Store.Session session, Mail m) {
        Set<Integer> to = new LinkedHashSet<>();
        for (Ref ref : concat(m.send_to_members, m.cc_members)) to.add(Integer.valueOf(ref.id));
        for (Ref dep : concat(m.send_departments, m.cc_departments)) {
            String name = dep.name.substring(0, dep.name.lastIndexOf('('));
            for (Store.Member each : store.members) {
                if (name.equals(each.department_name) && each.company_ids.contains(session.companyId)) {
                    to.add(each.member_id);
                }
            }
        }
        for (int id : to) {
            Inbox in = new Inbox();
            in.micromail_inbox_id = ++store.mail.lastId;
            in.micromail_id = m.micromail_id;
            in.member_id = id;
            store.mail.inbox.add(in);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("member_name", session.member.member_name);
            content.put("micromail_inbox_id", in.micromail_inbox_id);
            content.put("micromail_id", m.micromail_id);
            content.put("subject", m.subject);
            store.notify(id, APP_ID, TYPE_ID, content);
        }
    }

    private static List<Ref> concat(List<Ref> a, List<Ref> b) {
        List<Ref> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** Members of the sender's company by a comma list of ids. */
    private static List<Ref> members(Store store, Store.Session session, String ids) throws OfficeServer.ApiError {
        List<Ref> refs = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.isEmpty()) continue;
            Store.Member m = store.member(number(id));
            if (m == null || !m.company_ids.contains(session.companyId)) {
                throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            refs.add(new Ref(id, m.member_name));
        }
        return refs;
    }

    /** Departments or groups by ids, named in order by the names ending in label in the send_to/cc text. */
    private static List<Ref> named(String ids, String names, String label) {
        List<String> labelled = new ArrayList<>();
        for (String n : names.split(";")) {
            if (n.endsWith(label)) labelled.add(n);
        }
        List<Ref> refs = new ArrayList<>();
        String[] split = ids.split(",");
        for (int i = 0; i < split.length; i++) {
            if (!split[i].isEmpty()) refs.add(new Ref(split[i], i < labelled.size() ? labelled.get(i) : label));
        }
        return refs;
    }

    private static Map<String, Object> row(Store store, Mail m, int id, int isRead) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("micromail_id", String.valueOf(id));
        row.put("create_time", m.create_time);
        row.put("create_datetime", datetime(m.create_time));
        row.put("subject", m.subject);
        row.put("member_names", store.member(m.member_id).member_name);
        row.put("sends", m.send_to);
        row.put("introduction", m.content.length() > 200 ? m.content.substring(0, 200) : m.content);
        row.put("is_read", isRead);
        return row;
    }

    private static Map<String, Object> detail(Store store, Mail m) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("micromail_id", String.valueOf(m.micromail_id));
        data.put("member_id", String.valueOf(m.member_id));
        data.put("send_name", store.member(m.member_id).member_name);
        data.put("subject", m.subject);
        data.put("content", m.content);
        data.put("create_datetime", datetime(m.create_time));
        data.put("sends", m.send_to);
        data.put("ccs", m.cc);
        data.put("send_to_members", m.send_to_members);
        data.put("send_departments", m.send_departments);
        data.put("send_groups", m.send_groups);
        data.put("cc_members", m.cc_members);
        data.put("cc_departments", m.cc_departments);
        data.put("cc_groups", m.cc_groups);
        List<Ref> files = new ArrayList<>();
        for (int id : m.files) {
            Attachment a = store.mail.files.stream().filter(f -> f.id == id).findFirst().get();
            Ref ref = new Ref(String.valueOf(a.id), a.name);
            ref.url = FILES + a.id + "/" + a.name;
            files.add(ref);
        }
        data.put("files", files);
        return data;
    }

    private static String datetime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static Mail mail(Data d, int id) {
        for (Mail m : d.mails) if (m.micromail_id == id) return m;
        return null;
    }

    /** The member's inbox copy, named by its own id (list, push) or by the mail's id. */
    private static Inbox inbox(Data d, Store.Member me, String id) throws OfficeServer.ApiError {
        int n = number(id);
        for (Inbox in : d.inbox) {
            if (in.member_id == me.member_id && !in.deleted && (in.micromail_inbox_id == n || in.micromail_id == n)) return in;
        }
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    /** The member's own sent mail (draft false) or draft (true). */
    private static Mail own(Data d, Store.Member me, String id, boolean draft) throws OfficeServer.ApiError {
        Mail m = mail(d, number(id));
        if (m == null || m.member_id != me.member_id || m.draft != draft || m.sender_deleted) {
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        }
        return m;
    }

    private static Attachment attachment(Data d, String id) throws OfficeServer.ApiError {
        for (Attachment a : d.files) if (String.valueOf(a.id).equals(id)) return a;
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** GET api/weiyou/file/<id>/<name>: the attachment's bytes, from the offset a "Range: bytes=N-" asks for. */
    private static void serveFile(Store store, com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String[] path = ex.getRequestURI().getPath().substring(FILES.length() + 1).split("/");
        Attachment a = null;
        synchronized (store) {
            for (Attachment each : store.mail.files) if (String.valueOf(each.id).equals(path[0])) a = each;
        }
        if (a == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) from = number(range.substring(6).split("-")[0]);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from >= a.bytes.length && from > 0) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (a.bytes.length - 1) + "/" + a.bytes.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, a.bytes.length - from == 0 ? -1 : a.bytes.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(a.bytes, from, a.bytes.length - from);
        }
    }
}
