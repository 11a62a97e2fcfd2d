/* Server replacement: the schedule: events by month, finish, save. */
package cn.com.pelrovio.projectk.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class ScheduleApi {

    /** This area's state, seeded from seed/schedule.json. */
    static class Data {
        List<Event> events = new ArrayList<>();
        int nextId = 1;
    }

    /** One member's event as the app's schedule2.Event reads it; start/end epoch seconds. */
    static class Event {
        int id;
        int member_id;
        String title;
        long start, end;
        boolean allDay;
        int is_finish, remind;
    }

    static void register(OfficeServer s) {
        Data d = s.store.schedule;
        s.route("api/calendar/calendar_v3_list", r -> {
            int me = r.session().member.member_id;
            Calendar from = Calendar.getInstance();
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
                f.setLenient(false);
                from.setTime(f.parse(r.get("date_time")));
            } catch (java.text.ParseException e) {
                throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            }
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.MONTH, 1);
            long monthStart = from.getTimeInMillis() / 1000, monthEnd = to.getTimeInMillis() / 1000;
            List<Event> month = new ArrayList<>();
            for (Event e : d.events) {
                if (e.member_id == me && e.start < monthEnd && e.end >= monthStart) month.add(e);
            }
            month.sort((a, b) -> Long.compare(a.start, b.start));
            int offset = r.get("offset").isEmpty() ? 0 : (int) RoomApi.number(r.get("offset"));
            int perPage = r.get("per_page").isEmpty() ? month.size() : (int) RoomApi.number(r.get("per_page"));
            return month.subList(Math.min(offset, month.size()), Math.min(offset + Math.max(perPage, 0), month.size()));
        });
        s.route("api/calendar/calendar_v3_finish", r -> {
            Event e = own(d, r.session().member.member_id, r.get("calendar_id"));
            if (!r.get("is_finish").matches("[01]")) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            e.is_finish = Integer.parseInt(r.get("is_finish"));
            return null;
        });
        s.route("api/calendar/calendar_v3_save", r -> {
            int me = r.session().member.member_id;
            Event e = "0".equals(r.get("calendar_id")) ? new Event() : own(d, me, r.get("calendar_id"));
            String title = r.get("title").trim();
            long start = RoomApi.number(r.get("start")), end = RoomApi.number(r.get("end"));
            if (title.isEmpty() || end <= start) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            if (e.id == 0) {
                e.id = d.nextId++;
                e.member_id = me;
                d.events.add(e);
            }
            e.title = title;
            e.start = start;
            e.end = end;
            e.allDay = "1".equals(r.get("allDay"));
            e.remind = r.get("remind").isEmpty() ? 0 : (int) RoomApi.number(r.get("remind"));
            return e;
        });
    }

    /** The member's event of that id, else NOT_FOUND. */
    private static Event own(Data d, int member, String id) throws OfficeServer.ApiError {
        long wanted = RoomApi.number(id);
        for (Event e : d.events) if (e.id == wanted && e.member_id == member) return e;
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }
}
