package cn.com.pelrovio.projectk.act.schedule2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/** One schedule entry as the calendar_v3 endpoints send it; start/end are epoch seconds. */
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public long start;
	public long end;
	public boolean allDay;
	public int is_finish;
	/** Minutes before start for the reminder alarm; 0 = none. */
	public int remind;

	public Event() {
	}

	/** One event is one id (an event spanning two months comes in both months' answers). */
	@Override
	public boolean equals(Object o) {
		return o instanceof Event && ((Event) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/** The list in a JSON array, or null when it can't be read. */
	public static List<Event> json2List(String json) {
		try {
			return new Gson().fromJson(json, new TypeToken<List<Event>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
