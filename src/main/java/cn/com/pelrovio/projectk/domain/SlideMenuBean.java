package cn.com.pelrovio.projectk.domain;

import android.graphics.drawable.Drawable;

/** One entry of a slide menu: label, icon, the message app id its unread count belongs to, and that count. */
public class SlideMenuBean {
    private String content;
    private Drawable drawable;
    private String messageAppID;
    private int count;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
    public String getMessageAppID() { return messageAppID; }
    public void setMessageAppID(String messageAppID) { this.messageAppID = messageAppID; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
