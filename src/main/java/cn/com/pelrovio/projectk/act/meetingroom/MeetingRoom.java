/*
 * Holds one meeting room as Gson fills it from the server's JSON, field by field under the same
 * names; there are only getters, so an instance is read-only once parsed.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/** A meeting room as MEETING_ROOM_LIST sends it. */
public class MeetingRoom implements Serializable {
	private static final long serialVersionUID = 1L;

	private int meeting_room_id;
	private String room_name;
	private String room_content;
	private String room_area;
	private String room_max_member;
	private String room_device;
	private String room_tel;
	private String room_address;
	/**
	 * Has no initial value, so it is null when the JSON has no room_file.
	 */
	private List<ImageFile> room_file;

	/** One picture of the room; file_path is relative to GL_ADDRESS. */
	public static class ImageFile implements Serializable {
		private static final long serialVersionUID = 1L;
		private String file_path;

		public String getFile_path() {
			return file_path;
		}
	}

	/** The rooms in a JSON array, or null when it can't be read. */
	public static List<MeetingRoom> json2List(String json) {
		try {
			// The anonymous TypeToken subclass keeps the element type List<MeetingRoom>, which
			// Gson needs to build MeetingRoom objects; Gson's parse errors are RuntimeExceptions
			// and end up as null here.
			return new Gson().fromJson(json, new TypeToken<List<MeetingRoom>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public int getMeeting_room_id() {
		return meeting_room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public String getRoom_content() {
		return room_content;
	}

	public String getRoom_area() {
		return room_area;
	}

	public String getRoom_max_member() {
		return room_max_member;
	}

	public String getRoom_device() {
		return room_device;
	}

	public String getRoom_tel() {
		return room_tel;
	}

	public String getRoom_address() {
		return room_address;
	}

	public List<ImageFile> getRoom_file() {
		return room_file;
	}
}
