/*
 * Holds the full record of one meeting as a plain serializable bean. It combines scalar ids, date
 * strings, timestamps and int flags with person records borrowed from
 * MeetingListItemBean.Members_info, a repeat schedule from MeetingDetail.Loop, and three nested
 * types for documents, a summary and receipts. Every accessor reads or writes one field directly,
 * with no validation, defaults or derived values, so related fields stay consistent only if
 * callers set each of them. Because the class is Serializable, everything reachable from its
 * fields is written along with it, including nested objects and list elements.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure.
 * Adding, removing or renaming members therefore makes instances serialized before the change
 * unreadable afterwards.
 */
public class MeetingDetailBean implements Serializable {

    private int company_id;

    private int meeting_room_id;

    private int meeting_id;

    private String meeting_address;

    /**
     * Each element is a Document, an inner class whose instances belong to an enclosing
     * MeetingDetailBean. The getter hands back this same list, so a caller that changes it changes
     * the bean.
     */
    private List<Document> documents;

    private String start_date;

    private String title;

    private String meeting_code;

    private String meeting_type_name;

    /**
     * This field and the other is_ fields, can_receipt and the status fields are ints rather than
     * booleans. The class gives no meaning to particular values and returns whatever was set.
     */
    private int is_creator;

    private int can_receipt;

    private String project;

    private int is_noter;

    private int receipt_id;

    /**
     * A single string kept apart from the meeting_members_info list below; setting one leaves the
     * other unchanged.
     */
    private String meeting_members;

    /**
     * Uses the member record type nested in MeetingListItemBean, which is also the type of
     * emcee_info, noter_info and member_info, so a change to that type affects all four.
     */
    private List<MeetingListItemBean.Members_info> meeting_members_info;

    private int is_draft;

    private String content;

    /**
     * end_timetamp and start_timetamp are longs set independently of the end_date/end_time and
     * start_date/start_time strings. Nothing here converts between the two forms, so a caller that
     * changes one must update the other itself.
     */
    private long end_timetamp;

    private long start_timetamp;

    private String type_name;

    private MeetingDetail.Loop meeting_loop; // 会议重复数据的对象

    /**
     * Paired with emcee_info, as noter_id is with noter_info and member_id with member_info. Each
     * id and object is set on its own, with no check that the two refer to the same person.
     */
    private int emcee_id;

    private int meeting_type;

    private int member_id;

    private int receipt_status;

    private int noter_id;

    private int project_id;

    private int meeting_status;

    private long create_time;

    private String end_date;

    private long last_delay_time;

    private long cancel_time;

    private String start_time;

    private String remind_name;

    private int type_tagging;

    private int type_id;

    private String end_time;

    private int status;

    private String remind;
    // 主持人信息
    private MeetingListItemBean.Members_info emcee_info;
    // 记录人信息
    private MeetingListItemBean.Members_info noter_info;
    // 主题人信息
    private MeetingListItemBean.Members_info member_info;
    private int is_del;

    /**
     * Summary is a non-static inner class, so an instance can only be created from an existing
     * bean (bean.new Summary()) and carries a hidden reference to it.
     */
    private Summary summary;

