/* Server replacement: home feed messages, contacts, profile pictures, recommended items, legwork, to-do. */
package cn.com.pelrovio.projectk.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class HomeApi {

    /** This area's state, seeded from seed/home.json. */
    static class Data {
        /** Feed messages put into store.messages at start (legwork messages among them). */
        List<SeedMessage> messages = new ArrayList<>();
        /** Recommended items (MAIN_TOPNEWSLIST rows, the app's MessageBean). */
        List<Map<String, Object>> topnews = new ArrayList<>();
        List<Todo> todos = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        /** Colours of the preset avatars and backgrounds ICON_LIST offers. */
        List<Integer> avatar_colors = new ArrayList<>(), background_colors = new ArrayList<>();
        /** Uploaded pictures so far (numbers their file names). */
        int uploads;
    }

    static class SeedMessage {
        int member_id, app_id, type_id, status;
        String send_time;
        Map<String, Object> content;
    }

    static class Todo {
        int todolist_id, member_id;
        String content, add_date;
    }

    static class Group {
        int group_id, company_id;
        String group_name;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data home = store.home;
        for (SeedMessage seed : home.messages) {
            Map<String, Object> content = new LinkedHashMap<>();
            seed.content.forEach((k, v) -> content.put(k, v instanceof Double && (Double) v % 1 == 0 ? ((Double) v).longValue() : v));
            Store.Message m = store.notify(seed.member_id, seed.app_id, seed.type_id, content);
            m.status = seed.status;
            if (seed.send_time != null) m.send_time = seed.send_time;
        }
        icons(s, "avatar", home.avatar_colors, 100, 100);
        icons(s, "background", home.background_colors, 500, 250);

        s.route("api/message/message_message_list", r -> {
            Store.Session me = r.session();
            String app = r.get("app_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            int offset = num(r, "offset", 0), perPage = num(r, "per_page", 10), seen = 0;
            for (int i = store.messages.size() - 1; i >= 0 && rows.size() < perPage; i--) {
                Store.Message m = store.messages.get(i);
                if (m.member_id != me.member.member_id || !app.isEmpty() && !app.equals(String.valueOf(m.app_id))) continue;
                if (seen++ < offset) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("message_id", String.valueOf(m.message_id));
                row.put("app_id", m.app_id);
                row.put("type_id", m.type_id);
                row.put("company_id", String.valueOf(me.companyId));
                row.put("member_id", String.valueOf(m.member_id));
                row.put("send_time", time(m.send_time));
                row.put("status", m.status);
                row.put("content", m.content);
                rows.add(row);
            }
            return rows;
        });
        // The app posts this when a message is opened, to mark it read.
        s.route("api/message/message_delete", r -> {
            Store.Session me = r.session();
            int id = id(r, "message_id");
            for (Store.Message m : store.messages) {
                if (m.message_id == id && m.member_id == me.member.member_id) {
                    m.status = 1;
                    return Map.of("status", m.status);
                }
            }
            throw new OfficeServer.ApiError(ErrorCode.NOT_FOUND);
        });
        s.route("api/user/contacts_select_list", r -> {
            Store.Session me = r.session();
            List<Map<String, Object>> members = new ArrayList<>(), outside = new ArrayList<>(), departments = new ArrayList<>(),
                    groups = new ArrayList<>();
            List<String> departmentNames = new ArrayList<>();
            for (Store.Member m : store.members) {
                if (m.department_name != null && !departmentNames.contains(m.department_name)) departmentNames.add(m.department_name);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("member_id", String.valueOf(m.member_id));
                row.put("member_name", m.member_name);
                row.put("avatar", m.avatar);
                row.put("mobile", m.mobile);
                if (m.company_ids.contains(me.companyId)) {
                    row.put("department_name", m.department_name);
                    members.add(row);
                } else {
                    outside.add(row);
                }
            }
            for (Store.Member m : store.members) {
                if (!m.company_ids.contains(me.companyId) || m.department_name == null) continue;
                Map<String, Object> d = Map.of("department_id", String.valueOf(departmentNames.indexOf(m.department_name) + 1),
                        "department_name", m.department_name);
                if (!departments.contains(d)) departments.add(d);
            }
            for (Group g : home.groups) {
                if (g.company_id == me.companyId) groups.add(Map.of("group_id", String.valueOf(g.group_id), "group_name", g.group_name));
            }
            return Map.of("members", members, "departments", departments, "groups", groups, "outside", outside);
        });
        s.route("api/user/setting_avatar", r -> picture(s, r, "avatar"));
        s.route("api/user/setting_background", r -> picture(s, r, "background"));
        s.route("api/user/icon_list", r -> {
            r.session();
            boolean background = "1".equals(r.get("type"));
            List<String> urls = new ArrayList<>();
            int n = (background ? home.background_colors : home.avatar_colors).size();
            for (int i = 1; i <= n; i++) urls.add("upload/icon/" + (background ? "background" : "avatar") + "_" + i + ".png");
            return urls;
        });
        s.route("api/message/main_topnewslist", r -> {
            r.session();
            return home.topnews;
        });
        s.route("api/todolist/todolist_list", r -> {
            Store.Session me = r.session();
            List<Todo> rows = new ArrayList<>();
            for (Todo t : home.todos) if (t.member_id == me.member.member_id) rows.add(0, t);
            return rows;
        });
    }

    /**
     * SETTING_AVATAR / SETTING_BACKGROUND: the picture comes as the multipart file imageData (kept
     * and served at upload/<kind>/...) or as imageUrl (a preset's address); the member's profile
     * then names it.
     */
    private static Object picture(OfficeServer s, OfficeServer.Request r, String kind) throws OfficeServer.ApiError {
        byte[] file = r.files.get("imageData");
        Store.Member me = r.session().member;
        String url = r.get("imageUrl");
        if (file != null && file.length > 0) {
            url = "upload/" + kind + "/" + me.member_id + "_" + ++s.store.home.uploads + ".png";
            s.files.put(url, file);
        } else if (url.isEmpty() || url.startsWith("/")) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
        if (kind.equals("avatar")) me.avatar = url;
        else me.background_images = url;
        return Map.of(kind, url);
    }

    /** The preset pictures: plain squares of the seeded colours, served at upload/icon/<kind>_<n>.png. */
    private static void icons(OfficeServer s, String kind, List<Integer> colors, int w, int h) {
        for (int i = 0; i < colors.size(); i++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, colors.get(i));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            s.files.put("upload/icon/" + kind + "_" + (i + 1) + ".png", out.toByteArray());
        }
    }

    /** A message's send time (epoch seconds) as the feed shows it. */
    private static String time(String epochSeconds) {
        if (!epochSeconds.matches("\\d+")) return epochSeconds;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(epochSeconds) * 1000));
    }

    private static int num(OfficeServer.Request r, String name, int absent) throws OfficeServer.ApiError {
        return r.get(name).isEmpty() ? absent : id(r, name);
    }

    /** A whole-number parameter, else ErrorCode.BAD_PARAMETER. */
    static int id(OfficeServer.Request r, String name) throws OfficeServer.ApiError {
        try {
            return Integer.parseInt(r.get(name).trim());
        } catch (NumberFormatException e) {
            throw new OfficeServer.ApiError(ErrorCode.BAD_PARAMETER);
        }
    }
}
