/* Server replacement: expense approval processes and applications. */
package cn.com.pelrovio.projectk.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApprovalApi {
    /**
     * Home-feed app of approval messages (AppMessageID2Str opens ApproveProcessMainAct by sub_id):
     * sub 23 passed, 24 denied, 56 sent back (to the applicant), 68 a reimbursement needs your audit.
     */
    public static final int APP_ID = 12, PASSED = 23, DENIED = 24, SENT_BACK = 56, TO_AUDIT = 68;
    /** Form fields that are not part of an application's content. */
    private static final List<String> NOT_CONTENT = Arrays.asList("token", "flow_id", "type_id", "source");
    /** The daily-expense detail fields, sent "|||||"-joined and kept as arrays. */
    private static final List<String> DETAILS = Arrays.asList("daily_expense_type", "daily_expense_date",
            "daily_expense_description", "daily_expense");

    /** This area's state, seeded from seed/approval.json. */
    public static class Data {
        public List<Flow> flows = new ArrayList<>();
        public List<Application> applications = new ArrayList<>();
        /** Applications are numbered from here on (apart from the flows' numbers). */
        int lastId = 1000;
    }

    /** A process a company's members can apply for: its form type and its chain of auditors. */
    public static class Flow {
        public int flow_id, type_id, company_id;
        public String flow_name;
        public List<Integer> auditors = new ArrayList<>();
        /** The label of each step, shown before the auditor's name. */
        public List<String> steps = new ArrayList<>();
    }

    /** One application: its form's fields, its flow's chain and how far it got. */
    public static class Application {
        public int id, flow, type_id, member_id;
        /** Steps passed so far; status 0 waiting, 1 passed, 2 denied, 3 sent back. */
        public int audit_level, status;
        public String title, create_date;
        public List<Integer> auditors;
        public List<String> steps;
        public Map<String, Object> content = new LinkedHashMap<>();
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.approval;
        s.route("api/approvalprocess/approvalprocess_flowlist", r -> {
            Store.Session me = r.session();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Flow f : d.flows) {
                if (f.company_id != me.companyId) continue;
                Map<String, Object> row = chain(store, f.auditors, f.steps);
                row.put("flow_id", f.flow_id);
                row.put("type_id", f.type_id);
                row.put("flow_name", f.flow_name);
                rows.add(row);
            }
            return rows;
        });
        s.route("api/approvalprocess/approvalprocess_creat", r -> {
            Store.Session me = r.session();
            Flow f = flow(d, me, r);
            if (r.get("title").isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Application a = new Application();
            a.id = ++d.lastId;
            a.flow = f.flow_id;
            a.type_id = f.type_id;
            a.member_id = me.member.member_id;
            a.title = r.get("title");
            a.create_date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            a.auditors = new ArrayList<>(f.auditors);
            a.steps = new ArrayList<>(f.steps);
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (NOT_CONTENT.contains(p.getKey())) continue;
                a.content.put(p.getKey(), DETAILS.contains(p.getKey())
                        ? (p.getValue().isEmpty() ? new String[0] : p.getValue().split("\\|\\|\\|\\|\\|", -1))
                        : p.getValue());
            }
            d.applications.add(a);
            tell(store, a, a.auditors.get(0), TO_AUDIT);
            return null;
        });
        s.route("api/approvalprocess/approvalprocess_list", r -> {
            Store.Session me = r.session();
            int id = me.member.member_id;
            String type = r.get("type");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = d.applications.size() - 1; i >= 0; i--) {
                Application a = d.applications.get(i);
                boolean mine = a.member_id == id, toAudit = auditor(a) == id;
                if (type.equals("1") ? mine : type.equals("2") ? toAudit : mine || toAudit) rows.add(row(store, a, toAudit));
            }
            return rows;
        });
        s.route("api/approvalprocess/approvalprocess_audit", r -> {
            Store.Session me = r.session();
            Application a = null;
            for (Application x : d.applications) if (String.valueOf(x.id).equals(r.get("flow_id"))) a = x;
            if (a == null) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            if (auditor(a) != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            switch (r.get("action")) {
                case "1":
                    if (++a.audit_level == a.auditors.size()) {
                        a.status = 1;
                        tell(store, a, a.member_id, PASSED);
                    } else {
                        tell(store, a, a.auditors.get(a.audit_level), TO_AUDIT);
                    }
                    break;
                case "2":
                    a.status = 2;
                    tell(store, a, a.member_id, DENIED);
                    break;
                case "3":
                    a.status = 3;
                    tell(store, a, a.member_id, SENT_BACK);
                    break;
                default:
                    throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            return null;
        });
    }

    /**
     * The flow an application is made for: flow_id, or where a form was opened without one, the
     * company's flow of the type its fields show.
     */
    private static Flow flow(Data d, Store.Session me, OfficeServer.Request r) throws OfficeServer.ApiError {
        int type = r.get("daily_expense_type").length() + r.get("total_money").length() > 0 ? 5
                : !r.get("market_inquiry").isEmpty() ? 7
                : !r.get("advance_type").isEmpty() ? 6
                : !r.get("name").isEmpty() || !r.get("member_info").isEmpty() || !r.get("member_name").isEmpty()
                        ? (r.params.containsKey("plan_time") ? 4 : 3)
                : r.params.containsKey("traffic_way") ? 2 : 1;
        for (Flow f : d.flows) {
            if (f.company_id == me.companyId && (r.get("flow_id").equals("0")
                    ? f.type_id == type : String.valueOf(f.flow_id).equals(r.get("flow_id")))) return f;
        }
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    /** The member whose audit an application waits for, or 0. */
    private static int auditor(Application a) {
        return a.status == 0 && a.audit_level < a.auditors.size() ? a.auditors.get(a.audit_level) : 0;
    }

    /** current_audit_process (JSON text: step label -> auditor's name) and its keys in order. */
    private static Map<String, Object> chain(Store store, List<Integer> auditors, List<String> steps) {
        Map<String, Object> process = new LinkedHashMap<>();
        for (int i = 0; i < auditors.size(); i++) {
            Store.Member m = store.member(auditors.get(i));
            process.put(steps.get(i), m == null ? "" : m.member_name);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("current_audit_process", OfficeServer.GSON.toJson(process));
        row.put("current_audit_process_key", steps);
        return row;
    }

    /** One application as ApvStatueBean reads it; flow_id names the application for the audit. */
    private static Map<String, Object> row(Store store, Application a, boolean canAudit) {
        Map<String, Object> row = chain(store, a.auditors, a.steps);
        row.put("flow_id", a.id);
        row.put("type_id", a.type_id);
        row.put("audit_level", a.audit_level);
        row.put("status", a.status);
        row.put("can_audit", canAudit ? 1 : 0);
        row.put("title", a.title);
        row.put("member_name", store.member(a.member_id).member_name);
        row.put("create_date", a.create_date);
        row.put("content", OfficeServer.GSON.toJson(a.content));
        return row;
    }

    /** A home-feed message (and push) about an application, with the keys its sub_id reads. */
    private static void tell(Store store, Application a, int memberId, int subId) {
        Map<String, Object> c = new LinkedHashMap<>();
        String applicant = store.member(a.member_id).member_name;
        c.put("flow_id", a.id);
        c.put("title", a.title);
        c.put("add_date", a.create_date);
        c.put("create_member_name", applicant);
        c.put("send_member_name", applicant);
        c.put("member_name", applicant);
        store.notify(memberId, APP_ID, subId, c);
    }
}
