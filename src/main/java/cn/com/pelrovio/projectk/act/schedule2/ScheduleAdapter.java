package cn.com.pelrovio.projectk.act.schedule2;

/** Named only as the type of ScheduleFragment2's unused mAdapter field; the tab lists events in ScheduleLayout. */
public class ScheduleAdapter {
}
