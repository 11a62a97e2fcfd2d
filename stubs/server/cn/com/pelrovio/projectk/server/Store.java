/*
 * Server replacement's state (stands in for the company server's database): held in memory,
 * seeded from seed.json on the class path (stubs/server-data/seed.json).
 */
package cn.com.pelrovio.projectk.server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class Company {
        public int company_id;
        public String company_name;
    }

    public static class Member {
        public int member_id;
        public List<Integer> company_ids = new ArrayList<>();
        public String email, account, password, mobile, member_name, nickname, department_name, position_name,
                sex, birthday, avatar, background_images, details, qq, weibo, weixin, phone;
        public int score, exp, is_outwork, junior, announce_create;
        /** The member's points, newest first: title, score, add_date. */
        public List<Map<String, Object>> score_log = new ArrayList<>();
    }

    /** A logged-in member in the company chosen at login. */
    public static class Session {
        public final Member member;
        public final int companyId;

        Session(Member member, int companyId) {
            this.member = member;
            this.companyId = companyId;
        }
    }

    /** A home-feed message for one member (the app's Newsbean; content is the JSON its type reads). */
    public static class Message {
        public int message_id, member_id, app_id, type_id, status;
        public String content, send_time;
    }

    /** Hears each message as it is made (the push side sends it on). */
    public interface MessageListener {
        void onMessage(Message message, Map<String, Object> content);
    }

    public List<Company> companies = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public final transient Map<String, Session> sessions = new HashMap<>();
    public final transient List<Message> messages = new ArrayList<>();
    public transient MessageListener messageListener;

    public final transient UserApi.Data user = load("user", UserApi.Data.class);
    public final transient HomeApi.Data home = load("home", HomeApi.Data.class);
    public final transient PushServer.Data push = load("push", PushServer.Data.class);
    public final transient LetterApi.Data letter = load("letter", LetterApi.Data.class);
    public final transient ScheduleApi.Data schedule = load("schedule", ScheduleApi.Data.class);
    public final transient RoomApi.Data room = load("room", RoomApi.Data.class);
    public final transient MeetingApi.Data meeting = load("meeting", MeetingApi.Data.class);
    public final transient DocumentApi.Data document = load("document", DocumentApi.Data.class);
    public final transient MailApi.Data mail = load("mail", MailApi.Data.class);
    public final transient ClockingApi.Data clocking = load("clocking", ClockingApi.Data.class);
    public final transient ApprovalApi.Data approval = load("approval", ApprovalApi.Data.class);
    public final transient TaskApi.Data task = load("task", TaskApi.Data.class);
    public final transient ChatApi.Data chat = load("chat", ChatApi.Data.class);

    /**
     * Something happened for a member: a home-feed message of app appId and type typeId whose
     * content is the JSON the app reads for that type; the push side hears it too.
     */
    public Message notify(int memberId, int appId, int typeId, Map<String, Object> content) {
        Message m = new Message();
        m.message_id = messages.size() + 1;
        m.member_id = memberId;
        m.app_id = appId;
        m.type_id = typeId;
        m.content = OfficeServer.GSON.toJson(content);
        m.send_time = String.valueOf(System.currentTimeMillis() / 1000);
        messages.add(m);
        if (messageListener != null) messageListener.onMessage(m, content);
        return m;
    }

    /** An area's seed data, seed/<area>.json on the class path (empty state where there is none). */
    static <T> T load(String area, Class<T> type) {
        java.io.InputStream in = Store.class.getResourceAsStream("/seed/" + area + ".json");
        try {
            if (in == null) return type.getDeclaredConstructor().newInstance();
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return OfficeServer.GSON.fromJson(r, type);
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store seeded() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return OfficeServer.GSON.fromJson(in, Store.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Company company(int id) {
        for (Company c : companies) if (c.company_id == id) return c;
        return null;
    }

    public Member member(int id) {
        for (Member m : members) if (m.member_id == id) return m;
        return null;
    }
}
