/*
 * Keeps one JSON string of outside contacts under the key "outside" in the private "email_address"
 * preferences. get returns null when nothing has been saved, and clear empties the whole
 * preference file.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;

/** Cache of the outside (e-mail) contacts the member picker offers; cleared at log-out. */
public class Preference {
    private static final String NAME = "email_address";
    private static final String KEY = "outside";

    public static String getEmailAddress(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void saveEmailAddress(Context context, String json) {
        // commit() writes synchronously, so a read made right afterwards sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, json).commit();
    }

    public static void clearEmailAddress(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
