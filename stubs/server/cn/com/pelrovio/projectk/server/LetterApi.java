/* Server replacement: private messages, announcements, salary sheets. */
package cn.com.pelrovio.projectk.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LetterApi {

    /** One private message; its conversation (relation) is the pair of members. */
    static class Pm {
        int pm_id, from, to;
        String content, send_date;
        long send_time;
        boolean read;
        List<Integer> deleted_for = new ArrayList<>();
    }

    static class Announce {
        int announce_id, company_id, member_id;
        String title, content, create_date;
    }

    static class Wage {
        int wage_id, member_id, sender_id;
        String title, add_date;
        List<Map<String, String>> items = new ArrayList<>();
    }

    /** This area's state, seeded from seed/letter.json (the salary sheets: nobody publishes them from the app). */
    static class Data {
        List<Pm> pms = new ArrayList<>();
        List<Announce> announces = new ArrayList<>();
        List<Wage> wages = new ArrayList<>();
        long lastTime;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data d = store.letter;
        // The seeded sheets were sent to their members: a salary message each (app 9, type 20).
        for (Wage w : d.wages) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("member_name", store.member(w.sender_id).member_name);
            c.put("wage_id", w.wage_id);
            c.put("content", w.title);
            c.put("add_date", w.add_date);
            store.notify(w.member_id, 9, 20, c);
        }

        s.route("api/user/mine", r -> {
            int me = r.session().member.member_id;
            long max = number(r.get("max_time")), min = number(r.get("min_time"));
            Map<String, Pm> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (Pm p : d.pms) {
                if ((p.from != me && p.to != me) || p.deleted_for.contains(me)) continue;
                String rel = relation(p.from, p.to);
                last.put(rel, p);
                unread.merge(rel, p.to == me && !p.read ? 1 : 0, Integer::sum);
            }
            List<Pm> rows = new ArrayList<>(last.values());
            rows.sort((a, b) -> Long.compare(b.send_time, a.send_time));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Pm p : rows) {
                if ((max > 0 && p.send_time <= max) || (min > 0 && p.send_time >= min) || out.size() >= count(r.get("n"))) continue;
                Map<String, Object> row = message(store, p);
                row.put("unread_total_num", String.valueOf(unread.get(relation(p.from, p.to))));
                out.add(row);
            }
            return out;
        });
        s.route("api/user/pm_list", r -> {
            int me = r.session().member.member_id;
            int other = other(store, r.get("member_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Pm p : d.pms) {
                if (!((p.from == me && p.to == other) || (p.from == other && p.to == me)) || p.deleted_for.contains(me)) continue;
                if (p.to == me) p.read = true;
                out.add(message(store, p));
            }
            return out;
        });
        s.route("api/user/pm_send", r -> {
            Store.Member me = r.session().member;
            int other = other(store, r.get("member_id"));
            if (r.get("content").trim().isEmpty() || other == me.member_id) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Pm p = new Pm();
            p.pm_id = d.pms.size() + 1;
            p.from = me.member_id;
            p.to = other;
            p.content = r.get("content");
            // Strictly increasing, so that paging by last_send_time skips no conversation.
            p.send_time = d.lastTime = Math.max(System.currentTimeMillis(), d.lastTime + 1);
            p.send_date = date(new Date(p.send_time));
            d.pms.add(p);
            Map<String, Object> push = new LinkedHashMap<>();
            push.put("from_member_id", String.valueOf(me.member_id));
            push.put("from_member_name", me.member_name);
            push.put("send_date", p.send_date);
            push.put("content", p.content);
            push.put("relation_id", relation(p.from, p.to));
            push.put("file_list", new ArrayList<>());
            PushServer.pm(store, other, push);
            return null;
        });
        // HttpAddress.DELETE_ALL: the member's side of a conversation goes.
        s.route("api/calendar/delete_all", r -> {
            int me = r.session().member.member_id;
            boolean found = false;
            for (Pm p : d.pms) {
                if ((p.from == me || p.to == me) && relation(p.from, p.to).equals(r.get("relation_id"))) {
                    if (!p.deleted_for.contains(me)) p.deleted_for.add(me);
                    found = true;
                }
            }
            if (!found) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            return null;
        });

        s.route("api/announce/annouce_list", r -> {
            int company = r.session().companyId;
            long min = number(r.get("min_id")), max = number(r.get("max_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = d.announces.size() - 1; i >= 0 && out.size() < count(r.get("n")); i--) {
                Announce a = d.announces.get(i);
                if (a.company_id != company || (min > 0 && a.announce_id >= min) || (max > 0 && a.announce_id <= max)) continue;
                out.add(announce(store, a));
            }
            return out;
        });
        s.route("api/announce/annouce_detail", r -> {
            int company = r.session().companyId;
            for (Announce a : d.announces) {
                if (String.valueOf(a.announce_id).equals(r.get("announce_id")) && a.company_id == company) return announce(store, a);
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
        s.route("api/announce/annouce_add", r -> {
            Store.Session session = r.session();
            if (session.member.announce_create != 1) throw new OfficeServer.ApiError(ErrorCode.NO_PERMISSION);
            if (r.get("title").trim().isEmpty() || r.get("content").trim().isEmpty()) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            Announce a = new Announce();
            a.announce_id = d.announces.size() + 1;
            a.company_id = session.companyId;
            a.member_id = session.member.member_id;
            a.title = r.get("title");
            a.content = r.get("content");
            a.create_date = date(new Date());
            d.announces.add(a);
            for (Store.Member m : store.members) {
                if (m == session.member || !m.company_ids.contains(a.company_id)) continue;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("title", a.title);
                c.put("send_member_name", session.member.member_name);
                c.put("announce_id", String.valueOf(a.announce_id));
                c.put("add_date", a.create_date);
                store.notify(m.member_id, 0, 15, c);
            }
            return null;
        });

        s.route("api/wage/wage_detail", r -> {
            int me = r.session().member.member_id;
            for (Wage w : d.wages) {
                if (String.valueOf(w.wage_id).equals(r.get("wage_id")) && w.member_id == me) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("title", w.title);
                    out.put("add_date", w.add_date);
                    out.put("items", w.items);
                    return out;
                }
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
    }

    static String relation(int a, int b) {
        return Math.min(a, b) + "_" + Math.max(a, b);
    }

    /** A message as Msg reads it (the conversation's last one in MINE). */
    private static Map<String, Object> message(Store store, Pm p) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("relation_id", relation(p.from, p.to));
        row.put("sender_member_id_info", info(store.member(p.from)));
        row.put("receiver_member_id_info", info(store.member(p.to)));
        row.put("content", p.content);
        row.put("last_send_time", String.valueOf(p.send_time));
        row.put("last_send_date", p.send_date);
        return row;
    }

    private static Map<String, Object> announce(Store store, Announce a) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("announce_id", String.valueOf(a.announce_id));
        row.put("title", a.title);
        row.put("content", a.content);
        row.put("create_date", a.create_date);
        row.put("member_id_info", info(store.member(a.member_id)));
        return row;
    }

    /** Member_id_info. */
    private static Map<String, Object> info(Store.Member m) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("member_id", m.member_id);
        i.put("member_name", m.member_name);
        i.put("avatar", m.avatar);
        i.put("mobile", m.mobile);
        return i;
    }

    private static int other(Store store, String id) throws OfficeServer.ApiError {
        long m = number(id);
        if (m <= 0 || m > Integer.MAX_VALUE || store.member((int) m) == null) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        return (int) m;
    }

    /** A numeric bound, id or count ("" or not a number: 0). */
    private static long number(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int count(String n) {
        long v = number(n);
        return v > 0 ? (int) Math.min(v, 100) : 10;
    }

    private static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
