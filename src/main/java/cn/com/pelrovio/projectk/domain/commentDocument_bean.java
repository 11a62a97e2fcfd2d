/*
 * Models one document comment and turns the text of a JSON array into a list of them with Gson,
 * which binds each JSON key to the field of the same name. Callers pass only the array, not the
 * response around it.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One comment of COMMENT_DOCUMENT_LIST (data.documents_comment_list[]). */
public class commentDocument_bean {
    private long documents_id;
    /**
     * This is a boxed Long, unlike the other ids, so a missing member id stays null rather than 0.
     */
    private Long member_id;
    private String member_name;
    private String avatar;
    private String content;
    private String create_time;
    /**
     * A primitive long, so when it is absent it stays 0 and cannot be told apart from an explicit
     * 0.
     */
    private long reply_id;

    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson builds
     * commentDocument_bean objects rather than maps. A null input returns null, and malformed text
     * throws Gson's JsonSyntaxException.
     */
    public static List<commentDocument_bean> str2List(String json) {
        return new Gson().fromJson(json, new TypeToken<List<commentDocument_bean>>() {
        }.getType());
    }

    public long getDocuments_id() { return documents_id; }
    public void setDocuments_id(long documents_id) { this.documents_id = documents_id; }
    public Long getMember_id() { return member_id; }
    public void setMember_id(Long member_id) { this.member_id = member_id; }
    public String getMember_name() { return member_name; }
    public void setMember_name(String member_name) { this.member_name = member_name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreate_time() { return create_time; }
    public long getReply_id() { return reply_id; }
    public void setReply_id(long reply_id) { this.reply_id = reply_id; }
}
