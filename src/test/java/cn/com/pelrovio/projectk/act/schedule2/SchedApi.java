package cn.com.pelrovio.projectk.act.schedule2;

import cn.com.pelrovio.projectk.act.init.Login_util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Test set-up through the server replacement: posts a form as the logged-in member. */
public final class SchedApi {

    /** Posts path (below GL_ADDRESS) with the member's token and name/value pairs; the answer. */
    public static JSONObject post(String path, Object... nameValues) throws Exception {
        StringBuilder body = new StringBuilder("token=")
                .append(Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append('&').append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("projectk.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
        }
        return new JSONObject(buf.toString("UTF-8"));
    }

    /** Saves a new event of the logged-in member from start to end (epoch ms); its id. */
    public static int newEvent(String title, long startMillis, long endMillis, int remind) throws Exception {
        JSONObject answer = post("api/calendar/calendar_v3_save", "calendar_id", 0, "title", title,
                "start", startMillis / 1000, "end", endMillis / 1000, "allDay", 0, "remind", remind);
        return answer.getJSONObject("data").getInt("id");
    }

    private SchedApi() {
    }
}
