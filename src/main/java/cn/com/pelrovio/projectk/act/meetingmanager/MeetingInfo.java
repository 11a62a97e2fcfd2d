/*
 * Carries one meeting entry as strings plus an audio flag, filled either from JSON through Gson or
 * from an Android Parcel. Equality and hashing use only mUserId, and the parcel read order mirrors
 * the write order field for field.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeetingInfo implements Parcelable {
	public String mId;
	public String mName;
	public String mURL;
	public String mUsername;
	public String mUserId;
	public String mMax;
	public String mUserpetname;
	public String mAdmin;
	public String mAdminName;
	public String mStartTime;
	public String mEndTime;
	public boolean mUserAudioing;
	public String mShowId;
	public String mShowName;

	public MeetingInfo() {
	}

	/**
	 * Gson matches JSON keys to the field names as written, so the input needs keys such as mId
	 * and mUserId.
	 */
	public static MeetingInfo json2Obj(String json) {
		return new Gson().fromJson(json, MeetingInfo.class);
	}

	public static List<MeetingInfo> json2List(String json) {
		// The anonymous TypeToken subclass keeps the List<MeetingInfo> type at runtime, which a
		// class literal cannot express because of erasure.
		return new Gson().fromJson(json, new TypeToken<List<MeetingInfo>>() {
		}.getType());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null mUserId the result is 31*1+0 = 31. Two objects with the same user id hash
		// alike whatever their other fields hold.
		result = prime * result + (mUserId == null ? 0 : mUserId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MeetingInfo other = (MeetingInfo) obj;
		if (mUserId == null) {
			if (other.mUserId != null)
				return false;
		} else if (!mUserId.equals(other.mUserId))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The private constructor must read in exactly this order; inserting or moving one write
		// shifts every later field.
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mURL);
		dest.writeString(mUsername);
		dest.writeString(mUserId);
		dest.writeString(mMax);
		dest.writeString(mUserpetname);
		dest.writeString(mAdmin);
		dest.writeString(mAdminName);
		dest.writeString(mStartTime);
		dest.writeString(mEndTime);
		// The boolean travels as one byte, and the reader treats any nonzero byte as true.
		dest.writeByte(mUserAudioing ? (byte) 0x01 : 0x00);
		dest.writeString(mShowId);
		dest.writeString(mShowName);
	}

	private MeetingInfo(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mURL = in.readString();
		mUsername = in.readString();
		mUserId = in.readString();
		mMax = in.readString();
		mUserpetname = in.readString();
		mAdmin = in.readString();
		mAdminName = in.readString();
		mStartTime = in.readString();
		mEndTime = in.readString();
		mUserAudioing = in.readByte() == 0x00 ? false : true;
		mShowId = in.readString();
		mShowName = in.readString();
	}

	public static final Parcelable.Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {

		@Override
		public MeetingInfo createFromParcel(Parcel source) {
			return new MeetingInfo(source);
		}

		@Override
		public MeetingInfo[] newArray(int size) {
			return new MeetingInfo[size];
		}
	};
}
