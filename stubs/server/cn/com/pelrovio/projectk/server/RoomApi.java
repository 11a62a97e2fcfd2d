/* Server replacement: meeting rooms and their bookings. */
package cn.com.pelrovio.projectk.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoomApi {

    /** This area's state, seeded from seed/room.json. */
    static class Data {
        List<Room> rooms = new ArrayList<>();
        List<Booking> bookings = new ArrayList<>();
        int nextBookingId = 1;
    }

    /** A room as MEETING_ROOM_LIST sends it (company_id is the server's own). */
    static class Room {
        int meeting_room_id, company_id;
        String room_name, room_content, room_area, room_max_member, room_device, room_tel, room_address;
        List<Map<String, String>> room_file = new ArrayList<>();
    }

    /** One booking of a room; times in epoch seconds. */
    static class Booking {
        int id, meeting_room_id, member_id;
        String title;
        long start_time, end_time;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.room;
        s.route("api/meeting/meeting_room_list", r -> rooms(d, r.session().companyId));
        s.route("api/meeting/meeting_room_detail", r -> {
            Store.Session me = r.session();
            long dayStart = day(r.get("today"));
            long dayEnd = dayStart + 86400;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Booking b : sorted(d)) {
                Room room = room(d, b.meeting_room_id);
                if (room.company_id == me.companyId && b.start_time < dayEnd && b.end_time > dayStart)
                    out.add(detail(store, room, b, me));
            }
            return out;
        });
        s.route("api/meeting/meeting_my", r -> {
            Store.Session me = r.session();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Booking b : sorted(d)) {
                Room room = room(d, b.meeting_room_id);
                if (b.member_id == me.member.member_id && room.company_id == me.companyId)
                    out.add(detail(store, room, b, me));
            }
            return out;
        });
        s.route("api/meeting/meeting_room_cancel", r -> {
            Store.Session me = r.session();
            d.bookings.remove(own(d, me, r.get("room_reserve_id")));
            return null;
        });
        s.route("api/meeting/meeting_room_reserve", r -> {
            Store.Session me = r.session();
            Booking b = "0".equals(r.get("room_reserve_id")) ? new Booking() : own(d, me, r.get("room_reserve_id"));
            Room room = room(d, number(r.get("meeting_room_id")));
            if (room == null || room.company_id != me.companyId) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            String title = r.get("title").trim();
            long start = number(r.get("start_time")), end = number(r.get("end_time"));
            if (title.isEmpty() || end <= start) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            for (Booking other : d.bookings) {
                if (other != b && other.meeting_room_id == room.meeting_room_id && other.start_time < end
                        && other.end_time > start) throw new OfficeServer.ApiError(ErrorCode.FAILED);
            }
            if (b.id == 0) {
                b.id = d.nextBookingId++;
                b.member_id = me.member.member_id;
                d.bookings.add(b);
            }
            b.meeting_room_id = room.meeting_room_id;
            b.title = title;
            b.start_time = start;
            b.end_time = end;
            return detail(store, room, b, me);
        });
    }

    /** The rooms of a company; also the meeting form's address list (meeting_room_id, room_name, room_address). */
    static List<Room> rooms(Data d, int companyId) {
        List<Room> out = new ArrayList<>();
        for (Room room : d.rooms) if (room.company_id == companyId) out.add(room);
        return out;
    }

    static Room room(Data d, long id) {
        for (Room room : d.rooms) if (room.meeting_room_id == id) return room;
        return null;
    }

    private static List<Booking> sorted(Data d) {
        List<Booking> list = new ArrayList<>(d.bookings);
        list.sort((a, b) -> Long.compare(a.start_time, b.start_time));
        return list;
    }

    /** The member's own booking of that id: ErrorCode.NOT_FOUND when there is none, ErrorCode.NO_PERMISSION when another's. */
    private static Booking own(Data d, Store.Session me, String id) throws OfficeServer.ApiError {
        long wanted = number(id);
        for (Booking b : d.bookings) {
            if (b.id != wanted) continue;
            if (b.member_id != me.member.member_id) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            return b;
        }
        throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
    }

    /** A booking as the app's MeetingDetail reads it. */
    private static Map<String, Object> detail(Store store, Room room, Booking b, Store.Session me) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Store.Member who = store.member(b.member_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("title", b.title);
        m.put("start", f.format(new Date(b.start_time * 1000)));
        m.put("end", f.format(new Date(b.end_time * 1000)));
        m.put("start_time", b.start_time);
        m.put("end_time", b.end_time);
        m.put("allDay", false);
        m.put("className", b.member_id == me.member.member_id ? "mine" : "");
        m.put("meeting_room_id", room.meeting_room_id);
        m.put("room_name", room.room_name);
        m.put("member_name", who == null ? "" : who.member_name);
        return m;
    }

    /** Epoch seconds of the start of a "YYYY-MM-DD" day, else ErrorCode.BAD_PARAMETER. */
    private static long day(String text) throws OfficeServer.ApiError {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(text).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }

    static long number(String text) throws OfficeServer.ApiError {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }
}
