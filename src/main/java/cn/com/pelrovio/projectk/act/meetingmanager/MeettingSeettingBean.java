package cn.com.pelrovio.projectk.act.meetingmanager;

import java.util.List;

/**
 * "data" of api/meeting/meeting_setting: join ways (meeting_type), meeting types (type) and
 * reminders (remind_type).
 */
public class MeettingSeettingBean {
	private List<Meeting_type> meeting_type;
	private List<Type> type;
	private List<Meeting_type> remind_type;

	/** {id, title}: a join way or a reminder choice. */
	public static class Meeting_type {
		private int id;
		private String title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/** {type_id, name}: a meeting type. */
	public static class Type {
		private int type_id;
		private String name;

		public int getType_id() {
			return type_id;
		}

		public String getName() {
			return name;
		}
	}

	public List<Meeting_type> getMeeting_type() {
		return meeting_type;
	}

	public List<Type> getType() {
		return type;
	}

	public List<Meeting_type> getRemind_type() {
		return remind_type;
	}
}
