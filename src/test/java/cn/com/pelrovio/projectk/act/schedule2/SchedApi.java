package cn.com.pelrovio.projectk.act.schedule2;

import cn.com.pelrovio.projectk.AppTestEnv;
import cn.com.pelrovio.projectk.act.init.Login_util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;


/** Test set-up through the server replacement: posts a form as the logged-in member. */
public final class SchedApi {

    /** Posts path (below GL_ADDRESS) with the member's token and name/value pairs; the answer. */
    public static JSONObject post(String path, Object... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("token=")
                .append(Login_util.getInstance().getToken(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < nameValues.length; i += 2) form.append('&').append(nameValues[i]).append('=').append(nameValues[i + 1]);
        return new JSONObject(AppTestEnv.post(path, form.toString()));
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
