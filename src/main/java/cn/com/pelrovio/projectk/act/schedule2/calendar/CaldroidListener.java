package cn.com.pelrovio.projectk.act.schedule2.calendar;

/** The schedule tab's calendar callbacks: Caldroid's listener (onSelectDate, onChangeMonth). */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
