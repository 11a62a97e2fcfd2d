/* Server replacement: login, logout and the member's own information. */
package cn.com.pelrovio.projectk.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class UserApi {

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
