/*
 * Keeps the picker's members JSON as one string in the private preferences file "members_cache";
 * getMembersData returns null until a save and again after clearMembersData, and ActMemberSelect
 * takes null as a reason to load from the server.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;

/** Cache of the members / departments / groups list the member picker shows; cleared at log-out. */
public class Cakecontrol {
    private static final String NAME = "members_cache";
    private static final String KEY = "members";

    public static String getMembersData(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void saveMembersData(Context context, String json) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, json).commit();
    }

    public static void clearMembersData(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
