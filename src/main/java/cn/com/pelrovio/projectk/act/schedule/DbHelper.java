package cn.com.pelrovio.projectk.act.schedule;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/** The local event table (act.schedule.Event rows) in the schedule database. */
public class DbHelper {

	public static void saveOrUpdateData2Db(DbUtils db, List<Event> events) throws DbException {
		db.saveOrUpdateAll(events);
	}

	public static void deleteAllEvent(DbUtils db) throws DbException {
		db.deleteAll(Event.class);
	}

	/** Every stored event (an empty list when there is none). */
	public static List<Event> findAllEvent(DbUtils db) throws DbException {
		List<Event> events = db.findAll(Event.class);
		return events == null ? new ArrayList<Event>() : events;
	}
}
