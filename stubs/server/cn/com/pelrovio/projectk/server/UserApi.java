/*
 * Server replacement: login, logout, the member's own information and points, the password reset
 * (its SMS codes go to the outbox and the log: an SMS gateway is not rebuilt) and the version check.
 */
package cn.com.pelrovio.projectk.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UserApi {

    public static class Data {
        /** The app's current release: version_code, version_name; url is served below. */
        public int version_code;
        public String version_name;
        /** SMS sent: "<mobile>: <text>". */
        public final transient List<String> smsOutbox = new ArrayList<>();
        final transient Map<String, String> authCodes = new HashMap<>();
        /** Password-reset passes (from MODIFYPW_AUTH) and the member each is for. */
        final transient Map<String, Integer> resetPasses = new HashMap<>();
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        s.route("api/user/login", r -> {
            String name = r.get("email").trim();
            Store.Member m = null;
            for (Store.Member each : store.members) {
                if (name.equalsIgnoreCase(each.email) || name.equals(each.account) || name.equals(each.mobile)) m = each;
            }
            if (m == null) throw new OfficeServer.ApiError(ErrorCode.ACCOUNT_NOT_FOUND);
            if (!m.password.equals(r.get("password"))) throw new OfficeServer.ApiError(ErrorCode.WRONG_PASSWORD);
            String company = r.get("company_id");
            int companyId;
            if (!company.isEmpty() && m.company_ids.contains(Integer.valueOf(company))) {
                companyId = Integer.parseInt(company);
            } else if (m.company_ids.size() == 1) {
                companyId = m.company_ids.get(0);
            } else {
                Map<String, String> companies = new LinkedHashMap<>();
                for (int id : m.company_ids) companies.put(String.valueOf(id), store.company(id).company_name);
                throw new OfficeServer.ApiError(ErrorCode.SELECT_COMPANY, Map.of("company_info", companies));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            store.sessions.put(token, new Store.Session(m, companyId));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", token);
            return data;
        });
        s.route("api/user/login_out", r -> {
            store.sessions.remove(r.get("token"));
            return null;
        });
        s.route("api/user/get_userinfo", r -> {
            Store.Session me = r.session();
            if (r.get("member_id").isEmpty()) return profile(me);
            Store.Member m = store.member(HomeApi.id(r, "member_id"));
            if (m == null || !m.company_ids.contains(me.companyId)) throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
            return profile(new Store.Session(m, me.companyId));
        });
        s.route("api/user/score_list", r -> r.session().member.score_log);
        Data user = store.user;
        s.route("api/user/modifypw_getauthcode", r -> {
            String mobile = r.get("mobile");
            if (byMobile(store, mobile).isEmpty()) throw new OfficeServer.ApiError(ErrorCode.MOBILE_UNKNOWN);
            String code = String.format("%06d", new java.util.Random().nextInt(1_000_000));
            user.authCodes.put(mobile, code);
            user.smsOutbox.add(mobile + ": 验证码 " + code);
            System.out.println("[sms] " + mobile + ": 验证码 " + code);
            return null;
        });
        s.route("api/user/modifypw_auth", r -> {
            String mobile = r.get("mobile");
            if (!r.get("code").equals(user.authCodes.get(mobile))) throw new OfficeServer.ApiError(ErrorCode.CODE_WRONG);
            user.authCodes.remove(mobile);
            String pass = UUID.randomUUID().toString();
            List<Map<String, Object>> companies = new ArrayList<>();
            for (Store.Member m : byMobile(store, mobile)) {
                user.resetPasses.put(pass + m.member_id, m.member_id);
                for (int id : m.company_ids) {
                    companies.add(Map.of("member_id", String.valueOf(m.member_id), "company_name", store.company(id).company_name));
                }
            }
            return Map.of("pass", pass, "company_list", companies);
        });
        s.route("api/user/modifypw_do", r -> {
            Integer id = user.resetPasses.remove(r.get("pass") + r.get("member_id"));
            if (id == null) throw new OfficeServer.ApiError(ErrorCode.CODE_WRONG);
            if (r.get("password").length() < 6) throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
            store.member(id).password = r.get("password");
            return null;
        });
        s.route("api/version/version_check", r -> Map.of("version_code", user.version_code,
                "version_name", user.version_name, "url", s.baseUrl() + "api/version/apk"));
        // The download is only the bytes of the text "release " followed by the version name, not
        // an installable package as a real release download would be.
        s.route("api/version/apk", r -> ("release " + user.version_name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static List<Store.Member> byMobile(Store store, String mobile) {
        List<Store.Member> found = new ArrayList<>();
        for (Store.Member m : store.members) if (!mobile.isEmpty() && mobile.equals(m.mobile)) found.add(m);
        return found;
    }

    /** The member's information as GET_USERINFO's data. */
    static Map<String, Object> profile(Store.Session session) {
        Store.Member m = session.member;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("member_id", String.valueOf(m.member_id));
        d.put("company_id", String.valueOf(session.companyId));
        d.put("member_name", m.member_name);
        d.put("account", m.account);
        d.put("email", m.email);
        d.put("mobile", m.mobile);
        d.put("phone", m.phone);
        d.put("nickname", m.nickname);
        d.put("department_name", m.department_name);
        d.put("position_name", m.position_name);
        d.put("sex", m.sex);
        d.put("birthday", m.birthday);
        d.put("avatar", m.avatar);
        d.put("background_images", m.background_images);
        d.put("details", m.details);
        d.put("qq", m.qq);
        d.put("weibo", m.weibo);
        d.put("weixin", m.weixin);
        d.put("score", m.score);
        d.put("exp", m.exp);
        d.put("is_outwork", m.is_outwork);
        d.put("junior", m.junior);
        d.put("announce_create", m.announce_create);
        return d;
    }
}
