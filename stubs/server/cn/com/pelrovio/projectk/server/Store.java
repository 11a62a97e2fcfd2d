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

    public List<Company> companies = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public final transient Map<String, Session> sessions = new HashMap<>();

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
