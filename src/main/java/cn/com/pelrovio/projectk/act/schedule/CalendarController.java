/*
 * Gives each Context one shared controller through a weak map, so an entry disappears once its
 * context is otherwise unreferenced. Handlers register and deregister themselves. sendEvent builds
 * one EventInfo and offers it to each registered handler whose type mask overlaps the event type.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * One event dispatcher per context: sendEvent hands an EventInfo to every registered handler
 * whose getSupportedEventTypes() shares a bit with the event type.
 */
public class CalendarController {

	/**
	 * Weak keys mean this map alone never keeps a context alive.
	 */
	private static final WeakHashMap<Context, CalendarController> INSTANCES = new WeakHashMap<Context, CalendarController>();
	private final List<EventHandler> mHandlers = new ArrayList<EventHandler>();

	public interface EventHandler {
		long getSupportedEventTypes();

		void handleEvent(EventInfo event);

		void eventsChanged();
	}

	public static class EventInfo {
		public long eventType;
		public Time selectedTime;
		public Time startTime;
		public Time endTime;
		public long id;
		public int viewType;
		public long extraLong;
	}

	public static synchronized CalendarController getInstance(Context context) {
		CalendarController controller = INSTANCES.get(context);
		if (controller == null) {
			controller = new CalendarController();
			INSTANCES.put(context, controller);
		}
		return controller;
	}

	public void registerEventHandler(EventHandler handler) {
		// Duplicates are skipped, so a handler is called at most once per event.
		if (!mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public void deregisterEventHandler(EventHandler handler) {
		mHandlers.remove(handler);
	}

	public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId, int viewType) {
		EventInfo info = new EventInfo();
		info.eventType = eventType;
		info.startTime = start;
		info.endTime = end;
		// selectedTime is the same Time object as startTime, not a copy, and extraLong stays 0.
		info.selectedTime = start;
		info.id = eventId;
		info.viewType = viewType;
		// Iterates over a snapshot, so a handler may register or deregister during dispatch
		// without breaking the loop.
		for (EventHandler handler : new ArrayList<EventHandler>(mHandlers)) {
			// Bitwise overlap test. For example, a handler supporting 0b0110 receives type 0b0010
			// but not type 0b1000.
			if ((handler.getSupportedEventTypes() & eventType) != 0)
				handler.handleEvent(info);
		}
	}
}
