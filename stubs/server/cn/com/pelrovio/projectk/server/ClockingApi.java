/* Server replacement: attendance: places, check-ins, applications, approvals, overview. */
package cn.com.pelrovio.projectk.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves attendance from in-memory settings, places, check-ins and applications, with times as
 * epoch seconds. register first turns a seed start_day into start and end times, then adds the
 * routes. Under 8 hours, an application ends that many hours after 09:00; otherwise it ends at
 * 18:00 on day start_day + (hours-1)/8, so 20 hours from day 2 ends at 18:00 on day 4. checkIn
 * rejects a missing required photo or a 0,0 position, and a regular check-in must name one of the
 * company's places when it has any. Applications climb their approvers by level: status 1
 * approves, 2 passes to the next approver and asks them, and 3 rejects, with the applicant
 * notified each time. overview walks the month's days and counts weekdays. For each day up to
 * today, the first and last non-outwork check-ins give hours worked and the late, early and
 * missing counts. An earlier day with none counts as absent unless approved leave or out-of-office
 * covers it.
 */
final class ClockingApi {
    /** Application kinds by action_type_id (1 leave, 2 overtime, 3 card-fix, 4 out-of-office, 5 legwork). */
    static final String[] KINDS = {"", "请假", "加班", "补卡", "外出", "外勤"};
    static final int WORK_START = 9, WORK_END = 18;

    /** This area's state, seeded from seed/clocking.json. */
    static class Data {
        List<Setting> settings = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        List<CheckIn> checkins = new ArrayList<>();
        List<Apply> applies = new ArrayList<>();
        /** Annual leave a member is given per year, in hours (member id -> hours). */
        Map<Integer, Integer> annual_leave = new LinkedHashMap<>();
    }

    /** A company's check-in rules. */
    static class Setting {
        int company_id, checkin_distance, need_take_photo, outwork_need_take_photo;
    }

    static class Place {
        int checkin_place_id, company_id;
        double latitude, longitude;
        String address;
    }

    static class CheckIn {
        int member_id, company_id, checkin_place_id, outwork, sync;
        double latitude, longitude;
        String address, photo, sn;
        long time;
    }

    /** A leave / overtime / card-fix / out-of-office application going up its chain of approvers. */
    static class Apply {
        int action_id, member_id, company_id, action_type_id, leave_unit, action_active, level;
        String type_name, add_date, content, action_content, pass_leader;
        long action_start_time, action_end_time;
        int hours;
        /** Seed only: the start as days from the server's start at 09:00 (instead of action_start_time). */
        Integer start_day;
        List<Integer> approvers = new ArrayList<>();
        List<Integer> handled_by = new ArrayList<>();
    }

