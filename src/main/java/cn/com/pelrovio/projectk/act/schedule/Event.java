package cn.com.pelrovio.projectk.act.schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A room booking drawn in the day view and kept in the local event table (xUtils DbUtils,
 * primary key id). startTime/endTime are minutes from midnight, startDay/endDay Julian days.
 */
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public boolean allDay;
	public boolean editable;
	public String title;
	public int meeting_room_id;
	public int color;
	public long startMillis;
	public long endMillis;
	public int startTime;
	public int endTime;
	public int startDay;
	public int endDay;

	/** A copy made by serializing this event. */
	public Event deepClone() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		out.close();
		return (Event) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
