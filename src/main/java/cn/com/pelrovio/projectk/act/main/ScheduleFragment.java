package cn.com.pelrovio.projectk.act.main;

import java.util.HashSet;
import java.util.Set;

/**
 * The older schedule tab: ScheduleFragment2 plus the set of loaded months ("YYYY-MM") that
 * ScheduleDetailsListAdapter reads. The running tab is ScheduleFragment2.
 */
public class ScheduleFragment extends ScheduleFragment2 {
	public final Set<String> mLoadedMonth = new HashSet<String>();
}