    static void register(OfficeServer s) {
        Data d = s.store.clocking;
        for (Apply a : d.applies) {
            if (a.start_day == null) continue;
            a.action_start_time = at(a.start_day, WORK_START);
            a.action_end_time = a.hours < 8 ? a.action_start_time + a.hours * 3600L : at(a.start_day + (a.hours - 1) / 8, WORK_END);
        }
        s.route("api/clocking/clocking_check_in_place", r -> {
            Store.Session me = r.session();
            Setting set = setting(d, me.companyId);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("checkin_distance", set.checkin_distance);
            out.put("need_take_photo", set.need_take_photo);
            out.put("outwork_need_take_photo", set.outwork_need_take_photo);
            List<Place> places = new ArrayList<>();
            for (Place p : d.places) if (p.company_id == me.companyId) places.add(p);
            out.put("place_list", places);
            return out;
        });
        s.route("api/clocking/clocking_check_in", r -> {
            Store.Session me = r.session();
            CheckIn c = checkIn(r, me, setting(d, me.companyId).need_take_photo);
            int placeId = number(r.get("checkin_place_id")).intValue();
            boolean hasPlaces = false;
            Place place = null;
            for (Place p : d.places) {
                if (p.company_id != me.companyId) continue;
                hasPlaces = true;
                if (p.checkin_place_id == placeId) place = p;
            }
            if (placeId != 0 && place == null) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            if (placeId == 0 && hasPlaces) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            c.checkin_place_id = placeId;
            if (place != null) c.address = place.address;
            return saved(d, c);
        });
        s.route("api/clocking/clocking_check_in_outwork", r -> {
            Store.Session me = r.session();
            CheckIn c = checkIn(r, me, setting(d, me.companyId).outwork_need_take_photo);
            c.outwork = 1;
            c.sync = "1".equals(r.get("sync")) ? 1 : 0;
            return saved(d, c);
        });
        s.route("api/clocking/get_now_leave_list", r -> {
            Store.Session me = r.session();
            long dayStart = at(0, 0), dayEnd = at(1, 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Apply a : d.applies) {
                if (a.company_id != me.companyId || a.action_active != 1 || (a.action_type_id != 1 && a.action_type_id != 4)
                        || a.action_start_time >= dayEnd || a.action_end_time < dayStart) continue;
                Store.Member m = s.store.member(a.member_id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("member_id", m.member_id);
                row.put("avatar", m.avatar == null ? "" : m.avatar);
                row.put("member_name", m.member_name);
                row.put("leave_type_name", a.type_name != null ? a.type_name : KINDS[a.action_type_id]);
                row.put("action_start_date", format(a.action_start_time, "yyyy-MM-dd HH:mm"));
                row.put("action_end_date", format(a.action_end_time, "yyyy-MM-dd HH:mm"));
                rows.add(row);
            }
            return Map.of("today_leave_list", rows);
        });
        s.route("api/clocking/clocking_apply_list", r -> {
            Store.Session me = r.session();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = d.applies.size() - 1; i >= 0; i--) {
                Apply a = d.applies.get(i);
                if (a.member_id == me.member.member_id && a.company_id == me.companyId) rows.add(row(s.store, a));
            }
            return rows;
        });
        s.route("api/clocking/clocking_approval_list", r -> {
            Store.Session me = r.session();
            boolean waiting = !"1".equals(r.get("status"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = d.applies.size() - 1; i >= 0; i--) {
                Apply a = d.applies.get(i);
                if (a.company_id != me.companyId) continue;
                if (waiting ? a.action_active == 0 && current(a) == me.member.member_id
                        : a.handled_by.contains(me.member.member_id)) rows.add(row(s.store, a));
            }
            return rows;
        });
        s.route("api/clocking/clocking_approval", r -> {
            Store.Session me = r.session();
            Apply a = null;
            for (Apply each : d.applies) if (String.valueOf(each.action_id).equals(r.get("action_id"))) a = each;
            if (a == null || a.company_id != me.companyId) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            if (a.action_active != 0 || current(a) != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            String status = r.get("status");
            int type;
            String by = me.member.member_name;
            if (status.equals("1")) {
                a.action_active = 1;
                a.pass_leader = by;
                type = 1;
            } else if (status.equals("2")) {
                if (a.level + 1 >= a.approvers.size()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
                a.level++;
                a.pass_leader = by;
                by = s.store.member(current(a)).member_name;
                type = 3;
            } else if (status.equals("3")) {
                a.action_active = 2;
                a.action_content = r.get("content");
                type = 2;
            } else {
                throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            a.handled_by.add(me.member.member_id);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("type", type);
            content.put("leave_member_name", by);
            content.put("leave_name", KINDS[a.action_type_id]);
            content.put("action_id", a.action_id);
            s.store.notify(a.member_id, 3, a.action_type_id == 1 ? 10 : a.action_type_id == 2 ? 11 : a.action_type_id == 3 ? 12 : 13, content);
            if (type == 3) {
                Map<String, Object> ask = new LinkedHashMap<>();
                ask.put("type", 5);
                ask.put("leave_member_name", s.store.member(a.member_id).member_name);
                ask.put("leave_name", KINDS[a.action_type_id]);
                ask.put("action_id", a.action_id);
                s.store.notify(current(a), 3, 14, ask);
            }
            return null;
        });
        s.route("api/clocking/clocking_overview", r -> overview(d, r.session()));
    }

    /** The member's figures for the current month, from the check-ins and the approved applications. */
    static Map<String, Object> overview(Data d, Store.Session me) {
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        long monthStart = at(1 - today, 0);
        day.set(Calendar.DAY_OF_MONTH, 1);
        int workDays = 0, worked = 0, late = 0, early = 0, absent = 0, missing = 0, overtime = 0, leave = 0, exchanged = 0, annualTaken = 0;
        for (Apply a : d.applies) {
            if (a.member_id != me.member.member_id || a.action_active != 1 || a.action_start_time < monthStart) continue;
            if (a.action_type_id == 2) overtime += a.hours;
            if (a.action_type_id != 1) continue;
            leave += a.hours;
            if ("调休".equals(a.type_name)) exchanged += a.hours;
            if ("年假".equals(a.type_name)) annualTaken += a.hours;
        }
        for (int i = 1, max = day.getActualMaximum(Calendar.DAY_OF_MONTH); i <= max; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) continue;
            workDays++;
            if (i > today) continue;
            long from = monthStart + (i - 1) * 86400L, to = from + 86400;
            long first = 0, last = 0;
            for (CheckIn c : d.checkins) {
                if (c.member_id != me.member.member_id || c.outwork == 1 || c.time < from || c.time >= to) continue;
                if (first == 0) first = c.time;
                last = c.time;
            }
            if (first != 0) {
                worked += (last - first) / 3600;
                if (first > from + WORK_START * 3600) late++;
                if (first == last) {
                    if (i < today) missing++;
                } else if (last < from + WORK_END * 3600) {
                    early++;
                }
            } else if (i < today && !onLeave(d, me.member.member_id, from, to)) {
                absent++;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("work_day", String.valueOf(workDays));
        out.put("actual_work_day", dh(worked));
        out.put("extra_work_time_total", dh(overtime));
        out.put("leave_time_total", dh(leave));
        out.put("remain_exchange_worktime", dh(Math.max(0, overtime - exchanged)));
        Integer annual = d.annual_leave.get(me.member.member_id);
        if (annual != null) out.put("remain_annual_leave", dh(annual - annualTaken));
        out.put("late_num", String.valueOf(late));
        out.put("early_num", String.valueOf(early));
        out.put("real_no_checking_num", String.valueOf(absent));
        out.put("no_checking_num", String.valueOf(missing));
        return out;
    }

    private static boolean onLeave(Data d, int member, long from, long to) {
        for (Apply a : d.applies) {
            if (a.member_id == member && a.action_active == 1 && (a.action_type_id == 1 || a.action_type_id == 4)
                    && a.action_start_time < to && a.action_end_time >= from) return true;
        }
        return false;
    }

    /** Hours as "days/hours" of 8-hour days. */
    private static String dh(int hours) {
        return hours / 8 + "/" + hours % 8;
    }

    private static int current(Apply a) {
        return a.level < a.approvers.size() ? a.approvers.get(a.level) : 0;
    }

    private static Setting setting(Data d, int company) {
        for (Setting each : d.settings) if (each.company_id == company) return each;
        return new Setting();
    }

    /** The check-in a request describes; a required photo and a position are checked. */
    private static CheckIn checkIn(OfficeServer.Request r, Store.Session me, int photo) throws OfficeServer.ApiError {
        CheckIn c = new CheckIn();
        c.member_id = me.member.member_id;
        c.company_id = me.companyId;
        c.latitude = number(r.get("latitude"));
        c.longitude = number(r.get("longitude"));
        c.address = r.get("address");
        c.sn = r.get("sn");
        c.photo = r.get("imgFile");
        if ((photo == 1 && c.photo.isEmpty()) || (c.latitude == 0 && c.longitude == 0)) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        c.time = System.currentTimeMillis() / 1000;
        return c;
    }

    private static Double number(String text) throws OfficeServer.ApiError {
        try {
            return text.isEmpty() ? 0 : Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }

    private static Map<String, Object> saved(Data d, CheckIn c) {
        d.checkins.add(c);
        return Map.of("checkin_time", format(c.time, "yyyy-MM-dd HH:mm:ss"));
    }

    /** An application as the lists read it (ClockingApply). */
    private static Map<String, Object> row(Store store, Apply a) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("action_id", a.action_id);
        row.put("action_type_id", a.action_type_id);
        row.put("type_name", a.type_name == null ? KINDS[a.action_type_id] : a.type_name);
        row.put("action_start_time", a.action_start_time);
        row.put("action_end_time", a.action_end_time);
        row.put("action_run_time", String.valueOf(a.hours));
        row.put("leave_unit", a.leave_unit);
        row.put("add_date", a.add_date);
        row.put("action_active", a.action_active);
        int leader = a.action_active == 0 ? current(a) : a.handled_by.isEmpty() ? 0 : a.handled_by.get(a.handled_by.size() - 1);
        row.put("leader", leader == 0 ? "" : store.member(leader).member_name);
        row.put("pass_leader", a.pass_leader);
        row.put("action_content", a.action_content);
        row.put("content", a.content);
        row.put("member_name", store.member(a.member_id).member_name);
        return row;
    }

    /** Seconds at hour o'clock, days from today. */
    static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
