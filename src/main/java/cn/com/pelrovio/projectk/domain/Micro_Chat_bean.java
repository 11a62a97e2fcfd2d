/*
 * Micro-chat posts are parsed by Gson and passed between screens as Serializable objects. Counters
 * and flags are ints that setters can change locally, and a repost nests the original post of the
 * same type.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/** One micro-chat post as the server sends it (Gson); parent is the reposted post. */
public class Micro_Chat_bean implements Serializable {
	/**
	 * A fixed version id lets serialized posts be read back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * isFaved and isDiged are int flags; mdig and mfav are the counts that go with them, and each
	 * of these four has a setter so the counts can change in place.
	 */
	private int ichat_id, transnum, mreply, mdig, mfav, isFaved, isDiged, media_type, expand_type;
	private String member_id, member_name, avatar, create_date, source, address, content, images, media;
	/**
	 * Recursive field: Gson fills it from a nested post object and leaves it null when the JSON
	 * has no parent key.
	 */
	private Micro_Chat_bean parent;

	public int getIchat_id() { return ichat_id; }
	public void setIchat_id(int v) { ichat_id = v; }
	public String getMember_id() { return member_id; }
	public String getMember_name() { return member_name; }
	/** Never null, so callers may test it with contains(). */
	public String getAvatar() { return avatar == null ? "" : avatar; }
	public String getCreate_date() { return create_date; }
	public String getSource() { return source; }
	public String getAddress() { return address; }
	/**
	 * Plain text that may be null when the JSON omits it.
	 */
	public String getContent() { return content; }
	/** JSON array text of {images_small, images}. */
	public String getImages() { return images; }
	/** 0 none, 1 video, 2 audio. */
	public int getMedia_type() { return media_type; }
	public String getMedia() { return media; }
	public int getExpand_type() { return expand_type; }
	public Micro_Chat_bean getParent() { return parent; }
	public int getTransnum() { return transnum; }
	public int getMreply() { return mreply; }
	public int getMdig() { return mdig; }
	public void setMdig(int v) { mdig = v; }
	public int getMfav() { return mfav; }
	public void setMfav(int v) { mfav = v; }
	public int getIsFaved() { return isFaved; }
	public void setIsFaved(int v) { isFaved = v; }
	public int getIsDiged() { return isDiged; }
	public void setIsDiged(int v) { isDiged = v; }
}
