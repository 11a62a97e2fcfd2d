package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One room booking as MEETING_ROOM_DETAIL / MEETING_MY send it. start/end are display texts,
 * start_time/end_time epoch seconds; className "mine" marks the user's own booking.
 */
public class MeetingDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String start;
	public String end;
	public long start_time;
	public long end_time;
	public boolean allDay;
	public String className;
	public int meeting_room_id;
	public String member_name;
	public String room_name;
	public Loop loop = new Loop();

	/** Repeat rule: loop_type "1" daily, "2" weekly, "3" monthly. */
	public static class Loop implements Serializable {
		private static final long serialVersionUID = 1L;

		public String loop_type;
		public String start_date;
		public String end_date;
		public String start_time;
		public String end_time;
		public long start_datetamp;
		public long end_datetamp;
		public LoopDay loop_day = new LoopDay();
		public LoopWeek loop_week = new LoopWeek();
		public LoopMonth loop_month = new LoopMonth();

		/** day_value 1: every day_data days; 2: every workday. */
		public static class LoopDay implements Serializable {
			private static final long serialVersionUID = 1L;
			public int day_value;
			public int day_data;
		}

		/** Every week_value weeks on the weekdays of week_data (1..7, 7 = Sunday). */
		public static class LoopWeek implements Serializable {
			private static final long serialVersionUID = 1L;
			public int week_value;
			public List<LoopWeekData> week_data = new ArrayList<LoopWeekData>();

			public static class LoopWeekData implements Serializable {
				private static final long serialVersionUID = 1L;
				public int id;

				public LoopWeekData(int id) {
					this.id = id;
				}
			}
		}

		/** month_type 1: day month_day_data every month_day_value months; 2: by week of month. */
		public static class LoopMonth implements Serializable {
			private static final long serialVersionUID = 1L;
			public int month_type;
			public int month_day_value;
			public int month_day_data;
			public int month_week_value;
			public MonthWeekData month_week_data = new MonthWeekData();

			public static class MonthWeekData implements Serializable {
				private static final long serialVersionUID = 1L;
				public int month_value;
				public int month_data;
			}
		}
	}

	/** The bookings in a JSON array, or null when it can't be read. */
	public static List<MeetingDetail> json2List(String json) {
		try {
			return new Gson().fromJson(json, new TypeToken<List<MeetingDetail>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
