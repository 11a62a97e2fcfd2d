/*
 * Carries one mail with its recipients split into three To lists and three Cc lists plus an
 * attachment list, all sharing the SubMenber shape. Apart from replyType and weiyouType, every
 * field has only a getter, so this class never changes the mail's content. The two int fields are
 * how a copy of the mail is marked for reply, reply-all, forward or draft. The outer and nested
 * types are both Serializable, so the mail can be passed between screens.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

/** One mail from WEIYOU_DETIAL; replyType (0 reply, 1 reply all, 2 forward) and weiyouType (2 draft) are local. */
public class WeiyouDetial implements Serializable {
    private String micromail_id;
    private long member_id;
    private String send_name;
    private String subject;
    private String content;
    private String create_datetime;
    private String sends;
    private String ccs;
    /**
     * Any of these lists is null when it was never filled, so check for null before iterating.
     */
    private List<SubMenber> send_to_members;
    private List<SubMenber> send_departments;
    private List<SubMenber> send_groups;
    private List<SubMenber> cc_members;
    private List<SubMenber> cc_departments;
    private List<SubMenber> cc_groups;
    /**
     * Attachments reuse SubMenber, and url matters only for these entries.
     */
    private List<SubMenber> files;
    /**
     * This is zero until set, so an unmarked copy counts as a plain reply (0) under the codes in
     * the class comment.
     */
    private int replyType;
    /**
     * This defaults to 0, not the draft code 2, so a mail counts as a draft only after
     * setWeiyouType(2).
     */
    private int weiyouType;

    /** A recipient (member, department, group) or an attachment (with its url). */
    public static class SubMenber implements Serializable {
        /**
         * The id here is a String, while the mail's member_id is a long.
         */
        private String id;
        private String name;
        private String url;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getUrl() { return url; }
    }

    public String getMicromail_id() { return micromail_id; }
    public long getMember_id() { return member_id; }
    public String getSend_name() { return send_name; }
    public String getSubject() { return subject; }
    public String getContent() { return content; }
    public String getCreate_datetime() { return create_datetime; }
    public String getSends() { return sends; }
    public String getCcs() { return ccs; }
    public List<SubMenber> getSend_to_members() { return send_to_members; }
    public List<SubMenber> getSend_departments() { return send_departments; }
    public List<SubMenber> getSend_groups() { return send_groups; }
    public List<SubMenber> getCc_members() { return cc_members; }
    public List<SubMenber> getCc_departments() { return cc_departments; }
    public List<SubMenber> getCc_groups() { return cc_groups; }
    public List<SubMenber> getFiles() { return files; }
    public int getReplyType() { return replyType; }
    public void setReplyType(int replyType) { this.replyType = replyType; }
    public int getWeiyouType() { return weiyouType; }
    public void setWeiyouType(int weiyouType) { this.weiyouType = weiyouType; }
}
