/*
 * Authorization rows are built by Gson from a JSON array; each row carries member, department and
 * group ids alongside display names.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One row of DOCUMENT_AUTH_LIST (data.auth_list[]): a member, department or group granted a right. */
public class Auth_bean {
    /**
     * Ids absent from a row's JSON stay 0, because Gson leaves missing primitive fields at their
     * default.
     */
    private long auth_id;
    private long member_id;
    private long department_id;
    private long group_id;
    private String avatar;
    private String member_name;
    private String department_name;

    /**
     * Gson maps each array element onto the fields by matching names; keys with no field are
     * skipped, and null input returns null rather than a list.
     */
    public static List<Auth_bean> str2List(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Auth_bean>>() {
        }.getType());
    }

    public long getAuth_id() { return auth_id; }
    public long getMember_id() { return member_id; }
    public long getDepartment_id() { return department_id; }
    public long getGroup_id() { return group_id; }
    public String getAvatar() { return avatar; }
    public String getMember_name() { return member_name; }
    public String getDepartment_name() { return department_name; }
}
