/*
 * A read-only row of the mail list in which is_read is the only field with a setter, so the read
 * flag can be changed in place on a row that is already loaded.
 */
package cn.com.pelrovio.projectk.domain;

/** One mail row of WEIYOU_LIST; field names are the JSON keys. */
public class weiyou {
    private String micromail_id;
    /**
     * create_time is a long and create_datetime is text; both are kept as received and neither is
     * converted.
     */
    private long create_time;
    private String create_datetime;
    private String subject;
    private String member_names;
    private String sends;
    private String introduction;
    /**
     * This stays 0 when never set, and the class gives no meaning to its values.
     */
    private int is_read;

    public String getMicromail_id() { return micromail_id; }
    public long getCreate_time() { return create_time; }
    public String getCreate_datetime() { return create_datetime; }
    public String getSubject() { return subject; }
    public String getMember_names() { return member_names; }
    public String getSends() { return sends; }
    public String getIntroduction() { return introduction; }
    public int getIs_read() { return is_read; }
    public void setIs_read(int is_read) { this.is_read = is_read; }
}