    public int getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(int meeting_id) {
        this.meeting_id = meeting_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public long getStart_timetamp() {
        return start_timetamp;
    }

    public void setStart_timetamp(long start_timetamp) {
        this.start_timetamp = start_timetamp;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public long getEnd_timetamp() {
        return end_timetamp;
    }

    public void setEnd_timetamp(long end_timetamp) {
        this.end_timetamp = end_timetamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEmcee_id() {
        return emcee_id;
    }

    public void setEmcee_id(int emcee_id) {
        this.emcee_id = emcee_id;
    }

    public int getNoter_id() {
        return noter_id;
    }

    public void setNoter_id(int noter_id) {
        this.noter_id = noter_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public int getMeeting_room_id() {
        return meeting_room_id;
    }

    public void setMeeting_room_id(int meeting_room_id) {
        this.meeting_room_id = meeting_room_id;
    }

    public String getMeeting_address() {
        return meeting_address;
    }

    public void setMeeting_address(String meeting_address) {
        this.meeting_address = meeting_address;
    }

    public String getMeeting_code() {
        return meeting_code;
    }

    public void setMeeting_code(String meeting_code) {
        this.meeting_code = meeting_code;
    }

    public int getMeeting_type() {
        return meeting_type;
    }

    public void setMeeting_type(int meeting_type) {
        this.meeting_type = meeting_type;
    }

    public String getMeeting_members() {
        return meeting_members;
    }

    public void setMeeting_members(String meeting_members) {
        this.meeting_members = meeting_members;
    }

    public int getMeeting_status() {
        return meeting_status;
    }

    public void setMeeting_status(int meeting_status) {
        this.meeting_status = meeting_status;
    }

    public long getLast_delay_time() {
        return last_delay_time;
    }

    public void setLast_delay_time(long last_delay_time) {
        this.last_delay_time = last_delay_time;
    }

    public long getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(long cancel_time) {
        this.cancel_time = cancel_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getType_tagging() {
        return type_tagging;
    }

    public void setType_tagging(int type_tagging) {
        this.type_tagging = type_tagging;
    }

    public int getCan_receipt() {
        return can_receipt;
    }

    public void setCan_receipt(int can_receipt) {
        this.can_receipt = can_receipt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_draft() {
        return is_draft;
    }

    public void setIs_draft(int is_draft) {
        this.is_draft = is_draft;
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public int getIs_creator() {
        return is_creator;
    }

    public void setIs_creator(int is_creator) {
        this.is_creator = is_creator;
    }

    public int getIs_noter() {
        return is_noter;
    }

    public void setIs_noter(int is_noter) {
        this.is_noter = is_noter;
    }

    /**
     * Returns the stored reference rather than a copy; it is null if the list was never set.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public List<MeetingListItemBean.Members_info> getMeeting_members_info() {
        return meeting_members_info;
    }

    public void setMeeting_members_info(List<MeetingListItemBean.Members_info> meeting_members_info) {
        this.meeting_members_info = meeting_members_info;
    }

    public MeetingListItemBean.Members_info getMember_info() {
        return member_info;
    }

    public void setMember_info(MeetingListItemBean.Members_info member_info) {
        this.member_info = member_info;
    }

    public MeetingListItemBean.Members_info getNoter_info() {
        return noter_info;
    }

    public void setNoter_info(MeetingListItemBean.Members_info noter_info) {
        this.noter_info = noter_info;
    }

    public MeetingListItemBean.Members_info getEmcee_info() {
        return emcee_info;
    }

    public void setEmcee_info(MeetingListItemBean.Members_info emcee_info) {
        this.emcee_info = emcee_info;
    }

    public MeetingDetail.Loop getMeeting_loop() {
        return meeting_loop;
    }

    public void setMeeting_loop(MeetingDetail.Loop meeting_loop) {
        this.meeting_loop = meeting_loop;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getMeeting_type_name() {
        return meeting_type_name;
    }

    public void setMeeting_type_name(String meeting_type_name) {
        this.meeting_type_name = meeting_type_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getRemind_name() {
        return remind_name;
    }

    public void setRemind_name(String remind_name) {
        this.remind_name = remind_name;
    }


    /**
     * receipt_id and receipt_status here are bean-level values. They are separate from the
     * receipt_status held in each Receipt of the receipts list.
     */
    public int getReceipt_id() {
        return receipt_id;
    }

    public void setReceipt_id(int receipt_id) {
        this.receipt_id = receipt_id;
    }

    public int getReceipt_status() {
        return receipt_status;
    }

    public void setReceipt_status(int receipt_status) {
        this.receipt_status = receipt_status;
    }

    /**
     * Reads the receipts field declared further down the class, which Java permits.
     */
    public List<Receipt> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<Receipt> receipts) {
        this.receipts = receipts;
    }

    /**
     * Declared static, unlike Summary and Document, so a Receipt needs no enclosing bean and
     * serializing one does not pull a bean along. Its fields have package access, so code in this
     * package can read and change them without the accessors.
     */
    static class Receipt implements Serializable {

        String receipt_content;

        MeetingListItemBean.Members_info receiver_info;

        int receipt_status;

        public int getReceipt_status() {
            return receipt_status;
        }

        public void setReceipt_status(int receipt_status) {
            this.receipt_status = receipt_status;
        }

        public String getReceipt_content() {
            return receipt_content;
        }

        public void setReceipt_content(String receipt_content) {
            this.receipt_content = receipt_content;
        }


        /**
         * The audit_info getter and setter are the only accessors for the receiver_info field, so
         * that field is exposed under the audit_info property name.
         */
        public MeetingListItemBean.Members_info getAudit_info() {
            return receiver_info;
        }

        public void setAudit_info(MeetingListItemBean.Members_info receiver_info) {
            this.receiver_info = receiver_info;
        }
    }

    /**
     * Backing field for getReceipts and setReceipts; it is null until set.
     */
    private List<Receipt> receipts;

    /**
     * Groups a summary id, a text and a document list of its own, separate from the bean's
     * top-level documents. summary_id and content are public, so they can also be changed without
     * the setters.
     */
    class Summary implements Serializable {
        private List<Document> documents;
        public int summary_id;

        public int getSummary_id() {
            return summary_id;
        }

        public void setSummary_id(int summary_id) {
            this.summary_id = summary_id;
        }

        public String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<Document> getDocuments() {
            return documents;
        }

        public void setDocuments(List<Document> documents) {
            this.documents = documents;
        }
    }

    /**
     * Describes one file with an id, name, path and size, plus int permission and view values
     * whose meanings the class does not define. As a non-static inner class, each instance
     * references the bean that created it, and serializing a Document writes that bean too.
     */
    class Document implements Serializable {
        private int document_id;
        private int permission;
        private String name;
        private String path;
        /**
         * A long, so sizes beyond the int range are held without overflow.
         */
        private long size;
        private int view;

        public int getDocument_id() {
            return document_id;
        }

        public void setDocument_id(int document_id) {
            this.document_id = document_id;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getView() {
            return view;
        }

        public void setView(int view) {
            this.view = view;
        }
    }
}
