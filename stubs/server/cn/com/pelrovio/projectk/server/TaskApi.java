/* Server replacement: tasks. */
package cn.com.pelrovio.projectk.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves task routes from the in-memory Data held by the Store. taskindex lists tasks given to or
 * by the session member, newest first, in pages of 15 from offset. task_add gives the next id to a
 * member of the caller's company and notifies them. tasksetting closes an open task given to the
 * caller, stores the feedback and notifies its giver. send_tip reminds the assignee of an open
 * task the caller gave, and delay moves its end later. Times are epoch seconds parsed from
 * "yyyy-MM-dd HH:mm" in the default time zone.
 */
public final class TaskApi {
    /**
     * Home-feed app of tasks (PushServiceRemote2 reads task_id, content, member_name, end_date):
     * sub 29 a task for you, 30 a reminder, 32 the end moved, 62 a reply (the task done).
     */
    public static final int APP_ID = 13, NEW = 29, REMIND = 30, DELAYED = 32, DONE = 62;
    /** TASKINDEX type: tasks given to me, tasks I gave. */
    static final String TO_ME = "1", BY_ME = "5";
    static final int PAGE = 15;

    /** This area's state, seeded from seed/task.json. */
    public static class Data {
        public List<Task> tasks = new ArrayList<>();
        int lastId;
    }

    /** A task member_id gave to_member_id; times in seconds; status 0 open, 1 done. */
    public static class Task {
        public int task_id, company_id, member_id, to_member_id, status;
        public long create_time, end_time, complete_time;
        public String subject, content, feedback = "";
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.task;
        s.route("api/task/taskindex", r -> {
            int me = r.session().member.member_id;
            String type = r.get("type");
            if (!type.equals(TO_ME) && !type.equals(BY_ME)) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = d.tasks.size() - 1; i >= 0; i--) {
                Task t = d.tasks.get(i);
                if ((type.equals(TO_ME) ? t.to_member_id : t.member_id) == me) rows.add(row(store, t));
            }
            int offset = Math.min(r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset")), rows.size());
            return rows.subList(offset, Math.min(rows.size(), offset + PAGE));
        });
        s.route("api/task/task_add", r -> {
            Store.Session me = r.session();
            Store.Member to = r.get("to_member_id").matches("\\d+") ? store.member(Integer.parseInt(r.get("to_member_id"))) : null;
            if (to == null || !to.company_ids.contains(me.companyId) || r.get("subject").trim().isEmpty()) {
                throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            Task t = new Task();
            t.task_id = ++d.lastId;
            t.company_id = me.companyId;
            t.member_id = me.member.member_id;
            t.to_member_id = to.member_id;
            t.subject = r.get("subject").trim();
            t.content = r.get("content");
            t.create_time = System.currentTimeMillis() / 1000;
            t.end_time = time(r.get("end_time"));
            d.tasks.add(t);
            tell(store, t, t.to_member_id, NEW, null);
            return null;
        });
        s.route("api/task/tasksetting", r -> {
            Task t = task(d, r, false);
            if (r.get("feedback").trim().isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            t.status = 1;
            t.feedback = r.get("feedback");
            t.complete_time = System.currentTimeMillis() / 1000;
            tell(store, t, t.member_id, DONE, null);
            return null;
        });
        s.route("api/task/send_tip", r -> {
            Task t = task(d, r, true);
            tell(store, t, t.to_member_id, REMIND, null);
            return null;
        });
        s.route("api/task/delay", r -> {
            Task t = task(d, r, true);
            long end = time(r.get("end_time"));
            if (end <= t.end_time) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            String old = format(t.end_time);
            t.end_time = end;
            tell(store, t, t.to_member_id, DELAYED, old);
            return null;
        });
    }

    /** The open task task_id: one I gave (byMe) or one given to me, else an error. */
    private static Task task(Data d, OfficeServer.Request r, boolean byMe) throws OfficeServer.ApiError {
        int me = r.session().member.member_id;
        for (Task t : d.tasks) {
            if (!String.valueOf(t.task_id).equals(r.get("task_id"))) continue;
            if ((byMe ? t.member_id : t.to_member_id) != me) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            if (t.status != 0) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            return t;
        }
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    private static long time(String text) throws OfficeServer.ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000;
        } catch (ParseException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }

    private static String format(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(seconds * 1000);
    }

    /** One task as TaskFrg reads it. */
    private static Map<String, Object> row(Store store, Task t) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", t.company_id);
        row.put("complete_datetime", format(t.complete_time));
        row.put("complete_time", t.complete_time);
        row.put("create_time", t.create_time);
        row.put("end_datetime", format(t.end_time));
        row.put("end_time", t.end_time);
        row.put("group_id", 0);
        row.put("member_id", t.member_id);
        row.put("member_name", store.member(t.member_id).member_name);
        row.put("start_datetime", format(t.create_time));
        row.put("start_time", t.create_time);
        row.put("status", t.status);
        row.put("subject", t.subject);
        row.put("task_id", t.task_id);
        row.put("to_member_id", t.to_member_id);
        row.put("to_member_name", store.member(t.to_member_id).member_name);
        return row;
    }

    /** A home-feed message (and push) about a task, with the keys its sub_id reads. */
    private static void tell(Store store, Task t, int memberId, int subId, String oldEnd) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("task_id", t.task_id);
        c.put("member_name", store.member(subId == DONE ? t.to_member_id : t.member_id).member_name);
        c.put("content", t.subject);
        c.put("end_date", format(t.end_time));
        if (subId == DONE) c.put("feedback", t.feedback);
        if (oldEnd != null) {
            c.put("old_end_date", oldEnd);
            c.put("new_end_date", format(t.end_time));
        }
        store.notify(memberId, APP_ID, subId, c);
    }
}
