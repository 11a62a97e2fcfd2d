package cn.com.pelrovio.projectk.act.email;

/** An outside e-mail address saved for a mail type (database row, id is the key). */
public class EmailAddress_Bean {
    private int id;
    private String emailAddress;
    private String emailType;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    public String getEmailType() { return emailType; }
    public void setEmailType(String emailType) { this.emailType = emailType; }
}
