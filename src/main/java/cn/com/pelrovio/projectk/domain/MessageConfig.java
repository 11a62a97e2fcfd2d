/*
 * Gson reads the push server settings from JSON, and the object is passed between Android
 * components as a Parcelable.
 */
package cn.com.pelrovio.projectk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** Push server settings from MESSAGE_CONFIG "data": host (with scheme, e.g. "http://10.0.2.2"), port and the two event names. */
public class MessageConfig implements Parcelable {
	private String host;
	private int port;
	private String message_channel;
	private String pm_channel;

	/**
	 * Any Gson failure on malformed text becomes null instead of an exception, and null or empty
	 * input also yields null, so callers must check the result.
	 */
	public static MessageConfig json2Obj(String json) {
		try {
			return new Gson().fromJson(json, MessageConfig.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getHost() { return host; }
	public int getPort() { return port; }
	public String getMessage_channel() { return message_channel; }
	public String getPm_channel() { return pm_channel; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here (host, port, message_channel, pm_channel) is the order createFromParcel
		// reads back; changing one side alone would put values into the wrong fields.
		out.writeString(host);
		out.writeInt(port);
		out.writeString(message_channel);
		out.writeString(pm_channel);
	}

	public static final Parcelable.Creator<MessageConfig> CREATOR = new Parcelable.Creator<MessageConfig>() {
		public MessageConfig createFromParcel(Parcel in) {
			// Built through the implicit no-arg constructor, with private fields set directly,
			// which the nested anonymous class is allowed to do.
			MessageConfig c = new MessageConfig();
			c.host = in.readString();
			c.port = in.readInt();
			c.message_channel = in.readString();
			c.pm_channel = in.readString();
			return c;
		}

		public MessageConfig[] newArray(int size) { return new MessageConfig[size]; }
	};
}
