/* Server replacement: meetings, invitations, minutes, network meetings. */
package cn.com.pelrovio.projectk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MeetingApi {

    /** This area's state, seeded from seed/meeting.json. */
    public static class Data {
        public Setting setting = new Setting();
        public List<Project> projects = new ArrayList<>();
        public List<Meeting> meetings = new ArrayList<>();
        public List<Summary> summaries = new ArrayList<>();
        public int nextMeetingId = 1, nextReceiptId = 1, nextCode = 1;
    }

    /** The lists of api/meeting/meeting_setting; meeting_type is the join way (index 3 = network, id 3). */
    public static class Setting {
        public List<Option> meeting_type = new ArrayList<>(), remind_type = new ArrayList<>();
        public List<Type> type = new ArrayList<>();
    }

    public static class Option {
        public int id;
        public String title;
    }

    public static class Type {
        public int type_id;
        public String name;
    }

    public static class Project {
        public int project_id, company_id;
        public String project_name;
    }

    public static class Meeting {
        public int meeting_id, company_id, member_id, emcee_id, noter_id, type_id, meeting_type, meeting_room_id,
                project_id = -1, remind = -1;
        public String title, content, meeting_address = "", meeting_code = "";
        public long start_timetamp, end_timetamp, create_time, cancel_time;
        public boolean cancelled;
        public JsonElement loop;
        public List<Integer> members = new ArrayList<>(), shared = new ArrayList<>();
        public List<Receipt> receipts = new ArrayList<>();
    }

    /** An invitee's answer: status 0 none yet, 1 attend, 2 absent, 3 undecided. */
    public static class Receipt {
        public int receipt_id, member_id, status;
        public String content = "";
    }

    /** Minutes of a meeting, submitted by member_id, audited by each of audits. */
    public static class Summary {
        public int summary_id, meeting_id, member_id, is_file;
        public String content, create_time;
        public List<Integer> applicants = new ArrayList<>();
        public List<Audit> audits = new ArrayList<>();
    }

    /** status 0 pending, 1 passed, 2 rejected. */
    public static class Audit {
        public int audit_id, member_id, status;
        public String content = "";
    }

    static final String[] RECEIPT_NAMES = {"", "参加", "缺席", "待定"};

    static void register(OfficeServer s) {
        Data d = s.store.meeting;
        s.route("api/meeting/meeting_setting", r -> {
            r.session();
            return d.setting;
        });
        OfficeServer.Endpoint netId = r -> {
            r.session();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("meeting_code", String.format("800-%03d-%03d", d.nextCode / 1000, d.nextCode % 1000));
            d.nextCode++;
            return out;
        };
        s.route("api/meeting/meeting_get_netid", netId);
        s.route("api/meeting/meeting_get_network_meetingid", netId);
        s.route("api/approvalprocess/project_projectnames", r -> {
            Store.Session me = r.session();
            List<Object> out = new ArrayList<>();
            for (Project p : d.projects) {
                if (p.company_id == me.companyId) out.add(p);
            }
            return out;
        });
        s.route("api/meeting/meeting_index", r -> {
            Store.Session me = r.session();
            int type = num(r, "type");
            int my = me.member.member_id;
            List<Object> rows = new ArrayList<>();
            for (int i = d.meetings.size() - 1; i >= 0; i--) {
                Meeting m = d.meetings.get(i);
                if (m.company_id != me.companyId) continue;
                boolean in;
                if (type == 1) in = m.member_id == my;
                else if (type == 2) in = receipt(m, my) != null;
                else if (type == 3) in = m.shared.contains(my);
                else if (type == 4) in = m.meeting_type == 3 && (m.member_id == my || receipt(m, my) != null);
                else throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
                if (in) rows.add(row(s, m, my));
            }
            return page(rows, num(r, "offset"), num(r, "per_page"));
        });
        s.route("api/meeting/meeting_detial", r -> {
            Store.Session me = r.session();
            Meeting m = meeting(d, r, me);
            if (!canSee(d, m, me.member.member_id)) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            return detail(s, m, me.member.member_id, r.get("summary_id"));
        });
        s.route("api/meeting/meeting_add_do", r -> {
            Store.Session me = r.session();
            Meeting m = new Meeting();
            m.company_id = me.companyId;
            m.member_id = me.member.member_id;
            fill(s, m, r, me);
            m.meeting_id = d.nextMeetingId++;
            m.create_time = System.currentTimeMillis() / 1000;
            invite(s, m, me);
            d.meetings.add(m);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("meeting_id", m.meeting_id);
            return out;
        });
        s.route("api/meeting/meeting_update_do", r -> {
            Store.Session me = r.session();
            Meeting m = own(d, r, me);
            if (status(m) != 0) throw new OfficeServer.ApiError(ErrorCode.FAILED);
            fill(s, m, r, me);
            invite(s, m, me);
            return null;
        });
        s.route("api/meeting/meeting_cancel_do", r -> {
            Store.Session me = r.session();
            Meeting m = own(d, r, me);
            if (status(m) != 0) throw new OfficeServer.ApiError(ErrorCode.FAILED);
            m.cancelled = true;
            m.cancel_time = System.currentTimeMillis() / 1000;
            for (Receipt rc : m.receipts) notifyMeeting(s, rc.member_id, 87, 5, m, me.member.member_name);
            return null;
        });
        s.route("api/meeting/meeting_delete_do", r -> {
            Store.Session me = r.session();
            d.meetings.remove(own(d, r, me));
            return null;
        });
        s.route("api/meeting/meeting_invite_do", r -> {
            Store.Session me = r.session();
            int id = num(r, "receipt_id"), status = num(r, "status");
            if (status < 1 || status > 3) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            for (Meeting m : d.meetings) {
                for (Receipt rc : m.receipts) {
                    if (rc.receipt_id != id) continue;
                    if (rc.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
                    if (status(m) != 0) throw new OfficeServer.ApiError(ErrorCode.FAILED);
                    rc.status = status;
                    rc.content = r.get("content");
                    return null;
                }
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
        s.route("api/meeting/meeting_summarylist", r -> {
            Store.Session me = r.session();
            int type = num(r, "type"), my = me.member.member_id;
            if (type < 0 || type > 2) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            List<Object> rows = new ArrayList<>();
            for (int i = d.summaries.size() - 1; i >= 0; i--) {
                Summary sm = d.summaries.get(i);
                Meeting m = find(d, sm.meeting_id);
                if (m == null || m.company_id != me.companyId) continue;
                Audit mine = null;
                for (Audit a : sm.audits) if (a.member_id == my) mine = a;
                if (type == 0 && sm.member_id == my || type == 1 && sm.applicants.contains(my)) {
                    rows.add(summaryRow(s, sm, m, mine, auditStatus(sm)));
                } else if (type == 2 && mine != null && mine.status == 0) {
                    rows.add(summaryRow(s, sm, m, mine, 0));
                }
            }
            return page(rows, num(r, "offset"), num(r, "per_page"));
        });
        s.route("api/meeting/meeting_summary_audit_do", r -> {
            Store.Session me = r.session();
            int id = num(r, "audit_id"), status = num(r, "status");
            if (status != 1 && status != 2) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            for (Summary sm : d.summaries) {
                for (Audit a : sm.audits) {
                    if (a.audit_id != id) continue;
                    if (a.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
                    if (a.status != 0) throw new OfficeServer.ApiError(ErrorCode.FAILED);
                    a.status = status;
                    a.content = r.get("content");
                    return null;
                }
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
        s.route("api/meeting/meeting_summary_revoke_do", r -> {
            Store.Session me = r.session();
            int id = num(r, "summary_id");
            for (Summary sm : d.summaries) {
                if (sm.summary_id != id) continue;
                if (sm.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
                if (auditStatus(sm) != 0) throw new OfficeServer.ApiError(ErrorCode.FAILED);
                d.summaries.remove(sm);
                return null;
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
    }

    /** -1 cancelled (the value the app's list sets after a revoke), 0 not started, 1 under way, 2 ended. */
    static int status(Meeting m) {
        long now = System.currentTimeMillis() / 1000;
        if (m.cancelled) return -1;
        return now < m.start_timetamp ? 0 : now < m.end_timetamp ? 1 : 2;
    }

    /** The overall audit of minutes: 2 once one auditor rejects, 1 once all pass, else 0. */
    static int auditStatus(Summary sm) {
        int passed = 0;
        for (Audit a : sm.audits) {
            if (a.status == 2) return 2;
            if (a.status == 1) passed++;
        }
        return passed == sm.audits.size() ? 1 : 0;
    }

    static int num(OfficeServer.Request r, String name) throws OfficeServer.ApiError {
        try {
            return Integer.parseInt(r.get(name).trim());
        } catch (NumberFormatException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }

    static List<Object> page(List<Object> rows, int offset, int perPage) {
        int from = Math.max(0, Math.min(offset, rows.size()));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(perPage, 0))));
    }

    static Meeting find(Data d, int id) {
        for (Meeting m : d.meetings) if (m.meeting_id == id) return m;
        return null;
    }

    static Meeting meeting(Data d, OfficeServer.Request r, Store.Session me) throws OfficeServer.ApiError {
        Meeting m = find(d, num(r, "meeting_id"));
        if (m == null || m.company_id != me.companyId) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        return m;
    }

    /** A meeting the requester created, else ErrorCode.NO_PERMISSION. */
    static Meeting own(Data d, OfficeServer.Request r, Store.Session me) throws OfficeServer.ApiError {
        Meeting m = meeting(d, r, me);
        if (m.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
        return m;
    }

    static Receipt receipt(Meeting m, int memberId) {
        for (Receipt rc : m.receipts) if (rc.member_id == memberId) return rc;
        return null;
    }

    static boolean canSee(Data d, Meeting m, int my) {
        if (m.member_id == my || receipt(m, my) != null || m.shared.contains(my)) return true;
        for (Summary sm : d.summaries) {
            if (sm.meeting_id != m.meeting_id) continue;
            if (sm.member_id == my || sm.applicants.contains(my)) return true;
            for (Audit a : sm.audits) if (a.member_id == my) return true;
        }
        return false;
    }

    /** The form's fields into m; ErrorCode.BAD_PARAMETER for a missing title/content, bad times or a member not in the company. */
    static void fill(OfficeServer s, Meeting m, OfficeServer.Request r, Store.Session me) throws OfficeServer.ApiError {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setLenient(false);
        long start, end;
        try {
            start = f.parse(r.get("start_time")).getTime() / 1000;
            end = f.parse(r.get("end_time")).getTime() / 1000;
        } catch (ParseException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
        if (r.get("title").trim().isEmpty() || r.get("content").trim().isEmpty() || end <= start) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
        List<Integer> members = new ArrayList<>();
        for (String id : r.get("meeting_members").split(",")) {
            if (!id.trim().isEmpty()) members.add(member(s, id.trim(), me).member_id);
        }
        int emcee = member(s, r.get("emcee_id"), me).member_id;
        int noter = r.get("noter_id").isEmpty() ? 0 : member(s, r.get("noter_id"), me).member_id;
        if (members.isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        m.title = r.get("title");
        m.content = r.get("content");
        m.start_timetamp = start;
        m.end_timetamp = end;
        m.emcee_id = emcee;
        m.noter_id = noter;
        m.members = members;
        m.type_id = num(r, "type_id");
        m.meeting_type = num(r, "meeting_type");
        m.meeting_room_id = r.get("meeting_room_id").isEmpty() ? 0 : num(r, "meeting_room_id");
        m.meeting_address = r.get("meeting_address");
        m.meeting_code = r.get("meeting_code");
        m.project_id = r.get("project_id").isEmpty() ? -1 : num(r, "project_id");
        m.remind = r.get("remind").isEmpty() ? -1 : num(r, "remind");
        m.loop = r.get("loop").isEmpty() ? null : JsonParser.parseString(r.get("loop"));
    }

    static Store.Member member(OfficeServer s, String id, Store.Session me) throws OfficeServer.ApiError {
        Store.Member mb;
        try {
            mb = s.store.member(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            mb = null;
        }
        if (mb == null || !mb.company_ids.contains(me.companyId)) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        return mb;
    }

    /**
     * Receipts for the invitees (participants, presenter, recorder; not the creator): kept for
     * those already invited, new ones get the invitation as a home-feed message and a push.
     */
    static void invite(OfficeServer s, Meeting m, Store.Session me) {
        Set<Integer> invitees = new LinkedHashSet<>(m.members);
        invitees.add(m.emcee_id);
        if (m.noter_id != 0) invitees.add(m.noter_id);
        invitees.remove(m.member_id);
        List<Receipt> receipts = new ArrayList<>();
        for (int id : invitees) {
            Receipt rc = receipt(m, id);
            if (rc == null) {
                rc = new Receipt();
                rc.receipt_id = s.store.meeting.nextReceiptId++;
                rc.member_id = id;
                notifyMeeting(s, id, 83, 1, m, me.member.member_name);
            }
            receipts.add(rc);
        }
        m.receipts = receipts;
    }

    /** A meeting message (app 14): the home feed reads member_name and title, the push member_name, meeting_id and type. */
    static void notifyMeeting(OfficeServer s, int memberId, int typeId, int pushType, Meeting m, String from) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("member_name", from);
        content.put("title", m.title);
        content.put("meeting_id", m.meeting_id);
        content.put("type", pushType);
        s.store.notify(memberId, 14, typeId, content);
    }

    static Map<String, Object> info(OfficeServer s, int memberId) {
        if (memberId == 0) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("member_id", memberId);
        Store.Member mb = s.store.member(memberId);
        out.put("member_name", mb == null ? "" : mb.member_name);
        return out;
    }

    static String optionTitle(List<Option> options, int id) {
        for (Option o : options) if (o.id == id) return o.title;
        return "";
    }

    /** A MEETING_INDEX row, with the requester's receipt. */
    static Map<String, Object> row(OfficeServer s, Meeting m, int my) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("meeting_id", m.meeting_id);
        out.put("title", m.title);
        out.put("start_timetamp", m.start_timetamp);
        out.put("end_timetamp", m.end_timetamp);
        out.put("meeting_type", m.meeting_type);
        out.put("meeting_type_name", optionTitle(s.store.meeting.setting.meeting_type, m.meeting_type));
        out.put("meeting_address", m.meeting_address);
        out.put("meeting_code", m.meeting_code);
        List<Object> members = new ArrayList<>();
        for (int id : m.members) members.add(info(s, id));
        out.put("meeting_members_info", members);
        Receipt rc = receipt(m, my);
        out.put("receipt_id", rc == null ? 0 : rc.receipt_id);
        out.put("receipt_status", rc == null ? 0 : rc.status);
        out.put("receipt_status_name", rc == null ? "" : RECEIPT_NAMES[rc.status]);
        out.put("status", status(m));
        return out;
    }

    /** MEETING_DETIAL's data: the row, the form's fields, the answers and the minutes (the asked ones, else the last). */
    static Map<String, Object> detail(OfficeServer s, Meeting m, int my, String summaryId) {
        Data d = s.store.meeting;
        Map<String, Object> out = row(s, m, my);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
        out.put("company_id", m.company_id);
        out.put("content", m.content);
        out.put("start_date", day.format(m.start_timetamp * 1000));
        out.put("end_date", day.format(m.end_timetamp * 1000));
        out.put("start_time", time.format(m.start_timetamp * 1000));
        out.put("end_time", time.format(m.end_timetamp * 1000));
        out.put("member_id", m.member_id);
        out.put("member_info", info(s, m.member_id));
        out.put("emcee_id", m.emcee_id);
        out.put("emcee_info", info(s, m.emcee_id));
        out.put("noter_id", m.noter_id);
        out.put("noter_info", info(s, m.noter_id));
        StringBuilder ids = new StringBuilder();
        for (int id : m.members) ids.append(ids.length() == 0 ? "" : ",").append(id);
        out.put("meeting_members", ids.toString());
        out.put("type_id", m.type_id);
        String typeName = "";
        for (Type t : d.setting.type) if (t.type_id == m.type_id) typeName = t.name;
        out.put("type_name", typeName);
        out.put("meeting_room_id", m.meeting_room_id);
        out.put("project_id", m.project_id);
        String project = "";
        for (Project p : d.projects) if (p.project_id == m.project_id) project = p.project_name;
        out.put("project", project);
        out.put("remind", String.valueOf(m.remind));
        out.put("remind_name", optionTitle(d.setting.remind_type, m.remind));
        out.put("meeting_loop", m.loop);
        out.put("is_creator", m.member_id == my ? 1 : 0);
        out.put("can_receipt", receipt(m, my) != null && status(m) == 0 ? 1 : 0);
        out.put("is_noter", m.noter_id == my ? 1 : 0);
        out.put("meeting_status", status(m));
        out.put("create_time", m.create_time);
        out.put("cancel_time", m.cancel_time);
        List<Object> receipts = new ArrayList<>();
        for (Receipt rc : m.receipts) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("receipt_content", rc.content);
            one.put("receiver_info", info(s, rc.member_id));
            one.put("receipt_status", rc.status);
            receipts.add(one);
        }
        out.put("receipts", receipts);
        for (Summary sm : d.summaries) {
            if (sm.meeting_id != m.meeting_id || !summaryId.isEmpty() && !summaryId.equals(String.valueOf(sm.summary_id))) continue;
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("summary_id", sm.summary_id);
            summary.put("content", sm.content);
            out.put("summary", summary);
        }
        return out;
    }

    static Map<String, Object> summaryRow(OfficeServer s, Summary sm, Meeting m, Audit mine, int auditStatus) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("summary_id", sm.summary_id);
        out.put("meeting_id", sm.meeting_id);
        out.put("audit_id", mine == null ? 0 : mine.audit_id);
        out.put("title", m.title);
        out.put("create_time", sm.create_time);
        out.put("audit_status", auditStatus);
        List<Object> auditors = new ArrayList<>();
        for (Audit a : sm.audits) auditors.add(info(s, a.member_id));
        out.put("audits_info", auditors);
        out.put("is_file", sm.is_file);
        return out;
    }
}
